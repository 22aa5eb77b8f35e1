/*
 * Native handlers for game data. show looks up a game's details and adds icon URLs for its
 * followees; find_random hands a random-game search to an asynchronous command. Master-data lists
 * are served as JSON strings from MasterManager, and lobbies come from the server or from
 * MasterManager depending on match state and connectivity. The synchronous handlers write
 * request.response directly, while show and lobbies defer the reply and complete it from
 * listeners.
 */
package com.garbevan.ui.controller;

import com.garbevan.Game;
import com.garbevan.GarbevanCommand;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.User;
import com.garbevan.api.manager.GameManager;
import com.garbevan.api.manager.MasterManager;
import com.garbevan.api.manager.UserManager;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameController extends NativeController {

    public void show() {
        request.waitForServerResponse();
        Map<String, String> params = request.getParams();
        // A missing game parameter leaves gameId null, and that null is passed to showGame as is.
        String gameId = null;
        if (params.get("game") != null) {
            gameId = params.get("game");
        }
        GameManager.showGame(gameId, new GameManager.ShowGameListener() {
            @Override
            public void onSuccess(final Game game) {
                List<User> users = game.getFollowees();
                // Icon URLs are resolved for the followee list before serialising, and the
                // returned list replaces the game's followees.
                UserManager.getImageURLForListUser(users, new UserManager.getImageURLListUserListener() {
                    @Override
                    public void onComplete(List<User> users) {
                        game.setFollowees(users);
                        JSONObject result = new JSONObject();
                        try {
                            result.put("status", "ok");
                            result.put("game", game.toJSONObject());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Written as a raw JSON string such as {"status":"ok","game":{...}}; after
                        // a JSON error, any keys not yet added are missing.
                        request.response = result.toString();
                        request.performCallback();
                    }
                });
            }
            
            @Override
            public void onFailure(Throwable error) {
                request.setAsError(error);
                request.performCallback();
            }
        });
    }

    public void find_random() {
        asyncRequest(GarbevanCommand.GAME_FIND_RANDOM);
    }
	
	public void achievements(){
		// These master-data handlers reply synchronously, and MasterManager's JSON string is the
		// whole response, with no status wrapper.
		request.response = MasterManager.getInstance().getAchievementsAtJSONString();
	}
	
	public void categories(){
		request.response = MasterManager.getInstance().getCategoriesAtJSONString();
	}
	
	public void grades(){
		request.response = MasterManager.getInstance().getGradesAtJSONString();
	}
	
	public void items(){
		request.response = MasterManager.getInstance().getItemsAtJSONString();
	}
	
	public void leaderboards(){
        request.response = MasterManager.getInstance().getLeaderboardsAtJSONString();
	}
	
	public void merchandises(){
		request.response = MasterManager.getInstance().getMerchandisesAtJSONString();
	}
	
	public void lobbies(){
        request.waitForServerResponse();
        GarbevanController pnController = GarbevanController.getInstance();
        if (pnController != null) {
            // Lobbies come from the server only in the Internet match state with a network
            // connection; in any other case, such as offline, MasterManager's stored list is
            // returned.
            if (MatchController.getState() == MatchController.MatchState.Internet &&
                pnController.isConnectedToNetwork()){
                // fetch lobbies from PN Server.
                PNLog.d(LogFilter.NETWORK_MATCH, "get lobbies information from PN Server.");
                GameManager.fetchMasterData(GarbevanCommand.GAME_LOBBIES, new GameManager.FetchMasterDataListener(){
                    @Override
                    public void onSuccess(String masterData) {
                        request.response = masterData;
                        request.performCallback();
                    }
    
                    @Override
                    public void onFailure(Throwable error) {
                        // The failure is wrapped in a GarbevanError and passed to the request's
                        // default listener, not completed here.
                        request.defaultManagerListener.onFailure(new GarbevanError(error));
                    }
                });
            }else{
                // get lobbies from Master Manager
                PNLog.d(LogFilter.NETWORK_MATCH, "get lobbies information from Master Manager.");
                request.response = MasterManager.getInstance().getLobbiesAtJSONString();
                request.performCallback();
            }
        } else {
            // Without a controller instance, the request fails at once.
            request.setAsError();
            request.performCallback();
        }
	}
}
