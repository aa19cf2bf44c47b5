/*
 * A recognizer whose factories return do-nothing workers and no remote service, so onSessionError
 * returns without calling its listener.
 */
package api.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class LocalRecognizer extends BackgroundRecognizer {
    /**
     * Package-private, so only code in this package can create one.
     */
    LocalRecognizer() {
    }

    @NonNull
    @Override
    final DetectContract createDetector() {
        return new NullQualityParser();
    }


    @Nullable
    @Override
    final Marker createRemoteService() {
        return null;
    }

    @NonNull
    @Override
    final MatchContract createMatcher() {
        return new NullMatchContract();
    }

    @NonNull
    @Override
    final FaceParser createTransactionClient() {
        return new NullFaceParser();
    }
}
