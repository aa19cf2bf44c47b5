package api.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * It has no remote service, so onSessionError returns without calling its listener. The
 * package-private constructor limits creation to this package.
 */
public final class LocalRecognizer extends BackgroundRecognizer {
    LocalRecognizer() {
    }

    @NonNull
    @Override
    final DetectContract createMapper() {
        return new NullQualityParser();
    }


    @Nullable
    @Override
    final Marker createRemoteService() {
        return null;
    }

    @NonNull
    @Override
    final MatchContract createDetector() {
        return new NullMatchContract();
    }

    @NonNull
    @Override
    final FaceParser createProcessor() {
        return new NullFaceParser();
    }
}
