/*
 * Runs the app under Robolectric with native graphics on a 360x640dp xhdpi screen, as a single
 * test method. Before it, ApiServer.start runs once and its return value is printed. The test
 * finds the launcher activity through the package manager and drives it through its lifecycle. It
 * pumps the main looper until no indeterminate spinner is shown or ten seconds pass, then for
 * another 1.5 seconds. Finally it prints each non-empty text on screen and writes the decor view
 * to a PNG.
 */
package com.brinedor.instapage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinedor.instapage.server.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (mvn -q test -Dtest=AppStart), not a test: starts the server replacement,
 * launches the manifest's launcher activity as Android would (the application is made first),
 * lets the first screen load its data, prints the visible texts and saves
 * target/screen-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @BeforeClass
    public static void server() {
        System.out.println("server: " + ApiServer.start());
    }

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher: " + launch.getComponent().getClassName());
        // The class name comes from the manifest, so whichever activity is the launcher gets
        // started; asSubclass throws ClassCastException if it is not an Activity.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the view tree is attached
        // and laid out.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        View screen = activity.getWindow().getDecorView();

        // The screen has its data once no spinner shows; then images get a moment to arrive.
        long end = System.currentTimeMillis() + 10000;
        // Each round runs the queued main-thread tasks and then sleeps, giving background threads
        // time to post results; the loop stops at the first check that finds no spinner.
        while (spinning(screen) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        for (end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }

        System.out.println("visible texts:");
        printTexts(screen);

        // The bitmap has the decor view's laid-out size, 720x1280 pixels at this xhdpi qualifier.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory.
        File png = new File("target/screen-main.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static boolean spinning(View view) {
        // Only a shown, indeterminate bar counts; a determinate bar, or one hidden by an ancestor,
        // does not prolong the wait.
        if (view instanceof ProgressBar && view.isShown() && ((ProgressBar) view).isIndeterminate()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (spinning(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void printTexts(View view) {
        // isShown checks this view and all of its ancestors, so a hidden subtree is skipped as a
        // whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
