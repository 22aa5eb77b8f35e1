/*
 * Abstract base for the app's screens. Each is a LinearLayout that builds a fixed nest of layouts
 * in initCtrl and hands the innermost one to subclasses through getClientView. Subclasses call
 * super.initCtrl first and then fill the client view; whether a ScrollView is inserted depends on
 * mHasScroll at that moment. Each view also carries a view type and a requested orientation, which
 * updateOrientationType pushes to the activity.
 */
package jp.gr.java_conf.appdev.app.main;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.gr.java_conf.appdev.tools.ToolDbg;

//#########################################
// view base class
//#########################################
public abstract class ViewBase extends LinearLayout
{
	protected AppData				mAppData = null;						// Application Data

	/**
	 * Passed in by each subclass constructor, for example 100 for View_FirstShow and 110 for
	 * View_Main.
	 */
	protected int					mViewType = -1;							// View Type

	protected FrameLayout			mFrameLayout = null;
	protected LinearLayout			mLinearLayoutMain = null;
	protected ScrollView			mScrollView = null;
	protected LinearLayout			mLinearLayoutClient = null;

	/**
	 * Read only inside initCtrl, so a subclass must set it before that call for the ScrollView to
	 * be inserted.
	 */
	protected boolean				mHasScroll = false;						// Has Scroll=T
	/**
	 * The default -1 equals the platform's unspecified-orientation constant, which leaves the
	 * choice to the system.
	 */
	protected int					mOrientationType = -1;					// requested screen orientation, default=-1


	//--------------------------------
	// ctor
	//--------------------------------
	public ViewBase(Context context, AppData appdata, int nViewType)
	{
		super(context);

		mAppData = appdata;
		mViewType = nViewType;
	}

	//--------------------------------
	// initCtrl
	//--------------------------------
	public boolean initCtrl()
	{
		boolean ret = false;

		// The do-while(false) lets each failed check break to the single return; a failure leaves
		// the layout fields null and returns false.
		do {

			if (mAppData == null) {
				break;
			}

			Context context = getContext();
			if (context == null) {
				break;
			}

			// This Screen
			this.setOrientation(LinearLayout.VERTICAL);
			this.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			this.setBackgroundColor(Color.WHITE);

			// FrameLayout
			FrameLayout framelayout = new FrameLayout(context);
			framelayout.setBackgroundColor(Color.TRANSPARENT);
			{
				LinearLayout.LayoutParams la = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				la.setMargins(0, 0, 0, 0);
				framelayout.setLayoutParams(la);
			}
			// Hierarchy built here: this, then a FrameLayout, a main LinearLayout, an optional
			// ScrollView and the client LinearLayout, each level filling its parent with zero
			// margins.
			this.addView(framelayout);

			mFrameLayout = framelayout;

			// LinearLayout(Main)
			LinearLayout linearlayout = new LinearLayout(context);
			linearlayout.setOrientation(LinearLayout.VERTICAL);
			linearlayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			{
				LinearLayout.LayoutParams la =new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				la.setMargins(0, 0, 0, 0);
				linearlayout.setLayoutParams(la);
			}
			mFrameLayout.addView(linearlayout);

			mLinearLayoutMain = linearlayout;

			// Scroll view
			ScrollView scrollView = null;
			if (mHasScroll) {
				scrollView = new ScrollView(context);
				scrollView.setVerticalScrollBarEnabled(true);
				scrollView.setVerticalFadingEdgeEnabled(false);
				{
					LinearLayout.LayoutParams la =new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					la.setMargins(0, 0, 0, 0);
					scrollView.setLayoutParams(la);
				}
				mLinearLayoutMain.addView(scrollView);

				mScrollView = scrollView;
			}

			// LinearLayout(Client)
			LinearLayout linearlayoutClient = new LinearLayout(context);
			linearlayoutClient.setOrientation(LinearLayout.VERTICAL);
			linearlayoutClient.setGravity(Gravity.TOP | Gravity.LEFT);
			linearlayoutClient.setBackgroundColor(Color.TRANSPARENT);
			{
				LinearLayout.LayoutParams la =new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				la.setMargins(0, 0, 0, 0);
				linearlayoutClient.setLayoutParams(la);
			}
			// With scrolling, the client layout is the ScrollView's only child, so content taller
			// than the screen scrolls; without it, the client sits directly in the main layout.
			if (scrollView != null) {
				scrollView.addView(linearlayoutClient);
			}
			else {
				mLinearLayoutMain.addView(linearlayoutClient);
			}

			mLinearLayoutClient = linearlayoutClient;

			ret = true;
		} while (false);

		return ret;
	}

	//--------------------------------
	// startView
	//--------------------------------
	public boolean startView()
	{
		// Default returns true; subclasses can override it.
		return true;
	}

	//--------------------------------
	// backView
	//--------------------------------
	public boolean backView()
	{
		// Default returns false; subclasses can override it.
		return false;
	}

	//--------------------------------
	// updateOrientationType
	//--------------------------------
	public void updateOrientationType()
	{
		// Does nothing without AppData or its activity; an exception from setRequestedOrientation
		// is logged and not rethrown.
		if (mAppData   == null ||
			mAppData.getActivity() == null){
			return;
		}

		try {
			mAppData.getActivity().setRequestedOrientation(getOrientationType());
		}
		catch (Exception e) {
			ToolDbg.logout("Exception! setRequestedOrientation " + e);
		}
	}

	//--------------------------------
	// updateView
	//--------------------------------
	public void updateView()
	{

	}

	//--------------------------------
	// getClientView
	//--------------------------------
	protected  LinearLayout getClientView()
	{
		return mLinearLayoutClient;
	}

	//--------------------------------
	// getOrientationType
	//--------------------------------
	public int getOrientationType()
	{
		return mOrientationType;
	}

	//--------------------------------
	// getViewType
	//--------------------------------
	public int getViewType()
	{
		return mViewType;
	}

	//--------------------------------
	// add message
	//--------------------------------
	protected boolean addMsg(String msg, LinearLayout linearLayout)
	{
		boolean ret = false;

		do {
			if (linearLayout == null) {
				break;
			}

			Context context = getContext();
			if (context == null) {
				break;
			}

			float sd = mAppData.getScaledDensity();
			// The margin is 10 units scaled by density on each side, for example 10 × 2.0 = 20 px.
			// The text size of 25 goes to setTextSize, whose default unit is sp.
			int margin = (int)(10.0f * sd);
			int nTextSize = (int)(25.0f);
			int nColor = Color.GRAY;

			TextView textView = new TextView(context);
			{
				textView.setGravity(Gravity.CENTER);
				String strText = msg;
				// A null message is shown as an empty line rather than failing.
				if (strText == null) {
					strText = "";
				}
				textView.setText(strText);

				textView.setTextSize(nTextSize);
				textView.setTextColor(nColor);

				LayoutParams layoutparam = new LayoutParams(
						android.view.ViewGroup.LayoutParams.FILL_PARENT,	// width
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);	// height

				layoutparam.setMargins(margin, margin, margin, margin);

				textView.setLayoutParams(layoutparam);
			}

			linearLayout.addView(textView);

			ret = true;
		} while (false);

		return ret;
	}
}
