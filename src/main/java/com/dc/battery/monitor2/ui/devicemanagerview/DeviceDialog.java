/*
 * Shows a bottom-anchored dialog with two lists of batteries: devices reported by the latest scan,
 * and stored devices the scan did not report. Each time the dialog is shown, the second list is
 * refilled from BatteryInfoDao. A pull-to-refresh posts START_SCAN_MANAGE over EventBus, and the
 * NEAR_SCAN reply splits the stored devices between the two adapters. Row taps switch the current
 * battery, delete taps remove a stored device and pick a replacement, and the edit button toggles
 * rename mode and saves nicknames. The dialog registers on EventBus in onCreate, and dismiss
 * unregisters it and unbinds the views.
 */
package com.dc.battery.monitor2.ui.devicemanagerview;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dc.battery.monitor2.activity.SettingActivity;
import com.dc.battery.monitor2.bean.BMMessage;
import com.dc.battery.monitor2.bean.BatteryInfo;
import com.dc.battery.monitor2.bean.Constants;
import com.dc.battery.monitor2.bean.DevicesBean;
import com.dc.battery.monitor2.service.BleService;
import com.dc.battery.monitor2.tracker.R;
import com.dc.battery.monitor2.ui.SwipeItemLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import app.battery.util.SystemHelper;
import app.battery.util.BatteryBleHelper;
import app.db.BatteryInfoDao;
import app.dialog.WaitDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ble.BleScanner;

/**
 * One instance serves as the refresh listener and as the child-click listener of both adapters, so
 * taps from either list arrive in the same onItemChildClick.
 */
@SuppressLint("NonConstantResourceId")
public class DeviceDialog extends Dialog implements OnRefreshListener, BaseQuickAdapter.OnItemChildClickListener {

	/**
	 * A new animator is created on every scan start, and stopping cancels only the latest one; it
	 * stays null until the first scan, which is why stopScanAnimation checks it.
	 */
	private ObjectAnimator rotateAnimator;
	@BindView(R.id.recycle_near_device)
	RecyclerView nearDevices;
	@BindView(R.id.recycler_not_nearby_devices)
	RecyclerView notNearbyDevices;
	@BindView(R.id.iv_wait)
	ImageView ivWait;
	@BindView(R.id.dialog_layout)
	LinearLayout dialogLayout;
	@BindView(R.id.refresh)
	SmartRefreshLayout refresh;
	private NearDeviceAdapter nearAdapter;
	private NearDeviceAdapter notNearbyAdapter;

	/**
	 * Both adapters share this flag, which is flipped only by the tv_edit click.
	 */
	private boolean editMode = false;
	@BindView(R.id.tv_edit)
	TextView mTvEdit;
	/**
	 * Set in onCreate and nulled in dismiss, so a second dismiss skips unbind, which would
	 * otherwise throw "Bindings already cleared".
	 */
	private Unbinder unbinder;

	/**
	 * Callers always get the ActionSheetDialogStyle theme, because the themed constructor is
	 * private.
	 */
	public DeviceDialog(@NonNull Context context) {
		this(context, R.style.ActionSheetDialogStyle);
	}


	private DeviceDialog(@NonNull Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_device);

		// Anchors the window to the bottom, full width, with height following the content.
		Window window = getWindow();
		Objects.requireNonNull(window);
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.setAttributes(lp);
		// Binding must come after setContentView because the views are looked up in that layout,
		// and before initRecyclerViews, which uses the bound fields.
		unbinder = ButterKnife.bind(this);


		initRecyclerViews();
		// Registration comes after the adapters exist, so a NEAR_SCAN event cannot arrive while
		// they are still null.
		EventBus.getDefault().register(this);
	}

	private void initRecyclerViews() {
		nearDevices.setHasFixedSize(true);
		nearDevices.setLayoutManager(new LinearLayoutManager(getContext()));
		nearDevices.addItemDecoration(new DeviceDividerDecoration(getContext()));
		nearDevices.addOnItemTouchListener(
				new SwipeItemLayout.OnSwipeItemTouchListener(getContext()));
		// Both adapters start without data; show and the NEAR_SCAN handler fill them later.
		nearAdapter = new NearDeviceAdapter(null);
		nearAdapter.setOnItemChildClickListener(this);
		nearDevices.setAdapter(nearAdapter);

		notNearbyDevices.setHasFixedSize(true);
		notNearbyDevices.setLayoutManager(new LinearLayoutManager(getContext()));
		notNearbyDevices.addItemDecoration(new DeviceDividerDecoration(getContext()));
		notNearbyDevices.addOnItemTouchListener(
				new SwipeItemLayout.OnSwipeItemTouchListener(getContext()));
		notNearbyAdapter = new NearDeviceAdapter(null);
		notNearbyAdapter.setOnItemChildClickListener(this);
		notNearbyDevices.setAdapter(notNearbyAdapter);
		refresh.setOnRefreshListener(this);
	}

	@Override
	public void onRefresh(@NonNull RefreshLayout refreshLayout) {
		// With Bluetooth off, no scan is requested: a toast is shown and the pull indicator closes
		// after 100 ms.
		if (!SystemHelper.isBluetoothEnabled()) {
			ToastUtils.showShort(R.string.ble_is_close);
			refresh.finishRefresh(100);
		} else {
			setScanning(true);
		}
	}

	@Override
	public void show() {
		super.show();
		// The not-nearby list is reset to every stored device on each show, and the near list
		// keeps the result of the previous scan until a new NEAR_SCAN arrives.
		showNotNearDevices();
	}

	/**
	 * Starting posts START_SCAN_MANAGE alongside the animation; stopping only ends the animation
	 * and the pull indicator, and is also triggered by a NEAR_SCAN result.
	 */
	public void setScanning(boolean scanning) {
		if (scanning) {
			startScanAnimation(ivWait);
			EventBus.getDefault().post(new BMMessage<>(Constants.START_SCAN_MANAGE, null));
			LogUtils.i("进行扫描动画");
		} else {
			stopScanAnimation();
			LogUtils.i("不进行扫描动画");
		}
	}

	/**
	 * Runs after the previous device has been disconnected; saves the new address before posting
	 * CHANGE_CURRENT_BATTERY so listeners read the new selection.
	 */
	private void connectDevice(WaitDialog waitDialog, DevicesBean item) {
		waitDialog.dismiss();
		BatteryBleHelper.saveLastMacAddress(getContext(), item.deviceMac);
		EventBus.getDefault().post(new BMMessage<>(Constants.CHANGE_CURRENT_BATTERY, item));
		// The delayed call can run after the dialog has already closed; SettingActivity is
		// finished only if the dialog is still visible.
		if (isShowing()){
			ActivityUtils.finishActivity(SettingActivity.class);
		}
		dismiss();
	}

	private void startScanAnimation(View view) {
		dialogLayout.setVisibility(View.VISIBLE);
		// Rotating to 359 rather than 360 keeps the repeated loop from showing the 0/360 position
		// twice.
		rotateAnimator = ObjectAnimator.ofFloat(view, "rotation", 0.0F, 359.0F);
		rotateAnimator.setDuration(800);
		rotateAnimator.setInterpolator(new LinearInterpolator());
		rotateAnimator.setRepeatCount(Animation.INFINITE);
		rotateAnimator.start();
	}

	private void stopScanAnimation(){
		// Hides the layout holding the spinning image and closes the pull indicator, if it is
		// still bound.
		dialogLayout.setVisibility(View.GONE);
		if (null != rotateAnimator) {
			rotateAnimator.cancel();
		}
		if (refresh != null) {
			refresh.finishRefresh();
		}
	}

	@Override
	public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
		switch (view.getId()) {
			case R.id.layout:
				// Tapping the device that is already saved does nothing; only a different address
				// switches the selection.
				String address = BatteryBleHelper.getLastMacAddress(getContext());
				DevicesBean item = (DevicesBean) adapter.getItem(position);
				if (item != null && !address.equals(item.deviceMac)) {
					// When connected, scanning is disabled and the current link is dropped, then
					// the switch happens 1000 ms later behind a WaitDialog, so the disconnect gets
					// time before the new device is announced.
					if (BleService.connected) {
						BleScanner.getInstance().setEnabled(false);
						BleService.currentDevice.bleConnection.disconnect();

						WaitDialog waitDialog = new WaitDialog(getContext());
						waitDialog.show();
						new Handler().postDelayed(() -> connectDevice(waitDialog, item), 1000);

					} else {
						// When nothing is connected, the switch is immediate and needs no wait.
						ActivityUtils.finishActivity(SettingActivity.class);
						BatteryBleHelper.saveLastMacAddress(getContext(), item.deviceMac);
						EventBus.getDefault().post(new BMMessage<>(Constants.CHANGE_CURRENT_BATTERY, item));
						dismiss();
					}
				}
				break;
			case R.id.delete:
				// Deleting the saved device first picks a replacement: the first near device, else
				// the first not-nearby one, else an empty address with a null CHANGE_CURRENT_BATTERY
				// payload. When connected this choice runs 500 ms after disconnecting.
				address = BatteryBleHelper.getLastMacAddress(getContext());
				// Storage deletion and row removal come first, for every delete tap, so the
				// replacement is never the deleted device.
				String deletedMac = ((DevicesBean) adapter.getData().get(position)).deviceMac;
				BatteryInfoDao.getInstance().deleteByMac(deletedMac);
				adapter.remove(position);
				// The address comparison ignores case, and only deleting the saved device triggers
				// the replacement; deleting any other row leaves the selection untouched.
				if(address.equalsIgnoreCase(deletedMac)) {
					if (BleService.connected) {
						BleScanner.getInstance().setEnabled(false);
						BleService.currentDevice.bleConnection.disconnect();

						WaitDialog waitDialog = new WaitDialog(getContext());
						waitDialog.show();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								waitDialog.dismiss();
								if (nearAdapter.getData().size() > 0) {
									BatteryBleHelper.saveLastMacAddress(getContext(), nearAdapter.getData().get(0).deviceMac);
									EventBus.getDefault().post(new BMMessage<>(Constants.CHANGE_CURRENT_BATTERY, nearAdapter.getData().get(0)));
								} else if (notNearbyAdapter.getData().size() > 0) {
									BatteryBleHelper.saveLastMacAddress(getContext(), notNearbyAdapter.getData().get(0).deviceMac);
									EventBus.getDefault().post(new BMMessage<>(Constants.CHANGE_CURRENT_BATTERY, notNearbyAdapter.getData().get(0)));
								} else {
									BatteryBleHelper.saveLastMacAddress(getContext(), "");
									EventBus.getDefault().post(new BMMessage<>(Constants.CHANGE_CURRENT_BATTERY, null));
								}
							}
						}, 500);

					} else {
						if(nearAdapter.getData().size() > 0){
							BatteryBleHelper.saveLastMacAddress(getContext(), nearAdapter.getData().get(0).deviceMac);
							EventBus.getDefault().post(new BMMessage<>(Constants.CHANGE_CURRENT_BATTERY, nearAdapter.getData().get(0)));
						}else if(notNearbyAdapter.getData().size() > 0){
							BatteryBleHelper.saveLastMacAddress(getContext(), notNearbyAdapter.getData().get(0).deviceMac);
							EventBus.getDefault().post(new BMMessage<>(Constants.CHANGE_CURRENT_BATTERY, notNearbyAdapter.getData().get(0)));
						}else{
							BatteryBleHelper.saveLastMacAddress(getContext(), "");
							EventBus.getDefault().post(new BMMessage<>(Constants.CHANGE_CURRENT_BATTERY, null));
						}

					}
					// Refreshes the tapped list so the connected mark follows the new selection.
					adapter.notifyDataSetChanged();
				}
				break;
		}
	}

	private void showNotNearDevices() {
		LogUtils.i("showNotNearDevices: show not nearby -------");
		// setNewData replaces the whole list with all stored devices.
		notNearbyAdapter.setNewData(loadDevices());
	}

	private List<DevicesBean> loadDevices() {
		// Each stored BatteryInfo becomes a DevicesBean carrying only its address and name, in the
		// order getAll returns them.
		List<BatteryInfo> batteryInfos = BatteryInfoDao.getInstance().getAll();
		List<DevicesBean> result = new ArrayList<>();
		for(BatteryInfo batteryInfo : batteryInfos){
			DevicesBean devicesBean = new DevicesBean();
			devicesBean.deviceMac = batteryInfo.batteryMac;
			devicesBean.deviceName = batteryInfo.batteryName;
			result.add(devicesBean);
		}
		return result;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(BMMessage message) {
		// Scan results take the stored name of any stored device that equals them; those devices
		// then leave the not-nearby list. For example, stored A, B, C and scan B, D give near B
		// (stored name), D and not-nearby A, C, whenever DevicesBean.equals matches B.
		if (message.type == Constants.NEAR_SCAN) {
			stopScanAnimation();
			List<DevicesBean> data = (List<DevicesBean>) message.data;
			List<DevicesBean> list = loadDevices();
			if(data != null && data.size() > 0){
				for(DevicesBean devicesBean : data){
					if(list.contains(devicesBean)){
						int index = list.indexOf(devicesBean);
						devicesBean.deviceName = list.get(index).deviceName;
					}
				}
			}
			nearAdapter.replaceData(data);
			list.removeAll(data);
			notNearbyAdapter.replaceData(list);
		}
	}

	@Override
	public void dismiss() {
		// Unregistering before super.dismiss stops scan results from reaching views that are about
		// to be unbound.
		EventBus.getDefault().unregister(this);
		if (unbinder != null){
			unbinder.unbind();
			unbinder = null;
		}
		super.dismiss();
	}

	/**
	 * 编辑
	 * @param view view
	 */
	@OnClick(R.id.tv_edit)
	public void onClick(View view) {
		if (view.getId() == R.id.tv_edit) {
			// Leaving edit mode saves every row whose typed nickname is non-empty and differs,
			// ignoring case, from its current name, inserting when the address is not yet stored,
			// then posts MODIFY_BATTERY_NAME.
			editMode = !editMode;
			if (editMode) {
				// The button label shows the action the next tap will perform: complete while
				// editing, edit otherwise.
				mTvEdit.setText(getContext().getString(R.string.complete));
			} else {
				mTvEdit.setText(getContext().getString(R.string.edit));
			}
			// Switching the mode rebinds every row of both lists, swapping the name text for the
			// edit box or back.
			nearAdapter.setEditMode(editMode);
			notNearbyAdapter.setEditMode(editMode);
			if (!editMode) {
				List<DevicesBean> nearDeviceData = nearAdapter.getData();
				for (DevicesBean devicesBean : nearDeviceData) {
					if (!TextUtils.isEmpty(devicesBean.nickName) &&
							!devicesBean.nickName.equalsIgnoreCase(devicesBean.deviceName)) {
						BatteryInfo info = new BatteryInfo();
						info.batteryMac = devicesBean.deviceMac;
						info.batteryName = devicesBean.nickName;
						BatteryInfoDao dao = BatteryInfoDao.getInstance();
						// The third save argument is false for an address already stored and true
						// for a new one, so a scanned but unsaved device gains a stored record
						// when renamed.
						if(dao.exists(devicesBean.deviceMac)){
							dao.save(devicesBean.deviceMac, info, false);
						}else{
							dao.save(devicesBean.deviceMac, info, true);
						}
						// The row's displayed name is updated in memory so that, after the notify
						// below, rows show the new name without reloading from storage.
						devicesBean.deviceName = info.batteryName;
					}
				}
				List<DevicesBean> notNearDeviceData = notNearbyAdapter.getData();
				for (DevicesBean devicesBean : notNearDeviceData) {
					if (!TextUtils.isEmpty(devicesBean.nickName) &&
							!devicesBean.nickName.equalsIgnoreCase(devicesBean.deviceName)) {
						BatteryInfo info = new BatteryInfo();
						info.batteryMac = devicesBean.deviceMac;
						info.batteryName = devicesBean.nickName;
						BatteryInfoDao dao = BatteryInfoDao.getInstance();
						if(dao.exists(devicesBean.deviceMac)){
							dao.save(devicesBean.deviceMac, info, false);
						}else{
							dao.save(devicesBean.deviceMac, info, true);
						}
						devicesBean.deviceName = info.batteryName;
					}
				}
				nearAdapter.notifyDataSetChanged();
				notNearbyAdapter.notifyDataSetChanged();
				// Other screens are told that names changed; this is posted on every exit from
				// edit mode, even when nothing was saved.
				EventBus.getDefault().post(new BMMessage<>(Constants.MODIFY_BATTERY_NAME));
			}
		}
	}
}
