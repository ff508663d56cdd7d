package lt.selsalix.vodafonezambia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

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

    /** Lets the main looper run (and time pass for animations) until the condition holds, or fails after 10 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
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

    /** Starts the activity the given one started last, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + expected.getSimpleName() + " to start, got " + intent,
                intent != null && expected.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
