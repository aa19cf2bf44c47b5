package ui;

import android.graphics.RectF;

import androidx.fragment.app.Fragment;

/**
 * The controls and the hint text over the camera. A host may give its own subclass (with a public
 * no-argument constructor); its activity is its {@link UiListener}.
 */
public abstract class UiFragment extends Fragment {
    /**
     * What the controls ask of the capture screen.
     */
    public interface UiListener {
        void onSwapCamera();

        void onCloseClicked();

        void onLightChanged(boolean on);

        boolean isLightOrFlashOn();
    }

    /**
     * Shows the hint text.
     */
    public abstract void setMessage(String message);

    public abstract void clearHint();

    /**
     * While disabled, hints are not shown.
     */
    public abstract void setHintEnabled(boolean enabled);

    /**
     * Where the face oval is on the screen.
     */
    public abstract void setOvalRect(RectF ovalRect);

    public abstract void setSwapVisible(boolean visible);

    /**
     * Visibility of the light control.
     */
    public abstract void setOverlayVisibility(int visibility);

    public abstract void setBottomVisibility(int visibility);

    public abstract void setTopBarVisibility(int visibility);

    /**
     * Sets the screen's brightness: full while the light is on, else the given one (negative for
     * the system's).
     */
    public abstract void setScreenBrightness(float brightness);

    /**
     * Stops telling the activity anything.
     */
    public abstract void release();
}
