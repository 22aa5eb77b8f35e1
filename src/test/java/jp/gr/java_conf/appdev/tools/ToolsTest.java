/*
 * Checks the tools classes from a plain Robolectric activity. DrawBtn is drawn into a bitmap and
 * read pixel by pixel as it is pressed, selected and disabled. ProgressMgr is driven through the
 * latest shadow dialog, and ResLoadMgr looks resources up by name. ToolDraw's tiling is read from
 * a Canvas that only records destination rectangles. PrefValue, TickHandler and PhysicalCalc are
 * checked under a paused main looper or with worked numbers. The private helpers lay a button out
 * at 40×40, touch it at (5,5) and return a square of pixels as wide as the view.
 */
package jp.gr.java_conf.appdev.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import jp.gr.java_conf.appdev.game.flyboard.R;
import jp.gr.java_conf.appdev.tools.PhysicalCalc.Val;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The tools library, drawing checked by pixels in native graphics mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsTest {
    /**
     * These are the top-left pixel colours of the two drawables, used to tell which image a button
     * drew.
     */
    private static final int BACK = Color.rgb(20, 60, 150);   // drawable/back2_1
    private static final int ICON = Color.rgb(110, 170, 235); // drawable/icon
    /**
     * JUnit makes a new test instance for each method, so each test gets its own activity for
     * context and resources.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void drawBtnImageFollowsPushAndEnable() {
        DrawBtn btn = button();
        // The images are back2_1 when normal and icon when pushed; the 0 passes no resource for
        // the third image.
        btn.setBackImage(activity, R.drawable.back2_1, R.drawable.icon, 0);
        assertEquals(BACK, pixels(btn)[0]);
        // Point (5,5) lies inside the 40×40 button, so the press is taken.
        touch(btn, MotionEvent.ACTION_DOWN);
        assertEquals(ICON, pixels(btn)[0]);
        touch(btn, MotionEvent.ACTION_UP);
        assertEquals(BACK, pixels(btn)[0]);
        touch(btn, MotionEvent.ACTION_DOWN);
        btn.setEnabled(false);
        assertEquals(BACK, pixels(btn)[0]); // disabled wins; no disabled image -> the normal one
    }

    @Test
    public void drawBtnColoursSelectionAndText() {
        DrawBtn btn = button();
        // In colour mode the face is filled with the normal or push colour and surrounded by a
        // bevelled edge.
        btn.mType = DrawBtn.DRAWBTN_TYPE_DRAW_COLOR;
        btn.mButtonColor_face_normal = Color.RED;
        btn.mButtonColor_face_push = Color.GREEN;
        int[] px = pixels(btn);
        // The pixel array is row-major with a stride of 40, so 20*40+20 is the centre pixel
        // (20,20).
        assertEquals(Color.RED, px[20 * 40 + 20]);
        assertEquals(Color.RED, px[20 * 40 + 2]); // edge width 40 / 17 = 2
        // Column 1 is inside the 2-pixel edge, so it is not the face colour.
        assertNotEquals(Color.RED, px[20 * 40 + 1]);
        assertNotEquals(px[20 * 40 + 1], px[20 * 40 + 38]); // light left, shadow right
        touch(btn, MotionEvent.ACTION_DOWN);
        assertEquals(Color.GREEN, pixels(btn)[20 * 40 + 20]);

        btn = button();
        // Each 1×1 bitmap is stretched over the whole button: red when normal, green when pushed,
        // no third image, and blue when selected.
        btn.setBackImage(solid(Color.RED), solid(Color.GREEN), null, solid(Color.BLUE));
        btn.setSelect(true);
        // Index 40*40-1 is the bottom-right pixel (39,39).
        assertEquals(Color.BLUE, pixels(btn)[40 * 40 - 1]);
        touch(btn, MotionEvent.ACTION_DOWN);
        // While pressed, the push image wins over the selected one.
        assertEquals(Color.GREEN, pixels(btn)[0]);

        btn = button();
        btn.layout(0, 0, 100, 100); // text 40 high
        btn.setBtnText("MW");
        btn.setBtnTextColor(Color.RED, Color.GREEN, Color.BLUE);
        // Only the glyph pixels carry the text colour, so the check looks for any pixel of that
        // colour.
        assertTrue(IntStream.of(pixels(btn)).anyMatch(c -> c == Color.RED));
        touch(btn, MotionEvent.ACTION_DOWN);
        assertTrue(IntStream.of(pixels(btn)).anyMatch(c -> c == Color.GREEN));
        // Disabling shows the third colour, even though the button is still pressed.
        btn.setEnabled(false);
        assertTrue(IntStream.of(pixels(btn)).anyMatch(c -> c == Color.BLUE));
    }

    @Test
    public void progressMgrSpinnersAndCancelFlag() {
        ProgressMgr progress = new ProgressMgr(activity);
        assertTrue(progress.show("Wait"));
        // Cancelling the dialog posts work to the main looper, which only runs on idle; the flag
        // is read after that.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(progress.getCancelFlag());
        assertTrue(progress.show("Again"));
        // Showing the dialog again clears the cancel flag.
        assertFalse(progress.getCancelFlag());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(progress.close());
        assertFalse(dialog.isShowing());
        // A second close, with nothing shown, reports false.
        assertFalse(progress.close());

        assertTrue(progress.show_tp(true));
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(progress.getCancelFlag());
        assertTrue(progress.show_tp(false));
        dialog = ShadowDialog.getLatestDialog();
        // show_tp(false) makes a dialog that cannot be cancelled.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(progress.close());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void resLoadMgrByName() {
        ResLoadMgr res = new ResLoadMgr(activity);
        // Strings are found by resource name. An unknown name gives null, and loadInt on the name
        // of a string resource gives 0.
        assertEquals("FlyBoard", res.loadStr("app_name"));
        assertNull(res.loadStr("no_such_name"));
        assertEquals(0, res.loadInt("app_name"));
        String pkg = activity.getPackageName();
        // The back2_1 image decodes to a width of 64; a request of unknown type gives null.
        assertEquals(64, res.load(pkg, "back2_1", ResLoadMgr.RESTYPE_IMAGE).mBitmap.getWidth());
        assertNull(res.load(pkg, "app_name", ResLoadMgr.RESTYPE_UNKNOWN));

        // Parameters are read from the name. param1 is followed by 120, which gives 120. param2 is
        // followed by "x", which is not a number, so the default -1 comes back. param3 does not
        // appear, so it is -1 as well.
        ResLoadMgr.ResData data = res.new ResData(ResLoadMgr.RESTYPE_IMAGE, "btn_param1120_param2x_");
        assertEquals(120, data.getParam(1, -1));
        assertEquals(-1, data.getParam(2, -1));
        assertEquals(-1, data.getParam(3, -1));
    }

    @Test
    public void toolDrawTiles() {
        List<RectF> drawn = new ArrayList<>();
        // The recording canvas draws nothing. Each destination is copied, so the list holds the
        // values as they were passed.
        Canvas canvas = new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                drawn.add(new RectF(dst));
            }
        };
        ToolDraw draw = new ToolDraw();
        Bitmap tile = Bitmap.createBitmap(10, 5, Bitmap.Config.ARGB_8888);
        // A 10×5 tile over 25×12 needs ceil(25/10)=3 columns and ceil(12/5)=3 rows, which is 9
        // draws. The last draw sits at (20,10)-(30,15), full tile size and reaching past the
        // area's edge.
        assertTrue(draw.patternDraw(canvas, 25, 12, tile));
        assertEquals(9, drawn.size());
        assertEquals(new RectF(20, 10, 30, 15), drawn.get(8));
        drawn.clear();
        // The horizontal variant stretches the tile to the full height of 40 and repeats it every
        // 10 pixels across.
        assertTrue(draw.patternDraw_horize(canvas, 25, 40, tile));
        assertEquals(List.of(new RectF(0, 0, 10, 40), new RectF(10, 0, 20, 40), new RectF(20, 0, 30, 40)), drawn);
        drawn.clear();
        // The vertical variant scales the tile to width 30, keeping its aspect, so 10×5 becomes
        // 30×15; 45/15 gives 3 rows.
        assertTrue(draw.patternDraw_vert(canvas, 30, 45, tile));
        assertEquals(List.of(new RectF(0, 0, 30, 15), new RectF(0, 15, 30, 30), new RectF(0, 30, 30, 45)), drawn);
        drawn.clear();
        // With both flags true the tile is stretched once to fill 7×9. The zero-width call that
        // follows returns false and adds no rectangle, so only the one rectangle is recorded.
        assertTrue(draw.patternDraw(canvas, 7, 9, tile, true, true));
        assertFalse(draw.patternDraw(canvas, 0, 9, tile));
        assertEquals(List.of(new RectF(0, 0, 7, 9)), drawn);
        drawn.clear();
        // With the flags true and false, the 4×1 tile is scaled to the width of 2, becoming 2×0.5.
        // It then repeats downward, and 2/0.5 gives 4 strips.
        assertTrue(draw.patternDraw(canvas, 2, 2, Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888), true, false));
        assertEquals(List.of(new RectF(0, 0, 2, 0.5f), new RectF(0, 0.5f, 2, 1), new RectF(0, 1, 2, 1.5f),
                new RectF(0, 1.5f, 2, 2)), drawn); // strips under a pixel still move down
    }

    @Test
    public void prefValueKeepsInts() {
        PrefValue pref = new PrefValue(activity);
        // An unset key gives the second argument, 7.
        assertEquals(7, pref.getInt("best", 7, -1));
        pref.setInt("best", 42);
        // A new PrefValue on the same context reads the 42 saved by the first one.
        assertEquals(42, new PrefValue(activity).getInt("best", 7, -1));
        // A different preference name is a separate store, where the key is unset.
        pref.setPrefName("other");
        assertEquals(7, pref.getInt("best", 7, -1));
        // Without a context, the third argument, -1, comes back in place of the default.
        assertEquals(-1, new PrefValue(null).getInt("best", 7, -1));
    }

    @Test
    public void tickHandlerTicksUntilStopped() {
        int[] ticks = {0};
        // The callback returns false on its third call, which stops the ticking.
        TickHandler tick = new TickHandler(() -> ++ticks[0] != 3);
        tick.setSleepTime(100);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        tick.start();
        // start gives one tick as soon as the looper idles; the next one is due 100 ms later.
        looper.idle();
        // At 99 ms the second tick is not yet due.
        looper.idleFor(Duration.ofMillis(99));
        assertEquals(1, ticks[0]);
        looper.idleFor(Duration.ofMillis(1));
        assertEquals(2, ticks[0]);
        // After the third tick returns false, a whole further second adds no ticks.
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(3, ticks[0]);
        tick.start();
        // Two starts in a row still give only one immediate tick.
        tick.start();
        looper.idle();
        assertEquals(4, ticks[0]);
        tick.stop();
        tick.start();
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(4, ticks[0]);
    }

    @Test
    public void physicalCalcUniformAcceleration() {
        // Vectors are (x, y). v = v0 + a·t gives (1, -19.6) at t=2. pos = p0 + v0·t + a·t²/2 gives
        // x = 0 + 2 = 2 and y = 10 - 9.8·4/2 = -9.6.
        Val v0 = new Val(1, 0), a = new Val(0, -9.8);
        // The result is copied into its own Val before any further calc call.
        Val v = new Val().set(PhysicalCalc.calcV(v0, a, 2));
        Val pos = PhysicalCalc.calcPos(v0, 2, a, new Val(0, 10));
        assertEquals(1, v.mX, 1e-9);
        assertEquals(-19.6, v.mY, 1e-9);
        assertEquals(2, pos.mX, 1e-9);
        assertEquals(-9.6, pos.mY, 1e-9);
        Val fall = new Val().set(PhysicalCalc.calcV(null, a, 1)); // no v0: from rest, not the last result
        assertEquals(0, fall.mX, 1e-9);
        assertEquals(-9.8, fall.mY, 1e-9);
        // With no v0 and no start point, the body falls from rest at the origin: y = -9.8·1²/2 =
        // -4.9.
        pos = PhysicalCalc.calcPos(null, 1, a, null);
        assertEquals(0, pos.mX, 1e-9);
        assertEquals(-4.9, pos.mY, 1e-9);
    }

    private DrawBtn button() {
        DrawBtn btn = new DrawBtn(activity);
        // Laying the button out directly gives it a 40×40 size without a parent or a measure pass.
        btn.layout(0, 0, 40, 40);
        return btn;
    }

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void touch(View view, int action) {
        // The arguments are down time 0, event time 0, the given action, x=5, y=5 and meta state
        // 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
    }

    private static int[] pixels(View view) {
        int w = view.getWidth();
        // The bitmap is width by width, so only square views are read correctly; the pixels come
        // back row-major with stride w.
        Bitmap bitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] px = new int[w * w];
        bitmap.getPixels(px, 0, w, 0, 0, w, w);
        return px;
    }
}
