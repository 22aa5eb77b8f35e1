/*
 * Holds the app's shared managers, builds them in the constructor and routes numbered commands
 * from CommandMgr to them. Command 100 starts sound, sensors and an InitThread. That thread loads
 * text, game and sound data and then sends 180, which starts MainRoopThread. About every 37 ms the
 * loop applies any pending phase request, runs the game step and refreshes the current view. Phase
 * changes from any thread go through the synchronized changePhase and are applied only inside the
 * loop, and game results and the leaderboard dashboard go through the imported Garbevan service.
 */
package jp.gr.java_conf.appdev.app.main;

import android.hardware.Sensor;
import android.view.KeyEvent;

import com.garbevan.Config;
import com.garbevan.Garbevan;
import com.garbevan.GarbevanError;
import com.garbevan.GarbevanEventListener;
import com.garbevan.User;

import jp.gr.java_conf.appdev.game.flyboard.R;
import jp.gr.java_conf.appdev.tools.AdMgr;
import jp.gr.java_conf.appdev.tools.CommandMgr;
import jp.gr.java_conf.appdev.tools.ProgressMgr;
import jp.gr.java_conf.appdev.tools.TickHandler;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.ToolSensor;
import jp.gr.java_conf.appdev.tools.ToolSysInfo;
import jp.gr.java_conf.appdev.tools.Tools;

// アプリケーションデータ管理
public class AppData {

  // パンキア設定値
	public static final String GAME_KEY     = "YOUR_GAME_KEY";
	/**
	 * GAME_KEY, GAME_SECRET and GAME_TITLE are read only by getGameConfig when it builds the
	 * Config passed to Garbevan.start.
	 */
	public static final String GAME_SECRET  = "YOUR_GAME_SECRET";
	public static final String GAME_TITLE   = "FlyBoard";  // タイトル
	
	private MainActivity                              mMainActivity        = null; // メインアクティビティ
	private CommandMgr                                mCommandMgr          = null; // コマンドマネージャ
	private TickHandler                               mTickHandler         = null; // メインループ管理
	/**
	 * Set true by command 100. Until then each loop frame skips the phase, game and view work and
	 * only sleeps.
	 */
	private boolean                                   mInitState           = false;
	
	private float                                     mScaledDensity       = 1.0f; // 文字倍率 
	private ToolSensor                                mToolSensor          = null; // センサー管理
	private AppViewMgr                                mAppViewMgr          = null; // View 管理
	private AdMgr                                     mAdMgr               = null; // 広告管理
	private GameMgr                                   mGameMgr             = null; // ゲーム管理
	private MainRoopThread                            mMainRoopThread      = null; // メインループスレッド
	private InitThread                                mInitThread          = null; // 初期化スレッド
	private SoundMgr                                  mSoundMgr            = null; // サウンド管理	
	private AppDlgboxMgr                              mAppDlgboxMgr        = null; // ダイアログ管理
	/**
	 * Zero means no pending request. changePhase overwrites it, so two requests within one frame
	 * leave only the second, and requesting phase 0 cancels a pending one.
	 */
	private int                                       mReqChangePhase      = 0;    // フェイズ変更要求
	/**
	 * Set on the first unconsumed back key and never cleared in this class, so the goodbye toast
	 * appears at most once.
	 */
	private boolean                                   mQuitFlag            = false; 

	private TextData                                  mTextData            = new TextData(); // テキストデータ
	private Settings                                  mSettings            = null; // 設定  
	private ProgressMgr                               mProgressMgr         = null; // プログレス管理

	/**
	 * Both stay 0 until setClientSize is called; nothing in this class sets them.
	 */
	private int                                       mClientWidth         = 0;
	private int                                       mClientHeight        = 0;
	
  // コマンド受信
	public CommandMgr.OnCommandListener mOnCommandListener = new CommandMgr.OnCommandListener() {
		
		// Runs for every command passed to mCommandMgr. Unknown command numbers fall through the
		// switch and do nothing.
		@Override
		public void onExecute(int command, int param1, int param2, Object obj) {
			
			switch(command) {				
			// Sound and the init thread are started before view 110 is shown. The phase 100
			// request is held in mReqChangePhase until the main loop, started later by command
			// 180, picks it up.
			case 100:  // 初期化1
				setInitState( true );
				getSoundMgr().init();   // サウンド準備
				startInitThread();      // 初期化スレッド開始

				// センサー開始
				if (getToolSensor() != null) {
					getToolSensor().resume();
				}

				// Viewを変更
				getAppViewMgr().showView(110);
				
				changePhase( 100 );
				break;

			// Sent by InitThread as its last step, so the loop only starts after text, game and
			// sound data are prepared.
			case 180: // メイン処理開始
				startMainRoopThread();
				break;

			case 300:       // NEXTSTAGEへ
			{
				// ダイアログ表示				
				AppDlgboxMgr.ResultListener listener = new AppDlgboxMgr.ResultListener(){
					@Override
					public void onClose(boolean fOk) {
						// OK resets the game state through command 350. Cancel requests phase 100
						// through command 370, with 100 as the wait argument to CommandMgr.
						if (fOk) {
							// ゲーム状態の初期化
							sendCommand(350);
						}
						else {
							sendCommand(370, 100, 0, null, 100);
						}
					}					
				};
				mAppDlgboxMgr.showDlg_GoNext( listener );
				break;
			}

			case 310:  // ゲーム終了の処理
			{
				// ダイアログ表示				
				AppDlgboxMgr.ResultListener listener = new AppDlgboxMgr.ResultListener(){
					@Override
					public void onClose(boolean fOk) {
						sendCommand(370, 100, 0, null, 100);
					}					
				};
				mAppDlgboxMgr.showDlg_EndGame( listener );
				break;
			}
			case 330:  // ゲームオーバーの処理
			{
				// 時間取得
				long t       = getGameMgr().getPlayer().mTime_Fly_Result;
				
				// パンキア更新
				if(t > 0) {
					// Division by 10 is integer, then by 100.0 is floating: t = 12345 gives tp =
					// 1234 and a posted score of 12.34. Only positive times are posted.
					long tp = t / 10;
					Garbevan.postTimeScore(tp/100.0, 2);
				}

				// 時間
				String timestr = GameMgr.timeToString(t);
				String msg     = null;
				
				// A positive time picks the best-time text when param1 > 0, otherwise the plain
				// time text, and the formatted time replaces "%s". A time of zero or less shows
				// the text without a time.
				if (t > 0) {
					if (param1 > 0) {
						// ベスト
						msg = getResString(R.string.text_resultmsg_time_top).replace("%s",
								timestr);
					} else {
						// タイムあり
						msg = getResString(R.string.text_resultmsg_time).replace("%s",
								timestr);
					}
				} else {
					// メッセージのみ
					msg = getResString(R.string.text_resultmsg);
				}
				
				// ダイアログ表示
				AppDlgboxMgr.ResultListener listener = new AppDlgboxMgr.ResultListener(){
					@Override
					public void onClose(boolean fOk) {
						sendCommand(370, 100, 0, null, 100);
					}
				};
				mAppDlgboxMgr.showDlg_OverGame(msg, listener );
				break;
			}

			case 350: // ゲーム状態の初期化
				getGameMgr().initGame();  // ゲームの初期化
				break;
				
			case 370:  // フェイズ変更				
				changePhase( param1 );
				break;
				

			// プログレス キャンセル待ち要求
			case 500:
				// A positive param1 shows the progress display with its cancel option. Zero or
				// less closes it, which pause and resume rely on when they send 500 with 0.
				if ( param1 > 0 ) {
					getProgressMgr().show_tp(true);  // キャンセルボタン要求
				}
				else {
					getProgressMgr().close();
				}
				break;
				
			// ランキング画面を開く
			case 380:
				getProgressMgr().show_tp(true);  // キャンセルボタン要求
				// The progress display is shown before the dashboard opens. Command 500 with 0,
				// sent from resume, closes it again.
				Garbevan.launchDashboardWithLeaderboardsView(getActivity());
				break;
			}
		}
	};
	
	  // コンストラクタ
	public AppData(MainActivity mainActivity) {
		// Assigned first because mTextData.init below reads string resources through getActivity.
		mMainActivity    = mainActivity;
		mAppViewMgr      = new AppViewMgr(this);      // 画面管理
		mAdMgr           = new AdMgr(AdMgr.ADTYPE_ADMOB, "YOUR_AD_UNIT_ID", false); // 広告管理
		mCommandMgr      = new CommandMgr(mOnCommandListener);
		mGameMgr         = new GameMgr( this );       // ゲーム管理
		mSoundMgr        = new SoundMgr( this );      // サウンド管理
		mAppDlgboxMgr    = new AppDlgboxMgr(mainActivity); // ダイアログ管理
		mSettings        = new Settings( mainActivity );   // 設定		
		mProgressMgr     = new ProgressMgr( mainActivity ); // プログレス管理	
		
		// Fills the text fields on the UI thread. InitThread loads them again later.
		mTextData.init();

		// 画面パラメータ取得
		ToolSysInfo sysInfo = new ToolSysInfo();
		sysInfo.initDisplayMetrics(mainActivity);

		// 確認
		if (sysInfo.getDisplayMetrics() != null) {
			int w = sysInfo.getDisplayMetrics().widthPixels; 
			int h = sysInfo.getDisplayMetrics().heightPixels;			
			ToolDbg.logout("w : " + w);
			ToolDbg.logout("h : " + h);
		}
		
		// 倍率取得
		mScaledDensity = sysInfo.getScaledDensity();
		// Falls back to 1.0 when the scaled density is zero or negative, so later scaling never
		// multiplies by zero.
		if (mScaledDensity <= 0) {
			mScaledDensity = 1.0f;
		}
		
		// センサーの設定
		mToolSensor = new ToolSensor();
		// All three sensor types are enabled before init, which receives the activity.
		mToolSensor.enable(Sensor.TYPE_ACCELEROMETER, true);
		mToolSensor.enable(Sensor.TYPE_MAGNETIC_FIELD, true);
		mToolSensor.enable(Sensor.TYPE_ORIENTATION, true);
		mToolSensor.init(getActivity());
	}
	
	// 終了
	public void destroy() {
		// センサー停止
		if (getToolSensor() != null) {
			getToolSensor().destroy();
		}
	}

	// 一時停止
	public void pause() {
		// センサー停止
		if (getToolSensor() != null) {
			getToolSensor().pause();
		}
		
		// メイン処理停止
		stopMainRoopThread();
		
		// サウンド停止
		getSoundMgr().release();
		
		// プログレス閉
		sendCommand( 500, 0, 0 );
	}

	// 復帰
	public void resume() {
		// センサー開始
		if (getToolSensor() != null) {
			// Mirrors pause in reverse: sensors, sound, then the loop thread. The progress display
			// is closed in both.
			getToolSensor().resume();
		}

		// サウンド準備
		getSoundMgr().init();
				
		// メイン処理再開
		startMainRoopThread();
				
		// プログレス閉
		sendCommand( 500, 0, 0 );
	}

	// 開始
	public void start() {
		// センサー開始
		if (mToolSensor != null) {
			// start and stop touch only the sensors. Threads and sound are handled by pause and
			// resume.
			mToolSensor.start();
		}
	}
	
	// 停止
	public void stop() {
		// センサー停止
		if (mToolSensor != null) {
			mToolSensor.stop();
		}
	}
	
	// キーイベント
	public boolean keyDown(int keyCode) {
		// True means the back key was consumed here. False lets the caller apply its default
		// handling after the toast.
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK :
			if (getAppViewMgr().getCurrentViewType() == 110) {
				View_Main view = (View_Main)getAppViewMgr().getCurrentView();
				if ( view != null ) {
					switch(getGameMgr().getPhase()) {
					// Back during phase 700 or 710 on view 110 requests phase 100 and consumes the
					// key. Any other phase or view falls through to the toast path.
					case 700:
					case 710:
						ret = true;
						changePhase( 100 );					
						break;
					default:								
						break;
					}
				}
			}
			if (ret == false) {
				if ( mQuitFlag == false ) {
					mQuitFlag = true;
					Tools.showToast( R.string.text_bye, getActivity());
				}				
			}
			break;
		}

		return ret;
	}
	
	// アクティビティ取得
	public MainActivity getActivity() {
		return mMainActivity;
	}

	// 準備完了状態
	public boolean getInitState() {
		return mInitState;
	}
	/**
	 * In this class it is called only by command 100.
	 */
	public void setInitState(boolean state) {
		mInitState = state;
	}
		
	// 画面倍率
	public float getScaledDensity() {
		return mScaledDensity;
	}

	// センサー取得
	public ToolSensor getToolSensor() {
		return mToolSensor;
	}
	// View管理
	public AppViewMgr getAppViewMgr() {
		return mAppViewMgr;
	}
	// 広告管理
	public AdMgr getAdMgr() {
		return mAdMgr;
	}
	// ゲーム管理
	public GameMgr getGameMgr() {
		return mGameMgr;
	}
	
	public void setClientSize(int w, int h) {
		mClientWidth = w;
		mClientHeight = h;
	}

	public int getClientWidth() {
		return mClientWidth;
	}
	public int getClientHeight() {
		return mClientHeight;
	}

	// サウンド管理
	public SoundMgr getSoundMgr() {
		return mSoundMgr;
	}
	// テキストデータ取得
	public TextData getTextData() {
		return mTextData;
	}

	// 設定取得
	public Settings getSettings() {
		return mSettings;
	}
	
	// プログレス管理取得
	public ProgressMgr getProgressMgr() {
		return mProgressMgr;
	}
	
	// 次のフェイズを変更
	public synchronized boolean changePhase( int phase ) {
		// Only records the request. MainRoopThread applies it at its next frame, so the change is
		// not visible to GameMgr on return.
		mReqChangePhase = phase;
		return true;
	}
	
	// 文字列リソースを取得
	public String getResString(int id) {
		return Tools.getResString(id, getActivity());
	}
	
	// 現在時刻をミリ秒単位で取得
	public static long getCurrrentTimeMs(){
		return System.currentTimeMillis();
	}
	
	// コマンド送信
	public void sendCommand( int commandType ) { sendCommand( commandType, 0, 0, null, 0 ); }
	/**
	 * Shorter overloads fill the missing arguments with 0, or with null for obj, and use a wait of
	 * 0.
	 */
	public void sendCommand( int commandType, int param1 ) { sendCommand( commandType, param1, 0, null, 0 ); }
	public void sendCommand( int commandType, int param1, int param2 ) { sendCommand( commandType, param1, param2, null, 0 ); }
	public void sendCommand( int commandType, int param1, int param2, Object obj, int wait ) {
		// Null only before the constructor assigns it. When null, the command is dropped silently.
		if ( mCommandMgr != null ) {
			mCommandMgr.sendCommand(commandType, param1, param2, obj, wait);
		}
	}


	// スレッド開始
	public boolean startInitThread() {
		boolean ret = false;
		// Returns true only when a new thread was started. An exception from start is swallowed
		// and gives false.
		if ( !isExecutingInitThread() ) {
			try {
				mInitThread = new AppData.InitThread();
				mInitThread.start();
				ret = true;
			}
			catch( Exception e ) {
		
			}
		}
		return ret;
	}

	// スレッド停止
	public void stopInitThread() {
		// The reference is dropped right after the quit request and interrupt, so a later start
		// creates a new InitThread object.
		if ( isExecutingInitThread() ) {
			mInitThread.reqQuit();
			mInitThread.interrupt();
			mInitThread = null;
		}
	}	

	// スレッドチェック
	public boolean isExecutingInitThread() {
		// InitThread sets its flag only once run begins. A thread that has been started but has
		// not run yet counts as not executing.
		return (mInitThread != null) && mInitThread.isExecuteing();
	}

	// スレッドクラス
	public class InitThread extends Thread {
		private boolean    mExecuteing = false;
		private boolean    mQuit       = false;
		
		// 初期化処理
		@Override
		public void run() {
			// Nothing in run reads mQuit, so a quit request does not shorten these steps.
			mExecuteing = true;
			
			// データを初期化
			mTextData.init();
						
			// ゲーム初期化
			getGameMgr().initThread();			
			
			// サウンド解析
			getSoundMgr().initThread();

			// 初期処理完了			
			sendCommand( 180 );
			// Cleared after 180 is sent, so the loop start and this flag reset may happen in
			// either order.
			mExecuteing = false;
		}
		
		public boolean isExecuteing(){ return mExecuteing; }
		public boolean isQuit(){ return mQuit; }		
		public void reqQuit(){ mQuit = true; }
	}
	
	// スレッド開始
	public boolean startMainRoopThread() {
		boolean ret = false;
		// Because a new MainRoopThread is flagged executing from creation, a second call right
		// after a start returns false instead of starting another loop.
		if ( !isExecutingMainRoopThread() ) {
			try {
				mMainRoopThread = new AppData.MainRoopThread();
				mMainRoopThread.start();
				ret = true;
			}
			catch( Exception e ) {
		
			}
		}
		return ret;
	}

	// スレッド停止
	public void stopMainRoopThread() {
		if ( isExecutingMainRoopThread() ) {
			// reqQuit ends the loop after the current frame, and interrupt cuts its sleep short.
			// The reference is dropped at once, so isExecutingMainRoopThread reports false while
			// that last frame may still run.
			mMainRoopThread.reqQuit();
			mMainRoopThread.interrupt();
			mMainRoopThread = null;
		}
	}	

	// スレッドチェック
	public boolean isExecutingMainRoopThread() {
		return (mMainRoopThread != null) && mMainRoopThread.isExecuteing();
	}

	// スレッドクラス
	public class MainRoopThread extends Thread {
		// True from creation, so a second start before run() begins finds this one running.
		private boolean    mExecuteing = true;
		private boolean    mQuit = false;
		
		// ルーブ処理
		@Override
		public void run() {
			mExecuteing = true;
			
			// Integer division, 1000 / 27 = 37, is the target frame time in milliseconds.
			long dt = 1000/27;   // 37

					
			// メインループ
			do{		
				// フレーム開始時間
				long t0 = getCurrrentTimeMs();
				
				// 準備OK
				if (getInitState()) {
						
					// フェイズ変更
					// The request is taken and cleared in one step, so a request made while this
					// one is applied waits for the next frame, and the game and the client view
					// see the same phase.
					int reqPhase;
					synchronized (AppData.this) {
						reqPhase = mReqChangePhase;
						mReqChangePhase = 0;
					}
					if (reqPhase != 0) {
						// フェイズの変更
						getGameMgr().changePhase(reqPhase);
					
						// キャラのメイン処理変更
						if (getAppViewMgr().getCurrentViewType() == 110) {
							View_Main view = (View_Main)getAppViewMgr().getCurrentView();
							// The view is cast to View_Main whenever the current view type is 110,
							// so that view type must use a View_Main.
							if (view.getAppClientView() != null) {
								view.getAppClientView().onChangePhase( reqPhase );
							}
						}
					}

					// ゲームのメイン処理
					getGameMgr().mainRoop();
					
				
					// Viewの更新
					if (getAppViewMgr().getCurrentView() != null) {
						getAppViewMgr().getCurrentView().updateView();
					}
				}
				
				// 待ち時間
				long tw = getCurrrentTimeMs() - t0;
				// The remaining frame time is computed here. A 10 ms frame leaves 37 - 10 = 27 ms
				// of sleep. A 50 ms frame gives -13, which is raised to 1 so the thread still
				// yields.
				tw = dt - tw;
				// 最低待ち時間
				if (tw < 1) tw = 1;			

				// 待ち時間
				if (tw > 0) {
					sleepTime( tw );
				}
			}
			while( mQuit == false );
			
			// スレッド終了
			mExecuteing = false;
		}

		// 待ち
		private void sleepTime(long t){
			try {
				// An interrupt from stopMainRoopThread ends the sleep early. The exception is
				// ignored, and the loop then exits on mQuit.
				Thread.sleep(t);
			}
			catch(Exception e){				
			}
		}
		
		public boolean isExecuteing(){ return mExecuteing; }
		public boolean isQuit(){ return mQuit; }		
		public void reqQuit(){ mQuit = true; }

	}

	//--------------------------------------------
	// garbevan
	//
  public void initGarbevan() {
    // Every callback only writes a debug log. Login, user and dashboard events do not change app
    // state here.
    Garbevan.start(getActivity(), getGameConfig(), new GarbevanEventListener() {
      @Override
      public void onUserDidLogin(User user) {
        ToolDbg.logout("------------------------1");
      }

      @Override
      public void onUserDidLoginWithDataSynced() {
        ToolDbg.logout("------------------------2");
      }

      @Override
      public void onUserDidFailToLogin(GarbevanError error) {
        ToolDbg.logout("------------------------3");
      }

      @Override
      public void onUserUpdated() {
        ToolDbg.logout("------------------------4");
      }

      @Override
      public void onUserSwitched(User user) {
        ToolDbg.logout("------------------------5");
      }

      @Override
      public void onDashboardAppeared() {
        ToolDbg.logout("------------------------6");
      }

      @Override
      public void onDashboardDisappeared() {
        ToolDbg.logout("------------------------7");
      }

      @Override
      public void onSuspendedPurchaseFinished(String productId) {
        ToolDbg.logout("------------------------8");
      }
    });
  }

  private Config getGameConfig() {
  	// The null fourth argument and the flags below are all of the service setup. Leaderboards are
  	// the only enabled feature, which matches the score posting in command 330 and the dashboard
  	// opened by command 380.
  	final Config config = new Config(GAME_KEY, GAME_SECRET, GAME_TITLE, null);
  	config.setIMEILoginDisabled(true);
  	config.setShouldShowRegistrationAutomaticallly(false);

    config.setAchievementEnabled(false);
    config.setInternetMatchEnabled(false);
    config.setItemsEnabled(false);
    config.setLeaderboardsEnabled(true);
    config.setLobbyEnabled(false);
    config.setNearbyMatchEnabled(false);
    config.setStoreEnabled(false);

  	return config;
  }

	//-------------------------------------
	// 文字列データ
	public class TextData {

		/**
		 * Every field is null until init runs, and readers must not use them before the
		 * constructor's init call.
		 */
		public String mStart      = null;  // "スタート"
		public String mContinue   = null;  // コンティニュー
		public String mStage      = null;  // ステージ
		public String mStageStart = null;  // ステージスタート
		public String mStageClear = null;  // ステージクリア
		public String mGameOver   = null;  // ステージゲームオーバー
		public String mStartLabel = null;  // スタートラベル
		public String mGoalLabel  = null;  // ゴールラベル
		public String mFuelLabel  = null;  // 燃料ラベル
		public String mBurner     = null;  // バーナー
		public String mFmtClearInfo = null;  // クリアステージ情報
		public String mWaterPressure = null; // 水圧
		public String mFlightTime    = null; // 飛行時間
		
		public String mWaterPressureBtn    = null; // 水圧ボタン
		public String mLeadersBord    = null; // ランキング
		
		/**
		 * Each field is loaded from its own string resource through getResString, so it needs the
		 * activity. Calling init again simply reloads the same values.
		 */
		public void init() {
			mStart        = getResString(R.string.text_start);
			mContinue     = getResString(R.string.text_continue);
			mStageStart   = getResString(R.string.text_stage_start);
			mStage        = getResString(R.string.text_stage);
			mStageClear   = getResString(R.string.text_stageclear);
			mGameOver     = getResString(R.string.text_gameover);
			mStartLabel   = getResString(R.string.text_startlabel);
			mGoalLabel    = getResString(R.string.text_goallabel);
			mFuelLabel    = getResString(R.string.text_fuellabel);		
			mBurner       = getResString(R.string.text_burner);
			mFmtClearInfo = getResString(R.string.text_cleardstageinfo);
			mWaterPressure = getResString(R.string.text_waterpressure);
			mFlightTime = getResString(R.string.text_flighttime);
			mWaterPressureBtn = getResString(R.string.text_buttontext_push);
			mLeadersBord     = getResString(R.string.text_buttontext_ranking);

		}
	}

}
