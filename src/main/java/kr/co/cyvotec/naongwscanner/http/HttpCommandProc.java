/*
 * Single entry point for gateway requests. Each req method builds a new connection manager,
 * attaches a listener and starts one request. The isNewOpenAPI flag picks the manager type:
 * HttpOpenAPIConnManager when true, HttpConnectionManager when false. reqGetLogin acts only when
 * the flag is true, and reqOpenAPICheck uses the OpenAPI manager either way. Results go to the
 * listener, which in every method except the delayed login is the Activity passed in.
 */
package kr.co.cyvotec.naongwscanner.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class HttpCommandProc 
{
	/**
	 * Defaults to false, so requests go through HttpConnectionManager until setNewOpenAPI(true) is
	 * called.
	 */
	private boolean isNewOpenAPI = false;
	
	/**
	 * Every request replaces the manager held here; a manager is never reused for a second
	 * request.
	 */
	private HttpConnectionManager	mHttpConnectionManager;
	private HttpOpenAPIConnManager mHttpOpenAPIConnManager;
	
	
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static HttpCommandProc mHttpCommandProc;
	
	public static HttpCommandProc getInstance()
	{
		if(mHttpCommandProc == null)
			mHttpCommandProc = new HttpCommandProc();
		
		return mHttpCommandProc;
	}

	public boolean isNewOpenAPI()
	{
		return isNewOpenAPI;
	}

	public void setNewOpenAPI(boolean newOpenAPI)
	{
		this.isNewOpenAPI = newOpenAPI;
	}
	
	/**
	 * With the flag false, nothing is sent and no listener is called.
	 */
	public void reqGetLogin(final String serverAddr, final Activity activity)
	{

		if(this.isNewOpenAPI)
		{
			mHttpOpenAPIConnManager = new HttpOpenAPIConnManager(activity);	
			// The Activity must implement HttpConnectionListener, or this cast throws
			// ClassCastException.
			mHttpOpenAPIConnManager.setCommnadListener((HttpConnectionListener)activity);
			mHttpOpenAPIConnManager.requestGetLogin(serverAddr);
		}
	}
	

	/**
	 * Runs whatever isNewOpenAPI is, so it can be called before the flag has been set.
	 */
	public void reqOpenAPICheck(final String serverAddr, final Activity activity)
	{
		mHttpOpenAPIConnManager = new HttpOpenAPIConnManager(activity);	
		mHttpOpenAPIConnManager.setCommnadListener((HttpConnectionListener)activity);
		mHttpOpenAPIConnManager.requestOpenAPICheck(serverAddr);
	}
	
	public void reqAppVersion(final String serverAddr, final Activity activity)
	{		
		if(this.isNewOpenAPI)
		{
			mHttpOpenAPIConnManager = new HttpOpenAPIConnManager(activity);	
			mHttpOpenAPIConnManager.setCommnadListener((HttpConnectionListener)activity);
			mHttpOpenAPIConnManager.requestAppVersionCheck(serverAddr);
		}
		else
		{
			mHttpConnectionManager = new HttpConnectionManager(activity);	
			mHttpConnectionManager.setCommnadListener((HttpConnectionListener)activity);
			mHttpConnectionManager.requestAppVersionCheck(serverAddr);
		}
	}


	public void reqAffiliateList(final String serverAddr, final String id, final String pw, final Activity activity)
	{	
		
		if(this.isNewOpenAPI)
		{
			mHttpOpenAPIConnManager = new HttpOpenAPIConnManager(activity);	
			mHttpOpenAPIConnManager.setCommnadListener((HttpConnectionListener)activity);
			mHttpOpenAPIConnManager.requtestAffiliatesList(serverAddr, id, pw);
		}
		else
		{
			mHttpConnectionManager = new HttpConnectionManager(activity);
			mHttpConnectionManager.setCommnadListener((HttpConnectionListener)activity);
			mHttpConnectionManager.requtestAffiliatesList(serverAddr, id, pw);
		}		
	}

	public void reqLangaugeList(final String serverAddr, final Activity activity)
	{		
		
		if(this.isNewOpenAPI)
		{
			mHttpOpenAPIConnManager = new HttpOpenAPIConnManager(activity);	
			mHttpOpenAPIConnManager.setCommnadListener((HttpConnectionListener)activity);
			mHttpOpenAPIConnManager.requestLangListFromServer(serverAddr);
		}
		else
		{		
			mHttpConnectionManager = new HttpConnectionManager(activity);	
			mHttpConnectionManager.setCommnadListener((HttpConnectionListener)activity);
			mHttpConnectionManager.requestLangListFromServer(serverAddr);
		}		
	}

	public void reqGwLogin(final String id, final String pw, final String home_url, final String deptID, final String mdmInfo, 
			final Activity activity)
	{		
		if(this.isNewOpenAPI)
		{
			mHttpOpenAPIConnManager = new HttpOpenAPIConnManager(activity);	
			mHttpOpenAPIConnManager.setCommnadListener((HttpConnectionListener)activity);
			mHttpOpenAPIConnManager.requestLogin(id, pw, home_url, deptID, mdmInfo);
		}
		else
		{
			mHttpConnectionManager = new HttpConnectionManager(activity);	
			mHttpConnectionManager.setCommnadListener((HttpConnectionListener)activity);
			mHttpConnectionManager.requestLogin(id, pw, home_url, deptID, mdmInfo);
		}
	}

	
	/**
	 * Delayed variant: the request is posted to the main looper and runs after delayMillis. It
	 * reports to the given listener instead of the Activity, so this Activity does not have to
	 * implement HttpConnectionListener.
	 */
	public void reqGwLogin(final String id, final String pw, final String home_url, final String deptID, final String mdmInfo,
			final Activity activity, final long delayMillis, final HttpConnectionListener listener)
	{

				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() 
				{				
					@Override
					public void run() 
					{
						// The flag is read when the Runnable runs, not when it is posted, so a
						// change made during the delay decides which manager is used.
						if(isNewOpenAPI)
						{
							mHttpOpenAPIConnManager = new HttpOpenAPIConnManager(activity);
							mHttpOpenAPIConnManager.setCommnadListener(listener);
							mHttpOpenAPIConnManager.requestLogin(id, pw, home_url, deptID, mdmInfo);
						}
						else
						{
							mHttpConnectionManager = new HttpConnectionManager(activity);
							mHttpConnectionManager.setCommnadListener(listener);
							mHttpConnectionManager.requestLogin(id, pw, home_url, deptID, mdmInfo);
						}
					}
				}, delayMillis);				
	}

	public void reqGwLogout(final Activity activity)
	{
		if(this.isNewOpenAPI)
		{
			mHttpOpenAPIConnManager = new HttpOpenAPIConnManager(activity);	
			mHttpOpenAPIConnManager.setCommnadListener((HttpConnectionListener)activity);
			mHttpOpenAPIConnManager.requestLogout();
		}
		else
		{
			mHttpConnectionManager = new HttpConnectionManager(activity);	
			mHttpConnectionManager.setCommnadListener((HttpConnectionListener)activity);
			mHttpConnectionManager.requestLogout();
		}
	}


}
