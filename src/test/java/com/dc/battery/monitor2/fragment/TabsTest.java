/*
 * Launches MainActivity and checks the Volt, Crank and Charge tabs by saving results in the DAOs
 * under a random MAC, posting BMMessage events on the default EventBus, and reading the views of
 * the fragments the fragment manager holds. Static flags shared across tests, the paused
 * Choreographer among them, are set again in setUp. launch() must come first, since it waits until
 * MainActivity has registered for events. Most helpers run the main looper in 16 ms frames after
 * acting, so each assertion sees the views after the event, and crank results are read from the
 * RecyclerView inside the banner's ViewPager2, turned to the page first.
 */
package com.dc.battery.monitor2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.battery.util.BatteryBleHelper;
import app.battery.util.DensityUtil;
import app.db.BatteryInfoDao;
import app.db.ChargeTestDao;
import app.db.CrankTestDao;
import app.db.VoltTestDao;

import com.dc.battery.monitor2.MainActivity;
import com.dc.battery.monitor2.activity.VoltageHistoryActivity;
import com.dc.battery.monitor2.bean.BMMessage;
import com.dc.battery.monitor2.bean.BUPoint;
import com.dc.battery.monitor2.bean.BatteryInfo;
import com.dc.battery.monitor2.bean.ChargeTestResultBean;
import com.dc.battery.monitor2.bean.Constants;
import com.dc.battery.monitor2.bean.CrankTestResultBean;
import com.dc.battery.monitor2.bean.VoltTestResultBean;
import com.dc.battery.monitor2.service.BleService;
import com.dc.battery.monitor2.tracker.R;
import com.dc.battery.monitor2.ui.StripeProgress;
import com.dc.battery.monitor2.ui.WaveProgressbar;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** The Volt, Crank and Charge tabs as MainActivity hosts them, fed as the service feeds them. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86400000L;
    /**
     * A fixed time, so TIME plus whole days gives known dates on the crank pages.
     */
    private static final long TIME = 1714564800000L; // 2024-05-01 12:00 UTC
    private Application app;
    private String mac;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The wave moves for ever, so frames come only as the clock is moved on.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        mac = randomMac();
        BatteryBleHelper.saveLastMacAddress(app, mac);
        BleService.connected = false;
        // Both are static and would otherwise carry over from an earlier test.
        BatteryBleHelper.lastStatus = 0;
        MainActivity.isSynchronizing = false;
    }

    @After
    public void tearDown() {
        // One frame lets work still queued from the test run before the activity is closed.
        idle(0);
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void batteryStatusGivesTextColourAndIcon() {
        launch();
        View tab = tab(VoltFragment.class);
        // Each array is indexed by status - 1, e.g. status 2 expects battery_low, red and
        // home_icon_org.
        int[] texts = {R.string.battery_ok, R.string.battery_low, R.string.battery_out_of_power, R.string.battery_charging};
        int[] colours = {R.color.green_text, R.color.red, R.color.red, R.color.green_text};
        int[] icons = {R.mipmap.home_icon_green, R.mipmap.home_icon_org, R.mipmap.home_icon_red, R.mipmap.home_icon_green};
        for (int status = 1; status <= 4; status++) {
            post(Constants.BATTERY_POWER_TEST_RESULT, volt(12.5f, 88, status));
            TextView state = tab.findViewById(R.id.tv_test_state);
            assertEquals(app.getString(texts[status - 1]), state.getText().toString());
            assertEquals(app.getColor(colours[status - 1]), state.getCurrentTextColor());
            // The left compound drawable is matched by the resource id it was made from.
            assertEquals(icons[status - 1], shadowOf(state.getCompoundDrawables()[0]).getCreatedFromResId());
        }
        // Charging hides the percentage and the test time.
        assertEquals(app.getString(R.string.none), text(tab, R.id.tv_battery_power));
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.tv_test_time).getVisibility());
    }

    @Test
    public void waveShowsThePowerAgainAfterChargingAndBearsAnEmptyCurve() throws Exception {
        launch();
        View wave = tab(VoltFragment.class).findViewById(R.id.wave_pb);
        Field target = WaveProgressbar.class.getDeclaredField("targetProgress");
        target.setAccessible(true);
        // Normal, then charging, then normal again: after charging the target must return to 88.
        post(Constants.BATTERY_POWER_TEST_RESULT, volt(12.5f, 88, 1));
        post(Constants.BATTERY_POWER_TEST_RESULT, volt(12.5f, 88, 4));
        post(Constants.BATTERY_POWER_TEST_RESULT, volt(12.5f, 88, 1));
        assertEquals(88f, target.getFloat(wave), 0f);
        // An empty curve must still move the target, here to 70.
        VoltTestResultBean empty = volt(12.4f, 70, 1);
        empty.buPointList.clear();
        post(Constants.BATTERY_POWER_TEST_RESULT, empty);
        assertEquals(70f, target.getFloat(wave), 0f);
    }

    @Test
    public void curveAndLargeIconOpenTheVoltageHistory() {
        launch();
        // Each of the two views must start VoltageHistoryActivity; reading the next started
        // activity removes it, so each pass sees its own start.
        for (int id : new int[]{R.id.curve_bg, R.id.large_icon}) {
            click(activity.getWindow().getDecorView(), id);
            assertEquals(VoltageHistoryActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void waveSettlesOnThePercentAndGridKeepsItsWrappedSize() {
        launch();
        View tab = tab(VoltFragment.class);
        WaveProgressbar wave = tab.findViewById(R.id.wave_pb);
        List<Float> levels = new ArrayList<>();
        // Records each level the wave draws with, leaving the height unchanged.
        wave.setAmplitudeProvider((level, height) -> {
            levels.add(level);
            return height;
        });
        // 0.53f * 100 comes out just under 53.
        post(Constants.BATTERY_POWER_TEST_RESULT, volt(12.5f, 53, 1));
        // Three seconds of frames.
        idle(3);
        // Robolectric plays one round of the endless wave; the rounds after it are played here.
        long time = SystemClock.uptimeMillis();
        // 300 frames 16 ms apart play 4.8 seconds of the animation, each followed by a draw so the
        // provider sees the level.
        for (int frame = 0; frame < 300; frame++) {
            wave.getAnimation().getTransformation(time + frame * 16, new Transformation());
            wave.draw(new Canvas());
        }
        // Every recorded level must be within 0.01 of 0.53.
        for (float level : levels) assertEquals(0.53f, level, 0.01f);
        View grid = tab.findViewById(R.id.curve_bg);
        // AT_MOST 5000 lets the grid grow, yet it must keep its wrapped 300 by 200 dp.
        grid.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        assertEquals(DensityUtil.dpToPx(app, 300), grid.getMeasuredWidth());
        assertEquals(DensityUtil.dpToPx(app, 200), grid.getMeasuredHeight());
    }

    @Test
    public void crankTabShowsTheLastTwoResultsAndReloads() {
        // Results at TIME + 1, 2 and 3 days with lowest voltages 11, 12 and 13; only the two
        // newest are shown, newest on page 0.
        for (int i = 1; i <= 3; i++) CrankTestDao.getInstance().save(mac, TIME + i * DAY, crank(10f + i, 1, TIME + i * DAY));
        launch();
        open(R.id.rb_crank);
        assertEquals(2, pages());
        assertTrue(text(page(0), R.id.tv_test_time).contains("2024-05-04"));
        assertTrue(text(page(1), R.id.tv_test_time).contains("2024-05-03"));
        CrankTestDao.getInstance().save(mac, TIME + 4 * DAY, crank(11.5f, 1, TIME + 4 * DAY));
        // A parse-complete event must reload the newest result, and a BLE_STATE event with 100
        // must do so too.
        post(Constants.PARSE_CRANK_DATA_COMPLETE, null);
        assertTrue(text(page(0), R.id.tv_test_time).contains("2024-05-05"));
        CrankTestDao.getInstance().save(mac, TIME + 5 * DAY, crank(11.5f, 1, TIME + 5 * DAY));
        post(Constants.BLE_STATE, 100);
        assertTrue(text(page(0), R.id.tv_test_time).contains("2024-05-06"));
    }

    @Test
    public void crankInfoPopupOpensAndBackClosesItButNotWhileSyncing() {
        launch();
        open(R.id.rb_crank);
        // While syncing, tapping info only shows a toast and lays no popup over the screen.
        MainActivity.isSynchronizing = true;
        click(page(0), R.id.iv_info);
        assertEquals(app.getString(R.string.is_synchronize), ShadowToast.getTextOfLatestToast());
        assertNull(popup());
        MainActivity.isSynchronizing = false;
        click(page(0), R.id.iv_info);
        idle(1);
        assertEquals(app.getString(R.string.crank_test_des), text(popup(), R.id.tv_des));
        // The first back closes the popup; only the second finishes the activity.
        activity.onBackPressed();
        idle(1);
        assertNull(popup());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void crankStatusAndLowLimitFollowTheDeviceName() {
        // Both are saved at TIME; the test expects the later save (9.6 V, status 1) on page 0 and
        // the earlier one on page 1.
        CrankTestDao.getInstance().save(mac, TIME, crank(9.5f, 2, TIME));
        CrankTestDao.getInstance().save(mac, TIME, crank(9.6f, 1, TIME));
        launch();
        open(R.id.rb_crank);
        // Per these assertions, index 0 of the status array goes with status 1 and index 1 with
        // status 2.
        String[] status = app.getResources().getStringArray(R.array.CrankTestStatus);
        assertEquals(status[0], text(page(0), R.id.tv_test_state));
        assertEquals(app.getColor(R.color.green_text), ((TextView) page(0).findViewById(R.id.tv_test_state)).getCurrentTextColor());
        assertEquals(String.format(app.getString(R.string.crank_volt_ok), 9.6f), text(page(0), R.id.tv_test_result));
        assertEquals(status[1], text(page(1), R.id.tv_test_state));
        assertEquals(app.getColor(R.color.red), ((TextView) page(1).findViewById(R.id.tv_test_state)).getCurrentTextColor());
        assertEquals(String.format(app.getString(R.string.crank_volt_low), 9.5f), text(page(1), R.id.tv_test_result));
        // A "Battery Tracker" counts as low only below 8 V.
        tracker();
        // After the reload, page 0 shows 7.9 V as low and page 1 shows 9.6 V as ok.
        CrankTestDao.getInstance().save(mac, TIME, crank(7.9f, 2, TIME));
        post(Constants.PARSE_CRANK_DATA_COMPLETE, null);
        assertEquals(String.format(app.getString(R.string.crank_volt_low), 7.9f), text(page(0), R.id.tv_test_result));
        assertEquals(String.format(app.getString(R.string.crank_volt_ok), 9.6f), text(page(1), R.id.tv_test_result));
    }

    @Test
    public void chargeBandFollowsTheDeviceName() {
        launch();
        open(R.id.rb_charge);
        View tab = tab(ChargeFragment.class);
        // 13.4 V idle is low and 14.8 V high is too high with status 2, while 13.5 V and 14.7 V
        // are both ok.
        post(Constants.CHARGE_TEST_STEP, charge(13.4f, 14.8f, 2));
        assertEquals(app.getString(R.string.charge_test_abnormal), text(tab, R.id.tv_test_state));
        assertEquals(app.getColor(R.color.red), ((TextView) tab.findViewById(R.id.tv_test_state)).getCurrentTextColor());
        assertEquals(String.format(app.getString(R.string.idle_volt_low), 13.4f), text(tab, R.id.tv_idle_test_result));
        assertEquals(String.format(app.getString(R.string.high_volt_high), 14.8f), text(tab, R.id.tv_high_test_result));
        post(Constants.CHARGE_TEST_STEP, charge(13.5f, 14.7f, 1));
        assertEquals(String.format(app.getString(R.string.idle_volt_ok), 13.5f), text(tab, R.id.tv_idle_test_result));
        assertEquals(String.format(app.getString(R.string.high_volt_ok), 14.7f), text(tab, R.id.tv_high_test_result));
        // A "Battery Tracker" takes 13.0 V as its lower limit.
        tracker();
        // For the tracker, 13.0 V idle is ok and 12.9 V high is low.
        post(Constants.CHARGE_TEST_STEP, charge(13.0f, 12.9f, 1));
        assertEquals(String.format(app.getString(R.string.idle_volt_ok), 13.0f), text(tab, R.id.tv_idle_test_result));
        assertEquals(String.format(app.getString(R.string.high_volt_low), 12.9f), text(tab, R.id.tv_high_test_result));
    }

    @Test
    public void chargeBarRedrawsWithNewStandardAreaAndTrackColours() {
        launch();
        open(R.id.rb_charge);
        StripeProgress bar = tab(ChargeFragment.class).findViewById(R.id.idle_strip_progress);
        // The track's shader from the first drawn path, kept to compare after the colour change.
        Object track = drawn(bar)[0];
        bar.setStandardAreaColor(Color.RED);
        bar.setStandardAreaTextSize(40);
        Object[] drawn = drawn(bar);
        assertEquals(Color.RED, drawn[1]);
        assertEquals(40f, drawn[2]);
        // Changing the upper background colour must build a new shader object.
        bar.setProgressBgColorUp(Color.BLUE);
        assertNotSame(track, drawn(bar)[0]);
    }

    @Test
    public void switchingDeviceReloadsAllThreeTabs() {
        launch();
        // Visiting every tab first creates all three fragments before the device switch.
        open(R.id.rb_crank);
        open(R.id.rb_charge);
        assertEquals(View.VISIBLE, tab(ChargeFragment.class).findViewById(R.id.ll_first_step).getVisibility());
        open(R.id.rb_crank);
        assertEquals(app.getString(R.string.none), text(page(0), R.id.tv_test_state));
        open(R.id.rb_volt);
        View volt = tab(VoltFragment.class);
        // "--V" stands for no stored result for this address.
        assertEquals("--V", text(volt, R.id.tv_voltage));
        String other = randomMac();
        // Results are saved under a second address, which then becomes the last address before the
        // change event is posted.
        VoltTestDao.getInstance().saveVoltTest(other, volt(12.3f, 55, 2));
        CrankTestDao.getInstance().save(other, TIME, crank(10.2f, 1, TIME));
        ChargeTestDao.getInstance().save(other, TIME, charge(13.9f, 14.2f, 1));
        BatteryBleHelper.saveLastMacAddress(app, other);
        post(Constants.CHANGE_CURRENT_BATTERY, null);
        assertEquals("12.3V", text(volt, R.id.tv_voltage));
        assertEquals(View.VISIBLE, tab(ChargeFragment.class).findViewById(R.id.cl_charge_result).getVisibility());
        open(R.id.rb_crank);
        assertEquals(String.format(app.getString(R.string.crank_volt_ok), 10.2f), text(page(0), R.id.tv_test_result));
    }

    /** Draws the bar: its track's shader, then the colour and text size of its last text (the standard area's). */
    private static Object[] drawn(View bar) {
        // seen[0] keeps the first path's shader only, while seen[1] and seen[2] are overwritten by
        // each text, so the last text drawn wins.
        Object[] seen = new Object[3];
        bar.draw(new Canvas() {
            @Override
            public void drawPath(Path path, Paint paint) {
                if (seen[0] == null) seen[0] = paint.getShader();
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                seen[1] = paint.getColor();
                seen[2] = paint.getTextSize();
            }
        });
        return seen;
    }

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // MainActivity listens only once its start-up work, on another thread, is done.
        for (int i = 0; i < 100 && !EventBus.getDefault().isRegistered(activity); i++) {
            // Up to 100 tries of 20 ms, about two seconds, running one frame each time.
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(0);
        }
        assertTrue(EventBus.getDefault().isRegistered(activity));
    }

    private void open(int tabButton) {
        click(activity.getWindow().getDecorView(), tabButton);
    }

    /** A click, then the main looper's turn (only then are clicks let through again). */
    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle(0);
    }

    /** The popup laid over the screen, or null. */
    private View popup() {
        // The popup is whatever child the content view holds beyond its first.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildCount() > 1 ? content.getChildAt(content.getChildCount() - 1) : null;
    }

    private View tab(Class<? extends Fragment> type) {
        // The first fragment of the given type gives the view; a missing one fails the test.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private RecyclerView banner() {
        ViewGroup banner = tab(CrankFragment.class).findViewById(R.id.banner_view);
        // The banner's first child is the ViewPager2, whose first child is its RecyclerView.
        return (RecyclerView) ((ViewPager2) banner.getChildAt(0)).getChildAt(0);
    }

    private int pages() {
        return banner().getAdapter().getItemCount();
    }

    /** The crank banner's page, turned to and laid out. */
    private View page(int position) {
        ((ViewPager2) banner().getParent()).setCurrentItem(position, false);
        idle(0);
        // The holder is found only after the frame above has laid the page out.
        return banner().findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void post(int type, Object data) {
        // Each event is followed by a frame, so the views show it before the caller checks.
        EventBus.getDefault().post(new BMMessage<>(type, data));
        idle(0);
    }

    /** Runs the main looper frame by frame for the given seconds, one frame at least. */
    private static void idle(int seconds) {
        // Steps from 0 to seconds * 1000 in 16 ms frames: 0 gives one frame, 1 gives 63 frames
        // (1008 ms), 3 gives 188.
        for (int ms = 0; ms <= seconds * 1000; ms += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private void tracker() {
        // Saves the name "Battery Tracker" for this test's address, which the tabs' limits then
        // follow.
        BatteryInfo info = new BatteryInfo();
        info.batteryMac = mac;
        info.bleName = "Battery Tracker";
        BatteryInfoDao.getInstance().save(mac, info, true);
    }

    private static String randomMac() {
        return String.format("D0:5A:00:00:%02X:%02X", new Random().nextInt(256), new Random().nextInt(256));
    }

    private VoltTestResultBean volt(float voltage, int power, int status) {
        VoltTestResultBean bean = new VoltTestResultBean();
        bean.mac = mac;
        bean.testTime = TIME;
        bean.voltage = voltage;
        bean.batteryPower = power;
        bean.status = status;
        bean.buPointList = new ArrayList<>();
        // Three points one second apart, the middle one at -1.
        for (int i = 0; i < 3; i++) bean.buPointList.add(new BUPoint(TIME + i * 1000, i == 1 ? -1 : voltage));
        return bean;
    }

    private CrankTestResultBean crank(float lowest, int status, long time) {
        CrankTestResultBean bean = new CrankTestResultBean();
        bean.mac = mac;
        bean.testTime = time;
        bean.voltage = lowest;
        bean.status = status;
        // The lowest voltage sits between 12.4 and 12.0 in the recorded list.
        bean.voltageList = new ArrayList<>(Arrays.asList(12.4f, lowest, 12.0f));
        return bean;
    }

    private ChargeTestResultBean charge(float idle, float high, int status) {
        ChargeTestResultBean bean = new ChargeTestResultBean();
        bean.mac = mac;
        bean.testTime = TIME;
        bean.idleVolt = idle;
        bean.highVolt = high;
        bean.status = status;
        return bean;
    }
}
