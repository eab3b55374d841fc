/*
 * Gives subclass activities one integer-keyed dialog entry point. The exit id builds and shows a
 * confirmation directly. The two progress ids open or cancel a single ProgressDialog kept in
 * mProgressDlg, posting that work through runOnUiThread. Every case returns null, so the framework
 * is never handed a Dialog to manage.
 */
package kr.co.cyvotec.naongwscanner.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import kr.co.cyvotec.naongwscanner.R;

public abstract class BaseActivity extends Activity {

	protected static final int DIALOG_ID_EXIT = 1;
	protected static final int DIALOG_ID_SHOW_PROGRESS = 2;
	protected static final int DIALOG_ID_CLOSE_PROGRESS = 3;
	
	protected Activity mActivity;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);
		
		switch(id) {
			case DIALOG_ID_EXIT : {
				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setIcon(R.drawable.pop_confirm);
				adb.setTitle(getString(R.string.app_name));
				adb.setMessage("종료 하시겠습니까?");
				adb.setPositiveButton("예", 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						} );
				adb.setNegativeButton("아니오", null);
				adb.show();
			} break;
			case DIALOG_ID_SHOW_PROGRESS : {
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Returns early while a dialog is still showing, so repeated show requests
						// keep one progress dialog rather than stacking several.
						if(mProgressDlg != null && mProgressDlg.isShowing())
							return;
						
						// a dialog needs the activity's window token, not the base context
						mProgressDlg = new ProgressDialog(BaseActivity.this);
						mProgressDlg.setMessage("로그인중입니다.");
						mProgressDlg.setIndeterminate(true);
						mProgressDlg.setCancelable(true);
						mProgressDlg.show();
						mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								
							}
						});
					}
				});
				
			} break;	
			case DIALOG_ID_CLOSE_PROGRESS : {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The null check covers a close request made before any show created the
						// dialog. After a cancel, isShowing is false, so the next show builds a
						// fresh dialog.
						if(mProgressDlg != null) {
							mProgressDlg.cancel();
						}
					}
				});
			} break;
		}	
		return null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
	}
	
	/**
	 * Shared between the show and close cases; only touched inside runOnUiThread bodies.
	 */
	ProgressDialog mProgressDlg = null;
}
