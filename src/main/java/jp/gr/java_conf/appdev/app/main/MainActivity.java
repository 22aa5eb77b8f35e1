/*
 * Builds AppData on creation and shows view 100, the same number View_FirstShow passes as its view
 * type. It then hands Garbevan its own onCreate call before AppData.initGarbevan runs. Later
 * lifecycle callbacks, key presses and menu choices go to AppData, the Garbevan observer or
 * Garbevan itself. On start and resume, AppData runs only after super and the observer. Three
 * fixed menu IDs trigger Garbevan calls whose results appear as toasts.
 */
package jp.gr.java_conf.appdev.app.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.garbevan.Garbevan;
import com.garbevan.GarbevanError;
import com.garbevan.GarbevanGameActivityObserver;
import com.garbevan.Rank;

import jp.gr.java_conf.appdev.tools.Tools;

/**
 * Hosts the app views and passes each lifecycle step to AppData and to the Garbevan observer, with
 * AppData handled before super on the pause, stop and destroy steps.
 */
public class MainActivity extends Activity
{
	/**
	 * Null until onCreate, so every later callback checks it before use.
	 */
	private AppData		mAppData = null;
	/**
	 * Set in onCreate, so on the resume that follows a create it is already true and
	 * AppData.resume runs instead of showing view 100 again.
	 */
	private boolean		mInit = false;

	/**
	 * Item IDs matched in onOptionsItemSelected.
	 */
	public static final int ID_MENU_TEST1 = 11;
	public static final int ID_MENU_TEST2 = 12;
	public static final int ID_MENU_TEST3 = 14;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mAppData = new AppData(this);
		mInit = true;
		mAppData.getAppViewMgr().showView(100);

		// Initialize Garbevan
		GarbevanGameActivityObserver.onCreate(this, savedInstanceState);
		mAppData.initGarbevan();
	}

	@Override
	protected void onDestroy()
	{
		if (mAppData != null) {
			mAppData.destroy();
		}

		super.onDestroy();
		GarbevanGameActivityObserver.onDestroy(this);
	}

	@Override
	protected void onPause()
	{
		if (mAppData != null) {
			mAppData.pause();
		}

		super.onPause();
		GarbevanGameActivityObserver.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		GarbevanGameActivityObserver.onResume(this);

		if (mAppData != null) {
			if (!mInit) {
				mInit = true;
				mAppData.getAppViewMgr().showView(100);
			} else {
				mAppData.resume();
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		GarbevanGameActivityObserver.onStart(this);

		if (mAppData != null) {
			mAppData.start();
		}
	}

	@Override
	protected void onStop()
	{
		if (mAppData != null) {
			mAppData.stop();
		}

		super.onStop();
		GarbevanGameActivityObserver.onStop(this);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		GarbevanGameActivityObserver.onRestart(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// When AppData.keyDown reports the key as handled, the method returns false without
		// passing the event to super; other keys get the default handling.
		if (mAppData != null && mAppData.keyDown(keyCode)){
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	/* Creates the options menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/* Prepares the options menu */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
		case ID_MENU_TEST1:
			Garbevan.launchDashboardWithLeaderboardsView(this);
			break;
		case ID_MENU_TEST2 :
			double result = Garbevan.postTimeScore(123.99, 2);
			Tools.showToast("result=" + result, this);
			break;
		case ID_MENU_TEST3 :
			// The result arrives through the listener; on success only the score is toasted, using
			// MainActivity.this because inside the listener this is the listener itself.
			Garbevan.fetchRankOnLeaderboard(1,
					new Garbevan.FetchRankOnLeaderboardListener() {

						@Override
						public void onSuccess(Rank rank) {
							rank.getUser();
							rank.getLeaderboardId();
							rank.getRank();
							long score = rank.getScore();

							Tools.showToast("score=" + score, MainActivity.this);
						}

						@Override
						public void onFailure(GarbevanError error) {

						}
					});
			break;
		}

		// Every item, handled here or not, still goes to super, and its result is returned.
		return super.onOptionsItemSelected(item);
	}
}
