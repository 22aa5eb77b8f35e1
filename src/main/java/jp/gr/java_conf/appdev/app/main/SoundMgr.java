/*
 * Plays short sound effects through one SoundPool, looking each one up by a type number in a list
 * that init fills. init loads the pool once, and release frees it so that init can load it again.
 * play skips a sound when settings turn sound off, when the type is unknown or muted, or when the
 * previous start of that sound is still within its length.
 */
package jp.gr.java_conf.appdev.app.main;

import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.game.flyboard.R;

//====================================
// Sound Manager
//====================================
public class SoundMgr
{
	//####################################
	// sound info
	//####################################
	public class SoundInfo
	{
		/**
		 * Value returned by SoundPool.load; play skips the sound when it is negative.
		 */
		public int		mId = 0;					// sound pool id
		public int		mType = -1;					// sound type
		/**
		 * mLength and mStartTime together throttle play: a sound cannot restart until mLength ms
		 * after mStartTime.
		 */
		public long		mLength = 0;				// sound millisecond
		public long		mStartTime = 0;				// start time(millisecond)
		public boolean	mFlagMute = false;
	}

	private AppData					mAppData = null;
	/**
	 * Null before init and after release; init builds a pool only while this is null.
	 */
	private SoundPool				mSoundPool = null;							// SoundPool Instance
	private List<SoundInfo>			mSoundInfoList = null;						// Sound Info List

	//--------------------------------
	// ctor
	//--------------------------------
	public SoundMgr(AppData appdata)
	{
		mAppData = appdata;

		// SoundInfo List
		mSoundInfoList = new ArrayList<SoundInfo>();
	}

	//--------------------------------
	// initThread
	//--------------------------------
	public void initThread()
	{

	}

	//--------------------------------
	// init
	//--------------------------------
	public void init()
	{
		//--------------------------------
		// SoundPool init
		//--------------------------------
		if (mSoundPool == null) {

			// SoundPool
			mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

			// SoundType to SoundInfo List
			{
				// The pool allows at most 4 simultaneous streams on the music stream and holds one
				// sound: type 2, the jet resource, throttled to once per 1000 ms.
				SoundInfo si = new SoundInfo();
				si.mType = 2;
				si.mId = mSoundPool.load(mAppData.getActivity(), R.raw.jet, 1);
				si.mLength = 1000;
				si.mFlagMute = false;
				mSoundInfoList.add(si);
			}
		}
	}

	//--------------------------------
	// release
	//--------------------------------
	public void release()
	{
		// Wrapped in try so a call before init, while mSoundPool is still null, does not throw;
		// the list is cleared and the pool nulled either way.
		try {
			mSoundPool.release();
		}
		catch(Exception e) {

		}

		// clear
		mSoundInfoList.clear();

		// SoundManager
		mSoundPool = null;
	}

	//--------------------------------
	// play
	//--------------------------------
	public void play(int nSoundType)
	{
		if (mAppData == null || !mAppData.getSettings().mSoundOn){
			return;		// sound off
		}

		// search SoundInfo
		SoundInfo	si = searchSoundInfo_byType(nSoundType);

		if (si == null || si.mFlagMute) {
			return;		// not found or muted
		}

		int soundid = si.mId;
		if (soundid < 0){
			return;
		}

		// Example: a sound started at 5000 with length 1000 blocks a call at 5600, since 6000 >
		// 5600, while a call at 6000 plays.
		if (si.mStartTime + si.mLength > System.currentTimeMillis()){
			return;		// busy
		}

		try {
			// start time
			si.mStartTime = System.currentTimeMillis();

			// play
			mSoundPool.play(soundid, 1.0f, 1.0f, 0, 0, 1.0f);
		}
		catch (Exception e) {

		}

		return;
	}

	//--------------------------------
	// searchSoundInfoId_byType
	//--------------------------------
	private int searchSoundInfoId_byType(int sound_type)
	{
		// Returns the pool ID of the first entry with a matching type, or -1 when none matches.
		int ret = -1;
		int i;
		SoundInfo si;

		for (i = 0; i < mSoundInfoList.size(); i ++)
		{
			si = mSoundInfoList.get(i);

			if (si != null) {
				if (si.mType == sound_type) {
					ret = si.mId;
					break;
				}
			}
		}

		return ret;
	}


	//--------------------------------
	// searchSoundInfo_byType
	//--------------------------------
	private SoundInfo searchSoundInfo_byType(int sound_type)
	{
		SoundInfo ret = null;
		int i;
		SoundInfo si;

		for (i = 0; i < mSoundInfoList.size(); i ++)
		{
			si = mSoundInfoList.get(i);

			if (si != null) {
				if (si.mType == sound_type) {
					ret = si;
					break;
				}
			}
		}

		return ret;
	}
}
