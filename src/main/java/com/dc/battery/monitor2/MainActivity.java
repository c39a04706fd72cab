/*
 * Runs the app's main screen: three tab fragments swapped in one container, a header with the
 * current battery's name and a connection icon, a connect/disconnect control and a settings
 * button. onCreate binds the views and calls init, which starts StartupHelper's permission request
 * and update check before the views are built. Each onResume walks a permission chain (fine
 * location, then on API 31+ the Bluetooth permissions) that ends by posting LOCATION_RESTART.
 * After onStartupDone starts BleService and registers for BMMessage events, onMessageEvent drives
 * the icon, the title, the first-sync progress bar and one shared wait dialog. It reads and resets
 * static state held in BleService and BatteryBleHelper, and the onStage, onProgress and onFinished
 * callbacks reuse the same wait dialog.
 */
package com.dc.battery.monitor2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dc.battery.monitor2.activity.SettingActivity;
import com.dc.battery.monitor2.base.BaseFragment;
import com.dc.battery.monitor2.bean.BMMessage;
import com.dc.battery.monitor2.bean.Constants;
import com.dc.battery.monitor2.bean.FirmUpResponse;
import com.dc.battery.monitor2.dialog.UpgradeTipDialog;
import com.dc.battery.monitor2.fragment.ChargeFragment;
import com.dc.battery.monitor2.fragment.CrankFragment;
import com.dc.battery.monitor2.fragment.VoltFragment;
import com.dc.battery.monitor2.service.BleService;
import com.dc.battery.monitor2.tracker.R;
import com.dc.battery.monitor2.ui.MyRadioButton;
import com.umeng.analytics.MobclickAgent;

import app.db.BatteryInfoDao;
import app.dialog.ConfirmDialog;
import app.dialog.WaitDialog;
import listener.PermissionCallback;
import permission.PermissionUtils;
import app.ui.DescriptionPopup;
import app.ble.BleScanner;
import startup.StartupHelper;
import app.battery.util.BatteryBleHelper;
import app.battery.util.DensityUtil;
import app.battery.util.SystemHelper;
import app.view.callback.UpgradeView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main screen with three tabs (volt, crank, charge), a connect/disconnect control and a settings
 * button. It reacts to BMMessage events posted on the EventBus. Registration happens only in
 * onStartupDone, so no events arrive before that callback.
 */
public class MainActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, UpgradeView {
    /**
     * The bound views below are filled in by ButterKnife.bind in onCreate and set back to null by
     * unbind in onDestroy, so they are only usable between those two calls.
     */
    @BindView(R.id.tv_connect_state)
    TextView mTvConnectState;
    @BindView(R.id.iv_setting)
    ImageView mIvSetting;
    @BindView(R.id.tv_header_title)
    TextView mTvHeaderTitle;
    @BindView(R.id.rg)
    RadioGroup mRg;
    @BindView(R.id.rb_volt)
    MyRadioButton mRbVolt;
    @BindView(R.id.rb_crank)
    MyRadioButton mRbCrank;
    @BindView(R.id.rb_charge)
    MyRadioButton mRbCharge;

    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    /**
     * Assigned in initViews. onCheckedChanged relies on it, and no tab change can reach that
     * listener before initViews has run.
     */
    private FragmentManager fragmentManager;
    /**
     * Each tab fragment is created on first use and then kept, so switching tabs hides and shows
     * the same instance instead of rebuilding it.
     */
    private VoltFragment voltFragment;
    private CrankFragment crankFragment;
    private ChargeFragment chargeFragment;
    private Unbinder unbinder;
    /**
     * While non-null, back dismisses this popup instead of leaving the screen. Set it back to null
     * with setBackPressHandler to restore normal back handling.
     */
    public DescriptionPopup backPressHandler;
    /**
     * Static flag, so it outlives this instance and is visible to other classes. While true, the
     * settings screen is blocked. It is set by sync start (SYNCHRONIZE_START) and cleared by sync
     * end, sync failure, or a disconnect in workMode SYNCHRONIZE_FOR_FIRST.
     */
    public static boolean isSynchronizing;
    /**
     * The 4-second timer started by a connect tap, which closes the wait dialog. It is disposed
     * before a new one starts and in onDestroy.
     */
    private Disposable timerDisposable;
    /**
     * Created once and reused for the connect, first-sync, compatibility and startup stage
     * messages, so only one wait dialog is ever on screen.
     */
    private WaitDialog waitDialog;
    /**
     * Each dialog is built on first need and cached, so later calls only show it again.
     */
    private AlertDialog bluetoothDialog, bleDialog, locationDialog;
    /**
     * Null until onStage runs.
     */
    private String stageText;

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 禁用屏幕旋转
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding must happen before init, because initViews and the dialogs it triggers use the
        // bound views right away.
        unbinder = ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) unbinder.unbind();
        // Disposing the pending timer stops its dismissWaitDialog call from running after the
        // activity is gone.
        if (timerDisposable != null && !timerDisposable.isDisposed()) timerDisposable.dispose();
        dismissBluetoothDialog();
        // unregister is called even if onStartupDone never registered this activity. Stopping
        // the service here means BLE work does not outlive the main screen.
        EventBus.getDefault().unregister(this);
        stopService(new Intent(this, BleService.class));
    }

    /**
     * 判断蓝牙权限并选择是否弹框说明
     */
    private void checkBlePermission() {
        // On API 31 and up, scanning and connecting need the runtime Bluetooth permissions. Below
        // that, or once granted, LOCATION_RESTART is posted straight away.
        if (!PermissionUtils.isGranted(this, Manifest.permission.BLUETOOTH_CONNECT) && Build.VERSION.SDK_INT >= 31) {
            // Not cancelable, so the only way out is the confirm button, which starts the system
            // permission request for both scan and connect.
            if (bleDialog == null) {
                bleDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.ble_permission_title)
                        .setMessage(R.string.ble_permission_content)
                        .setCancelable(false)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionUtils.init(MainActivity.this)
                                        .permissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
                                        .request(new PermissionCallback() {
                                            @Override
                                            public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                                                // Both Bluetooth permissions granted completes the
                                                // chain. On API 33+ notification permission is then
                                                // requested with no callback, so its outcome does
                                                // not change anything here.
                                                if (allGranted) {
                                                    EventBus.getDefault().post(new BMMessage(Constants.LOCATION_RESTART));
                                                    if (Build.VERSION.SDK_INT >= 33 && !PermissionUtils.isGranted(MainActivity.this, Manifest.permission.POST_NOTIFICATIONS)) {
                                                        PermissionUtils.init(MainActivity.this).permissions(Manifest.permission.POST_NOTIFICATIONS).request(null);
                                                    }
                                                } else {
                                                    // On denial the user is sent to this app's system
                                                    // details page, and openAppSettings also closes the
                                                    // explanation dialog.
                                                    ToastUtils.showShort(R.string.no_scan_permission);
                                                    openAppSettings(bleDialog);
                                                }
                                            }
                                        });
                            }
                        })
                        .create();
            }
            bleDialog.show();
        } else {
            EventBus.getDefault().post(new BMMessage(Constants.LOCATION_RESTART));
        }
    }

    /**
     * 判断定位权限并选择是否弹框说明
     */
    private void checkLocationPermission() {
        // Start of the permission chain, called on every onResume. When fine location is already
        // granted it goes straight to the Bluetooth check, so with everything granted each resume
        // posts LOCATION_RESTART once.
        if (!PermissionUtils.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (locationDialog == null) {
                locationDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.location_title)
                        .setMessage(R.string.location_content)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionUtils.init(MainActivity.this)
                                        .permissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                                        .request(new PermissionCallback() {
                                            @Override
                                            public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                                                if (allGranted) {
                                                    // Below API 31, location alone is enough for BLE
                                                    // scanning, so LOCATION_RESTART is posted directly. From API 31
                                                    // the Bluetooth permissions are checked next.
                                                    if (Build.VERSION.SDK_INT < 31) {
                                                        EventBus.getDefault().post(new BMMessage(Constants.LOCATION_RESTART));
                                                    } else {
                                                        checkBlePermission();
                                                    }
                                                    // Background location is asked for only after
                                                    // foreground location is granted, on API 29+. It is
                                                    // requested with no callback, and a denial does not
                                                    // stop the chain.
                                                    if (Build.VERSION.SDK_INT >= 29) {
                                                        PermissionUtils.init(MainActivity.this).permissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION).request(null);
                                                    }
                                                } else {
                                                    // Same denial handling as the Bluetooth case: a
                                                    // toast, then this app's settings page, with the
                                                    // location dialog dismissed.
                                                    ToastUtils.showShort(R.string.no_location_permission);
                                                    openAppSettings(locationDialog);
                                                }
                                            }
                                        });
                            }
                        }).create();
            }
            locationDialog.show();
        } else {
            checkBlePermission();
        }
    }

    private void dismissBluetoothDialog() {
        if (bluetoothDialog != null && bluetoothDialog.isShowing()) {
            bluetoothDialog.dismiss();
        }
    }

    /**
     * Marks all three tab buttons as syncing. It is turned on at first-sync start and turned off
     * by disableRadioSync on sync end, sync failure or a disconnect during first sync.
     */
    private void enableRadioSync() {
        mRbVolt.setSynchronize(true);
        mRbCrank.setSynchronize(true);
        mRbCharge.setSynchronize(true);
    }

    private void disableRadioSync() {
        mRbVolt.setSynchronize(false);
        mRbCrank.setSynchronize(false);
        mRbCharge.setSynchronize(false);
    }

    /**
     * Builds a "package:" URI for this app so the system opens its own details page, where the
     * user can grant permissions by hand. The dialog may be null.
     */
    private void openAppSettings(AlertDialog dialog) {
        Uri uri = Uri.parse("package:" + getPackageName());
        Intent settingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        startActivity(settingIntent);
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Runs once from init. The first-launch tip comes first, then the header reflects the state
     * already held in BleService and the saved device.
     */
    private void initViews() {
        showBluetoothTipsOnce();
        // BleService.connected is static, so a connection made before this activity was created is
        // shown correctly.
        updateConnectIcon(BleService.connected);
        refreshDeviceTitle();
        // The volt tab is checked before the listener is attached, so no onCheckedChanged fires
        // for it. That is why the volt fragment is added by hand just below.
        mRg.check(R.id.rb_volt);
        mRg.setOnCheckedChangeListener(this);
        mTvConnectState.setOnClickListener(this);
        mIvSetting.setOnClickListener(this);
        if (fragmentManager == null) fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        voltFragment = new VoltFragment();
        transaction.add(R.id.main_container, voltFragment);
        transaction.commit();
    }

    /**
     * 打开蓝牙按钮的点击回调
     */
    private static void confirmEnableBluetooth(DialogInterface dialog, int which) {
        // Used as the positive-button handler of the Bluetooth tip. Both arguments are ignored,
        // and the dialog closes by itself after the click.
        SystemHelper.enableBluetooth();
    }

    /**
     * 显示蓝牙提示对话框
     */
    private void showBluetoothTips() {
        // On API 31+ without BLUETOOTH_SCAN no tip is shown, because the permission dialogs from
        // onResume have to be answered first.
        if (Build.VERSION.SDK_INT >= 31 && !PermissionUtils.isGranted(this, Manifest.permission.BLUETOOTH_SCAN)) {
            return;
        }
        if (bluetoothDialog == null) {
            bluetoothDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.open_bluetooth_tips)
                    .setIcon(R.mipmap.bluetooth_icon)
                    .setTitle(R.string.tips)
                    .setCancelable(true)
                    .setPositiveButton(R.string.open_bluetooth_bt, (dialog, which) -> confirmEnableBluetooth(dialog, which))
                    .create();
        }
        bluetoothDialog.show();
    }

    /**
     * 刷新设备标题
     */
    private void refreshDeviceTitle() {
        // Title fallback order: no saved MAC shows the app name, a MAC with no stored name shows
        // the MAC itself, and otherwise the stored battery name. For example, a saved MAC with an
        // empty name in the database displays the MAC string.
        String mac = BatteryBleHelper.getLastMacAddressOrNull(this);
        if (TextUtils.isEmpty(mac)) {
            mTvHeaderTitle.setText(getString(com.umeng.umzid.R.string.app_name));
        } else {
            String name = BatteryInfoDao.getInstance().getBatteryName(mac);
            if (TextUtils.isEmpty(name)) {
                mTvHeaderTitle.setText(mac);
            } else {
                mTvHeaderTitle.setText(name);
            }
        }
    }

    /**
     * 首次启动提示框
     */
    private void showBluetoothTipsOnce() {
        // SPUtils returns false for a missing key, so the tip shows on first launch. The flag is
        // written only when OK is pressed and the dialog cannot be cancelled, so it keeps
        // appearing on each start until the user presses OK.
        if (SPUtils.getInstance().getBoolean(Constants.FIRST_TIP_SOFTWARE)) return;
        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.logo_large)
                .setTitle(R.string.tips)
                .setMessage(R.string.app_tips)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SPUtils.getInstance().put(Constants.FIRST_TIP_SOFTWARE, true);
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * 显示对话框，提示用户到应用设置中开启定位权限
     */
    public void showLocationSettingsDialog() {
        // Shown from the connect control when coarse location is missing. Cancel just closes it,
        // and the positive button opens this app's details page in system settings.
        new AlertDialog.Builder(this)
                .setTitle(R.string.location_title)
                .setMessage(R.string.location_content)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.setting_permission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.fromParts("package", getPackageName(), null));
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        com.blankj.utilcode.util.ActivityUtils.startActivity(mIntent);
                    }
                }).create().show();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so event handlers and
     * the timer can call it at any moment.
     */
    public void dismissWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) waitDialog.dismiss();
    }

    /**
     * 显示蓝牙连接图标
     */
    public void updateConnectIcon(boolean isLinked) {
        // setCompoundDrawables draws using the drawable's own bounds, which is why the bounds are
        // set to a 16dp square first. Without them the icon would not appear.
        Drawable icon;
        if (isLinked) {
            icon = getResources().getDrawable(R.mipmap.icon_link);
        } else {
            icon = getResources().getDrawable(R.mipmap.icon_break);
        }
        icon.setBounds(0, 0, DensityUtil.dp2px(this, 16f), DensityUtil.dp2px(this, 16f));
        mTvConnectState.setCompoundDrawables(icon, null, null, null);
    }

    /**
     * Pass null once the popup closes, because both onBackPressed and onKeyDown decide by whether
     * this field is null.
     */
    public void setBackPressHandler(DescriptionPopup backPressHandler) {
        this.backPressHandler = backPressHandler;
    }

    public void showWaitDialog() {
        showWaitMessage(getString(R.string.wait_tip));
    }

    /**
     * Each call reuses the same dialog and only replaces its text when it is already visible. For
     * example, onProgress at 10 and then at 20 updates one dialog from "stage 10%" to "stage 20%".
     */
    public void showWaitMessage(String message) {
        if (waitDialog == null) {
            waitDialog = new WaitDialog(this);
        }
        if (!waitDialog.isShowing()) {
            waitDialog.show();
        }
        waitDialog.setCancelable(false);
        waitDialog.setMessage(message);
    }

    /**
     * The service is started before this activity registers for events, and EventBus only delivers
     * to registered subscribers. Anything posted before this call never reaches onMessageEvent.
     */
    @Override
    public void onStartupDone() {
        SystemHelper.startBleService(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onProgress(int progress) {
        // stageText is whatever onStage last stored. It reads "null" if onStage has not been
        // called yet.
        showWaitMessage(stageText + " " + progress + "%");
    }

    @Override
    public void onFinished() {
        dismissWaitDialog();
    }

    /**
     * Order matters: StartupHelper gets this activity before initViews runs, and initViews is what
     * attaches the first fragment and the click listeners.
     */
    protected void init() {
        StartupHelper initHelper = new StartupHelper(this);
        initHelper.requestPermissions();
        initHelper.checkUpdate();
        initViews();
    }

    /**
     * onKeyDown consumes the back key itself while no handler is set. With a handler, back reaches
     * here and dismisses the popup with its animation instead of finishing the activity.
     */
    @Override
    public void onBackPressed() {
        if (backPressHandler == null) super.onBackPressed();
        else backPressHandler.dismissWithAnimation();
    }

    /**
     * Swaps the visible tab. Every fragment in the manager is hidden, then the chosen one is shown
     * if it was already added, or added otherwise.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        List<Fragment> fragments = fragmentManager.getFragments();
        BaseFragment currentFragment;
        switch (checkedId) {
            case R.id.rb_volt:
                mIvSetting.setImageResource(R.drawable.setting_selector);
                if (voltFragment == null) voltFragment = new VoltFragment();
                currentFragment = voltFragment;
                break;
            case R.id.rb_crank:
                mIvSetting.setImageResource(R.drawable.setting_selector);
                if (crankFragment == null) crankFragment = new CrankFragment();
                currentFragment = crankFragment;
                break;
            case R.id.rb_charge:
                mIvSetting.setImageResource(R.drawable.setting_selector);
                if (chargeFragment == null) chargeFragment = new ChargeFragment();
                currentFragment = chargeFragment;
                break;
            default:
                if (voltFragment == null) voltFragment = new VoltFragment();
                currentFragment = voltFragment;
                break;
        }
        for (Fragment fragment : fragments) {
            transaction.hide(fragment);
        }
        // This check keeps a fragment from being added twice. For example, the first switch to
        // crank finds only [volt] and adds crank, while switching back to volt hides both and just
        // shows volt.
        if (fragments.contains(currentFragment)) {
            transaction.show(currentFragment);
        } else {
            transaction.add(R.id.main_container, currentFragment);
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Tapping the connection state does one of three things: shows the Bluetooth tip when the
        // adapter is off, asks to disconnect when connected, or else starts scanning.
        if (v == mTvConnectState) { // 绑定设备
            if (!SystemHelper.isBluetoothEnabled()) {
                showBluetoothTips();
                return;
            }
            if (BleService.connected) {
                ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog.show();
                confirmDialog.setContent(getString(R.string.ok_to_disconnect));
                confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        confirmDialog.dismiss();
                        // The device can go away while the dialog is open, in which case
                        // confirming does nothing beyond closing it.
                        if (BleService.currentDevice == null) return;
                        LogUtils.i("------手动断开蓝牙---begin---");
                        BleScanner.getInstance().setEnabled(false);
                        // With no live connection object there is nothing to disconnect, so only
                        // the icon is reset. Otherwise the icon changes when the resulting
                        // BLE_STATE event arrives.
                        if (BleService.currentDevice.bleConnection == null) {
                            updateConnectIcon(false);
                        } else {
                            BleService.currentDevice.bleConnection.disconnect();
                        }
                    }

                    @Override
                    public void onCancel() {
                        confirmDialog.dismiss();
                    }
                });
            } else {
                // Coarse location is checked through PackageManager for this package. Without it
                // the user is pointed to settings and scanning is not enabled.
                boolean hasLocation = getPackageManager().checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION,
                        AppUtils.getAppPackageName()) == PackageManager.PERMISSION_GRANTED;
                if (!hasLocation) {
                    showLocationSettingsDialog();
                    return;
                }
                showWaitMessage(getString(R.string.wait_tip));
                BleScanner.getInstance().setEnabled(true);
                // A previous timer is cancelled so repeated taps restart the 4-second window. Taps
                // at 0s and 3s close the dialog at 7s, unless a connected BLE_STATE event closes
                // it sooner.
                if (timerDisposable != null && !timerDisposable.isDisposed())
                    timerDisposable.dispose();
                timerDisposable = Observable.timer(4, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                dismissWaitDialog();
                            }
                        });
            }
        } else if (v == mIvSetting) { // Setting
            // Settings opens only while one of the three tabs is checked, and never while the
            // first sync is running.
            switch (mRg.getCheckedRadioButtonId()) {
                case R.id.rb_volt:
                case R.id.rb_crank:
                case R.id.rb_charge:
                    if (isSynchronizing) {
                        ToastUtils.showShort(R.string.is_synchronize);
                    } else {
                        startActivity(new Intent(this, SettingActivity.class));
                    }
                    break;
            }
        }
    }

    /**
     * Runs on the main thread, so views are updated directly. BLE_STATE, the sync events and
     * DO_COMPATIBILITY must carry Integer data and BLE_CAN_UPGRADE a FirmUpResponse.DataBean, or
     * the casts below throw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BMMessage msg) {
        switch (msg.type) {
            case Constants.BLE_STATE: // 连接状态变化，100 表示已连接
                // Any value other than 100 is treated as disconnected.
                if ((int) msg.data == 100) {
                    updateConnectIcon(true);
                    dismissWaitDialog();
                    refreshDeviceTitle();
                } else {
                    updateConnectIcon(false);
                    // Sync state is reset on disconnect only in workMode SYNCHRONIZE_FOR_FIRST. In
                    // any other mode, the flag and progress bar are left as they are.
                    if (BatteryBleHelper.workMode == Constants.SYNCHRONIZE_FOR_FIRST) {
                        isSynchronizing = false;
                        disableRadioSync();
                        // The static packet counter is cleared together with the flag, so the next
                        // first sync starts from zero.
                        BatteryBleHelper.packetCount = 0;
                        if (mProgressBar != null) {
                            mProgressBar.setProgress(0);
                            mProgressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                break;
            case Constants.CHANGE_CURRENT_BATTERY:
            case Constants.MODIFY_BATTERY_NAME:
                refreshDeviceTitle();
                break;
            case Constants.SYNCHRONIZE_START: // 第一次同步开始
                // Only a data value of SYNCHRONIZE_FOR_FIRST marks the first sync. Other values are
                // ignored here, and the same applies to the end (SYNCHRONIZE_END) and failure
                // (GET_HISTORY_VOLT_FAIL) events.
                if ((int) msg.data == Constants.SYNCHRONIZE_FOR_FIRST) {
                    BatteryBleHelper.logDebug("收到第一次同步开始事件-------", false);
                    mProgressBar.setVisibility(View.VISIBLE);
                    // The wait dialog covers only the gap before the first SYNCHRONIZE_PROGRESS
                    // event, which dismisses it and moves the bar instead.
                    showWaitMessage(getString(R.string.is_synchronize));
                    isSynchronizing = true;
                    enableRadioSync();
                }
                break;
            case Constants.SYNCHRONIZE_PROGRESS: // 同步进度
                // Progress values are written to the bar as they arrive, with no check on sync
                // type.
                dismissWaitDialog();
                mProgressBar.setProgress((int) msg.data);
                break;
            case Constants.SYNCHRONIZE_END: // 第一次同步结束
                if ((int) msg.data == Constants.SYNCHRONIZE_FOR_FIRST) {
                    BatteryBleHelper.logDebug("收到第一次同步结束事件-------", false);
                    // The bar is only reset when visible, but the flag and the tab sync marks are
                    // cleared either way.
                    if (mProgressBar.getVisibility() == View.VISIBLE) {
                        mProgressBar.setProgress(0);
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }
                    isSynchronizing = false;
                    disableRadioSync();
                }
                break;
            case Constants.GET_HISTORY_VOLT_FAIL: // 同步失败
                if ((int) msg.data == Constants.SYNCHRONIZE_FOR_FIRST) {
                    BatteryBleHelper.logDebug("收到第一次同步失败事件-------", false);
                    dismissWaitDialog();
                    if (mProgressBar.getVisibility() == View.VISIBLE) {
                        mProgressBar.setProgress(0);
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }
                    isSynchronizing = false;
                    disableRadioSync();
                }
                break;
            case Constants.DISMISS_WAIT_DIALOG:
                dismissWaitDialog();
                break;
            case Constants.DO_COMPATIBILITY: // 导入开始/完成
                // 1 shows the compatibility message and 2 closes it. Any other value is ignored.
                switch ((int) msg.data) {
                    case 1:
                        showWaitMessage(getString(R.string.is_doing_compatibility));
                        break;
                    case 2: // 停止动画
                        dismissWaitDialog();
                        // Clearing this static flag in BleService is part of finishing the import.
                        BleService.historyImported = false;
                        break;
                }
                break;
            case Constants.BLUETOOTH_ON:
                dismissBluetoothDialog();
                break;
            case Constants.BLUETOOTH_OFF:
                showBluetoothTips();
                break;
            case Constants.BLE_CAN_UPGRADE: // 有固件更新数据
                // A new dialog is created for every event, so two upgrade events in a row show two
                // dialogs. Data is set after show.
                UpgradeTipDialog upgradeTipDialog = new UpgradeTipDialog(this);
                upgradeTipDialog.show();
                upgradeTipDialog.setData((FirmUpResponse.DataBean) msg.data);
                break;
            case Constants.PIRACY_TIP:
                ToastUtils.showShort(R.string.is_piracy);
                break;
        }
    }

    /**
     * Paired with MobclickAgent.onResume so analytics can time each visit to this screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running the chain on every resume means that coming back from the app settings page
        // re-checks whatever the user changed there.
        checkLocationPermission();
        if (!SystemHelper.isBluetoothEnabled()) showBluetoothTips();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the wait dialog when the screen is no longer visible. A pending connect timer
        // that fires later finds it hidden and does nothing.
        dismissWaitDialog();
    }

    /**
     * 按返回键时回到桌面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no popup open, back launches the home screen and takes the key, so the activity
        // and the service it runs stay.
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressHandler == null) {
            // Starting the home activity sends the app to the background without finishing this
            // activity, so BleService keeps running. onDestroy would stop it.
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        }
        // Other keys, and back while a popup is set, take the normal path, which leads to
        // onBackPressed.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStage(String stage) {
        // The stage text is kept as the prefix for later onProgress messages.
        this.stageText = stage;
        showWaitMessage(stage);
    }
}
