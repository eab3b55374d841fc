/*
 * Values read from the login reply; any field the parser leaves unset keeps its default here, and
 * store copies the fields into the data stores.
 */
package kr.co.cyvotec.naongwscanner.http;

import java.util.ArrayList;

import kr.co.cyvotec.naongwscanner.datastore.UserDepartment;

/**
 * 로그인 응답 내용. 로그인 성공 시 리스너에 전달된다.
 */
public class LoginHandler
{
	public String pushMode = "";
	public int gwVer = 0;
	public String mobileDomain = "";
	public String mobileEmailDomain = "";
	public String deptId = "";
	public String deptName = "";
	public String autoLoginYN = "Y";
	public ArrayList<UserDepartment> userDeptList = new ArrayList<UserDepartment>();
}
