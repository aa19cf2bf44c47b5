package ui;

/**
 * What the result screen's buttons ask of the liveness screen.
 */
public interface ResultScreenListener {
    void onRetryClicked();

    void onCancelClicked();
}
