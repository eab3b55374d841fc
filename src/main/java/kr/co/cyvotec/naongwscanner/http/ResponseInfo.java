/*
 * Mutable holder for one request's result; resultCode, resultMsg, retXmlData, appVer and updateYn
 * start empty, autoLoginYN starts as "Y", and command, deviceCertYN, docId and empId start null.
 */
package kr.co.cyvotec.naongwscanner.http;

public class ResponseInfo
{
	public String command;
	public String deviceCertYN;
	public String docId;
	public String empId;
	
	public String resultCode = "";
	public String resultMsg = "";
	public String autoLoginYN	= "Y";
	
	public String retXmlData = "";

    public String appVer = "";
    public String updateYn = "";

}
