/*
 * Draws each game phase's screen and turns touches into button presses for the game manager
 * reached through AppData. drawBuf reads the current phase from the game manager, paints that
 * phase's screen, then overlays a fade. onTouchEvent routes by the same phase to a handler that
 * hit-tests through getRect. getRect is the shared layout table: drawing and hit-testing both take
 * button rectangles from it, using the last width and height passed to drawBuf, so touches before
 * the first draw hit nothing. The press state kept in TouchInfo by the touch handlers is read
 * while drawing to shade the pressed button, and onChangePhase clears it.
 */
package jp.gr.java_conf.appdev.app.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import jp.gr.java_conf.appdev.game.flyboard.R;
import jp.gr.java_conf.appdev.tools.ToolDbg;

/**
 *
 */
public class DrawGrpMgr {
	//
	public class ResInfo {
		/**
		 * Both bitmaps are decoded from app resources in init and recycled in release;
		 * drawBuf_Title reads their sizes directly.
		 */
		public Bitmap mBmp_titleimage = null;
		public Bitmap mBmp_titleback = null;

		/**
		 * Releases any earlier bitmaps first, so a repeated init does not leave the old ones
		 * unrecycled. With no Context or Resources the fields stay null, and a decode that throws
		 * leaves its field and the later one null.
		 */
		public void init() {
			release();

			if (getContext() != null) {		
				Resources res = getContext().getResources();
				if (res != null) {
	        		try {
	    				mBmp_titleimage = BitmapFactory.decodeResource(res, R.drawable.title);
	    				mBmp_titleback = BitmapFactory.decodeResource(res, R.drawable.titleback);
	        		} catch (Exception e) {
	        		}
				}
			}
		}
		/**
		 * Recycles each bitmap once and nulls its field, so calling release twice, or before init,
		 * does nothing more.
		 */
		public void release() {
			if (mBmp_titleimage != null) {
				try {
					mBmp_titleimage.recycle();
				} catch (Exception e) {
				}
				mBmp_titleimage = null;
			}
			if (mBmp_titleback != null) {
				try {
					mBmp_titleback.recycle();
				} catch (Exception e) {
				}
				mBmp_titleback = null;
			}
		}
	};
	//
	public class HittestInfo {
		/**
		 * Optional out-parameter of hittest; it receives the same part number that hittest
		 * returns.
		 */
		public int mTouchedUiParts = 0;
	};
	//
	public class TouchInfo {
		/**
		 * Press state between ACTION_DOWN and ACTION_UP: mTouch marks a tracked press and
		 * mTouchedUiParts holds the getRect number hit on press, 0 meaning none. drawBufSub_label
		 * shades the button whose number matches.
		 */
		public boolean mTouch = false;
		public int mTouchedUiParts = 0;
		public HittestInfo mHittestInfo = new HittestInfo();

		public void reset() {
			mTouch = false;
			mTouchedUiParts = 0;
		}
	};
	//
	private AppData mAppData = null;
	/**
	 * Set by init; drawBuf draws nothing until it is true.
	 */
	private boolean mInit = false;
	//
	private Paint mPaint = null;
	
	//
	private RectF mRectF1 = new RectF();
	/**
	 * Reusable scratch rectangles, so a frame allocates none. mRectF1 is overwritten by every
	 * getRect call from both drawing and isInRect, so its contents hold only until the next such
	 * call.
	 */
	private RectF mRectF2 = new RectF();
	private Rect mRect1 = new Rect();
	private Rect mRect2 = new Rect();
	/**
	 * Filled from getRect case 300 on the first drawBuf where it is still empty. drawGame draws
	 * the game inside it and fills the area below it black.
	 */
	private RectF mRectScreen = new RectF();	// メインの描画範囲を設定
	
	//
	private ResInfo mResInfo = new ResInfo();
	private TouchInfo mTouchInfo = new TouchInfo();
	
	//
	private int mWidth = 0;
	/**
	 * Last size passed to drawBuf. getRect scales every layout from these and returns false while
	 * either is 0.
	 */
	private int mHeight = 0;

	/**
	 * コンストラクタ
	 */
	public DrawGrpMgr(AppData appData) {
		mAppData = appData;

		mPaint = new Paint(); 
		// A zero width marks the screen rectangle as not yet computed, which drawBuf tests.
		mRectScreen.set(0, 0, 0, 0);
		//
		init();
	}
	
	private boolean init() {
		mResInfo.init();
		//
		mInit = true;
		return isInit();
	}

	/**
	 *
	 */
	public void release() {
		mResInfo.release();
	}
	
	public boolean isInit() {
		return mInit;
	}
	
	/**
	 * Returns null when there is no AppData, and ResInfo.init then skips loading.
	 */
	public Context getContext() {
		Context ret = null;
		if (mAppData != null) {
			ret = mAppData.getActivity();
		}
		return ret;
	}

	//***************************************************************************
	// 描画
	//***************************************************************************
	/**
	 *　画面バッファに描画
	 */
	public void drawBuf(Canvas canvas, int width, int height) {
		// Stored before anything else, so the getRect calls made during this frame use the current
		// size.
		mWidth = width;
		mHeight = height;
		if (isInit()) {
			// Computed only while empty. Because the size was stored just above, this succeeds on
			// the first draw with a nonzero size.
			if (mRectScreen.width() <= 0) {
				getRect(mRectScreen, 300);
			}
			// Clears the shared Paint, so settings left by the previous frame do not carry into
			// this one.
			mPaint.reset();
			// Phases other than 100, 710 and 700 draw nothing here but still get the fade overlay.
			switch (mAppData.getGameMgr().getPhase()) {
			case 100:
				drawBuf_Title(canvas, width, height);
				break;
			case 710:
				drawBuf_RaceSelect(canvas, width, height);
				break;
			case 700:
				drawBuf_GameMain(canvas, width, height);
				break;
			default:
				break;
			}
			//
			drawFade(canvas, width, height);
		}
	}
	
	/**
	 * 画面バッファに描画　タイトル画面
	 * @param canvas
	 * @param width
	 * @param height
	 */
	private void drawBuf_Title(Canvas canvas, int width, int height) {
		mPaint.setColor(AppStatics.COLOR_TITLE_BACK);
		canvas.drawRect(0, 0, width, height, mPaint);
		//
		if (true) {
			//背景画像
			mRect1.set(0, 0, mResInfo.mBmp_titleback.getWidth(), mResInfo.mBmp_titleback.getHeight());
			// The background bitmap is stretched over the whole buffer without keeping its aspect
			// ratio.
			mRect2.set(0, 0, width, height);
			canvas.drawBitmap(mResInfo.mBmp_titleback, mRect1, mRect2, mPaint);

			//ロゴ画像
			getRect(mRectF1, 130);
			mRect1.set((int) mRectF1.left, (int) mRectF1.top, (int) mRectF1.right, (int) mRectF1.bottom);
			Func.getBmpDrawDstRect(mResInfo.mBmp_titleimage, mRect1, mRect2, mRectF1);
			canvas.drawBitmap(mResInfo.mBmp_titleimage, mRect2, mRectF1, mPaint);
			
			//
			mPaint.reset();
			drawBufSub_label(canvas, 100);
			drawBufSub_label(canvas, 110);
		}
	}
	
	/**
	 * 画面バッファに描画　車選択
	 * @param canvas
	 * @param width
	 * @param height
	 */
	private void drawBuf_RaceSelect(Canvas canvas, int width, int height) {
		mPaint.setColor(Color.argb(255, 255, 200, 200));
		canvas.drawRect(0, 0, width, height, mPaint);
	}
	/**
	 * 画面バッファに描画　ゲーム
	 * @param canvas
	 * @param width
	 * @param height
	 */
	private void drawBuf_GameMain(Canvas canvas, int width, int height) {
		mPaint.setColor(Color.argb(255, 77, 77, 100));
		canvas.drawRect(0, 0, width, height, mPaint);

		//ゲーム
		drawGame(canvas, width, height);

		//
		drawBufSub_label(canvas, 330);
	}
	
	/**
	 * ボタン描画
	 * @param canvas
	 * @param type
	 */
	private void drawBufSub_label(Canvas canvas, int type) { 
		drawBufSub_label(canvas, type, true);
	}
	/**
	 * Draws a rounded button at getRect(type) with a fill, an outline and a centered text label.
	 * With fEnable false the fill and text use alpha 100 instead of 255.
	 */
	private void drawBufSub_label(Canvas canvas, int type, boolean fEnable) { 
		//
		getRect(mRectF1, type);
		//
		mPaint.reset();
		//
		boolean fPushed = (mTouchInfo.mTouch && mTouchInfo.mTouchedUiParts == type) ? true : false;
		
		// The corner radius is 30% of the button height and the outline width is 30% of that
		// radius; a height of 200 gives radius 60 and stroke 18.
		float r = mRectF1.height() * 0.3f;
	
		//ボタンの塗りつぶし
		if (fPushed) {
			mPaint.setColor(AppStatics.COLOR_BTNFACE_PUSH);
		} else {
			mPaint.setColor(AppStatics.COLOR_BTNFACE_NORMAL);
		}
		mPaint.setStyle(Paint.Style.FILL);
		// Called after setColor so it overrides the alpha carried by the color.
		mPaint.setAlpha(fEnable ? 255 : 100);
		canvas.drawRoundRect(mRectF1, r, r, mPaint); 

		//ボタンの線
		mPaint.setColor(AppStatics.COLOR_BTNEDGE_NORMAL);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(0.3f * r);
		canvas.drawRoundRect(mRectF1, r, r, mPaint);
		
		//
		int i = 0;
		Bitmap bmp = null;
		//
		String text = null;
		// Only types 100, 110 and 330 have a label; any other type draws a blank button.
		switch (type) {
		case 100:
			text = mAppData.getTextData().mStart;
			break;
		case 110:
			text = mAppData.getTextData().mLeadersBord;
			break;
		case 330:
			text = mAppData.getTextData().mWaterPressureBtn;
			break;
		default:
			break;
		}
		
		//ボタンの文字
		if (text != null) {
			// The text height is 37% of the button height.
			float textSize = mRectF1.height() * 0.37f;
			mPaint.setTextSize(textSize);
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(fPushed ? AppStatics.COLOR_BTNTEXT_PUSH : AppStatics.COLOR_BTNTEXT_NORMAL);
			mPaint.setAlpha(fEnable ? 255 : 100);
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			float x = (mRectF1.left + mRectF1.right) / 2.0f;
			// ascent is negative and descent positive, so subtracting their mean moves the
			// baseline down until the glyphs are vertically centered. With center 500, ascent -30
			// and descent 8, the baseline lands at 511.
			float y = (mRectF1.top + mRectF1.bottom) / 2.0f
					- (mPaint.ascent() + mPaint.descent()) / 2.0f;
			canvas.drawText(text, x, y, mPaint);
		}

		//
		if(i != 0) {
			mRect1.set(0, 0, bmp.getWidth(), bmp.getHeight());
			//
			float h = mRectF1.height() * 0.5f;
			float w = h;
			float x = mRectF1.left + mRectF1.height() * 0.07f;
			float y = mRectF1.top + (mRectF1.height() - h) / 2.0f;
			mRectF2.set(x, y, x + w, y + h);
			//
			mPaint.setAlpha(fPushed ? 200 : 137);
			canvas.drawBitmap(bmp, mRect1, mRectF2, mPaint);
			mPaint.setAlpha(255);
		}

		// Leaves the shared Paint clean for the next caller.
		mPaint.reset();

	}
	
	/**
	 * フェードの描画
	 * @param canvas
	 * @param width
	 * @param height
	 */
	private void drawFade(Canvas canvas, int width, int height) {
		//
		long dt = 1000;
		// t comes from getPhaseChangeAbsTime and is compared against dt. Alpha falls with the
		// square of the remaining fraction: t=0 gives 255, t=500 gives 63 and t=1000 gives 0, and
		// any larger t draws nothing.
		long t = mAppData.getGameMgr().getPhaseChangeAbsTime();
		if (t <= dt) {
			int alpha = (int)(255.0f * (1 - (float)t / dt) * (1 - (float)t / dt));
			mPaint.setColor(Color.argb(alpha, 0, 0, 0));
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(0, 0, width, height, mPaint);
		}
	}

	/**
	 * 画面バッファに描画　ゲーム
	 * @param canvas
	 * @param width
	 * @param height
	 */
	private void drawGame(Canvas canvas, int width, int height) {
		//
		mPaint.setStyle(Paint.Style.FILL);
		// Fills the play area, then the game manager draws into it with the same Paint.
		mPaint.setColor(Color.argb(255, 200, 200, 255));
		//
		canvas.drawRect(mRectScreen, mPaint);
		
		//
		mAppData.getGameMgr().draw_game(canvas, mPaint, mRectScreen);

		//
		mPaint.setStyle(Paint.Style.FILL);
		// Blacks out everything below mRectScreen, covering anything the game drew past its bottom
		// edge.
		mPaint.setColor(Color.argb(255, 0, 0, 0));
		canvas.drawRect(0, mRectScreen.bottom, width, height, mPaint);
	}

	/**
	 * UIの配置を返す
	 * @param rect
	 * @param ui
	 * @return
	 */
    public boolean getRect(RectF rect, int ui) {
    	// Returns false and leaves rect untouched when rect is null, no size is known yet, or ui
    	// has no layout.
    	boolean ret = false;
    	if (rect != null) {
    		if (mWidth > 0 && mHeight > 0) {
    			ret = true;
    	    	switch (ui) {
    	    	// Each layout is a fraction of the current size. At 1000x2000, case 100 gives
    	    	// (300, 1360, 700, 1560) and case 110 gives (300, 1600, 700, 1800).
    	    	case 100:
    	    		{
    	    			float rx = 0.3f;
    	    			float ry = 0.1f;
    	    			rect.set(mWidth * rx, mHeight * 0.68f, mWidth * (1.0f - rx), mHeight * 0.68f + mHeight * ry);
    	    		}
    	    		break;
    	    	case 110:
    	    		{
    	    			float rx = 0.3f;
    	    			float ry = 0.1f;
    	    			rect.set(mWidth * rx, mHeight * 0.80f, mWidth * (1.0f - rx), mHeight * 0.80f + mHeight * ry);
    	    		}
    	    		break;
    	    	case 130:
    	    		{
    	    			float rx = 0.01f;
    	    			rect.set(mWidth * rx, mHeight * 0.10f, mWidth * (1.0f - rx), mHeight * 0.57f);
    	    		}
    	    		break;
    	    	case 150:
    	    		{
    	    			float rx = 0.347f;
    	    			float ry = 0.025f;
    	    			rect.set(mWidth * rx, mHeight * 0.92f, mWidth * (1.0f - rx), mHeight * 0.92f + mHeight * ry);
    	    		}
    	    		break;
    	    	// Cases 300 and 350 both give the upper 81.7% of the screen. Case 330 fills the
    	    	// remaining strip minus a margin of 7% of the strip height: at 1000x2000 the strip
    	    	// is 366 tall, the margin 25.62, and the rect (25.62, 1659.62, 974.38, 1974.38).
    	    	case 300:
    	    		rect.set(0, 0, mWidth, mHeight * 0.817f);
    	    		break;
    	    	case 330:
    	    		{
    	    			float dy = (mHeight * (1.0f - 0.817f)) * 0.07f;
    	    	    	float dx = dy;
    	    			rect.set(dx, mHeight * 0.817f + dx, mWidth - dx, mHeight - dy);
    	    		}
    	    		break;
    	    	case 350:
    	    		rect.set(0, 0, mWidth, mHeight * 0.817f);
    	    		break;
    	    	default:
        			ret = false;
    	    		break;
    	    	}
    		}
    	}
    	return ret;
    }

	//***************************************************************************
	// onTouchEvnet
	//***************************************************************************
	/**
	 * タッチイベント
	 * @param event
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true whatever the phase; phases without a handler ignore the event.
		ToolDbg.logout("onTouchEvent " + event);
		switch (mAppData.getGameMgr().getPhase()) {
		case 100:
			onTouchEvent_Title(event);
			break;
		case 710:
			onTouchEvent_RaceSelect(event);
			break;
		case 700:
			onTouchEvent_GameMain(event);
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * onTouch イベント　タイトル
	 * @param event
	 * @return
	 */
	public boolean onTouchEvent_Title(MotionEvent event) {
		boolean ret = true;
		//
		float x = event.getX();
		float y = event.getY();
		ToolDbg.logout("x=" + x);
		ToolDbg.logout("y=" + y);
		//
		switch (event.getAction()){
		case MotionEvent.ACTION_DOWN:{
			mTouchInfo.mTouchedUiParts = hittest(x, y, null);
			ToolDbg.logout("hittest=" + mTouchInfo.mTouchedUiParts);
			if(mTouchInfo.mTouchedUiParts != 0) {
				mTouchInfo.mTouch = true;
			}
			else {
				// A press outside every button clears the state, so the following ACTION_UP does
				// nothing.
				mTouchInfo.reset();
			}
			break;
		}
		case MotionEvent.ACTION_UP:{
			if(mTouchInfo.mTouch) {
				int uiparts = mTouchInfo.mTouchedUiParts;
				int uiparts_current = hittest(x, y, null);
				// Cleared before acting, so the press is over even when the action changes phase.
				mTouchInfo.reset();
				if(uiparts == uiparts_current) {
					switch(uiparts) {
					case 100:
						//レースゲーム開始
						mAppData.getGameMgr().getGameData().mCurrentLevel = 1;
						mAppData.getSoundMgr().play(1);
						mAppData.changePhase(700);
						break;
					case 110:
						//
						mAppData.sendCommand(380, 0, 0, null, 0);
						break;
					default:
						break;
					}
				}
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:{
			mTouchInfo.reset();
			break;
		}
		case MotionEvent.ACTION_OUTSIDE:{
			mTouchInfo.reset();
			break;
		}
		default:
			break;
		} 
		//
		return ret;
	}

	/**
	 * onTouch イベント　車選択
	 * @param event
	 * @return
	 */
	public boolean onTouchEvent_RaceSelect(MotionEvent event) {
		boolean ret = true;
		//
		float x = event.getX();
		float y = event.getY();
		//
		switch (event.getAction()){
		case MotionEvent.ACTION_DOWN:{
			// The press is tracked even when nothing is hit, and release only clears it.
			mTouchInfo.mTouchedUiParts = hittest(x, y, null);
			mTouchInfo.mTouch = true;
			break;
		}
		case MotionEvent.ACTION_UP:{
			if(mTouchInfo.mTouch) {
				int uiparts = mTouchInfo.mTouchedUiParts;
				mTouchInfo.reset();
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:{
			mTouchInfo.reset();
			break;
		}
		case MotionEvent.ACTION_OUTSIDE:{
			mTouchInfo.reset();
			break;
		}
		default:
			break;
		} 
		//
		return ret;
	}

	/**
	 * onTouch イベント　ゲーム
	 * @param event
	 * @return
	 */
	public boolean onTouchEvent_GameMain(MotionEvent event) {
		boolean ret = true;
		//
		float x = event.getX();
		float y = event.getY();
		//
		switch (event.getAction()){
		case MotionEvent.ACTION_DOWN:{
			// On press, the player's button flags mirror the hit part. Part 330 sets mBtn_Action
			// and records the current game frame time, part 310 sets mBtn_Fire, and any other
			// press clears both.
			mTouchInfo.mTouchedUiParts = hittest(x, y, null);
			mTouchInfo.mTouch = true;
			switch(mTouchInfo.mTouchedUiParts) {
			case 330:
				mAppData.getGameMgr().getPlayer().mActionBtnFrameTime = mAppData.getGameMgr().getGameFrameTime();
				break;
			default:
				break;
			}
			mAppData.getGameMgr().getPlayer().mBtn_Action = (mTouchInfo.mTouchedUiParts == 330) ? 1 : 0;
			mAppData.getGameMgr().getPlayer().mBtn_Fire = (mTouchInfo.mTouchedUiParts == 310) ? 1 : 0;
			break;
		}
		case MotionEvent.ACTION_UP:{
			if(mTouchInfo.mTouch) {
				int uiparts = mTouchInfo.mTouchedUiParts;
				hittest(x, y, null);
				mTouchInfo.reset();
			}
			// Release, cancel and outside each clear both flags, even when no press was tracked.
			mAppData.getGameMgr().getPlayer().mBtn_Action = 0;
			mAppData.getGameMgr().getPlayer().mBtn_Fire = 0;
			break;
		}
		case MotionEvent.ACTION_CANCEL:{
			mTouchInfo.reset();
			mAppData.getGameMgr().getPlayer().mBtn_Action = 0;
			mAppData.getGameMgr().getPlayer().mBtn_Fire = 0;
			break;
		}
		case MotionEvent.ACTION_OUTSIDE:{
			mTouchInfo.reset();
			mAppData.getGameMgr().getPlayer().mBtn_Action = 0;
			mAppData.getGameMgr().getPlayer().mBtn_Fire = 0;
			break;
		}
		default:
			break;
		} 
		//
		return ret;
	}

    /**
     * hittest
     * @param x
     * @param y
     * @param info
     * @return
     */
    private int hittest(float x, float y, HittestInfo info) {
    	// Parts are tested in a fixed order and the first hit wins, so overlapping rectangles
    	// resolve to the earlier part. Returns 0 when nothing is hit or the phase has no parts
    	// listed.
    	int ret = 0;
		switch (mAppData.getGameMgr().getPhase()) {
		case 100:
	    	if(ret == 0) {
	    		if(isInRect(100, x, y)) {
	    			ret = 100;
	    		}
	    	}
	    	if(ret == 0) {
	    		if(isInRect(110, x, y)) {
	    			ret = 110;
	    		}
	    	}
			break;
		case 700:
			//
			if (ret == 0) {
				if (isInRect(310, x, y)) {
					ret = 310;
				}
			}
			if (ret == 0) {
				if (isInRect(330, x, y)) {
					ret = 330;
				}
			}
			break;
		default:
			break;
		}
		
		//
		if(info != null) {
			info.mTouchedUiParts = ret;
		}
    	
		return ret;
    }
    
    /**
     * 領域判定
     * @param num
     * @param x
     * @param y
     * @return
     */
    private boolean isInRect(int num, float x, float y) {
    	// Edges count as inside. An unknown part number or a missing size makes getRect fail, so
    	// the result is false. Overwrites mRectF1.
    	boolean ret = false;
    	//
    	if(getRect(mRectF1, num)) {
    		if(mRectF1.left <= x && x <= mRectF1.right 
    				&& mRectF1.top <= y && y <= mRectF1.bottom) {
    	    	ret = true;
    		}
    		else {
    	    	ret = false;
    		}
    	}
    	return ret;
    }
    
    
    //
    public void onChangePhase(int newPhase) {
    	// Drops any press in progress, so a pressed state from the old phase does not carry over.
    	mTouchInfo.reset();
    }
}
