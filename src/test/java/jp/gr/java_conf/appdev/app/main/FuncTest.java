/*
 * Checks Func's geometry and bitmap loading against values worked out by hand. Bitmaps are created
 * in memory or written as blank PNG files to temporary paths, and each result is compared with its
 * expected rectangle, position, distance, angle or width.
 */
package jp.gr.java_conf.appdev.app.main;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Func: bitmap fitting, rotation, distance, angle. */
@RunWith(RobolectricTestRunner.class)
public class FuncTest {
    @Test
    public void fitsBitmapsCentredInAreas() {
        RectF dst = new RectF();
        Bitmap wide = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        // The 100x50 bitmap fills the 100-wide area at height 50. Centred on y = 120 in the
        // 20..220 span, it covers 95..145.
        assertTrue(Func.getBmpDrawDstRect(wide, new Rect(10, 20, 110, 220), new Rect(), dst));
        assertEquals(new RectF(10, 95, 110, 145), dst);
        Bitmap tall = Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888);
        // The 50x100 bitmap fills the 100-high area at width 50. Centred on x = 100, it covers
        // 75..125.
        assertTrue(Func.getBmpDrawDstRect(tall, new Rect(0, 0, 200, 100), new Rect(), dst));
        assertEquals(new RectF(75, 0, 125, 100), dst);
        // An area of zero width returns false; dst is not checked in that case.
        assertFalse(Func.getBmpDrawDstRect(wide, new Rect(0, 0, 0, 10), new Rect(), dst));
    }

    @Test
    public void rotationDistanceAngle() {
        Func.Pos pos = new Func.Pos(3, 1);
        // About (2,1), the offset (1,0) of (3,1) turns to (0,1), giving (2,2).
        Func.rotatePos(90, pos, 2, 1);
        assertEquals(2, pos.x, 1e-5);
        assertEquals(2, pos.y, 1e-5);
        // The offsets 3 and 4 give distance 5.
        assertEquals(5, Func.distance(1, 1, 4, 5), 0);
        // Of the points (2,3), (4,1) and (2,1), only the corner at (2,1) is square, with offsets
        // (0,2) and (2,0); the other two corners are 45 degrees.
        assertEquals(Math.PI / 2, Func.angle(2, 3, 4, 1, 2, 1), 1e-6);
    }

    @Test
    public void loadBmpTurnsTheAreaToTheImage() throws Exception {
        // 400x300 in 90x120, turned to 120x90: 400 / 120 = 3.33 -> sampled by 3, by 4 rounded up
        assertEquals(133, Func.loadBmp(png(400, 300), 90, 120, false).getWidth());
        // With the flag set, the 3.33 ratio gives a sample size of 4, so 400 / 4 = 100.
        assertEquals(100, Func.loadBmp(png(400, 300), 90, 120, true).getWidth());
        // The portrait 300x400 image turns the 120x90 area to 90x120. Then 400 / 120 samples by 3,
        // so 300 / 3 = 100.
        assertEquals(100, Func.loadBmp(png(300, 400), 120, 90, false).getWidth());
        // An area larger than the image leaves it at full width, even with the flag set.
        assertEquals(400, Func.loadBmp(png(400, 300), 1000, 900, true).getWidth());
    }

    /**
     * Writes a blank RGB PNG of the given size to a temporary file deleted on exit, and returns
     * its path.
     */
    private static String png(int width, int height) throws Exception {
        File file = File.createTempFile("func", ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }
}
