/*
 * Collects readings from the light, accelerometer and magnetic-field sensors through
 * SensorManager, and derives orientation angles from the latter two. Callers pick types with
 * enable before init, which keeps the first listed sensor of each enabled type; resume registers
 * this listener for each sensor found, and stop unregisters it. onSensorChanged stores the latest
 * values per sensor and passes accelerometer samples to a CalcAccelerometer. When orientation is
 * enabled, it also recomputes the angles from the stored accelerometer and magnetic arrays.
 */
package jp.gr.java_conf.appdev.tools;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

/**
 * Android Sensor class
 * @ The class that acquires sensor data.
 */
public class ToolSensor implements SensorEventListener {
	/**
	 * A size of 16 makes the rotation and remap calls fill 4x4 matrices.
	 */
	private final static int MATRIX_SIZE = 16;
	
	private SensorManager mSensorManager 	= null;
	
	private Sensor mAccelerometer 			= null;	// 加速度センサ 
	private Sensor mMagneticField			= null;	// 磁気センサ    
	private Sensor mOrientation				= null;	// 方向センサ
	private Sensor mLight					= null;	// 光センサ
	
    /**
     * These flags are set by enable. init looks up sensors only for types whose flag is true,
     * while the orientation flag switches on the angle computation in onSensorChanged.
     */
    private boolean mEnable_Accelerometer	= false;// 加速度センサ 
    private boolean mEnable_Magic			= false;// 磁気センサ    
    private boolean mEnable_Orientation		= false;// 方向センサ
    private boolean mEnable_Light			= false;// 光センサ
    
    private float[] mValueLight				= new float[1];
    
    private float mMatrox_inR[]				= new float[MATRIX_SIZE];
    private float mMatrox_outR[]			= new float[MATRIX_SIZE];
    private float mMatrox_I[]				= new float[MATRIX_SIZE];
    private float mValueOrientation[]		= new float[3];
	private float mValueMagnetic[]			= new float[3];
	private float mValueAccelerometer[]		= new float[3];
	private CalcAccelerometer mCalcAccelerometer = null;
	
    /**
     * constructor.
     */
	public ToolSensor() {
    	mValueLight[0]				= 0;
		for (int i = 0; i < 3; i++) {
			mValueOrientation[i]		= 0.0f;
			mValueMagnetic[i]			= 0.0f;
			mValueAccelerometer[i]		= 0.0f;
		}
		
		mCalcAccelerometer			= new CalcAccelerometer();
	}
	
	/**
	 * Use the enable / off.
	 * @param type Sensor types
	 * @param enable true -> enable false -> off
	 */
	public void enable(int type, boolean enable) {
        // Type values not listed fall through unchanged, so they have no effect.
        switch (type) {
        case Sensor.TYPE_ACCELEROMETER:		mEnable_Accelerometer	= enable;	break;
        case Sensor.TYPE_MAGNETIC_FIELD:	mEnable_Magic			= enable;	break;
        case Sensor.TYPE_ORIENTATION:		mEnable_Orientation		= enable;	break;
        case Sensor.TYPE_LIGHT:				mEnable_Light			= enable;	break;
        }
	}
	/**
	 * Use the enable query
	 * @param type Sensor types
	 * @return true -> enable, false -> off
	 */
	public boolean isEnable(int type) {
		boolean ret = false;
		switch (type) {
        case Sensor.TYPE_ACCELEROMETER:		ret	= mEnable_Accelerometer;	break;
        case Sensor.TYPE_MAGNETIC_FIELD:	ret	= mEnable_Magic;			break;
        case Sensor.TYPE_ORIENTATION:		ret	= mEnable_Orientation;		break;
        case Sensor.TYPE_LIGHT:				ret	= mEnable_Light;			break;
        default:
        	break;
        }
        return ret;
	}
	
	    
	/**
	 * Sensor initialization
	 * @param context context
	 * @return true -> sucess. 
	 */
	public boolean init(Context context) {
		ToolDbg.logout("init");
		boolean ret		= false;
		List<Sensor> list;
		
		release();
		
		try {
			mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
			if (mSensorManager != null) {
				// If a type's sensor list is empty, its field is not assigned here; resume
				// registers only sensors that are non-null.
				if (isEnable(Sensor.TYPE_LIGHT)) {
					list = mSensorManager.getSensorList(Sensor.TYPE_LIGHT);
				    if (list.size() > 0) {
				        mLight		= list.get(0);
				    }
				}
				if (isEnable(Sensor.TYPE_ACCELEROMETER)) {
					list = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
				    if (list.size() > 0) {
				    	mAccelerometer		= list.get(0);
				    }
				}
				if (isEnable(Sensor.TYPE_MAGNETIC_FIELD)) {
					list = mSensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
				    if (list.size() > 0) {
				    	mMagneticField		= list.get(0);
				    }
				}
				// ret becomes true once the service is obtained, even if no sensor was found. Any
				// exception leaves it false.
				ret = true;
			}
	    }catch(Exception e){
	    }
		ToolDbg.logout("init -> " + ret);
	    return ret;
	}
	
	public boolean release()	{return false;}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor != null) {
			// Events are routed by identity against the stored Sensor objects.
			if (event.sensor == mLight) {
				mValueLight[0] 	= event.values[0];
				ToolDbg.logout("light = " + mValueLight[0]);
			}
			if (event.sensor == mAccelerometer) {
				if (mCalcAccelerometer != null) {
		    		// clone stores a copy that is independent of the event's own array.
		    		mValueAccelerometer	= event.values.clone();
		    		mCalcAccelerometer.setSensor_AcceleValue(event.values[0], event.values[1], event.values[2]);
				}
			}
			if (event.sensor == mMagneticField) {
				mValueMagnetic 	= event.values.clone();
	    	}
			
			// This runs after an event from any sensor, using whichever accelerometer and magnetic
			// values were stored last.
			if ( ( isEnable(Sensor.TYPE_ORIENTATION) == true) && (mValueAccelerometer != null) && (mValueMagnetic != null) ) {
				// accelerometer + magnetic field -> orientation angles
			    SensorManager.getRotationMatrix(mMatrox_inR, mMatrox_I, mValueAccelerometer, mValueMagnetic);
			    // Remapping with AXIS_X, AXIS_Z keeps the device x axis and maps its z axis onto
			    // world y. getOrientation then writes azimuth, pitch and roll, in radians, into
			    // mValueOrientation.
			    SensorManager.remapCoordinateSystem(mMatrox_inR, SensorManager.AXIS_X, SensorManager.AXIS_Z, mMatrox_outR);
			    SensorManager.getOrientation(mMatrox_outR, mValueOrientation);
			}
		}
	}
	
	@Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	public float getLightValue() {
		return mValueLight[0];
	}
	/**
	 * Get orientation sensor values
	 */
	public float[] getValueOrientation() {
		// Returns the live array, which getOrientation refills in place, so a held reference shows
		// later updates.
		return mValueOrientation;
	}
	/**
	 * Get Acquire magnetic sensors
	 */
	public float[] getValueMagnetic() {
		return mValueMagnetic;
	}
	/**
	 * Get acceleration sensor value
	 */
	public float[] getValueAccelerometer() {
		// Each accelerometer event replaces this array with a new copy, so a held reference keeps
		// only the values from the time of the call.
		return mValueAccelerometer;
	}
	/**
	 * Get acceleration calculator
	 */
	public CalcAccelerometer getCalcAccelerometer() {
		return mCalcAccelerometer;
	}
	
	
	public void destroy()	{}
	public void pause()	{}
	
	public void resume()	{
		// The fastest rate delivers events as often as the hardware allows. Each event can trigger
		// the orientation recompute.
		int type = SensorManager.SENSOR_DELAY_FASTEST;
		if (mLight != null) {
		  mSensorManager.registerListener(this, mLight, type);
		}
		if (mAccelerometer != null) {
		  mSensorManager.registerListener(this, mAccelerometer, type);
		}
		if (mMagneticField != null) {
		  mSensorManager.registerListener(this, mMagneticField, type);
		}
		if (mOrientation != null) {
		  mSensorManager.registerListener(this, mOrientation, type);
		}
		// The calculator is reset each time listening resumes.
		if (mCalcAccelerometer != null) {
			mCalcAccelerometer.setSensor_Reset();
		}
	}
	
	public void start()	{}
	
	public void stop()	{
		// A single call removes this listener from every sensor it was registered for.
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}
}
