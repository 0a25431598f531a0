/*
 * Ordered list of items for one row's menu; insertion order gives the index passed to the click
 * listener.
 */
package com.pelrotia.baselibrary.widget.swipemenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单，菜单项按加入的顺序从左到右排列，顺序即 onMenuItemClick 的 index。
 */
public class SwipeMenu {
    final List<SwipeMenuItem> menuItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }
}
