/*
 * Numeric EditText that hides its own background and cursor and paints itself as a row of rounded
 * square outlines, one per allowed character, with each typed digit centred in its box.
 * setItemCount sets the box count and also caps the input length to it, so the text never outgrows
 * the boxes. When animation is enabled, each insertion starts a short animator whose frames write
 * lastDigitScale and invalidate, and onDraw reads that value to scale only the last digit.
 */
package com.torveNex;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * PIN / OTP entry drawn as one box per digit (4 by default). With animation enabled, a newly
 * typed digit grows into its box.
 */
public class PinView extends AppCompatEditText {
    private int itemCount = 4;
    private boolean animationEnable;
    /**
     * Scale for the last digit only; it stays 1 unless an animator is running, and each animator
     * ends on 1, its final value.
     */
    private float lastDigitScale = 1f;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();

    public PinView(Context context) {
        super(context);
        inIt();
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inIt();
    }

    public PinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inIt();
    }

    private void inIt() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setCursorVisible(false);
        setBackground(null);
        boxPaint.setStyle(Paint.Style.STROKE);
        // A stroke of 1.5 density-independent pixels, e.g. 3 px on a screen of density 2.
        boxPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 1.5f);
        setItemCount(itemCount);
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        // setFilters replaces the whole filter array, so this length cap takes the place of any
        // filter set earlier, including one from the layout.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
        invalidate();
    }

    public void setAnimationEnable(boolean animationEnable) {
        this.animationEnable = animationEnable;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Only growing text animates; deletions and same-length replacements just redraw at the
        // current scale.
        if (animationEnable && lengthAfter > lengthBefore) {
            ValueAnimator animator = ValueAnimator.ofFloat(0.5f, 1f);
            animator.setDuration(150);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    lastDigitScale = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Boxes with a gap of half a box between them, centred.
        float size = Math.min(height, width / (itemCount * 1.5f - 0.5f));
        // The n boxes plus n-1 half-box gaps span size*(1.5n-0.5), so size is the smaller of the
        // content height and width/(1.5n-0.5); leftover width is split evenly. Example: n=4, width
        // 600, height 120 gives size 600/5.5 ≈ 109.1; with width 550 instead, size is 100 and left
        // gets nothing extra.
        float left = getPaddingLeft() + (width - size * (itemCount * 1.5f - 0.5f)) / 2;
        // The leftover height is split above and below.
        float top = getPaddingTop() + (height - size) / 2;
        Paint textPaint = getPaint();
        // This is the EditText's own text paint, so the color and CENTER alignment stay on it;
        // CENTER makes the x passed to drawText the box's centre.
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        boxPaint.setColor(getCurrentTextColor());
        CharSequence text = getText();
        int length = text == null ? 0 : text.length();
        // The base size is kept so the scaled digit can be set back after drawing; otherwise the
        // shrink would carry into the next digit and frame.
        float textSize = textPaint.getTextSize();
        for (int i = 0; i < itemCount; i++) {
            box.set(left, top, left + size, top + size);
            canvas.drawRoundRect(box, size / 8, size / 8, boxPaint);
            if (i < length) {
                float scale = (i == length - 1) ? lastDigitScale : 1f;
                textPaint.setTextSize(textSize * scale);
                // Ascent is negative and descent positive, so subtracting half their sum puts the
                // glyph's middle on the box centre, e.g. ascent -30, descent 8 moves the baseline
                // 11 below centreY.
                float baseline = box.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(text, i, i + 1, box.centerX(), baseline, textPaint);
                textPaint.setTextSize(textSize);
            }
            // Steps one box plus a half-box gap to the right.
            left += size * 1.5f;
        }
    }
}
