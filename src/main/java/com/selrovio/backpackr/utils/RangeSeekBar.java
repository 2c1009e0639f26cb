package com.selrovio.backpackr.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private static final String APP_NAMESPACE = "http://schemas.android.com/apk/res-auto";
    private static final int NO_THUMB = 0;
    private static final int MIN_THUMB = 1;
    private static final int MAX_THUMB = 2;

    private final int absoluteMinValue;
    private final int absoluteMaxValue;
    private int selectedMinValue;
    private int selectedMaxValue;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float lineHeight;
    private final float textSize;
    private int pressedThumb = NO_THUMB;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int min = attrs == null ? 0 : attrs.getAttributeIntValue(APP_NAMESPACE, "absoluteMinValue", 0);
        int max = attrs == null ? 100 : attrs.getAttributeIntValue(APP_NAMESPACE, "absoluteMaxValue", 100);
        absoluteMinValue = Math.min(min, max);
        absoluteMaxValue = Math.max(min, max);
        selectedMinValue = absoluteMinValue;
        selectedMaxValue = absoluteMaxValue;
        thumbRadius = dp(context, 12);
        lineHeight = dp(context, 4);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        setFocusable(true);
    }

    private static float dp(Context context, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getSelectedMinValue() {
        return box(selectedMinValue);
    }

    public T getSelectedMaxValue() {
        return box(selectedMaxValue);
    }

    public void setSelectedMinValue(T value) {
        selectedMinValue = clamp(value.intValue(), absoluteMinValue, selectedMaxValue);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        selectedMaxValue = clamp(value.intValue(), selectedMinValue, absoluteMaxValue);
        invalidate();
    }

    @SuppressWarnings("unchecked")
    private T box(int value) {
        return (T) Integer.valueOf(value);
    }

    private static int clamp(int value, int low, int high) {
        return Math.max(low, Math.min(high, value));
    }

    private float padding() {
        return thumbRadius + getPaddingLeft();
    }

    private float trackWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
    }

    private float valueToX(int value) {
        int range = absoluteMaxValue - absoluteMinValue;
        float fraction = range == 0 ? 0f : (value - absoluteMinValue) / (float) range;
        return padding() + fraction * trackWidth();
    }

    private int xToValue(float x) {
        float width = trackWidth();
        float fraction = width <= 0 ? 0f : (x - padding()) / width;
        fraction = Math.max(0f, Math.min(1f, fraction));
        return absoluteMinValue + Math.round(fraction * (absoluteMaxValue - absoluteMinValue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) dp(getContext(), 200);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = (int) (2 * thumbRadius + textSize + dp(getContext(), 8))
                + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() - getPaddingBottom() - thumbRadius;
        float left = padding();
        float right = left + trackWidth();
        float minX = valueToX(selectedMinValue);
        float maxX = valueToX(selectedMaxValue);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(left, centerY - lineHeight / 2, right, centerY + lineHeight / 2, paint);
        paint.setColor(Color.parseColor("#5abe51"));
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

        canvas.drawCircle(minX, centerY, pressedThumb == MIN_THUMB ? thumbRadius : thumbRadius * 0.85f, paint);
        canvas.drawCircle(maxX, centerY, pressedThumb == MAX_THUMB ? thumbRadius : thumbRadius * 0.85f, paint);

        paint.setColor(Color.DKGRAY);
        float textY = centerY - thumbRadius - dp(getContext(), 4);
        canvas.drawText(String.valueOf(selectedMinValue), minX, textY, paint);
        if (selectedMaxValue != selectedMinValue) {
            canvas.drawText(String.valueOf(selectedMaxValue), maxX, textY, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = nearerThumb(x);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != NO_THUMB) {
                    moveThumb(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != NO_THUMB && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    moveThumb(x);
                }
                pressedThumb = NO_THUMB;
                setPressed(false);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int nearerThumb(float x) {
        float minDistance = Math.abs(x - valueToX(selectedMinValue));
        float maxDistance = Math.abs(x - valueToX(selectedMaxValue));
        if (minDistance < maxDistance) {
            return MIN_THUMB;
        }
        if (maxDistance < minDistance) {
            return MAX_THUMB;
        }
        return x < valueToX(selectedMinValue) ? MIN_THUMB : MAX_THUMB;
    }

    private void moveThumb(float x) {
        int value = xToValue(x);
        int oldMin = selectedMinValue;
        int oldMax = selectedMaxValue;
        if (pressedThumb == MIN_THUMB) {
            selectedMinValue = clamp(value, absoluteMinValue, selectedMaxValue);
        } else if (pressedThumb == MAX_THUMB) {
            selectedMaxValue = clamp(value, selectedMinValue, absoluteMaxValue);
        }
        invalidate();
        if (listener != null && (oldMin != selectedMinValue || oldMax != selectedMaxValue)) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }
}
