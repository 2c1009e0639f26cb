package com.selrovio.backpackr.custom_views.expandablelayout;

public interface ExpandableLayoutListener {

    /**
     * Called before the expand animation starts.
     */
    void onPreOpen();

    /**
     * Called before the collapse animation starts.
     */
    void onPreClose();
}
