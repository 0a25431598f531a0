package com.pelrotia.baselibrary.widget.wheel;

/**
 * Wheel adapter.
 *
 */
public interface WheelAdapter {

    /**
     * 获取Item的个数
     *
     * @return the item count
     */
    int getItemsCount();

    /**
     * Gets a Item item text according to the position
     *
     * @param index the item position
     * @return the item text
     */
    String getItem(int index);

    /**
     * Gets maximum item length.
     *
     * @return the maximum item length
     */
    int getMaximumLength();
}
