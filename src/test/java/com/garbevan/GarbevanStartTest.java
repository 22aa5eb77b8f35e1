package com.garbevan;

import static com.garbevan.DashboardTestSupport.*;
import static jp.gr.java_conf.appdev.app.main.AppTestSupport.*;
import static org.junit.Assert.*;



import jp.gr.java_conf.appdev.app.main.GameMgr;
import jp.gr.java_conf.appdev.app.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Garbevan.start (guest login, data sync), scores posted and fetched, menu items 12 and 14. */
@RunWith(RobolectricTestRunner.class)
public class GarbevanStartTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void before() throws Exception {
        countRequests(true);
    }

    @After
    public void after() throws Exception {
        httpDone();
        countRequests(false);
    }

    @Test
    public void guestLoginThenSyncAndTheSameUserOnASecondStart() throws Exception {
        MainActivity first = startGame();
        assertTrue(logged(1));
        assertSame(first, GarbevanController.getInstance().getCurrentActivity());
        User user = GarbevanController.getInstance().getCurrentUser();
        assertTrue(user.getUsername().startsWith("Guest"));

        // Clearing the log lets the second start be judged on its own callbacks: the login is
        // logged again, callback 5 is not, and the user id stays the same.
        ShadowLog.clear();
        startGame();
        assertTrue(logged(1));
        assertFalse(logged(5));
        assertEquals(user.getUserId(), GarbevanController.getInstance().getCurrentUser().getUserId());
    }

    @Test
    public void serverDownFailsTheLoginAndTheGameStillPlays() {
        server.stop();
        MainActivity activity = launchToTitle().get();
        // A failed login logs callback 3 instead of 1, and the tap that follows must still reach
        // phase 700, which the wait calls a flight.
        waitFor("the failed login", () -> logged(3));
        assertFalse(logged(1));

        tap(appData(activity), 0.5f, 0.73f);
        GameMgr game = appData(activity).getGameMgr();
        waitFor("a flight", () -> game.getPhase() == 700);
    }

    @Test
    public void failedDataSyncStillPostsDataSynchronized() {
        startGame();
        GarbevanController controller = GarbevanController.getInstance();
        server.stop();
        ShadowLog.clear();
        // Calls the session listener directly with the server stopped, so the sync that follows
        // fails, yet callback 2 is still logged.
        GarbevanCoreSessionManagerListener.createSessionListener.onSessionCreated(
                GarbevanController.getSessionID(), controller.getCurrentUser(), null, null);
        waitFor("DATA_SYNCHRONIZED after the failed sync", () -> logged(2));
    }

    @Test
    public void postTimeScoreAndRankThroughTheMenu() throws Exception {
        MainActivity activity = startGame();
        activity.onOptionsItemSelected(new RoboMenuItem(14));
        httpDone();
        // Menu item 14 shows a score toast only when leaderboard 1 has a score, so no toast
        // appears yet.
        assertNull("no score on leaderboard 1: no toast", ShadowToast.getTextOfLatestToast());

        activity.onOptionsItemSelected(new RoboMenuItem(12));
        // Item 12 posts a time of 123.99, which the rank fetch below reads back from leaderboard 2
        // as 12399, the time times 100.
        assertEquals("result=123.99", ShadowToast.getTextOfLatestToast());
        // postTimeScore rounds 43.216 to 43.22 and returns it; leaderboard 1 then holds 4322, as
        // the item 14 toast shows.
        assertEquals(43.22, Garbevan.postTimeScore(43.216, 1), 0);
        httpDone();

        activity.onOptionsItemSelected(new RoboMenuItem(14));
        waitFor("the score toast", () -> "score=4322".equals(ShadowToast.getTextOfLatestToast()));

        // A one-element array lets the anonymous listener hand the rank back to the test's wait.
        final Rank[] rank = new Rank[1];
        Garbevan.fetchRankOnLeaderboard(2, new Garbevan.FetchRankOnLeaderboardListener() {
            @Override
            public void onSuccess(Rank r) {
                rank[0] = r;
            }

            @Override
            public void onFailure(GarbevanError error) {
                fail(error.message);
            }
        });
        waitFor("the rank on leaderboard 2", () -> rank[0] != null);
        assertEquals(12399, rank[0].getScore());
        assertEquals(1, rank[0].getRank());
        assertEquals(GarbevanController.getInstance().getCurrentUser().getUserId(), rank[0].getUser().getUserId());
    }
}
