package jp.gr.java_conf.appdev.tools;

import android.os.Handler;
import android.os.Message;

/**
 * Timing events
 * @ The class that it conducts timing events from the event queue.
 */
public class TickHandler extends Handler {
    public interface OnHandler {
        boolean onHandle();			/**false -> stop ticking. */
    }
    
    private long mSleepTime		= 200;	/** Timing: [ms] */
    private boolean mReqStop	= false;
	private OnHandler mOnHandler = null;
	
	public void setReqStop(boolean v)   { mReqStop = v; }
	public void setSleepTime(long v)	{ mSleepTime = v; }
	
	public TickHandler(OnHandler handler) {
		mOnHandler = handler;
	}
	
	public void start() {
		sleep(0);
	}
	
	public void stop() {
		// Only sets a flag; a pending tick still arrives but is ignored. start() does nothing
		// until setReqStop(false).
		setReqStop(true);
	}
	
	@Override 
    public void handleMessage(Message msg) { 
        if (    (mOnHandler != null) && (!mReqStop)
            &&  (mOnHandler.onHandle())
            ) {
             // The chain continues only while onHandle returns true.
             sleep(mSleepTime);
        }
    }
    /**
	 * Posts the next tick event after the delay.
	 * @param delaytime delaytime[ms]
	 */
    public void sleep(long delaytime) {
        if (!mReqStop) {
        	// Drops any pending tick so repeated start() calls never run two chains.
        	removeMessages(0);
        	sendMessageDelayed(obtainMessage(0), delaytime);       
        }
    } 
}
