/*
 * Shows the game's standard alert dialogs over the stored activity and reports how each one closed
 * through a ResultListener. The three public methods differ only in their message and in whether a
 * Cancel button is added. All of them go through showDlg, which builds the dialog with the shared
 * title and OK text.
 */
package jp.gr.java_conf.appdev.app.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import jp.gr.java_conf.appdev.game.flyboard.R;

//====================================
// Dialog Manager
// OK closes with onClose(true); Cancel or the back key with onClose(false).
//====================================
public class AppDlgboxMgr
{
	public interface ResultListener {
		void onClose(boolean fOk);
	}

	private Activity				mActivity = null;

	//--------------------------------
	// ctor
	//--------------------------------
	public AppDlgboxMgr(Activity activity)
	{
		mActivity = activity;
	}

	// 次のステージへ (OK / Cancel)
	public void showDlg_GoNext(ResultListener listener)
	{
		showDlg(mActivity.getString(R.string.text_dlg_gonext), true, listener);
	}

	// ゲーム終了 (OK)
	public void showDlg_EndGame(ResultListener listener)
	{
		showDlg(mActivity.getString(R.string.text_dlg_endgame), false, listener);
	}

	// ゲームオーバー (OK)
	public void showDlg_OverGame(String msg, ResultListener listener)
	{
		showDlg(msg, false, listener);
	}

	//--------------------------------
	// showDlg
	//--------------------------------
	private void showDlg(String msg, boolean fCancel, final ResultListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.text_dlg_title);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.text_dlg_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The listener must not be null, since every close path calls it without a check.
				listener.onClose(true);
			}
		});
		// Only the next-stage dialog passes true here; the end and game-over dialogs still report
		// false when cancelled, through the cancel listener below.
		if (fCancel) {
			builder.setNegativeButton(R.string.text_dlg_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onClose(false);
				}
			});
		}
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onClose(false);
			}
		});
		builder.show();
	}
}
