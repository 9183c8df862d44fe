package com.talrizo.core.ui.listview.overscroll;

/**
 * Overscroll的监听事件接口
 */
public interface OverscrollListener {

    /**
     * overscroll事件监听
     * @param headerContainer         overscroll的Header View
     * @param overscrollHeight      滚出屏幕外的Header的高度，允许负数，当Header完全滚动到屏幕外面时为0
     * @param dragged               当前是否是用户拖动的滚动
     * @param animated              当前是否是系统动画滚动，当dragged也为true的时候表示系统惯性滚动、false表示有明确目的地的系统滚动，例如释放Header的回弹动画
     */
    public void onOverscroll(OverscrollHeaderLayout headerContainer, int overscrollHeight, boolean dragged, boolean animated);

    /**
     * 完全滚动停止事件
     */
    void onOverscrollEnd();

    /**
     * Current overscroll height the listener tracks.
     */
    public int getOverscrollHeight();
}
