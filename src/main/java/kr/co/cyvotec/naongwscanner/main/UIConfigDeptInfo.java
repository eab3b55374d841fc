/*
 * Shows the user's departments in a single-choice list and, after the user confirms, logs in again
 * under the chosen department. onCreate builds one row per department from DataStore's user
 * department list. Tapping a row keeps only that row flagged and holds its id and name in mDeptId
 * and mDeptName, which start out as the stored department. Confirming the relogin dialog writes
 * that choice to PropertyDataStore, and for an affiliate department with an additional domain it
 * also writes the company URL. requestRelogin then sends the login request behind a progress bar;
 * success opens the scan image list as a fresh task, and an error restarts the app.
 */
package kr.co.cyvotec.naongwscanner.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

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
import kr.co.cyvotec.naongwscanner.datastore.UserDepartment;
import kr.co.cyvotec.naongwscanner.http.HttpCommandProc;
import kr.co.cyvotec.naongwscanner.http.HttpConnectionListener;
import kr.co.cyvotec.naongwscanner.http.ResponseInfo;
import kr.co.cyvotec.naongwscanner.model.UIConfigDeptInfoAdapter;
import kr.co.cyvotec.naongwscanner.model.UIConfigDeptListItem;

public class UIConfigDeptInfo extends BaseActivity implements View.OnClickListener {
	public static final String Tag = "UIConfigDeptInfo";

	private ListView mlistview;
    private Button mBtnRelogin;
    private ProgressBar mpProgressBar;
	/**
	 * Row models handed to the adapter by reference, so changing an item's flag and calling
	 * notifyDataSetChanged is enough to redraw the selection.
	 */
	private ArrayList<UIConfigDeptListItem> mVisibleItemList = null;
    private UIConfigDeptInfoAdapter mAdapter;
	/**
	 * Started at the end of onCreate and stopped in onDestroy, so the logout listener is active
	 * for the whole life of the screen.
	 */
	private BroadcastMessageReceiver mMessageReceiver = new BroadcastMessageReceiver(this);

    /**
     * The pending choice, seeded from the stored department so that confirming without a tap
     * re-logs into the current department; it reaches PropertyDataStore only when the user answers
     * Yes.
     */
    private String mDeptId,mDeptName;
	
	@Override
	protected void onResume() {		
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_config_deptinfo);

		findViewById(R.id.back).setOnClickListener(this);
        mBtnRelogin = (Button) findViewById(R.id.btn_relogin);
        mBtnRelogin.setOnClickListener(this);

        mDeptId = PropertyDataStore.getInstance().getDeptID();
        mDeptName = PropertyDataStore.getInstance().getDeptName();

		mlistview = (ListView) findViewById(R.id.dept_list);
        mpProgressBar = (ProgressBar)findViewById(R.id.prb_relogin);
		
		Log.d(Tag, "onCreate : mUserDeptList " + PropertyDataStore.getInstance().mUserDeptList);
		mVisibleItemList = new ArrayList<UIConfigDeptListItem>();

		ArrayList<UserDepartment> items = DataStore.getUserDeptList().getUserDeptList();
		int size = items.size();
		for(int i= 0; i< size; i++) {
			UserDepartment dept = items.get(i);
			
			// Any flag other than exactly "N" counts as selected, so "Y", "y" and an empty string
			// all show the row as chosen.
			boolean selectyn = !dept.getSelectYN().equals("N");
			
			mVisibleItemList.add(new UIConfigDeptListItem(dept.getId(), dept.getName(), selectyn));
		}
		mAdapter = new UIConfigDeptInfoAdapter(mVisibleItemList);		
		mlistview.setAdapter(mAdapter);
		
		mlistview.setDividerHeight(0);		
		// The ListView choice mode is set, but the click handler also keeps the selection itself
		// by flagging exactly one item.
		mlistview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);		
		mlistview.setOnItemClickListener(mItemClickListener);
		
		mMessageReceiver.addListener(mLogoutReceiver);
		mMessageReceiver.startReceive();
	}	
	
	@Override
	protected void onDestroy() {
		// Balances the startReceive call in onCreate so the listener stops after the activity is
		// gone.
		if (mMessageReceiver != null)
			mMessageReceiver.stopReceive();
		super.onDestroy();
	}
	

	/**
	 * Clears the flag on every row; it runs before the tapped row is flagged, so at most one row
	 * stays selected.
	 */
	private void initSelect() {
		int size = mVisibleItemList.size();
		for (int i = 0; i< size; i++) {
			UIConfigDeptListItem item = mVisibleItemList.get(i);
			item.setSelectyn(false);
		}
	}
		

	/**
	 * Closes this screen when a broadcast named "UILoginLogout" is received.
	 */
	private BroadcastMessageListener mLogoutReceiver = 
			new BroadcastMessageListener("UILoginLogout", BroadcastMessageManager.getInstance().getGeneralBroadcastCreator()) {
		@Override
		public void onReceive(BroadcastMessage message) {
			finish();
		}
	};

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			Log.d(Tag, position + " ");
			
			// The order matters: without clearing first, the previously selected row would also
			// stay flagged.
			initSelect();
			mVisibleItemList.get(position).setSelectyn(true);
            mDeptId = mVisibleItemList.get(position).getId();
            mDeptName = mVisibleItemList.get(position).getName();

            mAdapter.notifyDataSetChanged();
		}
	};	

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
    	{
    	case R.id.back:
    		finish();    		
    		break; 

            case R.id.btn_relogin:
                AlertDialog.Builder ad = new AlertDialog.Builder(UIConfigDeptInfo.this);
                ad.setTitle(getResources().getString(R.string.Config_SetRelogin));       // 제목 설정
                ad.setMessage(getResources().getString(R.string.Config_SetRelogin_ment));   // 내용 설정

                ad.setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // mDeptId is null here only when the stored department id was null and no
                        // row was tapped; in that case nothing is saved and no relogin starts.
                        if(mDeptId == null) return;
                        PropertyDataStore.getInstance().setDeptID(mDeptId);
                        PropertyDataStore.getInstance().setDeptName(mDeptName);

                        // 선택한 ID 가 추가 도메인 부서  인경우
                        ArrayList<AffiliatesDept> AffiliatesDeptlist = DataStore.getAffiliatesDeptList().getAffiliatesDeptList();
                        int count = AffiliatesDeptlist.size();
                        for(int i=0; i<count;i++) {
                            AffiliatesDept dept = AffiliatesDeptlist.get(i);
                            // Linear search by department id. The first match ends the loop, and a
                            // match without an additional domain leaves the current company URL
                            // unchanged.
                            if(mDeptId.equals(dept.getDeptId())) {
                                if(dept.getAdditionlDomain() != null)
                                    PropertyDataStore.getInstance().setCompanyURL(dept.getAdditionlDomain());

                                break;
                            }
                        }

                        // 선택한 부서 정보로 다시 로긴
                        requestRelogin();
                    }
                });

                ad.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                ad.create().show();
                break;
    	}
	}

    @Override
    public void onBackPressed() {
        // While the progress bar is visible the relogin request is still running, so Back is
        // ignored and the screen cannot close mid-login.
        if(mpProgressBar != null && mpProgressBar.getVisibility() == View.VISIBLE) return;
        else
            finish();
    }

    private void requestRelogin() {
        // Every value is read back from PropertyDataStore, so this method must run after the
        // dialog has stored the new department id and any company URL.
        String domaion = PropertyDataStore.getInstance().getCompanyURL();
        String user = PropertyDataStore.getInstance().getUserId();
        String password = PropertyDataStore.getInstance().getUserPw();
        String deptid = PropertyDataStore.getInstance().getDeptID();
        DataStore.Domain = domaion;
        DataStore.URL.UpdateUrl();

        mpProgressBar.setVisibility(View.VISIBLE);
        // Both callbacks hop to the UI thread with runOnUiThread before touching views, because
        // they are not assumed to run on it.
        HttpCommandProc.getInstance().reqGwLogin(user, password, domaion, deptid, "", this, 100, new HttpConnectionListener() {
            @Override
            public void onHttpRequestSucess(ResponseInfo result, Object tag) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mpProgressBar.setVisibility(View.GONE);
                        // 로그인 성공
                        Intent intent = new Intent(UIConfigDeptInfo.this, UIScanImageList.class);
                        // NEW_TASK combined with CLEAR_TASK drops the existing back stack, so the
                        // scan image list becomes the only screen; finish also closes this one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();
                    }
                });
            }

            @Override
            public void onHttpRequestError(ResponseInfo result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a failed login the app is restarted instead of leaving the user here
                        // with the new department already stored.
                        CommonFun.restartApp(mActivity);
                        mpProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }
}
