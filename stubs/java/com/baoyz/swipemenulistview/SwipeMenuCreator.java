/*
 * Stand-in for baoyz SwipeMenuListView (com.baoyz.swipemenulistview): the library is not served by
 * any registry reachable here. A left swipe on a row shows the creator's menu as a popup row of
 * buttons; taps go to the OnMenuItemClickListener.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
