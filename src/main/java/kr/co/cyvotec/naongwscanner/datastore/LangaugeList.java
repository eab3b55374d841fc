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

    // 저장된 언어코드(없으면 "ko")를 context 의 리소스에 적용한다.
    public void setLocale(Context context, int mode) {
        String langCode = PropertyDataStore.NC().getLoginSelectLangCode();
        if (langCode == null || langCode.equals("")) {
            langCode = "ko";
        }
        LanguageUtil.setLocale(context, langCode);
    }
}
