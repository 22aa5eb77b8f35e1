/*
 * Sends leaderboard commands to the game server with the session params and turns the answers into
 * Rank lists. postScore reports nothing back to its caller. fetchScores and fetchRanks share
 * fetch, which differs between them only in the response key it reads, "scores" or "ranks".
 */
package com.garbevan.api.manager;

import com.garbevan.GarbevanAPIClient;
import com.garbevan.GarbevanCommand;
import com.garbevan.Rank;
import com.garbevan.devel.PNLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Leaderboards on the server: posting a score, the scores list and the current user's rank.
 */
public class LeaderboardManager {

    public interface FetchScoresListener {
        void onSuccess(List<Rank> scores);

        void onFailure(Throwable error);
    }

    /** Posts a score of the current user in the background; a failure is only logged. */
    public static void postScore(int leaderboardId, long score) {
        List<NameValuePair> params = GarbevanAPIClient.paramsWithSession();
        // Both values are sent as decimal text, for example leaderboard 5 and score 12000 become
        // "5" and "12000".
        GarbevanAPIClient.addParam(params, "leaderboard", String.valueOf(leaderboardId));
        GarbevanAPIClient.addParam(params, "score", String.valueOf(score));
        GarbevanAPIClient.getDefaultClient().get(GarbevanCommand.LEADERBOARD_POST.toString(), params,
                new GarbevanAPIClient.Listener() {
            @Override
            public void onSuccess(String response, JSONObject json) {
            }

            @Override
            public void onFailure(String response, Throwable error) {
                PNLog.w("Failed to post a score: " + error);
            }
        });
    }

    /**
     * A page of a leaderboard's scores. -1 (numbers) and null (texts) are not sent, leaving the
     * server's defaults.
     */
    public static void fetchScores(int leaderboardId, String period, String among, int offset, int limit,
            String reverse, FetchScoresListener listener) {
        List<NameValuePair> params = GarbevanAPIClient.paramsWithSession();
        // Any negative id becomes null, not only -1, while zero counts as a real value and is sent
        // as "0".
        GarbevanAPIClient.addParam(params, "leaderboard", (leaderboardId < 0) ? null : String.valueOf(leaderboardId));
        GarbevanAPIClient.addParam(params, "period", period);
        GarbevanAPIClient.addParam(params, "among", among);
        // Offset and limit follow the same rule: offset 0 sends "0", and offset -5 sends null.
        GarbevanAPIClient.addParam(params, "offset", (offset < 0) ? null : String.valueOf(offset));
        GarbevanAPIClient.addParam(params, "limit", (limit < 0) ? null : String.valueOf(limit));
        GarbevanAPIClient.addParam(params, "reverse", reverse);
        fetch(GarbevanCommand.LEADERBOARD_SCORES, "scores", params, listener);
    }

    /** The current user's rank on a leaderboard: one rank, or none without a score there. */
    public static void fetchRanks(int leaderboardId, FetchScoresListener listener) {
        List<NameValuePair> params = GarbevanAPIClient.paramsWithSession();
        GarbevanAPIClient.addParam(params, "leaderboard", String.valueOf(leaderboardId));
        // Unlike fetchScores, the leaderboard id is always sent as text, even when it is negative.
        fetch(GarbevanCommand.LEADERBOARD_RANKS, "ranks", params, listener);
    }

    private static void fetch(GarbevanCommand command, final String key, List<NameValuePair> params,
            final FetchScoresListener listener) {
        GarbevanAPIClient.getDefaultClient().get(command.toString(), params, new GarbevanAPIClient.Listener() {
            @Override
            public void onSuccess(String response, JSONObject json) {
                // The list is built in full before any callback, so the listener gets either the
                // whole page or a failure, never a part of it.
                List<Rank> ranks = new ArrayList<Rank>();
                try {
                    // A missing array, an element that is not an object, or an entry without a
                    // user throws JSONException and fails the whole call.
                    JSONArray array = json.getJSONArray(key);
                    for (int i = 0; i < array.length(); i++) {
                        ranks.add(new Rank(array.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    listener.onFailure(e);
                    // Returns so that onSuccess is not also called after the failure.
                    return;
                }
                listener.onSuccess(ranks);
            }

            @Override
            public void onFailure(String response, Throwable error) {
                listener.onFailure(error);
            }
        });
    }
}
