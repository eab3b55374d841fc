/*
 * Launches the app as the launcher would under Robolectric and saves a PNG of the first screen. It
 * registers a content provider for the media authority and grants storage, camera and audio
 * permissions. It then runs the manifest's launcher activity through setup so it reaches the
 * resumed state. After letting the main looper and background work run for about three seconds, it
 * draws the window's decor view into a bitmap and writes it out.
 */
package kr.co.cyvotec.naongwscanner;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part and no more. It registers the MediaStore stand-in, grants the
 * permissions the app asks for, launches the manifest's launcher activity, lets it run and saves a
 * PNG of the screen as target/start.png. Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers a provider for the "media" authority so MediaStore lookups made by the app get
        // an answer.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        // About three seconds in all. Each round runs the main-looper tasks due in the next 100 ms
        // of the paused clock, and also sleeps in real time so background threads can post back.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }

        View root = activity.getWindow().getDecorView();
        // createBitmap rejects zero sizes, so a view that was never laid out still yields a 1x1
        // image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The "start.png" system property can replace the output path.
        File out = new File(System.getProperty("start.png", "target/start.png"));
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }
}
