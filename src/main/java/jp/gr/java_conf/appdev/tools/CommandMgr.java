/*
 * Defers commands to the main thread: sendCommand wraps the command, its two int parameters and
 * its object in a Runnable that a main-looper Handler runs after waitMs, and that Runnable then
 * hands them to the listener given to the constructor.
 */
package jp.gr.java_conf.appdev.tools;

import android.os.Handler;
import android.os.Looper;

//--------------------------------------------------------
// CommandMgr （コマンド管理
// Commands may be sent from any thread; each is delivered on the main thread after its wait.
//--------------------------------------------------------
public class CommandMgr {
    public interface OnCommandListener {
        void onExecute(int command, int param1, int param2, Object obj);
    }

    private OnCommandListener mOnCommandListener = null;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public CommandMgr(OnCommandListener listener) {
        mOnCommandListener = listener;
    }

    //--------------------------------------------------------
    public void sendCommand(final int command, final int param1, final int param2, final Object obj, int waitMs) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The listener is checked when the Runnable runs, so a manager built with a null
                // listener drops every command without error.
                if (mOnCommandListener != null) {
                    mOnCommandListener.onExecute(command, param1, param2, obj);
                }
            }
        }, waitMs);
    }
}
