/*
 * Parses a server-created session from JSON, in which id, user and game are all required.
 */
package com.garbevan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A session the server created: its id, its user and its game.
 */
public class Session {
    private final String sessionId;
    private final User user;
    private final Game game;

    /**
     * Each get call throws JSONException on a missing key, so no partial Session is ever built.
     */
    public Session(JSONObject json) throws JSONException {
        sessionId = json.getString("id");
        user = new User(json.getJSONObject("user"));
        game = new Game(json.getJSONObject("game"));
    }

    public String getSessionID() {
        return sessionId;
    }

    public User getUser() {
        return user;
    }

    public Game getGame() {
        return game;
    }
}
