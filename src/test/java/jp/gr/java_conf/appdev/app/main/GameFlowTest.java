/*
 * Runs the game the way a player does, on Robolectric. Taps go in at fractions of the game view's
 * size, drawn frames are read for pixel colours, and dialogs are read through ShadowAlertDialog.
 * Progress is awaited through waitFor on the game's phase: 100 on the title, and 700 for a stage,
 * whose sub-phase is 100 while it is set up and 110 in play. Only the tests that need login or
 * score posting start a server, and @After stops it. startFlight, find and soundPool are
 * package-visible, and LifecycleTest uses the last of these.
 */
package jp.gr.java_conf.appdev.app.main;

import static com.garbevan.DashboardTestSupport.logged;
import static jp.gr.java_conf.appdev.app.main.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garbevan.Garbevan;
import com.garbevan.GarbevanError;
import com.garbevan.Rank;
import com.google.ads.AdView;

import java.lang.reflect.Field;
import java.time.Duration;

import jp.gr.java_conf.appdev.game.flyboard.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.GameNetworkServer;

/** The game as a player runs it: title, Start, flight, game over, stage dialogs, back key. */
@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {
    /**
     * Stays null in tests that start no server, so stopServer skips it.
     */
    private GameNetworkServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** "Loading.." until laid out, then the drawn title over the ad strip; a guest logs in. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startShowsLoadingThenTitle() throws Exception {
        server = startServer();
        // The activity is built here without launch(), so the view type can be checked before
        // window focus is given.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppData app = appData(controller.get());
        // Before focus, the loading view (type 100) is showing; the title view is type 110.
        assertEquals(100, app.getAppViewMgr().getCurrentViewType());
        controller.windowFocusChanged(true);
        // Besides the view and phase, this waits until getPhaseChangeAbsTime passes 1000.
        waitFor("the title", () -> app.getAppViewMgr().getCurrentViewType() == 110
                && app.getGameMgr().getPhase() == 100 && app.getGameMgr().getPhaseChangeAbsTime() > 1000);
        assertNotNull(find(app.getAppViewMgr().getCurrentView(), AdView.class));

        // The frame covers the whole window. Pixel (2,2) lies in the title background, and the
        // other checks go through pixel(), which offsets into the game view.
        Bitmap screen = frame(app.getActivity());
        Bitmap logo = BitmapFactory.decodeResource(app.getActivity().getResources(), R.drawable.title);
        Bitmap back = BitmapFactory.decodeResource(app.getActivity().getResources(), R.drawable.titleback);
        assertEquals(back.getPixel(2, 2), screen.getPixel(2, 2));
        assertEquals(logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2), pixel(screen, app, 0.5f, 0.33f));
        // (0.35, 0.73) falls on the Start button, the row startFlight taps at (0.5, 0.73).
        assertEquals(AppStatics.COLOR_BTNFACE_NORMAL, pixel(screen, app, 0.35f, 0.73f)); // Start
        assertEquals(AppStatics.COLOR_BTNFACE_NORMAL, pixel(screen, app, 0.35f, 0.85f)); // Ranking
        waitFor("the guest login", () -> logged(1));
        controller.pause(); // stops the main loop, which launch() would stop for the next test
    }

    /** Start, hold the water-pressure button to fly, land: result dialog, best time, post. */
    @Test
    public void flightEndsInResultDialogSavesBestAndPostsTime() throws Exception {
        server = startServer();
        AppData app = appData(launchToTitle().get());
        waitFor("the guest login", () -> logged(1));
        GameMgr game = startFlight(app);
        GameMgr.GameObj_Player player = game.getPlayer();
        assertEquals(0, player.mPower, 0);

        // The touch is held, with no ACTION_UP, until the board has risen, has thrust and has at
        // least one jet object.
        touch(app, MotionEvent.ACTION_DOWN, 0.5f, 0.9f);
        waitFor("the board high on its jets", () -> player.mPos.mY - player.mHeight > 1
                && player.mPower > 0 && game.getGameObj_JetList().size() > 0);
        assertTrue(player.mFlagFly);
        assertTrue(shadowOf(soundPool(app)).wasResourcePlayed(R.raw.jet));
        touch(app, MotionEvent.ACTION_UP, 0.5f, 0.9f);
        waitFor("the thrust to fall", () -> player.mPower == 0);

        // Passing null accepts any showing dialog.
        AlertDialog result = dialogAfter(null);
        long best = player.mTime_Fly_Result;
        assertEquals("New best flight time: " + GameMgr.timeToString(best), message(result));
        // load() runs before the comparison, so the best time is read back from the game data
        // rather than only from the flight.
        game.getGameData().load();
        assertEquals(best, game.getGameData().mTime_Fly_Result_Top);
        // The leaderboard keeps the time divided by 10. For example, a best of 12340 is posted as
        // 1234.
        assertEquals(best / 10, postedScore(2));
        click(result, DialogInterface.BUTTON_POSITIVE);
        waitFor("the title", () -> game.getPhase() == 100);

        // A shorter flight, let go at lift-off: the plain message, the best time kept.
        startFlight(app);
        touch(app, MotionEvent.ACTION_DOWN, 0.5f, 0.9f);
        waitFor("lift-off", () -> player.mFlagFly);
        touch(app, MotionEvent.ACTION_UP, 0.5f, 0.9f);
        // The previous dialog is passed, so only a newly shown dialog counts.
        result = dialogAfter(result);
        assertEquals("Flight time: " + GameMgr.timeToString(player.mTime_Fly_Result), message(result));
        // The shorter flight leaves the stored best unchanged.
        assertEquals(best, game.getGameData().mTime_Fly_Result_Top);
    }

    /** Next stage (OK sets the stage up again, Cancel goes to the title) and the end dialog. */
    @Test
    public void stageDialogs() {
        AppData app = appData(launchToTitle().get());
        GameMgr game = startFlight(app);
        // Command 300 opens the next-stage dialog directly, with no flight flown.
        app.sendCommand(300);
        AlertDialog next = dialogAfter(null);
        assertEquals("Go on to the next stage?", message(next));
        click(next, DialogInterface.BUTTON_POSITIVE);
        waitFor("the stage set up again", () -> game.getSubPhase() == 100);
        // OK keeps the game in the stage phase and sets the stage up again.
        assertEquals(700, game.getPhase());

        app.sendCommand(300);
        AlertDialog again = dialogAfter(next);
        click(again, DialogInterface.BUTTON_NEGATIVE);
        waitFor("the title", () -> game.getPhase() == 100);

        startFlight(app);
        // Command 310 opens the end dialog.
        app.sendCommand(310);
        AlertDialog end = dialogAfter(again);
        assertEquals("All stages cleared.", message(end));
        click(end, DialogInterface.BUTTON_POSITIVE);
        waitFor("the title", () -> game.getPhase() == 100);
    }

    /** Back in a flight returns to the title; on the title the "bye" toast once, then back. */
    @Test
    public void backKeyLeavesFlightThenSaysByeOnce() {
        MainActivity activity = launchToTitle().get();
        GameMgr game = startFlight(appData(activity));
        back(activity);
        waitFor("the title", () -> game.getPhase() == 100);
        assertFalse(activity.isFinishing());
        // Leaving a flight with back shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        back(activity);
        assertEquals("Bye!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // A third back adds no toast; the count stays at 1.
        back(activity);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /**
     * Taps Start at (0.5, 0.73) and waits for stage set-up, then for play. The two waits are
     * needed because sub-phase 100 comes before 110.
     */
    static GameMgr startFlight(AppData app) {
        GameMgr game = app.getGameMgr();
        tap(app, 0.5f, 0.73f);
        waitFor("the stage start", () -> game.getPhase() == 700 && game.getSubPhase() == 100);
        waitFor("play", () -> game.getSubPhase() == 110);
        return game;
    }

    /**
     * The drawn frame covers the whole window, so the game view's location in the window is added
     * to the fractional offset.
     */
    private static int pixel(Bitmap screen, AppData app, float fx, float fy) {
        int[] at = new int[2];
        client(app).getLocationInWindow(at);
        return screen.getPixel(at[0] + (int) (client(app).getWidth() * fx), at[1] + (int) (client(app).getHeight() * fy));
    }

    /**
     * Depth-first, in child order. Returns the first view of the type, the given view itself
     * included, or null if none matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads SoundMgr's private mSoundPool by reflection. LifecycleTest expects null here after a
     * pause.
     */
    static SoundPool soundPool(AppData app) throws Exception {
        Field field = SoundMgr.class.getDeclaredField("mSoundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(app.getSoundMgr());
    }

    /**
     * The identity check against previous keeps an earlier dialog from being returned again, and
     * isShowing waits until the new one is on screen.
     */
    private static AlertDialog dialogAfter(AlertDialog previous) {
        waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // A second passes on the main looper's clock, which Robolectric moves only when asked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
    }

    /**
     * Both the down and the up event are sent for the back key.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The current user's score on a leaderboard, asked of the server until one is there. */
    private static long postedScore(int leaderboard) {
        // answer[0] holds the score, -1 until one arrives, and answer[1] is 1 while a fetch is in
        // flight. Each poll sends a fetch only when none is pending. A failure resets the flag so
        // the next poll asks again, and a success ends the wait.
        long[] answer = {-1, 0};
        waitFor("the posted score", () -> {
            if (answer[1] == 0) {
                answer[1] = 1;
                Garbevan.fetchRankOnLeaderboard(leaderboard, new Garbevan.FetchRankOnLeaderboardListener() {
                    @Override
                    public void onSuccess(Rank rank) {
                        answer[0] = rank.getScore();
                    }

                    @Override
                    public void onFailure(GarbevanError error) {
                        answer[1] = 0;
                    }
                });
            }
            return answer[0] >= 0;
        });
        return answer[0];
    }
}
