/*
 * Talks to two hosts through the default API client: login and verifyToken go to the Twitter base
 * URL with no session params, while link and unlink send game-server commands with them. login
 * stores the returned token pair in InternalSettings and also hands it to the caller, who may pass
 * it to link; unlink clears the stored pair only after the server confirms. Every failure passes
 * the client's Throwable through unchanged.
 */
package com.garbevan.api.manager;

import com.garbevan.GarbevanAPIClient;
import com.garbevan.GarbevanCommand;
import com.garbevan.GarbevanController;
import com.garbevan.InternalSettings;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Twitter sign-in (at the Twitter base URL of the settings) and the link of a Twitter account to the
 * current user on the server. The access token pair is kept in InternalSettings from sign-in until
 * unlink.
 */
public class TwitterManager {

    public interface TwitterLoginListener {
        void onSuccess(String accessToken, String tokenSecret);

        void onFailure(Throwable error);
    }

    public interface TwitterLinkListener {
        void onSuccess();

        void onFailure(Throwable error);
    }

    public interface TwitterUnlinkListener {
        void onSuccess();

        void onFailure(Throwable error);
    }

    public interface VerifyTokenListener {
        void onSuccess(JSONObject json);

        void onFailure(Throwable error);
    }

    public static void login(String account, String password, final TwitterLoginListener listener) {
        // Captured once as a final local, so the pair is stored in the settings object that was
        // current when login started, even if the controller's settings change before the answer.
        final InternalSettings settings = GarbevanController.getInstance().getInternalSettings();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        GarbevanAPIClient.addParam(params, "x_auth_username", account);
        GarbevanAPIClient.addParam(params, "x_auth_password", password);
        GarbevanAPIClient.getDefaultClient().getExternal(settings.getTwitterUrl() + "oauth/access_token", params,
                new GarbevanAPIClient.Listener() {
            @Override
            public void onSuccess(String response, JSONObject json) {
                // Absent fields read as empty strings, which are then stored and passed on like
                // real tokens.
                String token = json.optString("oauth_token");
                String secret = json.optString("oauth_token_secret");
                // Stored before the listener runs, so the callback already sees the new pair in
                // the settings.
                settings.setTwitterTokens(token, secret);
                listener.onSuccess(token, secret);
            }

            @Override
            public void onFailure(String response, Throwable error) {
                listener.onFailure(error);
            }
        });
    }

    public static void link(String accessToken, String tokenSecret, final TwitterLinkListener listener) {
        List<NameValuePair> params = GarbevanAPIClient.paramsWithSession();
        // Links the pair that is passed in, not the stored one; callers may pass what login
        // returned.
        GarbevanAPIClient.addParam(params, "twitter_token", accessToken);
        GarbevanAPIClient.addParam(params, "twitter_secret", tokenSecret);
        GarbevanAPIClient.getDefaultClient().get(GarbevanCommand.TWITTER_LINK.toString(), params,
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

    public static void unlink(final TwitterUnlinkListener listener) {
        GarbevanAPIClient.getDefaultClient().get(GarbevanCommand.TWITTER_UNLINK.toString(),
                GarbevanAPIClient.paramsWithSession(), new GarbevanAPIClient.Listener() {
            @Override
            public void onSuccess(String response, JSONObject json) {
                // Cleared only on success, so after a failed unlink the stored pair stays.
                GarbevanController.getInstance().getInternalSettings().setTwitterTokens(null, null);
                listener.onSuccess();
            }

            @Override
            public void onFailure(String response, Throwable error) {
                listener.onFailure(error);
            }
        });
    }

    /** The Twitter account of an access token pair. */
    public static void verifyToken(String accessToken, String tokenSecret, final VerifyTokenListener listener) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Sent under the same names that login reads from its answer, oauth_token and
        // oauth_token_secret.
        GarbevanAPIClient.addParam(params, "oauth_token", accessToken);
        GarbevanAPIClient.addParam(params, "oauth_token_secret", tokenSecret);
        // The endpoint name is joined to the base URL with no separator added, as in login.
        String url = GarbevanController.getInstance().getInternalSettings().getTwitterUrl()
                + "account/verify_credentials.json";
        GarbevanAPIClient.getDefaultClient().getExternal(url, params, new GarbevanAPIClient.Listener() {
            @Override
            public void onSuccess(String response, JSONObject json) {
                // The whole account JSON is passed on as it came, without being parsed into any
                // type.
                listener.onSuccess(json);
            }

            @Override
            public void onFailure(String response, Throwable error) {
                listener.onFailure(error);
            }
        });
    }
}
