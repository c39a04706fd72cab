/*
 * Connects VoltFragment to its inflated layout. The constructor looks up each bound view by id and
 * stores it in the fragment's field. It then attaches a debouncing click listener to the curve
 * background, logs label and large icon, each forwarding to onViewClicked. The three click views
 * are kept in fields so unbind can detach their listeners; unbind then nulls every field it set,
 * and a second call throws.
 */
package com.dc.battery.monitor2.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.battery.monitor2.tracker.R;
import com.dc.battery.monitor2.ui.CurveSurfaceView;
import com.dc.battery.monitor2.ui.WaveProgressbar;

public class VoltFragment_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run, marking the bindings as released.
   */
  private VoltFragment target;

  private View curveBgView;

  private View logsView;

  private View largeIconView;

  /**
   * Each lookup throws if the id is missing or the view has another type, naming the field or
   * method in the message.
   */
  @UiThread
  public VoltFragment_ViewBinding(final VoltFragment target, View source) {
    this.target = target;

    View view;
    target.mWavePb = Utils.findRequiredViewAsType(source, R.id.wave_pb, "field 'mWavePb'", WaveProgressbar.class);
    target.mTvTestTime = Utils.findRequiredViewAsType(source, R.id.tv_test_time, "field 'mTvTestTime'", TextView.class);
    target.mTvBatteryPower = Utils.findRequiredViewAsType(source, R.id.tv_battery_power, "field 'mTvBatteryPower'", TextView.class);
    target.mIvWaveBg = Utils.findRequiredViewAsType(source, R.id.iv_wave_bg, "field 'mIvWaveBg'", ImageView.class);
    target.mTvTestState = Utils.findRequiredViewAsType(source, R.id.tv_test_state, "field 'mTvTestState'", TextView.class);
    target.mTvVoltage = Utils.findRequiredViewAsType(source, R.id.tv_voltage, "field 'mTvVoltage'", TextView.class);
    target.curveSfv = Utils.findRequiredViewAsType(source, R.id.curve_sfv, "field 'curveSfv'", CurveSurfaceView.class);
    view = Utils.findRequiredView(source, R.id.curve_bg, "method 'onViewClicked'");
    curveBgView = view;
    // Debouncing ignores clicks in quick succession, so rapid taps don't open the history screen
    // or popup twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_logs, "method 'onViewClicked'");
    logsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.large_icon, "method 'onViewClicked'");
    largeIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VoltFragment target = this.target;
    // The target is taken and cleared first, so any later unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWavePb = null;
    target.mTvTestTime = null;
    target.mTvBatteryPower = null;
    target.mIvWaveBg = null;
    target.mTvTestState = null;
    target.mTvVoltage = null;
    target.curveSfv = null;

    // Detaching the listeners drops their references to the fragment.
    curveBgView.setOnClickListener(null);
    curveBgView = null;
    logsView.setOnClickListener(null);
    logsView = null;
    largeIconView.setOnClickListener(null);
    largeIconView = null;
  }
}
