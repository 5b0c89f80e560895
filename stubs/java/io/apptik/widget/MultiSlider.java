// Stand-in for io.apptik.widget.MultiSlider 1.3 (not served; 1.2 lacks addThumb/clearThumbs): a slider over 0..100 with
// any number of thumbs, drawn as a track and circles; a touch drags the nearest thumb in steps.
package io.apptik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class MultiSlider extends View {

    private static final int MIN = 0;
    private static final int MAX = 100;

    private final ArrayList<Thumb> thumbs = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final int accentColor;
    private int step = 1;
    private Thumb draggedThumb;
    private OnThumbValueChangeListener onThumbValueChangeListener;

    public class Thumb {

        private int value;

        public int getValue() {
            return value;
        }
    }

    public interface OnThumbValueChangeListener {
        void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value);
    }

    public MultiSlider(Context context) {
        this(context, null);
    }

    public MultiSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 10 * getResources().getDisplayMetrics().density;
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, typedValue, true);
        accentColor = typedValue.data;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public Thumb addThumb(int value) {
        Thumb thumb = new Thumb();
        thumb.value = value;
        thumbs.add(thumb);
        invalidate();
        return thumb;
    }

    public void clearThumbs() {
        thumbs.clear();
        invalidate();
    }

    public void setOnThumbValueChangeListener(OnThumbValueChangeListener listener) {
        this.onThumbValueChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(4 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setStrokeWidth(radius / 3);
        paint.setColor(0xFFBDBDBD);
        canvas.drawLine(xOf(MIN), y, xOf(MAX), y, paint);
        paint.setColor(accentColor);
        if (!thumbs.isEmpty()) {
            canvas.drawLine(xOf(thumbs.get(0).value), y, xOf(thumbs.get(thumbs.size() - 1).value), y, paint);
        }
        for (Thumb thumb : thumbs) {
            canvas.drawCircle(xOf(thumb.value), y, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggedThumb = nearestThumb(event.getX());
                getParent().requestDisallowInterceptTouchEvent(true);
                moveThumb(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                moveThumb(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggedThumb = null;
                break;
        }
        return true;
    }

    private float xOf(int value) {
        float trackWidth = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * radius;
        return getPaddingLeft() + radius + trackWidth * (value - MIN) / (MAX - MIN);
    }

    // On a tie (thumbs on one value) the thumb that can move towards the touch wins.
    private Thumb nearestThumb(float x) {
        Thumb nearest = null;
        float nearestDistance = 0;
        for (Thumb thumb : thumbs) {
            float distance = Math.abs(x - xOf(thumb.value));
            if (nearest == null || distance < nearestDistance || distance == nearestDistance && x > xOf(thumb.value)) {
                nearest = thumb;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    // A thumb moves in steps and never past its neighbours.
    private void moveThumb(float x) {
        if (draggedThumb == null) {
            return;
        }
        int index = thumbs.indexOf(draggedThumb);
        int value = MIN + Math.round((x - xOf(MIN)) / (xOf(MAX) - xOf(MIN)) * (MAX - MIN) / step) * step;
        int lower = index > 0 ? thumbs.get(index - 1).value : MIN;
        int upper = index < thumbs.size() - 1 ? thumbs.get(index + 1).value : MAX;
        value = Math.max(lower, Math.min(upper, value));
        if (value != draggedThumb.value) {
            draggedThumb.value = value;
            invalidate();
            if (onThumbValueChangeListener != null) {
                onThumbValueChangeListener.onValueChanged(this, draggedThumb, index, value);
            }
        }
    }
}
