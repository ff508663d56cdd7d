/*
 * Renders the app's first screen with real pixels and saves it as a PNG file. The test resolves
 * the launch intent from the package manager, checks that it names TutorialActivity, starts that
 * activity with it and lets pending work run. It then draws the window's decor view into a bitmap
 * and writes it to target/screenshots/first-screen.png.
 */
package lt.selsalix.vodafonezambia;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import lt.selsalix.vodafonezambia.activities.TutorialActivity;

/**
 * The README's start command: starts the app as Android does (VodafoneApp, then the launcher
 * activity from the manifest) with the selfcare server stand-in running, and saves the first
 * screen as target/screenshots/first-screen.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreenshotTest {

    @Test
    public void startsFromTheLauncherAndSavesTheFirstScreen() throws Exception {
        // Asking the package manager ties the test to the launcher entry in the manifest rather
        // than to a hard-coded class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertTrue(TutorialActivity.class.getName().equals(launch.getComponent().getClassName()));
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, launch).setup().get();
        TestSupport.idle();

        TextView next = (TextView) activity.findViewById(R.id.tutorial_next);
        assertTrue(next.getText().length() > 0);

        View root = activity.getWindow().getDecorView();
        // The bitmap is the size of the laid-out decor view; the fixed 360x640 dp xhdpi qualifiers
        // keep that size the same on every run.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/first-screen.png");
        // mkdirs creates target/screenshots when it is missing, and its result is ignored because
        // the folder may already exist.
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        try {
            // compress returns false if encoding fails, which fails the test, and the finally
            // block closes the stream either way.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        } finally {
            stream.close();
        }
        System.out.println("First screen saved to " + out.getAbsolutePath());
    }
}
