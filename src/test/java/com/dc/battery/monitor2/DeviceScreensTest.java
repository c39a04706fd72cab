/*
 * Drives MainActivity and BleService end to end against a BatteryMonitorDevice started in setUp.
 * The tests cover connecting and disconnecting, the Bluetooth-off dialog, the device manager's
 * nearby list, the logs popup, the volt, crank and charge tabs, and the first history sync. The
 * device's MAC is saved as the last one used, so the service connects to it without a tap. launch
 * builds the activity and then creates the service that the activity asked to start. Time moves
 * only through idle and await, which run the paused main looper forward in whole seconds. tearDown
 * destroys both controllers.
 */
package com.dc.battery.monitor2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.battery.util.BatteryBleHelper;
import butterknife.internal.DebouncingOnClickListener;
import app.ble.BleScanner;
import app.db.HistoricalVoltageRepository;
import app.db.RecordDao;
import app.db.VoltTestDao;
import standin.BatteryMonitorDevice;

import com.dc.battery.monitor2.bean.BMMessage;
import com.dc.battery.monitor2.bean.BUPoint;
import com.dc.battery.monitor2.bean.Constants;
import com.dc.battery.monitor2.bean.VoltTestResultBean;
import com.dc.battery.monitor2.fragment.ChargeFragment;
import com.dc.battery.monitor2.fragment.CrankFragment;
import com.dc.battery.monitor2.fragment.VoltFragment;
import com.dc.battery.monitor2.service.BleService;
import com.dc.battery.monitor2.tracker.R;
import com.dc.battery.monitor2.ui.CurveSurfaceView;
import com.dc.battery.monitor2.ui.devicemanagerview.DeviceDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** The device jobs through the main screen and its tabs, with the stand-in battery monitor. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

    /**
     * A fixed epoch-millisecond start for the history points and the drive, so their timestamps
     * fall on the day string queried in the sync test.
     */
    private static final long DAY = 1714550400000L; // 2024-05-01 08:00 UTC
    /**
     * onEvent fills this with the progress bar's state at each 20013 message, in arrival order.
     */
    private final List<String> progress = new ArrayList<>();
    private Application app;
    private BatteryMonitorDevice device;
    private ActivityController<MainActivity> main;
    private ServiceController<BleService> service;

    @Before
    public void setUp() {
        // While paused, frame callbacks wait, so views are not laid out by themselves. The layout
        // helper does a frame's work wherever a test needs rows or sizes.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        // Granting the scan, connect and location permissions up front keeps MainActivity from
        // asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // BleScanner is a singleton whose enabled flag can be left off by an earlier test, so each
        // test turns it on here.
        BleScanner.getInstance().setEnabled(true);
        // Each test gets a new device under a MAC with two random bytes. Saving that MAC as the
        // last one used is what lets the service find and connect to it without a tap.
        device = standIn("BM Stand-in").start();
        BatteryBleHelper.saveLastMacAddress(app, device.mac);
    }

    @After
    public void tearDown() {
        // Destroys the service before the activity and clears both fields. Only the sync test
        // registers this object with EventBus.
        close();
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void connectsByItselfAndDisconnectsAfterConfirm() {
        connect();
        // The left drawable of tv_connect_state is icon_link while connected and icon_break after
        // a disconnect. The header shows the connected device's MAC.
        assertEquals(R.mipmap.icon_link, connectIcon());
        assertEquals(device.mac, text(main.get().findViewById(R.id.tv_header_title)));
        click(main.get().findViewById(R.id.tv_connect_state));
        assertEquals(app.getString(R.string.ok_to_disconnect), text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)));
        // Confirming disconnects the device, and the last assert shows that the scanner ends up
        // disabled as well.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        assertEquals(R.mipmap.icon_break, connectIcon());
        assertFalse(BleScanner.getInstance().isEnabled());
    }

    @Test
    public void connectStateTapFindsAndConnectsTheDevice() {
        // With scanning off, three seconds pass without a connection. The tap on the connect state
        // is then what brings the device in.
        BleScanner.getInstance().setEnabled(false);
        launch();
        idle(3);
        assertEquals(R.mipmap.icon_break, connectIcon());
        click(main.get().findViewById(R.id.tv_connect_state));
        await(() -> BleService.connected);
        assertEquals(R.mipmap.icon_link, connectIcon());
    }

    @Test
    public void bluetoothOffAndOnShowsAndHidesItsDialog() {
        // Bluetooth is off before launch, so the open-Bluetooth dialog is up once setup returns.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.open_bluetooth_tips), text(dialog.findViewById(android.R.id.message)));
        // The dialog that was read before is hidden on the on broadcast and shown again on the
        // next off broadcast, so the activity reuses one dialog object.
        adapter(true);
        assertFalse(dialog.isShowing());
        adapter(false);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void nearbyScanListsTheDevicesWithNameAndSignal() {
        connect();
        BatteryMonitorDevice other = standIn("BM Other").start();
        // The signal is changed after start; the four-second scan inside nearbyRow still reports
        // it. An rssi of -77 is expected to show as icon_signal_3.
        other.rssi = -77;
        View row = nearbyRow(other.name);
        assertEquals(R.mipmap.icon_signal_3, shadowOf(((ImageView) row.findViewById(R.id.iv_ble_signal)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void choosingAnotherDeviceConnectsToIt() {
        connect();
        BatteryMonitorDevice other = standIn("BM Other").start();
        click(nearbyRow(other.name).findViewById(R.id.layout));
        // Checks the MAC as well as connected, because connected can stay true for the first
        // device while the switch is under way.
        await(() -> BleService.connected && other.mac.equals(BleService.currentDevice.mac));
        assertEquals(other.mac, text(main.get().findViewById(R.id.tv_header_title)));
    }

    @Test
    public void deviceManagerBearsASecondDismiss() {
        launch();
        // Built and dismissed directly on the activity. The second dismiss hits a dialog that is
        // already dismissed and must return without error.
        DeviceDialog dialog = new DeviceDialog(main.get());
        dialog.show();
        dialog.dismiss();
        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void logsPopupShowsTheServiceLinesAndDeletingEmptiesIt() {
        connect();
        // The logs popup is laid over the activity's content view, which is where popup() looks
        // for it.
        click(fragment(VoltFragment.class).findViewById(R.id.tv_logs));
        View popup = popup();
        assertEquals(app.getString(R.string.logs), text(popup.findViewById(R.id.tv_header_title)));
        // The popup lists lines written while connecting, among them one holding the device MAC
        // after "link 100".
        assertTrue(text(popup.findViewById(R.id.tv_des)).contains("link 100 " + device.mac));
        // The popup's iv_setting asks for confirmation before deleting. Confirming both empties
        // the shown text and removes the log file under BMApplication.logPath.
        click(popup.findViewById(R.id.iv_setting));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        assertEquals("", text(popup.findViewById(R.id.tv_des)));
        assertFalse(new File(BMApplication.logPath + "/latest_bm2_logs.txt").exists());
    }

    @Test
    public void voltTabShowsTheLiveReadingAndAfterARestartTheStoredOne() {
        // Set before connect, so 12.2 V is the first reading the service gets. For that reading
        // the tab shows 44% and the low-battery state.
        device.voltage = 12.2f;
        connect();
        idle(1);
        View volt = fragment(VoltFragment.class);
        assertEquals("12.2V", text(volt.findViewById(R.id.tv_voltage)));
        assertEquals("44%", text(volt.findViewById(R.id.tv_battery_power)));
        assertEquals(app.getString(R.string.battery_low), text(volt.findViewById(R.id.tv_test_state)));
        // Closing, stopping the device and launching again leaves nothing to read live. The 12.2V
        // shown after the restart therefore comes from what the first run stored.
        close();
        device.stop();
        launch();
        idle(1);
        volt = fragment(VoltFragment.class);
        assertEquals("12.2V", text(volt.findViewById(R.id.tv_voltage)));
        // No idling follows these posts, so the fragment reacts during the post call itself. A
        // BLE_STATE of 2 hides the test time and 0 shows it again.
        EventBus.getDefault().post(new BMMessage<>(Constants.BLE_STATE, 2));
        assertEquals(View.INVISIBLE, volt.findViewById(R.id.tv_test_time).getVisibility());
        EventBus.getDefault().post(new BMMessage<>(Constants.BLE_STATE, 0));
        assertEquals(View.VISIBLE, volt.findViewById(R.id.tv_test_time).getVisibility());
        // A point without a reading (-1) leaves a gap in the curve.
        VoltTestResultBean stored = VoltTestDao.getInstance().loadVoltTest(device.mac);
        stored.buPointList = Arrays.asList(new BUPoint(1000, 12.2f), new BUPoint(2000, -1), new BUPoint(3000, 12.2f));
        // The stored result is posted back as a new test result with its edited point list, so the
        // curve is rebuilt from those three points.
        EventBus.getDefault().post(new BMMessage<>(Constants.BATTERY_POWER_TEST_RESULT, stored));
        assertEquals(2, ((CurveSurfaceView) volt.findViewById(R.id.curve_sfv)).getPoints().size());
    }

    @Test
    public void crankingShowsOnTheCrankTabAsTheNewestResult() {
        connect();
        // The crank tab's fragment is added on the first tap. One second lets it attach before the
        // device cranks.
        click(main.get().findViewById(R.id.rb_crank));
        idle(1);
        // Nine samples fall from 12.4 V to a low of 9.2 V and climb back to 12.3 V. The result
        // text is expected to report that lowest value, 9.2.
        device.crank(12.4f, 10.1f, 9.2f, 9.8f, 10.5f, 11.0f, 11.6f, 12.0f, 12.3f);
        idle(2);
        // The fragment view is measured and laid out by hand, since frames stay paused for the
        // whole test.
        View crank = layout(fragment(CrankFragment.class));
        TextView result = crank.findViewById(R.id.tv_test_result);
        assertEquals(String.format(app.getString(R.string.crank_volt_low), 9.2f), text(result));
    }

    @Test
    public void chargeTestRunsBothStepsAndIsRefusedWithoutEngineOrDuringSync() {
        connect();
        click(main.get().findViewById(R.id.rb_charge));
        idle(1);
        View charge = fragment(ChargeFragment.class);
        click(charge.findViewById(R.id.btn_start_test));
        // The first press comes with the engine off, so the test only gets the not-started toast.
        assertEquals(app.getString(R.string.car_is_not_started), ShadowToast.getTextOfLatestToast());
        device.engineRunning = true;
        device.voltage = 13.9f;
        // Two seconds let the service take the 13.9 V reading from the running engine before the
        // next press.
        idle(2);
        // isSynchronizing is a static flag. Set by hand, it makes the press give the sync toast,
        // and it is cleared again before the press that really starts the test.
        MainActivity.isSynchronizing = true;
        click(charge.findViewById(R.id.btn_start_test));
        assertEquals(app.getString(R.string.is_synchronize), ShadowToast.getTextOfLatestToast());
        MainActivity.isSynchronizing = false;
        click(charge.findViewById(R.id.btn_start_test));
        // After both steps the idle result reports 13.9 V, the device's set voltage, and the high
        // step reports 14.2 V. Both count as passing.
        idle(2);
        assertEquals(View.VISIBLE, charge.findViewById(R.id.cl_charge_result).getVisibility());
        assertEquals(app.getString(R.string.charge_test_ok), text(charge.findViewById(R.id.tv_test_state)));
        assertEquals(String.format(app.getString(R.string.idle_volt_ok), 13.9f), text(charge.findViewById(R.id.tv_idle_test_result)));
        assertEquals(String.format(app.getString(R.string.high_volt_ok), 14.2f), text(charge.findViewById(R.id.tv_high_test_result)));
        // Retest brings back the first-step layout.
        click(charge.findViewById(R.id.btn_retest));
        assertEquals(View.VISIBLE, charge.findViewById(R.id.ll_first_step).getVisibility());
        // iv_des opens a popup with the charge test description over the content view.
        click(charge.findViewById(R.id.iv_des));
        idle(1);
        assertEquals(app.getString(R.string.charge_test_des), text(popup().findViewById(R.id.tv_des)));
    }

    @Test
    public void firstSyncShowsItsProgressAndStoresTheHistory() {
        // Three history points two minutes apart (120000 ms) and one drive of 1800000 ms, which is
        // 30 minutes.
        for (int i = 0; i < 3; i++) device.addHistory(DAY + i * 120000, 12.5f);
        device.addDrive(DAY, DAY + 1800000);
        launch();
        // Registered after launch, so MainActivity's subscriber is already in place and EventBus
        // calls it first for each message of the same priority.
        EventBus.getDefault().register(this);
        connect();
        // With three points the bar steps to 33, 66 and 100, and it is visible at each step.
        assertEquals("[33 shown, 66 shown, 100 shown]", progress.toString());
        assertEquals(View.INVISIBLE, main.get().findViewById(R.id.progressBar).getVisibility());
        // All three points are stored under the day of DAY for this MAC.
        assertEquals(3, HistoricalVoltageRepository.getInstance().queryVoltages("2024-05-01", device.mac).size());
        // The first record loaded has a driveTime of 30 for the 1800000 ms drive, so the drive
        // time is stored in minutes.
        assertEquals(30, RecordDao.getInstance().loadRecords(device.mac, 0).get(0).driveTime);
    }

    /** Runs after MainActivity has handled the event: what the progress bar shows then. */
    @Subscribe
    public void onEvent(BMMessage message) {
        // main is set by launch, which the sync test calls before it registers, so it is not null
        // here.
        ProgressBar bar = main.get().findViewById(R.id.progressBar);
        // Only 20013 messages record a step; all others pass through.
        if (message.type == 20013) {
            progress.add(bar.getProgress() + (bar.getVisibility() == View.VISIBLE ? " shown" : " hidden"));
        }
    }

    /**
     * The last two MAC bytes are random values from 0 to 255, each printed as two hex digits. Two
     * devices in one test therefore usually differ.
     */
    private static BatteryMonitorDevice standIn(String name) {
        return new BatteryMonitorDevice(name, String.format("D0:5B:00:00:%02X:%02X",
                new Random().nextInt(256), new Random().nextInt(256)));
    }

    /** Launches the main screen and, as the host, creates the service it starts. */
    private void launch() {
        // setup takes the activity through create, start and resume. The loop then polls up to 300
        // times, sleeping 10 ms of real time and running the main looper, until the activity's
        // request to start the service is recorded.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 300 && shadowOf(app).peekNextStartedService() == null; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The recorded intent goes to the service controller. create calls only onCreate;
        // onStartCommand is never called here.
        service = Robolectric.buildService(BleService.class, shadowOf(app).getNextStartedService()).create();
    }

    private void connect() {
        // Launches only when no screen is up, so tests that launch first, or that change the
        // device before connecting, all reach the same wait.
        if (main == null) launch();
        await(() -> BleService.connected);
        // BleService.connected and currentDevice are static, so this checks that the link belongs
        // to this test's device.
        assertEquals(device.mac, BleService.currentDevice.mac);
    }

    /** Lets up to 8 s pass until the condition holds, then one more second. */
    private static void await(java.util.function.BooleanSupplier condition) {
        // If the condition already holds, only the final second passes. Otherwise one second
        // passes per check, so nine seconds at most in all.
        for (int i = 0; i < 8 && !condition.getAsBoolean(); i++) idle(1);
        idle(1);
    }

    /**
     * The service is destroyed before the activity. Both fields are cleared so that a later
     * connect() in the same test launches again.
     */
    private void close() {
        if (service != null) service.destroy();
        if (main != null) main.pause().stop().destroy();
        service = null;
        main = null;
    }

    private void adapter(boolean on) {
        // The shadow adapter's state is set before the broadcast, so whatever handles it reads the
        // new state. One second of idling delivers the broadcast.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        idle(1);
    }

    /** Opens the device manager, scans and returns the nearby row showing this text. */
    private View nearbyRow(String shown) {
        DeviceDialog dialog = new DeviceDialog(main.get());
        dialog.show();
        // setScanning(true) starts the dialog's scan, and four seconds give the devices time to be
        // found and listed.
        dialog.setScanning(true);
        idle(4);
        RecyclerView near = dialog.findViewById(R.id.recycle_near_device);
        // A RecyclerView creates its row views only when laid out, and frames are paused, so it is
        // laid out by hand before its children are read.
        layout(near);
        for (int i = 0; i < near.getChildCount(); i++) {
            // Rows are matched on their tv_device text. If no row matches, the test fails with the
            // name it looked for.
            if (shown.equals(text(near.getChildAt(i).findViewById(R.id.tv_device)))) return near.getChildAt(i);
        }
        throw new AssertionError(shown + " not listed");
    }

    /** The popup laid over the screen. */
    private View popup() {
        ViewGroup content = main.get().findViewById(android.R.id.content);
        // Relies on the popup being the last child added to the content view.
        return content.getChildAt(content.getChildCount() - 1);
    }

    private View fragment(Class<? extends Fragment> type) {
        // Returns the view of the first fragment of that type; it fails only when no such fragment
        // is attached.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Lays a view out at once, as a frame would. */
    private static View layout(View view) {
        // A fixed 480 by 800 pixels, exactly, whatever the view asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    private int connectIcon() {
        TextView state = main.get().findViewById(R.id.tv_connect_state);
        // Index 0 is the left compound drawable. getCreatedFromResId gives the resource it was
        // loaded from, which is compared against mipmap ids.
        return shadowOf(state.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    /** ButterKnife drops a click until a post of its own has run; that post is lost between tests. */
    private static void click(View view) {
        // The flag is forced on before every click. Idling afterwards runs the click's own posts
        // before the test reads the screen.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(int seconds) {
        // idleFor moves the paused looper's clock forward and runs everything due in that span, so
        // delayed posts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
