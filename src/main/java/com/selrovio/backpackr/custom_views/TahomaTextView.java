/*
 * TextView that sets its typeface from the asset font file "rr.ttf" when it is built. All three
 * constructors load the font, so the font applies whether the view is created in code or inflated
 * from layout XML.
 */
package com.selrovio.backpackr.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TahomaTextView extends TextView {
    public TahomaTextView(Context context) {
        super(context);
        // A new Typeface is created from assets for every instance; if the asset is missing,
        // creating the Typeface fails and the view is not built.
        Typeface myTypeFace = Typeface.createFromAsset(context.getAssets(), "rr.ttf");
        this.setTypeface(myTypeFace);
    }

    public TahomaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface myTypeFace = Typeface.createFromAsset(context.getAssets(), "rr.ttf");
        this.setTypeface(myTypeFace);
    }

    public TahomaTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Typeface myTypeFace = Typeface.createFromAsset(context.getAssets(), "rr.ttf");
        this.setTypeface(myTypeFace);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only delegates to TextView, so drawing is unchanged apart from the typeface.
        super.onDraw(canvas);
    }

}
