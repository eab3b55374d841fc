/*
 * Base for background HTTP tasks, with two request paths. requestOkHttp3 builds and runs an OkHttp
 * request in one call. The Apache path has a prepare step (requestUrlHttpPost or
 * requestUrlHttpGet) and an execute step (responseHttpPost or responseHttpGet) that returns the
 * body as a string. Each path resolves a relative url against DataStore.URL and records the full
 * address in requestUrl. The prepare step also stores the Apache client in httpClient, so it must
 * run before the matching execute step on the same instance.
 */
package kr.co.cyvotec.naongwscanner.http;

import android.util.Log;

import com.cyvotec.framework.net.NASSLFactory;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import kr.co.cyvotec.naongwscanner.datastore.ConstStore;
import kr.co.cyvotec.naongwscanner.datastore.DataStore;
import kr.co.cyvotec.util.ThreadedAsyncTask;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public abstract class HttpAsyncTaskBase extends ThreadedAsyncTask<String, Integer, String>
{
	private static final String Tag = "HttpAsyncTaskBase";
	/**
	 * Assigned only by the two prepare methods and read by the two execute methods; null until a
	 * prepare method has run.
	 */
	HttpClient	httpClient = null;
	/**
	 * Overwritten by every request; holds the absolute URL actually used.
	 */
	public String requestUrl = null;
	public String responseString = null;

    /**
     * Sends a POST with form fields when paramList is non-null, and otherwise a GET, which is
     * Request.Builder's default method. An IOException from the call comes back as a response
     * instead of being thrown; other exceptions propagate to the caller.
     */
    public Response requestOkHttp3 (final String host, final String url, final List<BasicNameValuePair> paramList) throws Exception
    {
        // Absolute URLs are used as given. Anything else is joined as HTTP_TYPE + host + Port +
        // url, so host "h" and url "/list" give HTTP_TYPE, then "h", then Port, then "/list".
        if(url.startsWith("http://") || url.startsWith("https://"))
        {
            this.requestUrl = url;
        }
        else
        {
            this.requestUrl = DataStore.URL.HTTP_TYPE + host + DataStore.URL.Port + url;
        }

        Response response = null ;
        OkHttpClient okHttpClient;
        try
        {
            // A new client is built for every call, so no connection pool or settings carry over
            // between requests.
            okHttpClient = new OkHttpClient();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(requestUrl);

            if( paramList != null )
            {
                FormBody.Builder formBodyBuilder = new FormBody.Builder();

                for( BasicNameValuePair nameValuePair : paramList )
                {
                    formBodyBuilder.add(nameValuePair.getName(),nameValuePair.getValue());
                }

                requestBuilder.post(formBodyBuilder.build());

            }

            requestBuilder.header("User-Agent", ConstStore.UserAgent);

            // The Host header is skipped for a null host.
            if( host != null)
                requestBuilder.header("Host", host);

            requestBuilder.header("Connection", "keep-alive");

            requestBuilder.header("Cache-Control", "no-cache");

            requestBuilder.header("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

            Request request = requestBuilder.build();
            // execute() is synchronous and blocks the calling thread until the response arrives.
            response = okHttpClient.newCall(request).execute();

            Log.i(Tag, "response.isSuccessful() : " + response.isSuccessful());
            Log.i(Tag, "response.code() : " + response.code());
            Log.i(Tag, "response.message() : " + response.message());
            Log.i(Tag, "body : " + responseString);

            // The body is left unread here, so the caller has to read and close it.
            return response;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // No answer came: code 0, the error as the message, and no body.
            response = new Response.Builder().request(new Request.Builder().url(requestUrl).build())
                    .protocol(Protocol.HTTP_1_1).code(0).message(e.toString()).build();
            return response;
        }

    }


	/***************************************************************************
	 * HTTP 요청 준비 , HTTP 요청 메소드 형식은 POST 방식으로 한다.
	 * 
	 * @param url
	 * @throws Exception
	 * **************************************************************************/
	protected HttpPost requestUrlHttpPost( final String host, final String url, final List<BasicNameValuePair> paramList  ) throws Exception 
	{
		if(url.startsWith("http://") || url.startsWith("https://"))
		{
			requestUrl = url;
		}			
		else
		{
			this.requestUrl = DataStore.URL.HTTP_TYPE + host + DataStore.URL.Port + url;
		}

		
		URI uri = new URI(requestUrl);			
		// This is the client that responseHttpPost will use; it is chosen by HTTP_TYPE, not by the
		// scheme in requestUrl.
		httpClient = NASSLFactory.getHttpClient(DataStore.URL.HTTP_TYPE);
		
		HttpPost post = new HttpPost();
		post.setURI(uri);	    
		// Unlike the GET and OkHttp paths, no Host header is set here.
		post.setHeader("User-Agent", ConstStore.UserAgent);
		post.setHeader("Connection", "keep-alive");
		post.setHeader("Cache-Control", "no-cache");
		post.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
		
		if( paramList != null ) 
		{
			// With a null list, the POST is sent without a body.
			post.setEntity(new UrlEncodedFormEntity(paramList));
		}

		return post;

	}
	
	/***************************************************************************
	 * HTTP 요청 준비 , HTTP 요청 메소드 형식은 GET 방식으로 한다.
	 * 
	 * @param url
	 * @throws Exception
	 * **************************************************************************/
	protected HttpGet requestUrlHttpGet( final String host, final String url  ) throws Exception 
	{
		if(url.startsWith("http://") || url.startsWith("https://"))
		{
			requestUrl = url;
		}			
		else
		{
			this.requestUrl = DataStore.URL.HTTP_TYPE + host + DataStore.URL.Port + url;
		}
		
		URI uri = new URI(requestUrl);	
		httpClient = NASSLFactory.getHttpClient(DataStore.URL.HTTP_TYPE);		
		HttpGet get = new HttpGet();
		
		get.setURI(uri);
		get.setHeader("User-Agent", ConstStore.UserAgent);
		// The Host header is set here whatever host is, unlike the OkHttp path, which skips a null
		// host.
		get.setHeader("Host", host);
		get.setHeader("Connection", "keep-alive");
		get.setHeader("Cache-Control", "no-cache");
		get.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
		
		return get;
		
	}
	

	
	/**********************************************************************************
	 * 
	 * HTTP POST요청 결과 반환 
	 * 
	 * @param post
	 * @throws Exception
	 * 
	 ***********************************************************************************/
	protected String responseHttpPost( final HttpPost post ) throws Exception
	{
		// httpClient comes from requestUrlHttpPost; if that has not run, the field is still null
		// and this call fails.
		HttpResponse response = httpClient.execute(post);

		Header[] headers = response.getAllHeaders();
		for(Header header: headers)
		{
			// session cookies are not written to the log
			String value = "Set-Cookie".equalsIgnoreCase(header.getName()) ? "***" : header.getValue();
			Log.v("responseHttpPost", ">> Response Header ==> " + header.getName() + " : " + value);
		}
		
		// The whole body is read into memory and decoded as UTF-8 when the response names no
		// charset.
		return EntityUtils.toString(response.getEntity(), "UTF-8");		
	}
	
	/**********************************************************************************
	 * 
	 * HTTP GET요청 결과 반환 
	 * 
	 * @param get
	 * @throws Exception
	 * 
	 ***********************************************************************************/
	protected String responseHttpGet( final HttpGet get ) throws Exception
	{		
		
		// Same flow as responseHttpPost, relying on the httpClient set by requestUrlHttpGet.
		HttpResponse response = httpClient.execute(get);
		Header[] headers = response.getAllHeaders();
		for(Header header: headers)
		{
			// session cookies are not written to the log
			String value = "Set-Cookie".equalsIgnoreCase(header.getName()) ? "***" : header.getValue();
			Log.v("responseHttpGet", ">> Response Header ==> " + header.getName() + " : " + value);
		}
		
		return EntityUtils.toString(response.getEntity(), "UTF-8");		
	}

}
