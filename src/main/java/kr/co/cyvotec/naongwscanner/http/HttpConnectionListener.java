package kr.co.cyvotec.naongwscanner.http;

/**
 * Callbacks through which connection managers report each request's success or error.
 */
public interface HttpConnectionListener 
{
	public void onHttpRequestSucess(ResponseInfo response, Object arg);
	public void onHttpRequestError(ResponseInfo response);
}
