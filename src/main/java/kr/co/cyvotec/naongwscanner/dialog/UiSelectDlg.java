/*
 * Base select-dialog builder that keeps the context as listener when it implements
 * DialogSelectInterface, and null otherwise.
 */
package kr.co.cyvotec.naongwscanner.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class UiSelectDlg extends AlertDialog.Builder
{
	protected DialogSelectInterface listener = null;
	
	public UiSelectDlg(Context context)
	{
		super(context);

		if(context instanceof DialogSelectInterface)
			listener = (DialogSelectInterface)context;
		else
			listener = null;
	}

}
