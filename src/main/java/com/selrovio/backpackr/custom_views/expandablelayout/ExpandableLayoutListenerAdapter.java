/*
 * Empty versions of both callbacks, so a subclass overrides only the one it needs.
 */
package com.selrovio.backpackr.custom_views.expandablelayout;

public abstract class ExpandableLayoutListenerAdapter implements ExpandableLayoutListener {

    @Override
    public void onPreOpen() {
    }

    @Override
    public void onPreClose() {
    }
}
