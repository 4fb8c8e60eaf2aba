// Stand-in for the com.home.switchlib SwitchButton library (not served): a plain CompoundButton toggle.
package com.home.switchlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class SwitchButton extends CompoundButton {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the state without a slide animation (there is none here); listeners are told as by setChecked. */
    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
    }
}
