/*
 * Drives the real application and activities under AppTestRunner, which resets the server and the
 * EventBus before each test. Tests read their results back from PrefsUtils, the Profile table and
 * the views. TestSupport logs in, opens drawer entries and polls conditions, and AuthTest.click
 * performs clicks. The private helpers find the fragment shown in MainActivity's container and
 * wait until it has the wanted type.
 */
package lt.selsalix.vodafonezambia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import lt.selsalix.vodafonezambia.activities.AuthActivity;
import lt.selsalix.vodafonezambia.activities.MainActivity;
import lt.selsalix.vodafonezambia.activities.TutorialActivity;
import lt.selsalix.vodafonezambia.fragments.HomeFragment;
import lt.selsalix.vodafonezambia.fragments.MenuTutorialMainFragment;
import lt.selsalix.vodafonezambia.models.Profile;
import lt.selsalix.vodafonezambia.utils.DrawerUtils;
import lt.selsalix.vodafonezambia.utils.PrefsUtils;

/**
 * Start beyond the launcher: the database version upgrade in VodafoneApp.onCreate, the login
 * screen's tutorial link and the drawer's Tutorial entry.
 */
@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Test
    public void newerDatabaseVersionRebuildsTheTablesOnce() {
        VodafoneApp app = VodafoneApp.getInstance();
        int version = PrefsUtils.getDbVersion(app);
        // A stored version above zero shows the first onCreate already recorded one, so version -
        // 1 below is a real older value.
        assertTrue(version > 0);
        Profile profile = new Profile();
        profile.setPhoneNumber("260971234567");
        // One row is written so the two restarts can be told apart: it must survive the start with
        // an equal version and vanish after the start with a lower one.
        Profile.updateOrInsert(profile);

        // Started again with the same version: the rows stay.
        app.onCreate();
        assertEquals(1, Profile.getAll().size());

        // Started after an upgrade from an older version: the tables are rebuilt, the version stored.
        PrefsUtils.setDbVersion(app, version - 1);
        app.onCreate();
        assertTrue(Profile.getAll().isEmpty());
        // Writing the current version back is what makes the rebuild happen once: the next start
        // again finds equal versions.
        assertEquals(version, PrefsUtils.getDbVersion(app));
    }

    @Test
    public void loginScreensTutorialLinkShowsTheTutorialAgain() {
        // The flag is set first so the check after the click proves the link cleared it.
        PrefsUtils.setTutorialSeen(VodafoneApp.getInstance(), true);
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();

        AuthTest.click(auth.findViewById(R.id.auth_tutorial_layout));

        assertFalse(PrefsUtils.isTutorialSeen(auth));
        assertTrue(auth.isFinishing());
        TutorialActivity tutorial = TestSupport.next(auth, TutorialActivity.class);
        assertFalse(tutorial.isFinishing());
        // Four pages here, the same count the drawer's tutorial shows inside MainActivity in the
        // next test.
        assertEquals(4, ((ViewPager) tutorial.findViewById(R.id.tutorial_pager)).getAdapter().getCount());
    }

    @Test
    public void drawersTutorialEntryShowsThePagesInsideMain() throws Exception {
        final MainActivity main = TestSupport.login("971234567");
        MenuTutorialMainFragment tutorial = TestSupport.openFromDrawer(main, DrawerUtils.Menu.TUTORIAL);
        ViewPager pager = (ViewPager) tutorial.getView().findViewById(R.id.tutorial_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Four clicks on next: the first three move from page one to page four, and the fourth is
        // Done on the last page.
        for (int i = 0; i < 4; i++) {
            AuthTest.click(tutorial.getView().findViewById(R.id.tutorial_next));
        }
        // Done on the last page closes it.
        waitForScreen(main, HomeFragment.class);
    }

    private static Fragment current(MainActivity main) {
        // findFragmentById gives null while the container holds no fragment.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The drawer slides only while frames are drawn, which Robolectric does not do: each check draws one. */
    private static void waitForScreen(final MainActivity main, final Class<? extends Fragment> screen) throws Exception {
        TestSupport.waitFor(screen.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ((DrawerLayout) main.findViewById(R.id.drawer_layout)).computeScroll();
                // isInstance is false for null and true for subclasses, so an empty container
                // keeps the wait going.
                return screen.isInstance(current(main));
            }
        });
    }
}
