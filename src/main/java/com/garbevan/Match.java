/*
 * Reads a recorded match's id and room from server JSON; an absent id gives 0 and an absent room
 * gives null.
 */
package com.garbevan;

import org.json.JSONObject;

/**
 * A match the server recorded.
 */
public class Match {
    public final long matchId;
    public final String roomId;

    public Match(JSONObject json) {
        matchId = json.optLong("id");
        roomId = json.optString("room", null);
    }
}
