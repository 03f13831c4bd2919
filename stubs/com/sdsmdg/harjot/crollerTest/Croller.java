/*
 * Stand-in for the Croller dial library, which no registry reachable here serves. It holds only
 * the members SimpleTimer calls: a plain dial whose progress is set in code or by dragging around it.
 */
package com.sdsmdg.harjot.crollerTest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Croller extends View {

    public interface onProgressChangedListener {
        void onProgressChanged(int progress);
    }

    /** Progress at the end of the sweep. */
    private static final int MAX = 60;

    private int progress;
    /** Angles in degrees, clockwise from the bottom of the dial. */
    private float startOffset = 30;
    private float sweepAngle = 300;
    private final Paint primary = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint secondary = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private onProgressChangedListener listener;

    public Croller(Context context, AttributeSet attrs) {
        super(context, attrs);
        primary.setStyle(Paint.Style.STROKE);
        primary.setColor(Color.rgb(21, 101, 192));
        secondary.setStyle(Paint.Style.STROKE);
        secondary.setColor(Color.LTGRAY);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(progress);
        }
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
        invalidate();
    }

    public void setSweepAngle(int sweepAngle) {
        this.sweepAngle = sweepAngle;
        invalidate();
    }

    public void setLabelSize(float labelSize) {
        // This plain dial draws no label.
    }

    public void setProgressPrimaryStrokeWidth(float width) {
        primary.setStrokeWidth(width);
        invalidate();
    }

    public void setProgressSecondaryStrokeWidth(float width) {
        secondary.setStrokeWidth(width);
        invalidate();
    }

    public void setOnProgressChangedListener(onProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return action == MotionEvent.ACTION_UP;
        }
        // Clockwise from the bottom: left is 90, top 180, right 270.
        double angle = Math.toDegrees(Math.atan2(getWidth() / 2f - event.getX(), event.getY() - getHeight() / 2f));
        if (angle < 0) {
            angle += 360;
        }
        double fraction = Math.min(Math.max((angle - startOffset) / sweepAngle, 0), 1);
        int value = (int) Math.round(fraction * MAX);
        if (value != progress) {
            setProgress(value);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = Math.max(primary.getStrokeWidth(), secondary.getStrokeWidth());
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Canvas arcs start at the right and run clockwise, so the bottom is at 90.
        float from = 90 + startOffset;
        canvas.drawArc(oval, from, sweepAngle, false, secondary);
        canvas.drawArc(oval, from, sweepAngle * Math.min(progress, MAX) / MAX, false, primary);
    }
}
