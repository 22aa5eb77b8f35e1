/*
 * Reports a match's result to the game server under the current session and hands back the Match
 * record that the server answers with.
 */
package com.garbevan.api.manager;

import com.garbevan.GameSet;
import com.garbevan.GarbevanAPIClient;
import com.garbevan.GarbevanCommand;
import com.garbevan.Match;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Matches on the server: reporting a finished match's game set.
 */
public class MatchManager {

    public interface MatchListener {
        void onSuccess(Match match);

        void onFailure(Throwable error);
    }

    public static void finish(String roomId, GameSet gameSet, final MatchListener listener) {
        List<NameValuePair> params = GarbevanAPIClient.paramsWithSession();
        GarbevanAPIClient.addParam(params, "room", roomId);
        // The game set goes as its toString text under "scores", so the server receives whatever
        // format GameSet.toString produces.
        GarbevanAPIClient.addParam(params, "scores", gameSet.toString());
        GarbevanAPIClient.getDefaultClient().get(GarbevanCommand.MATCH_FINISH.toString(), params,
                new GarbevanAPIClient.Listener() {
            @Override
            public void onSuccess(String response, JSONObject json) {
                // Match reads id and room from the "match" object, and absent fields give 0 and
                // null.
                listener.onSuccess(new Match(json.optJSONObject("match")));
            }

            @Override
            public void onFailure(String response, Throwable error) {
                listener.onFailure(error);
            }
        });
    }
}
