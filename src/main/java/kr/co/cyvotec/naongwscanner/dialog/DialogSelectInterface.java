/*
 * Callback through which select dialogs report a chosen action code to their host.
 */
package kr.co.cyvotec.naongwscanner.dialog;

public interface DialogSelectInterface 
{
	static final int SetLanguage 			= 5;
	
	public void onSelect(int index);
}
