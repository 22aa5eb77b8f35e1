/*
 * Creates one banner ad view, attaches it to a caller's layout and requests ads for it, with
 * helpers that report its fixed size and its on-screen size. Only ADTYPE_ADMOB does anything: for
 * any other type add and update return false and every size getter returns 0. Calls must come in
 * order. The constructor stores the type, publisher code and test flag, add builds the AdView and
 * keeps it in mAdView, and update then loads an ad into that view. The publisher code and test
 * flag are static, so the last AdMgr constructed sets them for every instance.
 */
package jp.gr.java_conf.appdev.tools;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * 広告表示クラス
 */
public class AdMgr {
    // 広告種別
    public static final int ADTYPE_UNKNOWN = 0;
    public static final int ADTYPE_ADMOB = 10;
    
    //--------------------------------------------------------
    // 変数
    private static String mPubCode = null;
    private static boolean mTesting = false;

    private int         mAdType = ADTYPE_UNKNOWN;
    /**
     * Fixed to the standard banner, and read by both add and the size getters, so changing it
     * changes the created view and the reported size together.
     */
    private AdSize      mAdSize = AdSize.BANNER;
    
    private AdView      mAdView = null;
    /**
     * Device IDs registered through AddTestDevice. update reads them only when the test flag is
     * set, and an ID added after an update takes effect on the next update.
     */
    private List<String>mListTestDevice = new ArrayList<String>();

    
    //--------------------------------------------------------
    // コンストラクタ
    public AdMgr(int type, String code, boolean f_test) {
        mAdType = type;
        mPubCode = code;
        mTesting = f_test;
    }
    
    // 広告を生成します
    public boolean add(Activity activity, LinearLayout layMain) {
        // A null activity or layout returns false before anything is created.
        if(activity == null || layMain == null) return false;
        
        boolean result = false;
        // 広告の作成
        switch (mAdType) {
        case ADTYPE_ADMOB:
            try {
                ToolDbg.logout("new AdView");
                // If creating or attaching the view throws, the exception is logged and mAdView
                // keeps its earlier value, so a later update uses the old view or does nothing.
                AdView adView = new AdView(activity, mAdSize, mPubCode);
                layMain.addView(adView);
                layMain.requestLayout();
                // Stored only after the view is attached; update needs it.
                mAdView = adView;
                result = true;
            }
            catch(Exception e) {
                ToolDbg.logout("Exception! new AdView : "+e);
            }
            break;
        }
        return result;
    }
    
    // 広告を表示します
    public boolean update() {
        boolean result = false;
        switch (mAdType) {
        case ADTYPE_ADMOB:
            // Returns false when add has not succeeded yet.
            if (mAdView != null) {
                try {
                    AdRequest adRequest = new AdRequest();
                    
                    // テストモードに設定します
                    if (mTesting) {
                        // In test mode the emulator is marked as a test device, then every
                        // non-null registered ID, then one more fixed ID.
                        adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
                        if (mListTestDevice != null) {
                            for (int i=0; i<mListTestDevice.size(); i++) {
                                String dev = mListTestDevice.get(i);
                                if(dev != null) {
                                    adRequest.addTestDevice(dev);
                                }
                            }
                        }
                        adRequest.addTestDevice("F3FAA4B2EF1D4464FA53EBEB4461EF2B");
                    }
                    
                    // True once the request is handed to the view. Any exception while building or
                    // loading the request is swallowed and shows only as a false result.
                    mAdView.loadAd(adRequest);
                    result = true;
                }
                catch (Exception e) {
                }
            }
            break;
        }
        return result;
    }
    
    // テスト機器のデバイスIDを登録します
    public void AddTestDevice(String strDevId) {
        // Null IDs are ignored. Duplicates are kept and added to the request again.
        if(mListTestDevice != null && strDevId != null) {
            mListTestDevice.add(strDevId);
        }
    }
    
    // 広告表示幅を取得します
    public int getAdViewWidth() {
        int width = 0;
        switch (mAdType) {
        case ADTYPE_ADMOB:
            if(mAdView != null) {
                // Measured width of the placed view, which is 0 until the view has been laid out;
                // getAdWidth instead returns the fixed width for mAdSize.
                width = mAdView.getWidth();
            }
            break;
        }

        return width;
    }

    // 広告幅を取得します
    public int getAdWidth() {
        int width = 0;
        switch (mAdType) {
        case ADTYPE_ADMOB:
            width = getAdWidth(mAdSize);
            break;
        }
        return width;
    }
    /**
     * Fixed width table for the supported sizes, e.g. BANNER gives 320; any size not listed gives
     * 0.
     */
    private int getAdWidth(AdSize adSize) {
        int width = 0;
        // 表示されるバナー広告のサイズ
        if(adSize == AdSize.BANNER) {
            width = 320;
        }
        else if(adSize == AdSize.IAB_MRECT) {
            width = 300;
        }
        else if(adSize == AdSize.IAB_BANNER) {
            width = 468;
        }
        else if(adSize == AdSize.IAB_LEADERBOARD) {
            width = 728;
        }
        return width;
    }

    // 広告表示高さを取得します
    public int getAdViewHeight() {
        int height = 0;
        switch (mAdType) {
        case ADTYPE_ADMOB:
            if(mAdView != null) {
                height = mAdView.getHeight();
            }
            break;
        }
        return height;
    }
    
    // 広告高さを取得します
    public int getAdHeight() {
        int height = 0;
        switch (mAdType) {
        case ADTYPE_ADMOB:
            height = getAdHeight(mAdSize);
            break;
        }
        return height;
    }
    /**
     * Height table paired with getAdWidth(AdSize): BANNER 320x50, IAB_MRECT 300x250, IAB_BANNER
     * 468x60, IAB_LEADERBOARD 728x90; sizes not listed give 0.
     */
    private int getAdHeight(AdSize adSize) {
        int height = 0;
        // 表示されるバナー広告のサイズ
        if(adSize == AdSize.BANNER) {
            height = 50;
        }
        else if(adSize == AdSize.IAB_MRECT) {
            height = 250;
        }
        else if(adSize == AdSize.IAB_BANNER) {
            height = 60;
        }
        else if(adSize == AdSize.IAB_LEADERBOARD) {
            height = 90;
        }
        return height;
    }
}
