/*
 * Builds the credential params for one of three sign-in kinds and passes them to create, which
 * adds the game key and secret and sends SESSION_CREATE. None of these requests carries session
 * params, since they are what creates the session. The answer reaches the caller either as a
 * parsed Session or as a Throwable.
 */
package com.garbevan.api.manager;

import com.garbevan.Config;
import com.garbevan.GarbevanAPIClient;
import com.garbevan.GarbevanCommand;
import com.garbevan.Session;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates sessions on the server: as the guest of an installation, by name and password, or by a
 * linked Twitter or Facebook account.
 */
public class SessionManager {

    public enum SocialServiceType {
        SocialServiceFacebook,
        SocialServiceTwitter
    }

    public interface SessionCreationListener {
        void onSuccess(Session session);

        void onFailure(Throwable error);
    }

    public static void createGuest(String installationId, Config config, SessionCreationListener listener) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("installation_id", installationId));
        create(config, params, listener);
    }

    public static void createByPassword(String account, String password, Config config,
            SessionCreationListener listener) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        GarbevanAPIClient.addParam(params, "username", account);
        GarbevanAPIClient.addParam(params, "password", password);
        create(config, params, listener);
    }

    /** For Twitter, token and secret are the access token pair; Facebook has no secret. */
    public static void createBySocial(SocialServiceType type, String token, String secret, Config config,
            SessionCreationListener listener) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Any type other than Twitter, null included, takes the Facebook branch, and secret is
        // then ignored.
        if (type == SocialServiceType.SocialServiceTwitter) {
            GarbevanAPIClient.addParam(params, "twitter_token", token);
            GarbevanAPIClient.addParam(params, "twitter_secret", secret);
        } else {
            GarbevanAPIClient.addParam(params, "facebook_token", token);
        }
        create(config, params, listener);
    }

    private static void create(Config config, List<NameValuePair> params, final SessionCreationListener listener) {
        // Appended to the caller's list, so the params given to create are changed in place; the
        // game credentials are read from the Config on each call.
        params.add(new BasicNameValuePair("game_key", config.getGameKey()));
        params.add(new BasicNameValuePair("game_secret", config.getGameSecret()));
        GarbevanAPIClient.getDefaultClient().get(GarbevanCommand.SESSION_CREATE.toString(), params,
                new GarbevanAPIClient.Listener() {
            @Override
            public void onSuccess(String response, JSONObject json) {
                Session session;
                try {
                    // Session needs id, user and game; if any of them is missing, or "session"
                    // itself is, the JSONException goes to onFailure instead of onSuccess.
                    session = new Session(json.getJSONObject("session"));
                } catch (JSONException e) {
                    listener.onFailure(e);
                    // Returns here so that the listener gets exactly one callback.
                    return;
                }
                listener.onSuccess(session);
            }

            @Override
            public void onFailure(String response, Throwable error) {
                listener.onFailure(error);
            }
        });
    }
}
