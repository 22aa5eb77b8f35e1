package com.garbevan;

import static com.garbevan.DashboardTestSupport.*;
import static jp.gr.java_conf.appdev.app.main.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.garbevan.ui.DashboardActivity;
import com.garbevan.ui.GarbevanDashboard;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.app.main.AppData;
import jp.gr.java_conf.appdev.app.main.AppTestSupport;
import jp.gr.java_conf.appdev.app.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The Ranking button and menu item 11, the dashboard and its native request channel. */
@RunWith(RobolectricTestRunner.class)
public class DashboardChannelTest {
    @Rule
    public final AppTestSupport.StandInServer server = new AppTestSupport.StandInServer();

    @Before
    public void countTheRequests() throws Exception {
        countRequests(true);
    }

    @After
    public void answerTheRequests() throws Exception {
        // Waits until the count of unanswered SDK requests reaches zero before the SDK's own
        // client is put back, so no counted answer is still pending when the test ends.
        httpDone();
        countRequests(false);
    }

    private static String serverUrl() {
        // Base URL of the server the SDK talks to; dashboard URLs and the api helper both build on
        // it, as in serverUrl() + "dashboard/leaderboards".
        return GarbevanController.getInstance().getInternalSettings().getServerUrl();
    }

    @Test
    public void rankingButtonAndMenuItem11OpenTheLeaderboards() throws Exception {
        MainActivity activity = startGame();
        AppData app = appData(activity);
        // The wait names view type 110 with phase 100 as the title screen; the tap below depends
        // on that screen being shown.
        waitFor("the title", () -> app.getAppViewMgr().getCurrentViewType() == 110 && app.getGameMgr().getPhase() == 100);

        tap(app, 0.5f, 0.85f);
        // The tap shows a spinner dialog and records the dashboard intent; Robolectric only
        // records started activities, so the test builds that activity itself.
        assertTrue("the spinner", ShadowDialog.getLatestDialog().isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<DashboardActivity> shown = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        assertEquals(serverUrl() + "dashboard/leaderboards", webView(shown.get()).getUrl());
        // Game listener callback 6 is logged once the dashboard is set up, and callback 7 after it
        // is destroyed; in between, the controller reports the dashboard as its current activity.
        assertTrue(logged(6));
        assertSame(shown.get(), GarbevanController.getInstance().getCurrentActivity());
        shown.pause().stop().destroy();
        assertTrue(logged(7));

        // Menu item 11 must start the same activity with the same URL extra as the button does.
        activity.onOptionsItemSelected(new RoboMenuItem(11));
        Intent fromMenu = shadowOf(activity).getNextStartedActivity();
        assertEquals(intent.getComponent(), fromMenu.getComponent());
        assertEquals(intent.getStringExtra(DashboardActivity.EXTRA_URL), fromMenu.getStringExtra(DashboardActivity.EXTRA_URL));
    }

    @Test
    public void requestsGoToTheirControllerElseToTheServer() throws Exception {
        GarbevanDashboard web = webView(openDashboard(startGame()));
        // The leaderboard controller posts the score and answers with its rank value, here 700.
        // echo returns its name parameter, and an unmatched controller name answers with a message
        // naming it.
        JSONObject posted = ask(web, "leaderboard/post?leaderboard=1&score=700");
        assertEquals(700, posted.getJSONObject("rank").getLong("value"));
        assertEquals("Ann", ask(web, "echo/hello?name=Ann").getString("echo"));
        assertEquals("Controller(nosuch) is not found.", ask(web, "nosuch/hello").getString("message"));

        // Leaderboard 9 is unknown to the server, so the server's not_found code is passed
        // through; once the server is stopped, the error carries no code at all.
        JSONObject serverError = ask(web, "leaderboard/ranks?leaderboard=9");
        assertEquals("error", serverError.getString("status"));
        assertEquals("not_found", serverError.getString("code"));
        server.stop();
        JSONObject ioError = ask(web, "leaderboard/ranks?leaderboard=1");
        assertEquals("error", ioError.getString("status"));
        assertFalse(ioError.has("code"));
    }

    @Test
    public void applicationRequests() throws Exception {
        GarbevanDashboard web = webView(openDashboard(startGame()));
        // The handshake reports the SDK's session id, reports is_logged_in as the string true, and
        // gives the guest user's name.
        JSONObject hello = ask(web, "application/handshake");
        assertEquals(GarbevanController.getSessionID(), hello.getString("session"));
        assertEquals("true", hello.getString("is_logged_in"));
        assertEquals(GarbevanController.getInstance().getCurrentUser().getUsername(),
                hello.getJSONObject("current_user").getString("username"));

        String settings = "application/garbevan_settings?type=";
        // garbevan_settings answers a known string key such as ActionButtonName. It answers an
        // error for an unknown key and for type int, and answers true for any bool key.
        assertEquals("Visit Restaurant", ask(web, settings + "string&key=ActionButtonName").getString("value"));
        assertEquals("error", ask(web, settings + "string&key=Unknown").getString("status"));
        assertEquals("error", ask(web, settings + "int&key=Level").getString("status"));
        assertEquals("true", ask(web, settings + "bool&key=Any").getString("value"));

        // Of the three flags checked here, the plist enables only leaderboards.
        JSONObject plist = ask(web, "application/garbevan_plist").getJSONObject("plist");
        assertTrue(plist.getBoolean("LeaderboardsEnabled"));
        assertFalse(plist.getBoolean("AchievementsEnabled") || plist.getBoolean("StoreEnabled"));

        assertOk(ask(web, "application/disable_header_buttons"));
        // Refusing the agreement stores agreement_1 as false and push_agreement_1 as true in
        // garbevan_preferences; each getBoolean default is the opposite value, so a missing key
        // fails the check.
        assertOk(ask(web, "application/respond_to_agreement?is_agreed=false"));
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("garbevan_preferences", 0);
        assertFalse(saved.getBoolean("agreement_1", true));
        assertTrue(saved.getBoolean("push_agreement_1", false));
    }

    @Test
    public void dashboardRequests() throws Exception {
        MainActivity game = startGame();
        DashboardActivity dashboard = openDashboard(game);
        GarbevanDashboard web = webView(dashboard);
        final List<String> pages = new ArrayList<>();
        // The page-load callbacks run before the chrome client is set, so the list only collects
        // titles received during the calls below; the assertions expect those titles to be page
        // URLs.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String url) {
                pages.add(url);
            }
        });
        // The indicator calls are accepted in both snake_case and camelCase, and every call in
        // this list must answer ok.
        for (String call : new String[] {"show_indicator", "hide_indicator", "showIndicator", "hideIndicator",
                "set_caption?caption=Top", "set_header_buttons_mode?mode=back"}) {
            assertOk(ask(web, "dashboard/" + call));
        }
        // show_home loads the dashboard root, serverUrl() + "dashboard/".
        assertOk(ask(web, "dashboard/show_home"));
        assertTrue(pages.contains(serverUrl() + "dashboard/"));

        // send returns at once so the alert can be clicked before the answer is awaited; a single
        // button leaves no negative button, and clicking the positive one answers ok.
        int id = send(web, "dashboard/alert?title=Note&message=Hi&buttons=OK");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertNull(alert.findViewById(android.R.id.button2));
        alert.findViewById(android.R.id.button1).performClick();
        assertOk(answer(web, id));
        id = send(web, "dashboard/alert?title=Sure&message=Go&buttons=Yes,No");
        // With two buttons, clicking the negative one answers with the cancel message instead of
        // ok.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        assertEquals("tap cancel button.", answer(web, id).getString("message"));

        String leaderboards = serverUrl() + "dashboard/leaderboards";
        // The pended URL rides URL-encoded in dashboard_pended_url. The first go_to_pended_page
        // loads that URL. The second call finishes the dashboard instead.
        web.loadUrl(serverUrl() + "dashboard/?dashboard_pended_url=" + URLEncoder.encode(leaderboards, "UTF-8"));
        assertOk(ask(web, "dashboard/go_to_pended_page"));
        assertTrue(pages.contains(leaderboards));
        assertFalse(dashboard.isFinishing());
        assertOk(ask(web, "dashboard/go_to_pended_page"));
        assertTrue(dashboard.isFinishing());

        DashboardActivity other = openDashboard(game);
        // dashboard/close finishes a second dashboard opened from the same game.
        assertOk(ask(webView(other), "dashboard/close"));
        assertTrue(other.isFinishing());
    }

    /**
     * Calls the server's api/ directly over a plain URL connection, outside the SDK client, so
     * countRequests never counts these calls; the body is parsed as UTF-8 JSON.
     */
    private static JSONObject api(String command) throws Exception {
        try (InputStream in = new URL(serverUrl() + "api/" + command).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /**
     * Flattens the scores array into "username value" strings in array order, such as [A 900, B
     * 700], so a whole ranking compares as one string.
     */
    private static String scores(JSONObject answer) throws Exception {
        JSONArray scores = answer.getJSONArray("scores");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < scores.length(); i++) {
            JSONObject score = scores.getJSONObject(i);
            list.add(score.getJSONObject("user").getString("username") + " " + score.getLong("value"));
        }
        return list.toString();
    }

    @Test
    public void leaderboardScoresAndRanks() throws Exception {
        GarbevanDashboard web = webView(openDashboard(startGame()));
        User me = GarbevanController.getInstance().getCurrentUser();
        // A time of 7 on leaderboard 2 is stored as 700, as the expected ranking shows. A second
        // session made through the api helper posts 900 as another user, and httpDone waits for
        // this test's own post.
        Garbevan.postTimeScore(7, 2);
        JSONObject other = api("session/create?game_key=YOUR_GAME_KEY&game_secret=YOUR_GAME_SECRET&installation_id=x")
                .getJSONObject("session");
        api("leaderboard/post?leaderboard=2&score=900&session=" + other.getString("id"));
        httpDone();
        String them = other.getJSONObject("user").getString("username");

        String scores = "leaderboard/scores?leaderboard=2&";
        // Scores come highest first. With reverse=true the order is [me 700, them 900]; offset 1
        // skips me and limit 1 keeps them 900.
        assertEquals("[" + them + " 900, " + me.getUsername() + " 700]", scores(ask(web, scores + "limit=5")));
        assertEquals("[" + them + " 900]", scores(ask(web, scores + "reverse=true&offset=1&limit=1")));
        // A non-numeric limit gets no callback, so the test idles the main looper and checks only
        // that the page was not called back for that id.
        int id = send(web, scores + "limit=ten");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("no answer", shadowOf(web).getLastLoadedUrl().startsWith("javascript:Garbevan.callback(" + id + ","));

        // The entries are checked in the order the users were listed: this user ranks 2, and the
        // other user, with 900, ranks 1.
        JSONArray ranks = ask(web, "leaderboard/ranks?leaderboard=2&users=" + me.getUserId() + ","
                + other.getJSONObject("user").getLong("id")).getJSONArray("ranks");
        assertEquals(2, ranks.getJSONObject(0).getInt("rank"));
        assertEquals(1, ranks.getJSONObject(1).getInt("rank"));
    }
}
