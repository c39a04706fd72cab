/*
 * Binds DesFragment's three header views to its fields, routes clicks on the connect-state view to
 * onViewClicked, and undoes both in unbind. Any missing or mistyped view makes the constructor
 * throw.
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

public class DesFragment_ViewBinding implements Unbinder {
  private DesFragment target;

  private View connectStateView;

  @UiThread
  public DesFragment_ViewBinding(final DesFragment target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the text view field and the click listener.
    view = Utils.findRequiredView(source, R.id.tv_connect_state, "field 'mTvConnectState' and method 'onViewClicked'");
    this.target.mTvConnectState = Utils.castView(view, R.id.tv_connect_state, "field 'mTvConnectState'", TextView.class);
    this.connectStateView = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks before they reach the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    this.target.mIvSetting = Utils.findRequiredViewAsType(source, R.id.iv_setting, "field 'mIvSetting'", ImageView.class);
    this.target.mTvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tv_header_title, "field 'mTvHeaderTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DesFragment target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvConnectState = null;
    target.mIvSetting = null;
    target.mTvHeaderTitle = null;

    // The click listener is removed so the view stops holding a reference to the fragment.
    this.connectStateView.setOnClickListener(null);
    this.connectStateView = null;
  }
}
