/*
 * Writes debug messages under one tag and logs the text "null" for null input.
 */
package kr.co.cyvotec.naongwscanner.common;

import android.util.Log;

public class NALog {
    private static final String Tag = "NALog";

    public static void log(String msg) {
        Log.d(Tag, msg == null ? "null" : msg);
    }
}
