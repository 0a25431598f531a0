/*
 * Draws a bitmap fitted and centred in the view, dims everything outside a crop rectangle and lets
 * the user drag it. The rectangle is kept in bitmap pixels and mapped through matrix only for
 * drawing and converting touch deltas, so a resize only recomputes the matrix and getCroppedBitmap
 * reads pixels directly. setImage fixes the rectangle's size; touches only move it.
 */
package com.pelrotia.baselibrary.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 显示待裁剪的图片和裁剪框，拖动可移动裁剪框。
 * 裁剪框按图片像素保存，所以未布局时也能取出裁剪结果。
 */
public class CropImageView extends View {

    /**
     * Null until setImage; drawing and touch handling do nothing without it.
     */
    private Bitmap bitmap;

    /**
     * 图片像素坐标到视图坐标的变换
     */
    private final Matrix matrix = new Matrix();

    /**
     * 裁剪框，图片像素坐标
     */
    private final RectF cropRect = new RectF();

    /**
     * Reused every frame to hold cropRect in view coordinates, so onDraw allocates nothing.
     */
    private final RectF drawRect = new RectF();

    private final Paint dimPaint = new Paint();

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Last touch point in view coordinates, so each move applies only the change since the
     * previous event.
     */
    private float lastX;

    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels, e.g. 6 physical pixels at density 3.
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * 正方形时裁剪框取居中的最大正方形，否则为整张图片
     */
    public void setImage(Bitmap bitmap, boolean square) {
        this.bitmap = bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (square) {
            // Example: a 400×300 bitmap gives side 300, left 50 and top 0, so the square spans 50
            // to 350 by 0 to 300; integer division drops a half pixel when the difference is odd.
            int side = Math.min(width, height);
            float left = (width - side) / 2;
            float top = (height - side) / 2;
            cropRect.set(left, top, left + side, top + side);
        } else {
            cropRect.set(0, 0, width, height);
        }
        // Fitted here too, since the view may already be laid out and onSizeChanged would not fire
        // again.
        fitMatrix();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits on every size change; a fit done before layout used a zero size and is corrected
        // here.
        fitMatrix();
    }

    private void fitMatrix() {
        if (bitmap != null) {
            // CENTER keeps the aspect ratio: a 400×300 bitmap in an 800×800 view scales by 2 to
            // 800×600 with 100 px above and below.
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        // Mapped every frame so the frame follows the current matrix.
        matrix.mapRect(drawRect, cropRect);
        int width = getWidth();
        int height = getHeight();
        // 裁剪框外的部分变暗
        canvas.drawRect(0, 0, width, drawRect.top, dimPaint);
        canvas.drawRect(0, drawRect.bottom, width, height, dimPaint);
        // The side strips span only the rectangle's height, so they do not overlap the top and
        // bottom strips.
        canvas.drawRect(0, drawRect.top, drawRect.left, drawRect.bottom, dimPaint);
        canvas.drawRect(drawRect.right, drawRect.top, width, drawRect.bottom, dimPaint);
        canvas.drawRect(drawRect, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            // Without a bitmap, touches are left unconsumed for parent views.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 视图上的位移换算成图片像素，裁剪框不移出图片
                float scale = matrix.mapRadius(1f);
                // mapRadius(1) gives the matrix's uniform scale; at scale 2 a 10 px finger move
                // becomes 5 bitmap pixels.
                float dx = (event.getX() - lastX) / scale;
                float dy = (event.getY() - lastY) / scale;
                // With left 50 and right 350 in a 400-wide bitmap, dx is held to -50..50, so the
                // rectangle stops flush at an edge.
                dx = Math.max(-cropRect.left, Math.min(dx, bitmap.getWidth() - cropRect.right));
                dy = Math.max(-cropRect.top, Math.min(dy, bitmap.getHeight() - cropRect.bottom));
                cropRect.offset(dx, dy);
                // Set to the raw finger point even when the move was clamped, so dragging back
                // moves the rectangle at once.
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                break;
        }
        return true;
    }

    /**
     * 裁剪框内的图片
     */
    public Bitmap getCroppedBitmap() {
        // Width and height stay the whole numbers from setImage, and left and top round to at most
        // the bitmap size minus them, so the region lies inside the bitmap.
        return Bitmap.createBitmap(bitmap, Math.round(cropRect.left), Math.round(cropRect.top),
                Math.round(cropRect.width()), Math.round(cropRect.height()));
    }
}
