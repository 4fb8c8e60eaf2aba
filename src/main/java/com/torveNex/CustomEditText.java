/*
 * Text field that styles itself from custom XML attributes and reports delete presses made while
 * it holds no text. inIt reads the custom_et attributes once at construction. It applies a font
 * and, when a background color is given, sets an EdittextBitmap background built from a radius
 * rect. It also installs a key listener for hardware delete. onCreateInputConnection wraps the
 * keyboard connection so soft-keyboard deletes reach the same DeleteEmptyListener, which callers
 * set with setDeleteEmptyListener.
 */
package com.torveNex;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.renbevo.muve.R;
import com.renbevo.muve.utilities.Fontutils;
import com.renbevo.muve.utilities.Utils;

public class CustomEditText extends EditText {

    int bg_color = -1;
    Typeface typeface;
    String fontName;
    private DeleteEmptyListener mDeleteEmptyListener;

    /**
     * This constructor skips inIt, so neither the attribute styling nor the hardware delete key
     * listener is set up.
     */
    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        inIt(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inIt(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inIt(context, attrs);
    }

    private void inIt(Context context, AttributeSet attrs) {
        // In the layout editor preview all setup is skipped, including the font lookup and the key
        // listener.
        if (!isInEditMode()) {
            listenForDeleteEmpty();
            if (attrs != null) {

                int left = 0, top = 0, right = 0, bottom = 0;
                int radious = 0;
                Rect r = null;
                Rect rect = new Rect(left, top, right, bottom);

                TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.custom_et);
                int count = array.getIndexCount();
                // Only attributes actually present in the XML are visited. The switch matches raw
                // styleable indices, so reordering the custom_et declaration would change which
                // branch each attribute takes.
                for (int i = 0; i < count; i++) {
                    int index = array.getIndex(i);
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
                            // Because r is then non-null, any per-side values collected in rect
                            // are ignored.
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
                array.recycle();

                // No drawable is built unless a background color was read, since bg_color starts
                // at -1. Without one, the default EditText background stays.
                if (bg_color != -1) {

                    if (r == null) {
                        // Without the single radius, the per-side values are used, and each is 0
                        // when its attribute is absent.
                        r = rect;
                    }
                    EdittextBitmap colorDrawable = new EdittextBitmap(bg_color, r);
                    colorDrawable.setStrockWidth(Utils.dp2px(getContext(), 1));
                    setBackgroundDrawable(colorDrawable);
                }
            }
        }
    }

    private void listenForDeleteEmpty() {

        // This replaces any key listener set earlier. A later call to setOnKeyListener would in
        // turn replace this one and stop hardware delete reports.
        setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DEL) {

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                        // Reporting only on key down means one press notifies once, not again on
                        // key up. The key listener runs before the view's own key handling, so
                        // length() is read before anything is deleted.
                        if (mDeleteEmptyListener != null && length() == 0) {
                            mDeleteEmptyListener.onDeleteEmpty();
                        }
                    }
                }

                // Returning false leaves the event unconsumed, so normal deletion still runs.
                return false;
            }
        });

    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {

        // Soft keyboards may delete through the input connection rather than through key events,
        // so this wrapper catches those deletes.
        return new SoftDeleteInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    public void setDeleteEmptyListener(DeleteEmptyListener mDeleteEmptyListener) {
        this.mDeleteEmptyListener = mDeleteEmptyListener;
    }

    private class SoftDeleteInputConnection extends InputConnectionWrapper {

        public SoftDeleteInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {

            // notify when a delete arrives with no text before the cursor
            if (getTextBeforeCursor(1, 0).length() == 0) {
                if (mDeleteEmptyListener != null) {
                    mDeleteEmptyListener.onDeleteEmpty();
                }
            }

            // The delete is passed on after the listener is told, so the edit itself proceeds
            // unchanged.
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

    }

    public interface DeleteEmptyListener {
        void onDeleteEmpty();
    }
}
