/*
 * At process start, hands the application context to the singleton stores and the image manager,
 * loads app configuration, then sets the static storage paths in ConstStore. The root is a
 * GWScanner folder under internal files storage when ConstStore.isScopedStorage is set, and under
 * shared external storage otherwise. ScanImages and CameraImages sit beneath that root.
 */
package kr.co.cyvotec.naongwscanner.common;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import com.cyvotec.framework.datastore.SkinColorStore;

import kr.co.cyvotec.naongwscanner.database.ScanImageManager;
import kr.co.cyvotec.naongwscanner.datastore.ConstStore;
import kr.co.cyvotec.naongwscanner.datastore.PropertyDataStore;

public class NaonGwApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("TBizGwApplication", "onCreate!");

        PropertyDataStore.getInstance().setContext(this);
        SkinColorStore.getInstance().setContext(this);
        ScanImageManager.getInstance().setContext(this);
        CommonFun.loadAppConfigrations(this);

        // isScopedStorage is read only after loadAppConfigrations has run.
        if(ConstStore.isScopedStorage) {
            // AppSpecificStorage
            ConstStore.download_root = getFilesDir().toString() + "/GWScanner";
            ConstStore.scanImagePath = ConstStore.download_root + "/ScanImages";
            ConstStore.cameraImagePath = ConstStore.download_root + "/CameraImages";
        }
        else {
            ConstStore.download_root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GWScanner";
            ConstStore.scanImagePath = ConstStore.download_root + "/ScanImages";
            ConstStore.cameraImagePath = ConstStore.download_root + "/CameraImages";
        }

        NALog.log("isScopedStorage : " + ConstStore.isScopedStorage);
        // These lines only log the chosen root next to the platform directories for comparison.
        NALog.log("getExternalFilesDir = " + getExternalFilesDir(""));
        NALog.log("ConstStore.download_root = " + ConstStore.download_root);
        NALog.log("getExternalStorageDirectory = " + Environment.getExternalStorageDirectory().getAbsoluteFile().toString());
    }
}
