package com.ralnevio.facesdk;

import utils.Logger;

/**
 * The SDK singleton: its log, the caller's listeners and the state of the running capture.
 */
public final class SdkCore {
    private static final SdkCore INSTANCE = new SdkCore();

    public final Logger logger = new Logger();

    /**
     * The SDK's mode, which each core session records in its metadata; 0 until set.
     */
    public int mode;

    private SdkCore() {
    }

    public static SdkCore getInstance() {
        return INSTANCE;
    }
}
