package api.service;

import java.lang.ref.WeakReference;

import config.ModeConfig;
import listeners.RequestCallback;
import model.ProcessingMode;

public abstract class SessionFactory {
    public static SessionConfig createSession(String sessionId, WeakReference<RequestCallback> config, WeakReference<ProcessCallback> callback) {
        SessionConfig bridge = new SessionConfig(sessionId);

        bridge.setConfigRef(config);
        // Stores the referent strongly; a null reference leaves processCallback unset.
        if (callback != null) {
            bridge.processCallback = callback.get();
        }

        return bridge;
    }

    public static CoreCallback createSessionForMode(String sessionId, ModeConfig mode, WeakReference<RequestCallback> config) {
        // Only OFFLINE gets a local recognizer. A null mode or any other mode gets a session with
        // no process callback.
        if (mode != null && mode.getProcessingMode() == ProcessingMode.OFFLINE) {
            return new LocalRecognizer();
        } else {
            return createSession(sessionId, config, null);
        }
    }
}
