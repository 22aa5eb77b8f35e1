/*
 * Holds one object's position as a PhysicalCalc.Val and its angle, both as public mutable fields.
 */
package jp.gr.java_conf.appdev.app.main;

import jp.gr.java_conf.appdev.tools.PhysicalCalc;

public class ObjectState
{
	public PhysicalCalc.Val		mPos = new PhysicalCalc.Val();
	public double				mAngle = 0.0;

	//--------------------------------
	// ctor
	//--------------------------------
	public ObjectState() {

	}
}
