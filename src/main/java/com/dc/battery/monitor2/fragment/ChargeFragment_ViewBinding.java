/*
 * Binds the views of a ChargeFragment layout to the fragment's fields and wires three clickable
 * views to the fragment's onViewClicked. The constructor looks up every view in the given root,
 * stores it on the target and keeps the three clickable views in private fields. unbind later
 * clears the target's fields and removes those listeners, and it can run only once per binding. A
 * missing view or a view of the wrong type makes the lookup throw during construction.
 */
package com.dc.battery.monitor2.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.battery.monitor2.tracker.R;
import com.dc.battery.monitor2.ui.StripeProgress;

public class ChargeFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared in unbind; its null value marks a binding that has already
   * been released.
   */
  private ChargeFragment target;

  /**
   * Kept only so unbind can remove the click listener from this view.
   */
  private View retestView;

  private View startTestView;

  private View desView;

  @UiThread
  public ChargeFragment_ViewBinding(final ChargeFragment target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id or it is not an ImageView; the quoted text
    // names the field in that error.
    this.target.mIvRotationPointer = Utils.findRequiredViewAsType(source, R.id.iv_rotation_pointer, "field 'mIvRotationPointer'", ImageView.class);
    this.target.mLlFirstStep = Utils.findRequiredViewAsType(source, R.id.ll_first_step, "field 'mLlFirstStep'", LinearLayout.class);
    this.target.mLlSecondStep = Utils.findRequiredViewAsType(source, R.id.ll_second_step, "field 'mLlSecondStep'", LinearLayout.class);
    this.target.mClChargeResult = Utils.findRequiredViewAsType(source, R.id.cl_charge_result, "field 'mClChargeResult'", ConstraintLayout.class);
    this.target.mFlContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'mFlContainer'", FrameLayout.class);
    View view;
    // The view is looked up once and then cast, so the same instance fills the button field and
    // gets the listener.
    view = Utils.findRequiredView(source, R.id.btn_retest, "field 'mBtnRetest' and method 'onViewClicked'");
    this.target.mBtnRetest = Utils.castView(view, R.id.btn_retest, "field 'mBtnRetest'", Button.class);
    this.retestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All three listeners call the same method with the clicked view, so that method receives
        // whichever view fired.
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_start_test, "field 'mBtnStartTest' and method 'onViewClicked'");
    this.target.mBtnStartTest = Utils.castView(view, R.id.btn_start_test, "field 'mBtnStartTest'", Button.class);
    this.startTestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    this.target.mTvTestTime = Utils.findRequiredViewAsType(source, R.id.tv_test_time, "field 'mTvTestTime'", TextView.class);
    this.target.mTvTestState = Utils.findRequiredViewAsType(source, R.id.tv_test_state, "field 'mTvTestState'", TextView.class);
    this.target.mIdleStripProgress = Utils.findRequiredViewAsType(source, R.id.idle_strip_progress, "field 'mIdleStripProgress'", StripeProgress.class);
    this.target.mTvIdleTestResult = Utils.findRequiredViewAsType(source, R.id.tv_idle_test_result, "field 'mTvIdleTestResult'", TextView.class);
    this.target.mHighStripProgress = Utils.findRequiredViewAsType(source, R.id.high_strip_progress, "field 'mHighStripProgress'", StripeProgress.class);
    this.target.mTvHighTestResult = Utils.findRequiredViewAsType(source, R.id.tv_high_test_result, "field 'mTvHighTestResult'", TextView.class);
    this.target.mTvIdleTestTip = Utils.findRequiredViewAsType(source, R.id.tv_idle_test_tip, "field 'mTvIdleTestTip'", TextView.class);
    // This view only gets a click handler; the fragment has no field for it.
    view = Utils.findRequiredView(source, R.id.iv_des, "method 'onViewClicked'");
    this.desView = view;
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
    ChargeFragment target = this.target;
    // A second unbind call throws here instead of clearing fields on an already released fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvRotationPointer = null;
    target.mLlFirstStep = null;
    target.mLlSecondStep = null;
    target.mClChargeResult = null;
    target.mFlContainer = null;
    target.mBtnRetest = null;
    target.mBtnStartTest = null;
    target.mTvTestTime = null;
    target.mTvTestState = null;
    target.mIdleStripProgress = null;
    target.mTvIdleTestResult = null;
    target.mHighStripProgress = null;
    target.mTvHighTestResult = null;
    target.mTvIdleTestTip = null;

    // Removing the listeners drops the anonymous listeners, and with them their reference to the
    // fragment.
    this.retestView.setOnClickListener(null);
    this.retestView = null;
    this.startTestView.setOnClickListener(null);
    this.startTestView = null;
    this.desView.setOnClickListener(null);
    this.desView = null;
  }
}
