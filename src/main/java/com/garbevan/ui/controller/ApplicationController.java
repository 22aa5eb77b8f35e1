/*
 * Native handlers that give the web dashboard app-level data. handshake reports session, version,
 * debug, login, language, NAT and current-user state; garbevan_settings looks up a setting;
 * garbevan_plist builds feature flags from Config; another handler records the user's agreement
 * answer in preferences. Each handler writes its reply into the shared request, either as a raw
 * JSON string in request.response or through the setAsOk/setAsError helpers. Only handshake may
 * defer its reply: when the user's custom icon URL is not cached, it waits for a server response
 * and finishes from a listener.
 */
package com.garbevan.ui.controller;

import com.garbevan.Config;
import com.garbevan.Global;
import com.garbevan.InternalSettings;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanCore;
import com.garbevan.User;
import com.garbevan.api.manager.UserManager;
import com.garbevan.api.manager.WebUiResourceUpdateManager;
import com.garbevan.api.networklmpl.udp.NATChecker;
import com.garbevan.api.util.Preferences;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationController extends NativeController {

    /**
     * Falls back to "1.0.0" when no controller instance exists, so handshake can still report a
     * version.
     */
    public String getVersion() {
        return (GarbevanController.getInstance() == null) ? "1.0.0" : GarbevanController.getInstance().getConfig().mGameVersion;
    }

    public void handshake() {
        GarbevanController controller = GarbevanController.getInstance();

        User currentUser = (controller == null) ? null : controller.getCurrentUser();

        String current_url = request.dashboard.getUrl();

        Map<String, String> params = request.getParams();
        boolean offline_readable = false;
        String disabled_header_buttons = null;

        // Boolean.valueOf gives true only for "true" in any letter case; any other value, such as
        // "yes", gives false.
        if (params.get("offline_readable") != null) offline_readable = Boolean.valueOf(params.get("offline_readable"));
        if (params.get("disabled_header_buttons") != null) disabled_header_buttons = params.get("disabled_header_buttons");
        // Page-cache settings are recorded only when the dashboard has a URL; a missing
        // disabled_header_buttons parameter is stored as "none".
        if (current_url != null) {
            if (disabled_header_buttons == null) disabled_header_buttons = "none";
            Global.setPageCache(current_url, offline_readable, disabled_header_buttons);
        }

        JSONObject json = new JSONObject();
        try {
            json.put("status", "ok");
            if (controller != null) json.put("session", GarbevanController.getSessionID());
            json.put("version", getVersion());
            json.put("is_debug", InternalSettings.mIsJSDebug);
            // is_logged_in is sent as the string "true" or "false", not as a JSON boolean, and
            // only when a controller exists.
            if (controller != null) json.put("is_logged_in", String.valueOf(GarbevanCore.getInstance().hasActiveSession()));
            json.put("language", Locale.getDefault().getLanguage());
            json.put("nat_type", NATChecker.natType);
            // flag stays true while the reply can be finished synchronously; it becomes false once
            // the icon lookup takes over writing the response.
            boolean flag = true;
            if (currentUser != null) {
                // Only a user with a non-default icon and a known icon URL needs the cached URL;
                // on a cache hit, the user's icon URL is replaced before serialisation.
                if (currentUser.getIconType() != User.UserIconType.DEFAULT && currentUser.getIconUrl() != null) {
                    String cachedUrl = WebUiResourceUpdateManager.getInstance().getCachedIconUrl(String.valueOf(currentUser.getUserId()));
                    if (cachedUrl == null) {
                        // Switches the request to deferred mode; the listener below sets the
                        // response and calls performCallback.
                        request.waitForServerResponse();
                        flag = false;
                        if (controller != null) {
                            final User user = currentUser;
                            UserManager.getImageURLForUser(currentUser, new UserManager.getImageURLUserListener() {
                                @Override
                                public void onComplete(User userWithImage) {
                                    // On a null result the user keeps the original icon URL, but
                                    // current_user is still added and the reply is still sent.
                                    if (userWithImage != null) {
                                        user.setIconUrl(userWithImage.getIconUrl());
                                        if (controller != null) {
                                            // Stores the fetched URL through the controller, keyed
                                            // by the user id as a string.
                                            controller.saveUserIconUrl(String.valueOf(userWithImage.getUserId()), userWithImage.getIconUrl());
                                        }
                                    }
                                    try {
                                        json.put("current_user", user.toJSONObject());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    request.response = json.toString();
                                    request.performCallback();
                                }
                            });
                        }
                    } else {
                        currentUser.setIconUrl(cachedUrl);
                    }
                }
                if (flag) {
                    json.put("current_user", currentUser.toJSONObject());
                }
            }
            // While the icon lookup is pending, the response is left unset here; the listener
            // writes it once current_user has been added.
            if (flag) {
                request.response = json.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a setting by type and key. String keys ActionButtonName and LevelFormat return
     * fixed texts, type "int" matches nothing, and any other type reports whether the config has a
     * game key, as "true" or "false". An unmatched lookup leaves ret null and gives an error
     * reply. Both type and key must be present, because equals is called on them directly.
     */
    public void garbevan_settings() {
        GarbevanController controller = GarbevanController.getInstance();
        Map<String, String> get_map = request.getParams();
        String ret = null;

        String type = get_map.get("type");
        String key = get_map.get("key");
        if (type.equals("string")) {
            if (key.equals("ActionButtonName")) ret = "Visit Restaurant";
            else if (key.equals("LevelFormat")) ret = "Level: __LEVEL__";
        } else if (type.equals("int")) {
        } else {
            if (controller.getConfig().getGameKey() != null) ret = "true";
            else ret = "false";
        }
        if (ret != null) request.setAsOkWithObject(ret, "value");
        else request.setAsError();
    }

    /**
     * Serialises Config feature flags into a "plist" object; the rotation flags are fixed at false
     * and NonPlayerCharacters at 0. The response is written even if a put fails, and then holds
     * whatever was added before the exception.
     */
    public void garbevan_plist() {
        Config config = GarbevanController.getInstance().getConfig();
        JSONObject json = new JSONObject();
        JSONObject plist = new JSONObject();
        try {
            plist.put("AchievementsEnabled", config.isAchievementEnabled());
            plist.put("AutorotateEnabled", false);
            plist.put("DisableRotationInIPhone", false);
            plist.put("ItemsEnabled", config.isItemsEnabled());
            plist.put("LeaderboardsEnabled", config.isLeaderboardsEnabled());
            plist.put("LobbyEnabled", config.isLobbyEnabled());
            plist.put("NetworkMatchEnabled", config.isInternetMatchEnabled());
            plist.put("StoreEnabled", config.isStoreEnabled());
            plist.put("QuickMatchOnly", config.isQuickMatchOnly());
            plist.put("NonPlayerCharacters", 0);
            plist.put("RTTThreshold", config.getRTTThreshold());

            json.put("plist", plist);
            json.put("status", "ok");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.response = json.toString();
    }

    /**
     * Acknowledges the call and does nothing else.
     */
    public void disable_header_buttons() {
        request.setAsOk();
    }

    public void respond_to_agreement() {
        PNLog.d(LogFilter.APPLICATION, "Start");
        final String agreement = request.getParams().get("is_agreed");
        GarbevanController pnController = GarbevanController.getInstance();
        // Any is_agreed value other than exactly "true" is saved as a refusal, and the parameter
        // must be present. Both preferences are keyed by the current agreement version, and the
        // push agreement state is saved as true whatever the answer.
        Preferences.saveStateOfAgreement(pnController.getAppContext(), InternalSettings.mAgreementVersion, agreement.equals("true"));
        Preferences.savePushStateOfAgreement(pnController.getAppContext(), InternalSettings.mAgreementVersion, true);
        request.setAsOk();
        PNLog.d(LogFilter.APPLICATION, "End");
    }
}
