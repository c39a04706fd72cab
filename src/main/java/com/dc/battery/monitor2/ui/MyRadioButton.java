/*
 * Makes a radio button ignore clicks while a sync flag is set. When setSynchronize(true) is in
 * effect, performClick shows the is_synchronize message and returns true, so the click counts as
 * handled but the checked state never changes. Clearing the flag restores normal clicks.
 */
package com.dc.battery.monitor2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dc.battery.monitor2.tracker.R;

public class MyRadioButton extends RadioButton {

    private boolean synchronizing;

    public MyRadioButton(Context context) {
        this(context, null);
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.radioButtonStyle);
    }

    public MyRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        if (synchronizing) {
            Toast.makeText(getContext(), getContext().getString(R.string.is_synchronize), Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.performClick();
    }

    public void setSynchronize(boolean synchronize) {
        this.synchronizing = synchronize;
    }
}
