/*
 * Static helpers for logging, toasts, loading bitmaps downsampled to fit an area,
 * aspect-preserving fit rectangles, and 2D point math. loadBmp(file, width, height, bInSize)
 * chains them. getBmpInfo reads the image size from the header, the target area is turned to match
 * the image's orientation, getDrawRect fits the image inside it, and the ratio of image width to
 * fitted width becomes the sample size for the decoding overload. getBmpDrawDstRect reuses
 * getDrawRect and then centers the result inside a given rectangle.
 */
package jp.gr.java_conf.appdev.app.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.widget.Toast;

/**
 * フレームワーク
 */
public class Func {
	/**
	 * Tag used for every message written by log.
	 */
	public static final String mLogTag = "testapp";

    /**
     * ログ出力
     * @param log
     */
    public static void log(String log) {
    	// A null message is skipped.
    	if (log != null) {
    		Log.i(mLogTag, log);
    	}
    }
    
    /**
     *
     * @param c
     * @param msg
     */
    public static void shoeToast(Context c, String msg) {
    	Toast toast = Toast.makeText(c, msg, Toast.LENGTH_SHORT);
    	toast.show();
    }
    
    /**
     * 画像読み込み
     * @param file
     * @param width
     * @param height
     * @param bInSize
     * @return
     */
    public static Bitmap loadBmp(String file, int width, int height, boolean bInSize) {
    	// Returns null when file is null, either size is 0, the header cannot be read, or the
    	// fitted size is empty.
    	Bitmap ret = null;
    	if (file != null && width != 0 && height != 0) {
    		//入力ファイルの情報を取得
    		BmpFileInfo info = new BmpFileInfo();
    		if (Func.getBmpInfo(file, info)) {
    	    	//描画エリアの向きに入力ファイルの向きを合わせる
    			int w = width;
    			int h = height;
        		// Swaps the area so its long side matches the image's; square images count as
        		// landscape. For example, a 3000x4000 image with an 800x480 area uses 480x800.
        		if (info.mWidth < info.mHeight) {	//入力ファイルは縦長
        			if (w >= h) {
        				w = width;
        				h = height;
        				int tmp = w;
        				w = h;
        				h = tmp;
        			}
        		} else {	//入力ファイルは横長
        			if (w < h) {
        				w = width;
        				h = height;
        				int tmp = w;
        				w = h;
        				h = tmp;
        			}
        		}
        		
    			//描画エリアに画像を収めるときの、画像描画矩形を求める
        		Rect rectSrc = new Rect();
        		RectF rectDst = new RectF();
        		if (Func.getDrawRect(info.mWidth, info.mHeight, rectSrc, rectDst, w, h)) {
        			//
        			int dstWidth = (int)(rectDst.right - rectDst.left);
        			int dstHeight = (int)(rectDst.bottom - rectDst.top);
        			
        			//入力ファイルの表示サイズに対するサンプリングサイズを求める
        			if (dstWidth > 0 && dstHeight > 0) {
                		// gain is image width per fitted pixel; it is rounded up when bInSize is
                		// set and truncated otherwise. Continuing the example, the fit is 480x640,
                		// gain is 6.25, and scale is 7 with bInSize or 6 without.
                		double gain = (float)info.mWidth / dstWidth;
                		int scale = (int)gain;
                		if (bInSize && (float)scale < gain) {
                			scale++;
                		}
                		//読み込み
                		if (scale <= 1) {
                    		ret = Func.loadBmp(file);
                		} else {
                            ret = Func.loadBmp(file, scale);
                		}
        			}
        		}
    		}
    	}
    	return ret;
    }

    /**
     * 画像読み込み
     * @param file
     * @return
     */
	public static Bitmap loadBmp(String file) {
		// A decode that throws is swallowed and gives null.
		Bitmap ret = null;
		if (file != null) {
			try {
				ret = BitmapFactory.decodeFile(file);
			} catch (Exception e) {
			}
		}
		return ret;
	}
	
	/**
	 * 画像読み込み
	 * @param file
	 * @param scale
	 * @return
	 */
	public static Bitmap loadBmp(String file, int scale) {
		Bitmap ret = null;
		if (file != null) {
			// inSampleSize makes the decoder skip pixels, shrinking both dimensions by about that
			// factor.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			try {
				ret = BitmapFactory.decodeFile(file, options);
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * 画像情報
	 */
	public static class BmpFileInfo {
		/**
		 * Filled only when getBmpInfo returns true; otherwise the zeros and null remain.
		 */
		public int mWidth = 0;
		public int mHeight = 0;
		public String mMimeType = null;
	}
	/**
	 * 画像情報を取得する
	 * @param file
	 * @param info
	 * @return
	 */
	public static boolean getBmpInfo(String file, BmpFileInfo info) {
		// Returns false for null arguments, a decode that throws, or a size that is not positive,
		// and in those cases leaves info unchanged.
		boolean ret = false;
		if (file != null && info != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Reads only the header, so the out sizes are filled without allocating pixels. They
			// are -1 when the file cannot be decoded, which makes this return false.
			options.inJustDecodeBounds = true;
			try {
				BitmapFactory.decodeFile(file, options);
			} catch (Exception e) {
				return ret;
			}
			if (options.outWidth > 0 && options.outHeight > 0) {
				info.mWidth = options.outWidth;
				info.mHeight = options.outHeight;
				info.mMimeType = (options.outMimeType == null) ? null : new String(options.outMimeType);

				//
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * 描画矩形を求める
	 * @param w
	 * @param h
	 * @param rectSrc
	 * @param rectDst
	 */
	public static boolean getDrawRect(int w, int h, Rect rectSrc, RectF rectDst, int drawWidth, int drawHeight) {
		// Fits a w by h image inside drawWidth by drawHeight, keeping its aspect ratio and
		// centering along the spare axis; rectSrc becomes the whole image. A 400x300 image in
		// 200x200 scales by 0.5 to (0, 25, 200, 175). A 300x400 image would overflow the height at
		// the width scale, so it scales by height to (25, 0, 175, 200). A null rect or a size that
		// is not positive returns false and leaves both rects unchanged.
		boolean ret = false;
		if (rectSrc != null && rectDst != null) {
    		if (drawWidth > 0 && drawHeight > 0 && w > 0 && h > 0) {
    			//
    	        rectSrc.left = 0; 
    	        rectSrc.top = 0; 
    	        rectSrc.right = w; 
    	        rectSrc.bottom = h; 
    			
    	    	//描画エリアに収まるようスケール
    			float a = (float)drawWidth / w;
    			float _h = h * a;	//このときの高さ
    			if (_h <= drawHeight) {
        	        rectDst.left = 0; 
        	        rectDst.right = drawWidth; 
        			rectDst.top = (drawHeight - _h) / 2.0f;
        			rectDst.bottom = rectDst.top + _h;
    			} else {
    				a = (float)drawHeight / h;
        			float _w = w * a;	//このときの幅
        	        rectDst.left = (drawWidth - _w) / 2.0f; 
        	        rectDst.right = rectDst.left + _w; 
        	        rectDst.top = 0; 
        	        rectDst.bottom = drawHeight;
    			}
    	        //
    	        ret = true;
    		}
		}
		return ret;
	}
	
	/**
	 * トリミング設定されたビットマップを描画するとき、width height の比を維持して描画するときの転送先矩形を取得
	 * @param bmp
	 * @param rectArea
	 * @param rectSrc
	 * @param rectDst
	 * @return
	 */
	public static boolean getBmpDrawDstRect(Bitmap bmp, Rect rectArea, Rect rectSrc, RectF rectDst) {
		// Returns false when bmp or rectArea is null or getDrawRect rejects the sizes, leaving
		// rectDst as it was.
		boolean ret = false;
		if (bmp != null && rectArea != null) {
			//
			int bnpWidth = bmp.getWidth();
			int bnpHeight = bmp.getHeight();
			int drawWidth = rectArea.right - rectArea.left;
			int drawHeight = rectArea.bottom - rectArea.top;
			if (Func.getDrawRect(bnpWidth, bnpHeight, rectSrc, rectDst, drawWidth, drawHeight)) {
				//中央に移動
				float w = rectDst.right - rectDst.left;
				float h = rectDst.bottom - rectDst.top;
				//
				rectDst.left = rectArea.left + (drawWidth - w) / 2.0f;
				rectDst.right = rectDst.left + w;
				rectDst.top =  rectArea.top + (drawHeight - h) / 2.0f;
				rectDst.bottom = rectDst.top + h;
				//
				ret = true;
			}
		}
		return ret;
	}

	
    /**
     * pos 内の座標（座標系は、X軸が右向きで、Y軸が上向き）
     * 回転角　反時計回り
     */
    public static class Pos {
    	public Pos() {
    	}

    	public Pos(float _x, float _y) {
    		x = _x;
    		y = _y;
    	}

    	/**
    	 * Package-private, so only code in this package reads or writes them directly.
    	 */
    	float x = 0;
    	float y = 0;
    }
    
    /**
     * Pos 座標を回転
     * @param degree 角度
     * @param pos	回転する座標
     * @param centerX 回転軸座標　X
     * @param centerY 回転軸座標　y
     */
    public static void rotatePos(float degree, Pos pos, float centerX, float centerY) {
    	//角度をラジアンに変換
    	double rad = Math.toRadians(degree);
    	//回転座標を求める
    	float x = (float) (centerX + Math.cos(rad) * (pos.x - centerX) - Math.sin(rad) * (pos.y - centerY));
    	float y = (float) (centerY + Math.sin(rad) * (pos.x - centerX) + Math.cos(rad) * (pos.y - centerY));
    	//posに格納
    	pos.x = x;
    	pos.y = y;
    }
    
    /**
     * 座標の領域判定
     * @param rect
     * @param x
     * @param y
     * @return
     */
    public static boolean isInRect(RectF rect, float x, float y) {
    	// Edges count as inside; rect is dereferenced without a null check.
    	return (rect.left <= x && x <= rect.right 
    			&& rect.top <= y && y <= rect.bottom) ? true : false;
    }

    /**
     * 点と点の長さを求める
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return
     */
    public static float distance(float x1, float y1, float x2, float y2) {
    	return (float)Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }
    
    /**
     * 角度を求める
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @param centerX
     * @param centerY
     * @return
     */
    public static float angle(float x1, float y1, float x2, float y2, float centerX, float centerY) {
    	// Difference of the two points' directions from the center, in radians. Each direction
    	// lies in -π..π, so the difference can range over -2π..2π; directions 3 and -3 give 6.
    	float rad1 = angle(x1, y1, centerX, centerY);
    	float rad2 = angle(x2, y2, centerX, centerY);
    	return rad1 - rad2;
    }

    /**
     * Direction of (x1, y1) seen from the center, computed with atan2 in radians, counterclockwise
     * from the positive X axis when Y points up.
     */
    public static float angle(float x1, float y1, float centerX, float centerY) {
    	double dx = x1 - centerX;
    	double dy = y1 - centerY;
    	double rad = Math.atan2(dy, dx);
    	return (float)rad;
    }

}
