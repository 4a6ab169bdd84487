package com.amazon.drive.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.drive.testing.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.storage.StorageStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program the way its host does: the storage stand-in on a loopback port, the
 * Application and launcher activity named in the manifest, each activity the app starts in turn;
 * then writes a PNG of the screen that shows (target/screen.png) and prints its texts.
 * Run with: mvn -B -q test -Dtest=StartHost -Dsurefire.failIfNoSpecifiedTests=false [-DsignedIn=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {

    @Test
    public void start() throws Exception {
        final StorageStandIn server = StandIns.server();
        if (Boolean.getBoolean("signedIn")) {
            final String photos = server.addFolder(server.rootId(), "Photos");
            server.addFile(photos, "beach.jpg", new byte[] {1, 2, 3});
            server.addFolder(server.rootId(), "Documents");
            server.addFile(server.rootId(), "notes.txt", "Shopping list".getBytes("UTF-8"));
            StandIns.signIn();
        }
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = launch(intent);
        // The host brings up each activity the shown one starts, as long as it has finished.
        while (activity.isFinishing() && (intent = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = launch(intent);
        }
        final View root = activity.getWindow().getDecorView();
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        final File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + ", written to " + png.getAbsolutePath());
        printTexts(root);
    }

    private static Activity launch(final Intent intent) throws Exception {
        final Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        final ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent);
        // As on a device, an activity that finishes in onCreate is not started or resumed.
        if (!controller.create().get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        final Activity activity = controller.get();
        // Lets the app's background work (listing, account checks) finish and post its results.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            StandIns.runStartedServices();
        }
        return activity;
    }

    private static void printTexts(final View view) {
        if (view.getVisibility() != View.VISIBLE) {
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
