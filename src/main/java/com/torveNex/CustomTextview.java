/*
 * Text label that takes its font and background from custom_tv XML attributes, read once at
 * construction. inIt walks the attributes present and applies any font directly. When a background
 * color is given, it builds an EdittextBitmap from that color and either the single radius or the
 * per-side values.
 */
package com.torveNex;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renbevo.muve.R;
import com.renbevo.muve.utilities.Fontutils;

public class CustomTextview extends TextView {

    int bg_color = -1;
    Typeface typeface;
    String fontName;

    /**
     * Skips inIt, so a view created in code gets no font or background from here.
     */
    public CustomTextview(Context context) {
        super(context);
    }

    public CustomTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        inIt(context, attrs);
    }

    public CustomTextview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inIt(context, attrs);
    }

    public CustomTextview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inIt(context, attrs);
    }

    private void inIt(Context context, AttributeSet attrs) {

        // The editor preview skips all attribute handling.
        if (!isInEditMode()) {
            if (attrs != null) {
                int left = 0, top = 0, right = 0, bottom = 0;
                int radious = 0;
                Rect r = null;
                Rect rect = new Rect(left, top, right, bottom);

                TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.custom_tv);
                int count = array.getIndexCount();
                for (int i = 0; i < count; i++) {
                    int index = array.getIndex(i);
                    // Branches match raw styleable indices, so the order of the custom_tv
                    // declaration decides which attribute each case handles.
                    switch (index) {
                        case 5: // background color
                            bg_color = array.getColor(index, -1);
                            break;
                        case 6: // font
                            fontName = array.getString(index);
                            typeface = Fontutils.getInstance().getFont(context, fontName);
                            setTypeface(typeface);
                            break;
                        case 0: // radius for all sides
                            radious = array.getDimensionPixelSize(index, 0);
                            // A single radius overrides the per-side values, since r is then used
                            // instead of rect.
                            r = new Rect(radious, radious, radious, radious);
                            break;
                        case 1:
                            left = array.getDimensionPixelSize(index, 0);
                            rect.left = left;
                            break;
                        case 2:
                            top = array.getDimensionPixelSize(index, 0);
                            rect.top = top;
                            break;
                        case 3:
                            right = array.getDimensionPixelSize(index, 0);
                            rect.right = right;
                            break;
                        case 4:
                            bottom = array.getDimensionPixelSize(index, 0);
                            rect.bottom = bottom;
                            break;
                    }
                }
                // Recycled before the color check, because nothing later reads the array.
                array.recycle();

                // Unlike CustomEditText, no stroke width is set on the drawable. Nothing is built
                // when no color was read, because bg_color keeps its starting value of -1.
                if (bg_color != -1) {

                    if (r == null) {
                        r = rect;
                    }
                    EdittextBitmap colorDrawable = new EdittextBitmap(bg_color, r);
                    setBackgroundDrawable(colorDrawable);
                }

            }
        }
    }
}
