/*
 * Shows a single-choice language dialog built from DataStore's language list, preselecting the
 * code stored as the login language. Choosing a different language opens a Yes/No confirmation. On
 * Yes, the code is saved and the host is told through DialogSelectInterface.SetLanguage, or, if
 * the host does not implement that interface, the app is restarted through CommonFun. The
 * constructor creates and shows the dialog itself.
 */
package kr.co.cyvotec.naongwscanner.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

import kr.co.cyvotec.naongwscanner.R;
import kr.co.cyvotec.naongwscanner.common.CommonFun;
import kr.co.cyvotec.naongwscanner.datastore.DataStore;
import kr.co.cyvotec.naongwscanner.datastore.Langauge;
import kr.co.cyvotec.naongwscanner.datastore.PropertyDataStore;

public class UISelectLanguageDlg extends UiSelectDlg
{	
	static boolean isShowDlg = false;
	
	String[] strList = null;
	int mCheckItem = 0;	
	Activity mAct;

	
	public UISelectLanguageDlg(final Context context) 
	{
		super(context);
		
		// The context must be an Activity; any other Context fails this cast.
		mAct = (Activity) context;
		// Called before any of the resource strings below are looked up.
		DataStore.getLangaugeList().setLocale(mAct.getBaseContext(), 0);		
		
		final ArrayList<Langauge> langlist = DataStore.getLangaugeList().getLangaugeList();
		// An empty list returns before the title, items or buttons are set, so no dialog appears.
		if(DataStore.getLangaugeList().size() == 0)
			return;
		
		strList = new String[langlist.size()];
		for(int cnt=0; cnt<langlist.size(); cnt++)
		{
			strList[cnt] = langlist.get(cnt).getName();
			// The last matching code wins; with no match, the first language stays checked.
			if(langlist.get(cnt).getCode().equals(PropertyDataStore.getInstance().getLoginSelectLangCode()))
				mCheckItem = cnt;
		}
		
		setTitle(mAct.getResources().getString(R.string.Config_SelectLanguage));
		setIcon(R.drawable.pop_setup);
		
		setSingleChoiceItems(strList, mCheckItem, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick( DialogInterface dialog, int which) 
			{
				isShowDlg = false;
				dialog.dismiss();
				
				final String strLangCode = langlist.get(which).getCode();
				
				// Picking the current language again closes the list, with no confirmation and no
				// change.
				if(strLangCode.equals(PropertyDataStore.getInstance().getLoginSelectLangCode()))				
					return;
				
				AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(mAct);		
				confirmBuilder.setIcon(R.drawable.pop_confirm);
				confirmBuilder.setTitle(mAct.getString(R.string.Login_Language));
				confirmBuilder.setMessage(mAct.getString(R.string.Login_LanguageApplay));
				confirmBuilder.setPositiveButton(mAct.getString(R.string.Yes),  new DialogInterface.OnClickListener()
				{				
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// The code is stored before the host is notified or the app restarts, so
						// the new language is already saved on both paths.
						PropertyDataStore.getInstance().setLoginSelectLangCode(strLangCode);
						
						if(listener != null)
							listener.onSelect(DialogSelectInterface.SetLanguage);
						else
							CommonFun.restartApp(mAct);
					}
				} );
				
				confirmBuilder.setNegativeButton(mAct.getString(R.string.No), new DialogInterface.OnClickListener() 
				{						
					// No leaves the stored language as it was; the list dialog has already been
					// dismissed.
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{				
						
					}
				});
				
				AlertDialog ad = confirmBuilder.create();
				ad.show();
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
