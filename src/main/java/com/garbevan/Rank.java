/*
 * Reads one leaderboard entry from server JSON: the user object is required, while leaderboard,
 * rank and value fall back to 0 when absent.
 */
package com.garbevan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's score and rank on a leaderboard.
 */
public class Rank {
    private final User user;
    private final int leaderboardId;
    private final int rank;
    private final long score;

    /**
     * getJSONObject throws when "user" is missing, so a malformed entry fails here instead of
     * giving a Rank with no user.
     */
    public Rank(JSONObject json) throws JSONException {
        user = new User(json.getJSONObject("user"));
        leaderboardId = json.optInt("leaderboard");
        rank = json.optInt("rank");
        score = json.optLong("value");
    }

    public User getUser() {
        return user;
    }

    public int getLeaderboardId() {
        return leaderboardId;
    }

    public int getRank() {
        return rank;
    }

    public long getScore() {
        return score;
    }
}
