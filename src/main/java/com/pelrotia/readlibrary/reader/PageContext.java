/*
 * Holds the shared state of one reader page. This is the Android context, a BitmapManager and a
 * PaintContext that are both built with a reference back to this object, the touch zone map, the
 * flip direction and the animation type. The widget and view setters pass this context to each
 * object before storing it, so each can reach the other through it.
 */
package com.pelrotia.readlibrary.reader;

import android.content.Context;

import com.pelrotia.readlibrary.reader.view.BitmapManager;
import com.pelrotia.readlibrary.reader.view.ITextPageView;
import com.pelrotia.readlibrary.reader.view.ITextPageWidget;

/**
 * Contexts include page draw related task
 * 页面上下文，处理页面绘制相关问题
 */
public class PageContext {
	public Context context; // context of Activity

	private boolean isScrollable;
	public BitmapManager bitmapManager; // 位图管理
	public Page.Direction direction; // 方向（左翻页、右翻页）
	public Page.PageZoneMap zoneMap;	// 页面触碰区域类型	
	public PaintContext paintContext;

	private Page.Animation animationType; // 翻页动画类型
	private ITextPageWidget textWidget;
	private ITextPageView textView;

	public PageContext(Context ct) {
		context = ct;

		this.isScrollable = true;
		bitmapManager = new BitmapManager(this);
		// The zone map starts empty; until initZoneMap is called with the view size, zoneType
		// reports ZONE_MIDDLE for every touch.
		zoneMap = new Page.PageZoneMap();
		// This must come after context is assigned, because the PaintContext constructor reads the
		// display metrics from pageContext.context to set its default text size.
		paintContext = new PaintContext(this);

		this.direction = Page.Direction.rightToLeft;
		this.animationType = Page.Animation.curl;
	}

	public void setITextWidget(ITextPageWidget widget) {
		widget.setPageContext(this);
		textWidget = widget;
	}

	public ITextPageWidget getITextWidget() {
		return textWidget;
	}

	public void setITextView(ITextPageView view) {
		view.setPageContext(this);
		textView = view;
	}

	public ITextPageView getITextView() {
		return textView;
	}

	public void setScrollable(boolean scrollable) {
		isScrollable = scrollable;
	}

	public boolean isScrollable() {
		return isScrollable;
	}

	public void setAnimationType(Page.Animation type) {
		animationType = type;
	}

	public Page.Animation getAnimationType() {
		return animationType;
	}

}
