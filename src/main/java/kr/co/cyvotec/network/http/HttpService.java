package kr.co.cyvotec.network.http;

import android.util.Log;

import com.cyvotec.framework.net.NASSLFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Request message를 보내고, 응답메시지를 받는다.
 */
public abstract class HttpService {
	/**
	 * The fields below are overwritten by each request, so one instance should not serve two
	 * requests at once.
	 */
	private static final String Tag = "HttpService";
	
	private int mServiceID; // 구분용 ID
	private int responseCode; // server response code
	private Header[] responseHeader; // response header
	private String domain;
	private String userAgent;
	
	private String httpType = "http";
	
	HttpClient httpClient = null;
	String requestUrl = null;
	String responseString = null;

	/**
	 * 생성자
	 * @param serviceID
	 */
	public HttpService(int serviceID)
	{
		mServiceID = serviceID;
	}
	
	public int getResponseCode()
	{
		return responseCode;
	}
	
	public Header[] getResponseHeader()
	{
		return responseHeader;
	}
	
	/**
	 * 서비스 ID를 반환
	 * @return 서비스 ID
	 */
	public int getServiceID()
	{
		return mServiceID;
	}
	
	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public final String requestMessage(HttpRequest httpRequest)
	{
		URL requestURL = httpRequest.getRequestURL();
		if(requestURL == null)
		    return null;
		
		String responseMessage = null;

		try {
			OkHttpClient client = new OkHttpClient();

			Request.Builder requestBuilder = new Request.Builder().url(httpRequest.getRequestURL().toString());
			// Any params, even an empty list, turn the call into a form POST; a null list keeps it
			// a GET.
			if(httpRequest.getParams() != null)
			{
				FormBody.Builder bodyBuilder = new FormBody.Builder();

				for(BasicNameValuePair param : httpRequest.getParams())
					bodyBuilder.add(param.getName(), param.getValue());

				requestBuilder.post(bodyBuilder.build());
			}

			for(RequestPropertyItem item : httpRequest.getRequestPropertyList())
				requestBuilder.header(item.getField(), item.getNewValue());

			// header() replaces earlier values, so the fixed headers below override any same-named
			// entry from the request property list.
			if(userAgent != null)
				requestBuilder.header("User-Agent", userAgent);

			// domain is set only by requestUrlHttpPost/Get and holds the host of the last URL
			// passed there; it is sent only when it is this request's host.
			if(domain != null && domain.equals(requestURL.getHost())) {
				requestBuilder.header("Host", domain);
			}

			requestBuilder.header("Connection", "keep-alive");
			requestBuilder.header("Cache-Control", "no-cache");

			requestBuilder.header("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

			Request request = requestBuilder.build();

			Response response = client.newCall(request).execute();

			responseCode = response.code();

			// string() reads and closes the body. Non-2xx bodies are returned too, so callers must
			// check getResponseCode().
			responseMessage = response.body().string();
			responseHeader = new Header[response.headers().size()];

			Headers responseHeaders = response.headers();

			for(int i = 0; i < responseHeaders.size(); i++)
				responseHeader[i] = new BasicHeader(responseHeaders.name(i), responseHeaders.value(i));

			Log.i(Tag, "response.isSuccessful() : " + response.isSuccessful());
			Log.i(Tag, "response.code() : " + response.code());
			Log.i(Tag, "response.message() : " + response.message());
			Log.i(Tag, "body : " + responseMessage);


		} catch (IOException e) {
			// On failure this returns null, and responseCode and responseHeader are cleared, so
			// nothing of the previous call is left in them.
			e.printStackTrace();
			responseCode = 0;
			responseHeader = null;
		}

		return responseMessage;
	}
	
	/**
	 * Post 메소드를 사용할 HttpPost 객체 생성
	 * @param requestUrl 요청 URL
	 * @param requestEntity 요청 Entity
	 * @return HttpPost 객체
	 * @throws Exception Http client 생성시 예외 발생
	 */
    protected HttpPost requestUrlHttpPost(String requestUrl, HttpEntity requestEntity) throws Exception {

		// These fields must be set before responseHttpPost, which runs on httpClient picked here
		// by scheme ("http" or "https").
		this.requestUrl = requestUrl;
    	URI requestUri = new URI(this.requestUrl);
    	domain = requestUri.getHost();
    	httpType = requestUri.getScheme();
    	// 프로토콜에 따라 http client 생성
    	httpClient = NASSLFactory.getHttpClient(httpType);
    	
    	// 요청 Post 객체 생성
		HttpPost request = new HttpPost();
		request.setURI(requestUri);
		
		if(userAgent != null)
			request.setHeader("User-Agent", userAgent);

		request.setHeader("Host", domain);

		request.setHeader("Connection", "keep-alive");
		request.setHeader("Cache-Control", "no-cache");

		request.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

		// post 방식일 경우
		if(requestEntity != null)
			request.setEntity(requestEntity);
		
		return request;
    }
    
    /**
     * Get 메소드를 사용할 HttpGet 객체 생성
     * @param requestUrl 요청 URL
     * @return HttpGet 객체
     * @throws Exception Http client 생성시 예외 발생
     */
    protected HttpGet requestUrlHttpGet(String requestUrl) throws Exception {

    	// Same setup as the POST path; the GET path must also run before responseHttpGet uses
    	// httpClient.
    	this.requestUrl = requestUrl;
    	URI requestUri = new URI(this.requestUrl);
    	domain = requestUri.getHost();
    	httpType = requestUri.getScheme();
    	// 프로토콜에 따라 http client 생성
    	httpClient = NASSLFactory.getHttpClient(httpType);
    	
		HttpGet request = new HttpGet();
		request.setURI(requestUri);
		
		if(userAgent != null)
			request.setHeader("User-Agent", userAgent);

		request.setHeader("Host", domain);

		request.setHeader("Connection", "keep-alive");
		request.setHeader("Cache-Control", "no-cache");

		request.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

		return request;

    }
    
    /**
     * Response header를 저장하고 출력
     * @param response HttpResponse 객체
     */
    void setResponseHeader(HttpResponse response)
    {
    	responseHeader = response.getAllHeaders();
		for(Header header : response.getAllHeaders())
			Log.v("responseHttpPost", ">> Response Header ==> " + header.getName() + " : " + header.getValue());
    }
    
	/**
	 * post 메소드에 대한 응답메시지를 받음
	 * @param request HttpPost 객체
	 * @return 응답 메시지를 String 객체로 반환
	 * @throws Exception 
	 */
    protected String responseHttpPost(HttpPost request) throws Exception {
    	
    	HttpResponse response = httpClient.execute(request);
		responseCode = response.getStatusLine().getStatusCode();
		setResponseHeader(response);
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}

    /**
     * Get 메소드에 대한 응답메시지를 받음
     * @param request HttpGet 객체
     * @return 응답 메시지를 String 객체로 반환 (gzip 인코딩이면 압축 해제)
     * @throws Exception
     */
	protected String responseHttpGet(HttpGet request) throws Exception {

		HttpResponse response = httpClient.execute(request);
		// 응답 코드 설정
		responseCode = response.getStatusLine().getStatusCode();
		setResponseHeader(response);

		// gzip bodies are inflated by hand; any other encoding is read as UTF-8 text.
		Header contentEncoding = response.getFirstHeader("Content-Encoding");

		if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {

			InputStream inputStream = response.getEntity().getContent();
			// available() is only an estimate of buffered bytes and is used just for logging.
			Log.v("responseHttpGet", ">> Response Content Length ==> " + inputStream.available());

			return getInputStreamString(new GZIPInputStream(inputStream));
		}

		return EntityUtils.toString(response.getEntity(), "UTF-8");

    }
    
    /**
     * InputStream to String
     * @param is InputStream 객체
     * @return String 객체
     * @throws Exception
     */
	private String getInputStreamString(InputStream is) throws Exception {
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringBuffer sb = new StringBuffer();
		char[] buf = new char[4096];
		int read;
		// Read as it is, line endings included, like the plain path.
		while ((read = br.read(buf)) != -1) {
			sb.append(buf, 0, read);
		}
		br.close();
		
		return sb.toString();
	}

	/**
	 * 서버 url 접속
	 * @param urlConnection URLConnection 객체
	 * @return InputStream 객체
	 * @throws IOException
	 */
	private InputStream openConnectionCheckRedirects(URLConnection urlConnection) throws IOException {
		boolean redir;
		int redirects = 0;
		InputStream is = null;
		
		do {
			if (urlConnection instanceof HttpURLConnection) {
				((HttpURLConnection) urlConnection).setInstanceFollowRedirects(false); 
			}
			
			is = urlConnection.getInputStream();
			redir = false; //flase로 초기화
			
			if (urlConnection instanceof HttpURLConnection) { 
				HttpURLConnection http = (HttpURLConnection)urlConnection; 
				
				int stat = http.getResponseCode(); 
				
				// Follows 300-307 except 304 (not modified) and 306 (unused); a relative Location
				// is resolved against the current URL.
				if (stat >= 300 && stat <= 307 && stat != 306 && stat != HttpURLConnection.HTTP_NOT_MODIFIED) { 
					URL base = http.getURL(); 
					String location = http.getHeaderField("Location"); 
					URL target = null;
					
					if (location != null) { 
						target = new URL(base, location); 
					} 
					
					// Throws if Location is missing, the target is not http/https, or a sixth
					// redirect is met; redirects is checked before it is incremented, so 5 hops
					// are allowed.
					http.disconnect(); 
					// Redirection should be allowed only for HTTP and HTTPS 
					// and should be limited to 5 redirections at most. 
					if (target == null || !(target.getProtocol().equals("http") || 
							target.getProtocol().equals("https")) 
							|| redirects >= 5) { 
						throw new SecurityException("illegal URL redirect");
					} 
					
					redir = true; 
					urlConnection = target.openConnection(); 
					redirects++; 
				} 
			} 
		} while (redir); 
		
		return is;
	}
	
	/**
	 * Call back function
	 * @param message 응답 메시지 객체
	 */
	public abstract void responseMessage(String message);
}
