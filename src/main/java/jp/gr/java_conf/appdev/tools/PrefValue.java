/*
 * Reads and writes int values in one named SharedPreferences file that belongs to the given
 * activity and is private to the app. getInt and setInt each open the file under the current name,
 * so setPrefName changes which file later calls use. A write goes through an Editor that
 * closeWrite commits at once. With a null activity every read returns the error value and every
 * write is dropped.
 */
package jp.gr.java_conf.appdev.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PrefValue {
    private Activity mActivity = null;
    /**
     * Default file name, used until setPrefName is called.
     */
    private String mPrefName = "settings001";

    public PrefValue(Activity activity) {
        mActivity = activity;
    }
    
    //--------------------------------------------------------
    public void setPrefName(String name) {
        mPrefName = name;
    }
    public String getPrefName() {
        return mPrefName;
    }
    //--------------------------------------------------------
    public int getInt(String strFName, int nDefault, int nError) {
        // Returns nError when there is no activity, and nDefault when the key is absent.
        int nRet = nError;
        SharedPreferences sp = openRead(getPrefName());
        if (sp != null) {
            // If this key holds a value of another type, SharedPreferences.getInt throws, and the
            // exception is not caught here.
            nRet = sp.getInt(strFName, nDefault);
            closeRead(sp);
        }
        return nRet;
    }
    //--------------------------------------------------------
    public void setInt(String strFName, int n) {
        Editor edit = openWrite(getPrefName());
        if (edit != null) {
            edit.putInt(strFName, n);
            closeWrite(edit);
        }
    }
    //--------------------------------------------------------
    private SharedPreferences openRead(String strPref) {
        // MODE_PRIVATE limits the file to this app.
        return (getContext() == null ?
                null :
                getContext().getSharedPreferences ( strPref, Activity.MODE_PRIVATE ) );
    }
    /**
     * Does nothing; a read needs no closing.
     */
    private void closeRead(SharedPreferences sp) {
    }
    //--------------------------------------------------------
    private Editor openWrite(String strPref) {
        Editor edit = null;
        if (getContext() != null) {
            SharedPreferences sp = getContext().getSharedPreferences ( strPref, Activity.MODE_PRIVATE );
            if (sp != null) {
                edit = sp.edit();
            }
        }
        return edit;
    }
    private void closeWrite(Editor edit) {
        if (edit != null) {
            // commit writes synchronously on the calling thread and returns whether it succeeded,
            // and that result is ignored here.
            edit.commit();
        }
    }
    //--------------------------------------------------------
    
    private Context getContext() {
        return mActivity;
    }
    
}
