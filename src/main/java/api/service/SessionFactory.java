/*
 * Chooses a session for a processing mode. OFFLINE gets a LocalRecognizer, and any other mode,
 * including a null mode, gets a SessionConfig. createSession wires the request hook and, if given,
 * the process callback into that SessionConfig.
 */
package api.service;

import java.lang.ref.WeakReference;

import config.ModeConfig;
import listeners.RequestCallback;
import model.ProcessingMode;

public abstract class SessionFactory {
    public static SessionConfig createSession(String serviceUrl, WeakReference<RequestCallback> requestHookRef, WeakReference<ProcessCallback> processCallbackRef) {
        SessionConfig session = new SessionConfig(serviceUrl);

        // setConfigRef ignores a null reference, so the hook may stay unset.
        session.setConfigRef(requestHookRef);
        // Without a reference, processCallback is left untouched.
        if (processCallbackRef != null) {
            session.processCallback = processCallbackRef.get();
        }

        return session;
    }

    public static CoreCallback createSessionForMode(String serviceUrl, ModeConfig mode, WeakReference<RequestCallback> requestHookRef) {
        if (mode != null && mode.getProcessingMode() == ProcessingMode.OFFLINE) {
            return new LocalRecognizer();
        } else {
            // No process callback is passed on this path.
            return createSession(serviceUrl, requestHookRef, null);
        }
    }
}
