/*
 * Static helpers shared by screens: loading app configuration into ConstStore, alerts and centered
 * toasts, a single progress dialog, and the restart and logout flows that clear the task and open
 * the login screen. The progress dialog lives in one static field, so showProgressBar closes any
 * earlier one before showing a new one.
 */
package kr.co.cyvotec.naongwscanner.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.widget.Toast;

import kr.co.cyvotec.naongwscanner.R;
import kr.co.cyvotec.naongwscanner.datastore.ConstStore;
import kr.co.cyvotec.naongwscanner.datastore.PropertyDataStore;
import kr.co.cyvotec.naongwscanner.main.UILoginPkg;

/**
 * 여러 화면에서 쓰는 공통 함수
 */
public class CommonFun {
    /**
     * At most one dialog is tracked, and it keeps a reference to the Activity it was made for
     * until it is closed.
     */
    private static ProgressDialog mProgressDlg = null;

    // 앱 설정값을 ConstStore 에 넣는다.
    public static void loadAppConfigrations(Context context) {
        ConstStore.isScopedStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

        // If the package lookup fails, the version part stays empty, giving for example
        // "GWScanner/ (Android 13)".
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        ConstStore.UserAgent = "GWScanner/" + versionName + " (Android " + Build.VERSION.RELEASE + ")";
    }

    public static void showAlertMessage(Activity act, String title, String msg) {
        AlertDialog.Builder adb = new AlertDialog.Builder(act);
        adb.setTitle(title);
        adb.setMessage(msg);
        adb.setPositiveButton(act.getString(R.string.Ok), null);
        adb.show();
    }

    public static void showToastShortCenter(Activity act, String msg) {
        Toast toast = Toast.makeText(act, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToastLongCenter(Activity act, String msg) {
        Toast toast = Toast.makeText(act, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showProgressBar(Activity act, String msg) {
        // Closing first means a second call replaces the visible dialog instead of leaving the
        // earlier one unreachable.
        closeProgressBar();
        mProgressDlg = new ProgressDialog(act);
        mProgressDlg.setMessage(msg);
        mProgressDlg.setIndeterminate(true);
        // Not cancelable, so only closeProgressBar removes it; a missed close leaves the screen
        // covered.
        mProgressDlg.setCancelable(false);
        mProgressDlg.show();
    }

    public static void closeProgressBar() {
        if (mProgressDlg != null) {
            // dismiss is skipped when the dialog is already hidden, and the field is reset either
            // way so the next show starts fresh.
            if (mProgressDlg.isShowing()) {
                mProgressDlg.dismiss();
            }
            mProgressDlg = null;
        }
    }

    // 로그인 화면부터 새로 시작한다.
    public static void restartApp(Activity act) {
        Intent intent = new Intent(act, UILoginPkg.class);
        // NEW_TASK with CLEAR_TASK removes every activity of the task, so back cannot return to
        // screens of the old session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        act.startActivity(intent);
        act.finish();
    }

    // 로그아웃 확인 후 세션과 저장된 암호를 지우고 모든 화면을 닫고 로그인 화면으로 간다.
    // 그룹웨어에 로그아웃을 알리는 것은 로그인 화면이다 (isLogoutStatus).
    public static void showAppLogoutDlg(final Activity act) {
        AlertDialog.Builder adb = new AlertDialog.Builder(act);
        adb.setIcon(R.drawable.pop_confirm);
        adb.setTitle(act.getString(R.string.label_logout));
        adb.setMessage(act.getString(R.string.core_logout_confirm));
        adb.setPositiveButton(act.getString(R.string.Yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The session cookie, stored password and auto login flag are cleared before
                // navigating, so the login screen starts without the stored credentials.
                MyCookieManager.Init();
                PropertyDataStore.getInstance().setUserPw("");
                PropertyDataStore.getInstance().setIsAutoLogin(false);

                // The application context is set just before sending because the sender uses
                // whatever context the manager holds; started receivers with a UILoginLogout
                // listener get the message.
                BroadcastMessageManager.getInstance().setBroadcastContext(act.getApplicationContext());
                BroadcastMessageManager.GeneralBroadcastCreator bc = BroadcastMessageManager.getInstance().getGeneralBroadcastCreator();
                bc.getMessageSender().sendMessage(bc.new GeneralBroadcastMessage("UILoginLogout"));

                Intent intent = new Intent(act, UILoginPkg.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("isLogoutStatus", true);
                intent.putExtra("logoutResult", 0);
                act.startActivity(intent);
                act.finish();
            }
        });
        adb.setNegativeButton(act.getString(R.string.No), null);
        adb.show();
    }
}
