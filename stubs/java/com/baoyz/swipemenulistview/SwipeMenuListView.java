/*
 * Stand-in for baoyz SwipeMenuListView (com.baoyz.swipemenulistview): the library is not served by
 * any registry reachable here. A left swipe on a row shows the creator's menu as a popup row of
 * buttons; taps go to the OnMenuItemClickListener.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Unlike the library, which slides the menu out of the row as the finger moves, this stub waits
 * until the finger lifts after a mostly leftward drag of more than twice the touch slop. It then
 * shows the creator's menu as a popup window at the right edge of that row. As in the library, a
 * listener that returns false closes the menu.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private PopupWindow menuWindow;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    /** Host hook: taps menu item index of the row at position without gestures. */
    public boolean performMenuItemClick(int position, int index) {
        if (menuCreator == null || onMenuItemClickListener == null) {
            return false;
        }
        SwipeMenu menu = new SwipeMenu();
        menuCreator.create(menu);
        if (index < 0 || index >= menu.items.size()) {
            return false;
        }
        return onMenuItemClickListener.onMenuItemClick(position, menu, index);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (menuCreator != null && downPosition != INVALID_POSITION
                        && dx < -2 * slop && Math.abs(dx) > Math.abs(dy)) {
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    showMenu(downPosition);
                    downPosition = INVALID_POSITION;
                    return true;
                }
                downPosition = INVALID_POSITION;
                break;
            case MotionEvent.ACTION_CANCEL:
                downPosition = INVALID_POSITION;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void showMenu(final int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return;
        }
        closeMenu();
        final SwipeMenu menu = new SwipeMenu();
        menuCreator.create(menu);
        if (menu.items.isEmpty()) {
            return;
        }

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < menu.items.size(); i++) {
            SwipeMenuItem item = menu.items.get(i);
            // Each button uses only the item's background, icon, title size, title colour and
            // width; the library's items can also carry a title, which this stub never shows.
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            if (item.background != null) {
                button.setBackgroundDrawable(item.background);
            }
            if (item.iconResId != 0) {
                button.setCompoundDrawablesWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(getContext(), item.iconResId), null, null);
            }
            if (item.titleSize > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
            }
            button.setTextColor(item.titleColor);
            int width = item.width > 0 ? item.width : ViewGroup.LayoutParams.WRAP_CONTENT;
            layout.addView(button, new LinearLayout.LayoutParams(width, row.getHeight()));
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean keepOpen = onMenuItemClickListener != null
                            && onMenuItemClickListener.onMenuItemClick(position, menu, index);
                    if (!keepOpen) {
                        closeMenu();
                    }
                }
            });
        }

        layout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int totalWidth = layout.getMeasuredWidth();
        menuWindow = new PopupWindow(layout, totalWidth, row.getHeight(), true);
        menuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuWindow.setOutsideTouchable(true);
        int[] location = new int[2];
        row.getLocationOnScreen(location);
        menuWindow.showAtLocation(row, Gravity.NO_GRAVITY,
                location[0] + row.getWidth() - totalWidth, location[1]);
    }

    private void closeMenu() {
        if (menuWindow != null) {
            menuWindow.dismiss();
            menuWindow = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        closeMenu();
        super.onDetachedFromWindow();
    }
}
