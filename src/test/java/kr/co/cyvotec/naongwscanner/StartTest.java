/*
 * Robolectric tests for UILoginPkg used as the launcher screen. The start helper builds it, idles
 * the main looper past its 1 s delay, then polls until PropertyDataStore reports the
 * default-folder migration done. Without a company URL, the screen must stay open and show its
 * login form. Under scoped storage, scans and database rows in the old external "GWScanner" folder
 * are copied into ConstStore.download_root and their saved paths rewritten, once only. Because the
 * migrate flag stays set, a second start copies nothing.
 */
package kr.co.cyvotec.naongwscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import kr.co.cyvotec.naongwscanner.database.ImageListDatabaseHandler;
import kr.co.cyvotec.naongwscanner.database.ScanImageListItem;
import kr.co.cyvotec.naongwscanner.datastore.ConstStore;
import kr.co.cyvotec.naongwscanner.datastore.PropertyDataStore;
import kr.co.cyvotec.naongwscanner.main.UILoginPkg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted before any start, so the launcher runs without a
        // runtime permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // Starts the launcher and waits out the 1 s delay and the migration thread.
    private UILoginPkg start() throws Exception {
        ActivityController<UILoginPkg> c = Robolectric.buildActivity(UILoginPkg.class).setup();
        // 1100 ms of fake time passes the 1000 ms delay with a margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The migration runs on its own thread, so this loop sleeps in real time (up to 200 × 50
        // ms) and idles the looper to let its results land. The assertion below fails the test if
        // the flag never turns true.
        for (int i = 0; i < 200 && !PropertyDataStore.getInstance().getMigrateDefaultFolder(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(PropertyDataStore.getInstance().getMigrateDefaultFolder());
        return c.get();
    }

    @Test
    public void startWithoutCompanyUrlShowsLoginForm() throws Exception {
        UILoginPkg act = start();

        assertEquals(View.VISIBLE, act.findViewById(R.id.login_input_layout).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.login_intro_layout).getVisibility());
        assertFalse(act.isFinishing());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void oldExternalFolderIsCopiedOnceUnderScopedStorage() throws Exception {
        // The copy only happens under scoped storage, so the test fails early if the Robolectric
        // SDK in use does not report it.
        assertTrue(ConstStore.isScopedStorage);
        // The real root is saved so it can be restored after download_root is redirected to the
        // old folder.
        String newRoot = ConstStore.download_root;
        File oldRoot = new File(Environment.getExternalStorageDirectory(), "GWScanner");
        File oldScans = new File(oldRoot, "ScanImages");
        oldScans.mkdirs();
        write(new File(oldScans, "scan1.jpg"));

        // the old database, written by the app's own handler in the old folder
        ConstStore.download_root = oldRoot.getAbsolutePath();
        ImageListDatabaseHandler db = new ImageListDatabaseHandler(app);
        db.openDB();
        ScanImageListItem item = new ScanImageListItem();
        item.title = "scan1";
        item.saveFileInfo.setName("scan1");
        item.saveFileInfo.setPath(oldScans.getAbsolutePath());
        item.saveFileInfo.setThumnailPath(oldScans.getAbsolutePath() + "/scan1_thumnail.jpg");
        item.orgFileInfo.setPath("/sdcard/DCIM/photo.jpg");
        db.addScanImage(item);
        db.closeDB();
        // download_root must be back to the new root before start(); otherwise the migration would
        // read from and write to the same folder.
        ConstStore.download_root = newRoot;

        start();

        // After migration, the save path and thumbnail path point under the new root. The original
        // photo path, which lies outside the old folder, must be unchanged, and only one row may
        // exist.
        assertTrue(new File(newRoot, "ScanImages/scan1.jpg").exists());
        db = new ImageListDatabaseHandler(app);
        db.openDB();
        List<ScanImageListItem> rows = db.getAllScanImages();
        db.closeDB();
        assertEquals(1, rows.size());
        assertEquals(newRoot + "/ScanImages", rows.get(0).saveFileInfo.getPath());
        assertEquals(newRoot + "/ScanImages/scan1_thumnail.jpg", rows.get(0).saveFileInfo.getThumnailPath());
        assertEquals("/sdcard/DCIM/photo.jpg", rows.get(0).orgFileInfo.getPath());

        // a second start does not copy again
        write(new File(oldScans, "scan2.jpg"));
        // The migrate flag is already true, so start() skips its wait loop. scan2.jpg, added after
        // the first copy, must not appear in the new folder.
        start();
        assertFalse(new File(newRoot, "ScanImages/scan2.jpg").exists());
    }

    private static void write(File f) throws Exception {
        // Three bytes are enough, since the tests check only existence and paths, not contents.
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[]{1, 2, 3});
        out.close();
    }
}
