package com.lantator.www.library.android.wheelview;

/**
 * 滚轮的适配器
 */
public interface WheelAdapter
{
    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();
    /**
     * 获取条目的字符串
     * Gets a wheel item by index.
     * @param index the item index
     * @return the wheel item text or null
     */
    String getItem(int index);
    /**
     * Gets maximum length of item text
     * @return the maximum length of text
     */
    int getMaximumLength();
}
