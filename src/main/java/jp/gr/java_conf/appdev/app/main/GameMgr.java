/*
 * Runs a flight game in which holding the action button builds jet power against gravity, and the
 * time from take-off until the player falls back to the sea line is scored. mainRoop runs once per
 * frame. It advances a frame counter, lets subPhaseJudge move between the ready, playing,
 * stage-clear, game-over and end sub-phases, then updates the player, its jet particles and the
 * splash in that order, and finally plays at most one queued sound. draw_game renders the same
 * objects through MapData, which maps world units with Y pointing up onto the screen rectangle.
 * GameData owns every game object and persists the best flight time.
 */
package jp.gr.java_conf.appdev.app.main;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.gr.java_conf.appdev.game.flyboard.R;
import jp.gr.java_conf.appdev.tools.PhysicalCalc;
import jp.gr.java_conf.appdev.tools.PhysicalCalc.Val;
import jp.gr.java_conf.appdev.tools.Serializer;
import jp.gr.java_conf.appdev.tools.ToolDbg;

/**
 * Holds the phase and sub-phase state machine, the pause flags and the frame counters; the nested
 * game objects are inner classes, so each is tied to one GameMgr and reaches its resources, map
 * and jet list through GameMgr.this.
 */
public class GameMgr {
	private AppData mAppData = null;
	
	/** メインフェーズ番号 */
	private int mPhase = 0;
	/**
	 * Sub-phase within phase 700; setSubPhase also loads mPhaseRestFrameTime for it, and
	 * canInputGameKey accepts input only in 110.
	 */
	private int mSubPhase = 0;							//サブフェーズ番号
	
	/**
	 * Loaded by setSubPhase and decremented once per frame by countupFrame, never below 0;
	 * subPhaseJudge acts only when it reaches 0, so sub-phase 100 lasts 30 frames and 130 or 150
	 * last 60.
	 */
	private long mPhaseRestFrameTime = 0;				//フェーズ残り時間（フレーム値）
	private long mPhaseChangeTime = 0;					//フェーズ変化時点の時間
	/**
	 * Milliseconds since the last changePhase, recomputed at the top of every mainRoop call,
	 * paused or not.
	 */
	private long mPhaseChangeAbsTime = 0;				//フェーズが変化してからの経過時間
	private long mGameFrameTime = 0;					//ゲーム開始からの時間（フレーム値）
	
	/** 再生予定の音声エフェクト。メインループの最後でまとめて再生。-1は再生なし */
	private int mCurrentAudioEffectId = -1; 
	
	private boolean mPauseFlag = false;					//ゲーム一時停止。ゲーム内一時停止用
	/**
	 * Starts true, so mainRoop does nothing until initGame finds a valid level and clears it.
	 */
	private boolean mSysPauseFlag = true;				//ゲームの一時停止。アプリ制御用
	
	//作業用関連
	private RectF mRectFTmp1 = new RectF();
	/**
	 * Scratch rectangles shared by all draw methods; each caller fills a rectangle completely
	 * right before using it, so nothing carries over between draws.
	 */
	private RectF mRectFTmp2 = new RectF();
	private Rect mRectTmp1 = new Rect();
	
	/**
	 * X of the second status column in screen pixels; 0 means not yet computed, and draw_status
	 * fills it once from the wider label and then reuses it.
	 */
	private float mXposGauge = 0;
	
	private GameData mGameData = null;

	//Constructor
	public GameMgr(AppData appData){
		// mAppData must be set before GameData is built, because its constructor loads saved data
		// through mAppData.getActivity().
		mAppData = appData;
		mGameData = new GameData();
	}
	
	public static double getGravity(){
		// PhysicalCalc.GRAVITY, about 9.8000002 as it is a float literal. It is the downward
		// acceleration for both the player and the jets.
		return PhysicalCalc.GRAVITY;
	}

	//フレーム数を秒に変換（1フレーム0.037秒）
	public static double frameTimeToTimeS(long t){
		// For example, 27 frames give 0.999 s, so one second of game time is about 27 frames.
		return t*0.037;
	}
	
	public void initThread(){
	}

	/**
	 * Owns the per-game objects and the best flight time; only mTime_Fly_Result_Top is written to
	 * storage, while mCurrentLevel lives in memory only.
	 */
	public class GameData{
		public GameObj_Player mGameObj_Player = new GameObj_Player();
		public GameObj_Splash mGameObj_Splash = new GameObj_Splash();
		public GameObj_JetList mGameObj_JetList = new GameObj_JetList();
		public MapData mMapData = new MapData();				//Map位置情報など。実データは1つしか持たないのでリストにしない
		public int mCurrentLevel = 1;
		public long mTime_Fly_Result_Top = 0;					//自己ベストフライト時間

		//Constructor
		public GameData(){
			// Resets to level 1 with no best time, then reads the stored best time over the reset
			// value.
			initData();
			load();
		}
		private void initData(){
			mCurrentLevel = 1;
			mTime_Fly_Result_Top = 0;
		}
		//Save status
		public boolean save(){
			return serialize(false);
		}
		//Load status
		public boolean load(){
			return serialize(true);
		}
		/**
		 * Opens the fixed store for reading or writing and moves the best flight time in the
		 * chosen direction; when open fails it returns false and leaves the fields as they were.
		 */
		private boolean serialize(boolean fRead){
			ToolDbg.logout("serialize");
			boolean ret = false;
			Serializer sr = new Serializer(mAppData.getActivity());
			if(sr.open(fRead, "gamedata001") == true){
				if(fRead){
					// Resetting first means a read leaves the level at 1, and the fallback passed
					// for the best time is 0 rather than whatever the current game held.
					initData();
					mTime_Fly_Result_Top = sr.getLong("mTime_Fly_Result_Top", mTime_Fly_Result_Top);
				}else{
					sr.putLong("mTime_Fly_Result_Top", mTime_Fly_Result_Top);
				}
				sr.close();
				ret = true;
			}
			return ret;
		}
		/**
		 * Re-initializes player, jets, splash and map for the given level; player and splash keep
		 * bitmaps already loaded, while MapData.init releases and decodes its bitmaps again.
		 */
		public void init(int level){
			mGameObj_Player.init(level);
			mGameObj_JetList.init();
			mGameObj_Splash.init(level);
			mMapData.init();
			mCurrentLevel = level;
		}
		public void releaseAll(){
			mGameObj_Player.release();
			mGameObj_JetList.release();
			mGameObj_Splash.release();
			mMapData.release();
		}
	};
	/**
	 * Starts a game at the stored level: it resets the frame counter, clears the in-game pause,
	 * enters sub-phase 100 and holds the system pause while objects are built. Only a level from 1
	 * to 7 builds the objects and lifts the system pause; any other level returns false with the
	 * system pause still on, which keeps mainRoop idle.
	 */
	public boolean initGame(){
		boolean ret = false;
		mGameFrameTime = 0;
		setPause(false);
		setSysPause(true);
		setSubPhase(100);

		int level = getGameData().mCurrentLevel;
		if(level >= 1 && level <= 7){
			mGameData.init(level);
			ret = true;
			setSysPause(false);
		}
		return ret;
	}
	/**
	 * The system pause is held during release so mainRoop skips updates, then dropped again; it
	 * always returns true.
	 */
	public boolean releaseGame(){
		setSysPause(true);
		mGameData.releaseAll();
		setSysPause(false);
		return true;
	}
	
	public GameData getGameData(){
		return mGameData;
	}
	public long getGameFrameTime(){
		return mGameFrameTime;
	}
	public GameObj_Player getPlayer(){
		GameObj_Player ret = null;
		if(getGameData() != null){
			ret = getGameData().mGameObj_Player;
		}
		return ret;
	}
	public GameObj_Splash getSplash(){
		GameObj_Splash ret = null;
		if(getGameData() != null){
			ret = getGameData().mGameObj_Splash;
		}
		return ret;
	}
	public GameObj_JetList getGameObj_JetList(){
		GameObj_JetList ret = null;
		if(getGameData() != null){
			ret = getGameData().mGameObj_JetList;
		}
		return ret;
	}
	public MapData getMapData(){
		MapData ret = null;
		if(getGameData() != null){
			ret = getGameData().mMapData;
		}
		return ret;
	}
	//Get current phase
	public int getPhase(){
		return mPhase;
	}

	//Change pahse
	public boolean changePhase(int phase){
		// Acts only on a real change: it stores the phase, stamps the change time and runs
		// initPhase; calling again with the current phase does nothing and returns false.
		boolean ret = false;
		if(mPhase != phase){
			mPhase = phase;
			mPhaseChangeTime = AppData.getCurrrentTimeMs();
			initPhase(phase);
			ret = true;
		}
		return ret;
	}
	private void initPhase(int phase){
		// Phase 700 starts a game through initGame; every other phase goes through releaseGame, so
		// leaving 700 releases the game objects.
		mGameFrameTime = 0;
		switch(phase){
		case 700:		//ゲームフェーズ
			initGame();
			break;
		default:
			releaseGame();
			break;
		}
	}
	
	//Get current subphase
	public int getSubPhase(){
		return mSubPhase;
	}

	//Change subphase
	public void setSubPhase(int subPhase){
		// Only a change of value reloads the countdown, so setting the same sub-phase every frame,
		// as the player does for 150, does not restart its 60-frame timer. Values without a case
		// keep the previous countdown.
		if(mSubPhase != subPhase){
			mSubPhase = subPhase;
			switch(mSubPhase){
			case 100:		//準備
				mPhaseRestFrameTime = 30;
				break;
			case 110:		//開始
				mPhaseRestFrameTime = 0;
				break;
			case 130:		//ステージクリア
				mPhaseRestFrameTime = 60;
				break;
			case 150:		//ゲームオーバー
				mPhaseRestFrameTime = 60;
				break;
			case 170:		//終了
				mPhaseRestFrameTime = 0;
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * True only while neither pause flag is set, the phase is 700 and the sub-phase is 110; the
	 * player's canBurner depends on it, so thrust stops in every other sub-phase.
	 */
	public boolean canInputGameKey(){
		return !isPause() && !isSysPause()
				&& getPhase() == 700 
				&& getSubPhase() == 110;
	}

	//Get pause falgs
	public boolean isPause(){
		return mPauseFlag;
	}
	//Set pause flag
	public void setPause(boolean fPause){
		mPauseFlag = fPause;
	}
	//Get sys pause falgs
	public boolean isSysPause(){
		return mSysPauseFlag;
	}
	//Set sys pause flag
	public void setSysPause(boolean fPause){
		mSysPauseFlag = fPause;
	}
	
	//Get activity.
	private Activity getActivity(){
		return mAppData == null ? null : mAppData.getActivity();
	}
	//Get res.
	private Resources getResources(){
		Activity activity = getActivity();
		return activity == null ? null : activity.getResources();
	}
	
	/**
	 * Shared state for drawable objects: size, world position and velocity, a list of animations
	 * each holding bitmaps, and a frame counter that advances the current animation.
	 */
	public class GameObject{
		public int mType = 0;									//Object type
		public int mSubType = 0;								//サブタイプ
		
		public ObjectImageList mObjectImageList = new ObjectImageList();
		public int mCurrentObjectImageIndex = 0;
		
		protected long mCountFrame = 0;							//Current index frame 
		protected long mCountFrameMax = 0;						//Max index frame 

		public boolean mReleaseFlagObjectImage = true;			//ImageList内のObjectImageを削除した際、このクラス内でリリース処理実施するか
		
		public double mWidth = 0.0f;
		public double mHeight = 0.0f;							//座標上の大きさやサイズ。こちらが基準となる（イメージなど 
		
		public double mAngle = 0.0;
		
		/**
		 * Subclasses read mPos differently: the player treats it as its top-left corner, jets and
		 * splash as their centre; world Y grows upward.
		 */
		public Val mPos = new Val();
		public Val mVelocity = new Val();
		
		public boolean mExistFlag = false;
		
		protected long mGameFrameTime_old = 0;
		/**
		 * Counts down once per update in updateCurrentPos and stops at 0; the player checks it
		 * before acting on mObjectState.
		 */
		public long mJudgedRestFrameTime = 0;						//時間が経ったら消すなどの処理に使う
		
		public int mObjectState = 0;
		
		//Constructor
		public GameObject(int type){
			mType = type;
		}
		public void init(int level){
			mCountFrame = 0;
		}
		/**
		 * Releases each ObjectImage, which recycles its bitmaps only when its own release flag is
		 * set, then empties the list and points the index back at 0.
		 */
		public void release(){
			for(int i=0;i<this.getObjectImageNum();i++){
				ObjectImage objImage = this.getObjectImage(i);
				if(objImage != null){
					objImage.release();
				}
			}
			mObjectImageList.clear();
			mCurrentObjectImageIndex = 0;
		}
		/**
		 * Images are appended to the existing list, so the target should start with no images to
		 * end up with exactly obj's; with ref true the new images share obj's bitmap lists and
		 * will not recycle them.
		 */
		public void copy(GameObject obj, boolean ref){
			if(obj != null){
				mType = obj.mType;
				mSubType = obj.mSubType;
				mObjectImageList.copy(obj.mObjectImageList, ref);
				mCurrentObjectImageIndex = obj.mCurrentObjectImageIndex;
				mCountFrame = obj.mCountFrame; 
				mCountFrameMax = obj.mCountFrameMax;
				mReleaseFlagObjectImage = obj.mReleaseFlagObjectImage;
				mWidth = obj.mWidth;
				mHeight = obj.mHeight;
				mPos.set(obj.mPos);
				mAngle = obj.mAngle;
				mVelocity.set(obj.mVelocity);
				mExistFlag = obj.mExistFlag;
				mGameFrameTime_old = obj.mGameFrameTime_old;
				mObjectState = obj.mObjectState;
			}
		}
		
		public ObjectImage getCurrentObjectImage(){
			return getObjectImage(getCurrentObjectImageIndex());
		}
		public ObjectImage getObjectImage(int index){
			// Returns null for an index outside the list, such as the -1 AnimPattern defaults
			// before the player's images are loaded.
			return index >= 0 && index <getObjectImageNum() ? mObjectImageList.get(index) : null;
		}
		public int getObjectImageNum(){
			return mObjectImageList.size();
		}
		public int getCurrentObjectImageIndex(){
			return mCurrentObjectImageIndex;
		}
		public void setCurrentObjectImageIndex(int index){
			mCurrentObjectImageIndex = index;
		}
		
		public Bitmap getCurrentBitmap(){
			Bitmap ret = null;
			ObjectImage objImage = getCurrentObjectImage();
			if(objImage != null){
				ret = objImage.getCurrentBitmap();
			}
			return ret;
		}
		
		//メインスレッドのタイミングと同期する状態更新
		public void updateCurrentPos(long gameFrameTime){
			
			// Runs before the subclass movement code; the rest timer counts down to 0, and the
			// animation advances once every mCountFrameMax+1 calls, e.g. every 3 frames for the
			// player's max of 2.
			if(mJudgedRestFrameTime > 0){
				mJudgedRestFrameTime--;
			}
			
			mCountFrame++;
			if(mCountFrameMax < mCountFrame){
				mCountFrame = 0;
				
				//ImageIndexは無条件更新とする
				ObjectImage objImage = getCurrentObjectImage();
				if(objImage != null){
					objImage.setNextIndex();
				}
			}
		}
	}
	
	//イメージ単体
	public class ObjectImage{
		public List<Bitmap> mBitmapList = new ArrayList<Bitmap>();
		public boolean mReleaseFlag = true;								//リリースするかどうか
		
		public int mCurrentIndex = 0;
		public int mIndexAccel = 1;										//INDEX変化量。0->2などを行き来するためにマイナス可能
		
		/**
		 * With ref false only the index, step and release flag are copied and this object keeps
		 * its own bitmap list; with ref true it points at obj's list and clears its release flag,
		 * so releasing the copy never recycles the source's bitmaps.
		 */
		public void copy(ObjectImage obj, boolean ref){					//ref=trueはリリースせずに参照を保持（テンポラリ用
			if(obj != null){
				mCurrentIndex = obj.mCurrentIndex;
				mIndexAccel = obj.mIndexAccel;
				mReleaseFlag = obj.mReleaseFlag;
				if(ref){
					mReleaseFlag = false;
					mBitmapList = obj.mBitmapList;
				}
				
			}
		}
		/**
		 * Recycles every non-null bitmap and empties the list only when mReleaseFlag is set;
		 * exceptions from recycle are ignored so one failing bitmap does not stop the rest.
		 */
		public void release(){
			if(mReleaseFlag){
				int num = mBitmapList.size();
				for(int i=0;i<num;i++){
					Bitmap bmp = mBitmapList.get(i);
					if(bmp != null){
						try{
							bmp.recycle();
						}catch(Exception e){
						}
					}
				}
				mBitmapList.clear();
			}
		}
		public int getCurrentIndex(){
			return mCurrentIndex;
		}
		public Bitmap getCurrentBitmap(){
			// The list must not be empty, since List.get throws for an index outside it.
			return mBitmapList.get(getCurrentIndex());
		}
		/**
		 * Steps through the list back and forth, turning at each end without repeating the end
		 * frame: with three bitmaps the index runs 0,1,2,1,0,1,2, and with two it alternates
		 * 1,0,1,0. A list of zero or one bitmap stays at 0.
		 */
		public int setNextIndex(){
			int num = mBitmapList.size();
			if(num <= 1){
				mCurrentIndex = 0;
			}else{
				mCurrentIndex += mIndexAccel;
				if(mCurrentIndex >= num){
					mIndexAccel = -1;
					mCurrentIndex = num-2;
				}else if(mCurrentIndex < 0){
					mIndexAccel = 1;
					mCurrentIndex = 1;
				}
			}
			return mCurrentIndex;
		}
	}
	//イメージ複数list
	public class ObjectImageList extends ArrayList<ObjectImage>{
		//ObjectImageListの中身をコピー
		public void copy(ObjectImageList list, boolean ref){
			// Appends a fresh ObjectImage per source entry without clearing this list first; each
			// copy follows ObjectImage.copy for the given ref.
			int num = list.size();
			for(int i=0;i<num;i++){
				ObjectImage objImg_src = list.get(i);
				ObjectImage objImg_new = new ObjectImage();
				objImg_new.copy(objImg_src, ref);
				this.add(objImg_new);
			}
		}
		//ObjectImageListの中身を全部releaseする
		public void release(){
			int num = this.size();
			for(int i=0;i<num;i++){
				ObjectImage objImg = this.get(i);
				if(objImg != null){
					objImg.release();
				}
			}
		}
	}
	
	//オブジェクトごとの子弟クラス
	//プレイヤー
	public class GameObj_Player extends GameObject{
		public int mBtn_Action = 0;
		public int mBtn_Fire = 0;
		public long mActionBtnFrameTime = 0;
		public int mLife = 0;

		public double mPower = 0;							//噴射パワー
		public double mPowerMax = 0;						//噴射最大パワー
		public Val mPowerAccel = new Val();					//エンジンの力
		
		public class AnimPattern{
			public int mBase = -1;
			public int mSkyAccel = -1;
			public int mSkyFall = -1;
			public int mGameOver = -1;
		}
		/**
		 * Indices into mObjectImageList for each look; they stay -1 until init loads the images,
		 * which gives 0 for base, 1 for accelerating, 2 for falling and 3 for game over.
		 */
		public AnimPattern mAnimPattern;

		public Val mValTmp = new Val();						//作業用
		/**
		 * World Y of the sea line: the player's bottom edge (mPos.mY - mHeight) is clamped to it,
		 * and landing on it ends the flight.
		 */
		public final double mMinPosY = -0.3;				//ゲーム画面上の最小Y値
		
		public Random mRandom = new Random();
		
		//↓　0＜＝値＜＝１が理想
		public double mIntervalGain = 0f;					//エンジンの加速の強よさ
		
		/**
		 * mFrameTime_Fly and mTime_Fly hold the take-off frame and wall-clock millisecond,
		 * refreshed every update while still on the sea; mTime_Fly_Result is the flight length
		 * once landed and 0 until then; mFlagFly turns true once the bottom is 0.1 or more above
		 * the sea line.
		 */
		public long mFrameTime_Fly = 0;
		public long mTime_Fly = 0;
		public long mTime_Fly_Result = 0;
		public boolean mFlagFly = false;
		
		//Constructor
		public GameObj_Player(){
			super(100);
			mAnimPattern = new AnimPattern();
			mReleaseFlagObjectImage = true;
		}
		public void init(int level){
			super.init(level);
			
			mLife = 1;
			mRandom.setSeed(System.currentTimeMillis());
			mJudgedRestFrameTime = 0;
			mObjectState = 0;
			mCountFrame = 0;
			mCountFrameMax = 2;
			mGameFrameTime_old = 0;
			mPower = 0;
			// With g the gravity value, full power gives a net upward acceleration of 0.1777 g
			// before the periodic reduction, so the player climbs only slowly.
			mPowerMax = GameMgr.getGravity() * 1.1777;
			mWidth = 1.57;
			mHeight = 1.7;
			// Centres the player on x=0, spanning -0.785 to 0.785; the top at 0.55 puts the bottom
			// at -1.15, below the sea line, so the first moving update clamps the top to 1.4 (1.7
			// - 0.3).
			mPos.set(-mWidth/2, mHeight/2 + mMinPosY);
			mVelocity.set(0.0f, 0.0f);
			mIntervalGain = 1f;

			mFrameTime_Fly = 0;
			mTime_Fly = 0;
			mTime_Fly_Result = 0;
			mFlagFly = false;
			
			// Images are decoded only on the first init and later games reuse them; each pattern
			// holds two bitmaps, so setNextIndex alternates between them.
			if(getObjectImageNum() == 0){
				int n = -1;
				
				n++;
				mAnimPattern.mBase = n;
				ObjectImage objimg = new ObjectImage();
				Bitmap bmp = BitmapFactory.decodeResource(GameMgr.this.getResources(), R.drawable.player1_1);
				objimg.mBitmapList.add(bmp);
				bmp = BitmapFactory.decodeResource(GameMgr.this.getResources(), R.drawable.player1_1);
				objimg.mBitmapList.add(bmp);
				mObjectImageList.add(objimg);
				
				n++;
				mAnimPattern.mSkyAccel	= n;
				objimg = new ObjectImage();
				bmp = BitmapFactory.decodeResource(GameMgr.this.getResources(), R.drawable.player1_2);
				objimg.mBitmapList.add(bmp);
				bmp = BitmapFactory.decodeResource(GameMgr.this.getResources(), R.drawable.player1_2);
				objimg.mBitmapList.add(bmp);
				mObjectImageList.add(objimg);
				
				n++;
				mAnimPattern.mSkyFall = n;
				objimg = new ObjectImage();
				bmp = BitmapFactory.decodeResource(GameMgr.this.getResources(), R.drawable.player1_1);
				objimg.mBitmapList.add(bmp);
				bmp = BitmapFactory.decodeResource(GameMgr.this.getResources(), R.drawable.player1_2);
				objimg.mBitmapList.add(bmp);
				mObjectImageList.add(objimg);
				
				n++;
				mAnimPattern.mGameOver = n;
				objimg = new ObjectImage();
				bmp = BitmapFactory.decodeResource(GameMgr.this.getResources(), R.drawable.player2_1);
				objimg.mBitmapList.add(bmp);
				bmp = BitmapFactory.decodeResource(GameMgr.this.getResources(), R.drawable.player2_1);
				objimg.mBitmapList.add(bmp);
				mObjectImageList.add(objimg);
				
				setCurrentObjectImageIndex(mAnimPattern.mBase);
			}
		}
		public void release(){
			super.release();
		}
		/**
		 * The first call only records the frame, and a frame not newer than the last recorded one
		 * skips movement; the base class timers still run, and mGameFrameTime_old is stored at the
		 * end in every case.
		 */
		public void updateCurrentPos(long gameFrameTime){
			super.updateCurrentPos(gameFrameTime);
			
			if(mGameFrameTime_old == 0){
				//始めてならば時間をセットするのみ
				mGameFrameTime_old = gameFrameTime;
			}else if(mGameFrameTime_old >= gameFrameTime){
				//同じ時間で既に更新済みならば何もしない
			}
			else{
				//移動処理
				//時間メンテ
				long t = gameFrameTime;
				double dt = frameTimeToTimeS(gameFrameTime - mGameFrameTime_old);	//計算上の時間の間隔
				// Power change per update: for one frame it is 0.037 × 3.1777 × 1.1777 g ≈ 0.1385
				// g, so holding the button reaches mPowerMax in about 9 frames, and releasing
				// drains 1.5 times as fast, in about 6 frames.
				double dPower = dt * mPowerMax * 3.1777;								//噴射力計算
				boolean fContinue = true;
				// Timed states 1 and 2 fall back to 0 when the rest timer expires. State 3 is set
				// on landing with the timer at 0; it moves the game to sub-phase 150 on the next
				// update and stops all movement from then on.
				if(mJudgedRestFrameTime <= 0){
					switch(mObjectState){
					case 0:
						break;
					case 1:
						mObjectState = 0;
						break;
					case 2:
						mObjectState = 0;
						break;
					case 3:		//ゲームオーバー待ち
						GameMgr.this.setSubPhase(150);
						fContinue = false;
						break;
					}
				}
				if(fContinue){
					// cos(π × seconds) swings between 1 and -1 with a period of 2 converted
					// seconds, about 54 frames, and drives the thrust reduction below.
					mIntervalGain = Math.cos(frameTimeToTimeS(t)/2 * Math.PI *2);      //コサインを算出
					
					boolean fJet = false;
					// Holding adds dPower and letting go removes 1.5 × dPower; fJet records
					// whether the burner fired this frame, for particles, sound and image.
					if(canBurner()){
						mPower += dPower;
						fJet = true;
					}else{
						mPower -= dPower * 1.5f;
					}
					//Y軸位置に応じて噴射力を下げる
					if(mPos.mY > 2.0f){
						//すると機体が動かなくなる
						mPower =  mPower * (10.777 - (mPos.mY - 2.0f))/(10.777 - 2.0f);
					}
					// Above y=2, the height scaling just above multiplies power each frame by
					// (10.777 - (y - 2)) / 8.777: 1.23 at y=2, 1.0 at y=4 and 0.81 at the 5.7
					// ceiling. The clamps that follow keep the result between 0 and mPowerMax.
					if(mPower > mPowerMax){
						mPower = mPowerMax;
					}
					if(mPower < 0){
						mPower = 0f;
					}
	
					//***********************************************
					//エンジンの加速の強よさ
					if(canBurner()){
						//エンジンの加速は周期的に強弱を付ける
						//mPowerをちょっと下げる。よく分からないけどこのままだと強すぎる
						double a = 1.0f - 0.1*(mIntervalGain + 1)/2;
						// a runs from 0.9 when mIntervalGain is 1 to 1.0 when it is -1, so thrust
						// pulses by up to 10% over each cosine period; it is applied after the
						// clamp, so power while burning stays at or below mPowerMax.
						mPower = mPower * a;
					}
					//***********************************************
					
					double ax = mPower * Math.sin(mAngle);
					// Thrust points along mAngle, straight up at angle 0; at full power with a =
					// 0.9 the net upward acceleration is 1.06 g - g = 0.06 g.
					double ay = (mPower * Math.cos(mAngle)) - GameMgr.getGravity();
					// The new velocity is kept in mValTmp and assigned only after calcPos, so the
					// position step receives the velocity from the start of this step.
					mPowerAccel.set(ax, ay);
	
					//速度計算
					mValTmp.set(PhysicalCalc.calcV(mVelocity, mPowerAccel, dt));
					//位置計算
					mPos.set(PhysicalCalc.calcPos(mVelocity, dt, mPowerAccel, mPos));
					//速度更新
					mVelocity.set(mValTmp);
							
					//天井に当たった？
					if(mPos.mY > 5.7){
						//天井に当たると速度を1/5にして反射
						mPos.mY = 5.7;
						// The ceiling also zeroes power and cancels fJet, so that frame spawns no
						// particles and plays no sound.
						mVelocity.set(mVelocity.mX, -mVelocity.mY / 5.0);
						mPower = 0;
						fJet = false;
					}
					//海面に当たった？
					if(mPos.mY - mHeight < mMinPosY){
						// Holds the bottom edge exactly on the sea line and stops vertical motion,
						// which also lets the landing test below see the bottom at the line.
						mPos.mY = mHeight + mMinPosY;
						mVelocity.set(mVelocity.mX, 0f);
					}
					//ゲームオーバー判定
					if(mPos.mY - mHeight < mMinPosY+0.1){
						// A bottom within 0.1 of the sea line counts as low. Before any flight
						// this keeps restarting the flight clock; after a flight, touching the
						// line ends the game: state 3, one life lost, the flight length stored and
						// the burner cancelled.
						if(mFlagFly){
							if(mPos.mY - mHeight <= mMinPosY){
								mObjectState = 3;
								mJudgedRestFrameTime = 0;
								mLife--;
								//飛行時間決定
								mTime_Fly_Result = System.currentTimeMillis() - mTime_Fly;
								fJet = false;
							}
						}else{
							//まだ飛んでいない間は開始時刻を更新
							mFrameTime_Fly = gameFrameTime;
							mTime_Fly = System.currentTimeMillis();
						}
					}else{
						//フライト判定
						mFlagFly = true;
					}
					
					//噴射（パーティクル）制御
					if(fJet){
						// Queues sound id 2 for the end of mainRoop and asks the jet list for
						// particles; addNew itself holds spawning to once per 2 frames at most.
						GameMgr.this.setCurrentAudioEffectId(2);
						GameObj_JetList jetlist = GameMgr.this.getGameObj_JetList();
						if(jetlist != null){
							jetlist.addNew(this, gameFrameTime);
						}
						setCurrentObjectImageIndex(mAnimPattern.mSkyAccel);
					}else{
						// Without thrust, the image shows the base look on the sea, the falling
						// look in flight, and the game-over look once no life remains.
						if(mLife > 0){
							//イメージNo制御
							if(mFlagFly == false){
								setCurrentObjectImageIndex(mAnimPattern.mBase);
							}else{
								setCurrentObjectImageIndex(mAnimPattern.mSkyFall);
							}
						}else{
							setCurrentObjectImageIndex(mAnimPattern.mGameOver);
						}
					}
				}
			}
			// Storing the frame here in every branch means the next dt covers only the frames
			// since this call.
			mGameFrameTime_old = gameFrameTime;
		}
		
		//是非噴射フラグ
		public boolean canBurner(){
			// Thrust needs game input to be open (phase 700, sub-phase 110, no pause), the action
			// button held with a value above 0, and a life left.
			return GameMgr.this.canInputGameKey() && mBtn_Action > 0 && mLife > 0;
		}
		
		/**
		 * Draws the current bitmap stretched over the player's world rectangle; getCurrentBitmap
		 * must not return null here, as its size is read.
		 */
		public void draw(Canvas canvas, Paint paint, RectF rectScreen){
			paint.reset();
			paint.setAntiAlias(true);
			
			paint.setAlpha(0xff);
			Bitmap bmp = getCurrentBitmap();
			
			paint.setColor(Color.YELLOW);
			paint.setStyle(Style.FILL);
			
			// World top is above world bottom; after the Y flip in grobalToScreen the screen top
			// becomes the smaller value, so the RectF comes out well ordered.
			mRectFTmp1.left = (float)mPos.mX;
			mRectFTmp1.top = (float)mPos.mY;
			mRectFTmp1.right = (float)(mPos.mX+mWidth);
			mRectFTmp1.bottom = (float)(mPos.mY -mHeight);
			
			getMapData().grobalToScreen(mRectFTmp1);
			
			mRectTmp1.set(0, 0, bmp.getWidth(), bmp.getHeight());
			canvas.drawBitmap(bmp, mRectTmp1, mRectFTmp1, paint);
		}
	}
	
	/**
	 * One particle of the jet exhaust: it starts at the player's exhaust with the player's
	 * velocity, falls under gravity alone, widens with age and ends once it drops below y=-1.
	 */
	public class GameObj_Jet extends GameObject{
		public long mFrameTime_start = 0;
		public Val mAccel = new Val();
		public Val mValTmp = new Val();					//作業用
		public double mWidth0 = 0.0f;
		public double mHeight0 = 0.0f;
		
		public GameObj_Jet(){
			super(150);
		}
		public void init(int level){
			super.init(level);
			
			// Used through the list's template: init on the template decodes the two exhaust
			// bitmaps that every copied particle shares.
			ObjectImage objimg = new ObjectImage();
			Bitmap bmp = BitmapFactory.decodeResource(GameMgr.this.getResources(), R.drawable.jet01);
			objimg.mBitmapList.add(bmp);
			bmp = BitmapFactory.decodeResource(GameMgr.this.getResources(), R.drawable.jet02);
			objimg.mBitmapList.add(bmp);
			mObjectImageList.add(objimg);
			
			mPos.set(0, 0);
			mWidth = 0.2;	//サイズも必要
			mHeight = 0.87778;
			mExistFlag = true;
		}
		public void release(){
			super.release();
		}
		
		public void updateCurrentPos(long gameFrameTime){
			super.updateCurrentPos(gameFrameTime);
			
			if(mGameFrameTime_old == 0){
				//始めてならば時間をセットするのみ
				mGameFrameTime_old = gameFrameTime;
			}else if(mGameFrameTime_old < gameFrameTime){
				//大きくなり続ける
				double t = frameTimeToTimeS(gameFrameTime - mFrameTime_start);
				// Width grows linearly with age in converted seconds: 0.2 at spawn, 0.6 after 0.5
				// s (about 14 frames) and 1.0 after 1 s; the height stays at its template value.
				mWidth = mWidth0 * (1f + 4 * t);
				
				//移動処理
				//時間メンテ
				double dt = frameTimeToTimeS(gameFrameTime - mGameFrameTime_old);	//計算上の時間の間隔
				//加速度
				double ax = 0f;
				double ay = 0f - GameMgr.getGravity();
				mAccel.set(ax, ay);
				//速度計算
				mValTmp.set(PhysicalCalc.calcV(mVelocity, mAccel, dt));
				//位置計算
				mPos.set(PhysicalCalc.calcPos(mVelocity, dt, mAccel, mPos));
				//速度更新
				mVelocity.set(mValTmp);
				//退場チェック
				if(mPos.mY < -1){	//画面的にはワールド座標よりもすこ下まで見る
					// Cleared here and removed by GameObj_JetList.updateCurrentPos in the same
					// pass.
					mExistFlag = false;
				}
			}
			
			mGameFrameTime_old = gameFrameTime;
		}
		public void draw(Canvas canvas, Paint paint, RectF rectScreen){
			Bitmap bmp = getCurrentBitmap();
			
			paint.setColor(Color.BLUE);
			paint.setStyle(Style.FILL);
			
			// mPos is the centre of the particle, unlike the player's top-left corner.
			mRectFTmp1.left = (float)(mPos.mX - mWidth/2);
			mRectFTmp1.top = (float)(mPos.mY + mHeight/2);
			mRectFTmp1.right = (float)(mPos.mX + mWidth/2);
			mRectFTmp1.bottom = (float)(mPos.mY - mHeight/2);

			getMapData().grobalToScreen(mRectFTmp1);
			
			// setAlpha comes after setColor because setColor replaces the alpha with that of the
			// color; 0x4d draws the exhaust at about 30% opacity.
			paint.setAlpha(0x4d);
			mRectTmp1.set(0, 0, bmp.getWidth(), bmp.getHeight());
			canvas.drawBitmap(bmp, mRectTmp1, mRectFTmp1, paint);
		}
	}
	
	/**
	 * Live jet particles plus one template that owns the decoded exhaust bitmaps; addNew appends
	 * particles, and they are dropped once they leave the view.
	 */
	public class GameObj_JetList extends ArrayList<GameObj_Jet>{
		public GameObj_Jet mTemplate_Jet = null;
		public long mFrameTime_add = 0;
		
		public void init(){
			mFrameTime_add = 0;
			this.clear();
			// The template is built once and survives init; init only empties the live particles.
			if(mTemplate_Jet == null){
				mTemplate_Jet = new GameObj_Jet();
				mTemplate_Jet.init(1);
			}
		}
		public void release(){
		}
		public void releaseAll(){
			if(mTemplate_Jet != null){
				mTemplate_Jet.release();
				mTemplate_Jet = null;
			}
		}
		
		//新規パーティクル追加
		public void addNew(GameObj_Player player, long frameTime){
			long addIntervalFrmeTime = 2;
			// Spawns only when at least 2 frames have passed since the last spawn, e.g. at frames
			// 10, 12 and 14 while the burner is held, and needs both a template and a player.
			if(mFrameTime_add + addIntervalFrmeTime <= frameTime && mTemplate_Jet != null && player != null){
				double x = player.mPos.mX;
				double y = player.mPos.mY - player.mHeight;
				double w = player.mWidth;
				double w1 = mTemplate_Jet.mWidth;;
				for(int i=0;i<2;i++){
					GameObj_Jet jet = new GameObj_Jet();
					// ref true shares the template's bitmap list and clears the copy's release
					// flag, so removing or releasing a particle leaves the template bitmaps
					// intact. mGameFrameTime_old copies as 0 from the never-updated template, so a
					// particle's first update only records its frame.
					jet.copy(mTemplate_Jet, true);
					jet.mReleaseFlagObjectImage = false;				//テンブレート側はリリースしない
					jet.mFrameTime_start = frameTime;
					switch(i){
					case 0:
						// The two particles sit one template width (w1) either side of the
						// player's centre, half their height below its bottom: with the player at
						// x=-0.785 and width 1.57 they land at x=-0.2 and x=0.2.
						jet.mPos.set(x + w/2 - (2*w1)/2, y - jet.mHeight/2);
						jet.mVelocity.set(player.mVelocity);
						break;
					case 1:
						jet.mPos.set(x + w/2 + (2*w1)/2, y - jet.mHeight/2);
						jet.mVelocity.set(player.mVelocity);
						break;
					}
					// The base size that updateCurrentPos scales from as the particle ages.
					jet.mWidth0 = jet.mWidth;
					jet.mHeight0 = jet.mHeight;
					
					this.add(jet);
				}
				mFrameTime_add = frameTime;
			}
		}
		public void updateCurrentPos(long gameFrameTime){
			//移動処理と存在チェック
			int num = this.size();
			// Updates every particle first, then removes dead ones walking backwards, so a removal
			// does not shift the indices still to be visited.
			for(int i=0;i<num;i++){
				GameObj_Jet jet = this.get(i);
				jet.updateCurrentPos(gameFrameTime);
			}
			//存在チェック呼び出し
			for(int i=num-1;i>=0;i--){
				GameObj_Jet jet = this.get(i);
				if(jet.mExistFlag == false){
					this.remove(i);
				}
			}
		}
		public void draw(Canvas canvas, Paint paint, RectF rectScreen){
			paint.reset();
			
			int num = this.size();
			// The newest particles sit at the end and are drawn first, so older particles end up
			// on top.
			for(int i=num-1;i>=0;i--){
				GameObj_Jet jet = this.get(i);
				jet.draw(canvas, paint, rectScreen);
			}
		}
	}
	
	/**
	 * A water splash drawn at the sea surface under the player while any jet particle exists; it
	 * animates through two bitmaps every 4 frames.
	 */
	public class GameObj_Splash extends GameObject{
		
		public double mGain = 1.0f;
		
		public GameObj_Splash(){
			super(170);
		}
		public void init(int level){
			super.init(level);
			
			mWidth = 1.0f;	//サイズも必要
			mHeight = 0.5f;
			mPos.set(0, 0);
			mCountFrame = 0;
			mCountFrameMax = 3;
			if(getObjectImageNum() == 0){
				ObjectImage objimg = new ObjectImage();
				Bitmap bmp = BitmapFactory.decodeResource(GameMgr.this.getResources(), R.drawable.splash01);
				objimg.mBitmapList.add(bmp);
				bmp = BitmapFactory.decodeResource(GameMgr.this.getResources(), R.drawable.splash02);
				objimg.mBitmapList.add(bmp);
				
				mObjectImageList.add(objimg);
				setCurrentObjectImageIndex(0);
			}
		}
		public void release(){
			super.release();
		}
		
		public void updateCurrentPos(long gameFrameTime){
			super.updateCurrentPos(gameFrameTime);
			
			//自機を追従
			GameObj_Player player = GameMgr.this.getPlayer();
			if(player != null){
				// Follows the player's horizontal centre on the surface line y=0.
				double x = player.mPos.mX + player.mWidth/2;
				if(player.mPos.mY >= 0){
					// Shrinks with height: y=3.5 gives 0.5, y=7 or above gives 0, and any y below
					// 0 gives 1.
					mGain = 1.0f - (player.mPos.mY)/7.0f;
					if(mGain < 0){
						mGain = 0f;
					}
				}else{
					mGain = 1.0f;
				}
				mPos.set(x, 0);
			}
		}
		public void draw(Canvas canvas, Paint paint, RectF rectScreen){
			GameObj_JetList jetlist = GameMgr.this.getGameObj_JetList();
			// The splash shows only while jet particles exist, so it stays for a while after
			// thrust stops, until the last particle is removed.
			if(jetlist != null && jetlist.size() > 0){
				Bitmap bmp = getCurrentBitmap();
				if(bmp != null){
					mRectTmp1.set(0, 0, bmp.getWidth(), bmp.getHeight()); 
				}
				
				double d = mWidth * mGain;
				
				// Drawn at a fixed 2 by 0.5 world units around mPos, whatever mWidth is.
				double w = 2.0f;
				double h = 0.5f;

				mRectFTmp1.left = (float)(mPos.mX - w/2);
				mRectFTmp1.top = (float)(mPos.mY + h/2);
				mRectFTmp1.right = (float)(mPos.mX + w/2);
				mRectFTmp1.bottom = (float)(mPos.mY - h/2);
				
				getMapData().grobalToScreen(mRectFTmp1);
				
				paint.setStyle(Style.FILL);
				paint.setColor(Color.GREEN);
				paint.setAlpha(0x89);
				if(bmp != null){
					canvas.drawBitmap(bmp, mRectTmp1, mRectFTmp1, paint);
				}
				paint.reset();
			}
		}
	}
	
	/** マップ制御クラス */
	public class MapData{
		/**
		 * View window in world units: x from -2.5 to 2.5 and y from -1 to 6, mapped onto
		 * mRectScreen; MapData also holds the background and sea-front bitmaps and the sea
		 * animation frame.
		 */
		public double mViewPosX = -2.5f;	
		public double mViewPosY = -1.0f;
		public double mViewWidth = 5.0f;
		public double mViewHeight = 7f;

		public RectF mRectScreen = new RectF(0, 0, 0, 0);
		
		public Bitmap mBitmap_Back = null;
		public Bitmap mBitmap_Sea_Back = null;
		public Bitmap mBitmap_Sea_Front1 = null;
		public Bitmap mBitmap_Sea_Front2 = null;
		public long mAnimUpdateFrameTime = 0;
		public long mAnimUpdateFrameInterval = 7;
		public int mCurrentAnimIndex = 0;

		public RectF mRectF1 = new RectF();
		public Rect mRect1 = new Rect();
		
		public void setRect(RectF rectScreen){
			mRectScreen.set(rectScreen);
		}
		
		public void init(){
			// Recycles any bitmaps from a previous game before decoding new ones, so calling init
			// again does not leave the old ones behind.
			release();
			mBitmap_Back =  BitmapFactory.decodeResource(GameMgr.this.getResources(), R.drawable.icon);
			mBitmap_Sea_Back = null;
			mBitmap_Sea_Front1 = BitmapFactory.decodeResource(GameMgr.this.getResources(), R.drawable.back2_1);
			mBitmap_Sea_Front2 = BitmapFactory.decodeResource(GameMgr.this.getResources(), R.drawable.back2_1);
		}
		public void release(){
			if(mBitmap_Back != null){
				try{
					mBitmap_Back.recycle();
				}catch(Exception e){}
				mBitmap_Back = null;
			}
			if(mBitmap_Sea_Back != null){
				try{
					mBitmap_Sea_Back.recycle();
				}catch(Exception e){}
				mBitmap_Sea_Back = null;
			}
			if(mBitmap_Sea_Front1 != null){
				try{
					mBitmap_Sea_Front1.recycle();
				}catch(Exception e){}
				mBitmap_Sea_Front1 = null;
			}
			if(mBitmap_Sea_Front2 != null){
				try{
					mBitmap_Sea_Front2.recycle();
				}catch(Exception e){}
				mBitmap_Sea_Front2 = null;
			}
		}
		//グローバル座標値を実画面座標値に変換
		public double grobalToScreenX(double x){
			// Linear mapping of the 5-unit view width onto the screen: for a 500-pixel-wide screen
			// starting at 0, x=0 maps to 0 + 2.5 × 500 / 5 = 250, the middle.
			return mRectScreen.left + (x - mViewPosX) * mRectScreen.width() / mViewWidth;
		}
		public double grobalToScreenY(double y){
			// Y is flipped because screen Y grows downward: on a 700-pixel-tall screen, world y=-1
			// maps to the bottom edge 700 and y=0 to 700 - 1 × 700 / 7 = 600.
			return mRectScreen.bottom - (y - mViewPosY) * mRectScreen.height() / mViewHeight;
		}
		/**
		 * Converts the rectangle in place, so callers pass world coordinates and get screen pixels
		 * back in the same object.
		 */
		public void grobalToScreen(RectF rect){
			rect.left = (float)grobalToScreenX(rect.left);
			rect.right = (float)grobalToScreenX(rect.right);
			rect.top = (float)grobalToScreenY(rect.top);
			rect.bottom = (float)grobalToScreenY(rect.bottom);
		}
		
		//メインスレッドのタイミングと同期する状態更新
		public void updateCurrentPos(long gameFrameTime){
			// Toggles the sea-front frame once more than 7 frames have passed since the last
			// toggle, that is every 8 frames.
			if(mAnimUpdateFrameTime + mAnimUpdateFrameInterval  < gameFrameTime){
				mAnimUpdateFrameTime = gameFrameTime;
				mCurrentAnimIndex++;
				if(mCurrentAnimIndex >= 2){
					mCurrentAnimIndex = 0;
				}
			}
		}
		
		//描画
		public void draw(Canvas canvas, Paint paint, RectF rectScreen){
			// Stretches the background bitmap over the whole screen rectangle; nothing is drawn
			// when it is null.
			paint.reset();
			
			//風景1
			int r = 17;
			int g = 27;
			int b = 37;
			

			int coloeBack = Color.rgb(r, g, b);
			paint.setStyle(Style.FILL);
			paint.setColor(coloeBack);
			
			if(mBitmap_Back != null){
				mRect1.set(0, 0, mBitmap_Back.getWidth(), mBitmap_Back.getHeight()); 
				canvas.drawBitmap(mBitmap_Back, mRect1, rectScreen, paint);
			}
		}
		public void drawFront(Canvas canvas, Paint paint, RectF rectScreen){
			paint.reset();
			
			//Y=0の位置を合わせる
			double y = grobalToScreenY(0f);
			// The sea front covers from world y=0 down to the bottom of the screen, e.g. pixels
			// 600 to 700 in the example above.
			mRectF1.set(rectScreen);
			mRectF1.top = (float)y;
			
			Bitmap bmp = mBitmap_Sea_Front1;
			// Index 0 or 1 from MapData.updateCurrentPos picks the frame; any other value keeps
			// Front1.
			switch(mCurrentAnimIndex){
			case 0:
				bmp = mBitmap_Sea_Front1;
				break;
			case 1:
				bmp = mBitmap_Sea_Front2;
				break;
			}
			if(bmp != null){
				mRect1.set(0, 0, bmp.getWidth(), bmp.getHeight()); 
				canvas.drawBitmap(bmp, mRect1, mRectF1, paint);
			}
			
			
		}
		
	}
	
	/**
	 * Refreshed at the start of every mainRoop call.
	 */
	public long getPhaseChangeAbsTime(){
		return mPhaseChangeAbsTime;
	}
	
	// 再生予定の音声エフェクトを取得
	public int getCurrentAudioEffectId(){
		return mCurrentAudioEffectId;
	}

	//再生予定の音声エフェクトをセット
	private void setCurrentAudioEffectId(int id){
		mCurrentAudioEffectId = id;
	}

	//再生処理を実行
	private void playCurrentAudioEffect(){
		// Plays the queued effect only when one is queued and a sound manager exists, then clears
		// the queue in any case, so each queued id plays at most once; the queue holds one id, so
		// only the last one set in a frame is played.
		if(getCurrentAudioEffectId()!= -1 && mAppData != null && mAppData.getSoundMgr() != null){
			mAppData.getSoundMgr().play(getCurrentAudioEffectId());
		}
		//再生指示初期化
		setCurrentAudioEffectId(-1);
	}
	
	/**
	 * 描画処理
	 * @param canvas
	 * @param paint
	 * @param rectScreen
	 */
	public void draw_game(Canvas canvas, Paint paint, RectF rectScreen){
		// The screen rectangle is handed to MapData before any object draws, since every draw
		// converts its world rectangle through it.
		paint.reset();

		//ScreenとWorldの座標マッピングを実施する
		getMapData().setRect(rectScreen);
		
		// In sub-phase 170 only a black fill is drawn, hiding the game objects and status.
		if(getSubPhase() == 170){
			//終了時は黒で塗りつぶすのみ
			paint.setColor(Color.BLACK);
			canvas.drawRect(rectScreen, paint);
		}else{
			// Painter's order: background, player, jets over the player, sea front over everything
			// below the surface, splash on the sea, then the status band and the sub-phase message
			// on top.
			MapData map = getMapData();
			if(map != null){
				map.draw(canvas, paint, rectScreen);
			}
			GameObj_Player player = getPlayer();
			if(player != null){
				player.draw(canvas, paint, rectScreen);
			}
			GameObj_JetList jetlist = getGameObj_JetList();
			if(jetlist != null){
				jetlist.draw(canvas, paint, rectScreen);
			}
			if(map != null){
				map.drawFront(canvas, paint, rectScreen);
			}
			GameObj_Splash splash = getSplash();
			if(splash != null){
				splash.draw(canvas, paint, rectScreen);
			}

			
			//ステータス
			draw_status(canvas, paint, rectScreen);
			
			//メッセージ
			draw_msg(canvas, paint, rectScreen);
		}

	}
	/**
	 * Draws a dimmed band across the top with two rows, the power gauge beside its label and the
	 * flight time beside its label; all sizes scale with the screen width.
	 */
	private void draw_status(Canvas canvas, Paint paint, RectF rectScreen){
		//幅
		final int color_text = AppStatics.COLOR_SCORETEXT;

		float w = rectScreen.width();
		
		// For a 1000-pixel-wide screen: dx is 15.7, dy 21.8, and the text height h = dx × 3.777 ≈
		// 59.3 pixels.
		float dx = w * 0.0157f;			//次の文字の間隔
		float dy = w * 0.021777f;	
		float y = dy;
		
		float h =  dx * 3.777f;	//文字の高さ
		
		paint.reset();
		paint.setAntiAlias(true);
		
		//文字の第2カラム位置算出
		if(mXposGauge == 0){
			// Both labels are measured at text size h, so the second column starts one dx after
			// the wider label.
			String str1 = mAppData.getTextData().mWaterPressure;
			String str2 = mAppData.getTextData().mFlightTime;
			paint.setTextSize(h);
			float w1 = getDrawTextWidth(str1, paint);
			float w2 = getDrawTextWidth(str2, paint);
			float f = (w1 > w2) ? w1 : w2;
			mXposGauge = rectScreen.left + dx + f + dx;
		}
		float x2 = mXposGauge;
		
		//黒幕
		paint.setStyle(Style.FILL);
		paint.setColor(Color.argb(100, 0, 0, 0));
		// The band ends at 2h + 3dy, about 184 pixels in the 1000-pixel example, which covers both
		// rows.
		canvas.drawRect(rectScreen.left, rectScreen.top, rectScreen.right, h/2 + (h/2 + dy + y + (h + dy)), paint);
		
		GameObj_Player player = getPlayer();

		//水圧ゲージ
		if(player != null){
			float x = rectScreen.left + dx;
		
			//水圧
			String str = mAppData.getTextData().mWaterPressure;
			paint.setTextSize(h);
			paint.setColor(color_text);
			paint.setTextAlign(Align.LEFT);
			canvas.drawText(str, x, y - paint.ascent(), paint);				//baselineでBottom合わせるためにascentを減算
			drawGauge(canvas, paint,				//左端
					x2, y,		//第2カラム位置
					rectScreen.right - dx, y + h, 		//右端
					(float)player.mPower,
					(float)player.mPowerMax);
			// The gauge row is h tall; the two steps move y to the flight-time baseline at 3dy +
			// 1.5h, about 154 pixels in the example.
			y = y + h/2 + dy;
			
			//時間
			y = y + h + dy;
			
			paint.setTextSize(h);
			paint.setColor(color_text);
			paint.setTextAlign(Align.LEFT);
			str = mAppData.getTextData().mFlightTime;
			canvas.drawText(str, rectScreen.left + dx, y, paint);
			
			//フライト時間
			if(player.mTime_Fly_Result > 0){
				// A landed flight shows its stored length, a flight in progress shows the live
				// time since take-off, and before take-off the time shows zero.
				str = timeToString(player.mTime_Fly_Result);
			}else if(player.mFlagFly){
				str = timeToString(System.currentTimeMillis() - player.mTime_Fly);
			}else{
				str = timeToString(0);
			}
			canvas.drawText(str, x2, y, paint);
			y = y + h + dy;
			
		}
	}
	
	//drawテキストの長さを求める
	private float getDrawTextWidth(String text, Paint paint){
		float ret = 0;
		if(paint != null && text != null && text.length() > 0){
			float[] widths = new float[text.length()];
			// Sums the per-character advances; null or empty text gives 0.
			int num = paint.getTextWidths(text, widths);
			for(int i=0;i<num;i++){
				ret += widths[i];
			}
		}
		return ret;
	}

	//ゲージ
	private void drawGauge(Canvas canvas, Paint paint,
			float left, float top, float right, float bottom,
			float value, float valueMax){
		
		final int color_gauge = AppStatics.COLOR_SCOREGAUGE_BASE;
		final int color_gauge_on = AppStatics.COLOR_MAPGAUGE_ON;
		final int color_gauge_off = AppStatics.COLOR_MAPGAUGE_OFF;
		
		// Inset of each inner layer: a quarter of the gauge height, truncated to an integer first,
		// so a 59.3-pixel gauge gives 59/4 = 14 pixels.
		float d = (int)(bottom - top) / 4;			//ゲージ微幅
		
		paint.reset();
		paint.setStyle(Style.FILL);
		paint.setColor(color_gauge);
		mRectFTmp2.set(left, top, right, bottom);
		float rr = mRectFTmp2.height()*0.5f;
		canvas.drawRoundRect(mRectFTmp2, rr, rr, paint);				//角丸
		
		paint.setColor(color_gauge_off);
		mRectFTmp2.set(left+d, top+d, right-d, bottom-d);
		rr = mRectFTmp2.height()*0.5f;
		canvas.drawRoundRect(mRectFTmp2, rr, rr, paint);				//角丸
		
		if(value > 0){
			float w = right - left - d*2;
			// The filled length scales with value clamped to valueMax: with a 400-pixel gauge and
			// d of 14 the track is 372 pixels, so half power fills 186, and the bar's right edge
			// is pulled in by the unfilled part.
			float x = (right - left - d*2) * ( value > valueMax ?  valueMax : value)/valueMax;
			paint.setColor(color_gauge_on);
			mRectFTmp2.set(left+d, top+d, right-d-(w-x), bottom-d);
			rr = mRectFTmp2.height()*0.5f;
			canvas.drawRoundRect(mRectFTmp2, rr, rr, paint);				//角丸
		}
	}
	//メッセージ
	private void draw_msg(Canvas canvas, Paint paint, RectF rectScreen){
		// Only the ready, stage-clear and game-over sub-phases show a message; other sub-phases
		// draw none.
		switch(getSubPhase()){
		case 100:
			draw_msg(canvas, paint, rectScreen, mAppData.getTextData().mStageStart, AppStatics.COLOR_MSG_READY, AppStatics.COLOR_MSG_READY_EDGE);
			break;
		case 130:
			draw_msg(canvas, paint, rectScreen, mAppData.getTextData().mStageClear, AppStatics.COLOR_MSG_STAGECLEAR, AppStatics.COLOR_MSG_STAGECLEAR_EDGE);
			break;
		case 150:
			draw_msg(canvas, paint, rectScreen, mAppData.getTextData().mGameOver, AppStatics.COLOR_MSG_GAMEOVER, AppStatics.COLOR_MSG_GAMEOVER_EDGE);
			break;
		}
	}
	private void draw_msg(Canvas canvas, Paint paint, RectF rectScreen, String msg, int color, int colorStok){
		// The text, a tenth of the screen width high, is drawn twice at the screen centre: first
		// as a bold outline in colorStok with stroke width size/5.777, then filled in color over
		// it, which leaves a border around the letters.
		final float size = rectScreen.width() / 10f;
		//エッジ
		paint.reset();
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(size);
		paint.setStrokeWidth(size/ 5.777f);
		paint.setColor(colorStok);
		paint.setAlpha(0xee);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setStyle(Style.STROKE);
		canvas.drawText(msg, (rectScreen.left + rectScreen.right)/2, (rectScreen.top + rectScreen.bottom)/2, paint);
		
		//文字
		paint.reset();
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(size);
		paint.setStrokeWidth(0);
		paint.setColor(color);
		paint.setAlpha(0xff);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setStyle(Style.FILL);
		canvas.drawText(msg, (rectScreen.left + rectScreen.right)/2, (rectScreen.top + rectScreen.bottom)/2, paint);
	}
	
	/**
	 * 各Pahseの状態遷移判定
	 */
	private boolean subPhaseJudge(){
		boolean ret = true;
		// Acts only once the sub-phase countdown hits 0. The ready sub-phase moves into play,
		// while stage clear and game over move to the end sub-phase 170 and then report the
		// result; the return value is false only for those two.
		if(mPhaseRestFrameTime == 0){
			switch(getSubPhase()){
			case 100:
				setSubPhase(110);
				break;
			case 130:
				ret = false;
				setSubPhase(170);
				gameClear();
				break;
			case 150:
				ret = false;
				setSubPhase(170);
				gameOver();
				break;
			default:
				break;
			}
		}
		return ret;
	}
	//ゲームクリア処理
	private void gameClear(){
		// Advances the level that initGame reads for the next game; after level 7 the app is sent
		// command 310, otherwise 300.
		getGameData().mCurrentLevel++;
		if(getGameData().mCurrentLevel > 7){
			mAppData.sendCommand(310);
		}else{
			mAppData.sendCommand(300);
		}
	}
	//ゲームオーバー処理
	private void gameOver(){
		//Top更新実施
		int param = 0;
		GameObj_Player player = getPlayer();
		// A strictly longer flight than the stored best replaces it and is saved at once; param
		// becomes 1 only then and goes out with command 330.
		if(player != null && player.mTime_Fly_Result > 0){
			if(player.mTime_Fly_Result > getGameData().mTime_Fly_Result_Top){
				getGameData().mTime_Fly_Result_Top = player.mTime_Fly_Result;
				getGameData().save();
				param = 1;
			}
		}
		mAppData.sendCommand(330, param, 0);
	}
	
	
	/**
	 * 時間計測用
	 */
	private void countupFrame(){
		// Runs before subPhaseJudge each frame, so a countdown set to 30 reaches 0 on the 30th
		// frame.
		mGameFrameTime++;
		if(mPhaseRestFrameTime > 0){
			//減算カウンタ
			mPhaseRestFrameTime--;
		}
	}
	
	/**
	 *  GC
	 */
	public static void gc(){
		try{
			System.gc();
		}catch(Exception e){
		}
	}

	/**
	 *  msを整形
	 */
	public static String timeToString(long t){
		// Splits milliseconds into hours, minutes, seconds and hundredths: 3723456 ms gives 1 h, 2
		// min, 3 s and 456 ms, formatted as 01:02:03.45.
		long h = t / (60*60*1000);
		long m = (t - h*60 * 60*1000) / (60 * 1000); 
		long s = (t - h*60 * 60*1000 - m * 60*1000) / (1000);
		long ms = (t - h*60 * 60*1000 - m * 60*1000 - s * 1000) / (10);
		return String.format("%02d:%02d:%02d.%02d", h, m, s, ms);
	}
	
	/**
	 * MainRoop
	 */
	public void mainRoop(){
		// Per-frame entry point. Nothing is updated or played while either pause flag is set. In
		// phase 700 the frame counter and countdown tick and the sub-phase may change; objects are
		// then updated unless the end sub-phase 170 has been reached, and the queued sound plays
		// last.
		mPhaseChangeAbsTime = AppData.getCurrrentTimeMs() - mPhaseChangeTime;
		if(!isPause() && !isSysPause()){
			switch(getPhase()){
			case 700:
				countupFrame();
				//各phaseでの状態遷移管理
				subPhaseJudge();
				//各サブフェーズごとの処理
				switch(getSubPhase()){
				// Once 170 is reached nothing moves any more, though the frame counter keeps
				// counting.
				case 170:
					break;
				default:
					//状態更新
					GameObj_Player player = getPlayer();
					// The player goes first, so particles it spawns this frame are already in the
					// list when the jets update, and the splash then follows the player's new
					// position.
					if(player != null){
						player.updateCurrentPos(mGameFrameTime);
					}
					GameObj_JetList jetlist = getGameObj_JetList();
					if(jetlist != null){
						jetlist.updateCurrentPos(mGameFrameTime);
					}
					GameObj_Splash splash = getSplash();
					if(splash != null){
						splash.updateCurrentPos(mGameFrameTime);
					}
					break;
				}
				break;
			default:
				break;
			}
			//音再生処理。メインループの一番最後に行う。
			playCurrentAudioEffect();
		}
	}
}
