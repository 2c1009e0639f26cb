/*
 * Operations for a view that opens and closes its content.
 */
package com.selrovio.backpackr.custom_views.expandablelayout;

public interface ExpandableLayout {

    void toggle();

    void expand();

    void collapse();
}
