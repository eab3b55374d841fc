package kr.co.cyvotec.naongwscanner.http;

import android.app.Activity;

import kr.co.cyvotec.naongwscanner.datastore.PropertyDataStore;

/**
 * 그룹웨어 OpenAPI. 요청과 응답은 기존 API 와 같고 경로만 다르다.
 */
public class HttpOpenAPIConnManager extends HttpConnectionManager
{
	public HttpOpenAPIConnManager(Activity activity)
	{
		super(activity);
	}

	@Override
	protected String getPath(String name)
	{
		return "/ekp/openapi/" + name + ".do";
	}

	// 서버가 OpenAPI 를 지원하는지 확인한다.
	public void requestOpenAPICheck(String server)
	{
		request(NAHttpDefine.CMD_OPENAPI_CHECK, server, "check", makeParams());
	}

	public void requestGetLogin(String server)
	{
		request(NAHttpDefine.CMD_GET_LOGIN, server, "getLogin", makeParams("userId", PropertyDataStore.getInstance().getUserId()));
	}
}
