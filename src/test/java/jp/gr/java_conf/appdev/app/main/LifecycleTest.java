/*
 * Checks that pausing and stopping MainActivity halts its main loop thread, sound, sensor listener
 * and spinner dialog, and that restarting and resuming brings them back. An accelerometer is added
 * to Robolectric's SensorManager before launch, so there is a sensor for the app's ToolSensor
 * listener. The loop thread and sound pool are read through reflection to check them across the
 * lifecycle calls.
 */
package jp.gr.java_conf.appdev.app.main;

import static jp.gr.java_conf.appdev.app.main.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.lang.reflect.Field;

import jp.gr.java_conf.appdev.game.flyboard.R;
import jp.gr.java_conf.appdev.tools.ToolSensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** Leaving the screen stops the loop, sound, sensors and spinner; coming back restarts them. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    @Test
    public void pauseAndStopHaltTheGameResumeRestartsIt() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer must be added before launch; the listener check after launch depends
        // on it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<MainActivity> controller = launchToTitle();
        AppData app = appData(controller.get());
        ToolSensor tool = app.getToolSensor();
        assertTrue(shadowOf(sensors).hasListener(tool));

        // Ranking shows the spinner while the dashboard opens over the game.
        tap(app, 0.5f, 0.85f);
        waitFor("the spinner", () -> ShadowDialog.getLatestDialog() != null);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());

        // The thread object is kept in a local, so its liveness can still be checked after pause.
        Field loopField = AppData.class.getDeclaredField("mMainRoopThread");
        loopField.setAccessible(true);
        Thread loop = (Thread) loopField.get(app);
        assertTrue(loop.isAlive());
        controller.pause();
        waitFor("the main loop to end", () -> !loop.isAlive() && !spinner.isShowing());
        // After the pause, SoundMgr's pool field is null.
        assertNull(GameFlowTest.soundPool(app));
        controller.stop();
        // The sensor listener is checked as removed only after stop, not after pause alone.
        assertFalse(shadowOf(sensors).hasListener(tool));

        controller.restart().resume();
        assertTrue(shadowOf(sensors).hasListener(tool));
        waitFor("the main loop to run", app::isExecutingMainRoopThread);
        long shown = app.getGameMgr().getPhaseChangeAbsTime();
        // The value from getPhaseChangeAbsTime grows only once frames run again.
        waitFor("the next frames", () -> app.getGameMgr().getPhaseChangeAbsTime() > shown);
        app.getSoundMgr().play(2);
        // The jet sound is checked on the new pool, read again after resume.
        assertTrue(shadowOf(GameFlowTest.soundPool(app)).wasResourcePlayed(R.raw.jet));
    }
}
