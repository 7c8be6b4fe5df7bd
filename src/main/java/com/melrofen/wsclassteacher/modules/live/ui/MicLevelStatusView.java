/*
 * Draws four vertical bars whose heights swing continuously to suggest a live microphone level.
 * Each bar has its own repeating animator, and each animator writes its bar's height into a shared
 * array and asks for a redraw. onDraw then turns those heights into lines from the bottom edge.
 * The animation starts out paused, is switched on and off with setAnimationEnabled, and is
 * cancelled when the view leaves the window.
 */
package com.melrofen.wsclassteacher.modules.live.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.annimon.stream.Stream;
import com.melrofen.wsclassteacher.R;

public class MicLevelStatusView extends View {

    /**
     * Per-bar fractions of the view height. Bar i moves from startLevels[i] to endLevels[i] and
     * back.
     */
    private static final float[] startLevels = new float[]{0.9f, 0.1f, 0.8f, 0.2f};
    private static final float[] endLevels = new float[]{0.3f, 0.7f, 0.2f, 0.8f};

    /**
     * Current height fraction of each bar, from 0 to 1. It stays at zero until an animator first
     * updates it.
     */
    private final float[] levels;
    private final Animator animatorSet;
    private final Paint linePaint;

    private float lineWidth;
    private int lineColor;
    private float width;
    private float height;

    public MicLevelStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MicLevelStatusView, 0, 0);
        lineWidth = attributes.getDimension(R.styleable.MicLevelStatusView_lineWidth, getResources().getDimension(R.dimen.MicLevelStatusView_defaultLineWidth));
        lineColor = attributes.getColor(R.styleable.MicLevelStatusView_lineColor, ContextCompat.getColor(getContext(), R.color.MicLevelStatusView_defaultLineColor));
        attributes.recycle();

        levels = new float[4];

        AnimatorSet animators = new AnimatorSet();

        // One oscillating animator per bar, all played together
        animators.playTogether(Stream.range(0, 4).map(i -> {
            ValueAnimator animator = ValueAnimator.ofFloat(startLevels[i], endLevels[i]);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            // Each leg takes 166 ms. With REVERSE and INFINITE, bar 0 goes 0.9 to 0.3 to 0.9 and
            // so on.
            animator.setDuration(166);
            animator.addUpdateListener(animation -> setBarLevel(i, (Float) animation.getAnimatedValue()));
            return animator;
        }).toArray(size -> new Animator[size]));

        animatorSet = animators;
        // Pause only acts on a started animator, so the set is started first. It then waits paused
        // until setAnimationEnabled(true) resumes it.
        animatorSet.start();
        animatorSet.pause();

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(lineColor);
    }

    private void setBarLevel(int index, float level) {
        levels[index] = level;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < 4; i++) {
            // Centres each bar in its quarter of the width. For a width of 200 this gives x = 25,
            // 75, 125 and 175.
            float x = width / 4 * (i + 0.5f);
            // The line runs up from the bottom edge. With a height of 100 and a level of 0.9, it
            // spans y = 10 to 100.
            canvas.drawLine(x, height * (1 - levels[i]), x, height, linePaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The bars repeat forever, so they are ended with the screen that shows them.
        animatorSet.cancel();
    }

    public void setAnimationEnabled(boolean enable) {
        // A call only acts when it would change state. Enabling while paused resumes the set, and
        // disabling while running pauses it.
        if (enable == animatorSet.isPaused()) {
            if (enable)
                animatorSet.resume();
            else
                animatorSet.pause();
        }
    }
}
