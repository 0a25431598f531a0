/*
 * Draws into a page bitmap through one Canvas and keeps separate paints for normal and highlighted
 * text. Text size, bold, typeface and shadow are always applied to both text paints together, so
 * highlighted runs keep the same metrics as normal text. The owning PageContext must already hold
 * its Android context, because the constructor converts the default 16 sp size using its display
 * metrics. Call setBitmap before drawing. drawTextLine and measureTextLine handle a TextLine
 * either as one run or character by character from its cached widths.
 */
package com.pelrotia.readlibrary.reader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.pelrotia.readlibrary.reader.text.model.TextLine;

/**
 * A painting context includes paint object and a bitmap
 * 画布，主要进行绘制文字和位图
 */
public class PaintContext {
	/**
	 * The bitmap the canvas currently draws into; it can be null.
	 */
	protected Bitmap bitmap;
	
	/**
	 * 画布
	 */
	private Canvas canvas;
	
	/**
	 * 画笔
	 */
	private Paint bitmapPaint;
	
	/**
	 * 文本画笔
	 */
	public TextPaint textPaint;
	
	public TextPaint highlightPaint;
	public int bgColor;
	
	/**
	 * The size of the current bitmap, or 0 when no bitmap is set.
	 */
	private int width;
	private int height;
	/**
	 * Kept so that setNoShadow can apply bold again to the paints it rebuilds.
	 */
	public boolean useBold;
	public boolean useShadow;
	
	/**
	 * 页面上下文，控制页面绘制等
	 */
	public PageContext pageContext;

	public PaintContext(PageContext page) {
		this.pageContext = page;

		canvas = new Canvas();

		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);

		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLACK);
		
		highlightPaint = new TextPaint();
		highlightPaint.setAntiAlias(true);
		highlightPaint.setColor(Color.parseColor("#3aaa22"));
		
		bgColor = Color.parseColor("#efe7cf");
		
		// 默认字体大小为 16 sp
		setTextSize(TypedValue.COMPLEX_UNIT_SP, PageConst.FONT_SIZE_PARA_SP);
	}

	public void setBitmap(Bitmap bmp) {
		bitmap = bmp;

		// The size is reset first so a null bitmap leaves width and height at 0 rather than the
		// previous bitmap's size.
		width = 0;
		height = 0;
		if (bitmap != null) {
			width = bitmap.getWidth();
		}
		if (bitmap != null) {
			height = bitmap.getHeight();
		}
		canvas.setBitmap(bitmap);
		// Fills the new bitmap with white, erasing whatever page was drawn in it before.
		canvas.drawColor(Color.WHITE);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * The unit is a TypedValue unit. For example, 16 sp with a scaled density of 2.0 gives a size
	 * of 32 px on both paints.
	 */
	public void setTextSize(int unit, float pt) {
		DisplayMetrics dm = pageContext.context.getResources().getDisplayMetrics();
		float px = TypedValue.applyDimension(unit, pt, dm);

		textPaint.setTextSize(px);
		highlightPaint.setTextSize(px);
	}

	public int getTextSizeInPx() {
		// Adds 0.5 and then truncates, which rounds to the nearest pixel: 31.6 becomes 32.
		return (int) (0.5f + textPaint.getTextSize());
	}

	public void setBoldText(boolean bold) {
		useBold = bold;
		textPaint.setFakeBoldText(bold);
		highlightPaint.setFakeBoldText(bold);
	}

	/**
	 * 无阴影
	 */
	public void setNoShadow() {
		// A shadow is removed by replacing both paints with new ones that carry over only
		// anti-aliasing, color and text size, with bold applied again afterwards. Because
		// textPaint and highlightPaint are public fields, callers must read them again after this
		// call instead of keeping the old paint objects.
		if (!useShadow) return;
		useShadow = false;
		
		int color = textPaint.getColor();
		int highlightColor = highlightPaint.getColor();
		float size = textPaint.getTextSize();

		TextPaint newTextPaint = new TextPaint();
		newTextPaint.setAntiAlias(true);
		newTextPaint.setColor(color);
		newTextPaint.setTextSize(size);

		TextPaint newHighlightPaint = new TextPaint();
		newHighlightPaint.setAntiAlias(true);
		newHighlightPaint.setColor(highlightColor);
		newHighlightPaint.setTextSize(size);
		
		textPaint = newTextPaint;
		highlightPaint = newHighlightPaint;

		setBoldText(useBold);
	}

	/**
	 * 设置阴影
	 * 
	 * @param radius 阴影半径
	 * @param distanceX  x坐标
	 * @param distanceY  y坐标
	 * @param color 未使用，阴影颜色取画笔颜色
	 */
	public void setShadow(float radius, float distanceX, float distanceY, int color) {
		useShadow = true;
		
		int textColor = textPaint.getColor();
		int highlightColor = highlightPaint.getColor();
		
		// Each shadow takes the paint's color at the time of this call; changing the paint color
		// later does not change the shadow color.
		textPaint.setShadowLayer(radius, distanceX, distanceY, textColor);
		highlightPaint.setShadowLayer(radius, distanceX, distanceY, highlightColor);
	}

	public void setTypeface(Typeface font) {
		// A null typeface falls back to the default normal style.
		if (font == null) font = Typeface.defaultFromStyle(Typeface.NORMAL);
		textPaint.setTypeface(font);
		highlightPaint.setTypeface(font);
	}

	public void drawBitmap(Bitmap bmp, int x, int y) {
		canvas.drawBitmap(bmp, x, y, bitmapPaint);
	}

	public void drawText(char[] buffer, int index, int count, int x, int y, Paint paint) {
		canvas.drawText(buffer, index, count, x, y, paint);
	}

	public void drawText(String text, int x, int y, Paint paint) {
		canvas.drawText(text, x, y, paint);
	}
	
	/**
	 * 绘制文本行
	 * 
	 * @param line TextLine的实例
	 * @param start 文本行的起始点 
	 * @param len 文本长度
	 * @param x 屏幕上的x坐标
	 * @param y 屏幕上的y坐标
	 * @param wordSpacing 字间距
	 * @param paint 画笔  
	 */
	public void drawTextLine(TextLine line, int start, int len, int x, int y, int wordSpacing, Paint paint) {
		// charWidths is indexed from the line start, while paragraph.data is indexed from the
		// start of the paragraph. That is why only the data index adds startCharIndex.
		float[] charList = line.charWidths;
		int lineLen = line.endCharIndex - line.startCharIndex;
		// If the cached widths are missing or too short for the line, the run is drawn in one call
		// and wordSpacing is ignored.
		if (charList == null || charList.length < lineLen) {
			// 画文本行
			drawText(line.paragraph.data, line.startCharIndex + start, len, x, y, paint);
		} else {
			float step = x;
			for (int idx = 0; idx < len; idx++) {
				// 得到每个字，使用画笔画布
				drawText(line.paragraph.data, line.startCharIndex + start + idx, 1, (int) (0.5f + step), y, paint);
				step += charList[start + idx] + wordSpacing;
			}
		}
	}

	/**
	 * Returns the width that drawTextLine would take for the same arguments; per-character mode
	 * adds wordSpacing after every character, the last one included.
	 */
	public float measureTextLine(TextLine line, int start, int len, int wordSpacing, Paint paint) {
		float[] charList = line.charWidths;
		int lineLen = line.endCharIndex - line.startCharIndex;
		if (charList == null || charList.length < lineLen) {
			return paint.measureText(line.paragraph.data, line.startCharIndex + start, len);
		} else {
			float width = 0;
			for (int idx = 0; idx < len; idx++) {
				// For example, three characters of width 10 with a spacing of 2 measure 36.
				width += charList[start + idx] + wordSpacing;
			}
			return width;
		}
	}

	/**
	 * Drawing on the returned canvas goes into whatever bitmap setBitmap set most recently.
	 */
	public Canvas canvas() {
		return canvas;
	}
}
