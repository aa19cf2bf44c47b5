package com.ralnevio.facesdk;

import utils.Logger;

/**
 * The SDK singleton: its log, the caller's listeners and the state of the running capture.
 */
public final class SdkCore {
    private static final SdkCore INSTANCE = new SdkCore();

    public final Logger logger = new Logger();

    private SdkCore() {
    }

    public static SdkCore getInstance() {
        return INSTANCE;
    }
}
