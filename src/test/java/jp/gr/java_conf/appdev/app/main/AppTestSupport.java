package jp.gr.java_conf.appdev.app.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.GameNetworkServer;

/** Helpers shared by the tests: the app as Android starts it, and waiting on the main looper. */
public class AppTestSupport {
    /** Starts the stand-in server on the port that the manifest's meta-data points the app at. */
    public static GameNetworkServer startServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bundle metaData = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        return GameNetworkServer.start(Uri.parse(metaData.getString("com.garbevan.SERVER_URL")).getPort());
    }

    /** Runs the main looper until the condition holds (background threads keep running). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The stand-in server around each test of a class: @Rule public final StandInServer server = new StandInServer(); */
    public static class StandInServer extends ExternalResource {
        private GameNetworkServer server;

        @Override
        protected void before() throws Throwable {
            server = startServer();
        }

        @Override
        protected void after() {
            server.stop();
        }

        public void stop() {
            server.stop();
        }
    }

    private static final List<AppData> launched = new ArrayList<AppData>();

    /**
     * Starts MainActivity and gives it window focus, as Android does once its window shows. The main
     * loops of apps launched by earlier tests are stopped first.
     */
    public static ActivityController<MainActivity> launch() {
        for (AppData earlier : launched) {
            earlier.stopMainRoopThread();
        }
        launched.clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        launched.add(appData(controller.get()));
        controller.windowFocusChanged(true);
        return controller;
    }

    /** Launches the app and waits for the title screen (main view, phase 100). */
    public static ActivityController<MainActivity> launchToTitle() {
        ActivityController<MainActivity> controller = launch();
        final AppData appData = appData(controller.get());
        waitFor("the title screen", () -> appData.getAppViewMgr().getCurrentViewType() == 110
                && appData.getGameMgr().getPhase() == 100);
        return controller;
    }

    public static AppData appData(MainActivity activity) {
        try {
            Field field = MainActivity.class.getDeclaredField("mAppData");
            field.setAccessible(true);
            return (AppData) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Draws the screen as Android does each frame; the game takes its button layout from it. */
    public static Bitmap frame(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static ClientView client(AppData app) {
        return ((View_Main) app.getAppViewMgr().getCurrentView()).getAppClientView();
    }

    /** A touch at fractions of the game view's width and height. */
    public static void touch(AppData app, int action, float fx, float fy) {
        ClientView view = client(app);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() * fx, view.getHeight() * fy, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Draws a frame, then taps the game view at fractions of its size (a button of the drawn screen). */
    public static void tap(AppData app, float fx, float fy) {
        frame(app.getActivity());
        touch(app, MotionEvent.ACTION_DOWN, fx, fy);
        touch(app, MotionEvent.ACTION_UP, fx, fy);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
