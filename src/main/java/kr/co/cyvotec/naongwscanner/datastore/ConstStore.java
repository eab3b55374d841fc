package kr.co.cyvotec.naongwscanner.datastore;

import java.io.File;

/**
 * 앱 전역 상수/설정값. 경로는 NaonGwApplication 에서 정해진다.
 */
public class ConstStore {
    public static String download_root = "";
    public static String scanImagePath = "";
    public static String cameraImagePath = "";

    // Android 10 (API 29) 이상은 Scoped Storage 로 동작
    public static boolean isScopedStorage = false;

    public static String UserAgent = "";

    // 고객사 구분 (0 : 일반)
    public static int SERIVCE_CUSTOMERS = 0;
    public static boolean CONST_STATIC_CUSTOMIZE_MODE = false;
    public static boolean AFFILIATES_SELECT_MODE = false;

    // 다운로드 루트, 스캔이미지, 카메라이미지 폴더를 만든다.
    public static void InitDownloadRoot() {
        new File(download_root).mkdirs();
        new File(scanImagePath).mkdirs();
        new File(cameraImagePath).mkdirs();
    }
}
