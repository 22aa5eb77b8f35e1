/*
 * Sends debug text to the Android debug log under one fixed tag, and logs the word null for a null
 * message.
 */
package jp.gr.java_conf.appdev.tools;

import android.util.Log;

//--------------------------------------------------------
// デバッグ出力
//--------------------------------------------------------
public class ToolDbg {
    public static final String TAG = "FlyBoard";

    public static void logout(String msg) {
        Log.d(TAG, (msg == null) ? "null" : msg);
    }
}
