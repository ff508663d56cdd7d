/*
 * Checks the app's launch path: the application instance exists with a date format, and
 * TutorialActivity pages through with its next button. After the last page it records in
 * preferences that the tutorial was seen, finishes, and starts AuthActivity. A second launch, with
 * that preference now set, goes straight to AuthActivity.
 */
package lt.selsalix.vodafonezambia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import lt.selsalix.vodafonezambia.activities.AuthActivity;
import lt.selsalix.vodafonezambia.activities.TutorialActivity;
import lt.selsalix.vodafonezambia.utils.PrefsUtils;

@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTheTutorialOnceThenGoesToLogin() throws Exception {
        assertTrue(VodafoneApp.getInstance() != null && VodafoneApp.getInstance().getDateFormat() != null);

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_pager);
        assertTrue(pager.getAdapter().getCount() > 1);
        int pages = pager.getAdapter().getCount();
        // There is one next click per page, so the final click on the last page is the one that
        // finishes the tutorial; idle after each click lets queued work run first.
        for (int i = 0; i < pages; i++) {
            tutorial.findViewById(R.id.tutorial_next).performClick();
            TestSupport.idle();
        }
        assertTrue(PrefsUtils.isTutorialSeen(RuntimeEnvironment.getApplication()));
        assertTrue(tutorial.isFinishing());
        TestSupport.next(tutorial, AuthActivity.class);

        // Seen: the launcher goes straight on.
        TutorialActivity again = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        assertEquals(AuthActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
