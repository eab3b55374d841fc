/*
 * Wraps a LinearLayout that holds two SeekBars and two value TextViews. The constructors only bind
 * the layout. create() then looks up the four children and sets up both bars, and destroy() nulls
 * those child references again. The text and listener setters do nothing before create() or after
 * destroy(), because their fields are null then. The visibility methods act on the layout itself.
 */
package kr.co.cyvotec.naongwscanner.views;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import kr.co.cyvotec.naongwscanner.R;

/**
 * 이미지 품질 조절용 SeekBar 두 개와 값 표시 텍스트를 관리한다.
 */
public class LayoutImageQualityControll {

	Activity mActivity;
	LinearLayout mLinearLayout;

	TextView mTxtValue1;
	TextView mTxtValue2;
	SeekBar mSeekbar1;
	SeekBar mSeekbar2;

	public LayoutImageQualityControll(Activity activity, int resID) {
		mActivity = activity;
		mLinearLayout = (LinearLayout)activity.findViewById(resID);
	}

	public LayoutImageQualityControll(Activity activity, LinearLayout parent) {
		mActivity = activity;
		mLinearLayout = parent;
	}

	public void create()
	{
		mTxtValue1 = (TextView)mLinearLayout.findViewById(R.id.txt_value1);
		mTxtValue2 = (TextView)mLinearLayout.findViewById(R.id.txt_value2);

		mSeekbar1 = (SeekBar)mLinearLayout.findViewById(R.id.SeekBar01);
		mSeekbar2 = (SeekBar)mLinearLayout.findViewById(R.id.SeekBar02);

		// Each bar gets a range of 0 to 100 and starts at the midpoint, 50, with a step of 1.
		mSeekbar1.setMax(100);
		mSeekbar1.setProgress(50);
		mSeekbar1.incrementProgressBy(1);
		mSeekbar1.setThumbOffset(5);
		
		mSeekbar2.setMax(100);
		mSeekbar2.setProgress(50);
		mSeekbar2.incrementProgressBy(1);
		mSeekbar2.setThumbOffset(5);
	}
	
	public void destroy()
	{
		mTxtValue1 = null;
		mTxtValue2 = null;
		mSeekbar1 = null;
		mSeekbar2 = null;
	}
	
	public void setVisibility(int visibility)
	{
		if(mLinearLayout == null) return;
		mLinearLayout.setVisibility(visibility);
	}
	
	public int getVisibility()
	{
		// -1 is not a View visibility value, so callers can tell that no layout is bound.
		if(mLinearLayout == null) return -1;
		return mLinearLayout.getVisibility();
	}
	
	public void setTextProgress1(String txt)
	{
		if(mTxtValue1 == null) return;
		mTxtValue1.setText(txt);
	}
	
	public void setTextProgress2(String txt)
	{
		if(mTxtValue2 == null) return;
		mTxtValue2.setText(txt);
	}
	
	public void setOnSeekBar1ChangeListener(SeekBar.OnSeekBarChangeListener listener)
	{
		if(mSeekbar1 == null) return;
		mSeekbar1.setOnSeekBarChangeListener(listener);
	}
	
	public void setOnSeekBar2ChangeListener(SeekBar.OnSeekBarChangeListener listener)
	{
		if(mSeekbar2 == null) return;
		mSeekbar2.setOnSeekBarChangeListener(listener);
	}

}
