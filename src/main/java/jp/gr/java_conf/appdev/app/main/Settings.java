/*
 * Keeps the sound on/off flag and writes it to, or reads it from, a Serializer store named
 * gamesettings001, with save and load both routed through one serialize method.
 */
package jp.gr.java_conf.appdev.app.main;

import android.content.Context;

import jp.gr.java_conf.appdev.tools.Serializer;
import jp.gr.java_conf.appdev.tools.ToolDbg;

//====================================
// seting
//====================================
public class Settings
{
	private	Context					mContext = null;					// Context
	public boolean					mSoundOn = true;					// Is Sound On Status

	//--------------------------------
	// ctor
	//--------------------------------
	public Settings(Context c)
	{
		mContext = c;
	}

	//--------------------------------
	// save
	//--------------------------------
	public boolean save()
	{
		return serialize(false);
	}

	//--------------------------------
	// load
	//--------------------------------
	public boolean load()
	{
		return serialize(true);
	}

	//--------------------------------
	// serialize
	//--------------------------------
	private boolean serialize(boolean fRead)
	{
		// Returns true only when the store opens; on read the current mSoundOn is passed to
		// getBool as its default value, and initData runs first.
		boolean ret = false;

		ToolDbg.logout("serialize");

		Serializer sr = new Serializer(getContext());
		if (sr.open(fRead, "gamesettings001")){

			if (fRead) {
				// read
				initData();

				// sound on
				mSoundOn = sr.getBool("mSoundOn", mSoundOn);
			}
			else {
				// write
				sr.putBool("mSoundOn", mSoundOn);		//sound on
			}

			// close is reached only when open succeeded.
			sr.close();

			ret = true;
		}

		return ret;
	}

	//--------------------------------
	// initData
	//--------------------------------
	private void initData()
	{

	}

	//--------------------------------
	// getContext
	//--------------------------------
	private Context getContext()
	{
		return mContext;
	}
}
