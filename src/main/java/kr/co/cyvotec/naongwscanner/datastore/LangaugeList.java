/*
 * Holds the server's language list and resolves the chosen language code from PropertyDataStore,
 * applying it through LanguageUtil.
 */
package kr.co.cyvotec.naongwscanner.datastore;

import android.content.Context;

import com.cyvotec.framework.util.LanguageUtil;

import java.util.ArrayList;

/**
 * 서버에서 받은 언어 목록
 */
public class LangaugeList {
    private ArrayList<Langauge> mLangaugeList = new ArrayList<Langauge>();

    public ArrayList<Langauge> getLangaugeList() {
        return mLangaugeList;
    }

    public int size() {
        return mLangaugeList.size();
    }

    public void removeAll() {
        mLangaugeList.clear();
    }

    // 저장된 언어코드. 고르기 전(빈 값)에는 "ko".
    public String getSelectLangCode() {
        String langCode = PropertyDataStore.getInstance().getLoginSelectLangCode();
        // Null and empty stored values both fall back to "ko", so setLocale always gets a
        // non-empty code.
        return langCode == null || langCode.equals("") ? "ko" : langCode;
    }

    // 저장된 언어코드를 context 의 리소스에 적용한다.
    public void setLocale(Context context, int mode) {
        // The stored code is read again on each call, so a newly saved choice applies the next
        // time this runs.
        LanguageUtil.setLocale(context, getSelectLangCode());
    }
}
