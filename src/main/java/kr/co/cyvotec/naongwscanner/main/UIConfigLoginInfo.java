/*
 * Shows the logged-in user id and a department label, with back and logout buttons. onResume
 * refreshes both texts each time the screen appears. It looks up the stored department id among
 * the affiliate departments and shows that entry's additional text when it is non-empty, otherwise
 * the stored department name. Three broadcast listeners, for logout, application exit and relogin,
 * each close the screen; they are registered in onCreate and the receiver is stopped in onDestroy.
 * A child result of 3002 is passed up to this screen's caller, and a configuration change sends a
 * "ScreenChangedReceiver" broadcast.
 */
package kr.co.cyvotec.naongwscanner.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.cyvotec.broadcast.BroadcastMessage;
import kr.co.cyvotec.broadcast.BroadcastMessageListener;
import kr.co.cyvotec.broadcast.BroadcastMessageReceiver;
import kr.co.cyvotec.naongwscanner.R;
import kr.co.cyvotec.naongwscanner.common.BroadcastMessageManager;
import kr.co.cyvotec.naongwscanner.common.CommonFun;
import kr.co.cyvotec.naongwscanner.datastore.AffiliatesDept;
import kr.co.cyvotec.naongwscanner.datastore.DataStore;
import kr.co.cyvotec.naongwscanner.datastore.PropertyDataStore;

public class UIConfigLoginInfo extends BaseActivity implements View.OnClickListener {
    public static final String Tag = "UIConfigLoginInfo";
	TextView mLoginID;
	TextView mDeptName;
    private BroadcastMessageReceiver mMessageReceiver = new BroadcastMessageReceiver(this);

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_config_logininfo);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
		mLoginID = (TextView) findViewById(R.id.txt_loginID);
		mDeptName = (TextView) findViewById(R.id.txt_deptID);

        mMessageReceiver.addListener(mLogoutReceiver);
        mMessageReceiver.addListener(mApplicationExitReceiver);
        mMessageReceiver.addListener(mReloginReceiver);
        mMessageReceiver.startReceive();
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Points the broadcast manager at this activity before the sender is fetched, so the
        // message is sent through the current context.
        BroadcastMessageManager.getInstance().setBroadcastContext(this);
        BroadcastMessageManager.GeneralBroadcastCreator gbc =
                BroadcastMessageManager.getInstance().getGeneralBroadcastCreator();
        gbc.getMessageSender().sendMessage(
                gbc.new GeneralBroadcastMessage("ScreenChangedReceiver"));
    }
	
	@Override
	public void onResume() {
		super.onResume();

        Log.d(Tag, "DeptID : " + PropertyDataStore.getInstance().getDeptID());
        Log.d(Tag, "DeptName : " + PropertyDataStore.getInstance().getDeptName());

		// The texts are set here rather than in onCreate so a department changed on another screen
		// shows up when the user returns.
		mLoginID.setText(PropertyDataStore.getInstance().getUserId());

        String deptid = PropertyDataStore.getInstance().getDeptID();
        String additionText = null;

        ArrayList<AffiliatesDept> AffiliatesDeptlist = DataStore.getAffiliatesDeptList().getAffiliatesDeptList();
        int count = AffiliatesDeptlist.size();
        for(int i=0; i<count;i++) {
            AffiliatesDept dept = AffiliatesDeptlist.get(i);
            // The first affiliate entry with the same id wins; for example, a stored id matching
            // the second entry stops the loop at i = 1.
            if(deptid.equals(dept.getDeptId())) {
                additionText = dept.getAdditionText();
                break;
            }
        }

        // A null or empty additional text falls back to the stored department name.
        if(additionText != null && !additionText.isEmpty())
            mDeptName.setText(additionText);
        else
            mDeptName.setText(PropertyDataStore.getInstance().getDeptName());
	}
	
	@Override
	protected void onDestroy() {
        if (mMessageReceiver != null)
            mMessageReceiver.stopReceive();
		super.onDestroy();
	}
		

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(Tag, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);

		super.onActivityResult(requestCode, resultCode, data);
		
		// A 3002 result is forwarded with this activity's own intent and the screen closes, so the
		// code reaches this screen's caller as well.
		if(resultCode == 3002) {
			setResult(3002, getIntent());

			finish();
		}
	}


    @Override
    public void onClick(View v)  {
		switch (v.getId()) 
    	{
    	case R.id.back: 
    		finish();    		
    		break;

        case R.id.btn_logout:
            // The dialog only opens here; this screen itself closes through mLogoutReceiver when a
            // "UILoginLogout" broadcast arrives.
            CommonFun.showAppLogoutDlg(this);
            break;
    	}
	}

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * This listener and the two below all just call finish(), so any of the three broadcast names
     * closes the screen.
     */
    private BroadcastMessageListener mLogoutReceiver = new BroadcastMessageListener("UILoginLogout", BroadcastMessageManager.getInstance().getGeneralBroadcastCreator()) {
        @Override
        public void onReceive(BroadcastMessage message) {
            finish();
        }
    };

    private BroadcastMessageListener mApplicationExitReceiver = new BroadcastMessageListener("ApplicationExit", BroadcastMessageManager.getInstance().getGeneralBroadcastCreator()) {
        @Override
        public void onReceive(BroadcastMessage message) {
            finish();
        }
    };


    private BroadcastMessageListener mReloginReceiver = new BroadcastMessageListener("UILoginRelogin", BroadcastMessageManager.getInstance().getGeneralBroadcastCreator()) {
        @Override
        public void onReceive(BroadcastMessage message) {
            finish();
        }
    };

}
