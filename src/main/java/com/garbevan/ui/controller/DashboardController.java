/*
 * Native handlers for dashboard navigation and UI: resuming a pended page encoded in the dashboard
 * URL, loading the home page, closing the dashboard, and showing an alert dialog whose outcome is
 * reported back. Several indicator, caption and header handlers only acknowledge the call. alert
 * is the only handler here that defers its reply; it sends the reply when the dialog is dismissed.
 */
package com.garbevan.ui.controller;

import android.content.DialogInterface;
import android.view.View;

import com.garbevan.GarbevanController;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.ui.parts.GarbevanAlertDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DashboardController extends NativeController {
	
	/**
	 * Query marker; the text that follows it in the dashboard URL is the URL-encoded page to load.
	 */
	public static final String QUERY_PENDED_URL = "dashboard_pended_url=";

    public void go_to_pended_page() {
        if (request.dashboard.getUrl().contains(QUERY_PENDED_URL)) {
            String[] split = request.dashboard.getUrl().split(QUERY_PENDED_URL);
            try {
                PNLog.i(LogFilter.DASHBOARD, "Pended URL is " + split[1]);
                String pendedURL = URLDecoder.decode(split[1], "UTF-8");
                request.dashboard.loadUrl(pendedURL);
                request.setAsOk();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                request.setAsError("Pended URL is invalid");
            }
        } else {
            // Without the marker, the dashboard is dismissed instead.
            request.requestController.dismissDashboard();
            request.setAsOk();
        }
    }

    public void showIndicator() {
        request.setAsOk();
    }

    public void hideIndicator() {
        request.setAsOk();
    }

    public void show_home() {
        PNLog.d(LogFilter.DASHBOARD, "DashboardController::show_home has been called.");
        if (request.dashboard != null) {
            request.dashboard.loadHome();
            request.setAsOk();
        } else {
            request.setAsError("Dashboard is null");
        }
    }

    public void show_indicator() {
        request.setAsOk();
    }

    public void hide_indicator() {
        request.setAsOk();
    }

    public void set_caption() {
        request.setAsOk();
    }

    public void set_header_buttons_mode() {
        request.setAsOk();
    }

    public void close() {
        if( request.requestController != null ){
            request.requestController.dismissDashboard();
            request.setAsOk();
        }else{
            request.setAsError();
        }
    }

    public void alert() {
        request.waitForServerResponse();

        String title = request.getParams().get("title");
        String message = request.getParams().get("message");
        // buttons is a comma-separated list. Exactly two entries give an OK/Cancel dialog using
        // buttons[0] and buttons[1]; any other count uses buttons[0] alone, so "OK" gives an
        // OK-only dialog.
        String[] buttons = request.getParams().get("buttons").split(",");

        StringBuffer logBuf = new StringBuffer();
        logBuf.append("DashboardController::alert is called. ")
                .append(title).append(":")
                .append(message).append(":")
                .append(buttons.length);
        PNLog.d(LogFilter.DASHBOARD, logBuf.toString());

        if (request.dashboard.isShown()) {
            // The reply is set to ok before the dialog is shown; a Cancel tap overwrites it with
            // an error, and the dismiss listener sends whichever state was set last.
            request.setAsOk();
            GarbevanAlertDialog dialog;
            if (buttons.length == 2) {
                // OK Cancel
                dialog = new GarbevanAlertDialog(GarbevanController.getInstance().getCurrentActivity(),
                                               buttons[0], buttons[1], title, message, GarbevanAlertDialog.GarbevanAlertType.OK_CANCEL);
                dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        request.setAsError("tap cancel button.");
                    }
                });
            } else {
                dialog = new GarbevanAlertDialog(GarbevanController.getInstance().getCurrentActivity(), buttons[0], null, title, message, GarbevanAlertDialog.GarbevanAlertType.OK);
            }

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    request.performCallback();
                }
            });
            dialog.show();
        } else {
            // While the dashboard is hidden, no dialog is shown and the error is sent at once.
            PNLog.d(LogFilter.DASHBOARD, "Dashboard didn't shown.");
            request.setAsError("Dashboard didn't shown.");
            request.performCallback();
        }
    }
}
