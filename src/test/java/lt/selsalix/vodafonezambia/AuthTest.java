/*
 * Each test either builds AuthActivity directly or logs in through TestSupport. It lets the app
 * talk to the server that AppTestRunner starts and resets, then checks toasts, started activities
 * and services, preferences, the Profile table and EventBus events. Answers come back on HTTP
 * threads and are posted to the main looper, so results that depend on them are read through
 * TestSupport.waitFor polls. Errors records posted ErrorEvents, and the private helpers wait for
 * the form to slide up, a given toast or the end of the update check.
 */
package lt.selsalix.vodafonezambia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lt.selsalix.vodafonezambia.GCM.RegistrationIntentService;
import lt.selsalix.vodafonezambia.activities.AuthActivity;
import lt.selsalix.vodafonezambia.activities.MainActivity;
import lt.selsalix.vodafonezambia.event.CheckForUpdates;
import lt.selsalix.vodafonezambia.event.ErrorEvent;
import lt.selsalix.vodafonezambia.models.ErrorCodes;
import lt.selsalix.vodafonezambia.models.Profile;
import lt.selsalix.vodafonezambia.utils.PrefsUtils;

/**
 * The login screen beyond a plain login: test-account flag and GCM, empty fields, resend code, the
 * saved session (kept, refused, ended by logout) and the update check against the stand-in's store
 * page.
 */
@RunWith(AppTestRunner.class)
public class AuthTest {

    @Test
    public void loginStoresTheTestAccountFlagAndStartsGcmRegistration() throws Exception {
        MainActivity main = TestSupport.login("977000001");

        assertTrue(PrefsUtils.isTestAccount(main));
        // getNextStartedService hands back the earliest service start the application recorded and
        // not yet read, so the first start after login must be the GCM registration.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void emptyCodeShowsFillFieldsErrorAndSendsNothing() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // Only the phone is typed, so the code field stays empty, which is the case that must stop
        // at the fill-fields toast.
        LoginTest.type(auth, R.id.auth_phone_edit, "971234567");
        click(auth.findViewById(R.id.auth_login));

        assertEquals(auth.getString(R.string.error_fill_fields), ShadowToast.getTextOfLatestToast());
        // MyCallback(login) would have set the button loading (disabled) as the call went out.
        assertTrue(auth.findViewById(R.id.auth_login).isEnabled());
    }

    @Test
    public void resendCodeNeedsAPhoneThenSendsTheBuiltNumber() throws Exception {
        final AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // With no phone typed, the resend click stops at the enter-number toast before any
        // request.
        click(auth.findViewById(R.id.auth_resend_layout));
        assertEquals(auth.getString(R.string.error_enter_vodafone_number), ShadowToast.getTextOfLatestToast());

        // The stand-in knows only "260971234567"; any other built number is refused with a message.
        LoginTest.type(auth, R.id.auth_phone_edit, "971234567");
        click(auth.findViewById(R.id.auth_resend_layout));
        // The sent-again toast shows only after the server answers, so it is polled rather than
        // read right after the click.
        waitForToast(auth.getString(R.string.auth_sms_resent));
    }

    @Test
    public void savedSessionGoesStraightToMain() throws Exception {
        // This login stores the token and current profile that the next AuthActivity finds as a
        // saved session.
        TestSupport.login("971234567");

        final AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        TestSupport.waitFor("the saved session to open MainActivity", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return auth.isFinishing();
            }
        });
        Intent intent = shadowOf(auth).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The default of true makes the check fail when the extra is missing, so it proves
        // MANUAL_LOGIN was put as false.
        assertFalse(intent.getBooleanExtra(AuthActivity.MANUAL_LOGIN, true));
    }

    @Test
    public void refusedTokenPostsTheServersErrorAndFallsBackToTheForm() throws Exception {
        Profile profile = new Profile();
        profile.setPhoneNumber("260971234567");
        profile.setToken("expired-token");
        Profile.updateOrInsert(profile);
        // Made current with a token the server refuses, so the new login screen starts from a
        // saved session that fails.
        Profile.setCurrent(RuntimeEnvironment.getApplication(), profile);

        Errors errors = new Errors();
        // Registered before the activity starts so the ErrorEvent of its first request is caught;
        // unregistered in finally so a failed assertion leaves no subscriber.
        EventBus.getDefault().register(errors);
        try {
            final AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
            waitForFormUp(auth);

            // Read only after the form is up; get(0) throws if no event arrived by then.
            ErrorEvent error = errors.events.get(0);
            assertEquals(401, error.getStatusCode());
            assertEquals(ErrorCodes.AUTHORIZATION, error.getErrorCode());
            assertEquals("Your session has expired. Please log in again.", error.getMessage());
            // onMainThread starts true and is ANDed with each event's check, so a single delivery
            // off the main looper turns it false for good.
            assertTrue(errors.onMainThread);
            assertEquals(error.getMessage(), ShadowToast.getTextOfLatestToast());
            assertFalse(auth.isFinishing());
            // Null means no activity was started, so the screen stayed on the form.
            assertNull(shadowOf(auth).getNextStartedActivity());
        } finally {
            EventBus.getDefault().unregister(errors);
        }
    }

    @Test
    public void recreatedWhileOpeningAndWhileALoginIsPendingTheOldScreenTouchesNothing() throws Exception {
        ActivityController<AuthActivity> controller = Robolectric.buildActivity(AuthActivity.class).setup();
        AuthActivity auth = controller.get();
        LoginTest.type(auth, R.id.auth_phone_edit, "971234567");
        LoginTest.type(auth, R.id.auth_code_edit, "0000");
        final View oldLogin = auth.findViewById(R.id.auth_login);
        // performClick without idling, so the login answer is still pending when the activity is
        // recreated.
        oldLogin.performClick();
        // A rotation before the form's slide-up and before the refusal arrive.
        controller.recreate();
        // The old button re-enables only when MyCallback clears its loading state, that is, when
        // the refusal reaches the old screen's callback.
        TestSupport.waitFor("the refusal to reach the old screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return oldLogin.isEnabled();
            }
        });
        // The new instance must still bring its own form up despite the old screen's late answer.
        waitForFormUp(controller.get());
    }

    @Test
    public void logoutEndsTheSessionAndTheNextLoginStoresOnlyItsOwnNumbers() throws Exception {
        MainActivity main = TestSupport.login("966000001");
        String firstToken = PrefsUtils.getAccessToken(main);

        // The first session's token is kept above to show the second login gets a new one.
        PrefsUtils.logout(main);
        // What AuthActivity checks for a saved session.
        assertNull(PrefsUtils.getAccessToken(main));
        assertNull(Profile.getCurrent(main));

        main = TestSupport.login("967000001");
        String token = PrefsUtils.getAccessToken(main);
        assertNotEquals(firstToken, token);
        List<Profile> profiles = Profile.getAll();
        // Only two profiles remain, both from the second login, so nothing stored by the 966000001
        // login survives the logout.
        assertEquals(2, profiles.size());
        assertEquals("260967000001", profiles.get(0).getPhoneNumber());
        assertEquals("260967000002", profiles.get(1).getPhoneNumber());
        for (Profile p : profiles) {
            // Every stored profile carries the single token from this login.
            assertEquals(token, p.getToken());
        }
        // The first profile, the number typed at login, is the current one.
        assertEquals(profiles.get(0), Profile.getCurrent(main));
    }

    @Test
    public void newerStoreVersionShowsTheUpdateDialog() throws Exception {
        // Set before the screen opens, so the background check reads this version from the store
        // page.
        AppTestRunner.SERVER.setStoreVersion("1.2.0");
        final AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        TestSupport.waitFor("the update dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The expected message is built from the same string resource with the app name and 1.2.0,
        // so only the arguments are checked.
        assertEquals(auth.getString(R.string.update_message, auth.getString(R.string.app_name), "1.2.0"),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void sameVersionOrUnreadableStorePageShowsNoDialog() throws Exception {
        // With the store version as reset by the runner, the check finds nothing newer.
        checkForUpdatesOnANewLoginScreen();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Saved and put back in finally, because system properties are shared by the whole JVM and
        // every later test reads this one.
        String storePage = System.getProperty("selfcare.storePage");
        AppTestRunner.SERVER.setStoreVersion("1.2.0");
        // A newer version that only an unread page hides: the stand-in refuses this one (no token).
        System.setProperty("selfcare.storePage", AppTestRunner.SERVER.url() + "/profile?id=");
        try {
            AuthActivity auth = checkForUpdatesOnANewLoginScreen();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            // The form still comes up when the store page cannot be read, so a failed check does
            // not block login.
            waitForFormUp(auth);
        } finally {
            System.setProperty("selfcare.storePage", storePage);
        }
    }

    /** Records the ErrorEvents CustomErrorHandler posts, and whether they came on the main thread. */
    public static class Errors {
        final List<ErrorEvent> events = new ArrayList<>();
        /**
         * Starts true, so a run with no events also reports true; events is checked on its own.
         */
        boolean onMainThread = true;

        @Subscribe
        public void onEvent(ErrorEvent event) {
            events.add(event);
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
        }
    }

    /** Opens a login screen and lets its background update check finish. */
    private static AuthActivity checkForUpdatesOnANewLoginScreen() throws Exception {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        TestSupport.waitFor("the update check to finish", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The sticky CheckForUpdates is removed when the check ends, so null here means it
                // has finished.
                return EventBus.getDefault().getStickyEvent(CheckForUpdates.class) == null;
            }
        });
        // A NewVersionAvailable posted before the removal is delivered on the main looper.
        TestSupport.idle();
        return auth;
    }

    private static void waitForFormUp(final AuthActivity auth) throws Exception {
        TestSupport.waitFor("the login form to slide up", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A translationY of 0 means the container has reached its resting place; until
                // then it is offset.
                return auth.findViewById(R.id.auth_layout_container).getTranslationY() == 0f;
            }
        });
    }

    private static void waitForToast(final String text) throws Exception {
        TestSupport.waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Calling equals on text keeps this false rather than throwing while no toast has
                // been shown and the latest text is null.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Clicks as a user does: ButterKnife takes one click per frame, so the looper runs after it. */
    static void click(View view) {
        view.performClick();
        TestSupport.idle();
    }
}
