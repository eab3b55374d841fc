/*
 * Sets up the shared login screen: an intro panel and an input panel that replace each other, URL,
 * id, password and IP fields wrapped in CEditText, and affiliate and language pickers. Each click,
 * and focus gained by the id and password fields, goes to a public hook that returns a boolean.
 * Here the login hook checks the three required fields, the auto-login hook flips the selected
 * state, and the rest just return true. Subclasses override the hooks and drive the screen through
 * the show, close and update methods, which read the saved language and affiliate from DataStore
 * and PropertyDataStore.
 */
package org.cyvotec.android.framework.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotec.framework.R;
import com.cyvotec.framework.activity.NABaseFragmentActivity;

import java.util.ArrayList;

import kr.co.cyvotec.naongwscanner.datastore.AffiliatesDept;
import kr.co.cyvotec.naongwscanner.datastore.DataStore;
import kr.co.cyvotec.naongwscanner.datastore.Langauge;
import kr.co.cyvotec.naongwscanner.datastore.PropertyDataStore;

import org.cyvotec.android.framework.widget.CEditText;

/**
 * 로그인 화면의 틀: 인트로 화면과 입력 화면(회사 URL, 아이디, 비밀번호, IP, 계열사, 언어, 자동 로그인,
 * 로그인 버튼, 설정 버튼). 클릭은 onClickXXX 훅으로 넘기고, 하위 클래스가 훅을 재정의한다.
 */
public class NALoginBaseActivity extends NABaseFragmentActivity implements View.OnClickListener {

    protected CEditText mTxtURL;
    protected CEditText mTxtId;
    protected CEditText mTxtPw;
    protected CEditText mTxtIp;

    // 선택(selected) 상태가 자동 로그인 여부.
    protected View mChkAutoLogin;
    /**
     * Clicks on this row toggle auto-login; the check view only shows the state through
     * setSelected.
     */
    protected View mRootAutologin;

    protected String mStrLoginId;
    protected String mStrLoginPw;
    protected String mStrLoginHomeURL;

    // 언어 리스트 요청 이유 (1 : 언어콤보박스 클릭, 2 : 강제 로그아웃)
    protected int mLangaugeStatus = 0;
    protected boolean isApplicationExit = false;

    private View mIntroLayout;
    private View mInputLayout;
    private View mIntroProgress;
    private View mRootAffiliates;
    private TextView mTxtAffiliates;
    private TextView mTxtLanguage;

    /**
     * Kept after dismissal; showLoginDialog replaces it only when it is not showing.
     */
    private ProgressDialog mLoginDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which expect a CEditText at
        // each of the four input ids.
        setContentView(R.layout.na_login_base);

        mIntroLayout = findViewById(R.id.login_intro_layout);
        mInputLayout = findViewById(R.id.login_input_layout);
        mIntroProgress = findViewById(R.id.login_intro_progress);

        mTxtURL = (CEditText) findViewById(R.id.login_txt_url);
        mTxtId = (CEditText) findViewById(R.id.login_txt_id);
        mTxtPw = (CEditText) findViewById(R.id.login_txt_pw);
        mTxtIp = (CEditText) findViewById(R.id.login_txt_ip);

        mRootAffiliates = findViewById(R.id.login_root_affiliates);
        mTxtAffiliates = (TextView) findViewById(R.id.login_txt_affiliates);
        mTxtLanguage = (TextView) findViewById(R.id.login_txt_language);

        mRootAutologin = findViewById(R.id.login_root_autologin);
        mChkAutoLogin = findViewById(R.id.login_chk_autologin);

        // All five click sources go to onClick, which dispatches by view id.
        mTxtAffiliates.setOnClickListener(this);
        mTxtLanguage.setOnClickListener(this);
        mRootAutologin.setOnClickListener(this);
        findViewById(R.id.login_btn_login).setOnClickListener(this);
        findViewById(R.id.login_btn_setting).setOnClickListener(this);

        // The listeners sit on the inner EditText and call the hooks only when focus is gained, so
        // the focused argument is always true there.
        mTxtId.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    onClickUserIdTextField(mTxtId, hasFocus);
            }
        });

        mTxtPw.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    onClickUserPwTextField(mTxtPw, hasFocus);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Unknown ids are ignored, and the hooks' boolean results are not used here.
        switch (view.getId()) {
            case R.id.login_btn_login:
                onClickLoginButton(view);
                break;
            case R.id.login_root_autologin:
                onClickAutologinCheckbox(view);
                break;
            case R.id.login_txt_affiliates:
                onClickAffiliatesCombobox(view);
                break;
            case R.id.login_txt_language:
                onClickLangaugeCombobox(view);
                break;
            case R.id.login_btn_setting:
                onClickSettingButton(view);
                break;
        }
    }

    // 회사 URL, 아이디, 비밀번호가 모두 있어야 로그인한다.
    public boolean onClickLoginButton(View view) {
        // Length is checked without trimming, so a field holding only spaces counts as filled. Any
        // empty field shows a toast and returns false.
        if (mTxtURL.getText().length() == 0 || mTxtId.getText().length() == 0 || mTxtPw.getText().length() == 0) {
            Toast.makeText(mActivity, getString(R.string.loginform_input_required), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public boolean onClickAutologinCheckbox(View view) {
        // Flips the selected state that holds the auto-login choice.
        mChkAutoLogin.setSelected(!mChkAutoLogin.isSelected());
        return true;
    }

    public boolean onClickAffiliatesCombobox(View view) {
        return true;
    }

    public boolean onClickLangaugeCombobox(View view) {
        return true;
    }

    public boolean onClickSettingButton(View view) {
        return true;
    }

    public boolean onClickUserIdTextField(CEditText view, boolean focused) {
        return true;
    }

    public boolean onClickUserPwTextField(CEditText view, boolean focused) {
        return true;
    }

    public void showLoginDialog() {
        // Calls made while the dialog is up do nothing, so repeated taps cannot stack dialogs.
        if (mLoginDialog != null && mLoginDialog.isShowing())
            return;

        mLoginDialog = new ProgressDialog(this);
        mLoginDialog.setMessage(getString(R.string.loginform_logging_in));
        mLoginDialog.setIndeterminate(true);
        // The back key can dismiss it; closeLoginDialog then finds it not showing and does
        // nothing.
        mLoginDialog.setCancelable(true);
        mLoginDialog.show();
    }

    public void closeLoginDialog() {
        if (mLoginDialog != null && mLoginDialog.isShowing())
            mLoginDialog.dismiss();
    }

    /**
     * The intro and input panels are shown one at a time, and GONE also frees the hidden panel's
     * space.
     */
    public void showIntroViewLayout() {
        mIntroLayout.setVisibility(View.VISIBLE);
        mInputLayout.setVisibility(View.GONE);
    }

    public void showLoginInputViewLayout() {
        mIntroLayout.setVisibility(View.GONE);
        mInputLayout.setVisibility(View.VISIBLE);
    }

    public void showProgressbar() {
        mIntroProgress.setVisibility(View.VISIBLE);
    }

    public void closeProgressbar() {
        mIntroProgress.setVisibility(View.GONE);
    }

    public void setShowAffiliateComboBox(boolean isShow) {
        mRootAffiliates.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setShowIpEditText(boolean isShow) {
        mTxtIp.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    // 저장된 언어 코드의 이름을 언어 콤보박스에 보인다.
    public void updateLanguageName() {
        // Compares each language code with the saved one. The field is cleared first, so an
        // unmatched code leaves it blank, and the first match wins.
        String langCode = DataStore.getLangaugeList().getSelectLangCode();
        ArrayList<Langauge> list = DataStore.getLangaugeList().getLangaugeList();

        mTxtLanguage.setText("");
        for (Langauge lang : list) {
            if (lang.getCode().equals(langCode)) {
                mTxtLanguage.setText(lang.getName());
                break;
            }
        }
    }

    // 마지막으로 고른 계열사를 계열사 콤보박스에 보인다.
    public void updateAffiliatesName() {
        // Looks up the affiliate by the saved dept id; no match leaves the field empty.
        AffiliatesDept dept = DataStore.getAffiliatesDeptList().findAffiliatesDept(PropertyDataStore.getInstance().getDeptID());
        mTxtAffiliates.setText(dept == null ? "" : dept.getAdditionText());
    }

    public void showVersionCheckAlertDialog() {
        // Builds a fresh dialog on each call; the OK button only closes it.
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(getString(R.string.Information));
        adb.setMessage(getString(R.string.loginform_new_version));
        adb.setPositiveButton(getString(R.string.Ok), null);
        adb.create().show();
    }
}
