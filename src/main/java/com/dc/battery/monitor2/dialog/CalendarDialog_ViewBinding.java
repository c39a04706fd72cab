/*
 * ButterKnife binding for CalendarDialog. The constructor finds the required bm_calendar view and
 * stores it in mBmCalendar, and unbind sets that field back to null. A second unbind throws
 * IllegalStateException, which is why CalendarDialog sets its unbinder to null after it calls
 * unbind.
 */
package com.dc.battery.monitor2.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dc.battery.monitor2.tracker.R;
import com.dc.battery.monitor2.ui.BMCalendar;

public class CalendarDialog_ViewBinding implements Unbinder {
  private CalendarDialog target;

  @UiThread
  public CalendarDialog_ViewBinding(CalendarDialog target, View source) {
    this.target = target;

    target.mBmCalendar = Utils.findRequiredViewAsType(source, R.id.bm_calendar, "field 'mBmCalendar'", BMCalendar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CalendarDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBmCalendar = null;
  }
}
