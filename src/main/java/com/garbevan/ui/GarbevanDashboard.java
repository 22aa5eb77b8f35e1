package com.garbevan.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbevan.GarbevanController;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.ui.controller.NativeController;

/**
 * The dashboard's web view. Navigations to garbevan:// are requests to native code: each is handed
 * to its controller, and answered at once unless the handler waits for the server.
 */
public class GarbevanDashboard extends WebView {

    public GarbevanDashboard(final DashboardActivity activity) {
        super(activity);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the web view load the url itself; returning true below
                // keeps it from navigating to the custom scheme.
                if (!url.startsWith(NativeRequest.SCHEME)) {
                    return false;
                }
                perform(new NativeRequest(url, GarbevanDashboard.this, activity));
                return true;
            }
        });
    }

    /** Shows the dashboard's home page. */
    public void loadHome() {
        loadUrl(GarbevanController.getInstance().getInternalSettings().getServerUrl() + "dashboard/");
    }

    private void perform(NativeRequest request) {
        PNLog.i(LogFilter.WEBUI_REQUEST, "Request " + request.controllerName + "/" + request.selectorName);
        try {
            NativeController controller = (NativeController) NativeController
                    .classFromControllerPath(request.controllerName).newInstance();
            controller.performRequest(request);
        } catch (Exception e) {
            PNLog.e("Controller(" + request.controllerName + ") is not available: " + e);
            // A missing or failing controller still answers the page with an error, so the page's
            // callback is not left waiting.
            request.setAsError("Controller(" + request.controllerName + ") is not found.");
        }
        // Handlers that called waitForServerResponse answer later through the request themselves;
        // calling back here as well would answer twice.
        if (!request.isWaitingForServerResponse()) {
            request.performCallback();
        }
    }
}
