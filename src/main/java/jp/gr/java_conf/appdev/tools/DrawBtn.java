/*
 * Custom push-button view that paints its own background and centered label in onDraw and tracks a
 * pressed state from touch events. mType picks the background. NORMAL and IMAGE_TEXT draw bitmaps
 * for the normal, pushed and disabled states, IMAGE2_TEXT adds a selected state, and DRAW_COLOR
 * draws a flat face with a bevelled edge from the color fields. onTouchEvent sets mPushed and
 * calls invalidate, so the next onDraw picks the pushed image, colors and text offset. In every
 * draw step the disabled state is checked before pushed and selected. The public color and text
 * fields are read at draw time, so a change shows on the next redraw.
 */
package jp.gr.java_conf.appdev.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

//--------------------------------------------------------
// 独自ボタンクラス
//--------------------------------------------------------
public class DrawBtn extends View {
    /**
     * The values are not consecutive, and onDraw draws nothing for a value outside these four.
     */
    public static final int DRAWBTN_TYPE_NORMAL = 0;
    public static final int DRAWBTN_TYPE_IMAGE_TEXT = 1;        // 画像＋テキストタイプ
    public static final int DRAWBTN_TYPE_DRAW_COLOR = 3;
    public static final int DRAWBTN_TYPE_IMAGE2_TEXT = 5;       // 画像＋テキストタイプ

    /**
     * Public, so callers may set it directly; the four-bitmap setBackImage also sets it to
     * DRAWBTN_TYPE_IMAGE2_TEXT.
     */
    public int  mType = DRAWBTN_TYPE_NORMAL;

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    private boolean mPushed = false;
    /**
     * Kept apart from View's own selection state. isSelected reports this value, and only the
     * IMAGE2_TEXT background reads it.
     */
    private boolean mSelected = false;
    /**
     * Applied to the Paint before any background bitmap is drawn: 255 is opaque, 0 invisible.
     */
    public int mBackImageAlpha = 255;

    private OnTouchListener mOnTouchListener = null;
    /**
     * Bitmaps indexed by state: 0 normal, 1 pushed, 2 disabled, and 3 selected when the
     * four-bitmap setBackImage was used. Null until a setBackImage call, and while null no
     * background image is drawn.
     */
    private List<Bitmap> mBackImageList = null;

    public String   mText = null;
    public int      mTextColor_normal = Color.WHITE;        // normal color of text
    public int      mTextColor_pushed = Color.WHITE;        // pushed  color of text
    public int      mTextColor_disable = Color.WHITE;       // disable color of text

    /**
     * Face colors default to 0, which is fully transparent in ARGB, so a DRAW_COLOR button shows
     * only its edges until these are set.
     */
    public int      mButtonColor_face_normal = 0;
    public int      mButtonColor_face_push = 0;
    public int      mButtonColor_face_disable = 0;
    /**
     * Light colors paint the left and top edges and shadow colors the bottom and right. In the
     * pushed pair the two greys (200 and 130) trade places, so the bevel is inverted.
     */
    public int      mButtonColor_light_normal = Color.argb(170, (200), (200), (200));
    public int      mButtonColor_light_push = Color.argb(170, (130), (130), (130));
    public int      mButtonColor_light_disable = Color.argb(170, (100), (100), (100));
    public int      mButtonColor_shadow_normal = Color.argb(170, (130), (130), (130));
    public int      mButtonColor_shadow_push = Color.argb(170, (200), (200), (200));
    public int      mButtonColor_shadow_disable = Color.argb(170, (100), (100), (100));
    
    //--------------------------------------------------------
    // コンストラクタ
    //--------------------------------------------------------
    public DrawBtn(Context context) {
        super(context);
        // Being clickable makes super.onTouchEvent consume ACTION_DOWN, so the view keeps
        // receiving the UP or CANCEL that clears mPushed.
        setFocusable(true);
        setClickable(true);
    }
    
    //--------------------------------------------------------
    // リスナー登録
    public void setButtonTouchListener(OnTouchListener l) {
        // Separate from View.setOnTouchListener. onTouchEvent calls it after updating mPushed and
        // does not use its return value.
        mOnTouchListener = l;
    }
    
    //--------------------------------------------------------
    // create back image
    //--------------------------------------------------------
    public void setText(String text) {
        // Stores the reference as given, unlike setBtnText, which stores a copy. Neither calls
        // invalidate, so the new text shows on the next redraw.
        mText = text;
    }
    public void setBackImage(Context context, int normal, int push, int disable) {
        // Replaces the images of an earlier call. A resource ID of 0 stores null for that state.
        mBackImageList = new ArrayList<Bitmap>();
        if (mBackImageList != null) {
            Resources res = context.getResources();
            Bitmap bmpNormal = (normal == 0 ? null : BitmapFactory.decodeResource(res, normal));
            Bitmap bmpPush = (push == 0 ? null : BitmapFactory.decodeResource(res, push));
            Bitmap bmpDisable = (disable == 0 ? null : BitmapFactory.decodeResource(res, disable));
            mBackImageList.add(bmpNormal);
            mBackImageList.add(bmpPush);
            mBackImageList.add(bmpDisable);
        }
    }
    /**
     * The four-bitmap form adds the selected image at index 3 and switches the type so that
     * drawbackImage2 is used.
     */
    public void setBackImage(Bitmap normal, Bitmap push, Bitmap disable, Bitmap select) {
        mBackImageList = new ArrayList<Bitmap>();
        if (mBackImageList != null) {
            mBackImageList.add(normal);
            mBackImageList.add(push);
            mBackImageList.add(disable);
            mBackImageList.add(select);
            mType = DRAWBTN_TYPE_IMAGE2_TEXT;
        }
    }
    
    public void setBackImageAlpha(int alpha) {
        mBackImageAlpha = alpha;
    }
    
    public void setSelect(boolean sel) {
        mSelected = sel;
    }
    
    /**
     * Reports mSelected rather than View's selection state, so View.setSelected changes neither
     * this result nor what drawbackImage2 draws.
     */
    @Override
    public boolean isSelected() {
        return mSelected;
    }
    
    //--------------------------------------------------------
    /**
     * テキスト文字列を設定
     */
    public void setBtnText(String strText) {
        if(strText == null)         mText = null;
        else                        mText = new String( strText );
    }
    
    /**
     * テキスト文字列色を設定
     * @param normal
     * @param pushed
     * @param disable
     */
    public void setBtnTextColor(int normal, int pushed, int disable) {
        mTextColor_normal = normal;
        mTextColor_pushed = pushed;
        mTextColor_disable = disable;
    }
    
    //--------------------------------------------------------
    // event
    //--------------------------------------------------------
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only DOWN, UP and CANCEL change the pressed state, so a move that leaves the view keeps
        // it pushed until UP.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mPushed = true;
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mPushed = false;
            invalidate();
            break;
        }
        if (mOnTouchListener != null) {
            mOnTouchListener.onTouchEvent(event);
        }
        // Passes the event on to View so that click handling still runs.
        return super.onTouchEvent(event);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // A new Paint for each draw, shared by the background step and the text step.
        // drawBtnText's setColor replaces any alpha the background step set.
        Paint p = new Paint();
        
        switch (mType) {
        case DRAWBTN_TYPE_NORMAL:
            drawbackImage(canvas, p);
            drawBtnText(canvas, p);
            break;
        // IMAGE_TEXT draws exactly like NORMAL.
        case DRAWBTN_TYPE_IMAGE_TEXT:
            drawbackImage(canvas, p);
            drawBtnText(canvas, p);
            break;
        case DRAWBTN_TYPE_DRAW_COLOR:
            drawbackColor(canvas, p);
            drawBtnText(canvas, p);
            break;
        case DRAWBTN_TYPE_IMAGE2_TEXT:
            drawbackImage2(canvas, p);
            drawBtnText(canvas, p);
            break;
        }
    }
    
    //--------------------------------------------------------
    // back image
    //--------------------------------------------------------
    /***
     * draw back image
     * @param drawView
     * @param palet
     */
    private void drawbackImage(Canvas drawView, Paint palet) {
        if (mBackImageList != null) {
            // Index choice: disabled takes 2, otherwise pushed takes 1, otherwise 0.
            int select = 0;
            if (!isEnabled()) {
                select = 2;
            }
            else  if (mPushed) {
                select = 1;
            }
            Bitmap bmpDraw = mBackImageList.get(select);
            // A missing state image falls back to the normal one. If that is also null only the
            // background is skipped; onDraw still draws the text.
            if (bmpDraw == null)  bmpDraw = mBackImageList.get(0);
            
            if(bmpDraw == null)                     return;

            int w = getWidth();
            int h = getHeight();
            int bmpWidth = bmpDraw.getWidth();
            int bmpHeight = bmpDraw.getHeight();
            
            // 部分描画（拡大・縮小）
            palet.setAlpha(mBackImageAlpha);        // アルファ値
            // The whole bitmap is stretched to the view's full size, ignoring its aspect ratio;
            // e.g. a 100x40 image on a 300x60 button is scaled 3x across and 1.5x down.
            android.graphics.Rect rectSrc = new android.graphics.Rect(0, 0, bmpWidth, bmpHeight);               // 元画像の切り出し位置
            RectF rectDst = new RectF(0, 0, w, h);
            drawView.drawBitmap(bmpDraw, rectSrc, rectDst, palet);
        }
    }

    /***
     * draw back image2 (with 'select' state)
     * @param drawView
     * @param palet
     */
    private void drawbackImage2(Canvas drawView, Paint palet) {
        if (mBackImageList != null) {
            // Like drawbackImage, plus a fourth case: an enabled, unpushed, selected button uses
            // index 3. A button that is both selected and pushed uses index 1, because pushed is
            // checked first.
            int select = 0;
            if (!isEnabled()) {
                select = 2;
            }
            else  if (mPushed) {
                select = 1;
            }
            else  if (isSelected()) {
                select = 3;
            }
            Bitmap bmpDraw = mBackImageList.get(select);
            if (bmpDraw == null)  bmpDraw = mBackImageList.get(0);

            if(bmpDraw == null)                     return;

            int w = getWidth();
            int h = getHeight();
            int bmpWidth = bmpDraw.getWidth();
            int bmpHeight = bmpDraw.getHeight();
            
            // 部分描画（拡大・縮小）
            palet.setAlpha(mBackImageAlpha);        // アルファ値
            android.graphics.Rect rectSrc = new android.graphics.Rect(0, 0, bmpWidth, bmpHeight);               // 元画像の切り出し位置
            RectF rectDst = new RectF(0, 0, w, h);
            drawView.drawBitmap(bmpDraw, rectSrc, rectDst, palet);
        }
    }
    
    /***
     * draw back color
     * @param drawView 描画対象
     * @param p ペイントセット
     **/
    private void drawbackColor(Canvas drawView, Paint p) {
        // 基準となる座標を取得します
        int w = getWidth();
        int h = getHeight();

        // Normal colors unless the button is disabled, which is checked first, or pushed.
        int color_face = mButtonColor_face_normal;
        int color_light = mButtonColor_light_normal;
        int color_shadow = mButtonColor_shadow_normal;
        if (!isEnabled()) {
            color_face = mButtonColor_face_disable;
            color_light = mButtonColor_light_disable;
            color_shadow = mButtonColor_shadow_disable;
        }
        else if (mPushed) {
            color_face = mButtonColor_face_push;
            color_light = mButtonColor_light_push;
            color_shadow = mButtonColor_shadow_push;
        }
        
        RectF rect = new RectF(0, 0, w, h);
        // The edge width is the height divided by 17 in integer math, raised to at least 1; e.g.
        // h=50 gives 2, and h=10 gives 0, which becomes 1.
        float edgeWidth = h/17;
        if (edgeWidth < 1)  edgeWidth = 1;
        
        // エッジの描画を行います
        drawEdge(drawView, rect, edgeWidth, color_face, color_light, color_shadow);
    }
    
    /***
     * draw text
     * @param drawView
     * @param palet
     */
    private void drawBtnText(Canvas drawView, Paint palet) {
        if(mText != null) {
            int alpha = 255;
            int color = mTextColor_normal;
            // 基準となる座標を取得します
            int w = getWidth();
            int h = getHeight();

            int addX = 0;
            int addY = 0;
            // Text size is 40% of the view height, e.g. 20 for h=50.
            float sizeText = (float)h * 0.4f;
            
            if (!isEnabled()) {
                alpha /= 2;
                color = mTextColor_disable;
            }
            else  if (mPushed) {
                color = mTextColor_pushed;
                // Pushed text moves right and down by a tenth of the text size, truncated; e.g.
                // size 20 moves it 2 pixels each way.
                addX = (int)(sizeText/10f);
                addY = addX;
            }
            palet.setAntiAlias(true);
            palet.setColor(color);
            palet.setTextSize(sizeText);
            // With CENTER alignment the x given to drawText is the middle of the text, so w/2
            // centers it horizontally.
            palet.setTextAlign(Paint.Align.CENTER);

            // 中央に表示
            float base = palet.ascent();
            float top = palet.descent();

            // ascent is negative and descent positive, and TOffset moves the baseline so the glyph
            // box is centered on h/2. E.g. ascent -18 and descent 5 give height 23 and TOffset
            // 11.5-5=6.5, so the baseline sits at h/2+6.5.
            float height = top - base;
            float TOffset = (height / 2) - top;
            
            drawView.drawText(mText, (w / 2 + addX), (h / 2 + addY + TOffset), palet);
        }
    }
    
    //--------------------------------------------------------
    public boolean isPushed() {
        return mPushed;
    }
    //--------------------------------------------------------
    // エッジを描画します
    //--------------------------------------------------------
    private void drawEdge(Canvas drawView, RectF rect, float edgeWidth,
            int colorFace, int colorLight, int colorShadow) {
        
        // Draws nothing for a null canvas or rectangle.
        if(drawView == null || rect == null) return;
        
        // 面の描画
        Paint palet = new Paint();
        palet.setColor(colorFace);
        drawView.drawRect(rect, palet);
        
        // エッジの描画
        if(edgeWidth > 0) {
            // 枠線色を描画します
            RectF rectSub = new RectF();
            
            // 左辺
            palet.setColor(colorLight);
            // Each strip spans a full side. The shadow strips are drawn after the light ones, so
            // they are drawn over the top-right and bottom-left corners.
            rectSub.left = rect.left;
            rectSub.top = rect.top;
            rectSub.right = rect.left + edgeWidth;
            rectSub.bottom = rect.bottom;
            drawView.drawRect(rectSub, palet);

            // 上辺
            rectSub.left = rect.left;
            rectSub.top = rect.top;
            rectSub.right = rect.right;
            rectSub.bottom = rect.top + edgeWidth;
            drawView.drawRect(rectSub, palet);

            // 下辺
            palet.setColor(colorShadow);
            rectSub.left = rect.left;
            rectSub.top = rect.bottom - edgeWidth;
            rectSub.right = rect.right;
            rectSub.bottom = rect.bottom;
            drawView.drawRect(rectSub, palet);

            // 右辺
            rectSub.left = rect.right - edgeWidth;
            rectSub.top = rect.top;
            rectSub.right = rect.right;
            rectSub.bottom = rect.bottom;
            drawView.drawRect(rectSub, palet);
        }
    }
    //--------------------------------------------------------
    public static abstract class OnTouchListener {
        // イベントリスナーを定義する場合、必ず継承すること
        public abstract boolean onTouchEvent(MotionEvent event);
    }
    //--------------------------------------------------------
    
}
