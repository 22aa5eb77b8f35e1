/*
 * Static helpers that show a short toast from text or from a string resource id, resolving the id
 * through the given context's resources.
 */
package jp.gr.java_conf.appdev.tools;

import android.content.Context;
import android.widget.Toast;

//--------------------------------------------------------
// 共通処理
//--------------------------------------------------------
public class Tools {
    public static void showToast(String msg, Context c) {
        Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId, Context c) {
        showToast(getResString(resId, c), c);
    }

    public static String getResString(int resId, Context c) {
        return c.getResources().getString(resId);
    }
}
