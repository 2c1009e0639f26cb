/*
 * Stand-in for baoyz SwipeMenuListView (com.baoyz.swipemenulistview): the library is not served by
 * any registry reachable here. A left swipe on a row shows the creator's menu as a popup row of
 * buttons; taps go to the OnMenuItemClickListener.
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
