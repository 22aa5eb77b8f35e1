/*
 * Keeps the default display's metrics taken from an activity; until initDisplayMetrics runs,
 * getDisplayMetrics returns null.
 */
package jp.gr.java_conf.appdev.tools;

import android.app.Activity;
import android.util.DisplayMetrics;

//--------------------------------------------------------
// 画面情報
//--------------------------------------------------------
public class ToolSysInfo {
    private DisplayMetrics mDisplayMetrics = null;

    public void initDisplayMetrics(Activity activity) {
        // getMetrics fills an object the caller supplies, so one is made first and is stored only
        // once filled.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDisplayMetrics = metrics;
    }

    public DisplayMetrics getDisplayMetrics() {
        return mDisplayMetrics;
    }

    // 文字倍率 (0 before initDisplayMetrics)
    public float getScaledDensity() {
        return (mDisplayMetrics == null) ? 0 : mDisplayMetrics.scaledDensity;
    }
}
