/*
 * Looks up the list, its container and the empty text by id when the record fragment's view is
 * bound. Each lookup throws if the layout lacks that id.
 */
package com.dc.battery.monitor2.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dc.battery.monitor2.tracker.R;

/**
 * Binds the list, its container and the empty text; unbind nulls them, which is why handleData
 * checks for null.
 */
public class RecordFragment_ViewBinding implements Unbinder {
  private RecordFragment target;

  @UiThread
  public RecordFragment_ViewBinding(RecordFragment target, View source) {
    this.target = target;

    target.mRecordRecycler = Utils.findRequiredViewAsType(source, R.id.record_recycler, "field 'mRecordRecycler'", RecyclerView.class);
    target.mFlContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'mFlContainer'", FrameLayout.class);
    target.mTvNoData = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'mTvNoData'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordFragment target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecordRecycler = null;
    target.mFlContainer = null;
    target.mTvNoData = null;
  }
}
