/*
 * Shows and hides a busy indicator in two forms. show opens a ProgressDialog with a message and
 * spinner, and show_tp opens a borderless, transparent dialog holding only a ProgressBar. Each
 * form keeps at most one instance, in mProgressDialog or mDlg: showing a form again dismisses its
 * earlier instance, and close dismisses both. Each show clears the cancel flag and the dialog's
 * cancel listener sets it, so long-running work can poll getCancelFlag to learn the user backed
 * out. Dialogs are Android UI objects, so these calls belong on the UI thread.
 */
package jp.gr.java_conf.appdev.tools;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

//--------------------------------------------------------
// ProgressMgr （処理中表示管理
//--------------------------------------------------------
public class ProgressMgr {
    private Context         mContext = null;
    private ProgressDialog  mProgressDialog = null;
    private Dialog          mDlg = null;
    private boolean         mCancelFlag = false;
    
    //--------------------------------------------------------
    public ProgressMgr(Context c) {
        mContext = c;
    }
    //--------------------------------------------------------
    public boolean show(int nId) {
        // Passes the string that Tools.getResString returns for nId on to show(String).
        return show(Tools.getResString(nId, mContext));
    }
    public boolean show(String strMsg) {
        boolean fRet = false;
        Context c = getContext();
        if (c != null) {
            // Cleared first so that a cancel of an earlier dialog is not reported for this one.
            setCancelFlag(false);
            try {
                // Only one ProgressDialog is kept, so an open one is dismissed before the new one
                // is made.
                if (mProgressDialog != null)  mProgressDialog.dismiss();
                mProgressDialog = new ProgressDialog(c);
                mProgressDialog.setMessage(strMsg);
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setOnCancelListener(new OnCancelListener(){
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        setCancelFlag(true);
                    }});

                // If building or showing the dialog throws, the reference is cleared and false is
                // returned.
                mProgressDialog.show();
                fRet = true;
            }
            catch (Exception e) {
                mProgressDialog = null;
            }
        }
        return fRet;
    }
    //--------------------------------------------------------
    // 処理中マークを表示する
    public boolean show_tp(boolean fCancelable) {
        // fCancelable sets whether the user can cancel the dialog. Only a cancel sets the flag;
        // dismissal by close does not.
        boolean fRet = false;
        Context c = getContext();
        if (c != null) {
            setCancelFlag(false);

            // requestWindowFeature must come before any content is added, which is why the
            // no-title request comes before addContentView.
            Dialog dlg = new Dialog(c);
            
            // no title
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 背景を透明にします
            dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // cancelable
            dlg.setCancelable(fCancelable);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT );
            params.setMargins(0, 0, 0, 0);
            
                
            LinearLayout layoutMain = new LinearLayout(c);
            layoutMain.setOrientation(LinearLayout.VERTICAL);
            layoutMain.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            layoutMain.setLayoutParams(params);
            layoutMain.setBackgroundColor(Color.TRANSPARENT);
            // The layout becomes the dialog's content and the ProgressBar goes inside it, both
            // WRAP_CONTENT with zero margins.
            dlg.addContentView(layoutMain, params);
            
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT );
            params2.setMargins(0, 0, 0, 0);
            
            ProgressBar progress = new ProgressBar(c);
            progress.setLayoutParams(params2);
            layoutMain.addView(progress);
            
            
            dlg.setOnCancelListener(new OnCancelListener(){
                @Override
                public void onCancel(DialogInterface dialog) {
                    setCancelFlag(true);
                }});
                
            // Any earlier transparent dialog is dismissed only after the new one is fully built.
            if (mDlg != null)  mDlg.dismiss();
            mDlg = dlg;

            try {
                mDlg.show();
                fRet = true;
            }
            catch (Exception e) {
                // On a show failure mDlg is cleared, so close leaves the failed dialog alone.
                mDlg = null;
            }
        }
        return fRet;
    }
    //--------------------------------------------------------
    public boolean close() {
        // The result depends only on the ProgressDialog: true when one was open and dismissed
        // without error. Closing only a show_tp dialog returns false.
        boolean fRet = false;
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
                fRet = true;
            }
            catch (Exception e) {
                fRet = false;
            }
            // Cleared even when dismiss throws, so the next show starts fresh.
            mProgressDialog = null;
        }
        if (mDlg != null) {
            try {
                mDlg.dismiss();
            }
            catch (Exception e) {
            }
            mDlg = null;
        }
        return fRet;
    }
    //--------------------------------------------------------
    private Context getContext() {
        return mContext;
    }
    //--------------------------------------------------------
    public boolean getCancelFlag() {
        // Set by the cancel listener of either dialog and cleared by the next show or show_tp;
        // close leaves it unchanged.
        return mCancelFlag;
    }
    public void setCancelFlag(boolean f) {
        mCancelFlag  = f;
    }
    //--------------------------------------------------------
}
