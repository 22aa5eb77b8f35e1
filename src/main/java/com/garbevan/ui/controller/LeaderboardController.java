/*
 * Serves leaderboard requests. scores() reads optional query parameters and fetches ranks, then
 * asks UserManager for image URLs of the ranked users. Only after that does it write a JSON reply
 * shaped as {"scores":[{"user":...,"value":...}]} and call back. ranks() forwards the request and
 * its parameters to the server through asyncRequest. Both leave the request pending and finish it
 * from a listener, not on return.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanCommand;
import com.garbevan.Rank;
import com.garbevan.User;
import com.garbevan.api.manager.LeaderboardManager;
import com.garbevan.api.manager.UserManager;
import com.garbevan.devel.PNLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardController extends NativeController {
    
    public void scores() {
        // Drops any earlier response before the request is marked as waiting, so only the JSON
        // built below or an error reaches the callback.
        request.response = null;
        request.waitForServerResponse();
        // -1 and null stand for an absent parameter and are passed to fetchScores unchanged.
        int leaderboardId       = -1;
        String period           = null;
        String among            = null;
        int offset              = -1;
        int limit               = -1;
        String reverse          = null;
        
        Map<String, String> params = request.getParams();
        if (params.get("leaderboard") != null) {
            // Integer.valueOf throws NumberFormatException on a value such as "abc". The exception
            // leaves scores(), and when called through performRequest it is only logged there, so
            // no callback follows.
            leaderboardId   = Integer.valueOf(params.get("leaderboard"));
        }
        if (params.get("period") != null) {
            period          = params.get("period");
        }
        if (params.get("among") != null) {
            among           = params.get("among");
        }
        if (params.get("offset") != null) {
            offset          = Integer.valueOf(params.get("offset"));
        }
        if (params.get("limit") != null) {
            limit           = Integer.valueOf(params.get("limit"));
        }
        if (params.get("reverse") != null) {
            reverse         = params.get("reverse");
        }
        
        
        LeaderboardManager.fetchScores(
                leaderboardId,
                period,
                among,
                offset,
                limit,
                reverse,
                new LeaderboardManager.FetchScoresListener() {
                    @Override
                    public void onSuccess(final List<Rank> scores) {
                        // Built in the same order as scores, so index i of users and of scores
                        // refers to the same rank.
                        List<User> users = new ArrayList<User>(scores.size());
                        for (Rank rank : scores) {
                            users.add(rank.getUser());
                        }
                        // The callback builds from the local users list, not from result, pairing
                        // users.get(i) with scores.get(i).
                        UserManager.getImageURLForListUser(users, new UserManager.getImageURLListUserListener() {
                            @Override
                            public void onComplete(List<User> result) {
                                JSONObject json = new JSONObject();
                                JSONArray scoreArray = new JSONArray();
                                for (int i = 0; i < scores.size(); i++) {
                                    JSONObject score = new JSONObject();
                                    Rank rank = scores.get(i);
                                    User user = users.get(i);
                                    try {
                                        score.put("user", user.toJSONObject());
                                        score.put("value", rank.getScore());
                                        // When a put fails, that entry is skipped; a later entry
                                        // written with put(i, ...) then pads the missed index with
                                        // null.
                                        scoreArray.put(i, score);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                try {
                                    json.put("scores", scoreArray);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The reply is set before performCallback so the callback sees it.
                                request.response = json.toString();
                                request.performCallback();
                            }
                        });
                    }
                    
                    @Override
                    public void onFailure(Throwable error) {
                        // A fetch failure skips the image lookup and completes the request as an
                        // error.
                        PNLog.e(error);
                        request.setAsError(error);
                        request.performCallback();
                    }
                }
        );
    }
    
    public void ranks() {
        // Sends the session id and all request parameters to the server; its raw reply becomes the
        // response.
        asyncRequest(GarbevanCommand.LEADERBOARD_RANKS);
    }
}
