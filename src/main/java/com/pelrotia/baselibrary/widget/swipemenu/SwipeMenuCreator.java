/*
 * Called with an empty menu and a row position, and expected to fill the menu.
 */
package com.pelrotia.baselibrary.widget.swipemenu;

/**
 * 为每一行生成左滑后露出的菜单
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu, int position);
}
