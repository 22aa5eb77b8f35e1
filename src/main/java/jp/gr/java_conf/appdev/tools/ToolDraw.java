package jp.gr.java_conf.appdev.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The class that describes.
 */
public class ToolDraw {
	/**
	 * Scratch objects reused by every draw call; their contents are overwritten each time.
	 */
	public Rect mRectTmp1			= null;
	public RectF mRectFTmp1 		= null;
	public Paint mPaintTmp1 		= null;
	
	public ToolDraw() {
		mRectTmp1	= new Rect();
		mRectFTmp1	= new RectF();
		mPaintTmp1	= new Paint();
	}
	
	/**
	 * Tiles the bitmap image over the indicated size.
	 * @param canvas canvas
	 * @param x draw width 
	 * @param y draw height 
	 * @param bmp tile image
	 */
	public boolean patternDraw(Canvas canvas, int x, int y, Bitmap bmp) {
		return patternDraw(canvas, x, y, bmp, false, false);
	}
	/**
	 * Bitmap image (y axis) stretched to indicate the size.
	 * (Repeat x direction).
	 * @param canvas canvas
	 * @param x draw width 
	 * @param y draw height 
	 * @param bmp stretch image
	 */
	public boolean patternDraw_horize(Canvas canvas, int x, int y, Bitmap bmp) {
		return patternDraw(canvas, x, y, bmp, false, true);
	}
	/**
	 * Bitmap image (x axis) stretched to indicate the size.
	 * (Repeat y-axis direction)
	 * @param canvas canvas
	 * @param x draw width 
	 * @param y draw height 
	 * @param bmp stretch image
	 */
	public boolean patternDraw_vert(Canvas canvas, int x, int y, Bitmap bmp) {
		return patternDraw(canvas, x, y, bmp, true, false);
	}
	
	/**
	 * Draws the bitmap image over the indicated size,
	 * stretching it along the fixed axes and repeating it along the others.
	 * @param canvas canvas
	 * @param x draw width 
	 * @param y draw height 
	 * @param bmp stretch image
	 * @param fixwidth The image is fixed in width. (horizon
	 * @param fixheght The image is fixed in height. (vertical
	 * @return ok->true ng->false 
	 */
	public boolean patternDraw(Canvas canvas, int x, int y, Bitmap bmp, boolean fixwidth, boolean fixheght) {
		boolean ret 				= false;
		
		// A null canvas or bitmap, or a non-positive size, draws nothing and returns false.
		if ( (canvas != null) && (bmp != null) && (x > 0) && (y > 0) ) {
			Rect rcFrom 	= mRectTmp1;
			RectF rcTo 		= mRectFTmp1;
			Paint p			= mPaintTmp1;
			
			int bmpWidth			= bmp.getWidth();
			int bmpHeight			= bmp.getHeight();
			int drawX				= 0;
			float drawY				= 0;
			int drawCn				= 0;
			
			rcFrom.set(0, 0, bmpWidth, bmpHeight);
			
			if ( fixwidth == true && fixheght == true) { 
				rcTo.set(0, 0, x, y);
				try {
					canvas.drawBitmap(bmp, rcFrom, rcTo, p);
					drawCn++;
				} catch (Exception e) {
					ToolDbg.logout("Exception! patternDraw drawBitmap 0 : " + e);
				}
			} else {
				if (fixwidth == true) {
					// Example: x=300 with a 100x40 bitmap gives rate 3.0, so each strip is 300
					// wide and 120 tall, repeated downward until y is covered.
					float rate 			= (float)x / (float)bmpWidth;
					float bmpHeight2	= ((float)bmpHeight * rate);
					
					while (drawY < y) {
						rcTo.set(0, drawY, x, drawY + bmpHeight2);
						try {
							canvas.drawBitmap(bmp, rcFrom, rcTo, p);
							drawCn++;
						} catch (Exception e) {
							ToolDbg.logout("Exception! patternDraw drawBitmap 1 : " + e);
							drawCn = -1;
						}
						// drawY is a float, so strips of 120.5 or of under a pixel follow one
						// another exactly.
						drawY += bmpHeight2;
					}
				} else if (fixheght == true) {
					while ( (drawX < x) && (drawCn >= 0) ) {
						// Columns keep the bitmap's own width and are stretched to the full height
						// y.
						rcTo.set(drawX, 0, drawX + bmpWidth, y);
						try {
							canvas.drawBitmap(bmp, rcFrom, rcTo, p);
							drawCn++;
						} catch (Exception e) {
							ToolDbg.logout("Exception! patternDraw drawBitmap 2 : " + e);
							drawCn = -1;
						}
						drawX += bmpWidth;
					}
				} else {
					// Tiles at natural size row by row; the last row and column may extend past x
					// and y.
					while ( (drawY < y) && (drawCn >= 0) ) {
						drawX = 0;
						while ( (drawX < x) && (drawCn >= 0) ) {
							rcTo.set(drawX, drawY, drawX + bmpWidth, drawY + bmpHeight);
							try {
								canvas.drawBitmap(bmp, rcFrom, rcTo, p);
								drawCn++;
							} catch (Exception e) {
								ToolDbg.logout("Exception! patternDraw drawBitmap 3 : " + e);
								drawCn = -1;
							}
							drawX += bmpWidth;
						}
						drawY += bmpHeight;
					}
				}
			}
			// In the column and grid modes a failed draw sets drawCn to -1, which ends the loops
			// and gives false.
			ret = drawCn > 0;
		}
		return ret;
	}
}
