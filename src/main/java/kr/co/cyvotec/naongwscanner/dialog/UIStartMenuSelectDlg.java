/*
 * Shows a two-entry dialog for the start screen, home or shortcut, preselecting the index kept in
 * PropertyDataStore. Choosing an entry stores its index and sends the "SetStartMenuSelect" general
 * broadcast. Close and cancel only clear isShowDlg. The constructor creates and shows the dialog
 * itself.
 */
package kr.co.cyvotec.naongwscanner.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import kr.co.cyvotec.naongwscanner.R;
import kr.co.cyvotec.naongwscanner.common.BroadcastMessageManager;
import kr.co.cyvotec.naongwscanner.datastore.DataStore;
import kr.co.cyvotec.naongwscanner.datastore.PropertyDataStore;

public class UIStartMenuSelectDlg extends AlertDialog.Builder
{	
	static boolean isShowDlg = false;
	
	String[] strList = null;
	int mCheckItem = 0;	
	Activity mAct;

	
	public UIStartMenuSelectDlg(Context context) 
	{
		super(context);
		
		// The stored index is used directly as the checked position, so it has to be 0 or 1 to
		// match the two entries below.
		mCheckItem = PropertyDataStore.getInstance().getStartMenuSelectIndex(); 
		// The context must be an Activity, both for this cast and for the string lookups that
		// follow.
		mAct = (Activity) context;
		DataStore.getLangaugeList().setLocale(mAct.getBaseContext(), 0);
				
		strList = new String[2];
		strList[0] = mAct.getString(R.string.Config_SetStartScreenHome);
		strList[1] = mAct.getString(R.string.Config_Shortcut);
		
		setTitle(mAct.getString(R.string.Config_SetStartScreen));
		setIcon(R.drawable.pop_setup);
		
		setSingleChoiceItems(strList, mCheckItem, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick( DialogInterface dialog, int which) 
			{
				isShowDlg = false;
				
				dialog.dismiss();

				// Index 0 is the home screen and 1 the shortcut, following the order of strList;
				// the broadcast goes out even when the same entry is picked again.
				PropertyDataStore.getInstance().setStartMenuSelectIndex(which);
				
				BroadcastMessageManager.getInstance().setBroadcastContext(mAct);			
				BroadcastMessageManager.GeneralBroadcastCreator gen = BroadcastMessageManager.getInstance().getGeneralBroadcastCreator();			
				gen.getMessageSender().sendMessage(gen.new GeneralBroadcastMessage("SetStartMenuSelect"));
			}
		});
		
		setNegativeButton(mAct.getString(R.string.Close), new DialogInterface.OnClickListener() 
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
		
		AlertDialog ad = create();
		ad.show();
	}

}
