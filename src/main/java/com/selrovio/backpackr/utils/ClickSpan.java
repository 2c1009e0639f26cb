/*
 * A clickable text span that hands a tap to a callback with no arguments, so callers don't need
 * the tapped View.
 */
package com.selrovio.backpackr.utils;

import android.text.style.ClickableSpan;
import android.view.View;

public class ClickSpan extends ClickableSpan {

    public interface OnClickListener {
        void onClick();
    }

    private OnClickListener mListener;

    public ClickSpan(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        // With a null listener, a tap does nothing.
        if (mListener != null) {
            mListener.onClick();
        }
    }
}
