/*
 * Sends plain GETs through the default API client: sign-in and path requests go to the Facebook
 * base URL from InternalSettings, while link and unlink go to the game server as session commands.
 * settings() looks up the controller's settings on each call. The stored token is written by
 * openSession, cleared by closeSession and read by link, so link sends whatever openSession last
 * stored.
 */
package com.garbevan.api.manager;

import com.garbevan.GarbevanAPIClient;
import com.garbevan.GarbevanCommand;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.InternalSettings;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Facebook sign-in of this device's account (at the Facebook base URL of the settings), requests to
 * Facebook, and the link of the account to the current user on the server. The access token is kept
 * in InternalSettings while the Facebook session is open.
 */
public class FacebookManager {

    public interface FacebookLinkListener {
        void onSuccess();

        void onFailure(Throwable error);
    }

    public interface FacebookRequestListener {
        void onSuccess(JSONObject response);

        void onFailure(Throwable error);
    }

    private static InternalSettings settings() {
        return GarbevanController.getInstance().getInternalSettings();
    }

    public static void openSession(final FacebookManagerListener listener) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Identifies this device by its installation id; no session params go with this external
        // request.
        GarbevanAPIClient.addParam(params, "device", settings().getInstallationId());
        GarbevanAPIClient.getDefaultClient().getExternal(settings().getFacebookUrl() + "oauth/device", params,
                new GarbevanAPIClient.Listener() {
            @Override
            public void onSuccess(String response, JSONObject json) {
                // Stored before the listener runs, so the callback can call link right away; a
                // response without access_token stores an empty string.
                settings().setFacebookToken(json.optString("access_token"));
                listener.onFacebookLoginSuccess();
            }

            @Override
            public void onFailure(String response, Throwable error) {
                // Only the error's message reaches the listener; the Throwable itself is dropped.
                listener.onFacebookLoginFailure(error.getMessage());
            }
        });
    }

    public static void closeSession() {
        // Only forgets the local token; nothing is sent to Facebook or the game server, so a link
        // on the server stays.
        settings().setFacebookToken(null);
    }

    public static void link(final FacebookLinkListener listener) {
        List<NameValuePair> params = GarbevanAPIClient.paramsWithSession();
        // Sends the token that openSession stored, not one passed in, together with the session
        // params.
        GarbevanAPIClient.addParam(params, "facebook_token", settings().getFacebookToken());
        GarbevanAPIClient.getDefaultClient().get(GarbevanCommand.FACEBOOK_LINK.toString(), params,
                new GarbevanAPIClient.Listener() {
            @Override
            public void onSuccess(String response, JSONObject json) {
                listener.onSuccess();
            }

            @Override
            public void onFailure(String response, Throwable error) {
                listener.onFailure(error);
            }
        });
    }

    public static void unlink(final FacebookManagerListener listener) {
        GarbevanAPIClient.getDefaultClient().get(GarbevanCommand.FACEBOOK_UNLINK.toString(),
                GarbevanAPIClient.paramsWithSession(), new GarbevanAPIClient.Listener() {
            @Override
            public void onSuccess(String response, JSONObject json) {
                listener.onSuccess();
            }

            @Override
            public void onFailure(String response, Throwable error) {
                // Unlike link, the failure is wrapped in a GarbevanError, as ManagerListener's
                // onFailure requires; the stored token is left in place either way.
                listener.onFailure(new GarbevanError(error));
            }
        });
    }

    /** Asks Facebook for a path (such as "me") with an access token. */
    public static void requestWithOptions(String path, String accessToken, final FacebookRequestListener listener) {
        // The caller's accessToken is sent, not the stored one, so any token may be used.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        GarbevanAPIClient.addParam(params, "access_token", accessToken);
        // The path is joined to the base URL with no separator added, in the same way as
        // "oauth/device" in openSession.
        GarbevanAPIClient.getDefaultClient().getExternal(settings().getFacebookUrl() + path, params,
                new GarbevanAPIClient.Listener() {
            @Override
            public void onSuccess(String response, JSONObject json) {
                listener.onSuccess(json);
            }

            @Override
            public void onFailure(String response, Throwable error) {
                listener.onFailure(error);
            }
        });
    }
}
