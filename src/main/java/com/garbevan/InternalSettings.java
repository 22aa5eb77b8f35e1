package com.garbevan;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.UUID;

/**
 * The SDK's own settings: the base URLs of the game network server, of Twitter and of Facebook
 * (manifest meta-data com.garbevan.SERVER_URL, TWITTER_URL and FACEBOOK_URL), and what is kept in
 * preferences: the installation id and the Twitter and Facebook tokens.
 */
public class InternalSettings {
    public static boolean mIsJSDebug = false;
    public static String mAgreementVersion = "1";

    private static final String PREFERENCES = "garbevan_internal_settings";

    private final SharedPreferences preferences;
    private final String serverUrl;
    private final String twitterUrl;
    private final String facebookUrl;

    public InternalSettings(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        Bundle metaData = null;
        try {
            metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            metaData = null;
        }
        if (metaData == null) {
            metaData = new Bundle();
        }
        serverUrl = metaData.getString("com.garbevan.SERVER_URL");
        twitterUrl = metaData.getString("com.garbevan.TWITTER_URL");
        facebookUrl = metaData.getString("com.garbevan.FACEBOOK_URL");
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    /** An id made at the first start of this installation; the guest login's key. */
    public synchronized String getInstallationId() {
        String id = preferences.getString("installation_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("installation_id", id).commit();
        }
        return id;
    }

    public String getTwitterAccessToken() {
        return preferences.getString("twitter_access_token", null);
    }

    public String getTwitterTokenSecret() {
        return preferences.getString("twitter_token_secret", null);
    }

    public void setTwitterTokens(String accessToken, String tokenSecret) {
        preferences.edit().putString("twitter_access_token", accessToken)
                .putString("twitter_token_secret", tokenSecret).commit();
    }

    public String getFacebookToken() {
        return preferences.getString("facebook_token", null);
    }

    public void setFacebookToken(String token) {
        preferences.edit().putString("facebook_token", token).commit();
    }
}
