package com.garbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.garbevan.ui.DashboardActivity;
import com.garbevan.ui.GarbevanDashboard;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import jp.gr.java_conf.appdev.app.main.AppTestSupport;
import jp.gr.java_conf.appdev.app.main.MainActivity;
import jp.gr.java_conf.appdev.tools.ToolDbg;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * Helpers of the SDK tests: the game started as Android starts it (which logs in as a guest), the
 * dashboard it opens, and the dashboard page's part: handing request URLs to the web view's client
 * and reading the answer the page gets back.
 */
public class DashboardTestSupport {
    private static final AtomicInteger callbackIds = new AtomicInteger(100);

    /** Whether AppData has logged the given game listener callback (1 login ... 7 dashboard gone). */
    public static boolean logged(int callback) {
        String line = "------------------------" + callback;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ToolDbg.TAG)) {
            if (line.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    /** Starts the game and waits until the guest login and the data sync are done. */
    public static MainActivity startGame() {
        MainActivity activity = AppTestSupport.launch().get();
        AppTestSupport.waitFor("the data sync", () -> logged(2));
        return activity;
    }

    /** Opens the dashboard as the Ranking button does, and starts its activity as Android would. */
    public static DashboardActivity openDashboard(MainActivity activity) {
        Garbevan.launchDashboardWithLeaderboardsView(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
    }

    public static GarbevanDashboard webView(DashboardActivity dashboard) {
        return (GarbevanDashboard) ((ViewGroup) dashboard.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Hands "garbevan://<request>" to the dashboard and returns the answer the page is called back with. */
    public static JSONObject ask(GarbevanDashboard dashboard, String request) throws Exception {
        return answer(dashboard, send(dashboard, request));
    }

    /** The answer the page is called back with for a request sent earlier. */
    public static JSONObject answer(GarbevanDashboard dashboard, int id) throws Exception {
        final String prefix = "javascript:Garbevan.callback(" + id + ", ";
        AppTestSupport.waitFor("answer " + id,
                () -> String.valueOf(shadowOf(dashboard).getLastLoadedUrl()).startsWith(prefix));
        String script = shadowOf(dashboard).getLastLoadedUrl();
        String literal = script.substring(prefix.length(), script.length() - 1);
        return new JSONObject((String) new JSONTokener(literal).nextValue());
    }

    /** Hands a request to the dashboard and returns its callback id, without waiting. */
    public static int send(GarbevanDashboard dashboard, String request) {
        int id = callbackIds.incrementAndGet();
        assertTrue(shadowOf(dashboard).getWebViewClient()
                .shouldOverrideUrlLoading(dashboard, "garbevan://" + request + "#" + id));
        return id;
    }

    public static void assertOk(JSONObject answer) throws Exception {
        assertEquals(answer.toString(), "ok", answer.getString("status"));
    }

    private static final AtomicInteger open = new AtomicInteger();

    /** On: the SDK's HTTP client is one that counts the requests not yet answered; off: the SDK's own again. */
    public static void countRequests(boolean on) throws Exception {
        Field field = GarbevanAPIClient.class.getDeclaredField("defaultClient");
        field.setAccessible(true);
        field.set(null, !on ? null : new GarbevanAPIClient() {
            @Override
            public void get(String command, List<NameValuePair> params, final Listener listener) {
                open.incrementAndGet();
                super.get(command, params, new Listener() {
                    @Override
                    public void onSuccess(String response, JSONObject json) {
                        open.decrementAndGet();
                        listener.onSuccess(response, json);
                    }

                    @Override
                    public void onFailure(String response, Throwable error) {
                        open.decrementAndGet();
                        listener.onFailure(response, error);
                    }
                });
            }
        });
    }

    /** Waits until the SDK's requests so far are answered and their answers handled. */
    public static void httpDone() {
        AppTestSupport.waitFor("the HTTP answers", () -> open.get() == 0);
    }
}
