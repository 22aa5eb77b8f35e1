/*
 * Reads or writes one private SharedPreferences file per session. open looks the file up and, for
 * a write, takes an editor. The get methods read the file and the put methods stage values on the
 * editor. close commits the staged values and drops both references.
 */
package jp.gr.java_conf.appdev.tools;

import android.content.Context;
import android.content.SharedPreferences;

//--------------------------------------------------------
// Serializer （保存データの読み書き
// open(fRead, name) works on the private preferences file "name"; close() commits a write.
//--------------------------------------------------------
public class Serializer {
    private Context                     mContext = null;
    private SharedPreferences           mPref = null;
    private SharedPreferences.Editor    mEditor = null;

    public Serializer(Context c) {
        mContext = c;
    }

    public boolean open(boolean fRead, String name) {
        if (mContext == null || name == null) {
            return false;
        }
        mPref = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Only a write session gets an editor, so the put methods need open(false, ...) first, and
        // the get methods need an open since the last close.
        mEditor = fRead ? null : mPref.edit();
        return mPref != null;
    }

    public boolean close() {
        boolean ret = true;
        if (mEditor != null) {
            // commit writes synchronously and returns false on failure; a read session has nothing
            // to commit, so close reports true.
            ret = mEditor.commit();
            mEditor = null;
        }
        mPref = null;
        return ret;
    }

    public boolean getBool(String key, boolean def) {
        return mPref.getBoolean(key, def);
    }
    public void putBool(String key, boolean value) {
        mEditor.putBoolean(key, value);
    }
    public long getLong(String key, long def) {
        return mPref.getLong(key, def);
    }
    public void putLong(String key, long value) {
        mEditor.putLong(key, value);
    }
}
