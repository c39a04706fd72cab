/*
 * Connects MainActivity's annotated fields to its views. The constructor looks up each view by id
 * and assigns it to the target, and unbind clears the same fields and drops the target. Only one
 * unbind is allowed per binding.
 */
package com.dc.battery.monitor2;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dc.battery.monitor2.tracker.R;
import com.dc.battery.monitor2.ui.MyRadioButton;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type. The quoted field name
    // is used in that error message.
    target.mTvConnectState = Utils.findRequiredViewAsType(source, R.id.tv_connect_state, "field 'mTvConnectState'", TextView.class);
    target.mIvSetting = Utils.findRequiredViewAsType(source, R.id.iv_setting, "field 'mIvSetting'", ImageView.class);
    target.mTvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tv_header_title, "field 'mTvHeaderTitle'", TextView.class);
    target.mRg = Utils.findRequiredViewAsType(source, R.id.rg, "field 'mRg'", RadioGroup.class);
    target.mRbVolt = Utils.findRequiredViewAsType(source, R.id.rb_volt, "field 'mRbVolt'", MyRadioButton.class);
    target.mRbCrank = Utils.findRequiredViewAsType(source, R.id.rb_crank, "field 'mRbCrank'", MyRadioButton.class);
    target.mRbCharge = Utils.findRequiredViewAsType(source, R.id.rb_charge, "field 'mRbCharge'", MyRadioButton.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind finds target null and throws instead of silently clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvConnectState = null;
    target.mIvSetting = null;
    target.mTvHeaderTitle = null;
    target.mRg = null;
    target.mRbVolt = null;
    target.mRbCrank = null;
    target.mRbCharge = null;
    target.mProgressBar = null;
  }
}
