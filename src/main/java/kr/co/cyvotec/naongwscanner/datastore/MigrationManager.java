/*
 * Copies app files from an old external storage folder into a new root on a background thread,
 * then reports success or error on the UI thread through MigrationResult. The folder tree is
 * copied without overwriting existing files, then stored paths in the copied SQLite database are
 * rewritten to point under the new root. A missing old folder, or one that resolves to the new
 * root, copies nothing and counts as success.
 */
package kr.co.cyvotec.naongwscanner.datastore;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import kr.co.cyvotec.naongwscanner.common.NALog;
import kr.co.cyvotec.util.Util;

/**
 * Scoped Storage 전환 : 예전 외부저장소의 GWScanner 폴더(DB, ScanImages, CameraImages)를
 * 앱 전용 폴더(root)로 복사하고, DB 에 저장된 경로를 복사된 위치로 바꾼다.
 */
public class MigrationManager {

    public interface MigrationResult {
        void success();
        void error();
    }

    private static final String OLD_FOLDER_NAME = "GWScanner";
    private static final String DATABASE_NAME = "scanImageLists.sql";
    /**
     * Each of these scanImageLists columns holds an absolute path that may start with the old
     * root.
     */
    private static final String[] PATH_COLUMNS = {"org_file_path", "save_file_path", "save_thumbnail_path"};

    public static void migrate_20210924(final Activity act, final String root, final MigrationResult result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = true;
                try {
                    File oldRoot = new File(Environment.getExternalStorageDirectory(), OLD_FOLDER_NAME);
                    // Canonical paths are compared below so that a symlinked or relative form of
                    // the same folder is not copied onto itself.
                    File newRoot = new File(root);

                    // 옮길 것이 없으면 성공
                    if (oldRoot.isDirectory() && !oldRoot.getCanonicalPath().equals(newRoot.getCanonicalPath())) {
                        NALog.log("migrate " + oldRoot + " -> " + newRoot);
                        copyFolder(oldRoot, newRoot);
                        // The database is updated only after the whole copy succeeded, since a
                        // copy failure throws first and skips this.
                        updateDatabasePath(new File(newRoot, DATABASE_NAME), oldRoot.getAbsolutePath(), newRoot.getAbsolutePath());
                    }
                } catch (Exception e) {
                    NALog.log("migrate error : " + e);
                    isSuccess = false;
                }

                final boolean isResultSuccess = isSuccess;
                // Callbacks are posted to the UI thread so they may touch views.
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isResultSuccess) {
                            result.success();
                        } else {
                            result.error();
                        }
                    }
                });
            }
        }).start();
    }

    // 이미 있는 파일은 덮어쓰지 않는다.
    private static void copyFolder(File src, File dest) throws IOException {
        // exists is checked first because mkdirs returns false for a folder that already exists.
        if (!dest.exists() && !dest.mkdirs()) {
            throw new IOException("mkdirs failed : " + dest);
        }
        File[] files = src.listFiles();
        // listFiles returns null for an unreadable folder or an I/O error, and that folder is then
        // skipped without error.
        if (files == null) {
            return;
        }
        for (File file : files) {
            File target = new File(dest, file.getName());
            if (file.isDirectory()) {
                copyFolder(file, target);
            } else if (!target.exists()) {
                byte[] data = Util.LoadByteFileFromSdcard(null, src.getPath(), file.getName());
                if (data == null || !Util.WriteByteFileToSdcard(dest.getPath(), file.getName(), data, false)) {
                    throw new IOException("copy failed : " + file);
                }
            }
        }
    }

    // 예전 폴더로 시작하는 경로를 새 폴더 경로로 바꾼다.
    private static void updateDatabasePath(File dbFile, String oldRoot, String newRoot) {
        if (!dbFile.exists()) {
            return;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            for (String column : PATH_COLUMNS) {
                // For example, with oldRoot "/a/GWScanner" (length 12), the value
                // "/a/GWScanner/x.jpg" matches substr(v,1,12) and becomes newRoot followed by
                // substr(v,13), that is newRoot + "/x.jpg". Values that do not start with oldRoot
                // stay unchanged.
                db.execSQL("UPDATE scanImageLists SET " + column + " = ? || substr(" + column + ", ?) WHERE substr(" + column + ", 1, ?) = ?",
                        new Object[]{newRoot, oldRoot.length() + 1, oldRoot.length(), oldRoot});
            }
        } finally {
            db.close();
        }
    }
}
