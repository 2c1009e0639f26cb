/*
 * Shows a numbered tutorial hint beside an anchor view. build inflates the content layout and
 * fills in its text and number at once. show wraps the content and an optional arrow in an
 * Overlay, places it in a full-screen PopupWindow over the anchor's root view, and registers a
 * pre-draw listener. On each layout pass, Overlay positions its children from the anchor's current
 * screen position, and the listener requests a new layout when that position changes. On dismissal
 * the listener is removed first, then the caller is notified.
 */
package com.selrovio.backpackr.custom_views.tipstool;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrovio.backpackr.R;

/**
 * A tutorial tooltip: a full-screen PopupWindow over the anchor's window that shows the content
 * view (text and step number) next to the anchor, with an optional arrow image pointing at it.
 * A tap anywhere dismisses it and then calls the OnDismissListener.
 */
public class SimpleTooltip {

    /**
     * Called after the popup has closed and the anchor listener has been removed, with this
     * tooltip as the argument.
     */
    public interface OnDismissListener {
        void onDismiss(SimpleTooltip tooltip);
    }

    private final Context context;
    private final View anchorView;
    private final View contentView;
    private final ImageView arrowView;
    private final int gravity;
    private final boolean modal;
    private final boolean animated;
    private final boolean transparentOverlay;
    private final float margin;
    private final int marginLeft;
    private final int maxWidth;
    private final OnDismissListener onDismissListener;
    /**
     * popupWindow and overlay stay null until show creates them, and anchorMoved and the click
     * handler use them.
     */
    private PopupWindow popupWindow;
    private Overlay overlay;
    /**
     * The anchor's last seen screen position, refreshed on every pre-draw so that a move can be
     * detected.
     */
    private final int[] lastAnchorLocation = new int[2];

    private SimpleTooltip(Builder builder) {
        context = builder.context;
        anchorView = builder.anchorView;
        gravity = builder.gravity;
        modal = builder.modal;
        animated = builder.animated;
        transparentOverlay = builder.transparentOverlay;
        margin = builder.margin;
        marginLeft = builder.marginLeft;
        maxWidth = builder.maxWidth;
        onDismissListener = builder.onDismissListener;

        // Inflated with no parent, so the root's layout params are not applied; Overlay measures
        // it with its own specs instead.
        contentView = LayoutInflater.from(context).inflate(builder.contentLayout, null);
        ((TextView) contentView.findViewById(builder.textViewId)).setText(builder.text);
        ((TextView) contentView.findViewById(R.id.txt_number)).setText(String.valueOf(builder.number));

        // The arrow exists only when showArrow is on and a drawable resource was given. Otherwise
        // arrowView stays null and every later step skips it.
        if (builder.showArrow && builder.arrowDrawable != 0) {
            arrowView = new ImageView(context);
            arrowView.setImageResource(builder.arrowDrawable);
        } else {
            arrowView = null;
        }
    }

    public void show() {
        overlay = new Overlay(context);
        overlay.setBackgroundColor(transparentOverlay ? Color.TRANSPARENT : Color.parseColor("#99000000"));
        if (arrowView != null) {
            overlay.addView(arrowView);
        }
        overlay.addView(contentView);
        // The overlay covers the whole window, so a tap anywhere dismisses the tooltip, unless a
        // child view handles the click itself.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow = new PopupWindow(overlay, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, modal);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // ViewTreeObserver methods throw on an observer that is no longer alive, so the
                // listener is removed only from a live one.
                if (anchorView.getViewTreeObserver().isAlive()) {
                    anchorView.getViewTreeObserver().removeOnPreDrawListener(anchorMoved);
                }
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(SimpleTooltip.this);
                }
            }
        });

        // The position is recorded before the listener is added, so the first pre-draw asks for a
        // layout only if the anchor has actually moved.
        anchorView.getLocationOnScreen(lastAnchorLocation);
        anchorView.getViewTreeObserver().addOnPreDrawListener(anchorMoved);

        // The content and the arrow start invisible and fade in over 300 ms once they are drawn.
        if (animated) {
            contentView.setAlpha(0f);
            contentView.animate().alpha(1f).setDuration(300);
            if (arrowView != null) {
                arrowView.setAlpha(0f);
                arrowView.animate().alpha(1f).setDuration(300);
            }
        }
        // Shown at 0,0 with no gravity over the anchor's root view, so the popup spans the window
        // and Overlay does all the positioning.
        popupWindow.showAtLocation(anchorView.getRootView(), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Keeps the tooltip at the anchor while the anchor moves, e.g. inside an opening drawer.
     */
    private final ViewTreeObserver.OnPreDrawListener anchorMoved = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            int x = lastAnchorLocation[0], y = lastAnchorLocation[1];
            anchorView.getLocationOnScreen(lastAnchorLocation);
            // Returning true lets the draw go ahead; a moved anchor only schedules a new overlay
            // layout.
            if (x != lastAnchorLocation[0] || y != lastAnchorLocation[1]) {
                overlay.requestLayout();
            }
            return true;
        }
    };

    /**
     * If max is below min, as when the content is wider than the overlay, the result is min.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    private class Overlay extends FrameLayout {

        Overlay(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Overlay always takes the full size offered. The content may be as wide as maxWidth
            // in px, when that is set, but never wider than the overlay, and it may be as tall as
            // it needs.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int contentMax = maxWidth > 0 ? Math.min(maxWidth, width) : width;
            contentView.measure(MeasureSpec.makeMeasureSpec(contentMax, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (arrowView != null) {
                arrowView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int[] self = new int[2];
            int[] anchor = new int[2];
            getLocationOnScreen(self);
            anchorView.getLocationOnScreen(anchor);
            // Both positions are read in screen space, so the anchor is made relative to the
            // overlay.
            int anchorLeft = anchor[0] - self[0];
            int anchorTop = anchor[1] - self[1];
            int width = r - l;
            int height = b - t;

            int cw = contentView.getMeasuredWidth();
            int ch = contentView.getMeasuredHeight();
            int aw = arrowView == null ? 0 : arrowView.getMeasuredWidth();
            int ah = arrowView == null ? 0 : arrowView.getMeasuredHeight();
            int anchorCenterX = anchorLeft + anchorView.getWidth() / 2;
            int gap = Math.round(margin);

            // Content and arrow form one block. Above the anchor, the block ends gap px over the
            // anchor's top; otherwise it starts gap px under its bottom. Example: anchor top 400,
            // anchor height 100, gap 10, arrow 20, content 150. Gravity.TOP gives 400-10-20-150 =
            // 220; any other gravity gives 510.
            int blockTop = gravity == Gravity.TOP
                    ? anchorTop - gap - ah - ch
                    : anchorTop + anchorView.getHeight() + gap;
            // The block is kept inside the overlay's height. The content, centred on the anchor
            // and shifted by marginLeft, is kept inside its width: with cw 600 and anchor centre
            // 100, 100-300 = -200 clamps to 0.
            blockTop = clamp(blockTop, 0, height - ah - ch);
            int contentLeft = clamp(anchorCenterX - cw / 2 + marginLeft, 0, width - cw);

            // In both cases the arrow sits between the content and the anchor: under the content
            // when above, over it when below.
            if (gravity == Gravity.TOP) {
                contentView.layout(contentLeft, blockTop, contentLeft + cw, blockTop + ch);
            } else {
                contentView.layout(contentLeft, blockTop + ah, contentLeft + cw, blockTop + ah + ch);
            }
            if (arrowView != null) {
                // The arrow is centred on the anchor, not on the content, and clamped on its own,
                // so it can sit off the content's centre.
                int arrowLeft = clamp(anchorCenterX - aw / 2, 0, width - aw);
                int arrowTop = gravity == Gravity.TOP ? blockTop + ch : blockTop;
                arrowView.layout(arrowLeft, arrowTop, arrowLeft + aw, arrowTop + ah);
            }
        }
    }

    /**
     * Defaults: below the anchor, transparent overlay, arrow shown if a drawable is given, not
     * modal, not animated, zero margins and no width limit.
     */
    public static class Builder {
        private final Context context;
        private int contentLayout;
        private int textViewId;
        private View anchorView;
        private int text;
        private int number;
        private int gravity = Gravity.BOTTOM;
        private boolean modal;
        private float margin;
        private int marginLeft;
        private int maxWidth;
        private boolean animated;
        private OnDismissListener onDismissListener;
        private boolean transparentOverlay = true;
        private int arrowDrawable;
        private boolean showArrow = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The layout must contain the given text view and a TextView with id txt_number, because
         * the constructor fills both.
         */
        public Builder contentView(int layoutRes, int textViewId) {
            this.contentLayout = layoutRes;
            this.textViewId = textViewId;
            return this;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(int textRes) {
            this.text = textRes;
            return this;
        }

        /**
         * The tutorial step shown in the content view's txt_number.
         */
        public Builder number(int number) {
            this.number = number;
            return this;
        }

        /**
         * Gravity.TOP places the tooltip above the anchor; anything else below it.
         */
        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * A modal tooltip takes the focus, so the back key dismisses it as well.
         */
        public Builder modal(boolean modal) {
            this.modal = modal;
            return this;
        }

        /**
         * Distance in px between the anchor and the tooltip; negative values overlap the anchor.
         */
        public Builder margin(float margin) {
            this.margin = margin;
            return this;
        }

        /**
         * Horizontal shift in px of the content from the anchor's centre; may be negative.
         */
        public Builder marginLeft(int marginLeft) {
            this.marginLeft = marginLeft;
            return this;
        }

        /**
         * Takes a dimension resource and converts it to whole pixels here. The default 0 means no
         * limit beyond the overlay width.
         */
        public Builder maxWidth(int dimenRes) {
            this.maxWidth = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder onDismissListener(OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            this.transparentOverlay = transparentOverlay;
            return this;
        }

        public Builder arrowDrawable(int drawableRes) {
            this.arrowDrawable = drawableRes;
            return this;
        }

        public Builder showArrow(boolean showArrow) {
            this.showArrow = showArrow;
            return this;
        }

        /**
         * Inflates and fills in the content now; nothing appears on screen until show.
         */
        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
