/*
 * Builds a single-choice dialog of affiliate departments from DataStore, preselecting the entry
 * whose id matches the department id in PropertyDataStore. Picking an entry saves its id and name
 * in PropertyDataStore and sends the "AffiliatesDeptListReceiver" general broadcast. Close and
 * cancel only clear the shared isShowDlg flag. Unlike the other selection dialogs here, the
 * constructor neither creates nor shows the dialog.
 */
package kr.co.cyvotec.naongwscanner.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

import kr.co.cyvotec.naongwscanner.R;
import kr.co.cyvotec.naongwscanner.common.BroadcastMessageManager;
import kr.co.cyvotec.naongwscanner.datastore.AffiliatesDept;
import kr.co.cyvotec.naongwscanner.datastore.DataStore;
import kr.co.cyvotec.naongwscanner.datastore.PropertyDataStore;

public class UISelectAffiliatesDlg extends AlertDialog.Builder
{	
	/**
	 * Static, so one flag is shared by every instance; each way out of the dialog sets it back to
	 * false.
	 */
	static boolean isShowDlg = false;
	
	String[] strList = null;
	int mCheckItem = 0;	
	Context mContext;

	
	public UISelectAffiliatesDlg(Context context) 
	{
		super(context);
		
		mContext = context;
		final ArrayList<AffiliatesDept> affiliatesDeptList = DataStore.getAffiliatesDeptList().getAffiliatesDeptList();
		
		// With no departments, the constructor returns early and the builder has no items or
		// buttons.
		if(affiliatesDeptList.size() == 0)
			return;
		
		strList = new String[affiliatesDeptList.size()];
		for(int cnt=0; cnt<affiliatesDeptList.size(); cnt++)
		{
			strList[cnt] = affiliatesDeptList.get(cnt).getAdditionText();
			// If several entries match, the last match is preselected; if none match, the first
			// entry stays checked.
			if(affiliatesDeptList.get(cnt).getDeptId().equals(PropertyDataStore.getInstance().getDeptID()))
				mCheckItem = cnt;
		}
		
		setSingleChoiceItems(strList, mCheckItem, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick( DialogInterface dialog, int which) 
			{
				isShowDlg = false;
				
				dialog.dismiss();

				AffiliatesDept deptInfo = affiliatesDeptList.get(which);
				if(deptInfo != null)
				{
					PropertyDataStore.getInstance().setDeptID(deptInfo.getDeptId());
					PropertyDataStore.getInstance().setDeptName(deptInfo.getDeptName());
					
					// The broadcast manager is given this dialog's context before the message is
					// built and sent.
					BroadcastMessageManager.getInstance().setBroadcastContext(mContext);			
					BroadcastMessageManager.GeneralBroadcastCreator gen = BroadcastMessageManager.getInstance().getGeneralBroadcastCreator();			
					gen.getMessageSender().sendMessage(gen.new GeneralBroadcastMessage("AffiliatesDeptListReceiver"));
				}
			}
		});
		
		setNegativeButton(mContext.getString(R.string.Close), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				isShowDlg = false;
				
				dialog.dismiss();
			}			
		});
		
		setOnCancelListener(new DialogInterface.OnCancelListener() 
		{			
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				isShowDlg = false;
			}
		});
	}

}
