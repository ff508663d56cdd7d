package lt.selsalix.vodafonezambia;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import lt.selsalix.vodafonezambia.event.PermissionEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * A BaseActivity that receives EventBus events while it is started. Registering in onStart also
 * delivers sticky events posted in onCreate.
 */
public abstract class BaseEventActivity extends BaseActivity {

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Fragments request permissions on their activity, so the answer is passed on to them as a
     * PermissionEvent: granted only when every requested permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        EventBus.getDefault().post(new PermissionEvent(granted));
    }
}
