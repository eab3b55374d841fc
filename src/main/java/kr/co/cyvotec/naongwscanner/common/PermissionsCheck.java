/*
 * Runtime permission helpers for storage and camera access. Each method returns true when the
 * caller may proceed, and false after launching a permission request whose answer arrives later in
 * the activity's onRequestPermissionsResult. Below API 23 permissions are granted at install time,
 * so every method returns true without checking.
 */
package kr.co.cyvotec.naongwscanner.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionsCheck {

    /**
     * This request code is used only by requestPermission. storage and camera use 9999 instead, so
     * the result callback must handle both codes.
     */
    public static final int REQUEST_PERMISSION = 1000;

    private static boolean checkSdkVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean requestPermission(Activity activity) {

        if (!checkSdkVersion()) {
            // 사용자에게 권한을 요청하지 않고 앱실행에 이상없음 true 리턴
            return true;
        }

        // SDCard read/write permission
        String permissions[] = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The loop stops at the first missing permission but requests the whole array, so one
        // dialog covers both.
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSION);
                return false;
            }
        }
        return true;
    }

    public static boolean storage(Activity activity) {
        if (!checkSdkVersion()) {
            // 사용자에게 권한을 요청하지 않고 앱실행에 이상없음 true 리턴
            return true;
        }

        String pers[] = {Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE};

        //펄미션 체크
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, pers, 9999);
            return false;
        }
        else {
            return true;
        }
    }

    public static boolean camera(Activity activity) {
        if (!checkSdkVersion()) {
            // 사용자에게 권한을 요청하지 않고 앱실행에 이상없음 true 리턴
            return true;
        }

        String permissions[] = new String[] {Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Covers the camera plus both storage permissions. If any one is missing, all three are
        // requested under code 9999.
        for(int i = 0 ; i < permissions.length ; i++ ) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, 9999);
                return false;
            }
        }

        return true;
    }

}
