/*
 * Adds two setters to the CEditText input field that act on its inner EditText, so single-line
 * mode and padding reach the text box itself rather than the surrounding layout.
 */
package kr.co.cyvotec.naongwscanner.views;

import android.content.Context;
import android.util.AttributeSet;

import org.cyvotec.android.framework.widget.CEditText;

/**
 * 파일명 입력창: CEditText 에 한 줄 입력과 안쪽 여백 설정을 더한다.
 */
public class CustomEdit extends CEditText {

	public CustomEdit(Context context) {
		super(context);
	}

	public CustomEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSingleLine(boolean singleLine) {
		getEditText().setSingleLine(singleLine);
	}

	public void setEditPadding(int left, int top, int right, int bottom) {
		getEditText().setPadding(left, top, right, bottom);
	}
}
