/*
 * Lets the user draw freehand with a finger and reports each stroke to an optional listener. Every
 * stroke goes into one Path, which is drawn with one Paint. Because of this, changing the pen
 * colour or width restyles everything already drawn. A touch down starts a new subpath, and each
 * move extends it with a straight segment. clear erases all strokes and does not notify the
 * listener.
 */
package com.melrofen.wsclassteacher.modules.live.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class NewPaintView extends View implements PaintEventSource {

    private Paint paint;
    private Path path;
    private boolean enabled;
    /**
     * Previous touch point, used as the start of the segment passed to onPaintMove.
     */
    private float lastX;
    private float lastY;

    private OnPaintEventListener listener;

    public NewPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        enabled = true;

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5f);
        paint.setColor(Color.RED);

        path = new Path();
    }

    public void clear() {
        path.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed, so it can reach other views.
        if (!enabled)
            return false;

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                invalidate();
                if (listener != null)
                    listener.onPaintStart(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                invalidate();
                if (listener != null)
                    listener.onPaintMove(lastX, lastY, x, y);
                break;
            default:
                // Up, cancel and other actions are consumed but leave the path and the last point
                // unchanged.
                return true;
        }

        lastX = x;
        lastY = y;
        return true;
    }

    public void setEnable(boolean enable) {
        this.enabled = enable;
    }

    public void setOnPaintEventListener(OnPaintEventListener listener) {
        this.listener = listener;
    }

    public void setPenColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setPenWidth(int width) {
        paint.setStrokeWidth(width);
        invalidate();
    }
}
