/*
 * Inflates the status layout, takes the hosting activity as its ResultScreenListener and passes
 * retry and cancel taps to it. Every show method goes through show, which toggles the spinner and
 * the buttons and sets the two texts. release clears the listener, so taps after it do nothing.
 */
package ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevio.facesdk.R;

/**
 * The SDK's own status screen: a spinner while processing, a title on success, and on failure
 * the messages with retry and cancel buttons.
 */
public final class DefaultStatusFragment extends StatusFragment {
    private ResultScreenListener listener;
    private View progress;
    private TextView title;
    private TextView message;
    private View retryButton;
    private View cancelButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status, container, false);
        // The cast throws ClassCastException if the hosting activity does not implement
        // ResultScreenListener.
        listener = (ResultScreenListener) requireActivity();
        progress = view.findViewById(R.id.progress_bar);
        title = view.findViewById(R.id.title_label);
        message = view.findViewById(R.id.message);
        retryButton = view.findViewById(R.id.retry_button);
        cancelButton = view.findViewById(R.id.cancel_button);
        retryButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRetryClicked();
            }
        });
        cancelButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancelClicked();
            }
        });
        // The screen starts in the processing state, the same one showProcessing sets.
        show(true, "", "", false);
        return view;
    }

    @Override
    public void showProcessing() {
        show(true, "", "", false);
    }

    @Override
    public void showSuccess() {
        show(false, getString(R.string.result_success), "", false);
    }

    @Override
    public void showFailure(int[] messages) {
        StringBuilder lines = new StringBuilder();
        // Index 0 is the title, so the lines start at index 1. For messages {a, b, c} the title is
        // a, and the message is b and c on two lines.
        for (int i = 1; i < messages.length; i++) {
            lines.append(i > 1 ? "\n" : "").append(getString(messages[i]));
        }
        // An empty array gives an empty title and message but still shows both buttons.
        show(false, messages.length > 0 ? getString(messages[0]) : "", lines.toString(), true);
    }

    private void show(boolean processing, String titleText, String messageText, boolean buttons) {
        // The views are unset until onCreateView has run, so calls made before then are ignored,
        // not remembered.
        if (progress == null) {
            return;
        }
        progress.setVisibility(processing ? View.VISIBLE : View.GONE);
        title.setText(titleText);
        message.setText(messageText);
        retryButton.setVisibility(buttons ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(buttons ? View.VISIBLE : View.GONE);
    }

    @Override
    public void release() {
        listener = null;
    }
}
