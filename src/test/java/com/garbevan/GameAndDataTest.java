package com.garbevan;

import static com.garbevan.DashboardTestSupport.*;
import static org.junit.Assert.*;

import com.garbevan.ui.GarbevanDashboard;

import jp.gr.java_conf.appdev.app.main.AppTestSupport;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.appstore.AppStore;
/** game/, achievement/unlocks, item/ownerships and purchase/ through the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class GameAndDataTest {
    @Rule
    public final AppTestSupport.StandInServer server = new AppTestSupport.StandInServer();



    @Test
    public void gameAndMasterData() throws Exception {
        GarbevanDashboard web = webView(openDashboard(startGame()));
        SecondGuest other = new SecondGuest();
        // Following the other guest first makes it the first followee listed by game/show.
        assertOk(ask(web, "user/follow?user=" + other.id));
        JSONObject game = ask(web, "game/show").getJSONObject("game");
        assertEquals("FlyBoard", game.getString("name"));
        assertEquals(other.id, game.getJSONArray("followees").getJSONObject(0).getString("id"));
        assertEquals("FlyBoard", ask(web, "game/find_random").getJSONObject("game").getString("name"));

        // The game's second leaderboard is named Flight time, and its achievements, categories,
        // grades, items and merchandises lists are all empty.
        assertEquals("Flight time", ask(web, "game/leaderboards").getJSONArray("leaderboards")
                .getJSONObject(1).getString("name"));
        for (String kind : new String[] {"achievements", "categories", "grades", "items", "merchandises"}) {
            assertEquals(kind, 0, ask(web, "game/" + kind).getJSONArray(kind).length());
        }
    }

    @Test
    public void ownDataSyncedOthersFromServer() throws Exception {
        GarbevanDashboard web = webView(openDashboard(startGame()));
        SecondGuest other = new SecondGuest();
        assertOk(ask(web, "achievement/unlocks?user=" + other.id));
        assertOk(ask(web, "item/ownerships?user=" + other.id));
        // Game 99 is unknown to the server, so both lookups pass back its not_found code.
        assertEquals("not_found", ask(web, "achievement/unlocks?game=99").getString("code"));
        assertEquals("not_found", ask(web, "item/ownerships?game=99").getString("code"));
        assertOk(ask(web, "match/set_match_type?match_type=internet"));
        assertOk(ask(web, "game/lobbies"));

        // With the server stopped, lobbies fails while the match type is internet but answers an
        // empty list once the type is waiting. This user's own unlocks and ownerships still
        // answer, empty.
        server.stop();
        assertEquals("error", ask(web, "game/lobbies").getString("status"));
        assertOk(ask(web, "match/set_match_type?match_type=waiting"));
        assertEquals(0, ask(web, "game/lobbies").getJSONArray("lobbies").length());
        assertEquals(0, ask(web, "achievement/unlocks").getJSONArray("unlocks").length());
        assertEquals(0, ask(web, "item/ownerships").getJSONArray("ownerships").length());
        // Puts the match type back to none; the answer is not checked.
        ask(web, "match/set_match_type?match_type=none");
    }

    @Test
    public void purchase() throws Exception {
        GarbevanDashboard web = webView(openDashboard(startGame()));
        String gem = "social-test-gem";
        assertEquals("error", ask(web, "purchase/requestPurchase?merchandise_id=" + gem).getString("status"));
        AppStore.markPaid(gem);
        assertOk(ask(web, "purchase/requestPurchase?merchandise_id=" + gem));
        JSONObject history = ask(web, "purchase/history");
        assertEquals(1, history.getJSONArray("purchases").length());
        assertEquals(gem, history.getJSONArray("purchases").getJSONObject(0).getString("merchandise_id"));
        assertEquals(0, ask(web, "purchase/merchandises").getJSONArray("merchandises").length());
    }
}
