package com.garbevan.ui;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.garbevan.GarbevanError;
import com.garbevan.GarbevanServerException;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request of the dashboard's page to native code: the page navigates to
 * garbevan://<controller>/<selector>?<params>#<callback id>, and the answer goes back to the page as
 * Garbevan.callback(<callback id>, <response>).
 */
public class NativeRequest {
    public static final String SCHEME = "garbevan://";

    public final String controllerName;
    public final String selectorName;
    public String response;
    public final GarbevanDashboard dashboard;
    public final DashboardActivity requestController;

    /** Answers the request ok, or with the error, and calls back. */
    public final ManagerListener defaultManagerListener = new ManagerListener() {
        @Override
        public void onSuccess() {
            setAsOk();
            performCallback();
        }

        @Override
        public void onFailure(GarbevanError error) {
            setAsError(error.message);
            performCallback();
        }
    };

    private final Map<String, String> params = new HashMap<String, String>();
    private final String callbackId;
    private boolean waitingForServerResponse = false;

    public NativeRequest(String url, GarbevanDashboard dashboard, DashboardActivity requestController) {
        Uri uri = Uri.parse(url);
        controllerName = uri.getHost();
        String path = uri.getPath();
        selectorName = (path == null) ? "" : path.replaceFirst("^/", "");
        for (String name : uri.getQueryParameterNames()) {
            // For a name repeated in the query, getQueryParameter returns the first value, so the
            // map keeps one entry per name.
            params.put(name, uri.getQueryParameter(name));
        }
        // The fragment goes into the callback script as written, without quotes; a url with no
        // fragment gives null, which the script then contains as the word null.
        callbackId = uri.getFragment();
        this.dashboard = dashboard;
        this.requestController = requestController;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /** The handler answers later; the dispatcher must not call back for it. */
    public void waitForServerResponse() {
        waitingForServerResponse = true;
    }

    public boolean isWaitingForServerResponse() {
        return waitingForServerResponse;
    }

    public void setAsOk() {
        response = "{\"status\":\"ok\"}";
    }

    public void setAsError() {
        response = "{\"status\":\"error\"}";
    }

    public void setAsError(String message) {
        setAsError(message, null);
    }

    /** An error with the throwable's message, and the server's code when it has one. */
    public void setAsError(Throwable error) {
        // Only a GarbevanServerException contributes a code; any other throwable gives a null
        // code.
        setAsError(error.getMessage(),
                (error instanceof GarbevanServerException) ? ((GarbevanServerException) error).getCode() : null);
    }

    private void setAsError(String message, String code) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", "error");
            json.put("message", message);
            // In org.json, put with a null value removes the key, so a null code or message is
            // left out of the answer entirely.
            json.put("code", code);
        } catch (JSONException e) {
            PNLog.e(e);
        }
        response = json.toString();
    }

    public void setAsOkWithObject(Object value, String key) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", "ok");
            // A null value leaves only the status in the answer, for the same reason as in
            // setAsError.
            json.put(key, value);
        } catch (JSONException e) {
            PNLog.e(e);
        }
        response = json.toString();
    }

    /** Hands the response to the page, on the main thread. */
    public void performCallback() {
        final String script = "javascript:Garbevan.callback(" + callbackId + ", "
                + ((response == null) ? "null" : JSONObject.quote(response)) + ")";
        PNLog.d(LogFilter.WEBUI_REQUEST, "callback " + controllerName + "/" + selectorName + ": " + response);
        // The callback script runs through the web view's loadUrl on the main thread; when called
        // from any other thread, such as a server callback, the script is posted to the main
        // looper instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dashboard.loadUrl(script);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dashboard.loadUrl(script);
                }
            });
        }
    }
}
