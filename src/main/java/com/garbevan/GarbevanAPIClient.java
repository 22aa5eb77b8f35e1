/*
 * Requests take one path: get or getExternal builds the full address, request runs the connection
 * on the shared thread pool, read collects the body, the body is parsed as JSON and checked, and
 * deliver posts the outcome through the main-thread handler. The two entry points differ only in
 * the check that is applied. Every request shares one executor and one handler per client, and
 * getDefaultClient keeps a single instance. Parameters are usually built with paramsWithSession
 * and addParam before get is called.
 */
package com.garbevan;

import android.os.Handler;
import android.os.Looper;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * HTTP client of the game network server (GET <server>/api/<command>?<params>) and of the Twitter and
 * Facebook sign-in services. Requests run on a background thread; the listener is called on the main
 * thread.
 */
public class GarbevanAPIClient {

    /**
     * On success, json is always the parsed body. On failure, response is null if the connection
     * or the read failed before a body came back.
     */
    public interface Listener {
        void onSuccess(String response, JSONObject json);

        void onFailure(String response, Throwable error);
    }

    /**
     * Created lazily under the class lock, so every caller of getDefaultClient shares one client.
     */
    private static GarbevanAPIClient defaultClient;

    /**
     * A cached pool starts a new thread when none is idle, so requests run at the same time and
     * their callbacks can arrive in any order.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized GarbevanAPIClient getDefaultClient() {
        if (defaultClient == null) {
            defaultClient = new GarbevanAPIClient();
        }
        return defaultClient;
    }

    /** New request parameters, holding the current session when there is one. */
    public static List<NameValuePair> paramsWithSession() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Before a login succeeds, the list starts empty and requests go out without a session.
        if (GarbevanController.getSessionID() != null) {
            params.add(new BasicNameValuePair("session", GarbevanController.getSessionID()));
        }
        return params;
    }

    /** Adds a parameter unless its value is null. */
    public static void addParam(List<NameValuePair> params, String name, String value) {
        if (value != null) {
            params.add(new BasicNameValuePair(name, value));
        }
    }

    /**
     * Sends a command to the game network server. An answer whose "status" is not "ok" fails with a
     * GarbevanServerException carrying its code and message.
     */
    public void get(String command, List<NameValuePair> params, Listener listener) {
        // The controller must exist, so Garbevan.start has to run first. The server URL is joined
        // directly to "api/", so it needs its trailing slash: a server "S/" with command
        // "user/show" gives "S/api/user/show".
        String server = GarbevanController.getInstance().getInternalSettings().getServerUrl();
        request(server + "api/" + command, params, true, listener);
    }

    /** Asks an outside service (Twitter, Facebook); any answer with HTTP status 400 or above fails. */
    public void getExternal(String url, List<NameValuePair> params, Listener listener) {
        request(url, params, false, listener);
    }

    private void request(final String url, List<NameValuePair> params, final boolean gameNetwork,
            final Listener listener) {
        // The "?" is added even when there are no parameters, so the address then ends in "?".
        final String address = url + "?" + encode(params);
        // Only the address without its query is logged, so parameter values are left out of the
        // log.
        PNLog.d(LogFilter.HTTP_REQUEST, "GET " + url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                JSONObject json = null;
                Throwable error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    int status = connection.getResponseCode();
                    body = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
                    // Every body must be JSON: a body that is not, even on a 200 answer, fails
                    // here with a JSONException.
                    json = new JSONObject(body);
                    // For the game network the HTTP status is not checked; only the "status" field
                    // decides. A 500 answer carrying {"status":"ok"} counts as success, and a 200
                    // answer with "error" fails.
                    if (gameNetwork && !"ok".equals(json.optString("status"))) {
                        error = new GarbevanServerException(json.optString("code"), json.optString("message"));
                    } else if (!gameNetwork && status >= 400) {
                        // An object under "error" gives its "message". Any other value is turned
                        // into text, so a missing key gives the message "null".
                        Object detail = json.opt("error");
                        error = new IOException(detail instanceof JSONObject
                                ? ((JSONObject) detail).optString("message") : String.valueOf(detail));
                    }
                } catch (Exception e) {
                    // Connection, read and parse errors all end here; body keeps whatever was read
                    // before the failure.
                    error = e;
                }
                // Each request is delivered once, whatever the outcome.
                deliver(listener, body, json, error);
            }
        });
    }

    private void deliver(final Listener listener, final String body, final JSONObject json, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onSuccess(body, json);
                } else {
                    PNLog.d(LogFilter.HTTP_REQUEST, "failed: " + error);
                    listener.onFailure(body, error);
                }
            }
        });
    }

    /**
     * Each name and value is URL-encoded as UTF-8, and the pairs are joined with "&". A null value
     * is sent as empty text: [(a, "x y"), (b, null)] gives "a=x+y&b=".
     */
    private static String encode(List<NameValuePair> params) {
        StringBuilder query = new StringBuilder();
        try {
            for (NameValuePair pair : params) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
                query.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The stream is closed even when a read fails.
            in.close();
        }
        return out.toString("UTF-8");
    }
}
