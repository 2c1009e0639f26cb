/*
 * Animates a LinearLayout's height between zero and its children's natural height. onMeasure
 * always measures the content first and records that height, then overrides the reported height:
 * the animated value while an animator runs, zero when collapsed, and the content height
 * otherwise. expand and collapse flip the state, call the listener and start a ValueAnimator. Its
 * updates only store a height and request layout, so the measure pass does the resizing.
 */
package com.selrovio.backpackr.custom_views.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose height animates between 0 (collapsed) and the height of its content
 * (expanded). It starts collapsed.
 */
public class ExpandableLinearLayout extends LinearLayout implements ExpandableLayout {

    private static final int DURATION = 300;

    private TimeInterpolator interpolator = new LinearInterpolator();
    private ExpandableLayoutListener listener;
    private boolean expanded;
    private int contentHeight;
    private ValueAnimator animator;
    private int animatedHeight;

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The content height is measured again on every layout pass, so a recycled row needs no
     * extra handling here.
     */
    public void setInRecyclerView(boolean inRecyclerView) {
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setListener(ExpandableLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the state at once, without animation or listener calls.
     */
    public void setExpanded(boolean expanded) {
        // On Android, cancelling also fires onAnimationEnd, which clears the field, so the next
        // measure uses the new state and not the last animated height.
        if (animator != null) {
            animator.cancel();
        }
        this.expanded = expanded;
        requestLayout();
    }

    @Override
    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    @Override
    public void expand() {
        if (expanded) {
            return;
        }
        expanded = true;
        if (listener != null) {
            listener.onPreOpen();
        }
        // contentHeight comes from the last measure pass, which records the full content height
        // even while collapsed, so expand has a target while the view shows zero.
        animateHeight(contentHeight);
    }

    @Override
    public void collapse() {
        if (!expanded) {
            return;
        }
        expanded = false;
        if (listener != null) {
            listener.onPreClose();
        }
        animateHeight(0);
    }

    private void animateHeight(int to) {
        // Starting from the current height means that reversing mid-way continues from where the
        // view is, with no jump.
        int from = getHeight();
        if (animator != null) {
            animator.cancel();
        }
        // With nothing to animate, or no window to run an animation in, a plain layout pass
        // applies the state: onMeasure then reports zero or the content height.
        if (from == to || !ViewCompat.isAttachedToWindow(this)) {
            requestLayout();
            return;
        }
        animatedHeight = from;
        final ValueAnimator anim = ValueAnimator.ofInt(from, to);
        anim.setDuration(DURATION);
        anim.setInterpolator(interpolator);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedHeight = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The field is cleared only if it still holds this animator, so an older
                // animator's end callback cannot drop a newer one.
                if (animator == anim) {
                    animator = null;
                    requestLayout();
                }
            }
        });
        animator = anim;
        anim.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        contentHeight = getMeasuredHeight();
        // While animating, the reported height follows the animator: with the linear interpolator,
        // halfway from 0 to 200 px it reports about 100 px.
        if (animator != null) {
            setMeasuredDimension(getMeasuredWidth(), animatedHeight);
        } else if (!expanded) {
            setMeasuredDimension(getMeasuredWidth(), 0);
        }
    }
}
