/*
 * Draws a 270-degree arc in a fixed colour. While the view is shown, each draw moves the arc's
 * start angle on by 12 degrees and schedules another draw 40 ms later, so the wheel keeps spinning
 * with no outside driver.
 */
package com.pelrotia.baselibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelrotia.baselibrary.utils.AppUtils;

/**
 * 转圈的进度指示：一段圆弧在可见时不停旋转。
 */
public class ProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float angle;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.parseColor("#3F7FBF"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 32 dp square; resolveSize lets an exact or smaller parent size win.
        int size = AppUtils.dp2px(getContext(), 32);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting the oval by the stroke width keeps the round-capped stroke inside the view
        // bounds.
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, angle, 270, false, paint);
        // The redraw loop runs only while the view is shown, so a hidden wheel stops scheduling
        // frames.
        if (isShown()) {
            angle = (angle + 12) % 360;
            postInvalidateDelayed(40);
        }
    }
}
