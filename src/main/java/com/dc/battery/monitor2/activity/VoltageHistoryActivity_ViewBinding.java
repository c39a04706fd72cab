/*
 * Connects VoltageHistoryActivity's annotated fields and click handler to the views of its layout.
 * The constructor looks up each view by id and stores it in the activity's field. For the five
 * clickable views it installs a listener that forwards to onViewClicked, and it keeps those views
 * so unbind can detach the listeners. unbind clears the activity's fields and listeners and may
 * run only once.
 */
package com.dc.battery.monitor2.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.battery.monitor2.tracker.R;
import com.dc.battery.monitor2.ui.VoltChart;

public class VoltageHistoryActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null afterwards marks the binding as released.
   */
  private VoltageHistoryActivity target;

  /**
   * Views with listeners are kept only so unbind can remove those listeners; the divider and the
   * chart get none.
   */
  private View viewConnectState;

  private View viewHeaderTitle;

  private View viewLeft;

  private View viewRight;

  private View viewSetting;

  /**
   * Each findRequiredView throws if the id is missing from source, and the quoted description
   * names the field and method in its message.
   */
  @UiThread
  public VoltageHistoryActivity_ViewBinding(final VoltageHistoryActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_connect_state, "field 'mTvConnectState' and method 'onViewClicked'");
    target.mTvConnectState = Utils.castView(view, R.id.tv_connect_state, "field 'mTvConnectState'", TextView.class);
    viewConnectState = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession. Every listener
    // here calls the same onViewClicked, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_left, "field 'mIvLeft' and method 'onViewClicked'");
    target.mIvLeft = Utils.castView(view, R.id.iv_left, "field 'mIvLeft'", ImageView.class);
    viewLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_right, "field 'mIvRight' and method 'onViewClicked'");
    target.mIvRight = Utils.castView(view, R.id.iv_right, "field 'mIvRight'", ImageView.class);
    viewRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_header_title, "field 'mTvHeaderTitle' and method 'onViewClicked'");
    target.mTvHeaderTitle = Utils.castView(view, R.id.tv_header_title, "field 'mTvHeaderTitle'", TextView.class);
    viewHeaderTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_setting, "field 'mIvSetting' and method 'onViewClicked'");
    target.mIvSetting = Utils.castView(view, R.id.iv_setting, "field 'mIvSetting'", ImageView.class);
    viewSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The divider and chart are looked up without listeners; the chart lookup also checks its
    // type.
    target.mDivide = Utils.findRequiredView(source, R.id.divide, "field 'mDivide'");
    target.mVoltChart = Utils.findRequiredViewAsType(source, R.id.volt_chart, "field 'mVoltChart'", VoltChart.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Takes the target and then nulls it, so a second unbind throws.
    VoltageHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to its views.
    target.mTvConnectState = null;
    target.mIvLeft = null;
    target.mIvRight = null;
    target.mTvHeaderTitle = null;
    target.mIvSetting = null;
    target.mDivide = null;
    target.mVoltChart = null;

    // Listeners are removed because each anonymous listener holds the activity, and removing them
    // cuts that link from the views.
    viewConnectState.setOnClickListener(null);
    viewConnectState = null;
    viewLeft.setOnClickListener(null);
    viewLeft = null;
    viewRight.setOnClickListener(null);
    viewRight = null;
    viewHeaderTitle.setOnClickListener(null);
    viewHeaderTitle = null;
    viewSetting.setOnClickListener(null);
    viewSetting = null;
  }
}
