package com.garbevan.api.manager;

import com.garbevan.Game;
import com.garbevan.GarbevanAPIClient;
import com.garbevan.GarbevanCommand;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Games on the server: a game with the current user's followees who play it, and master data.
 */
public class GameManager {

    public interface ShowGameListener {
        void onSuccess(Game game);

        void onFailure(Throwable error);
    }

    public interface FetchMasterDataListener {
        void onSuccess(String masterData);

        void onFailure(Throwable error);
    }

    /** Shows a game by id; null asks for the current game. */
    public static void showGame(String gameId, final ShowGameListener listener) {
        List<NameValuePair> params = GarbevanAPIClient.paramsWithSession();
        GarbevanAPIClient.addParam(params, "game", gameId);
        GarbevanAPIClient.getDefaultClient().get(GarbevanCommand.GAME_SHOW.toString(), params,
                new GarbevanAPIClient.Listener() {
            @Override
            public void onSuccess(String response, JSONObject json) {
                listener.onSuccess(new Game(json.optJSONObject("game")));
            }

            @Override
            public void onFailure(String response, Throwable error) {
                listener.onFailure(error);
            }
        });
    }

    /** The server's answer to a master data command, as it came. */
    public static void fetchMasterData(GarbevanCommand command, final FetchMasterDataListener listener) {
        GarbevanAPIClient.getDefaultClient().get(command.toString(), GarbevanAPIClient.paramsWithSession(),
                new GarbevanAPIClient.Listener() {
            @Override
            public void onSuccess(String response, JSONObject json) {
                listener.onSuccess(response);
            }

            @Override
            public void onFailure(String response, Throwable error) {
                listener.onFailure(error);
            }
        });
    }
}
