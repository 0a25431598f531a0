/*
 * Draws the current image clipped to a circle whose diameter is the view's shorter side. Each
 * onDraw renders into a cached offscreen bitmap, masking with an opaque circle and then drawing
 * fill and image with SRC_IN, and copies it to the screen in place of the normal ImageView
 * drawing. The bitmap is rebuilt on size changes and recycled on detach.
 */
package com.pelrotia.baselibrary.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

    private Bitmap mImageBitmap;
    private Bitmap mResultBitmap;
    private Paint mResultPaint;
    private int mBgColor;
    private boolean mUseBgColor;

    private Rect tmpRectSrc;
    private Rect tmpRectDst;

    public CircleImageView(Context context) {
        super(context);
        init(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * 自定义部分参数初始化
     */
    private void init(Context context, AttributeSet attrs) {
        setWillNotDraw(false);
        mResultPaint = new Paint();
        mResultPaint.setAntiAlias(true);
        tmpRectSrc = new Rect();
        tmpRectDst = new Rect();

        mUseBgColor = false;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        mImageBitmap = bm;

        super.setImageBitmap(bm);
    }

    /**
     * super is not called, so no rectangular background is drawn; invalidate schedules a redraw
     * with the new fill.
     */
    @Override
    public void setBackgroundColor(int color) {
        // 只记录颜色，在圆形区域内自行绘制
        mUseBgColor = true;
        mBgColor = color;
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Cleared first so a non-bitmap drawable, or null, leaves no stale image to draw.
        mImageBitmap = null;
        if (drawable instanceof BitmapDrawable) {
            mImageBitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private Bitmap getResultBitmap() {
        int w = getWidth();
        int h = getHeight();

        if (null == mResultBitmap) {
            mResultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } else if (w != mResultBitmap.getWidth() || h != mResultBitmap.getHeight()) {
            mResultBitmap.recycle(); //尺寸变化时回收原有的Bitmap
            mResultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        return mResultBitmap;
    }

    private void drawOnBitmap(Bitmap bitmap) {

        int diameter = Math.min(getWidth(), getHeight());

        Canvas canvas = new Canvas(bitmap);
        float radius;
        // CLEAR wipes the reused bitmap so the previous frame does not show through.
        mResultPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(mResultPaint);

        //draw the circle
        mResultPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mResultPaint.setAntiAlias(true);
        mResultPaint.setColor(Color.BLACK);
        // Integer halving: a 101-pixel side gives radius 50, and in a 200x100 view the circle of
        // radius 50 is centred at (50,50), against the top and left edges.
        radius = diameter / 2;
        canvas.drawCircle(radius, radius, radius, mResultPaint);
        // From here on, drawing keeps only pixels where the black circle already is.
        mResultPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        //draw image bitmap.
        if (mUseBgColor) {
            // Without a background color the fill stays black from the mask step.
            mResultPaint.setColor(mBgColor);
        }
        canvas.drawCircle(radius, radius, radius, mResultPaint);
        if (null != mImageBitmap) {
            tmpRectSrc.set(0, 0, mImageBitmap.getWidth(), mImageBitmap.getHeight());
            // Stretches the whole image into the diameter square, without keeping its aspect
            // ratio.
            tmpRectDst.set(0, 0, diameter, diameter);
            mResultPaint.setAntiAlias(true);
            canvas.drawBitmap(mImageBitmap, tmpRectSrc, tmpRectDst, mResultPaint);
        }


    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bitmap.createBitmap rejects zero width or height, so nothing is drawn before layout
        // gives a size.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Bitmap b = getResultBitmap();
        drawOnBitmap(b);
        // Resets the transfer mode so the offscreen bitmap is composited normally onto the view.
        mResultPaint.setXfermode(null);
        mResultPaint.setAntiAlias(true);
        canvas.drawBitmap(b, 0, 0, mResultPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != mResultBitmap) {
            // The next draw after reattaching allocates a new bitmap through getResultBitmap.
            mResultBitmap.recycle();
            mResultBitmap = null;
        }
    }
}
