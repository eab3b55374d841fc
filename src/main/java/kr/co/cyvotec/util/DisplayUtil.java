package kr.co.cyvotec.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * 화면 단위 변환과 기본 글자 크기.
 */
public class DisplayUtil {

	/**
	 * Default text sizes in pixels for the current display.
	 */
	public static class AppTextSize {
		public float textfieldsize;
	}

	// 입력창 기본 글자 크기 (sp)
	private static final int TEXTFIELD_SIZE_SP = 15;

	public static int convertDiptoPix(Context context, int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}

	public static AppTextSize getDefaultTextSize(Context context) {
		AppTextSize textSize = new AppTextSize();
		textSize.textfieldsize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXTFIELD_SIZE_SP,
				context.getResources().getDisplayMetrics());
		return textSize;
	}
}
