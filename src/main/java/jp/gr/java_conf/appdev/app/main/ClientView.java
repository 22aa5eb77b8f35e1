package jp.gr.java_conf.appdev.app.main;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

//#########################################
// Client View
// The game screen: drawing and touches go to DrawGrpMgr.
//#########################################
public class ClientView extends View
{
	private DrawGrpMgr				mDrawGrpMgr = null;

	//--------------------------------
	// ctor
	//--------------------------------
	public ClientView(Context context, AppData appdata)
	{
		super(context);

		mDrawGrpMgr = new DrawGrpMgr(appdata);
	}

	//--------------------------------
	// drawBuf
	// Asks for a redraw; safe from the main loop thread.
	//--------------------------------
	public void drawBuf()
	{
		postInvalidate();
	}

	//--------------------------------
	// onDraw
	//--------------------------------
	@Override
	protected void onDraw(Canvas canvas)
	{
		mDrawGrpMgr.drawBuf(canvas, getWidth(), getHeight());
	}

	//--------------------------------
	// onTouchEvent
	//--------------------------------
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return mDrawGrpMgr.onTouchEvent(event);
	}

	//--------------------------------
	// onChangePhase
	//--------------------------------
	public void onChangePhase(int phase)
	{
		mDrawGrpMgr.onChangePhase(phase);
	}
}
