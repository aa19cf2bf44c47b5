/*
 * Shows a progress spinner over a background, both coloured from the SDK's current customization
 * state. attachView returns null, so the view is built only in onCreateView.
 */
package api.service;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.lifecycle.Observer;

import com.ralnevio.facesdk.SdkCore;

import model.SdkState;
import com.ralnevio.facesdk.R;
import enums.CustomizationColor;
import ui.BaseFragment;

public final class ProcessingScreenFragment extends BaseFragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching it. The framework adds the returned view to container.
        View baseView = inflater.inflate(R.layout.processing_screen, container, false);
        ProgressBar progressBar = baseView.findViewById(R.id.progress_bar);

        // Recolors the background and spinner on every customization change. Observing with the
        // view's lifecycle as owner ties these updates to this view, not to a later one.
        Observer<SdkState> observer = state -> {
            // Resolves the background colour for the processing-screen key against this fragment's
            // resources.
            baseView.setBackgroundColor(state.getColor(CustomizationColor.PROCESSING_SCREEN_BACKGROUND, getResources()));
            // SRC_ATOP tints only the spinner drawable's drawn pixels, so its shape stays and only
            // its colour changes.
            progressBar.getIndeterminateDrawable().setColorFilter(state.getColor(CustomizationColor.PROCESSING_SCREEN_PROGRESS, getResources()), PorterDuff.Mode.SRC_ATOP);
        };
        SdkCore.getInstance().getCustomization().getUiConfiguration().observe(getViewLifecycleOwner(), observer);

        return baseView;
    }

    @Override
    protected final View attachView(View view) {
        // Returns null, so this fragment relies on onCreateView for its content.
        return null;
    }
}
