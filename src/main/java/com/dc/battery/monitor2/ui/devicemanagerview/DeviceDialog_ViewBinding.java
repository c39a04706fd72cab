/*
 * Connects DeviceDialog's annotated fields to views inside the given source view and routes taps
 * on tv_edit to the dialog's onClick. ButterKnife.bind in the dialog creates it, and unbind clears
 * every field it set and detaches the click listener.
 */
package com.dc.battery.monitor2.ui.devicemanagerview;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.battery.monitor2.tracker.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class DeviceDialog_ViewBinding implements Unbinder {

	private DeviceDialog target;

	/**
	 * The clicked view is kept so that unbind can remove its listener after the target fields are
	 * cleared.
	 */
	private View clickedView;

	@UiThread
	public DeviceDialog_ViewBinding(DeviceDialog target, View source) {
		this.target = target;

		// A required lookup fails, citing the quoted field and method, when the layout lacks that
		// id.
		View view = Utils.findRequiredView(source,
				R.id.tv_edit,
				"field 'mTvEdit' and method 'onClick'");
		target.mTvEdit = Utils.castView(view,
				R.id.tv_edit,
				"field 'mTvEdit'",
				TextView.class);
		clickedView = view;
		// The debouncing listener ignores taps that follow too closely after one already handled,
		// so edit mode is not toggled twice by a double tap.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});

		target.nearDevices = Utils.findRequiredViewAsType(source,
				R.id.recycle_near_device,
				"field 'nearDevices'",
				RecyclerView.class);
		target.notNearbyDevices = Utils.findRequiredViewAsType(source,
				R.id.recycler_not_nearby_devices,
				"field 'notNearbyDevices'",
				RecyclerView.class);
		target.ivWait = Utils.findRequiredViewAsType(source,
				R.id.iv_wait,
				"field 'ivWait'",
				ImageView.class);
		target.dialogLayout = Utils.findRequiredViewAsType(source,
				R.id.dialog_layout,
				"field 'dialogLayout'",
				LinearLayout.class);
		target.refresh = Utils.findRequiredViewAsType(source,
				R.id.refresh,
				"field 'refresh'",
				SmartRefreshLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		DeviceDialog target = this.target;
		// Unbinding twice throws; the target is nulled first, so a failed second call leaves
		// nothing half cleared.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTvEdit = null;
		target.nearDevices = null;
		target.notNearbyDevices = null;
		target.ivWait = null;
		target.dialogLayout = null;
		target.refresh = null;

		clickedView.setOnClickListener(null);
		clickedView = null;
	}
}
