package jp.gr.java_conf.appdev.app.main;

//====================================
// View Manager
// Builds the view of a type (100 first show, 110 main), makes it the activity's content view and
// starts it.
//====================================
public class AppViewMgr
{
	private AppData					mAppData = null;
	/**
	 * Read by the main loop thread as well, so every change is published at once.
	 */
	private volatile ViewBase		mCurrentView = null;

	//--------------------------------
	// ctor
	//--------------------------------
	public AppViewMgr(AppData appdata)
	{
		mAppData = appdata;
	}

	//--------------------------------
	// showView
	//--------------------------------
	public boolean showView(int nViewType)
	{
		ViewBase view = null;

		switch (nViewType) {
		case 100:
			view = new View_FirstShow(mAppData.getActivity(), mAppData);
			break;
		case 110:
			view = new View_Main(mAppData.getActivity(), mAppData);
			break;
		default:
			return false;
		}

		// The view is shown whatever initCtrl returns.
		view.initCtrl();
		mAppData.getActivity().setContentView(view);
		mCurrentView = view;

		view.updateOrientationType();
		view.startView();

		return true;
	}

	//--------------------------------
	// getCurrentViewType (-1 before any view is shown)
	//--------------------------------
	public int getCurrentViewType()
	{
		ViewBase view = mCurrentView;
		return (view == null) ? -1 : view.getViewType();
	}

	//--------------------------------
	// getCurrentView
	//--------------------------------
	public ViewBase getCurrentView()
	{
		return mCurrentView;
	}
}
