/*
 * ButterKnife binding for UpgradeTipDialog. The constructor fills the dialog's four view fields
 * from the source view and connects clicks on tv_upgrade to onViewClicked; unbind undoes both. If
 * a view is missing or has the wrong type, the lookup throws, and its message names the field.
 */
package com.dc.battery.monitor2.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.battery.monitor2.tracker.R;

public class UpgradeTipDialog_ViewBinding implements Unbinder {
  private UpgradeTipDialog target;

  private View upgradeView;

  @UiThread
  public UpgradeTipDialog_ViewBinding(final UpgradeTipDialog target, View source) {
    this.target = target;

    View view;
    target.mTvDesContent = Utils.findRequiredViewAsType(source, R.id.tv_des_content, "field 'mTvDesContent'", TextView.class);
    target.mTvNewestVersion = Utils.findRequiredViewAsType(source, R.id.tv_newest_version, "field 'mTvNewestVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_upgrade, "field 'mTvUpgrade' and method 'onViewClicked'");
    target.mTvUpgrade = Utils.castView(view, R.id.tv_upgrade, "field 'mTvUpgrade'", TextView.class);
    // The view is kept so that unbind can detach the click listener from it.
    upgradeView = view;
    // The debouncing listener ignores repeated clicks until it re-enables itself on the main
    // thread, so a double tap does not start SettingActivity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mLlUpgradeTipDialog = Utils.findRequiredViewAsType(source, R.id.ll_upgrade_tip_dialog, "field 'mLlUpgradeTipDialog'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UpgradeTipDialog target = this.target;
    // Unbinding a second time throws, so callers must unbind only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvDesContent = null;
    target.mTvNewestVersion = null;
    target.mTvUpgrade = null;
    target.mLlUpgradeTipDialog = null;

    // Removing the listener stops later clicks on the view from reaching a dialog whose view
    // fields are now null.
    upgradeView.setOnClickListener(null);
    upgradeView = null;
  }
}
