package kr.co.cyvotec.naongwscanner.common;

/**
 * 업로드 진행 상태 리스너
 */
public interface OnUploadProcessListener {
	/**
	 * @param uploadIndex 업로드 목록에서의 위치
	 * @param percent 전송된 비율 (0~100)
	 */
	void onUploadStatus(int uploadIndex, int percent);
}
