/*
 * Runs the login screen. It refills the company URL, id and saved password, waits for permissions
 * and a one-time storage migration, then probes the server with an OpenAPI check or an app version
 * check before it fetches the language and affiliate lists. Each request answers through
 * onHttpRequestSucess or onHttpRequestError, which move to the UI thread and pass the response to
 * a handler chosen by its command. The flags isLangaugeListCheck, isAffiliatesListCheck and
 * isNowAutoLoginProcess are shared by those handlers, so auto-login starts only after both lists
 * have answered. A successful login stores the credentials and opens the scan image list.
 */
package kr.co.cyvotec.naongwscanner.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.URLEncoder;
import java.util.ArrayList;

import kr.co.cyvotec.broadcast.BroadcastMessage;
import kr.co.cyvotec.broadcast.BroadcastMessageListener;
import kr.co.cyvotec.broadcast.BroadcastMessageReceiver;
import kr.co.cyvotec.naongwscanner.R;
import kr.co.cyvotec.naongwscanner.common.BroadcastMessageManager;
import kr.co.cyvotec.naongwscanner.common.CommonFun;
import kr.co.cyvotec.naongwscanner.common.MyCookieManager;
import kr.co.cyvotec.naongwscanner.common.NALog;
import kr.co.cyvotec.naongwscanner.common.PermissionsCheck;
import kr.co.cyvotec.naongwscanner.datastore.AffiliatesDept;
import kr.co.cyvotec.naongwscanner.datastore.ConstStore;
import kr.co.cyvotec.naongwscanner.datastore.DataStore;
import kr.co.cyvotec.naongwscanner.datastore.MigrationManager;
import kr.co.cyvotec.naongwscanner.datastore.PropertyDataStore;
import kr.co.cyvotec.naongwscanner.dialog.UISelectAffiliatesDlg;
import kr.co.cyvotec.naongwscanner.dialog.UISelectLanguageDlg;
import kr.co.cyvotec.naongwscanner.http.HttpCommandProc;
import kr.co.cyvotec.naongwscanner.http.HttpConnectionListener;
import kr.co.cyvotec.naongwscanner.http.LoginHandler;
import kr.co.cyvotec.naongwscanner.http.NAHttpDefine;
import kr.co.cyvotec.naongwscanner.http.ResponseInfo;
import kr.co.cyvotec.naongwscanner.main.configrations.LoginSettingActivity;
import kr.co.cyvotec.util.Util;

import org.cyvotec.android.framework.activity.NALoginBaseActivity;
import org.cyvotec.android.framework.widget.CEditText;

/**
 * Both the HTTP callbacks and the migration callbacks land here. Most state lives in the
 * PropertyDataStore and DataStore singletons, so changes made here are seen by the other screens.
 */
public class UILoginPkg extends NALoginBaseActivity
        implements HttpConnectionListener, MigrationManager.MigrationResult {
    private static final String Tag = "UILoginPkg";

    /**
     * Created and started in onCreate and stopped in onDestroy, so the three listeners below only
     * fire while this activity exists.
     */
    private BroadcastMessageReceiver mMessageReceiver = null;
    /**
     * On an "ApplicationRestart" broadcast, a fresh instance of this screen is started and the
     * current one finishes, so all of onCreate runs again against the current stored values.
     */
    private BroadcastMessageListener mApplicationRestart = new BroadcastMessageListener("ApplicationRestart", BroadcastMessageManager.getInstance().getGeneralBroadcastCreator()) {
        @Override
        public void onReceive(BroadcastMessage message) {
            Intent intent = new Intent(UILoginPkg.this, UILoginPkg.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Refreshes the language combo label when a "SetLanguageValue" broadcast arrives.
     */
    private BroadcastMessageListener mLangaugeListSuccessReceiver = new BroadcastMessageListener("SetLanguageValue", BroadcastMessageManager.getInstance().getGeneralBroadcastCreator()) {
        @Override
        public void onReceive(BroadcastMessage message) {
            updateLanguageName();
        }
    };

    /**
     * Refreshes the affiliate combo label when an "AffiliatesDeptListReceiver" broadcast arrives.
     */
    private BroadcastMessageListener mAffiliatesDeptListSuccessReceiver = new BroadcastMessageListener("AffiliatesDeptListReceiver", BroadcastMessageManager.getInstance().getGeneralBroadcastCreator()) {
        @Override
        public void onReceive(BroadcastMessage message) {
            updateAffiliatesName();
        }
    };

    /**
     * Set true when the affiliate list request answers, on success or on any error except
     * ERROR_USER_NOT_EXIT. It is cleared when the company domain changes. Together with the
     * language flag below it gates processAutoLogin.
     */
    boolean isAffiliatesListCheck = false;
    /**
     * Set true only on a successful language list and false on its error, so a failed language
     * fetch keeps auto-login from running.
     */
    boolean isLangaugeListCheck = false;

    /**
     * Makes processAutoLogin run at most once per round. It is set when auto-login runs and after
     * a logout, which blocks it. checkDomain clears it, and so does processAutoLogin when the two
     * lists are not both ready.
     */
    private boolean isNowAutoLoginProcess;
    /**
     * True once an OpenAPI check has answered for the current domain, whether it succeeded or
     * failed. checkCompanyExceptionUrl sets it false on a domain change, so the next field tap
     * sends the check again instead of fetching the lists directly.
     */
    boolean isNewOpenApiCheck = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Tapping the id field first matches the URL field against the saved company, which can wipe
     * per-company state. It then fetches both lists, or sends the OpenAPI check first; that
     * check's response handlers fetch the lists.
     */
    @Override
    public boolean onClickUserIdTextField(CEditText view, boolean focused) {
        checkCompanyExceptionUrl();
        if (isNewOpenApiCheck == true) {
            requestGetLanguageList(0);
            requestGetAffiliateList();
        } else {
            HttpCommandProc.getInstance().reqOpenAPICheck(mTxtURL.getText().toString(), this);
        }

        return true;
    }

    /**
     * Does the same as the id field handler, so tapping either field with a new domain typed in
     * starts the same check-then-fetch sequence.
     */
    @Override
    public boolean onClickUserPwTextField(CEditText view, boolean focused) {
        checkCompanyExceptionUrl();
        if (isNewOpenApiCheck == true) {
            requestGetLanguageList(0);
            requestGetAffiliateList();
        } else {
            HttpCommandProc.getInstance().reqOpenAPICheck(mTxtURL.getText().toString(), this);
        }

        return true;
    }

    // 로그인 버튼을 클릭했을 때
    @Override
    public boolean onClickLoginButton(View view) {
        // If the base class rejects the click by returning false, no login request is sent.
        if (super.onClickLoginButton(view) == false) {
            return false;
        }

        processLoginButton();

        return true;
    }

    /**
     * After the base handling, the box is forced off while the password field is empty, and the
     * resulting state is saved. For example, ticking the box with no password typed stores false
     * for auto-login.
     */
    @Override
    public boolean onClickAutologinCheckbox(View view) {
        super.onClickAutologinCheckbox(view);

        String strPw = mTxtPw.getText().toString();

        if (strPw == null || strPw.length() == 0) {
            mChkAutoLogin.setSelected(false);
        }

        PropertyDataStore.getInstance().setIsAutoLogin(mChkAutoLogin.isSelected());

        return true;
    }

    // 계열사 콤보박스를 클릭했을 때
    @Override
    public boolean onClickAffiliatesCombobox(View view) {
        // The affiliate dialog opens on every tap; this code does not check whether the affiliate
        // list has been loaded.
        super.onClickAffiliatesCombobox(view);

        UISelectAffiliatesDlg dlg = new UISelectAffiliatesDlg(mActivity);
        dlg.show();

        return true;
    }

    @Override
    public boolean onClickLangaugeCombobox(View view) {
        // When no languages are cached, a progress bar is shown and the list is requested with
        // status 1. On success, responseSuccessLangaugeList builds the selection dialog instead of
        // starting auto-login.
        if (super.onClickLangaugeCombobox(view) == false) {
            return false;
        }

        if (DataStore.getLangaugeList().size() == 0) {
            CommonFun.showProgressBar(mActivity, "loading...");
            requestGetLanguageList(1);
        } else {
            UISelectLanguageDlg selectLanguage = new UISelectLanguageDlg(mActivity);
        }

        return true;
    }

    @Override
    public boolean onClickSettingButton(View v) {
        // All three keyboards are closed before the settings screen is pushed with the slide-up
        // animation.
        mTxtURL.closeKeyboard(mActivity);
        mTxtId.closeKeyboard(mActivity);
        mTxtPw.closeKeyboard(mActivity);

        Intent intent = new Intent(mActivity, LoginSettingActivity.class);

        // An empty extras bundle is attached, so the settings screen receives no arguments from
        // here.
        Bundle args = new Bundle();
        intent.putExtras(args);
        startActivity(intent);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

        return true;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    /**
     * Called after each list response. It does nothing until both the language and affiliate lists
     * have answered, and nothing again once it has run in this round. It reads the fields and the
     * stored dept id, and then either sends a login with the saved credentials or resets the
     * password and moves focus for manual entry.
     */
    private void processAutoLogin() {
        if (isNowAutoLoginProcess == true) {
            return;
        }

        if (isLangaugeListCheck == true && isAffiliatesListCheck == true) {
            isNowAutoLoginProcess = true;

            mStrLoginId = mTxtId.getText().toString();
            mStrLoginPw = mTxtPw.getText().toString();
            mStrLoginHomeURL = mTxtURL.getText().toString();
            String deptId = PropertyDataStore.getInstance().getDeptID();
            boolean isAutoLogin = PropertyDataStore.getInstance().getIsAutoLogin();

            if (mStrLoginId == null) {
                mStrLoginId = "";
            }

            if (mStrLoginPw == null) {
                mStrLoginPw = "";
            }

            // An empty id or password turns auto-login off and wipes the stored password. For
            // example, with id "kim" and an empty password, the else branch below clears the field
            // and focuses input.
            if (mStrLoginId.equals("") || mStrLoginPw.equals("")) {
                PropertyDataStore.getInstance().setUserPw("");
                PropertyDataStore.getInstance().setIsAutoLogin(false);
                isAutoLogin = false;
            }

            if (isAutoLogin == true) {
                mTxtPw.setText(mStrLoginPw);
                mChkAutoLogin.setSelected(true);

                showLoginDialog();
                // The dept id is the one stored at the last login. responseSuccessAffiliatesList
                // may already have replaced it with "" when that affiliate is no longer listed.
                HttpCommandProc.getInstance().reqGwLogin(mStrLoginId, mStrLoginPw, mStrLoginHomeURL, deptId, null, this);
            } else {
                closeLoginDialog();
                mTxtPw.setText("");
                mChkAutoLogin.setSelected(false);
                showKeyboarAndrequestFocus();

            }
        } else {
            // Leaving the guard false lets the later of the two list responses run this method
            // again and find both flags set.
            isNowAutoLoginProcess = false;
        }
    }

    /**
     * Opens the keyboard on the first empty field, URL before id. When both are filled, no
     * keyboard is shown.
     */
    public void showKeyboarAndrequestFocus() {
        if (mTxtURL.getText().length() == 0) {
            mTxtURL.showKeyboard(getBaseContext());
        } else {
            if (mTxtId.getText().length() == 0) {
                mTxtId.showKeyboard(getBaseContext());
            }
        }
    }

    /**
     * The typed domain is written into DataStore and its URLs are rebuilt before the login
     * request, and the typed id is saved at once. The keyboards are closed after the request is
     * sent, because the result arrives later through the HTTP callbacks.
     */
    private void processLoginButton() {
        try {
            PropertyDataStore.getInstance().setUserId(mTxtId.getText().toString());

            DataStore.Domain = mTxtURL.getText().toString();
            DataStore.URL.UpdateUrl();

            mStrLoginId = mTxtId.getText().toString();
            mStrLoginPw = mTxtPw.getText().toString();
            mStrLoginHomeURL = mTxtURL.getText().toString();
            String deptId = PropertyDataStore.getInstance().getDeptID();

            showLoginDialog();
            HttpCommandProc.getInstance().reqGwLogin(mStrLoginId, mStrLoginPw, mStrLoginHomeURL, deptId, null, this);

            mTxtId.closeKeyboard(getBaseContext());
            mTxtPw.closeKeyboard(getBaseContext());
            mTxtURL.closeKeyboard(getBaseContext());
        } catch (Exception e) {
            // Ignore.
        }
    }

    private void checkCompanyExceptionUrl() {
        // Util.GetDomainFilter is applied to the URL field, and its result is compared with the
        // stored company URL. responseSuccessLogin and responseSuccessLangaugeList store the URL
        // in that same filtered form.
        String domain = Util.GetDomainFilter(mTxtURL.getText().toString());

        String originCompanyURL = PropertyDataStore.getInstance().getCompanyURL();

        // A null filtered domain returns before any reset, customer code mapping or auto-login row
        // update.
        if (domain == null)
            return;

//        URL Change Process*******************************
        if (domain.equals(originCompanyURL) == false) {
            // The company has changed. The global domain is switched, the push id and dept are
            // dropped, and the new-API mode is reset in both stores. Clearing the two list flags
            // blocks auto-login, and clearing isNewOpenApiCheck makes the next field tap send the
            // OpenAPI check again.
            DataStore.Domain = domain;
            DataStore.URL.UpdateUrl();

            // 전자결재 PUSH :: Memory Clean
            PropertyDataStore.getInstance().setPushRegistrationID(null);
            PropertyDataStore.getInstance().setDeptID(null);

            isAffiliatesListCheck = false;
            isLangaugeListCheck = false;
            isNewOpenApiCheck = false;

            PropertyDataStore.getInstance().setNewOpenAPI(false);
            HttpCommandProc.getInstance().setNewOpenAPI(false);

            // 회사가 변경되었을때 콤보박스값 없앰.
            DataStore.getAffiliatesDeptList().removeAll();
            // Both cached lists are emptied. requestGetLanguageList and requestGetAffiliateList
            // skip their request while a list is non-empty, so without this step the previous
            // company's lists would be kept.
            DataStore.getLangaugeList().removeAll();

            mTxtId.setText("");
            mTxtPw.setText("");
            mChkAutoLogin.setSelected(false);

            // The affiliate combo stays hidden until responseSuccessAffiliatesList finds more than
            // one entry.
            super.setShowAffiliateComboBox(false);

            // Property 도 같이 초기화.
            PropertyDataStore.getInstance().setUserId("");
            PropertyDataStore.getInstance().setUserPw("");
        }

//        초기화 로직
        String curId = Util.GetDomainFilter(mTxtId.getText().toString());

        // The id field passes through the same domain filter before it is compared with the stored
        // id.
        String userId = PropertyDataStore.getInstance().getUserId();

        // 새로운 아이디인 경우
        if (curId.equals(userId) == false) {
            // A different id means the stored password and dept belong to someone else. Both are
            // dropped, and the affiliate list is cleared so that it is fetched again for the new
            // user.
            PropertyDataStore.getInstance().setUserPw("");

            // 전자결재 PUSH :: Memory Clean
            PropertyDataStore.getInstance().setDeptID(null);


            DataStore.getAffiliatesDeptList().removeAll();


        }

//       검색 세션을 분리하기위한 변형 도메인 설정
        if (ConstStore.CONST_STATIC_CUSTOMIZE_MODE == false) {
            // Outside customized builds, the filtered domain is matched against a fixed set of
            // hosts to set the global SERIVCE_CUSTOMERS code, and any other host gets 0.
            // checkDomain and the line below read this code.
            if (domain.equals("portal.client-a.example")) {
                ConstStore.SERIVCE_CUSTOMERS = 1000;
            } else if (domain.equals("portal.client-b.example")) {
                ConstStore.SERIVCE_CUSTOMERS = 1003;
            } else if (domain.equals("portal.client-c.example")) {
                ConstStore.SERIVCE_CUSTOMERS = 1004;
            } else if (domain.equals("portal.client-d.example") || domain.equals("portal.client-e.example") || domain.equals("portal.client-f.example")) {
                ConstStore.SERIVCE_CUSTOMERS = 1005;
            } else if (domain.equals("portal.vendor-a.example") || domain.equals("portal.vendor-b.example")) {
                ConstStore.SERIVCE_CUSTOMERS = 1002;
            } else {
                ConstStore.SERIVCE_CUSTOMERS = 0; //일반
            }
        }

        // The auto-login row is hidden and its checkbox is disabled and cleared when the code is
        // 1000 or the stored AutoLoginYN setting is "N". In every other case the row is shown and
        // enabled; the current selection is kept.
        if (ConstStore.SERIVCE_CUSTOMERS == 1000 || PropertyDataStore.getInstance().getAutoLoginYN().equals("N")) {
            mRootAutologin.setVisibility(View.GONE);
            mChkAutoLogin.setEnabled(false);
            mChkAutoLogin.setSelected(false);
        } else {
            mRootAutologin.setVisibility(View.VISIBLE);
            mChkAutoLogin.setEnabled(true);
        }
    }

    /**
     * The URL, id and typed password are written under fixed keys, together with the checkbox
     * state. onRestoreInstanceState reads the same four keys back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(Tag, ">>>>>>>>>>>>>>>>>> onSaveInstanceState : ");

        outState.putString("domain", mTxtURL.getText().toString());
        outState.putString("userId", mTxtId.getText().toString());
        outState.putString("userPw", mTxtPw.getText().toString());
        outState.putBoolean("isAutoLogin", mChkAutoLogin.isSelected());

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The fields are restored from the saved state, and both combo labels are redrawn from the
        // cached lists.
        Log.d(Tag, ">>>>>>>>>>>>>>>>>> onRestoreInstanceState : " + savedInstanceState.toString());

        String domain = savedInstanceState.getString("domain");
        String userId = savedInstanceState.getString("userId");
        String userPw = savedInstanceState.getString("userPw");
        boolean isAutoLogin = savedInstanceState.getBoolean("isAutoLogin", false);

        mTxtURL.setText(domain);
        mTxtId.setText(userId);
        mTxtPw.setText(userPw);
        mChkAutoLogin.setSelected(isAutoLogin);

        updateAffiliatesName();
        updateLanguageName();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the app's own permission request code is handled. Any denied permission closes the
        // screen. When all are granted, this takes the same branch as the delayed startup path in
        // onCreate.
        if(requestCode == PermissionsCheck.REQUEST_PERMISSION) {
            for(int result : grantResults) {
                if(result == PackageManager.PERMISSION_DENIED) {
                    finish();
                    return;
                }
            }

            // The migration runs only on scoped storage and only until the stored flag is set.
            // success() and error() both set the flag and continue with checkDomain.
            if(ConstStore.isScopedStorage && !PropertyDataStore.getInstance().getMigrateDefaultFolder()) {
                showProgressbar();
                MigrationManager.migrate_20210924(UILoginPkg.this, ConstStore.download_root, UILoginPkg.this);
            } else {
                checkDomain();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(Tag, ">>>>>>>>>>>>>>>>>> onCreate : ");

        // The language locale is applied before the base activity's onCreate runs.
        DataStore.getLangaugeList().setLocale(UILoginPkg.this, 0);
        super.onCreate(savedInstanceState);

        ConstStore.InitDownloadRoot();
        MyCookieManager.Init();

        setShowAffiliateComboBox(false);
        setShowIpEditText(false);

        // All three listeners are added before startReceive is called.
        mMessageReceiver = new BroadcastMessageReceiver(this);
        mMessageReceiver.addListener(mApplicationRestart);
        mMessageReceiver.addListener(mLangaugeListSuccessReceiver);
        mMessageReceiver.addListener(mAffiliatesDeptListSuccessReceiver);
        mMessageReceiver.startReceive();

        // WebView cookie syncing is started here and stopped in onDestroy.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().setAcceptCookie(true);

        String userId = PropertyDataStore.getInstance().getUserId();
        String strPw = PropertyDataStore.getInstance().getUserPw();

        // The id is always refilled from storage, but the stored password and the checkbox are
        // restored only when auto-login was saved.
        mTxtURL.setText(PropertyDataStore.getInstance().getCompanyURL());
        mTxtId.setText(userId);

        if (PropertyDataStore.getInstance().getIsAutoLogin() == true) {
            mTxtPw.setText(strPw);
            mChkAutoLogin.setSelected(true);
        } else {
            mTxtPw.setText("");
            mChkAutoLogin.setSelected(false);
        }

        // Runs with the refilled fields, so the customer code and the auto-login row visibility
        // are set before any request is sent.
        checkCompanyExceptionUrl();

        // The global domain is set from the raw field text, not the filtered domain.
        DataStore.Domain = mTxtURL.getText().toString();
        DataStore.URL.UpdateUrl();

        // Both lists are emptied on every launch, so the guards in the request methods let the
        // first requests through.
        DataStore.getLangaugeList().removeAll();
        DataStore.getAffiliatesDeptList().removeAll();

        // Extras sent by a screen that has logged out. Without them, the delayed startup path
        // below runs instead.
        boolean isLogoutStatus = getIntent().getBooleanExtra("isLogoutStatus", false);
        int logoutResult = getIntent().getIntExtra("logoutResult", 0);

        if (isLogoutStatus == true) {
            showLoginInputViewLayout();

            String alertMsg = null;

            // 로그아웃 성공인 경우 암호 삭제.
            switch (logoutResult) {
                // Result 0 wipes the password and auto-login and sends the logout request. Results
                // 1 and 2 only show a session timeout message and keep the stored password. Any
                // other value does neither.
                case 0:
                    mTxtPw.setText("");
                    mChkAutoLogin.setSelected(false);
                    PropertyDataStore.getInstance().setUserPw("");
                    PropertyDataStore.getInstance().setIsAutoLogin(false);
                    HttpCommandProc.getInstance().reqGwLogout(UILoginPkg.this);
                    break;
                case 1:
                    alertMsg = getString(R.string.login_gw_session_timeout_logout_2);
                    break;
                case 2:
                    alertMsg = getString(R.string.login_app_session_timeout_logout);
                    break;
            }

            if (alertMsg != null) {
                CommonFun.showAlertMessage(UILoginPkg.this, getString(R.string.Information), alertMsg);
            }

            // Setting the guard stops processAutoLogin from logging straight back in when the list
            // responses arrive after a logout.
            isNowAutoLoginProcess = true;

            // Status 2 makes the language success handler only close the login dialog.
            requestGetLanguageList(2);
            requestGetAffiliateList();

            showKeyboarAndrequestFocus();

            return;
        }

        // On a normal launch, the permission check runs after one second. When requestPermission
        // returns false, startup continues in onRequestPermissionsResult.
        final Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (PermissionsCheck.requestPermission(UILoginPkg.this) == false) {
                return;
            }

            if(ConstStore.isScopedStorage && !PropertyDataStore.getInstance().getMigrateDefaultFolder()) {
                showProgressbar();
                MigrationManager.migrate_20210924(UILoginPkg.this, ConstStore.download_root, UILoginPkg.this);
            } else {
                checkDomain();
            }

        }, 1000);
    }

    private void checkDomain() {
        // The auto-login guard is cleared before the intro layout is shown. With customer code 1,
        // a saved company URL leads to a version check, and an empty one fetches the lists
        // directly. With any other code, a saved URL is sent to the OpenAPI check, and an empty
        // one shows the input form with the affiliate combo hidden.
        isNowAutoLoginProcess = false;

        showIntroViewLayout();
        if (ConstStore.SERIVCE_CUSTOMERS == 1) {
            String companyURL = PropertyDataStore.getInstance().getCompanyURL();
            if (companyURL == null || companyURL.equals("")) {
                requestGetLanguageList(0);
                requestGetAffiliateList();
            } else {
                requestAppVersionCheck();
            }

        } else {
            String curURL = PropertyDataStore.getInstance().getCompanyURL();
            if (curURL.equals("") == false) {
                HttpCommandProc.getInstance().reqOpenAPICheck(curURL, mActivity);
            } else {
                showLoginInputViewLayout();
                setShowAffiliateComboBox(false);
            }
        }
    }

    // 앱 버전 체크 API 호출
    private void requestAppVersionCheck() {
        // An empty URL field only shows the input form. Otherwise the version request is sent to
        // the stored company URL, not to the field text.
        final String curURL = mTxtURL.getText().toString();

        if (curURL == null || curURL.equals("")) {
            showLoginInputViewLayout();
            return;
        }

        String curCompanyURL = PropertyDataStore.getInstance().getCompanyURL();

        HttpCommandProc.getInstance().reqAppVersion(curCompanyURL, mActivity);
    }

    /**
     * 언어 리스트 요청 함수
     *
     * @param langaugeStatus 1 : 언어콤보박스클릭발생, 2 : 다른페이지 강제로그아웃 시 lang_list호출
     */
    private void requestGetLanguageList(int langaugeStatus) {
        try {
            // Returns while a language list is cached, so mLangaugeStatus changes only when a
            // request is actually sent and a later response is read with the status that was
            // current when it was sent.
            if (DataStore.getLangaugeList().size() > 0) {
                return;
            }

            mLangaugeStatus = langaugeStatus;

            String curURL = mTxtURL.getText().toString ();

            if (curURL == null || curURL.equals("")) {
                showLoginInputViewLayout();
                return;
            }

            // The login dialog is shown only when auto-login is saved and the session-expired flag
            // is false. The flag is then cleared, so the next call can show the dialog.
            if (PropertyDataStore.getInstance().getIsSessionExfired() == false && PropertyDataStore.getInstance().getIsAutoLogin() == true) {
                showLoginDialog();
            }

            PropertyDataStore.getInstance().setIsSessionExfired(false);

            if (curURL.equals("") == false) {
                HttpCommandProc.getInstance().reqLangaugeList(curURL, mActivity);

            } else {    // 랭귀지 리스트가 없는데 서버제목이 없음
                if (DataStore.getLangaugeList().size() == 0) {
                    showLoginInputViewLayout();
                }
            }
        } catch (Exception e) {

        }
    }

    // 계열사 요청:AutoLogin에 사용
    private void requestGetAffiliateList() {
        try {
            // Requires a cached-list miss, a URL and a non-empty id. The password is sent as typed
            // and may be empty. With an empty id no request is sent, isAffiliatesListCheck stays
            // false and auto-login cannot run.
            if (DataStore.getAffiliatesDeptList().size() > 0) {
                return;
            }

            String curURL = mTxtURL.getText().toString();

            if (curURL == null || curURL.equals("")) {
                return;
            }

            String userId = mTxtId.getText().toString();
            String userPw = mTxtPw.getText().toString();

            if (userId != null && userId.equals("") == false)
                HttpCommandProc.getInstance().reqAffiliateList(curURL, userId, userPw, mActivity);

        } catch (Exception e) {

        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The broadcast receiver and cookie syncing are stopped before the base class tears the
        // activity down.
        if(mMessageReceiver != null) {
            mMessageReceiver.stopReceive();
        }

        CookieSyncManager.getInstance().stopSync();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Expects args to be the LoginHandler built by the login command. A null handler returns at
     * once, and any exception, a failed cast included, only closes the dialog. On success the push
     * mode, id, password, filtered company URL and login time are stored before the screen
     * changes.
     */
    private void responseSuccessLogin(final ResponseInfo responseInfo, final Object args) {
        try {
            LoginHandler loginHandler = (LoginHandler) args;

            if (loginHandler == null) {
                return;
            }

            PropertyDataStore.getInstance().setPushModeServer(loginHandler.pushMode);

            mTxtIp.closeKeyboard(getBaseContext());
            mTxtId.closeKeyboard(getBaseContext());
            mTxtPw.closeKeyboard(getBaseContext());

            PropertyDataStore.getInstance().setUserId(mTxtId.getText().toString());
            PropertyDataStore.getInstance().setUserPw(mTxtPw.getText().toString());
            PropertyDataStore.getInstance().setCompanyURL(Util.GetDomainFilter(mTxtURL.getText().toString()));

            Log.d(Tag, "PropertyDataStore.getInstance().getDeptID() : " + PropertyDataStore.getInstance().getDeptID());
            Log.d(Tag, "PropertyDataStore.getInstance().getDeptName() : " + PropertyDataStore.getInstance().getDeptName());
            Log.d(Tag, "PropertyDataStore.getInstance().getUserId() : " + PropertyDataStore.getInstance().getUserId());
            Log.d(Tag, "PropertyDataStore.getInstance().getCompanyURL() : " + PropertyDataStore.getInstance().getCompanyURL());
            Log.d(Tag, "PropertyDataStore.getInstance().getCompanyMobileURL() : " + PropertyDataStore.getInstance().getCompanyMobileURL());
            Log.d(Tag, "MemoryStore.MobileEmailDomain : " + DataStore.MobileEmailDomain);

            long loginTime = System.currentTimeMillis();
            PropertyDataStore.getInstance().setLoginLastTime(loginTime);

            closeLoginDialog();

            // A null company URL is replaced with "" so that the equals check below can be made.
            if (PropertyDataStore.getInstance().getCompanyURL() == null) {
                // 회사 URL이 null 이면 에러 발생되므로 "" 로 대체한다.
                PropertyDataStore.getInstance().setCompanyURL("");
            }

            // 회사 URL이 없는 경우 에러가 발생하므로 로그인 화면으로 이동한다.
            if (PropertyDataStore.getInstance().getCompanyURL().equals("")) {

                // With no company URL, a "UILoginLogout" broadcast is sent instead of opening the
                // main screen.
                BroadcastMessageManager.getInstance().setBroadcastContext(getApplicationContext());
                BroadcastMessageManager.GeneralBroadcastCreator bc = BroadcastMessageManager.getInstance().getGeneralBroadcastCreator();
                bc.getMessageSender().sendMessage(bc.new GeneralBroadcastMessage("UILoginLogout"));

            } else {
                // The checkbox state is saved as the auto-login setting only on this path, after
                // the server has accepted the credentials.
                if (mChkAutoLogin.isSelected() == true) {
                    PropertyDataStore.getInstance().setIsAutoLogin(true);
                } else {
                    PropertyDataStore.getInstance().setIsAutoLogin(false);
                }

                // The scan image list becomes the next screen, and this login screen is finished.
                Intent intent = new Intent(mActivity, UIScanImageList.class);

                startActivity(intent);
                finish();
            }
            closeLoginDialog();
        } catch (Exception e) {
            closeLoginDialog();
        }
    }

    /**
     * Shows a message chosen by the result code, and then wipes the stored password and auto-login
     * unless isResetID was cleared. ERROR_ERROR_PAGE returns early and ERROR_DMDINFO_ERROR clears
     * the flag, so in those two cases the password is kept.
     */
    private void responseErrorLogin(ResponseInfo responseInfo) {
        boolean isResetID = true;

        mTxtId.closeKeyboard(getBaseContext());
        mTxtPw.closeKeyboard(getBaseContext());

        showLoginInputViewLayout();

        closeLoginDialog();

        String strMsg = responseInfo.resultMsg;
        String strCode = responseInfo.resultCode;

        // A 404, or a page reported as unavailable, shows the not-found message, and the password
        // reset below still runs.
        if (strCode.equals(NAHttpDefine.ERROR_404) || strCode.equals(NAHttpDefine.ERROR_WEBPAGE_NOT_AVAILABLE)) {    // 로그인 요청페이지가 아닙니다
            CommonFun.showAlertMessage(mActivity, getString(R.string.Information), getResources().getString(R.string.error_not_found_loginreqpage));

        } else if (strCode.equals(NAHttpDefine.ERROR_ERROR_PAGE)) {
            // The early return skips the password reset, so a wrong id or password keeps the saved
            // password and auto-login.
            CommonFun.showAlertMessage(mActivity, getString(R.string.Information), getResources().getString(R.string.login_error_incorrect_idorpass));
            return;
        } else if (strCode.equals(NAHttpDefine.FALILD)) {
            CommonFun.showAlertMessage(mActivity, getString(R.string.Information), strMsg);
        } else if (strCode.equals(NAHttpDefine.ERROR_UNKNOWN_MOBILE_USER)) {
            CommonFun.showAlertMessage(mActivity, getString(R.string.Information), getResources().getString(R.string.login_error_not_groupware_user));
        } else if (strCode.equals(NAHttpDefine.ERROR_PASSWORD_EXFIRED)) {
            showPasswordExfiredAlertDialog();
        } else if (strCode.equals(NAHttpDefine.ERROR_DMDINFO_ERROR)) {
            // This code shows no message and keeps both the password and auto-login.
            isResetID = false; // 입력된 비밀번호는 유지한다.
        } else if (strCode.equals(NAHttpDefine.ERROR_CONNECTION_ERROR)) {
            // A connection error wipes the id as well as the password, in storage and in the
            // fields, and puts focus back on the id field.
            PropertyDataStore.getInstance().setUserId("");
            PropertyDataStore.getInstance().setUserPw("");
            PropertyDataStore.getInstance().setIsAutoLogin(false);

            mTxtId.setText("");
            mTxtPw.setText("");
            mChkAutoLogin.setSelected(false);

            mTxtId.getEditText().requestFocus();

            CommonFun.showAlertMessage(mActivity, getString(R.string.Information), strMsg);
        } else {
            CommonFun.showAlertMessage(mActivity, getString(R.string.Information), strMsg);
        }

        if (isResetID) {
            PropertyDataStore.getInstance().setUserPw("");
            PropertyDataStore.getInstance().setIsAutoLogin(false);

            mTxtPw.setText("");
            mChkAutoLogin.setSelected(false);
        }
    }

    /**
     * Marks the new OpenAPI mode in both stores and rebuilds the URLs before the lists are
     * fetched, so the list requests use the updated URLs.
     */
    private void responseSuccessOpenAPICheck(ResponseInfo responseInfo) {
        isNewOpenApiCheck = true;

        PropertyDataStore.getInstance().setNewOpenAPI(true);
        HttpCommandProc.getInstance().setNewOpenAPI(true);
        DataStore.URL.UpdateUrl();

        requestGetLanguageList(0);
        requestGetAffiliateList();
    }

    /**
     * An update dialog is shown, and the flow stops, only when the result is SUCCESS and the
     * server appVer is greater than the installed versionCode. For example, appVer "12" with
     * versionCode 11 shows the dialog, while "11" goes on to the lists. Any exception also goes on
     * to the lists.
     */
    private void responseSuccessVerCheck(ResponseInfo responseInfo) {
        try {
            String strCode = responseInfo.resultCode;

            if (strCode.equals(NAHttpDefine.SUCCESS)) {
                if (Util.StringToInt(responseInfo.appVer) > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
                    showVersionCheckAlertDialog();
                    return;
                }
            }
        } catch (Exception e) {
        }

        requestGetLanguageList(0);
        requestGetAffiliateList();
    }

    /**
     * Same as the success handler except that new-API mode is set false. isNewOpenApiCheck still
     * becomes true, so later field taps fetch the lists without a new check.
     */
    private void responseErrorOpenAPICheck(ResponseInfo responseInfo) {
        isNewOpenApiCheck = true;

        PropertyDataStore.getInstance().setNewOpenAPI(false);
        HttpCommandProc.getInstance().setNewOpenAPI(false);
        DataStore.URL.UpdateUrl();

        requestGetLanguageList(0);
        requestGetAffiliateList();
    }

    /**
     * A failed version check shows a toast but still continues to the list requests.
     */
    private void responseErrorVerCheck(ResponseInfo responseInfo) {
        CommonFun.showToastShortCenter(mActivity, getString(R.string.Login_VersionCheckFailedMessage));
        requestGetLanguageList(0);
        requestGetAffiliateList();
    }

    /**
     * Which branch runs depends on the status stored with the request: status 1 opens the language
     * dialog, status 2 only closes the dialog, and any other value tries auto-login. Each branch
     * then saves the filtered domain as the company URL, so a domain that answered becomes the
     * remembered company.
     */
    private void responseSuccessLangaugeList(ResponseInfo responseInfo, Object args) {
        updateLanguageName();

        isLangaugeListCheck = true;

        switch (mLangaugeStatus) {
            case 1: // 언어 콤보박스 클릭 시 lang_list 호출
                closeLoginDialog();
                UISelectLanguageDlg selectLanguage = new UISelectLanguageDlg(mActivity);
                break;
            case 2: // 강제 로그아웃 시 lang_list 호출
                closeLoginDialog();
                break;
            default:    //일반 로그인 시 lang_list 호출, 자동 로그인 시 lang_list 호출
                processAutoLogin();
                break;
        }

        PropertyDataStore.getInstance().setCompanyURL(Util.GetDomainFilter(mTxtURL.getText().toString()));
    }

    private void responseSuccessAffiliatesList(ResponseInfo responseInfo, Object args) {
        // args is expected to be the list of affiliates; the lookup below reads the shared
        // DataStore list, not this argument.
        ArrayList<AffiliatesDept> affDeptList = (ArrayList<AffiliatesDept>) args;

        for (int i = 0; i < affDeptList.size(); i++) {
            Log.d(Tag, "<< getDeptId : " + affDeptList.get(i).getDeptId());
        }

        // PropertyDataStore.getInstance().getDeptID()는 마지막 로그인 저장값임.
        AffiliatesDept dept = DataStore.getAffiliatesDeptList().findAffiliatesDept(PropertyDataStore.getInstance().getDeptID());
        //마지막 로그인한 계열사의 정보가 없는 경우.
        if (dept == null) {
            // The last used dept is not in the list, so it is cleared. With two or more affiliates
            // there is no way to pick one, so auto-login is turned off. For example, with three
            // affiliates and an unknown dept, the dept becomes "", auto-login is off, and the
            // combo is shown.
            PropertyDataStore.getInstance().setDeptID("");
            if (DataStore.getAffiliatesDeptList().size() > 1) {
                //계열사가 2개이상인 경우에는 이사람이 어디로 로그인할지 알 수가 없기때문에
                //자동로그인을 하지 못함.
                PropertyDataStore.getInstance().setIsAutoLogin(false);
            }
        }

        updateAffiliatesName();

        // Same rule as in checkCompanyExceptionUrl except that customer code 1000 is not checked
        // here.
        if (PropertyDataStore.getInstance().getAutoLoginYN().equals("N")) {
            mRootAutologin.setVisibility(View.GONE);
            mChkAutoLogin.setEnabled(false);
            mChkAutoLogin.setSelected(false);
        } else {
            mRootAutologin.setVisibility(View.VISIBLE);
            mChkAutoLogin.setEnabled(true);
        }
        String strUserId = mTxtId.getText().toString();

        PropertyDataStore.getInstance().setUserId(strUserId);

        // The affiliate combo is shown only when more than one affiliate exists.
        if (DataStore.getAffiliatesDeptList().size() > 1) {
            super.setShowAffiliateComboBox(true);
        } else {
            super.setShowAffiliateComboBox(false);
        }

        // 포커스 이동.
        // 아이디, 비밀번호 커서 유무에 따라.

        if (mTxtId.getText().toString().length() == 0) {
            // Focus goes to the id field when it is empty, otherwise to the password field.
            mTxtId.getEditText().requestFocus();
        } else {
            mTxtPw.getEditText().requestFocus();
        }

        // Marks the affiliate list as answered and turns on the global affiliate select mode
        // before trying auto-login.
        isAffiliatesListCheck = true;
        ConstStore.AFFILIATES_SELECT_MODE = true;
        processAutoLogin();
    }

    private void responseErrorAffiliatesList(ResponseInfo responseInfo) {
        String resultCode = responseInfo.resultCode;
        String resultMsg = responseInfo.resultMsg;

        setShowAffiliateComboBox(false);

        // An unknown user wipes the stored and typed credentials. The alert is shown only if the
        // id field had text. isAffiliatesListCheck stays false, so auto-login stays blocked. Any
        // other error counts as answered, and auto-login is tried.
        if (resultCode.equals(NAHttpDefine.ERROR_USER_NOT_EXIT)) {
            if (mTxtId.getEditText().length() > 0)
                CommonFun.showAlertMessage(mActivity, getResources().getString(R.string.Information), resultMsg);

            // Property 도 같이 초기화.
            PropertyDataStore.getInstance().setUserId("");
            PropertyDataStore.getInstance().setUserPw("");
            PropertyDataStore.getInstance().setIsAutoLogin(false);

            mTxtId.setText("");
            mTxtPw.setText("");
            mChkAutoLogin.setSelected(false);

            mTxtId.getEditText().requestFocus();
        } else {
            isAffiliatesListCheck = true;
            processAutoLogin();
        }
    }

    private void responseErrorLangaugeList(ResponseInfo responseInfo) {
        // A failed language list shows a toast and puts focus on the URL field. Clearing the flag
        // keeps auto-login from running until a language list succeeds.
        CommonFun.showToastLongCenter(mActivity, getString(R.string.Login_LangaugeListFailedMessage));
        mTxtURL.getEditText().requestFocus();
        showLoginInputViewLayout();

        isLangaugeListCheck = false;

    }

    /**
     * isApplicationExit decides between finishing the screen and showing a logout toast. The login
     * dialog is closed first.
     */
    private void responseSuccessLogout(ResponseInfo responseInfo) {
        closeLoginDialog();
        if (isApplicationExit == true) {
            finish();
        } else {
            CommonFun.showToastShortCenter(mActivity, getString(R.string.Login_SucessLogout));
        }
    }

    /**
     * Same choice as the success handler, but this path does not close the login dialog.
     */
    private void responseErrorLogout(ResponseInfo responseInfo) {
        if (isApplicationExit == true) {
            finish();
        } else {
            CommonFun.showToastShortCenter(mActivity, getString(R.string.Login_LooutFailedMessage));
        }
    }

    /**
     * Network callbacks run on whatever thread HttpCommandProc uses, so this work moves to the UI
     * thread. The locale is reapplied and the input layout shown before the command is dispatched.
     * CMD_RELOGIN is received but does nothing.
     */
    @Override
    public void onHttpRequestSucess(final ResponseInfo responseInfo, final Object args) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DataStore.getLangaugeList().setLocale(getBaseContext(), 0);

                showLoginInputViewLayout();
                if (responseInfo.command.equals(NAHttpDefine.CMD_OPENAPI_CHECK)) {
                    responseSuccessOpenAPICheck(responseInfo);
                } else if (responseInfo.command.equals(NAHttpDefine.CMD_VER_CHECK)) {
                    responseSuccessVerCheck(responseInfo);
                } else if (responseInfo.command.equals(NAHttpDefine.CMD_LOGIN)) {
                    updateLanguageName();
                    responseSuccessLogin(responseInfo, args);
                } else if (responseInfo.command.equals(NAHttpDefine.CMD_RELOGIN)) {
                } else if (responseInfo.command.equals(NAHttpDefine.CMD_LOGOUT)) {
                    responseSuccessLogout(responseInfo);
                } else if (responseInfo.command.equals(NAHttpDefine.CMD_LANG_LIST)) {
                    responseSuccessLangaugeList(responseInfo, args);
                } else if (responseInfo.command.equals(NAHttpDefine.CMD_AFFILIATES_LIST)) {
                    responseSuccessAffiliatesList(responseInfo, args);
                }
            }
        });

    }

    /**
     * Every command except the affiliate list closes the login dialog before its handler runs.
     * Exceptions thrown by the handlers are caught and ignored.
     */
    @Override
    public void onHttpRequestError(final ResponseInfo responseInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoginInputViewLayout();

                try {
                    if (responseInfo.command.equals(NAHttpDefine.CMD_OPENAPI_CHECK)) {
                        closeLoginDialog();
                        responseErrorOpenAPICheck(responseInfo);
                    } else if (responseInfo.command.equals(NAHttpDefine.CMD_VER_CHECK)) {
                        closeLoginDialog();
                        responseErrorVerCheck(responseInfo);
                    } else if (responseInfo.command.equals(NAHttpDefine.CMD_LOGIN)) {
                        closeLoginDialog();
                        responseErrorLogin(responseInfo);
                    } else if (responseInfo.command.equals(NAHttpDefine.CMD_RELOGIN)) {
                        closeLoginDialog();
                    } else if (responseInfo.command.equals(NAHttpDefine.CMD_LOGOUT)) {
                        closeLoginDialog();
                        responseErrorLogout(responseInfo);
                    } else if (responseInfo.command.equals(NAHttpDefine.CMD_LANG_LIST)) {
                        closeLoginDialog();
                        responseErrorLangaugeList(responseInfo);
                    } else if (responseInfo.command.equals(NAHttpDefine.CMD_AFFILIATES_LIST)) {
                        responseErrorAffiliatesList(responseInfo);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Tells the user the password has expired. OK opens the server's change-password page in an
     * external viewer, and cancelling only closes the dialog.
     */
    public void showPasswordExfiredAlertDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        adb.setIcon(R.drawable.pop_confirm);

        adb.setTitle(getString(R.string.Information));
        adb.setMessage(getString(R.string.login_exfired_password));
        adb.setPositiveButton(getString(R.string.Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String strDomain = mTxtURL.getText().toString();
                        // An empty stored language code falls back to "ko". The trimmed id is
                        // passed through Util.GetSeedEncPass and then URL-encoded for useridM,
                        // while the plain id goes into userId. cmpId is the stored dept's company
                        // id, or "" when that dept is not in the list.
                        String langCodeTemp = PropertyDataStore.getInstance().getLoginSelectLangCode();
                        String langCode;

                        if (langCodeTemp.equals(""))
                            langCode = "ko";    // 한글을 기본으로
                        else
                            langCode = langCodeTemp;

                        String userId = mTxtId.getText().toString().trim();
                        String userIdM = URLEncoder.encode(new String(Util.GetSeedEncPass(userId)));
                        AffiliatesDept dept = DataStore.getAffiliatesDeptList().findAffiliatesDept(PropertyDataStore.getInstance().getDeptID());
                        String strComId = "";

                        if (dept != null)
                            strComId = dept.getCmpId();

                        // Built from DataStore.URL.HTTP_TYPE, the raw URL field text,
                        // DataStore.URL.Port and a fixed login path with the query values above.
                        String strURL = DataStore.URL.HTTP_TYPE + strDomain + DataStore.URL.Port +
                                "/ekp/login.do?cmd=changePassword&isMobileWebYN=Y&lang=" + langCode +
                                "&useridM=" + userIdM + "&userId=" + userId + "&cmpId=" + strComId;

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
                        startActivity(intent);
                    }
                }
        );

        // Cancelling, for example with back, just closes the dialog.
        adb.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        });

        adb.create().show();
    }


    @Override
    public void success() {
        // Migration finished: the progress bar is closed, the flag is saved so the migration is
        // not run again, and startup continues in checkDomain.
        NALog.log("migration success...");
        closeProgressbar();
        PropertyDataStore.getInstance().setMigrateDefaultFolder(true);
        checkDomain();
    }

    @Override
    public void error() {
        // Handled exactly like success, flag included, so a failed migration is not retried and
        // startup still continues.
        NALog.log("migration error...");
        closeProgressbar();
        PropertyDataStore.getInstance().setMigrateDefaultFolder(true);
        checkDomain();
    }
}
