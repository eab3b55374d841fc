package kr.co.cyvotec.naongwscanner.common;

/**
 * 실행 중인 앱의 상태값
 */
public class MyAppInfo {
    private static MyAppInfo mInstance = null;

    // 푸시 사용 여부 (설정 화면의 스위치)
    public boolean isC2DMPushEnable = false;

    public static synchronized MyAppInfo getInstance() {
        if (mInstance == null) {
            mInstance = new MyAppInfo();
        }
        return mInstance;
    }
}
