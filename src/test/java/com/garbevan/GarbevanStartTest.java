package com.garbevan;

import static com.garbevan.DashboardTestSupport.*;
import static jp.gr.java_conf.appdev.app.main.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import jp.gr.java_conf.appdev.app.main.ClientView;
import jp.gr.java_conf.appdev.app.main.GameMgr;
import jp.gr.java_conf.appdev.app.main.MainActivity;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.GameNetworkServer;

/** Jobs S1, S2, S16 and G8's menu items 12 and 14: start, guest login, data sync, scores. */
@RunWith(RobolectricTestRunner.class)
public class GarbevanStartTest {
    private GameNetworkServer server;

    @Before
    public void before() throws Exception {
        countRequests(true);
        server = startServer();
    }

    @After
    public void after() throws Exception {
        httpDone();
        countRequests(false);
        server.stop();
    }

    private static final AtomicInteger open = new AtomicInteger();

    /** On: the SDK's HTTP client is one that counts the requests not yet answered; off: the SDK's own again. */
    public static void countRequests(boolean on) throws Exception {
        Field field = GarbevanAPIClient.class.getDeclaredField("defaultClient");
        field.setAccessible(true);
        field.set(null, !on ? null : new GarbevanAPIClient() {
            @Override
            public void get(String command, List<NameValuePair> params, final Listener listener) {
                open.incrementAndGet();
                super.get(command, params, new Listener() {
                    @Override
                    public void onSuccess(String response, JSONObject json) {
                        open.decrementAndGet();
                        listener.onSuccess(response, json);
                    }

                    @Override
                    public void onFailure(String response, Throwable error) {
                        open.decrementAndGet();
                        listener.onFailure(response, error);
                    }
                });
            }
        });
    }

    /** Waits until the SDK's requests so far are answered and their answers handled. */
    public static void httpDone() {
        waitFor("the HTTP answers", () -> open.get() == 0);
    }

    /** Draws a frame of the game view (so its buttons have their places) and taps it at a fraction of its size. */
    public static void tap(MainActivity activity, float fx, float fy) {
        View view = clientView(activity.getWindow().getDecorView());
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        float x = view.getWidth() * fx, y = view.getHeight() * fy;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View clientView(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clientView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof ClientView ? view : null;
    }

    @Test
    public void guestLoginThenSyncAndTheSameUserOnASecondStart() throws Exception {
        MainActivity first = startGame();
        assertTrue(logged(1));
        assertSame(first, GarbevanController.getInstance().getCurrentActivity());
        User user = GarbevanController.getInstance().getCurrentUser();
        assertTrue(user.getUsername().startsWith("Guest"));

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
        waitFor("the failed login", () -> logged(3));
        assertFalse(logged(1));

        tap(activity, 0.5f, 0.73f);
        GameMgr game = appData(activity).getGameMgr();
        waitFor("a flight", () -> game.getPhase() == 700);
    }

    @Test
    public void failedDataSyncStillPostsDataSynchronized() {
        startGame();
        GarbevanController controller = GarbevanController.getInstance();
        server.stop();
        ShadowLog.clear();
        GarbevanCoreSessionManagerListener.createSessionListener.onSessionCreated(
                GarbevanController.getSessionID(), controller.getCurrentUser(), null, null);
        waitFor("DATA_SYNCHRONIZED after the failed sync", () -> logged(2));
    }

    @Test
    public void postTimeScoreAndRankThroughTheMenu() throws Exception {
        MainActivity activity = startGame();
        activity.onOptionsItemSelected(new RoboMenuItem(14));
        httpDone();
        assertNull("no score on leaderboard 1: no toast", ShadowToast.getTextOfLatestToast());

        activity.onOptionsItemSelected(new RoboMenuItem(12));
        assertEquals("result=123.99", ShadowToast.getTextOfLatestToast());
        assertEquals(43.22, Garbevan.postTimeScore(43.216, 1), 0);
        httpDone();

        activity.onOptionsItemSelected(new RoboMenuItem(14));
        waitFor("the score toast", () -> "score=4322".equals(ShadowToast.getTextOfLatestToast()));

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
