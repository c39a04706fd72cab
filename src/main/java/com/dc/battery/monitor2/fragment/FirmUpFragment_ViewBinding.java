/*
 * Connects the firmware fragment's fields to views from its layout and routes taps on the
 * connection-state text to onViewClicked. unbind clears the same fields so no views are kept after
 * the view is destroyed.
 */
package com.dc.battery.monitor2.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.battery.monitor2.tracker.R;

public class FirmUpFragment_ViewBinding implements Unbinder {
  private FirmUpFragment target;

  private View viewConnectState;

  @UiThread
  public FirmUpFragment_ViewBinding(final FirmUpFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks the id, and the text names the field and method
    // for the error.
    view = Utils.findRequiredView(source, R.id.tv_connect_state, "field 'mTvConnectState' and method 'onViewClicked'");
    target.mTvConnectState = Utils.castView(view, R.id.tv_connect_state, "field 'mTvConnectState'", TextView.class);
    viewConnectState = view;
    // The debouncing listener drops a tap that arrives too close to the one before, so a quick
    // double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mIvSetting = Utils.findRequiredViewAsType(source, R.id.iv_setting, "field 'mIvSetting'", ImageView.class);
    target.mTvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tv_header_title, "field 'mTvHeaderTitle'", TextView.class);
    target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mTvVersion'", TextView.class);
    target.mBtnNoUpgrade = Utils.findRequiredViewAsType(source, R.id.btn_no_upgrade, "field 'mBtnNoUpgrade'", Button.class);
    target.mVsUpgradeContent = Utils.findRequiredViewAsType(source, R.id.vs_upgrade_content, "field 'mVsUpgradeContent'", ViewStub.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FirmUpFragment target = this.target;
    // A second unbind fails at once instead of silently clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvConnectState = null;
    target.mIvSetting = null;
    target.mTvHeaderTitle = null;
    target.mTvVersion = null;
    target.mBtnNoUpgrade = null;
    target.mVsUpgradeContent = null;

    // The click listener is removed so the view no longer holds a reference back to the fragment.
    viewConnectState.setOnClickListener(null);
    viewConnectState = null;
  }
}
