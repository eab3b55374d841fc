/*
 * Drives the image editor activity under Robolectric with generated grey JPEGs. The open helper
 * sets the download root and create-image scan mode, starts the editor with the photo path, gives
 * it window focus and runs the main looper. The tests then press its buttons and read titles,
 * toasts, the finishing state and the intent for the save screen. One test covers a photo that
 * fits after reset and an unreadable file. The other follows full selection, a right turn and two
 * slider moves to the save screen, whose reported size must be taller than wide.
 */
package kr.co.cyvotec.naongwscanner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import kr.co.cyvotec.naongwscanner.database.ScanImageManager;
import kr.co.cyvotec.naongwscanner.datastore.ConstStore;
import kr.co.cyvotec.naongwscanner.main.UIImageSaveFile;
import kr.co.cyvotec.naongwscanner.main.UIScanImageCreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A 400x300 photo is fully selected, turned right and adjusted, then goes on to the save screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditTest {

    /**
     * Advances the paused main looper by ms, running every task due in that time.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Always writes photo.jpg in the cache folder, so a second call overwrites the file an open
     * editor was given.
     */
    static File photo(int w, int h) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    static ActivityController<UIScanImageCreator> open(File photo) {
        // The download root and scan mode are set first; the editor is then built, focused and
        // idled for 1.5 seconds.
        ConstStore.InitDownloadRoot();
        ScanImageManager.getInstance().setScanMode(ScanImageManager.SCAN_MODE_CREATE_IMAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UIScanImageCreator.class)
                .putExtra("filePath", photo.getPath());
        ActivityController<UIScanImageCreator> controller = Robolectric.buildActivity(UIScanImageCreator.class, intent).setup();
        controller.windowFocusChanged(true);
        idle(1500);
        return controller;
    }

    /** A photo that already fits the body is shown as it is; an unreadable one leaves prev working. */
    @Test
    public void fittingAndUnreadablePhotos() throws Exception {
        ActivityController<UIScanImageCreator> controller = open(photo(400, 300));
        UIScanImageCreator editor = controller.get();
        // Replaces the opened photo with one sized from the editor body, width minus 40 and half
        // of height minus 40, before reset and next are pressed.
        photo(editor.BODY_WIDTH - 40, (editor.BODY_HEIGHT - 40) / 2);
        editor.findViewById(R.id.btn_reset).performClick();
        idle(1000);
        editor.findViewById(R.id.btn_next).performClick();
        idle(500);
        // Reaching the quality step is shown by the title text.
        assertEquals(editor.getString(R.string.scanimgcre_image_quality_controll),
                ((TextView) editor.findViewById(R.id.txt_top_title)).getText().toString());
        controller.destroy();

        // Text bytes under a .jpg name, so loading it fails.
        File broken = new File(editor.getCacheDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not an image".getBytes());
        }
        controller = open(broken);
        editor = controller.get();
        editor.findViewById(R.id.btn_next).performClick();
        idle(500);
        // Next on an unreadable photo must show the load-failed toast.
        assertEquals(editor.getString(R.string.error_loading_image_failed), ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.btn_prev).performClick();
        idle(500);
        // Prev still works afterwards and finishes the editor.
        assertTrue(editor.isFinishing());
        controller.destroy();
    }

    @Test
    public void rotatedFullSelectionReachesSaveScreenTallerThanWide() throws Exception {
        ActivityController<UIScanImageCreator> controller = open(photo(400, 300));
        UIScanImageCreator editor = controller.get();

        // Full selection and a right turn, then next to the quality step, where both sliders are
        // moved before next is pressed again.
        editor.findViewById(R.id.btn_fullselect).performClick();
        editor.findViewById(R.id.btn_bottom_right_rotate).performClick();
        editor.findViewById(R.id.btn_next).performClick();
        idle(500);
        ((SeekBar) editor.findViewById(R.id.SeekBar01)).setProgress(70);
        ((SeekBar) editor.findViewById(R.id.SeekBar02)).setProgress(60);
        editor.findViewById(R.id.btn_next).performClick();
        idle(500);

        // Robolectric records the next activity instead of starting it, so the save screen is
        // built from that intent by hand.
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(UIImageSaveFile.class.getName(), next.getComponent().getClassName());
        ActivityController<UIImageSaveFile> saveScreen = Robolectric.buildActivity(UIImageSaveFile.class, next).setup();
        UIImageSaveFile save = saveScreen.get();
        String size = ((TextView) save.findViewById(R.id.txt_fileinfo_2)).getText().toString();
        // Takes the text after the last space as WxH. For example, "300x400" splits into 300 and
        // 400 and passes, since the height must exceed the width after the turn.
        String[] wh = size.substring(size.lastIndexOf(' ') + 1).split("x");
        assertTrue(size, Integer.parseInt(wh[1]) > Integer.parseInt(wh[0]));
        // The file size is reported in KB.
        assertTrue(((TextView) save.findViewById(R.id.txt_fileinfo_1)).getText().toString().endsWith("KB"));
        saveScreen.destroy(); // their broadcast listeners would otherwise outlive this test
        controller.destroy();
    }
}
