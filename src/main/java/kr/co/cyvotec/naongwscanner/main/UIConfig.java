/*
 * Settings screen that shows stored preferences (login id, department, language, start menu, mail
 * client, auto-login, push) and writes changes back to PropertyDataStore or MyAppInfo. Labels are
 * refreshed in onResume, and again when named broadcasts arrive through a BroadcastMessageReceiver
 * that starts in onCreate and stops in onDestroy. Logout, relogin and exit broadcasts close the
 * screen. Picking a language in the selection dialog calls onSelect, which logs in again with the
 * stored credentials. Success restarts the task on the scan image list; failure restarts the app.
 */
package kr.co.cyvotec.naongwscanner.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.cyvotec.broadcast.BroadcastMessage;
import kr.co.cyvotec.broadcast.BroadcastMessageListener;
import kr.co.cyvotec.broadcast.BroadcastMessageReceiver;
import kr.co.cyvotec.naongwscanner.R;
import kr.co.cyvotec.naongwscanner.common.BroadcastMessageManager;
import kr.co.cyvotec.naongwscanner.common.CommonFun;
import kr.co.cyvotec.naongwscanner.common.MyAppInfo;
import kr.co.cyvotec.naongwscanner.datastore.AffiliatesDept;
import kr.co.cyvotec.naongwscanner.datastore.DataStore;
import kr.co.cyvotec.naongwscanner.datastore.Langauge;
import kr.co.cyvotec.naongwscanner.datastore.PropertyDataStore;
import kr.co.cyvotec.naongwscanner.dialog.DialogSelectInterface;
import kr.co.cyvotec.naongwscanner.dialog.UISelectLanguageDlg;
import kr.co.cyvotec.naongwscanner.dialog.UIStartMenuSelectDlg;
import kr.co.cyvotec.naongwscanner.http.HttpCommandProc;
import kr.co.cyvotec.naongwscanner.http.HttpConnectionListener;
import kr.co.cyvotec.naongwscanner.http.ResponseInfo;

public class UIConfig extends Activity implements View.OnClickListener, DialogSelectInterface  {
	
	private static final String Tag = "UIConfig";
	
	TextView mTextViewLoginID;
	TextView mTextViewSelectLang;
	TextView mTextViewStartMenu;
	TextView mTextViewSelectEmail;
	TextView mTextViewLSelectDept;
	
	
	CheckBox mChkAutoLogin;
	CheckBox mChkC2DMPush;
	
	
	/**
	 * Passes every message to the listeners added in onCreate; it receives only between
	 * startReceive and stopReceive.
	 */
	private BroadcastMessageReceiver mMessageReceiver = new BroadcastMessageReceiver(this);
	
	private BroadcastMessageListener mLogoutReceiver = new BroadcastMessageListener(
			"UILoginLogout",
			BroadcastMessageManager.getInstance().getGeneralBroadcastCreator()) {
		@Override
		public void onReceive(BroadcastMessage message) {
			finish();
		}
	};
	
	private BroadcastMessageListener mApplicationExitReceiver = new BroadcastMessageListener(
			"ApplicationExit",
			BroadcastMessageManager.getInstance().getGeneralBroadcastCreator()) {
		@Override
		public void onReceive(BroadcastMessage message) {
			finish();
		}
	};
	
	private BroadcastMessageListener mSetLanguageValue = new BroadcastMessageListener(
			"SetLanguageValue",
			BroadcastMessageManager.getInstance().getGeneralBroadcastCreator()) {
		@Override
		public void onReceive(BroadcastMessage message) {
			updateLanguageName();
		}
	};
	
	private BroadcastMessageListener mReloginReceiver = new BroadcastMessageListener(
			"UILoginRelogin",
			BroadcastMessageManager.getInstance().getGeneralBroadcastCreator()) {
		@Override
		public void onReceive(BroadcastMessage message) {
			finish();
		}
	};
	private BroadcastMessageListener mSetStartMenuSelect = new BroadcastMessageListener(
			"SetStartMenuSelect",
			BroadcastMessageManager.getInstance().getGeneralBroadcastCreator()) {
		@Override
		public void onReceive(BroadcastMessage message) {
			updateStartMenuName();
		}
	};
	private ProgressBar mProgressBar;
	
	public void updateLanguageName() {
		// With an empty language list the generic Login_Language string is shown instead of a
		// name.
		if (DataStore.getLangaugeList().size() == 0 ) {
			mTextViewSelectLang.setText(getString(R.string.Login_Language));
		}
		else {
			String selectLangCode = PropertyDataStore.getInstance().getLoginSelectLangCode();
			ArrayList<Langauge> langList = DataStore.getLangaugeList().getLangaugeList();
			
			// Defaults to the first entry, so a stored code matching no entry still shows a name.
			// For example, a stored "fr" with codes [en, ja] shows the name for en.
			String selectLangName = langList.get(0).getName();
			for(int i=0; i < langList.size(); i++) {
				Langauge langauge = langList.get(i);
				String langCode = langauge.getCode();
				if(selectLangCode.equals(langCode)) {
					selectLangName = langauge.getName();
					break;
				}
			}		
			mTextViewSelectLang.setText(selectLangName);
		}
	}
	
	public void updateStartMenuName() {
		int startMenuIdx = PropertyDataStore.getInstance().getStartMenuSelectIndex();
		String originStr = null;
		
		// Only indexes 0 and 1 map to strings; any other index leaves originStr null.
		switch (startMenuIdx) {
			case 0: originStr = getString(R.string.Config_SetStartScreenHome); break;
			case 1: originStr = getString(R.string.Config_Shortcut); break;
		}
		mTextViewStartMenu.setText(originStr);
	}
	
	// 이메일 클라이언트 인덱스에 따라 이메일 클라이언트 문자열을 변경한다.
	public void updateEmailClientName() {
		int emailClientIdx = PropertyDataStore.getInstance().getEmailClientIdx();
		String originStr = null;
		
		// Same mapping rule as the start menu: only 0 and 1 give a label.
		switch (emailClientIdx) {
			case 0: originStr = getString(R.string.Config_SetSendMailClient); break;
			case 1: originStr = getString(R.string.Config_SetSendMailWebMail); break;
		}
		mTextViewSelectEmail.setText(originStr);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, before the labels below are read, so they use the same resources
		// as updateLanguageName.
		DataStore.getLangaugeList().setLocale(getBaseContext(), 0);
		updateLanguageName();
		updateEmailClientName();
		updateStartMenuName();
		
		boolean isAutoChecked = PropertyDataStore.getInstance().getIsAutoLogin();
		mChkAutoLogin.setChecked(isAutoChecked);
		boolean isChecked = MyAppInfo.getInstance().isC2DMPushEnable;
		mChkC2DMPush.setChecked(isChecked);
		
		// Looks up the stored department id in the affiliate list. A matching entry's non-empty
		// addition text wins; otherwise, or with no match, the stored department name is shown.
		String deptId = PropertyDataStore.getInstance().getDeptID();
		ArrayList<AffiliatesDept> list = DataStore.getAffiliatesDeptList().getAffiliatesDeptList();
		String addTitle = null;
		for(int i = 0; i<list.size();i++) {
			AffiliatesDept dept = list.get(i);
			if(deptId.equals(dept.getDeptId())) {
				addTitle = dept.getAdditionText();
				break;
			}
		}

		if(addTitle!=null && !addTitle.isEmpty()) {
			mTextViewLSelectDept.setText(addTitle);
		}
		else {
			mTextViewLSelectDept.setText(PropertyDataStore.getInstance().getDeptName());
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		DataStore.getLangaugeList().setLocale(getBaseContext(), 0);
		
		setContentView(R.layout.ui_config);
		

		findViewById(R.id.btn_prev).setOnClickListener(this);
		findViewById(R.id.language).setOnClickListener(this);
		findViewById(R.id.startMenuSelect).setOnClickListener(this);
		findViewById(R.id.loginsession).setOnClickListener(this);
		findViewById(R.id.chk_file_upload).setOnClickListener(this);
		findViewById(R.id.email_client).setOnClickListener(this);
		findViewById(R.id.config_alarm).setOnClickListener(this);
		findViewById(R.id.login_deptinfo).setOnClickListener(this);
		
		
		mTextViewLoginID = (TextView) findViewById(R.id.txt_loginID);
		mTextViewLSelectDept = (TextView) findViewById(R.id.txt_select_dept);
		mTextViewSelectLang = (TextView) findViewById(R.id.txt_lang);
		mTextViewSelectEmail = (TextView) findViewById(R.id.email_client_value);
		mTextViewStartMenu = (TextView) findViewById(R.id.txt_start_menu);
		
		// The chk_file_upload view is the auto-login checkbox; onClick reads it under the same id.
		mChkAutoLogin = (CheckBox) findViewById(R.id.chk_file_upload);
		mChkAutoLogin.setButtonDrawable(R.drawable.checkbox);		
		mChkC2DMPush = (CheckBox) findViewById(R.id.config_alarm);
		mChkC2DMPush.setButtonDrawable(R.drawable.checkbox);		
		
		mProgressBar = (ProgressBar)findViewById(R.id.prb_relogin);
		
		mMessageReceiver.addListener(mLogoutReceiver);
		mMessageReceiver.addListener(mApplicationExitReceiver);
		mMessageReceiver.addListener(mSetLanguageValue);
		mMessageReceiver.addListener(mReloginReceiver);	
		mMessageReceiver.addListener(mSetStartMenuSelect);
		// Started after every listener is added; onDestroy stops it, so broadcasts reach this
		// screen only while it exists.
		mMessageReceiver.startReceive();
		
		mTextViewLoginID.setText(PropertyDataStore.getInstance().getUserId());		
	}

	@Override
	protected void onDestroy() {
		mMessageReceiver.stopReceive();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		updateLanguageName();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		Log.d(Tag, "onclick config_alarm v.getID() " + v.getId());
		switch (v.getId()) {
		case R.id.btn_prev:
			finish();
			break;
		case R.id.language:
			new UISelectLanguageDlg(this);
			break;
		case R.id.startMenuSelect:
			new UIStartMenuSelectDlg(this);
			break;
		case R.id.loginsession:
			intent = new Intent(this,UIConfigLoginInfo.class);
			startActivityForResult(intent,2006);
			break;
		// The checkbox has already toggled when the click arrives, so its current state is the new
		// preference.
		case R.id.chk_file_upload:
			Log.d(Tag, "onclick config_mChkAutoLogin.isChecked() " + mChkAutoLogin.isChecked());
			if(mChkAutoLogin.isChecked()) {
				PropertyDataStore.getInstance().setIsAutoLogin(true);
			}
			else {
				PropertyDataStore.getInstance().setIsAutoLogin(false);
			}
			break;
		// Stores the push flag and broadcasts a register or unregister action for whichever
		// component handles push.
		case R.id.config_alarm: {
			if(mChkC2DMPush.isChecked()) {
				MyAppInfo.getInstance().isC2DMPushEnable = true;
				intent = new Intent("kr.co.cyvotec.naongw.action.c2dm.register");
			}
			else {
				MyAppInfo.getInstance().isC2DMPushEnable = false;
				intent = new Intent("kr.co.cyvotec.naongw.action.c2dm.unregister");
			}
			sendBroadcast(intent);
		} break;
		case R.id.login_deptinfo: {
			startActivityForResult(new Intent(this,UIConfigDeptInfo.class),2012);
		} break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(Tag, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode );
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Only SetLanguage triggers a relogin; every other selection is ignored.
	 */
	@Override
	public void onSelect(int selecteIndex) {
		if(selecteIndex == SetLanguage) {
			requestRelogin();
		}
	}
	
	/**
	 * Reuses the credentials and department saved at login. DataStore.Domain is assigned before
	 * UpdateUrl so the refresh runs with the stored company URL in place. The progress bar stays
	 * visible until a callback hides it.
	 */
	private void requestRelogin() {
		String companyurl	= PropertyDataStore.getInstance().getCompanyURL();
		String loginid		= PropertyDataStore.getInstance().getUserId();
		String passwd		= PropertyDataStore.getInstance().getUserPw();
		String deptid		= PropertyDataStore.getInstance().getDeptID();
					
		DataStore.Domain = companyurl;
		DataStore.URL.UpdateUrl();
		mProgressBar.setVisibility(View.VISIBLE);		
		HttpCommandProc.getInstance().reqGwLogin(
				loginid, 
				passwd, 
				companyurl, 
				deptid, 
				"", this, 200L, 
				new HttpConnectionListener() {
					
					@Override
					public void onHttpRequestSucess(final ResponseInfo responseInfo, final Object userdata) {
						// Callbacks hop to the UI thread because they touch views and start
						// activities.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgressBar.setVisibility(View.GONE);
								Intent intent = new Intent(UIConfig.this, UIScanImageList.class);
				                // NEW_TASK with CLEAR_TASK drops this screen and everything under
				                // it, so the list opens as the only activity; finish then ends
				                // this instance.
				                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				                startActivity(intent);
				                finish();
							}
						});
					}
					
					@Override
					public void onHttpRequestError(final ResponseInfo responseInfo) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Any login error restarts the app rather than keeping the
								// settings screen open.
								CommonFun.restartApp(UIConfig.this);
								mProgressBar.setVisibility(View.GONE);
							}
						});
					}
				});		
	}
}
