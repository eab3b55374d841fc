/*
 * One row of the upload list: the file path, its state text and size, with PER_UPLOAD starting at
 * 0.
 */
package kr.co.cyvotec.naongwscanner.upload;

/**
 * 업로드 목록의 한 행
 */
public class FileUploadItem {
	public String PATH;
	public String STATE;
	public Long SIZE;
	public int PER_UPLOAD = 0;

	public FileUploadItem(String path, String state, long size) {
		PATH = path;
		STATE = state;
		SIZE = size;
	}
}
