/*
 * Drives the save screen under Robolectric with native graphics and checks what it leaves in the
 * scan database and the scan folder. setUp resets the shared ScanImageManager to create mode with
 * a temporary item and a saved 300 by 400 bitmap, so each test starts from what the editor hands
 * over. The save helper builds a screen, types a name, turns upload off and presses save. waitFor
 * pumps the main looper until the screen finishes or a dialog is read, and rows then reads the
 * table back through ImageListDatabaseHandler. Every screen built is kept in a list so tearDown
 * can destroy it.
 */
package kr.co.cyvotec.naongwscanner;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kr.co.cyvotec.naongwscanner.database.ImageListDatabaseHandler;
import kr.co.cyvotec.naongwscanner.database.ScanImageListItem;
import kr.co.cyvotec.naongwscanner.database.ScanImageManager;
import kr.co.cyvotec.naongwscanner.datastore.ConstStore;
import kr.co.cyvotec.naongwscanner.main.UIImageSaveFile;
import kr.co.cyvotec.naongwscanner.views.CustomEdit;
import stubs.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The save screen stores the row and the files; taken and empty names are refused; modify updates the row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSaveTest {
    Application app;
    /**
     * ScanImageManager is a singleton that lives across tests, so setUp clears its list and resets
     * its mode and temp item before each one.
     */
    ScanImageManager manager = ScanImageManager.getInstance();
    List<ActivityController<UIImageSaveFile>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers MediaStoreProvider under the "media" authority so the screen's media-store
        // calls reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Runs before anything reads ConstStore.scanImagePath, which the tests use to find the
        // saved files.
        ConstStore.InitDownloadRoot();
        manager.removeAllScanImageListItem();
        manager.setScanMode(ScanImageManager.SCAN_MODE_CREATE_IMAGE);
        ScanImageListItem temp = new ScanImageListItem();
        // The temp item's original file path points into the app's cache dir.
        temp.orgFileInfo.setPath(app.getCacheDir() + "/photo.jpg");
        manager.setScanImageListItemTemp(temp);
        // what the editor leaves for the save screen
        manager.saveTempImage(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888));
    }

    @After
    public void tearDown() {
        // their broadcast listeners would otherwise outlive this test
        for (ActivityController<UIImageSaveFile> screen : screens) screen.destroy();
    }

    UIImageSaveFile save(String name) {
        // The extras match the bitmap made in setUp: width 300 and height 400, with fileSize 2f.
        Intent intent = new Intent(app, UIImageSaveFile.class).putExtra("fileSize", 2f)
                .putExtra("bitmapW", 300).putExtra("bitmapH", 400);
        // setup() runs the activity through create, start and resume, and the controller is kept
        // so tearDown can destroy it.
        screens.add(Robolectric.buildActivity(UIImageSaveFile.class, intent).setup());
        UIImageSaveFile screen = screens.get(screens.size() - 1).get();
        ((CustomEdit) screen.findViewById(R.id.txt_filename)).setText(name);
        screen.findViewById(R.id.chk_file_upload).performClick(); // upload off
        // The save can end after this call returns, so callers either wait for isFinishing or idle
        // the looper and read the latest alert.
        screen.findViewById(R.id.btn_save).performClick();
        return screen;
    }

    /**
     * Runs at most 200 rounds of 50 ms of looper time plus 50 ms of real sleep, about 10 s of wall
     * time. The sleep lets background threads move on while the idle runs posted main-thread work.
     * The final assert makes a timeout fail the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    List<ScanImageListItem> rows() {
        // Each call opens and closes its own handler so the read sees what the screen committed.
        ImageListDatabaseHandler db = new ImageListDatabaseHandler(app);
        db.openDB();
        List<ScanImageListItem> rows = db.getAllScanImages();
        db.closeDB();
        return rows;
    }

    @Test
    public void saveStoresRowImageAndThumbnail() throws Exception {
        UIImageSaveFile screen = save("scan01");
        // The screen finishes only at the end of the save flow, so the row and file checks below
        // see its results.
        waitFor(screen::isFinishing);

        List<ScanImageListItem> rows = rows();
        assertEquals(1, rows.size());
        assertEquals("scan01", rows.get(0).getTitle());
        // The image is stored as the typed name plus .jpg, and the thumbnail with the _thumnail
        // suffix, both under ConstStore.scanImagePath.
        assertTrue(new File(ConstStore.scanImagePath, "scan01.jpg").exists());
        assertTrue(new File(ConstStore.scanImagePath, "scan01_thumnail.jpg").exists());
    }

    @Test
    public void takenAndEmptyNamesRefusedModifyUpdatesTheRow() throws Exception {
        // The same item object is inserted twice with its title and name changed in between,
        // giving rows scan01 and scan03; id keeps the first row's id for the modify step.
        ScanImageListItem item = new ScanImageListItem();
        item.setTitle("scan01");
        item.saveFileInfo.setName("scan01");
        item.saveFileInfo.setPath(ConstStore.scanImagePath);
        ImageListDatabaseHandler db = new ImageListDatabaseHandler(app);
        db.openDB();
        int id = (int) db.addScanImage(item);
        item.setTitle("scan03");
        item.saveFileInfo.setName("scan03");
        db.addScanImage(item);
        db.closeDB();
        // The manager's list is filled only by a reload, so without it the name check would see
        // neither row.
        manager.requestReloadItems(); // as the list does
        waitFor(() -> manager.getScanImageList().size() == 2);

        // names and messages are parallel arrays: scan01 is taken and gets the exists message, and
        // the empty name gets the enter-a-filename message.
        String[] names = {"scan01", ""};
        int[] messages = {R.string.scanimginquiry_exist_filename_insert_another_filename, R.string.scanimgsave_insert_filename};
        for (int i = 0; i < names.length; i++) {
            UIImageSaveFile screen = save(names[i]);
            // One second of looper time lets the name check post its alert before it is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(screen.getString(messages[i]), shadowOf(alert).getMessage().toString());
            assertFalse(screen.isFinishing());
        }
        // Neither refused save added a row.
        assertEquals(2, rows().size());

        // modify: another scan's name is refused, the scan's own name is kept, a new one renames it
        manager.setScanImageListItemTemp(manager.getScanImageList().stream().filter(s -> s.getId() == id).findFirst().get());
        manager.setScanMode(ScanImageManager.SCAN_MODE_MODIFY_IMAGE);
        UIImageSaveFile screen = save("scan03");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(screen.getString(messages[0]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(screen.isFinishing());
        // scan01 is the row's own name, so saving it is accepted; scan02 then renames it. Both
        // screens must finish.
        for (String name : new String[]{"scan01", "scan02"}) {
            UIImageSaveFile modify = save(name);
            waitFor(modify::isFinishing);
        }

        List<ScanImageListItem> rows = rows();
        assertEquals(2, rows.size());
        ScanImageListItem row = rows.stream().filter(r -> r.getId() == id).findFirst().get();
        // The renamed row keeps its id, the count stays at 2, and the image file takes the new
        // name.
        assertEquals("scan02", row.getTitle());
        assertTrue(new File(ConstStore.scanImagePath, "scan02.jpg").exists());
    }
}
