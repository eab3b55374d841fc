/*
 * Covers the scan list screen, the gallery picker and the camera path into the editor, plus the
 * order of ScanImageManager's background tasks. Scans go into the database through the manager,
 * one at a time, and small JPEGs are written with ImageIO and registered in MediaStoreProvider so
 * the picker has images to list. The tests press UIScanImageList's buttons and read rows back
 * through its adapter. The intents it starts are read off its shadow, and answers are fed back
 * with receiveResult. waitFor pumps the main looper against a ten-second deadline.
 */
package kr.co.cyvotec.naongwscanner;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotec.framework.activity.imageloader.NAGridImageLoaderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import kr.co.cyvotec.naongwscanner.database.ImageListDatabaseHandler;
import kr.co.cyvotec.naongwscanner.database.ScanImageListItem;
import kr.co.cyvotec.naongwscanner.database.ScanImageManager;
import kr.co.cyvotec.naongwscanner.datastore.ConstStore;
import kr.co.cyvotec.naongwscanner.main.UIScanImageCreator;
import kr.co.cyvotec.naongwscanner.main.UIScanImageList;
import stubs.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scan list, a new scan from the gallery and a new scan from the camera. */
@RunWith(RobolectricTestRunner.class)
public class ScanListTest {

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The picker's MediaStore queries go to this provider under the "media" authority.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // CAMERA is granted as well, for the camera test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // The deadline is 10 s of wall time. The idle after the loop runs anything posted by the
        // step that made the condition true.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int dbCount() {
        // Each count opens and closes its own handler, so it sees rows written by the manager's
        // tasks.
        ImageListDatabaseHandler db = new ImageListDatabaseHandler(RuntimeEnvironment.getApplication());
        db.openDB();
        int n = db.getScanImageCount();
        db.closeDB();
        return n;
    }

    /** Saved the way the save screen saves: one insert at a time. */
    static void saveScan(String title, String date) throws InterruptedException {
        ScanImageListItem item = new ScanImageListItem();
        item.setTitle(title);
        item.setCreateDateTime(date);
        item.saveFileInfo.setPath(ConstStore.scanImagePath);
        item.saveFileInfo.setName(title);
        // Taken before the insert so the wait knows when this insert has landed. Waiting keeps
        // calls made one after another in order.
        final int n = dbCount() + 1;
        ScanImageManager.getInstance().requestInsertItem(item);
        waitFor(() -> dbCount() == n);
    }

    static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        // An 8 by 8 RGB image is enough to make a readable JPEG file.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    static View row(ListView list, int i) {
        // Builds a fresh row view from the adapter, so rows are read by position whatever the
        // ListView has laid out.
        return list.getAdapter().getView(i, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listSearchTapAndDelete() throws Exception {
        // Three scans saved with rising creation times.
        saveScan("meeting notes", "2024-05-01 10:00");
        saveScan("receipt", "2024-05-02 11:00");
        saveScan("contract", "2024-05-03 12:00");

        UIScanImageList act = Robolectric.buildActivity(UIScanImageList.class).setup().get();
        final ListView list = act.findViewById(R.id.list_scan_image);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // The list puts the newest scan first: contract at 0 and meeting notes at 2.
        assertEquals("contract", text(row(list, 0), R.id.txt_file_info_1));
        assertEquals("2024-05-03 12:00", text(row(list, 0), R.id.txt_file_info_2));
        assertEquals("meeting notes", text(row(list, 2), R.id.txt_file_info_1));

        // search by part of a title
        ((EditText) act.findViewById(R.id.edit_search)).setText("ceip");
        // The search matches part of a title, so ceip finds receipt only.
        act.findViewById(R.id.btn_search).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("receipt", text(row(list, 0), R.id.txt_file_info_1));

        // a tap opens the scan in the editor, in modify mode
        list.performItemClick(row(list, 0), 0, 0);
        // The tap sets modify mode and the temp item before it starts the editor.
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(UIScanImageCreator.class.getName(), next.getComponent().getClassName());
        assertEquals(ScanImageManager.SCAN_MODE_MODIFY_IMAGE, ScanImageManager.getInstance().getScanMode());
        assertEquals("receipt", ScanImageManager.getInstance().getScanImageListItemTemp().getTitle());

        // an empty search shows all again; edit mode, check all toggles, then two rows in a row
        ((EditText) act.findViewById(R.id.edit_search)).setText("");
        act.findViewById(R.id.btn_search).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3);
        act.findViewById(R.id.btn_edit).performClick();
        // The first tap checks all; the second tap unchecks all, so only the two row taps below
        // count.
        act.findViewById(R.id.btn_check_all).performClick();
        assertTrue(ScanImageManager.getInstance().isCheckedItemAll());
        act.findViewById(R.id.btn_check_all).performClick();
        // Rows 0 and 1 are contract and receipt, newest first, so delete removes both from the
        // list and the database.
        row(list, 0).findViewById(R.id.chk_list_check).performClick();
        row(list, 1).findViewById(R.id.chk_list_check).performClick();
        act.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("meeting notes", text(row(list, 0), R.id.txt_file_info_1));
        assertEquals(1, dbCount());
    }

    @Test
    public void galleryPickOpensEditor() throws Exception {
        File older = jpeg(new File(app.getExternalFilesDir(null), "DCIM/older.jpg"));
        File newer = jpeg(new File(app.getExternalFilesDir(null), "DCIM/newer.jpg"));
        // DATE_ADDED 200 puts newer.jpg first in the picker, so cell 0 is newer.jpg.
        addImage(older, 100);
        addImage(newer, 200);

        UIScanImageList act = Robolectric.buildActivity(UIScanImageList.class).setup().get();
        act.findViewById(R.id.btn_gallery).performClick();
        Intent pick = shadowOf(act).getNextStartedActivity();
        assertEquals(NAGridImageLoaderActivity.class.getName(), pick.getComponent().getClassName());

        NAGridImageLoaderActivity grid = startPicker(pick);
        clickCell(grid, 0);
        // OK ends the picker with RESULT_OK and the picked file in its result intent.
        grid.findViewById(com.cyvotec.framework.R.id.btnSelectOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());

        // Hands the picker's result back to the list, which opens the editor with the file path as
        // the filePath extra.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
        Intent edit = shadowOf(act).getNextStartedActivity();
        assertEquals(UIScanImageCreator.class.getName(), edit.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), edit.getStringExtra("filePath"));
    }

    @Test
    public void cameraPhotoOpensEditor() throws Exception {
        UIScanImageList act = Robolectric.buildActivity(UIScanImageList.class).setup().get();
        act.findViewById(R.id.btn_camera).performClick();
        Intent camera = shadowOf(act).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // the camera app's part: a JPEG where EXTRA_OUTPUT points (the file FileUploadManager named)
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Written under ConstStore.download_root with the last segment of the EXTRA_OUTPUT URI as
        // its name.
        File photo = jpeg(new File(ConstStore.download_root, out.getLastPathSegment()));

        // The data intent is null because the camera writes to the EXTRA_OUTPUT path.
        shadowOf(act).receiveResult(camera, Activity.RESULT_OK, null);
        Intent edit = shadowOf(act).getNextStartedActivity();
        assertEquals(UIScanImageCreator.class.getName(), edit.getComponent().getClassName());
        assertEquals(photo.getPath(), edit.getStringExtra("filePath"));

        // the camera app answers OK but writes nothing: no editor, an error instead
        assertTrue(photo.delete()); // a second tap in the same second names the same file
        act.findViewById(R.id.btn_camera).performClick();
        camera = shadowOf(act).getNextStartedActivity();
        shadowOf(act).receiveResult(camera, Activity.RESULT_OK, null);
        // With no file at the path, no editor starts and a toast reports the failed load.
        assertNull(shadowOf(act).getNextStartedActivity());
        assertEquals(act.getString(R.string.error_loading_image_failed), ShadowToast.getTextOfLatestToast());
    }

    /** A reload asked for before an insert has run still leaves both done. */
    @Test
    public void insertThenReloadBothRun() throws Exception {
        // The paused executor holds the AsyncTasks, so both requests are queued before either
        // runs.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        ScanImageListItem item = new ScanImageListItem();
        item.setTitle("invoice");
        ScanImageManager.getInstance().requestInsertItem(item);
        ScanImageManager.getInstance().requestReloadItems();
        // runAll runs the queued tasks, and the idle then delivers their results on the main
        // thread.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dbCount());
        // The manager's list holds the new row, so the reload read the table after the insert.
        assertEquals("invoice", ScanImageManager.getInstance().getScanImageList().get(0).getTitle());
    }

    /** The picker refuses a pick beyond maxSelectCount; unchecking is always allowed. */
    @Test
    public void pickerMaxCount() throws Exception {
        addImage(jpeg(new File(app.getExternalFilesDir(null), "a.jpg")), 100);
        addImage(jpeg(new File(app.getExternalFilesDir(null), "b.jpg")), 200);
        // fileMode image makes the picker list images, and maxSelectCount 1 allows one checked
        // cell.
        Intent pick = new Intent(app, NAGridImageLoaderActivity.class)
                .putExtra("fileMode", "image").putExtra("maxSelectCount", 1);
        NAGridImageLoaderActivity grid = startPicker(pick);
        clickCell(grid, 0);
        // Cell 0 is b.jpg (DATE_ADDED 200) and cell 1 is a.jpg; the second pick is refused, so the
        // count stays at 1.
        clickCell(grid, 1);
        assertEquals(1, grid.getListItemSelectedCount());
        // Unchecking b.jpg frees the one slot, so a.jpg can then be picked, and a.jpg is what OK
        // returns.
        clickCell(grid, 0);
        clickCell(grid, 1);
        assertEquals(1, grid.getListItemSelectedCount());
        grid.findViewById(com.cyvotec.framework.R.id.btnSelectOk).performClick();
        ArrayList<String> names = shadowOf(grid).getResultIntent().getStringArrayListExtra("filenames");
        assertEquals(1, names.size());
        assertTrue(names.get(0).endsWith("a.jpg"));

        // without a file mode the picker lists videos
        NAGridImageLoaderActivity videos = Robolectric.buildActivity(NAGridImageLoaderActivity.class,
                new Intent(app, NAGridImageLoaderActivity.class)).setup().get();
        // Built with no extras, the picker shows the select-video string as its title.
        assertEquals(videos.getString(com.cyvotec.framework.R.string.Upload_SelectVideo),
                text(videos.getWindow().getDecorView(), com.cyvotec.framework.R.id.mTxtTitle));
    }

    /**
     * Inserts one image row with its path, the JPEG MIME type and the given DATE_ADDED, which sets
     * the picker's order.
     */
    void addImage(File file, long dateAdded) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        v.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    static NAGridImageLoaderActivity startPicker(Intent pick) throws InterruptedException {
        // The picker fills its grid in the background; waitFor holds until exactly two cells are
        // listed, so callers must register two images.
        final NAGridImageLoaderActivity grid =
                Robolectric.buildActivity(NAGridImageLoaderActivity.class, pick).setup().get();
        final GridView gv = grid.findViewById(com.cyvotec.framework.R.id.gvImageList);
        waitFor(() -> gv.getAdapter().getCount() == 2);
        return grid;
    }

    static void clickCell(NAGridImageLoaderActivity grid, int i) {
        GridView gv = grid.findViewById(com.cyvotec.framework.R.id.gvImageList);
        // Clicks the image view of a fresh cell view from the adapter, which toggles that cell's
        // selection in the picker.
        gv.getAdapter().getView(i, null, gv).findViewById(com.cyvotec.framework.R.id.ivImage).performClick();
    }
}
