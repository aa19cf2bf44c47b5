package api.service;

/**
 * Entry point for creating face sessions.
 */
public abstract class ClientFactory {

    /**
     * Every call returns a new, independent session.
     */
    public static FaceSession create() {
        return new FaceSession();
    }

}
