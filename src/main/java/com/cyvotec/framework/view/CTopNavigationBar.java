/*
 * Horizontal title bar that builds its three children in code rather than inflating a layout: a
 * transparent Button on the left showing the back label, a bold centered title, and a transparent
 * ImageButton on the right. Both constructors run the same init, so the children exist before any
 * setter is called. The setters only touch these children, and setButtonOnClickListener gives both
 * buttons one listener.
 */
package com.cyvotec.framework.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvotec.framework.R;

/**
 * 화면 위의 제목 줄: 왼쪽 버튼(btn_top_left), 제목, 오른쪽 버튼.
 */
public class CTopNavigationBar extends LinearLayout {

    private Button mBtnLeft;
    private ImageButton mBtnRight;
    private TextView mTxtTitle;

    public CTopNavigationBar(Context context) {
        super(context);
        init(context);
    }

    public CTopNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mBtnLeft = new Button(context);
        // The fixed id lets the shared click listener tell the left button apart; the right button
        // gets no id here.
        mBtnLeft.setId(R.id.btn_top_left);
        mBtnLeft.setText(R.string.label_back);
        mBtnLeft.setBackgroundColor(Color.TRANSPARENT);

        mTxtTitle = new TextView(context);
        mTxtTitle.setGravity(Gravity.CENTER);
        mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTxtTitle.setTypeface(Typeface.DEFAULT_BOLD);

        mBtnRight = new ImageButton(context);
        mBtnRight.setBackgroundColor(Color.TRANSPARENT);

        addView(mBtnLeft, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 makes the title take all the space left between the two
        // wrap-content buttons, so the title stays between them however long it is.
        addView(mTxtTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mBtnRight, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(CharSequence title) {
        mTxtTitle.setText(title);
    }

    public void setLeftVisibility(int visibility) {
        mBtnLeft.setVisibility(visibility);
    }

    public void setRightVisibility(int visibility) {
        mBtnRight.setVisibility(visibility);
    }

    public void setLeftImageResource(int resId) {
        // The drawable goes to the left of the back label text rather than replacing it, and
        // passing 0 removes it.
        mBtnLeft.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setButtonOnClickListener(View.OnClickListener listener) {
        mBtnLeft.setOnClickListener(listener);
        mBtnRight.setOnClickListener(listener);
    }
}
