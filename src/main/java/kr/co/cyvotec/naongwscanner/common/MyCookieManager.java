package kr.co.cyvotec.naongwscanner.common;

import java.util.List;

/**
 * 로그인 세션 쿠키 보관. 로그인 응답의 Set-Cookie 를 받아 두었다가 업로드 요청의 Cookie 헤더로 보낸다.
 */
public class MyCookieManager
{
	private static String mCookie = "";

	// 보관 중인 세션을 지운다.
	public static void Init()
	{
		mCookie = "";
	}

	// Set-Cookie 헤더들에서 "이름=값" 부분만 모아 보관한다.
	public static void SetCookie(List<String> setCookieHeaders)
	{
		if(setCookieHeaders == null || setCookieHeaders.isEmpty())
			return;

		StringBuilder sb = new StringBuilder();
		for(String header : setCookieHeaders)
		{
			if(sb.length() > 0)
				sb.append("; ");
			sb.append(header.split(";", 2)[0].trim());
		}
		mCookie = sb.toString();
	}

	public static String GetCookie(String url)
	{
		return mCookie;
	}
}
