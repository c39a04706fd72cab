/*
 * Hosts the settings screen as one container whose content is swapped among settings, description,
 * firmware-upgrade, feedback and record fragments, with currentPage tracking which one is shown.
 * The fragments call back into this activity through their listener interfaces. Each click handler
 * replaces the container's fragment and sets currentPage. Back handling uses that page, the
 * upgrade flag and the picker flag to decide whether to leave, return to settings or close a
 * picker. Two reminder-frequency pickers are built on first use and share one pick callback, which
 * learns which preference to write from pendingFrequencyType, set when a picker opens. When the
 * activity is opened with an upgrade request the settings fragment is never created, so Back and
 * onNext finish the activity instead.
 */
package com.dc.battery.monitor2.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;


import picker.IntervalPicker;
import picker.SettingCallback;

import com.dc.battery.monitor2.base.BaseActivity;
import com.dc.battery.monitor2.fragment.DesFragment;
import com.dc.battery.monitor2.fragment.FeedbackFragment;
import com.dc.battery.monitor2.fragment.FirmUpFragment;
import com.dc.battery.monitor2.fragment.RecordFragment;
import com.dc.battery.monitor2.fragment.SetFragment;
import com.dc.battery.monitor2.service.BleService;
import com.dc.battery.monitor2.tracker.R;
import com.dc.battery.monitor2.ui.devicemanagerview.DeviceDialog;

import app.battery.util.PrefsHelper;
import app.battery.util.SystemHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 设置页
 */
public class SettingActivity extends BaseActivity implements SetFragment.ActionListener,
        IntervalPicker.DismissListener, IntervalPicker.PickListener,
        DesFragment.OnBackClickListener, FirmUpFragment.UpgradeListener, FeedbackFragment.ResetListener,
        SettingCallback, DialogInterface.OnDismissListener {

    /**
     * Which fragment fills the container: 0 settings, 1 description, 2 firmware upgrade, 3
     * feedback, 4 records; onBackPressed treats every non-zero value as a sub-page.
     */
    private int currentPage = 0;
    private SetFragment setFragment;
    private DesFragment desFragment;
    private FirmUpFragment firmUpFragment;
    private FeedbackFragment feedbackFragment;
    /**
     * Set when either frequency picker opens and cleared by the dismiss callbacks; while true on
     * the settings page, Back closes the picker instead of finishing.
     */
    private boolean intervalPickerShowing;
    private FragmentManager fragmentManager;
    /**
     * Reported by FirmUpFragment through onUpgradingChanged; while true, Back only shows a toast,
     * so the upgrade page cannot be left that way.
     */
    private boolean upgradeInProgress;
    /**
     * Both pickers are built on their first click and reused afterwards, and both list the same
     * R.array.IntervalTime items.
     */
    private IntervalPicker<String> dailyIntervalPicker;
    private IntervalPicker<String> abnormalIntervalPicker;
    // 1001: 每日提醒频率, 1002: 异常点提醒频率
    private int pendingFrequencyType = -1;
    /**
     * Message 101 swaps the settings fragment back in and resets currentPage; reset() is the only
     * sender here, posting it with a delay.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 101) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.cl_container, setFragment);
                transaction.commit();
                currentPage = 0;
            }
            return true;
        }
    });

    /**
     * Positive-button action of the Bluetooth prompt: turns Bluetooth on, then shows the device
     * dialog already scanning. It takes the click listener's dialog and which arguments so the
     * lambda can pass them straight through.
     */
    private static void confirmEnableBluetooth(DeviceDialog deviceDialog, DialogInterface dialog, int which) {
        SystemHelper.enableBluetooth();
        deviceDialog.show();
        deviceDialog.setScanning(true);
    }

    /**
     * Negative-button action: the device dialog is still shown, but with scanning off because
     * Bluetooth stays disabled.
     */
    private static void cancelBluetoothPrompt(DeviceDialog deviceDialog, DialogInterface dialog, int which) {
        deviceDialog.show();
        deviceDialog.setScanning(false);
    }

    /**
     * The value is returned to BaseActivity; the layout must contain cl_container, the view every
     * fragment transaction here targets.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void init() {
        // Reads the upgrade request from the launching Intent; a missing isUpgrade extra means
        // false, and missing strings come back null and are passed on unchanged.
        Intent intent = getIntent();
        boolean firmwareUpgrade =
                intent.getBooleanExtra("isUpgrade", false);
        String version = intent.getStringExtra("version");
        String description =
                intent.getStringExtra("upgradeDes");
        String downloadUrl =
                intent.getStringExtra("url");
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // On this path setFragment is never created: Back leaves the activity, as the header's back does.
        if (firmwareUpgrade) {//如果有新固件,固件升级模块
            firmUpFragment = new FirmUpFragment();
            firmUpFragment.setListener(this);
            transaction.add(R.id.cl_container, firmUpFragment);
            transaction.commit();
            //设置固件升级模块固件信息
            firmUpFragment.setUpgradeInfo(version, description, downloadUrl);
            currentPage = 2;
        } else {//进入设置模块
            // Normal entry: currentPage keeps its initial 0.
            setFragment = new SetFragment();
            setFragment.setActionListener(this);
            transaction.add(R.id.cl_container, setFragment);
            transaction.commit();
        }
    }

    @Override
    public void clearPendingFrequency() {
        pendingFrequencyType = -1;
    }

    /**
     * 返回监听
     */
    @Override
    public void onBackClick() {
        // DesFragment's back swaps the settings fragment in directly, without the
        // upgradeInProgress check that onBackPressed makes.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.cl_container, setFragment);
        transaction.commit();
        currentPage = 0;
    }

    /**
     * 设备管理点击回调
     */
    @Override
    public void onDeviceManagerClick() {
        // A fresh DeviceDialog is made on each click; this activity is its dismiss listener, so
        // closing it also clears intervalPickerShowing.
        DeviceDialog dialog = new DeviceDialog(this);
        dialog.setOnDismissListener(this);
        if (SystemHelper.isBluetoothEnabled()) {
            dialog.show();
            dialog.setScanning(true);
        } else {
            // Bluetooth is off, so ask first; either answer still shows the device dialog, through
            // the two helpers above.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.open_bluetooth_tips)
                    .setIcon(R.mipmap.bluetooth_icon)
                    .setTitle(R.string.tips)
                    .setCancelable(true)
                    .setPositiveButton(R.string.confirm, (prompt, which) ->
                            confirmEnableBluetooth(dialog, prompt, which))
                    .setNegativeButton(R.string.cancel, (prompt, which) ->
                            cancelBluetoothPrompt(dialog, prompt, which))
                    .create().show();
        }
    }

    /**
     * 固件升级点击回调
     */
    @Override
    public void onFirmwareUpgradeClick() {
        // Opening the upgrade page needs a live BLE link, read from BleService's static flag.
        if (BleService.connected) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Reuses the fragment created in init, or one made on an earlier visit; otherwise it
            // is created once here.
            if (firmUpFragment == null) {
                firmUpFragment = new FirmUpFragment();
            }
            firmUpFragment.setListener(this);
            transaction.replace(R.id.cl_container, firmUpFragment);
            transaction.commit();
            currentPage = 2;
        } else {
            Toast.makeText(this, getString(R.string.not_connect), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 软件说明点击回调
     */
    @Override
    public void onSoftwareDesClick() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Created once and reused; the back listener is set again on every visit.
        if (desFragment == null) {
            desFragment = new DesFragment();
        }
        desFragment.setBackListener(this);
        transaction.replace(R.id.cl_container, desFragment);
        transaction.commit();
        currentPage = 1;
    }

    /**
     * 意见反馈点击回调
     */
    @Override
    public void onFeedbackClick() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Reused across visits; its reset callback lands in reset(), which returns to settings
        // after a delay.
        if (feedbackFragment == null) {
            feedbackFragment = new FeedbackFragment();
        }
        feedbackFragment.setResetListener(this);
        transaction.replace(R.id.cl_container, feedbackFragment);
        transaction.commit();
        currentPage = 3;
    }

    /**
     * Drive records; a new page each time, since it pages from its own list. Back returns here.
     */
    @Override
    public void onRecordClick() {
        fragmentManager.beginTransaction().replace(R.id.cl_container, new RecordFragment()).commit();
        currentPage = 4;
    }

    /**
     * 重置设置页面
     */
    @Override
    public void reset() {
        // Removing any queued 101 before posting makes repeated resets within 300 ms collapse into
        // one fragment swap, 300 ms after the last call.
        handler.removeMessages(101);
        handler.sendEmptyMessageDelayed(101, 300);
    }

    /**
     * 连接状态点击监听
     */
    @Override
    public void onConnectStateClick() {
        // Tapping the connection state leaves settings entirely.
        finish();
    }

    /**
     * 返回设置页面
     */
    @Override
    public void onNext() {
        // Opened for an upgrade, there is no settings page to return to: leave, as Back does.
        if (setFragment == null) {
            finish();
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.cl_container, setFragment);
        transaction.commit();
        currentPage = 0;
    }

    @Override
    public void onUpgradingChanged(boolean value) {
        upgradeInProgress = value;
    }

    /**
     * Three cases: on the settings page with no picker open, Back finishes; on any sub-page it
     * returns to settings unless an upgrade is running or there is no settings fragment; on the
     * settings page with a picker open it closes that picker.
     */
    @Override
    public void onBackPressed() {
        if (!intervalPickerShowing && currentPage == 0) {//如果是设置页面就退出
            finish();
        } else if (currentPage != 0) {//其他页面返回设置页面
            if (upgradeInProgress) {
                Toast.makeText(this, getString(R.string.upgrade_tip), Toast.LENGTH_SHORT).show();
            } else if (setFragment == null) {
                finish();
            } else {
                // commit() throws IllegalStateException once the activity state has been saved;
                // that failure is printed and ignored, leaving currentPage unchanged.
                try {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.cl_container, setFragment);
                    transaction.commit();
                    currentPage = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The daily picker is checked first; at most one of the two is expected to be open.
            if (dailyIntervalPicker != null && dailyIntervalPicker.isShowing()) {
                dailyIntervalPicker.dismiss();
            } else if (abnormalIntervalPicker != null && abnormalIntervalPicker.isShowing()) {
                abnormalIntervalPicker.dismiss();
            }
        }
    }

    /**
     * Picker dismiss clears the flag, so the next Back on the settings page finishes the activity.
     */
    @Override
    public void onDismiss() {
        intervalPickerShowing = false;
    }

    /**
     * This is the dismiss of the DeviceDialog registered in onDeviceManagerClick; it clears the
     * same flag.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        intervalPickerShowing = false;
    }

    /**
     * 每日电量提醒频率点击
     */
    @Override
    public void onDailyFrequencyClick() {
        if (dailyIntervalPicker == null) {
            dailyIntervalPicker = new IntervalPicker<>(this);
            ArrayList<String> items = new ArrayList<>();
            Collections.addAll(items, getResources().getStringArray(R.array.IntervalTime));
            dailyIntervalPicker.setItems(items);
            dailyIntervalPicker.setUnit(getString(R.string.hour));
            dailyIntervalPicker.setTitle(getString(R.string.set_interval_time));
            dailyIntervalPicker.setTitleColor(getResources().getColor(R.color.white));
        }
        // The value is an index into R.array.IntervalTime. With nothing saved, the daily picker
        // opens on index 3; after a pick of 5 has been stored, it opens on 5.
        int selected = PrefsHelper.getInstance(this).getInt("daily_notify_frequency", 3);
        dailyIntervalPicker.setSelectedIndex(selected);
        dailyIntervalPicker.show();
        intervalPickerShowing = true;
        pendingFrequencyType = 1001;
        // Listeners are set after show() on every open, and pendingFrequencyType is set first, so
        // the shared onFrequencyPicked writes the daily key.
        dailyIntervalPicker.setDismissListener(this);
        dailyIntervalPicker.setPickListener(this);
        dailyIntervalPicker.setCallback(this);
    }

    /**
     * 异常点提醒频率点击
     */
    @Override
    public void onAbnormalFrequencyClick() {
        if (abnormalIntervalPicker == null) {
            abnormalIntervalPicker = new IntervalPicker<>(this);
            ArrayList<String> items = new ArrayList<>();
            Collections.addAll(items, getResources().getStringArray(R.array.IntervalTime));
            abnormalIntervalPicker.setItems(items);
            abnormalIntervalPicker.setUnit(getString(R.string.hour));
            abnormalIntervalPicker.setTitle(getString(R.string.set_interval_time));
            abnormalIntervalPicker.setTitleColor(getResources().getColor(R.color.white));
        }
        // Same flow as the daily picker, but the unsaved default index is 4 and pending type 1002
        // routes the pick to abnormal_notify_frequency.
        int selected = PrefsHelper.getInstance(this).getInt("abnormal_notify_frequency", 4);
        abnormalIntervalPicker.setSelectedIndex(selected);
        abnormalIntervalPicker.show();
        intervalPickerShowing = true;
        pendingFrequencyType = 1002;
        abnormalIntervalPicker.setDismissListener(this);
        abnormalIntervalPicker.setPickListener(this);
        abnormalIntervalPicker.setCallback(this);
    }

    @Override
    public void onFrequencyPicked(int selectedItem, int unit, int total) {
        // Stores selectedItem, the list index, under the key chosen by pendingFrequencyType, then
        // has SetFragment refresh its label; clearing the type first means a further pick before
        // the next open writes nothing.
        switch (pendingFrequencyType) {
            case 1002:
                clearPendingFrequency();
                PrefsHelper.getInstance(SettingActivity.this).put("abnormal_notify_frequency", selectedItem);
                setFragment.refreshAbnormalFrequencyText();
                break;
            case 1001:
                clearPendingFrequency();
                PrefsHelper.getInstance(SettingActivity.this).put("daily_notify_frequency", selectedItem);
                setFragment.refreshDailyFrequencyText();
                break;
            default:
                break;
        }
    }

    /**
     * 提醒频率选择框弹出关闭回调
     */
    @Override
    public void onIntervalPickerDismissed(Object selected) {
        // Clears the picker flag; the selected value passed in is not stored here, because storage
        // happens in onFrequencyPicked.
        if (intervalPickerShowing) {
            intervalPickerShowing = false;
        }
    }
}
