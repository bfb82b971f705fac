package com.draralio.calendar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical wheel of labels: the handler names each index, drags and taps move the centred one.
 */
public class WheelView extends View {
    /** Supplies the wheel's range, labels and start, and hears each settled choice. */
    public interface ContentHandler {
        int getMaxValue();

        int getMinValue();

        String format(int index);

        int getInitSelectedIndex();

        void selected(int index);
    }

    private static final int Rows = 5;
    private ContentHandler handler;
    private boolean inited;
    private int index;
    private float downY, offset;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** The start index is asked for once the wheel is laid out, and reported as the first choice. */
    public void setContentHandler(ContentHandler handler) {
        this.handler = handler;
        inited = false;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (handler != null) index();
    }

    private int index() {
        if (!inited) {
            inited = true;
            select(handler.getInitSelectedIndex());
        }
        return index;
    }

    /** The centred label is also the content description, for screen readers. */
    private void select(int i) {
        index = i;
        setContentDescription(handler.format(i));
        handler.selected(i);
        invalidate();
    }

    private float rowHeight() {
        return Math.max(1, getHeight()) / (float) Rows;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (handler == null) return;
        float h = rowHeight();
        paint.setTextSize(h * 0.45f);
        int steps = Math.round(offset / h);
        for (int r = -Rows / 2 - 1; r <= Rows / 2 + 1; r++) {
            long i = (long) index() - steps + r;
            if (i < handler.getMinValue() || i > handler.getMaxValue()) continue;
            float y = getHeight() / 2f + (r * h) + (offset - steps * h);
            paint.setColor(r == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(handler.format((int) i), getWidth() / 2f, y + h * 0.15f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (handler == null) return false;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset = e.getY() - downY;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                float h = rowHeight();
                // A drag moves by the rows dragged; a tap selects the row tapped.
                int steps = Math.abs(e.getY() - downY) < h / 4
                        ? -(int) Math.floor((e.getY() - getHeight() / 2f) / h + 0.5f)
                        : Math.round((e.getY() - downY) / h);
                offset = 0;
                long target = (long) index() - steps;
                select((int) Math.max(handler.getMinValue(), Math.min(handler.getMaxValue(), target)));
                break;
        }
        return true;
    }
}
