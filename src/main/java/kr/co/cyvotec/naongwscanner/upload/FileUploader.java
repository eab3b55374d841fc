/*
 * Uploads one file as a multipart form POST with OkHttp, sending the cookies stored for the URL,
 * and returns the response body text or null. The call blocks its thread until the response
 * arrives. Byte counts from CountingFileRequestBody are turned into a percentage and passed to the
 * listener with mUploadIndex, but only when the percentage changes.
 */
package kr.co.cyvotec.naongwscanner.upload;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kr.co.cyvotec.naongwscanner.common.MyCookieManager;
import kr.co.cyvotec.naongwscanner.common.OnUploadProcessListener;
import kr.co.cyvotec.naongwscanner.datastore.ConstStore;
import kr.co.cyvotec.util.Util;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FileUploader {

	private static final String Tag = "FileUploader";
	private String mURL = "";
	Activity mAct;
	OnUploadProcessListener mOnUploadProcessLisenter;

	/**
	 * Static, so it is shared by every instance, and each constructor resets it to false.
	 */
	public static boolean isCanceled = false;

	// GW 업로드 파라메터
	public static final String uploadFileModuleName = "filebox";
	public static final String uploadFolderID = "1";

	/**
	 * Identifies this file in listener callbacks; it stays 0 with the two-argument constructor.
	 */
	int mUploadIndex = 0;

	public FileUploader(Activity pActivity, String url){
		mAct = pActivity;
		mURL = url;
		isCanceled = false;
	}

	public FileUploader(Activity pActivity, String url, int index){
		mAct = pActivity;
		mURL = url;
		mUploadIndex = index;
		isCanceled = false;
	}

	/**
	 * Must be set before sendFile, because the progress callback calls this listener on every
	 * transferred chunk.
	 */
	public void SetOnUploadProcessListener(OnUploadProcessListener l)
	{
		mOnUploadProcessLisenter = l;
	}

	public String sendFile(File pFile) {
		return sendFileByOkHttp3(pFile);
	}

	public String sendFileByOkHttp3(final File pFile)
	{
		String result = null;

		Uri uri = Uri.fromFile(pFile);
		String mime="";
		try {
			// The MIME type is looked up from the URL-encoded file URI string. An encoding failure
			// returns null before any network work.
			mime = Util.getMimeType(URLEncoder.encode(uri.toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		Log.d(Tag, " mimeType: "+mime);
		Log.d(Tag, " pFile.length(): "+pFile.length());
		// Resetting to -1 makes the first progress callback always report.
		progressTemp = -1;
		final CountingFileRequestBody requestFile = new CountingFileRequestBody(pFile, mime, new CountingFileRequestBody.ProgressListener() {
			@Override
			public void transferred(long num) {

				// For example, 512 of 2048 bytes gives 0.25 * 100 = 25.
				int pro = (int) ((num / (float) pFile.length()) * 100);

				if(pro!=progressTemp)
					mOnUploadProcessLisenter.onUploadStatus(mUploadIndex, pro);

				progressTemp = pro;
			}
		});

		String realfilename = pFile.getName();
		Log.i(Tag," <<< mode: "+"mobileAppsUpload");
		Log.i(Tag," <<< moduleName: "+uploadFileModuleName);
		Log.i(Tag," <<< folderId: "+uploadFolderID);

		// The file travels in the part named "file" under its own name, next to the fixed mode,
		// moduleName and folderId fields.
		RequestBody request_body = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("file", realfilename, requestFile)
				.addFormDataPart("mode","mobileAppsUpload")
				.addFormDataPart("moduleName", uploadFileModuleName)
				.addFormDataPart("folderId", uploadFolderID)
				.build();

		// 쿠키 설정
		String cookie = MyCookieManager.GetCookie(mURL);

		Request request = new Request.Builder()
				.url(mURL)
				.post(request_body)
				.header("Accept", "*/*")
				.header("Connection", "keep-alive")
				.header("Cache-Control", "no-cache")
				.header("Cookie", cookie)
				.header("User-Agent", ConstStore.UserAgent)
				.build();

		OkHttpClient client = new OkHttpClient();
		Call call = client.newCall(request);
		try {
			// execute blocks, and Android throws NetworkOnMainThreadException if it runs on the
			// main thread. An IOException is printed and null is returned.
			Response response = call.execute();
			String sResponseResult = response.body().string();
			Log.i(Tag, " result: "+ sResponseResult);
			result = sResponseResult;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * The last percentage reported to the listener; -1 means none has been reported yet.
	 */
	int progressTemp = -1;
}
