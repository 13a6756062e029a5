package com.norbevik;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.norbevik.util.ServerClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.web.WebStandIn;

/**
 * The start command (README), not a test: with the web stand-in on a free loopback port and the
 * address setting pointing at it, launches the launcher activity the manifest names, draws its
 * window to target/start.png and prints the file's path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        WebStandIn standIn = new WebStandIn(0);
        System.setProperty(ServerClient.SERVER_PROPERTY, "http://127.0.0.1:" + standIn.getPort());
        try {
            Context context = RuntimeEnvironment.getApplication();
            // Returns null when the manifest declares no launcher activity, which would make
            // getComponent throw.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup() drives create, start, resume and visible; window focus is then reported as
            // gained.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().windowFocusChanged(true).get();
            // Runs the tasks queued on the main looper so that posted work finishes before the
            // window is drawn.
            shadowOf(getMainLooper()).idle();

            View window = activity.getWindow().getDecorView();
            // A zero width or height makes createBitmap throw IllegalArgumentException.
            Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(screen));
            File png = new File("target/start.png").getAbsoluteFile();
            FileOutputStream out = new FileOutputStream(png);
            // PNG is lossless, so the quality value of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println(png.getPath());
        } finally {
            // Frees the port even when launching or drawing fails.
            standIn.stop();
        }
    }
}
