/*
 * Wraps a single EditText in a LinearLayout so layouts can use it as an input field. At
 * construction, the android:hint and android:inputType written on the wrapper are read from the
 * attribute set and applied to the inner EditText. That EditText is made single-line and added at
 * full width. Text, focus and soft keyboard calls are forwarded to it.
 */
package org.cyvotec.android.framework.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * EditText 를 감싼 입력 칸. 레이아웃의 android:hint, android:inputType 은 안쪽 EditText 에 적용된다.
 */
public class CEditText extends LinearLayout {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    protected EditText mEditText;

    public CEditText(Context context) {
        super(context);
        init(context, null);
    }

    public CEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);

        if (attrs != null) {
            // A hint given as a string resource is set by id. Otherwise the raw attribute text is
            // used, which is null when no hint is written.
            int hintId = attrs.getAttributeResourceValue(ANDROID_NS, "hint", 0);
            if (hintId != 0)
                mEditText.setHint(hintId);
            else
                mEditText.setHint(attrs.getAttributeValue(ANDROID_NS, "hint"));

            // TYPE_NULL marks an absent attribute, so the EditText keeps its default input type
            // unless the XML sets another.
            int inputType = attrs.getAttributeIntValue(ANDROID_NS, "inputType", InputType.TYPE_NULL);
            if (inputType != InputType.TYPE_NULL)
                mEditText.setInputType(inputType);
        }

        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return mEditText;
    }

    public Editable getText() {
        return mEditText.getText();
    }

    public void setText(CharSequence text) {
        mEditText.setText(text);
    }

    // 키보드를 닫는다.
    public void closeKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    // 포커스를 주고 키보드를 연다.
    public void showKeyboard(Context context) {
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
    }
}
