package com.garbevan.ui;

import android.app.Activity;
import android.os.Bundle;

import com.garbevan.GarbevanController;
import com.garbevan.GarbevanGameActivityObserver;

/**
 * The dashboard: the game network's pages in a GarbevanDashboard, opened on the url of the intent's
 * EXTRA_URL (else on the home page). It handles the pages' requests as their requestController.
 */
public class DashboardActivity extends Activity {
    public static final String EXTRA_URL = "com.garbevan.ui.DashboardActivity.URL";

    private GarbevanDashboard dashboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GarbevanGameActivityObserver.onCreate(this, savedInstanceState);
        dashboard = new GarbevanDashboard(this);
        setContentView(dashboard);

        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            dashboard.loadUrl(url);
        } else {
            dashboard.loadHome();
        }
        GarbevanController.getInstance().getEventListener().onDashboardAppeared();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GarbevanGameActivityObserver.onResume(this);
    }

    @Override
    protected void onDestroy() {
        GarbevanController.getInstance().getEventListener().onDashboardDisappeared();
        super.onDestroy();
        GarbevanGameActivityObserver.onDestroy(this);
    }

    /** Closes the dashboard, back to the game. */
    public void dismissDashboard() {
        finish();
    }
}
