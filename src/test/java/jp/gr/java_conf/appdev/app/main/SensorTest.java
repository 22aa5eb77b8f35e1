/*
 * Registers a shadow accelerometer and a shadow magnetic sensor, launches the app, and pushes one
 * reading from each through the shadow SensorManager. It then checks the acceleration stored by
 * CalcAccelerometer and the orientation angles derived by ToolSensor.
 */
package jp.gr.java_conf.appdev.app.main;

import static jp.gr.java_conf.appdev.app.main.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import jp.gr.java_conf.appdev.tools.CalcAccelerometer;
import jp.gr.java_conf.appdev.tools.ToolSensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The device's accelerometer and magnetic sensor feed ToolSensor and CalcAccelerometer. */
@RunWith(RobolectricTestRunner.class)
public class SensorTest {
    @Test
    public void readingsGiveAccelerationAndOrientation() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors are added before the app is launched.
        shadowOf(manager).addSensor(accelerometer);
        shadowOf(manager).addSensor(magnetic);
        ToolSensor tool = appData(launch().get()).getToolSensor();
        CalcAccelerometer calc = tool.getCalcAccelerometer();
        // No event has been delivered yet, so no value is held.
        assertFalse(calc.mHasValue);

        // Held upright, facing east: gravity along y; the field points north (-x) and down (-y).
        shadowOf(manager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 9.81f, 0}).build());
        shadowOf(manager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(magnetic, new float[] {-20, -40, 0}).build());
        // One accelerometer event and one magnetic event are enough for a value.
        assertTrue(calc.mHasValue);
        // A delta of 0 requires the reading to be kept exactly, with no smoothing applied.
        assertEquals(9.81f, calc.mY, 0);
        // With x and z both sent as 0, their sum must be 0.
        assertEquals(0, calc.mX + calc.mZ, 0);
        float[] orientation = tool.getValueOrientation();
        // Angles are in radians, compared within 0.01; facing east gives an azimuth of a quarter
        // turn, π/2, with pitch and roll at 0 for this pose.
        assertEquals(Math.PI / 2, orientation[0], 0.01);
        assertEquals(0, orientation[1], 0.01);
        assertEquals(0, orientation[2], 0.01);
    }
}
