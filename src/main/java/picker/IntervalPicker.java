/*
 * Collects settings through setters, and show builds a new AlertDialog on each call. The labels
 * are each item's text followed by the unit, the title is a padded TextView on the app color, and
 * selectedIndex marks the preselected row. A tap stores the item in picked, tells pickListener and
 * dismisses. The dismiss handler then reports to dismissListener and to callback, which receives
 * picked or null.
 */
package picker;

import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dc.battery.monitor2.tracker.R;

import app.battery.util.DensityUtil;

import java.util.List;

/**
 * Dialog listing the items with their unit, one preselected; a tap reports its index and closes.
 * Every close is reported, picked or not.
 */
public class IntervalPicker<T> {
    private final Context context;
    private List<T> items;
    private String unit = "";
    private String title;
    private int titleColor;
    private int selectedIndex;
    private T picked;
    private AlertDialog dialog;
    private DismissListener dismissListener;
    private PickListener pickListener;
    private SettingCallback callback;

    public IntervalPicker(Context context) {
        this.context = context;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setPickListener(PickListener pickListener) {
        this.pickListener = pickListener;
    }

    public void setCallback(SettingCallback callback) {
        this.callback = callback;
    }

    public void show() {
        // items must be set before show; the labels keep the items' order, so a tapped index maps
        // straight back through items.get.
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            // An item 5 with unit "min" shows as "5 min"; with the default empty unit it shows as
            // "5 " with a trailing space.
            labels[i] = items.get(i) + " " + unit;
        }
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(titleColor);
        titleView.setBackgroundResource(R.color.app_logo_color);
        int padding = DensityUtil.dp2px(context, 16);
        titleView.setPadding(padding, padding, padding, padding);
        // Cleared on each show, so a close without a tap reports null and not the pick from an
        // earlier showing.
        picked = null;
        dialog = new AlertDialog.Builder(context)
                .setCustomTitle(titleView)
                .setSingleChoiceItems(labels, selectedIndex, (d, which) -> {
                    // Stored before dismiss is called, so the dismiss handler already sees the
                    // picked item.
                    picked = items.get(which);
                    if (pickListener != null) pickListener.onFrequencyPicked(which, 0, labels.length);
                    d.dismiss();
                })
                .setOnDismissListener(d -> {
                    if (dismissListener != null) dismissListener.onDismiss();
                    if (callback != null) {
                        callback.onIntervalPickerDismissed(picked);
                        // clearPendingFrequency follows onIntervalPickerDismissed, and only when
                        // that call was given null.
                        if (picked == null) callback.clearPendingFrequency();
                    }
                })
                .show();
    }

    public boolean isShowing() {
        // false until show has been called once, because dialog is still null.
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    public interface DismissListener {
        void onDismiss();
    }

    public interface PickListener {
        /** index: position in the items; the second argument is always 0; total: item count. */
        void onFrequencyPicked(int index, int unused, int total);
    }
}
