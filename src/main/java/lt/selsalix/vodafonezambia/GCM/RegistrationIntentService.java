package lt.selsalix.vodafonezambia.GCM;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.utils.Logger;

/**
 * Started after login: fetches this install's push token for the app's sender id, off the main
 * thread.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegistrationIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Logger.e(TAG, "GCM registration token: " + token);
        } catch (IOException e) {
            // Nothing is retried; the next login starts the service again.
            Logger.e(TAG, e);
        }
    }
}
