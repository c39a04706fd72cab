/*
 * Binds the banner view of CrankFragment's layout to its field and clears that field in unbind;
 * the constructor throws if the view is missing.
 */
package com.dc.battery.monitor2.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dc.battery.monitor2.tracker.R;
import com.zhpan.bannerview.BannerViewPager;

public class CrankFragment_ViewBinding implements Unbinder {
  private CrankFragment target;

  @UiThread
  public CrankFragment_ViewBinding(CrankFragment target, View source) {
    this.target = target;

    target.banner_view = Utils.findRequiredViewAsType(source, R.id.banner_view, "field 'banner_view'", BannerViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CrankFragment target = this.target;
    // Calling unbind a second time throws, because the first call set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.banner_view = null;
  }
}
