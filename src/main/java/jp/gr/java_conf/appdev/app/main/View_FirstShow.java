/*
 * Shows a black loading screen. On a window focus change it starts a background thread that waits
 * until the client layout has a nonzero size. The check and the init both run on the UI thread
 * through a Handler. initapp passes the client width and height to AppData and sends command 100,
 * and its guard makes that happen only once.
 */
package jp.gr.java_conf.appdev.app.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.gr.java_conf.appdev.tools.ToolDbg;

//#########################################
// View First Show
//#########################################
public class View_FirstShow extends ViewBase
{
	/**
	 * Set by initapp; it blocks a second run of initapp and ends every AppInitThread loop.
	 */
	private boolean						mInited = false;
	/**
	 * Created in the constructor, so it posts to the looper of the thread that builds the view.
	 */
	private Handler						mHandler = null;
	private Button						mButton = null;

	//--------------------------------
	// ctor
	//--------------------------------
	public View_FirstShow(Context context, AppData appdata)
	{
		super(context, appdata, 100);

		mHandler = new Handler();
	}

	//--------------------------------
	// initCtrl
	//--------------------------------
	@Override
	public boolean initCtrl()
	{
		ToolDbg.logout("initCtrl(firstshow)");
		boolean ret = false;

		do {

			if (!super.initCtrl()) {
				break;
			}

			LinearLayout linearlayout = this.getClientView();
			if (linearlayout == null) {
				break;
			}

			Context context = getContext();
			if (context == null) {
				break;
			}

			this.setBackgroundColor(Color.BLACK);
			linearlayout.setBackgroundColor(Color.BLACK);

			// An invisible button with a blank label goes in ahead of the text; it still takes
			// layout space but is not drawn.
			Button dummyButton = new Button(context);
			{
				dummyButton.setText(" ");
				dummyButton.setVisibility(View.INVISIBLE);
				linearlayout.addView(dummyButton);

				mButton = dummyButton;
			}

			TextView textview = new TextView(context);
			{
				LinearLayout.LayoutParams la = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				textview.setLayoutParams(la);

				textview.setTextColor(Color.WHITE);
				textview.setGravity(Gravity.CENTER);
				textview.setText("Loading..");
				linearlayout.addView(textview);
			}

			this.setFocusable(true);

			ret = true;
		} while (false);

		return ret;
	}

	//--------------------------------
	// onWindowFocusChanged
	//--------------------------------
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		ToolDbg.logout("onWindowFocusChanged (" + hasWindowFocus);
		// Each focus change, gained or lost, starts a new thread; all of them stop polling once
		// mInited is set.
		try {
			AppInitThread t = new AppInitThread();
			t.start();
		}
		catch (Exception e) {

		}
	}

	//--------------------------------
	// initapp
	//--------------------------------
	private void initapp()
	{
		ToolDbg.logout("initapp");

		// Runs only while AppData reports it is not yet initialized and this view has not already
		// done so.
		if (mAppData != null && !mAppData.getInitState() && !mInited) {

			ToolDbg.logout("initapp--1");
			mInited = true;		// initialize flag

			// change view size
			LinearLayout linearlayout = getClientView();
			if (linearlayout != null) {
				mAppData.setClientSize(linearlayout.getWidth(), linearlayout.getHeight());
			}

			mAppData.sendCommand(100);	// send command
		}
	}

	//--------------------------------
	// checkReady
	//--------------------------------
	private boolean checkReady()
	{
		boolean ret = false;
		if (mAppData != null) {
			LinearLayout linearlayout = getClientView();
			if (linearlayout != null) {

				int w = linearlayout.getWidth();
				int h = linearlayout.getHeight();

				// Width and height stay 0 until the layout has been measured, so the view counts
				// as ready only when both are positive.
				if (w > 0 && h > 0) {
					ret = true;
				}
			}
		}

		return ret;
	}

	//#####################################
	// App Init Thread(Inner Class)
	//#####################################
	public class AppInitThread extends Thread
	{
		@Override
		public void run()
		{
			ToolDbg.logout("AppInitThread - run");

			// loop
			while (mHandler != null && !mInited) {

				try {
					// Polls about every 100 ms, and each pass posts one check, so checks can queue
					// on the UI thread until one of them sets mInited.
					Thread.sleep(100);
				}
				catch (Exception e) {

				}

				// check readiness on the UI thread
				mHandler.post(new Runnable(){
					@Override
					public void run() {

						if (checkReady()) {
							initapp();
						}
					}
				});
			}

			ToolDbg.logout("AppInitThread - run -end");
		}
	}
}
