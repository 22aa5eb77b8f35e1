/*
 * Holds one master-data object behind a process-wide instance. setMasterData replaces it whole,
 * and each getter builds a fresh status answer from one kind's array under the same lock.
 */
package com.garbevan.api.manager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's master data as synchronized from the server, answered to the dashboard as
 * {"status":"ok","<kind>":[...]} (an empty list before the first synchronization).
 */
public class MasterManager {
    private static final MasterManager instance = new MasterManager();

    private JSONObject masterData = new JSONObject();

    public static MasterManager getInstance() {
        return instance;
    }

    public synchronized void setMasterData(JSONObject masterData) {
        this.masterData = masterData;
    }

    public String getAchievementsAtJSONString() {
        return getAtJSONString("achievements");
    }

    public String getCategoriesAtJSONString() {
        return getAtJSONString("categories");
    }

    public String getGradesAtJSONString() {
        return getAtJSONString("grades");
    }

    public String getItemsAtJSONString() {
        return getAtJSONString("items");
    }

    public String getLeaderboardsAtJSONString() {
        return getAtJSONString("leaderboards");
    }

    public String getMerchandisesAtJSONString() {
        return getAtJSONString("merchandises");
    }

    public String getLobbiesAtJSONString() {
        return getAtJSONString("lobbies");
    }

    private synchronized String getAtJSONString(String kind) {
        // A missing kind, or one that is not an array, answers an empty list; for example, no
        // "lobbies" key gives {"status":"ok","lobbies":[]}.
        JSONArray array = masterData.optJSONArray(kind);
        JSONObject json = new JSONObject();
        try {
            json.put("status", "ok");
            json.put(kind, (array == null) ? new JSONArray() : array);
        } catch (JSONException e) {
            // put declares the checked JSONException, which these fixed keys and values are not
            // expected to raise, so it is rethrown unchecked and no getter has to declare it.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
