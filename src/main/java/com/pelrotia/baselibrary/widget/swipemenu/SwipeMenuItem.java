/*
 * Plain holder whose package-private fields the list view reads directly when it builds a row's
 * menu buttons.
 */
package com.pelrotia.baselibrary.widget.swipemenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单中的一项：背景、宽度（px）、标题及其字号（sp）和颜色。
 */
public class SwipeMenuItem {
    Drawable background;
    /**
     * Pixel width, used as the button's layout width; if left at 0 the button takes no space.
     */
    int width;
    String title;
    /**
     * Title size in sp, 16 by default, with white text by default.
     */
    int titleSize = 16;
    int titleColor = Color.WHITE;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
