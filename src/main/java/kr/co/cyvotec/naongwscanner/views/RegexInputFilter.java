/*
 * Works as an Android InputFilter. Returning "" drops the typed or pasted text, and returning null
 * keeps it. A null regex lets all input through.
 */
package kr.co.cyvotec.naongwscanner.views;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public class RegexInputFilter implements InputFilter {

	public final static String DEFAULT_REGEX = "^[\u3131-\u314e\u314f-\u3163\uac00-\ud7a3a-zA-Z0-9\u318d\u119e\u11a2\u2025\u00b7\ufe55_-]+$"; // 한글 영문 숫자 특수문자
	
	
    private String regex = DEFAULT_REGEX;

    public RegexInputFilter() {
    }

    public RegexInputFilter(String pRegex) {
        regex = pRegex;
    }

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
							   Spanned dest, int dstart, int dend) {
		if(regex == null) return null;
		
		Pattern pattern = Pattern.compile(regex);
		// The whole inserted text must match, so one bad character in a paste drops all of it.
		if(!pattern.matcher(source).matches())  return "";

		return null;
	}
}
