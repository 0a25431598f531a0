/*
 * Draws a hue gradient across the width and overlays a vertical white-to-clear-to-black gradient,
 * so each point maps to one HSV color. The shaders are built in onSizeChanged because they depend
 * on the size. onDraw places a marker by inverting the same mapping that colorAt uses for touches,
 * so a picked color and its marker agree.
 */
package com.pelrotia.baselibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 取色板：横向是色相，纵向上半从白到纯色（饱和度），下半从纯色到黑（明度）。触摸取色并回调
 * OnColorChangedListener；setColor 只移动标记，不回调。
 */
public class ColorPickerView extends View {
    /**
     * Red appears at both ends so the gradient covers the full hue circle without a jump.
     */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.MAGENTA, Color.RED};

    private final Paint huePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = new float[3];
    private int color = Color.BLACK;
    private OnColorChangedListener listener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        markerPaint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        huePaint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
        // The top half fades from white to transparent and the bottom half from transparent to
        // black. Both middle stops are at 0.5, so the middle row shows the pure hues.
        shadePaint.setShader(new LinearGradient(0, 0, 0, h,
                new int[]{Color.WHITE, 0x00FFFFFF, 0x00000000, Color.BLACK}, new float[]{0f, 0.5f, 0.5f, 1f},
                Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, h, huePaint);
        canvas.drawRect(0, 0, w, h, shadePaint);
        Color.colorToHSV(color, hsv);
        // Example: pure red (hue 0, s 1, v 1) lands at x 0, y h/2. A fully saturated color with v
        // 0.5 on a height of 200 lands at y 150.
        float x = hsv[0] / 360f * w;
        float y = hsv[1] < 1f ? hsv[1] * h / 2f : h / 2f + (1f - hsv[2]) * h / 2f;
        // A white ring would be hard to see on a light, pale color, so black is used when value is
        // above 0.6 and saturation is below 0.4.
        markerPaint.setColor(hsv[2] > 0.6f && hsv[1] < 0.4f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(x, y, 6 * getResources().getDisplayMetrics().density, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
                || action == MotionEvent.ACTION_UP) {
            // Stops a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            color = colorAt(event.getX(), event.getY());
            invalidate();
            if (listener != null) {
                listener.onColorChanged(color);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private int colorAt(float x, float y) {
        // The max with 1 avoids dividing by zero before layout gives the view a size.
        float w = Math.max(1, getWidth());
        float half = Math.max(1, getHeight()) / 2f;
        // Clamping keeps touches outside the view on its edges, and the right edge maps to 359.9
        // rather than 360. With w 200, x 100 gives a hue of about 180.
        float hue = Math.min(Math.max(x / w, 0f), 1f) * 359.9f;
        float yy = Math.min(Math.max(y, 0f), 2 * half);
        // Upper half: saturation grows with y at full value, so with half 100, y 50 gives s 0.5.
        // Lower half: saturation is full and value falls, so y 150 gives v 0.5.
        if (yy < half) {
            return Color.HSVToColor(new float[]{hue, yy / half, 1f});
        }
        return Color.HSVToColor(new float[]{hue, 1f, 1f - (yy - half) / half});
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }
}
