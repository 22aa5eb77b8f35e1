/*
 * Answers the dashboard's achievement-unlock query: when neither a user nor a game parameter is
 * given, it builds the reply locally from the current user's unlocked achievements, reducing each
 * to its id; any other query goes to the asynchronous ACHIEVEMENT_UNLOCKS command.
 */
package com.garbevan.ui.controller;

import com.garbevan.Achievement;
import com.garbevan.GarbevanCommand;
import com.garbevan.GarbevanController;
import com.garbevan.api.manager.AchievementManager;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchievementController extends NativeController {

    public void unlocks() {
        try {
            Map<String, String> params = request.getParams();
            if (params.get("user") == null && params.get("game") == null) {
                // case get the own user's unlocks
                JSONArray array = new JSONArray();
                for(Achievement achievement : AchievementManager.getUnlockedAchievements(GarbevanController.getInstance().getCurrentUser())) {
                    JSONObject obj = new JSONObject();
                    obj.put("id", achievement.getAchievementId());
                    array.put(obj);
                }
                // The array is sent under the "unlocks" key; two unlocks give a list of two
                // objects, each holding only "id".
                request.setAsOkWithObject(array, "unlocks");
            } else {
                asyncRequest(GarbevanCommand.ACHIEVEMENT_UNLOCKS);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure is turned into an error reply carrying the exception message.
            request.setAsError("JSONException " + e.getMessage());
        }

    }

}
