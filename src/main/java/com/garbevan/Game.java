/*
 * Turns a game object from the server's JSON into a Game and back again, parsing each entry of
 * "followees" into a User and writing each user out through User.toJSONObject.
 */
package com.garbevan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game of the game network, with the current user's followees who play it.
 */
public class Game {
    private long gameId;
    private String name;
    private List<User> followees = new ArrayList<User>();

    public Game(JSONObject json) {
        // When "id" is missing, gameId becomes 0.
        gameId = json.optLong("id");
        // When "name" is missing, the name is null rather than an empty string.
        name = json.optString("name", null);
        JSONArray array = json.optJSONArray("followees");
        // A missing "followees" array stops the loop at once, which leaves the list empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            followees.add(new User(array.optJSONObject(i)));
        }
    }

    public List<User> getFollowees() {
        return followees;
    }

    public void setFollowees(List<User> followees) {
        // The given list itself is stored, and getFollowees returns that same list, so changes
        // made to it later are seen here.
        this.followees = followees;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        // The id is written as a string, and optLong parses numeric strings, so a round trip keeps
        // it: 42 is written as "42" and read back as 42.
        json.put("id", String.valueOf(gameId));
        // With org.json, putting a null value removes the key, so a game without a name writes no
        // "name" and reads back with a null name.
        json.put("name", name);
        JSONArray array = new JSONArray();
        for (User user : followees) {
            array.put(user.toJSONObject());
        }
        json.put("followees", array);
        return json;
    }
}
