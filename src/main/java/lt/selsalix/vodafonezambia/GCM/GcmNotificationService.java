/*
 * Receives Google Cloud Messaging deliveries as a GcmListenerService; the message handler does
 * nothing with the sender or data bundle it gets.
 */
package lt.selsalix.vodafonezambia.GCM;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class GcmNotificationService extends GcmListenerService {

    private static final String TAG = "GcmNotificationService";

    private String message;

    @Override
    public void onMessageReceived(String from, Bundle data) {
    }
}
