/*
 * Sends groupware requests and turns their XML replies into data kept in DataStore. Each request
 * method builds name/value pairs with makeParams and passes a command code to request, which runs
 * one background task per call. The task posts to the path from getPath, classifies the HTTP
 * status and parses only successful replies. Back on the main thread, a successful result is first
 * saved by store and then handed to the listener; any other outcome only reaches the listener's
 * error callback. setCommnadListener must be called before any reply arrives.
 */
package kr.co.cyvotec.naongwscanner.http;

import android.app.Activity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.co.cyvotec.naongwscanner.R;
import kr.co.cyvotec.naongwscanner.common.BroadcastMessageManager;
import kr.co.cyvotec.naongwscanner.common.MyCookieManager;
import kr.co.cyvotec.naongwscanner.common.NAXmlParser;
import kr.co.cyvotec.naongwscanner.datastore.AffiliatesDept;
import kr.co.cyvotec.naongwscanner.datastore.DataStore;
import kr.co.cyvotec.naongwscanner.datastore.Langauge;
import kr.co.cyvotec.naongwscanner.datastore.PropertyDataStore;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;

/**
 * 그룹웨어 모바일 API (기존 API). 요청은 HttpAsyncTaskBase 로 보내고, XML 응답을 ResponseInfo 로 읽어
 * 메인 스레드에서 DataStore 에 저장한 뒤 리스너를 부른다.
 */
public class HttpConnectionManager
{
	/**
	 * Used for localized error text and as the broadcast context when the language list is stored.
	 */
	protected Activity mActivity;
	protected HttpConnectionListener mListener;

	public HttpConnectionManager(Activity activity)
	{
		mActivity = activity;
	}

	public void setCommnadListener(HttpConnectionListener listener)
	{
		mListener = listener;
	}

	// 요청 경로. OpenAPI 는 경로만 다르다.
	protected String getPath(String name)
	{
		return "/ekp/mobile/" + name + ".do";
	}

	public void requestAppVersionCheck(String server)
	{
		request(NAHttpDefine.CMD_VER_CHECK, server, "appVersion", makeParams("os", "android"));
	}

	public void requtestAffiliatesList(String server, String id, String pw)
	{
		request(NAHttpDefine.CMD_AFFILIATES_LIST, server, "affiliates", makeParams("userId", id, "userPw", pw));
	}

	public void requestLangListFromServer(String server)
	{
		request(NAHttpDefine.CMD_LANG_LIST, server, "langList", makeParams());
	}

	public void requestLogin(String id, String pw, String homeUrl, String deptId, String mdmInfo)
	{
		request(NAHttpDefine.CMD_LOGIN, homeUrl, "login", makeParams("userId", id, "userPw", pw, "deptId", deptId, "mdmInfo", mdmInfo));
	}

	public void requestLogout()
	{
		// Logout goes to DataStore.Domain and sends the user id from PropertyDataStore, not a
		// caller-supplied server.
		request(NAHttpDefine.CMD_LOGOUT, DataStore.Domain, "logout", makeParams("userId", PropertyDataStore.getInstance().getUserId()));
	}

	// 이름, 값 순서의 인자 + 선택 언어 코드 (서버 메시지 언어).
	protected List<BasicNameValuePair> makeParams(String... nameValues)
	{
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// Pairs are read two at a time, so a trailing name with no value is dropped and a null
		// value is sent as "". For example, ("userId", "u1", "userPw", null) gives userId=u1,
		// userPw= and then lang.
		for(int i = 0; i + 1 < nameValues.length; i += 2)
			list.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1] == null ? "" : nameValues[i + 1]));

		list.add(new BasicNameValuePair("lang", DataStore.getLangaugeList().getSelectLangCode()));
		return list;
	}

	protected void request(final String command, final String server, final String name, final List<BasicNameValuePair> paramList)
	{
		new HttpAsyncTaskBase()
		{
			// One ResponseInfo and one result per task: both are written in doInBackground and
			// read in onPostExecute.
			final ResponseInfo info = new ResponseInfo();
			Object result = null;

			@Override
			protected String doInBackground(String... args)
			{
				info.command = command;

				try
				{
					Response response = requestOkHttp3(server, getPath(name), paramList);
					if(response.code() == 0)
						throw new IOException(response.message());
					responseString = response.body().string();
					// Cookies are saved before the status is checked, so they are kept from error
					// replies too.
					MyCookieManager.SetCookie(response.headers("Set-Cookie"));

					// For example, 404 gives ERROR_404, 503 gives ERROR_500, 403 gives
					// ERROR_UNKNOWN, and 200 leaves the code to parse.
					if(response.code() == 404)
						info.resultCode = NAHttpDefine.ERROR_404;
					else if(response.code() >= 500)
						info.resultCode = NAHttpDefine.ERROR_500;
					else if(!response.isSuccessful())
						info.resultCode = NAHttpDefine.ERROR_UNKNOWN;
					else
						result = parse(command, responseString, info);
				}
				catch(Exception e)
				{
					// 연결 실패 (requestOkHttp3 는 응답이 없으면 code 0 의 Response 를 돌려준다)
					info.resultCode = NAHttpDefine.ERROR_CONNECTION_ERROR;
					info.resultMsg = mActivity.getString(R.string.http_error_connection);
				}
				return responseString;
			}

			@Override
			protected void onPostExecute(String xml)
			{
				// Data is stored before the listener runs, so the listener already sees the
				// updated DataStore.
				if(NAHttpDefine.SUCCESS.equals(info.resultCode))
				{
					store(command, result);
					mListener.onHttpRequestSucess(info, result);
				}
				else
				{
					mListener.onHttpRequestError(info);
				}
			}
		}.execute();
	}

	// 응답 읽기. XML 이 아니면 ERROR_ERROR_PAGE (로그인 페이지 등).
	private Object parse(String command, String xml, ResponseInfo info)
	{
		try
		{
			Element root = NAXmlParser.parserResult(xml, info);
			// A non-success code set by parserResult is kept, and no body data is read.
			if(!NAHttpDefine.SUCCESS.equals(info.resultCode))
				return null;

			// Other commands, such as version check and logout, give a null result even on
			// success, and store does nothing for them.
			if(command.equals(NAHttpDefine.CMD_LANG_LIST))
				return NAXmlParser.parserLangList(root);
			else if(command.equals(NAHttpDefine.CMD_AFFILIATES_LIST))
				return NAXmlParser.parserAffiliatesList(root);
			else if(command.equals(NAHttpDefine.CMD_LOGIN))
				return NAXmlParser.parserLogin(root, info);
		}
		catch(Exception e)
		{
			info.resultCode = NAHttpDefine.ERROR_ERROR_PAGE;
		}
		return null;
	}

	// 성공한 응답을 DataStore / PropertyDataStore 에 저장한다.
	@SuppressWarnings("unchecked")
	private void store(String command, Object result)
	{
		if(command.equals(NAHttpDefine.CMD_LANG_LIST))
		{
			// The list is emptied before it is filled, so repeated requests don't duplicate
			// entries; the broadcast follows, so receivers read the new list.
			DataStore.getLangaugeList().removeAll();
			DataStore.getLangaugeList().getLangaugeList().addAll((ArrayList<Langauge>)result);

			BroadcastMessageManager.getInstance().setBroadcastContext(mActivity);
			BroadcastMessageManager.GeneralBroadcastCreator gen = BroadcastMessageManager.getInstance().getGeneralBroadcastCreator();
			gen.getMessageSender().sendMessage(gen.new GeneralBroadcastMessage("SetLanguageValue"));
		}
		else if(command.equals(NAHttpDefine.CMD_AFFILIATES_LIST))
		{
			DataStore.getAffiliatesDeptList().removeAll();
			DataStore.getAffiliatesDeptList().getAffiliatesDeptList().addAll((ArrayList<AffiliatesDept>)result);
		}
		else if(command.equals(NAHttpDefine.CMD_LOGIN))
		{
			LoginHandler handler = (LoginHandler)result;

			PropertyDataStore.getInstance().GwVer = handler.gwVer;
			// 업로드 서버. 응답에 없으면 로그인한 서버.
			DataStore.MobileDomain = handler.mobileDomain.length() > 0 ? handler.mobileDomain : DataStore.Domain;
			DataStore.MobileEmailDomain = handler.mobileEmailDomain;
			PropertyDataStore.getInstance().setDeptID(handler.deptId);
			PropertyDataStore.getInstance().setDeptName(handler.deptName);
			PropertyDataStore.getInstance().setAutoLoginYN(handler.autoLoginYN);

			// Cleared and refilled rather than replaced, so code holding this list object sees the
			// new departments.
			DataStore.getUserDeptList().getUserDeptList().clear();
			DataStore.getUserDeptList().getUserDeptList().addAll(handler.userDeptList);
		}
	}
}
