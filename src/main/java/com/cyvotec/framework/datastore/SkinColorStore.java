/*
 * Keeps one lazily created shared instance holding a Context that setContext stores; getInstance
 * creates it on first call under the class lock.
 */
package com.cyvotec.framework.datastore;

import android.content.Context;

public class SkinColorStore {
    private static SkinColorStore mInstance = null;

    private Context mContext = null;

    public static synchronized SkinColorStore getInstance() {
        if (mInstance == null) {
            mInstance = new SkinColorStore();
        }
        return mInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }
}
