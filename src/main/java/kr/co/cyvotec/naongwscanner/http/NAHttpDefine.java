/*
 * Constants for the HTTP layer: command names, server result codes and connection state numbers.
 */
package kr.co.cyvotec.naongwscanner.http;

public class NAHttpDefine
{
	/**
	 * Command identifiers are Strings, so compare them with equals, not ==.
	 */
	public  static final String CMD_GET_LOGIN							= "CMD_GET_LOGIN";
	
	public  static final String CMD_AFFILIATES_LIST						= "AFFILIATES_LIST";
	public  static final String CMD_LANG_LIST							= "LANG_LIST";
	public  static final String CMD_LOGIN								= "LOGIN";
	public  static final String CMD_RELOGIN								= "CMD_RELOGIN";	
	public  static final String CMD_LOGOUT								= "LOGOUT";
	public  static final String CMD_MENU_LIST							= "MENU_LIST";
	public  static final String CMD_BADGE_COUNT							= "CMD_BADGE_COUNT";
	public  static final String CMD_GWCOUNT								= "CMD_GWCOUNT";
	
	public  static final String CMD_VER_CHECK							= "VER_CHECK";
	public  static final String CMD_OPENAPI_CHECK						= "CMD_OPENAPI_CHECK";
	
	public  static final String CMD_PUSH_REGISTER						= "CMD_PUSH_REGISTER";
	public  static final String CMD_SEND_PUSH							= "CMD_SEND_PUSH";
	
	/**
	 * Result codes are two-character strings such as "00" and "99", so a resultCode must be
	 * compared as text; "0" is not equal to "00".
	 */
	public  static final String SUCCESS									= "00";
	public  static final String FALILD									= "99";
	
	public  static final String ERROR_DMDINFO_ERROR						= "80";	
	
	public  static final String ERROR_USER_NOT_EXIT				= "01"; 					// User Not Exit.
	public  static final String ERROR_UNKNOWN_MOBILE_USER		= "02";						// Unknown Mobile User.
	public  static final String ERROR_PASSWORD_EXFIRED			= "03";						// Password Expired.
	
	/**
	 * The negative codes are strings too, from "-1" down to "-15".
	 */
	public  static final String ERROR_404							= "-1";						// 404 : Could not find mobile server script.
	public  static final String ERROR_500							= "-2";						// 500 : Mobile Server is temporarily unavailable

	public static final String ERROR_NOT_FOUND						= "-10";
	public static final String ERROR_NOT_PRINT						= "-11";
	public static final String ERROR_UNKNOWN						= "-12";					// Unknow error code
	public static final String ERROR_WEBPAGE_NOT_AVAILABLE			= "-13";
	public static final String ERROR_ERROR_PAGE						= "-14";
	public static final String ERROR_CONNECTION_ERROR				= "-15";
	
	
	/**
	 * States count up from 0: ST_NONE 0, ST_START 1, ST_WRITE 2, ST_READ 3.
	 */
	public static final int ST_NONE								= 0;
	public static final int ST_START								= ST_NONE + 1;
	public static final int ST_WRITE								= ST_START+1;
	public static final int ST_READ								= ST_WRITE+1;
	/**
	 * ST_STOP has the same value as ST_READ, 3, so the two states cannot be told apart by number.
	 */
	public static final int ST_STOP								= ST_READ;
	
	
}
