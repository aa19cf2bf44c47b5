/*
 * Inflates the capture screen's layout and looks up each of its views by id once, in the
 * constructor, so later code reads the final fields instead of searching the tree again. The
 * onboarding subtree gets its own nested holder, which searches only below the onboarding
 * container. A static inflate() is the only way to build the binding because the constructor is
 * private. An id the layout lacks leaves its field null, since findViewById returns null when
 * nothing matches.
 */
package core;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.facesdk.R;
import com.ralnevio.facesdk.view.FaceAreaView;
import com.ralnevio.facesdk.view.SectorsView;

/**
 * The views of the capture screens' layout.
 */
public final class LivenessViewBinding {
    private final FrameLayout root;
    public final View backgroundView;
    /**
     * Holds the camera, the face oval and the sectors; hidden once detection is over.
     */
    public final FrameLayout detectionLayout;
    public final FrameLayout cameraLayout;
    public final FaceAreaView faceOverlay;
    public final SectorsView progressView;
    /**
     * Holds the UI fragment, the custom layouts and the info text.
     */
    public final FrameLayout statusLayout;
    public final LinearLayout topCustomLayout;
    public final LinearLayout bottomCustomLayout;
    public final TextView infoView;
    /**
     * Holds the status fragment; shown once detection is over.
     */
    public final FrameLayout completionView;
    public final Onboarding onboarding;

    /**
     * Each lookup searches the whole inflated tree, so if an id appears twice in the layout, the
     * field gets whichever match findViewById finds first.
     */
    private LivenessViewBinding(FrameLayout root) {
        this.root = root;
        backgroundView = root.findViewById(R.id.background_view);
        detectionLayout = root.findViewById(R.id.detection_layout);
        cameraLayout = root.findViewById(R.id.camera_layout);
        faceOverlay = root.findViewById(R.id.face_overlay);
        progressView = root.findViewById(R.id.progress_view);
        statusLayout = root.findViewById(R.id.status_layout);
        topCustomLayout = root.findViewById(R.id.top_custom_layout);
        bottomCustomLayout = root.findViewById(R.id.bottom_custom_layout);
        infoView = root.findViewById(R.id.info_view);
        completionView = root.findViewById(R.id.completion_view);
        // The Onboarding constructor takes a LinearLayout, so the view with id onboarding must be
        // one; any other view type throws a ClassCastException here.
        onboarding = new Onboarding(root.findViewById(R.id.onboarding));
    }

    public static LivenessViewBinding inflate(LayoutInflater inflater) {
        // The layout is inflated with no parent and attachToRoot false, so nothing is shown until
        // the caller adds getRoot() to a window, for example through setContentView. The cast
        // requires the layout's root element to be a FrameLayout.
        return new LivenessViewBinding((FrameLayout) inflater.inflate(R.layout.activity_capture, null, false));
    }

    /**
     * This is the inflated root itself, the view to hand to setContentView.
     */
    public FrameLayout getRoot() {
        return root;
    }

    /**
     * The onboarding screen shown before a liveness check.
     */
    public static final class Onboarding {
        private final LinearLayout root;
        public final Button closeButton;
        public final Button startButton;
        public final TextView titleLabel;
        public final TextView subtitleLabel;
        public final TextView illuminationLabel;
        public final TextView accessoriesLabel;
        public final TextView cameraLevelLabel;
        public final TextView fourthHintText;
        public final ImageView illuminationImage;
        public final ImageView accessoriesImage;
        public final ImageView cameraLevelImage;

        /**
         * The constructor is package-private, so only this package builds the holder. Its lookups
         * search only the onboarding container's children.
         */
        Onboarding(LinearLayout root) {
            this.root = root;
            closeButton = root.findViewById(R.id.close_button);
            startButton = root.findViewById(R.id.start_button);
            titleLabel = root.findViewById(R.id.title_label);
            subtitleLabel = root.findViewById(R.id.subtitle_label);
            illuminationLabel = root.findViewById(R.id.illumination_label);
            accessoriesLabel = root.findViewById(R.id.accessories_label);
            cameraLevelLabel = root.findViewById(R.id.camera_level_label);
            fourthHintText = root.findViewById(R.id.fourth_hint_text);
            illuminationImage = root.findViewById(R.id.illumination_image);
            accessoriesImage = root.findViewById(R.id.accessories_image);
            cameraLevelImage = root.findViewById(R.id.camera_level_image);
        }

        /**
         * This is the onboarding container, so its visibility can be changed as one view.
         */
        public LinearLayout getRoot() {
            return root;
        }
    }
}
