package com.ralnevio.facesdk;

import android.view.View;

/**
 * Clicks on the views of the host's custom layouts: a view tagged "close", "swap" or "light" acts
 * as the capture screen's button of that name.
 */
final class ClickListener implements View.OnClickListener {
    private final FaceCaptureBaseActivity activity;

    ClickListener(FaceCaptureBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Object action = view.getTag();
        if ("close".equals(action)) {
            activity.onCloseClicked();
        } else if ("swap".equals(action)) {
            activity.onSwapCamera();
        } else if ("light".equals(action)) {
            activity.onLightChanged(!activity.isLightOrFlashOn());
        }
    }
}
