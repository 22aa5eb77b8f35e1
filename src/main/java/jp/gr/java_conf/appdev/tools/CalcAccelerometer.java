/*
 * Holds the latest accelerometer reading on three public axes, with a flag telling whether a
 * reading has arrived; setting a reading records all three axes, and a reset zeroes them and
 * clears the flag.
 */
package jp.gr.java_conf.appdev.tools;

//--------------------------------------------------------
// 加速度センサー値の保持
//--------------------------------------------------------
public class CalcAccelerometer {
    public float    mX = 0;
    public float    mY = 0;
    public float    mZ = 0;
    public boolean  mHasValue = false;     // a reading arrived since the last reset

    public void setSensor_AcceleValue(float x, float y, float z) {
        mX = x;
        mY = y;
        mZ = z;
        mHasValue = true;
    }

    public void setSensor_Reset() {
        mX = 0;
        mY = 0;
        mZ = 0;
        mHasValue = false;
    }
}
