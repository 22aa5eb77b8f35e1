/*
 * Holds the fixed colours the drawing code uses for the title, buttons, status gauges and stage
 * messages, each a packed ARGB int with full alpha from Color.rgb or a Color constant.
 */
package jp.gr.java_conf.appdev.app.main;

import android.graphics.Color;

//====================================
// Colours of the drawn screens
//====================================
public class AppStatics
{
	// title
	public static final int COLOR_TITLE_BACK			= Color.rgb(25, 35, 80);

	// buttons: a pushed button is orange with white text, a normal one light with dark text
	public static final int COLOR_BTNFACE_NORMAL		= Color.rgb(245, 245, 245);
	public static final int COLOR_BTNFACE_PUSH			= Color.rgb(255, 140, 0);
	public static final int COLOR_BTNEDGE_NORMAL		= Color.rgb(60, 60, 60);
	public static final int COLOR_BTNTEXT_NORMAL		= Color.rgb(30, 30, 30);
	public static final int COLOR_BTNTEXT_PUSH			= Color.WHITE;

	// status
	public static final int COLOR_SCORETEXT				= Color.WHITE;
	public static final int COLOR_SCOREGAUGE_BASE		= Color.rgb(40, 40, 40);
	/**
	 * The map gauge pairs a bright on colour with a grey off colour.
	 */
	public static final int COLOR_MAPGAUGE_ON			= Color.rgb(0, 200, 255);
	public static final int COLOR_MAPGAUGE_OFF			= Color.rgb(90, 90, 90);

	// messages
	public static final int COLOR_MSG_READY				= Color.rgb(255, 230, 0);
	/**
	 * Each message colour is paired with a much darker _EDGE colour of the same hue.
	 */
	public static final int COLOR_MSG_READY_EDGE		= Color.rgb(70, 50, 0);
	public static final int COLOR_MSG_STAGECLEAR		= Color.rgb(120, 255, 120);
	public static final int COLOR_MSG_STAGECLEAR_EDGE	= Color.rgb(0, 60, 0);
	public static final int COLOR_MSG_GAMEOVER			= Color.rgb(255, 80, 80);
	public static final int COLOR_MSG_GAMEOVER_EDGE		= Color.rgb(70, 0, 0);
}
