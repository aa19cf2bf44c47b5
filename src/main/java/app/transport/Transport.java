package app.transport;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

/**
 * Sends an event in a transport context; the callback hears whether it was scheduled.
 */
public interface Transport {
    void send(TransportContext transportContext, EventInternal eventInternal, TransportScheduleCallback callback);
}
