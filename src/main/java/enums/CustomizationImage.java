package enums;

import com.ralnevio.facesdk.R;

/**
 * Images a host may customise, each with the SDK's own drawable as default.
 */
public enum CustomizationImage {
    ONBOARDING_SCREEN_CLOSE_BUTTON(R.drawable.button_background),
    ONBOARDING_SCREEN_ILLUMINATION(R.drawable.onboarding_image),
    ONBOARDING_SCREEN_ACCESSORIES(R.drawable.onboarding_image),
    ONBOARDING_SCREEN_CAMERA_LEVEL(R.drawable.onboarding_image);

    public final int defaultImage;

    CustomizationImage(int defaultImage) {
        this.defaultImage = defaultImage;
    }
}
