/*
 * Stores scan items in a single SQLite table in a file under ConstStore.download_root, with each
 * ScanImageListItem mapped to one row and back. openDB must run first: it makes the directory,
 * then opens the file or creates it with the table, and the query and write methods use mDatabase
 * without a null check. Writes flatten an item and its two file-info objects into columns. Reads
 * rebuild items through setCursorToScanImageListItem, which depends on the column order of the
 * CREATE TABLE statement.
 */
package kr.co.cyvotec.naongwscanner.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.cyvotec.naongwscanner.common.NALog;
import kr.co.cyvotec.naongwscanner.datastore.ConstStore;

public class ImageListDatabaseHandler {
    Context mContext;
    private static final int DATABASE_VERSION = 2;

    private static final String DATABASE_NAME = "scanImageLists.sql";

    private static final String TABLE_SCAN_IMAGE_LISTS = "scanImageLists";
    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CREATE_DATATIME = "create_datetime";
    private static final String KEY_UPDATE_DATATIME = "update_datetime";
    private static final String KEY_UPLOAD_DATATIME = "upload_datetime";
    private static final String KEY_ORG_FILE_PATH = "org_file_path";
    private static final String KEY_SAVE_FILE_NAME = "save_file_name";
    private static final String KEY_SAVE_FILE_PATH = "save_file_path";
    private static final String KEY_SAVE_THUMBNAIL_PATH = "save_thumbnail_path";
    private static final String KEY_DUMMY = "dummy";

    SQLiteDatabase mDatabase;

    /**
     * Column order here fixes the indexes read in setCursorToScanImageListItem: id is at 0 and
     * save_thumbnail_path at 10, while dummy at 11 is never written or read. Inserting or
     * reordering a column shifts every later index.
     */
    String CREATE_SCANIMAGELIST_TABLE = "CREATE TABLE " + TABLE_SCAN_IMAGE_LISTS + "(" + KEY_ID
            + " INTEGER PRIMARY KEY,"
            + KEY_TITLE + " TEXT,"
            + KEY_MESSAGE + " TEXT,"
            + KEY_TYPE + " INTEGER,"
            + KEY_CREATE_DATATIME + " TEXT,"
            + KEY_UPDATE_DATATIME + " TEXT,"
            + KEY_UPLOAD_DATATIME + " TEXT,"
            + KEY_ORG_FILE_PATH + " TEXT,"
            + KEY_SAVE_FILE_NAME + " TEXT,"
            + KEY_SAVE_FILE_PATH + " TEXT,"
            + KEY_SAVE_THUMBNAIL_PATH + " TEXT,"
            + KEY_DUMMY + " TEXT"
            + ")";

    public ImageListDatabaseHandler(Context context) {
        this.mContext = context;
    }

    /**
     * CREATE TABLE throws if scanImageLists already exists, so openDB calls this only when the
     * file is absent.
     */
    public void createDB(String dbfile) {
        NALog.log("createDB() dbfile : " + dbfile);
        mDatabase = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        mDatabase.execSQL(CREATE_SCANIMAGELIST_TABLE);
    }

    public void openDB() {
        NALog.log("openDB()");

        File file = new File(ConstStore.download_root);
        // File.mkdir makes only the last path element and its result is ignored, so the parent
        // directories must already exist.
        if(!file.exists()){
            file.mkdir();
        }

        String dbfile = ConstStore.download_root + "/" + DATABASE_NAME;
        if (new File(dbfile).exists()) {
            mDatabase = SQLiteDatabase.openDatabase(dbfile, null, SQLiteDatabase.OPEN_READWRITE);
        } else {
            createDB(dbfile);
        }

    }

    /**
     * Can be called before openDB because a null handle is skipped; the field keeps the closed
     * handle, so openDB must run again before further use.
     */
    public synchronized void closeDB() {
        if (mDatabase != null) {
            mDatabase.close();
        }
    }

    /**
     * No id is put, so SQLite assigns the INTEGER PRIMARY KEY from the rowid. The return value is
     * that new row id, or -1 if the insert fails. Only the path of orgFileInfo is stored, and
     * size, exist and isChecked are not persisted.
     */
    public long addScanImage(ScanImageListItem item) {
        NALog.log("addScanImage : " + item);
        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, item.getTitle());
        values.put(KEY_MESSAGE, item.getMessage());
        values.put(KEY_TYPE, item.getType());
        values.put(KEY_CREATE_DATATIME, item.getCreateDateTime());
        values.put(KEY_UPDATE_DATATIME, item.getUpdateDateTime());
        values.put(KEY_UPLOAD_DATATIME, item.getUploadDateTime());
        values.put(KEY_ORG_FILE_PATH, item.getOrgFileInfo().getPath());
        values.put(KEY_SAVE_FILE_NAME, item.getSaveFileInfo().getName());
        values.put(KEY_SAVE_FILE_PATH, item.getSaveFileInfo().getPath());
        values.put(KEY_SAVE_THUMBNAIL_PATH, item.getSaveFileInfo().getThumnailPath());

        long result = mDatabase.insert(TABLE_SCAN_IMAGE_LISTS, null, values);


        return result;
    }

    /**
     * Reads by position, so the cursor must come from SELECT * on this table and already sit on a
     * row. Fresh ImageFileInfo objects are built, so the orgFileInfo name and thumbnail and both
     * sizes come back as empty or zero defaults.
     */
    public void setCursorToScanImageListItem(ScanImageListItem item, Cursor cursor) {
        ImageFileInfo orgFileInfo = new ImageFileInfo(), saveFileInfo = new ImageFileInfo();

        item.setId(cursor.getInt(0));
        item.setTitle(cursor.getString(1));
        item.setMessage(cursor.getString(2));
        item.setType(cursor.getInt(3));
        item.setCreateDateTime(cursor.getString(4));
        item.setUpdateDateTime(cursor.getString(5));
        item.setUploadDateTime(cursor.getString(6));
        orgFileInfo.setPath(cursor.getString(7));
        saveFileInfo.setName(cursor.getString(8));
        saveFileInfo.setPath(cursor.getString(9));
        saveFileInfo.setThumnailPath(cursor.getString(10));
        item.setOrgFileInfo(orgFileInfo);
        item.setSaveFileInfo(saveFileInfo);
    }

    public List<ScanImageListItem> getScanImageSearch(String keyword) {

        NALog.log("getScanImageSearch() : " + keyword);
        List<ScanImageListItem> scanimageList = new ArrayList<ScanImageListItem>();

        // keyword is bound as an argument, not concatenated into the SQL
        String selectQuery = "SELECT  * FROM " + TABLE_SCAN_IMAGE_LISTS + " where " + KEY_TITLE + " like ? order by " + KEY_ID + " desc";

        // The wildcards wrap the keyword, so it matches anywhere in the title: "memo" finds "my
        // memo 2". An empty keyword gives "%%" and matches every non-null title, and a % or _
        // inside the keyword acts as a LIKE wildcard too.
        Cursor cursor = mDatabase.rawQuery(selectQuery, new String[]{"%" + keyword + "%"});

        if (cursor.moveToFirst()) {
            do {
                ScanImageListItem item = new ScanImageListItem();
                setCursorToScanImageListItem(item, cursor);
                scanimageList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return scanimageList;
    }

    public List<ScanImageListItem> getAllScanImages() {

        NALog.log("getAllScanImages()");
        List<ScanImageListItem> scanimageList = new ArrayList<ScanImageListItem>();
        // Uses the same row mapping as getScanImageSearch but has no title filter; descending id
        // puts the highest ids first.
        String selectQuery = "SELECT  * FROM " + TABLE_SCAN_IMAGE_LISTS + " ORDER BY " + KEY_ID + " desc";

        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {

                ScanImageListItem item = new ScanImageListItem();
                setCursorToScanImageListItem(item, cursor);
                scanimageList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        for (ScanImageListItem value : scanimageList) {
            NALog.log(value + "\n");
        }

        return scanimageList;
    }

    /**
     * Matches the row by item.getId and overwrites all mapped columns. Returns the number of rows
     * changed, which is 0 when no row has that id, as for an item never read back and still
     * holding id 0.
     */
    public int updateScanImage(ScanImageListItem item) {
        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, item.getTitle());
        values.put(KEY_MESSAGE, item.getMessage());
        values.put(KEY_TYPE, item.getType());
        values.put(KEY_CREATE_DATATIME, item.getCreateDateTime());
        values.put(KEY_UPDATE_DATATIME, item.getUpdateDateTime());
        values.put(KEY_UPLOAD_DATATIME, item.getUploadDateTime());
        values.put(KEY_ORG_FILE_PATH, item.getOrgFileInfo().getPath());
        values.put(KEY_SAVE_FILE_NAME, item.getSaveFileInfo().getName());
        values.put(KEY_SAVE_FILE_PATH, item.getSaveFileInfo().getPath());
        values.put(KEY_SAVE_THUMBNAIL_PATH, item.getSaveFileInfo().getThumnailPath());

        return mDatabase.update(TABLE_SCAN_IMAGE_LISTS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(item.getId())});
    }

    /**
     * Deletes by id only; the count returned by delete is discarded, so a missing id goes
     * unnoticed, and no image files are touched.
     */
    public void deleteScanImage(ScanImageListItem item) {

        mDatabase.delete(TABLE_SCAN_IMAGE_LISTS, KEY_ID + " = ?",
                new String[]{String.valueOf(item.getId())});

    }

    /**
     * Counts the rows of a full SELECT through the cursor. Any exception, such as mDatabase being
     * null before openDB, is printed and the method returns 0.
     */
    public int getScanImageCount() {
        int nRet = 0;
        try {
            String countQuery = "SELECT  * FROM " + TABLE_SCAN_IMAGE_LISTS;
            Cursor cursor = mDatabase.rawQuery(countQuery, null);
            nRet = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nRet;
    }
}
