/*
 * Main game screen, view type 110. Inside the base client view it stacks a ClientView that takes
 * most of the height and, when AppData has an ad manager, an ad strip at the bottom. invalidate
 * and updateView both redirect to ClientView.drawBuf, and getAppClientView returns the ClientView
 * to callers.
 */
package jp.gr.java_conf.appdev.app.main;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

//#########################################
// View Main
//#########################################
public class View_Main extends ViewBase
{
	private ClientView				mClientView = null;
	private TextView				mTextViewTitle = null;
	private int						mCount = 0;
	private Button					mButton1 = null;
	private Button					mButton2 = null;
	private Button					mButton3 = null;

	//--------------------------------
	// ctor
	//--------------------------------
	public View_Main(Context context, AppData appdata)
	{
		super(context, appdata, 110);
	}

	//--------------------------------
	// initCtrl
	//--------------------------------
	@Override
	public boolean initCtrl()
	{
		boolean ret = false;

		do {

			if (!super.initCtrl()) {
				break;
			}

			Context context = getContext();
			LinearLayout l = null;

			// client view
			l = getClientView();
			{
				// The client layout's params are replaced with fill-parent width and height before
				// any children are added.
				l.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			}
			l.setOrientation(LinearLayout.VERTICAL);
			l.setBackgroundColor(Color.BLACK);
			l.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

			FrameLayout framelayout = new FrameLayout(context);
			framelayout.setBackgroundColor(Color.TRANSPARENT);
			{
				LinearLayout.LayoutParams la = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				la.setMargins(0, 0, 0, 0);
				framelayout.setLayoutParams(la);
			}
			l.addView(framelayout);


			LinearLayout layoutMain = new LinearLayout(context);
			layoutMain.setOrientation(LinearLayout.VERTICAL);
			layoutMain.setGravity(Gravity.TOP);
			{
				LinearLayout.LayoutParams la =new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				la.setMargins(0, 0, 0, 0);
				layoutMain.setLayoutParams(la);
			}
			framelayout.addView(layoutMain);

			{
				ClientView v = new ClientView(context, mAppData);
				{
					LinearLayout.LayoutParams la =new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					la.setMargins(0, 0, 0, 0);
					// With a fill-parent height here and a fixed-height ad strip below,
					// LinearLayout's weight pass gives the whole negative leftover to this view.
					// For example, in a 1000 px area with a 100 px strip, the ClientView ends up
					// 900 px tall.
					la.weight = 100000.0f;		// layout weight
					v.setLayoutParams(la);
				}
				layoutMain.addView(v);

				mClientView = v;
			}

			// Without an ad manager, no strip is added and the ClientView fills the whole area.
			if (mAppData.getAdMgr() != null) {

				mCount = 1;

				// ad
				LinearLayout layout = new LinearLayout(context);
				layout.setBackgroundColor(Color.TRANSPARENT);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				{
					// mCount is set to 1 just above, so the height is getAdHeight scaled by
					// density, for example 50 × 2.0 = 100 px; a weight of 0 keeps the strip at
					// that height.
					LinearLayout.LayoutParams la =new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (mCount > 0) ? (int)(mAppData.getAdMgr().getAdHeight() * mAppData.getScaledDensity()) : LayoutParams.WRAP_CONTENT);
					la.setMargins(0, 0, 0, 0);
					la.weight = 0.0f;		// layout weight
					layout.setLayoutParams(la);
				}
				layoutMain.addView(layout);

				// add
				mAppData.getAdMgr().add(mAppData.getActivity(), layout);
				mAppData.getAdMgr().update();
			}

			ret = true;
		} while (false);

		return ret;
	}

	//--------------------------------
	// execute
	//--------------------------------
	private void execute(int nCmd)
	{

	}

	//--------------------------------
	// invalidate
	//--------------------------------
	@Override
	public void invalidate()
	{
		// Overrides invalidate without calling super, so a redraw request becomes a
		// ClientView.drawBuf call, the same as updateView.
		if (mClientView != null) {
			mClientView.drawBuf();
		}
	}

	//--------------------------------
	// updateView
	//--------------------------------
	@Override
	public void updateView()
	{
		if (mClientView != null) {
			mClientView.drawBuf();
		}
	}

	//--------------------------------
	// getAppClientView
	//--------------------------------
	public ClientView getAppClientView()
	{
		// Null until initCtrl gets past the base setup and builds the ClientView.
		return mClientView;
	}

}
