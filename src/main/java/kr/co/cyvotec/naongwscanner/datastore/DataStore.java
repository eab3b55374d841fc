/*
 * Process-wide static state: connection domains, the shared language, affiliate and user
 * department lists, and the URL protocol and port. Each list is created once and returned by
 * reference, so every caller edits the same object.
 */
package kr.co.cyvotec.naongwscanner.datastore;

/**
 * 메모리에 유지되는 값 : 접속 도메인, URL 구성, 언어/계열사/사용자부서 목록
 */
public class DataStore {
    public static String Domain = "";
    public static String MobileDomain = "";
    public static String MobileEmailDomain = "";

    private static LangaugeList mLangaugeList = new LangaugeList();
    private static AffiliatesDeptList mAffiliatesDeptList = new AffiliatesDeptList();
    private static UserDeptList mUserDeptList = new UserDeptList();

    public static LangaugeList getLangaugeList() {
        return mLangaugeList;
    }

    public static AffiliatesDeptList getAffiliatesDeptList() {
        return mAffiliatesDeptList;
    }

    public static UserDeptList getUserDeptList() {
        return mUserDeptList;
    }

    public static class URL {
        public static String HTTP_TYPE = "http://";
        public static String Port = "";

        // 설정(SSL 사용 여부, SSL 포트)에서 프로토콜과 포트를 다시 만든다.
        public static void UpdateUrl() {
            if (PropertyDataStore.getInstance().isSslSupport()) {
                HTTP_TYPE = "https://";
                String sslPort = PropertyDataStore.getInstance().getSslPort();
                Port = (sslPort == null || sslPort.equals("")) ? "" : ":" + sslPort;
            } else {
                HTTP_TYPE = "http://";
                Port = "";
            }
        }
    }
}
