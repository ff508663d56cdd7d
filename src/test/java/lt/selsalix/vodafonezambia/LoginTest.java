/*
 * Robolectric tests of the login screen. One logs in through the shared helper and checks the
 * stored profiles, the current number and the access token. The other fills the form with a code
 * the server rejects and checks that a toast appears, that no activity starts and that no token is
 * saved.
 */
package lt.selsalix.vodafonezambia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import lt.selsalix.vodafonezambia.activities.AuthActivity;
import lt.selsalix.vodafonezambia.activities.MainActivity;
import lt.selsalix.vodafonezambia.models.Profile;
import lt.selsalix.vodafonezambia.utils.PrefsUtils;

@RunWith(AppTestRunner.class)
public class LoginTest {

    @Test
    public void loginStoresEveryNumberAndOpensMain() throws Exception {
        MainActivity main = TestSupport.login("966000001");

        // The account behind this login is expected to hold two numbers, and both are saved as
        // profiles.
        assertEquals(2, Profile.getAll().size());
        // The current profile keeps the typed digits with the 260 prefix in front, not the short
        // form typed in the field.
        assertEquals("260966000001", Profile.getCurrent(main).getPhoneNumber());
        assertNotNull(PrefsUtils.getAccessToken(main));
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndStays() throws Exception {
        final AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // The logo stands centred on the form's top edge, above the form on the screen.
        View logo = auth.findViewById(R.id.auth_logo);
        assertEquals(auth.findViewById(R.id.auth_layout_container).getTop(), logo.getY() + logo.getHeight() / 2f, 1f);
        assertEquals(((View) logo.getParent()).getWidth() / 2f, logo.getX() + logo.getWidth() / 2f, 1f);
        type(auth, R.id.auth_phone_edit, "971234567");
        type(auth, R.id.auth_code_edit, "0000");
        auth.findViewById(R.id.auth_login).performClick();
        // The login request completes asynchronously, so the test polls until a toast exists
        // instead of asserting right after the click.
        TestSupport.waitFor("error toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        // No activity started and no token was saved, so a rejected code leaves the user on the
        // login screen with no session.
        assertNull(shadowOf(auth).getNextStartedActivity());
        assertNull(PrefsUtils.getAccessToken(auth));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
