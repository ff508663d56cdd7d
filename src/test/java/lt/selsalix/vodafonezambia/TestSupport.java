package lt.selsalix.vodafonezambia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import lt.selsalix.vodafonezambia.activities.MainActivity;
import lt.selsalix.vodafonezambia.utils.DrawerUtils;

/**
 * Runs the main looper (where Retrofit's answers and EventBus's main-thread events arrive) until a
 * condition holds, and follows the activity the app starts next.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper run (and time pass for animations) until the condition holds. The bound
     * only ends a real hang: a slow, shared machine never comes near it.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5 * 60 * 1000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("timed out waiting for " + what, condition.call());
    }

    /** Answers the activity's last permission request as the user does, granting or refusing it, and returns it. */
    public static ShadowActivity.PermissionsRequest answerPermissionRequest(Activity activity, int answer) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
        return request;
    }

    /** Logs in through the login screen with the stand-in's code for this phone and returns MainActivity. */
    public static lt.selsalix.vodafonezambia.activities.MainActivity login(String phone) throws Exception {
        final lt.selsalix.vodafonezambia.activities.AuthActivity auth =
                Robolectric.buildActivity(lt.selsalix.vodafonezambia.activities.AuthActivity.class).setup().get();
        ((android.widget.EditText) auth.findViewById(R.id.auth_phone_edit)).setText(phone);
        ((android.widget.EditText) auth.findViewById(R.id.auth_code_edit)).setText(AppTestRunner.SERVER.codeFor("260" + phone));
        auth.findViewById(R.id.auth_login).performClick();
        waitFor("MainActivity to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return auth.isFinishing();
            }
        });
        lt.selsalix.vodafonezambia.activities.MainActivity main =
                next(auth, lt.selsalix.vodafonezambia.activities.MainActivity.class);
        idle();
        return main;
    }

    /**
     * Opens the drawer with the hamburger, taps the menu's row and lets the drawer close, which runs
     * the pick, then waits for the row's screen. The drawer's slides are settled at once: nothing
     * draws frames here.
     */
    @SuppressWarnings("unchecked")
    public static <T extends BaseFragment> T openFromDrawer(final MainActivity main, DrawerUtils.Menu menu) throws Exception {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.hamburger).performClick();
        drawer.openDrawer(Gravity.END, false);
        ListView rows = (ListView) main.findViewById(R.id.drawer_main);
        int position = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) == menu) {
                position = i;
            }
        }
        assertTrue(menu + " in the drawer", position >= 0);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        drawer.closeDrawer(Gravity.END, false);
        final Class<?> screen = menu.getFragment();
        waitFor(screen.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isInstance(main.getCurrentFragment()) && main.getCurrentFragment().isResumed();
            }
        });
        return (T) main.getCurrentFragment();
    }

    /** Starts MainActivity again from the given one's saved state, as Android does after a rotation or a process restore. */
    public static MainActivity restore(MainActivity main) {
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, state);
        return Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
    }

    /** Starts the activity the given one started last, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + expected.getSimpleName() + " to start, got " + intent,
                intent != null && expected.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
