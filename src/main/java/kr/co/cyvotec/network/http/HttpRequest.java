package kr.co.cyvotec.network.http;

import java.net.URL;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * HttpService.requestMessage 에 넘기는 요청 (URL, POST 파라메터, 요청 헤더)
 */
public class HttpRequest {
	private URL requestURL;
	private ArrayList<BasicNameValuePair> params;
	private ArrayList<RequestPropertyItem> requestPropertyList = new ArrayList<RequestPropertyItem>();

	/**
	 * @param requestURL 요청 URL
	 * @param params POST 파라메터, null 이면 GET
	 */
	public HttpRequest(URL requestURL, ArrayList<BasicNameValuePair> params) {
		this.requestURL = requestURL;
		this.params = params;
	}

	public URL getRequestURL() {
		return requestURL;
	}

	public ArrayList<BasicNameValuePair> getParams() {
		return params;
	}

	public ArrayList<RequestPropertyItem> getRequestPropertyList() {
		return requestPropertyList;
	}
}
