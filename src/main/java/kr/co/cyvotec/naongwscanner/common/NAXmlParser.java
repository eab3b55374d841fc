/*
 * Turns server XML responses into ResponseInfo fields and data objects. parserResult parses the
 * string once and returns the root element. The list and login parsers take that root, so callers
 * parse first and then pass the element on. parserFileUploadResult wraps parserResult and maps any
 * failure to an error code instead of throwing.
 */
package kr.co.cyvotec.naongwscanner.common;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import kr.co.cyvotec.naongwscanner.datastore.AffiliatesDept;
import kr.co.cyvotec.naongwscanner.datastore.Langauge;
import kr.co.cyvotec.naongwscanner.datastore.UserDepartment;
import kr.co.cyvotec.naongwscanner.http.LoginHandler;
import kr.co.cyvotec.naongwscanner.http.NAHttpDefine;
import kr.co.cyvotec.naongwscanner.http.ResponseInfo;

/**
 * 서버 응답 XML 파서. 응답은 모두 <result code=".." msg=".."> 로 시작한다.
 */
public class NAXmlParser
{
	// 결과 코드와 메시지를 읽고 루트를 돌려준다. <result> 가 아니면 예외.
	public static Element parserResult(String xml, ResponseInfo info) throws Exception
	{
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();

		// A parse error or a root other than result throws before info is touched, so info keeps
		// its earlier values on those paths.
		if(!"result".equals(root.getTagName()))
			throw new Exception("not a result : " + root.getTagName());

		info.retXmlData = xml;
		// getAttribute returns an empty string, not null, for an absent attribute, so these fields
		// are never null after success.
		info.resultCode = root.getAttribute("code");
		info.resultMsg = root.getAttribute("msg");
		info.appVer = root.getAttribute("appVer");
		info.updateYn = root.getAttribute("updateYn");
		return root;
	}

	// 업로드 결과. 읽을 수 없는 응답은 ERROR_ERROR_PAGE.
	public static void parserFileUploadResult(String xml, ResponseInfo info)
	{
		try
		{
			parserResult(xml, info);
		}
		catch(Exception e)
		{
			// resultMsg is blanked so no stale message goes with the error code.
			info.resultCode = NAHttpDefine.ERROR_ERROR_PAGE;
			info.resultMsg = "";
		}
	}

	public static ArrayList<Langauge> parserLangList(Element root)
	{
		ArrayList<Langauge> list = new ArrayList<Langauge>();
		// getElementsByTagName searches all descendants, so lang elements at any depth are
		// collected in document order.
		NodeList nodes = root.getElementsByTagName("lang");
		for(int i = 0; i < nodes.getLength(); i++)
		{
			Element e = (Element)nodes.item(i);
			list.add(new Langauge(e.getAttribute("code"), e.getAttribute("name")));
		}
		return list;
	}

	public static ArrayList<AffiliatesDept> parserAffiliatesList(Element root)
	{
		ArrayList<AffiliatesDept> list = new ArrayList<AffiliatesDept>();
		NodeList nodes = root.getElementsByTagName("affiliate");
		for(int i = 0; i < nodes.getLength(); i++)
		{
			Element e = (Element)nodes.item(i);
			// 추가 도메인이 없으면 null (회사 URL 을 바꾸지 않는다).
			String domain = e.getAttribute("additionlDomain");
			list.add(new AffiliatesDept(e.getAttribute("deptId"), e.getAttribute("deptName"), e.getAttribute("cmpId"),
					e.getAttribute("additionText"), domain.length() == 0 ? null : domain));
		}
		return list;
	}

	public static LoginHandler parserLogin(Element root, ResponseInfo info)
	{
		LoginHandler handler = new LoginHandler();
		// With no login element, item(0) is null and the attribute reads below throw
		// NullPointerException.
		Element login = (Element)root.getElementsByTagName("login").item(0);

		handler.pushMode = login.getAttribute("pushMode");
		// Prefixing "0" lets an empty attribute parse as 0; for example "3" becomes "03", which is
		// 3. Non-digit text still throws NumberFormatException.
		handler.gwVer = Integer.parseInt("0" + login.getAttribute("gwVer"));
		handler.mobileDomain = login.getAttribute("mobileDomain");
		handler.mobileEmailDomain = login.getAttribute("emailDomain");
		handler.deptId = login.getAttribute("deptId");
		handler.deptName = login.getAttribute("deptName");
		// An empty autoLoginYN keeps the handler's existing value, which is then copied into info
		// either way.
		if(login.getAttribute("autoLoginYN").length() > 0)
			handler.autoLoginYN = login.getAttribute("autoLoginYN");
		info.autoLoginYN = handler.autoLoginYN;
		info.empId = login.getAttribute("empId");

		NodeList nodes = root.getElementsByTagName("dept");
		for(int i = 0; i < nodes.getLength(); i++)
		{
			Element e = (Element)nodes.item(i);
			handler.userDeptList.add(new UserDepartment(e.getAttribute("id"), e.getAttribute("name"), e.getAttribute("selectYN")));
		}
		return handler;
	}
}
