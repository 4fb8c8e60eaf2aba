/*
 * Fills the whole view with one solid color whose opacity pulses back and forth while the view is
 * attached and visible. A ValueAnimator moves an alpha fraction between fromAlpha and toAlpha,
 * stores it in currentAlpha and invalidates the view. onDraw turns that fraction into a 0–255
 * paint alpha and paints rectF, which onSizeChanged keeps matched to the view size. The attach,
 * detach and visibility callbacks start and cancel the same animator.
 */
package com.torveNex;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BlinkingBgView extends View {

    public static final int DEFAULT_BG_COLOR = Color.RED;
    public static final float DEFAULT_TO_ALPHA = 1.0f;
    public static final float DEFAULT_FROM_ALPHA = 0.2f;
    public static final long DEFAULT_ANIM_DURATION = 1000;

    Paint paint;
    RectF rectF;

    ValueAnimator valueAnimator;

    float fromAlpha = DEFAULT_FROM_ALPHA;
    float toAlpha = DEFAULT_TO_ALPHA;
    /**
     * Fraction from 0 to 1 that the animator writes and onDraw reads. It starts at fromAlpha, so
     * the first frame matches the start of the animation.
     */
    float currentAlpha = DEFAULT_FROM_ALPHA;
    long animDuration = DEFAULT_ANIM_DURATION;

    int view_bg_color = DEFAULT_BG_COLOR;

    public BlinkingBgView(Context context) {
        super(context);
        inIt();
    }

    public BlinkingBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inIt();
    }

    public BlinkingBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inIt();
    }

    public BlinkingBgView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inIt();
    }

    private void inIt() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha((int) (currentAlpha * 255));
        paint.setColor(view_bg_color);

        rectF = new RectF(0, 0, 0, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (rectF == null) {
            rectF = new RectF(0, 0, w, h);
        } else {
            // Only right and bottom change, while left and top stay 0. The rect therefore covers
            // the view from its own origin; for example, a 300x120 view paints from 0,0 to
            // 300,120.
            rectF.right = w;
            rectF.bottom = h;
        }

    }

    private void startAnimation() {
        // Cancelling first makes a repeated call restart from fromAlpha instead of being ignored.
        // The animator is built once and reused, so later changes to the alpha range or duration
        // do not reach it.
        cancelAnimaton();
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofFloat(fromAlpha, toAlpha);
            valueAnimator.setDuration(animDuration);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            // INFINITE with REVERSE fades up over animDuration and back down over the same time.
            // With the defaults that is 0.2 to 1.0 in 1000 ms and back again, a 2 second cycle.
            valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentAlpha = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        valueAnimator.start();
    }

    private void cancelAnimaton() {
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimaton();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This callback also fires when an ancestor's visibility changes, but only the view's own
        // change is acted on.
        if (changedView == this) {
            if (visibility == VISIBLE) {
                startAnimation();
            } else {
                cancelAnimaton();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rectF == null) {
            return;
        }
        float alpha = currentAlpha;
        // Scales the fraction to the paint's 0–255 range; for example, 0.2 gives 51 and 1.0 gives
        // 255.
        paint.setAlpha((int) (alpha * 255));
        canvas.drawRect(rectF, paint);
    }
}
