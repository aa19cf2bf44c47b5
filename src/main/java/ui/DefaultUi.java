/*
 * Inflates the default controls, takes the hosting activity as its UiListener and passes close,
 * swap and light taps to it. Each setter changes a view the capture screen controls and ignores
 * calls made before that view exists. release drops the listener, so later taps do nothing and
 * setScreenBrightness stops treating the light as on.
 */
package ui;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralnevio.facesdk.R;

/**
 * The SDK's own controls: a close button, camera switch and light buttons, and the hint text
 * under the face oval.
 */
public final class DefaultUi extends UiFragment {
    private UiListener listener;
    private View topBar;
    private View bottomBar;
    private View swapButton;
    private View lightButton;
    private TextView message;
    /**
     * When this is false, setMessage drops new hints, while clearHint still empties the text.
     */
    private boolean hintEnabled = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_default_ui, container, false);
        // The cast throws ClassCastException if the activity does not implement UiListener.
        listener = (UiListener) requireActivity();
        topBar = view.findViewById(R.id.top_bar);
        bottomBar = view.findViewById(R.id.bottom_bar);
        swapButton = view.findViewById(R.id.swap_button);
        lightButton = view.findViewById(R.id.light_button);
        message = view.findViewById(R.id.message);
        view.findViewById(R.id.close_button).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCloseClicked();
            }
        });
        swapButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSwapCamera();
            }
        });
        lightButton.setOnClickListener(v -> {
            if (listener != null) {
                // The light button toggles: it asks the listener whether the light is on and
                // requests the opposite.
                listener.onLightChanged(!listener.isLightOrFlashOn());
            }
        });
        return view;
    }

    @Override
    public void setMessage(String text) {
        // Hints that arrive while disabled are dropped, not queued, so turning hints back on shows
        // nothing until the next setMessage.
        if (message != null && hintEnabled) {
            message.setText(text);
        }
    }

    @Override
    public void clearHint() {
        if (message != null) {
            message.setText("");
        }
    }

    @Override
    public void setHintEnabled(boolean enabled) {
        hintEnabled = enabled;
    }

    @Override
    public void setOvalRect(RectF ovalRect) {
        // The hint goes just under the oval.
        if (message != null && ovalRect != null) {
            // A null rect, or a call made before the view exists, leaves the label where it was.
            message.setY(ovalRect.bottom);
        }
    }

    @Override
    public void setSwapVisible(boolean visible) {
        if (swapButton != null) {
            swapButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setOverlayVisibility(int visibility) {
        if (lightButton != null) {
            lightButton.setVisibility(visibility);
        }
    }

    @Override
    public void setBottomVisibility(int visibility) {
        if (bottomBar != null) {
            bottomBar.setVisibility(visibility);
        }
    }

    @Override
    public void setTopBarVisibility(int visibility) {
        if (topBar != null) {
            topBar.setVisibility(visibility);
        }
    }

    @Override
    public void setScreenBrightness(float brightness) {
        if (getActivity() == null) {
            return;
        }
        WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
        // The window attributes are read, changed and written back, because changing the returned
        // LayoutParams alone does not update the window. While the light is on, the given value is
        // ignored and the screen is forced to 1f.
        attributes.screenBrightness = listener != null && listener.isLightOrFlashOn() ? 1f : brightness;
        getActivity().getWindow().setAttributes(attributes);
    }

    @Override
    public void release() {
        listener = null;
    }
}
