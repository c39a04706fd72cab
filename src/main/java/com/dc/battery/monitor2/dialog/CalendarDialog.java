/*
 * Shows a BMCalendar in a centred dialog of fixed size, 315 by 280 dp, and passes its clicks on to
 * an OnDateSelectListener. A click on a past date closes the dialog and reports onDateConfirmed. A
 * click on a future date keeps it open and reports onDateChanged. onCreate binds the calendar view
 * and dismiss releases and unbinds it, so setDate needs to be called after onCreate has run and
 * before dismiss.
 */
package com.dc.battery.monitor2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dc.battery.monitor2.tracker.R;
import com.dc.battery.monitor2.ui.BMCalendar;

import app.battery.util.DensityUtil;

import java.util.Date;

public class CalendarDialog extends Dialog implements BMCalendar.DateSelectListener {
    @BindView(R.id.bm_calendar)
    BMCalendar mBmCalendar;

    private Unbinder unbinder;

    private OnDateSelectListener listener;

    public CalendarDialog(@NonNull Context context) {
        // With a theme id of 0, Dialog falls back to the context's default dialog theme.
        this(context, 0);
    }

    private CalendarDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onPastDateClick(int year, int month, int day) {
        // The dialog is dismissed before the listener runs, so the calendar has already been
        // released when onDateConfirmed is called.
        dismiss();
        if (listener != null) {
            listener.onDateConfirmed(year, month, day);
        }
    }

    @Override
    public void onFutureDateClick(int year, int month, int day) {
        if (listener != null) {
            listener.onDateChanged(year, month, day);
        }
    }

    public void setListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    public void setDate(Date date) {
        // A null date selects the current moment.
        if(date==null){
            mBmCalendar.setSelectedDate(new Date(System.currentTimeMillis()));
        }else {
            mBmCalendar.setSelectedDate(date);
        }
    }

    @Override
    public void dismiss() {
        // Release runs before unbinding clears mBmCalendar; a second dismiss finds it and the
        // unbinder null and skips both.
        super.dismiss();
        if (mBmCalendar != null) {
            mBmCalendar.release();
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_calendar);
        unbinder = ButterKnife.bind(this);

        // This registration sends the calendar's past and future date clicks to onPastDateClick
        // and onFutureDateClick.
        mBmCalendar.setOnBMCalendarListener(this);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.calendar_bg));
            WindowManager.LayoutParams attributes = window.getAttributes();

            // Both sizes are given in dp and converted to pixels for the device's density.
            attributes.width = DensityUtil.dp2px(getContext(), 315);
            attributes.height = DensityUtil.dp2px(getContext(), 280);

            window.setAttributes(attributes);
        }
    }

    /**
     * Callbacks for dates picked in the dialog. Year, month and day are passed through from
     * BMCalendar unchanged.
     */
    public interface OnDateSelectListener {
        /**
         * 确定选择日期
         */
        void onDateConfirmed(int year, int month, int day);

        /**
         * 选择日期改变
         */
        void onDateChanged(int year, int month, int day);
    }
}
