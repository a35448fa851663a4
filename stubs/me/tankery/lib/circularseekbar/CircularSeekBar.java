/*
 * Stand-in for the CircularSeekBar library (me.tankery.lib), which the package registry does not
 * serve: a small working dial with only what EqualizeActivity calls. It draws a ring with the
 * progress as an arc; a drag sets the progress by its angle from the top, clockwise.
 */
package me.tankery.lib.circularseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a dark ring with the progress as a clockwise arc from the top, and turns the angle of a
 * touch about the centre into a progress from 0 to max, reporting each change and the start and
 * end of a drag to one listener.
 */
public class CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float max = 100;
    private float progress;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        // The attribute set only reaches the base View here; unlike the library, which reads its
        // own XML attributes such as colours, max and progress, this stub applies none of them.
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(12);
    }

    public void setMax(float max) {
        this.max = max;
        setProgress(progress);
    }

    public void setProgress(float progress) {
        changeProgress(progress, false);
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private void changeProgress(float value, boolean fromUser) {
        progress = Math.max(0, Math.min(max, value));
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        float value = (float) ((angle + 360) % 360 / 360 * max);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                changeProgress(value, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                changeProgress(value, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()) - paint.getStrokeWidth();
        oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        paint.setColor(Color.DKGRAY);
        canvas.drawOval(oval, paint);
        paint.setColor(isEnabled() ? Color.CYAN : Color.GRAY);
        canvas.drawArc(oval, -90, max == 0 ? 0 : progress / max * 360, false, paint);
    }
}
