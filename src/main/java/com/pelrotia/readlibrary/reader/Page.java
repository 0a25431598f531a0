package com.pelrotia.readlibrary.reader;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面功能类，包括翻页动画类型（Animation），
 * 翻页方向（Direction），页面触碰区域类型（PageZoneMap），
 * 页面事件类型（PageEvent）
 */
public class Page {

	/**
	 * 翻页动画类型
	 */
	public enum Animation {
		none, // 没有动画
		curl, // 翻页
		slide, // 平移（覆盖）
		slideOldStyle, // 平移和移动（旧版）
		shift, // 移动，就是靠左和靠右移动两次动画
		shutter // 分页快门效果
	}

	/**
	 * 翻页方向
	 */
	public enum Direction {
		leftToRight(true), // 左翻页
		rightToLeft(true), // 右翻页
		up(false), // 上翻（滚动）
		down(false); // 下翻（滚动）

		/**
		 * True for the two page flips, false for the scroll directions.
		 */
		public final boolean IsHorizontal; // 是否水平翻页

		Direction(boolean isHorizontal) {
			IsHorizontal = isHorizontal;
		}
	}

	/**
	 * 页面触碰区域类型
	 */
	public static class PageZoneMap {
		public static final int ZONE_LEFT = 1; // 左
		public static final int ZONE_MIDDLE = 2; // 中
		public static final int ZONE_RIGHT = 3; // 右

		/*
		 * 按视图的九宫格布局划分成以下区域 | 1 | 3 | | 1 | 2 | 3 | | 1 | 3 |
		 */
		private List<Zone> zones = new ArrayList<Zone>();

		/**
		 * The top and bottom quarters split at half width into left and right. The middle half
		 * splits into a left quarter, a middle half and a right quarter. For w=1080, h=1920: top
		 * band y 0..480, split at x 540. Middle band y 480..1440, middle zone x 270..810.
		 */
		public void initZoneMap(int width, int height) {
			zones.clear();

			int w = width;
			int h = height;
			Zone z = null;

			// up left zone
			z = new Zone();
			z.rect = new Rect(0, 0, w / 2, h / 4);
			z.type = ZONE_LEFT;
			zones.add(z);

			// up right zone
			z = new Zone();
			z.rect = new Rect(w / 2, 0, w, h / 4);
			z.type = ZONE_RIGHT;
			zones.add(z);

			// middle left zone
			z = new Zone();
			z.rect = new Rect(0, h / 4, w / 4, h / 4 * 3);
			z.type = ZONE_LEFT;
			zones.add(z);

			// middle zone
			z = new Zone();
			z.rect = new Rect(w / 4, h / 4, w / 4 * 3, h / 4 * 3);
			z.type = ZONE_MIDDLE;
			zones.add(z);

			// middle right zone
			z = new Zone();
			z.rect = new Rect(w / 4 * 3, h / 4, w, h / 4 * 3);
			z.type = ZONE_RIGHT;
			zones.add(z);

			// down left zone
			z = new Zone();
			z.rect = new Rect(0, h / 4 * 3, w / 2, h);
			z.type = ZONE_LEFT;
			zones.add(z);

			// down right zone
			z = new Zone();
			z.rect = new Rect(w / 2, h / 4 * 3, w, h);
			z.type = ZONE_RIGHT;
			zones.add(z);
		}

		/**
		 * The first containing zone wins. Rect.contains excludes the right and bottom edges, so
		 * x==w or y==h falls through to middle. Before initZoneMap every point is middle.
		 */
		public int zoneType(int x, int y) {
			int size = zones.size();

			for (int i = 0; i < size; ++i) {
				Zone z = zones.get(i);
				if (z.rect.contains(x, y)) {
					return z.type;
				}
			}

			return ZONE_MIDDLE;
		}
	}

	static class Zone {
		public Rect rect;
		public int type; // 区域类型
	}

	/**
	 * PAGE_EVENT_CLICK_MIDDLE 视图单击事件<br/>
	 * PAGE_EVENT_PAGE_CHANGED 页面切换<br/>
	 * PAGE_EVENT_PAGE_RELOAD 页面重加载<br/>
	 * PAGE_EVENT_TOUCHED 触碰事件<br/>
	 * PAGE_EVENT_REPORT_LAST_PAGE 最后一页<br/>
	 * PAGE_EVENT_REPORT_FIRST_PAGE 第一页<br/>
	 * PAGE_EVENT_REPAINT 重绘页面<br/>
	 *
	 */
	public interface OnPageEventListener {
		public void onPageEvent(PageContext pageContext, int pageEvent);
	}

	/**
	 * Values passed as pageEvent to OnPageEventListener.
	 */
	public static final int PAGE_EVENT_CLICK_MIDDLE = 1; // 视图单击事件
	public static final int PAGE_EVENT_PAGE_CHANGED = 2; // 页面切换
	public static final int PAGE_EVENT_PAGE_RELOAD = 3; // 页面重加载
	public static final int PAGE_EVENT_TOUCHED = 4; // 触碰事件
	public static final int PAGE_EVENT_REPORT_LAST_PAGE = 5; // 最后一页
	public static final int PAGE_EVENT_REPORT_FIRST_PAGE = 6; // 第一页
	public static final int PAGE_EVENT_REPAINT = 7; // 重绘页面
	
	public static final int PAGE_EVENT_TOUCH_MOVED = 8; // 触碰移动
	public static final int PAGE_EVENT_TOUCH_RELEASED = 9; // 触碰释放

	// 页面索引类型
	public enum PageIndex {
		previous, // 前一页
		current, // 当前页
		next; // 后一页

		/**
		 * Returns null past next; getPrevious returns null before previous.
		 */
		public PageIndex getNext() {
			switch (this) {
			case previous:
				return current;
			case current:
				return next;
			default:
				return null;
			}
		}

		public PageIndex getPrevious() {
			switch (this) {
			case current:
				return previous;
			case next:
				return current;
			default:
				return null;
			}
		}
	}
}
