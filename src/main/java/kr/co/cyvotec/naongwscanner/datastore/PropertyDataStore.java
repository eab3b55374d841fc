/*
 * Persists app settings in one private SharedPreferences file through typed getters and setters.
 * setContext must run first: until then every getter returns its default and every setter does
 * nothing. Each setter writes synchronously with commit, so a read right after it sees the new
 * value.
 */
package kr.co.cyvotec.naongwscanner.datastore;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * 앱 설정값 저장소. 값은 SharedPreferences 에 보관한다.
 * 문자열은 "" 이 기본값이고, getAutoLoginYN 은 "Y" 가 기본값이다.
 */
public class PropertyDataStore {
    private static final String PREF_NAME = "NaonGwScannerPref";

    private static PropertyDataStore mInstance = null;

    private SharedPreferences mPref = null;

    // 로그인 시 서버에서 받은 그룹웨어 버전 (업로드 경로 선택에 사용)
    public int GwVer = 0;

    // 사용자의 부서 목록 : DataStore.getUserDeptList().getUserDeptList() 와 같은 리스트
    public ArrayList<UserDepartment> mUserDeptList = DataStore.getUserDeptList().getUserDeptList();

    public static synchronized PropertyDataStore getInstance() {
        if (mInstance == null) {
            mInstance = new PropertyDataStore();
        }
        return mInstance;
    }

    public void setContext(Context context) {
        // The application context is used so the store holds no Activity, and the fixed file name
        // means all callers share one file.
        mPref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private String getString(String key, String def) {
        // A null mPref means setContext has not run, so def is returned instead of throwing.
        if (mPref == null) return def;
        return mPref.getString(key, def);
    }

    private void putString(String key, String value) {
        if (mPref == null) return;
        // Null is stored as an empty string, so a string getter never returns null for a key
        // written here.
        mPref.edit().putString(key, value == null ? "" : value).commit();
    }

    private boolean getBoolean(String key, boolean def) {
        if (mPref == null) return def;
        return mPref.getBoolean(key, def);
    }

    private void putBoolean(String key, boolean value) {
        if (mPref == null) return;
        mPref.edit().putBoolean(key, value).commit();
    }

    private int getInt(String key, int def) {
        if (mPref == null) return def;
        return mPref.getInt(key, def);
    }

    private void putInt(String key, int value) {
        if (mPref == null) return;
        mPref.edit().putInt(key, value).commit();
    }

    public String getUserId() { return getString("UserId", ""); }
    public void setUserId(String value) { putString("UserId", value); }

    public String getUserPw() { return getString("UserPw", ""); }
    /**
     * Logout calls this with "" to clear the stored password.
     */
    public void setUserPw(String value) { putString("UserPw", value); }

    public String getCompanyURL() { return getString("CompanyURL", ""); }
    public void setCompanyURL(String value) { putString("CompanyURL", value); }

    public String getCompanyMobileURL() { return getString("CompanyMobileURL", ""); }

    public String getDeptID() { return getString("DeptID", ""); }
    public void setDeptID(String value) { putString("DeptID", value); }

    public String getDeptName() { return getString("DeptName", ""); }
    public void setDeptName(String value) { putString("DeptName", value); }

    public String getLoginSelectLangCode() { return getString("LoginSelectLangCode", ""); }
    public void setLoginSelectLangCode(String value) { putString("LoginSelectLangCode", value); }

    public String getAutoLoginYN() { return getString("AutoLoginYN", "Y"); }
    public void setAutoLoginYN(String value) { putString("AutoLoginYN", value); }

    public boolean getIsAutoLogin() { return getBoolean("IsAutoLogin", false); }
    /**
     * Logout sets this false together with clearing the password.
     */
    public void setIsAutoLogin(boolean value) { putBoolean("IsAutoLogin", value); }

    public boolean getIsSessionExfired() { return getBoolean("IsSessionExfired", false); }
    public void setIsSessionExfired(boolean value) { putBoolean("IsSessionExfired", value); }

    public boolean getMigrateDefaultFolder() { return getBoolean("MigrateDefaultFolder", false); }
    public void setMigrateDefaultFolder(boolean value) { putBoolean("MigrateDefaultFolder", value); }

    /**
     * DataStore.URL.UpdateUrl reads this together with getSslPort to choose the protocol and port.
     */
    public boolean isSslSupport() { return getBoolean("SslSupport", false); }
    public void setSslSupport(boolean value) { putBoolean("SslSupport", value); }

    public String getSslPort() { return getString("SslPort", ""); }
    public void setSslPort(String value) { putString("SslPort", value); }

    public int getStartMenuSelectIndex() { return getInt("StartMenuSelectIndex", 0); }
    public void setStartMenuSelectIndex(int value) { putInt("StartMenuSelectIndex", value); }

    public int getEmailClientIdx() { return getInt("EmailClientIdx", 0); }

    public void setNewOpenAPI(boolean value) { putBoolean("NewOpenAPI", value); }

    public void setPushModeServer(String value) { putString("PushModeServer", value); }

    public void setPushRegistrationID(String value) { putString("PushRegistrationID", value); }

    /**
     * Writes a long through its own editor because no long helper exists here, with the same null
     * check as the helpers.
     */
    public void setLoginLastTime(long value) {
        if (mPref == null) return;
        mPref.edit().putLong("LoginLastTime", value).commit();
    }
}
