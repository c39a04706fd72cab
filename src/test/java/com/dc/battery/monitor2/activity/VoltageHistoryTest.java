/*
 * Drives VoltageHistoryActivity under Robolectric the way a user would: it stores or supplies
 * voltage readings, opens the screen, reads what the curve draws, drags across it, and pages
 * through days and through months in the calendar dialog. Each test saves a random MAC address in
 * setUp, then seeds readings through HistoricalVoltageRepository or a started
 * BatteryMonitorDevice, and calls open() before checking the header title, toasts, dialogs and
 * drawn texts. The calendar fills months on a private executor, reached by reflection, so settle()
 * must follow any action that rebuilds a month before cells are read. tearDown closes whichever
 * activity controller or service the test built.
 */
package com.dc.battery.monitor2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import app.battery.util.BatteryBleHelper;
import app.ble.BleScanner;
import app.db.BatteryInfoDao;
import app.db.HistoricalVoltageRepository;
import app.dialog.WaitDialog;
import standin.BatteryMonitorDevice;

import com.dc.battery.monitor2.MainActivity;
import com.dc.battery.monitor2.bean.BMMessage;
import com.dc.battery.monitor2.bean.BatteryInfo;
import com.dc.battery.monitor2.bean.DateBean;
import com.dc.battery.monitor2.bean.HistoricalVoltage;
import com.dc.battery.monitor2.dialog.CalendarDialog;
import com.dc.battery.monitor2.service.BleService;
import com.dc.battery.monitor2.tracker.R;
import com.dc.battery.monitor2.ui.BMCalendar;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

/** The voltage history screen, its calendar and the drag demo, as a user works them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoltageHistoryTest {

    /** Days d, d + 1 and d + 2 of last month miss today's day of the month, which the calendar shows selected. */
    private final int d = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) % 25 + 1;
    private Application app;
    /**
     * Random per test, so readings stored under one test's address are unlikely to be read back by
     * another.
     */
    private String mac;
    /**
     * Null until open() runs; tearDown checks this before closing the screen.
     */
    private ActivityController<VoltageHistoryActivity> controller;
    private VoltageHistoryActivity activity;
    /**
     * Set only by the test that needs a connected service.
     */
    private ServiceController<BleService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The last two bytes are random in 0..255, each printed as two uppercase hex digits, e.g.
        // 10 and 255 give D0:5A:00:00:0A:FF.
        mac = String.format("D0:5A:00:00:%02X:%02X", new Random().nextInt(256), new Random().nextInt(256));
        // Saved before any screen or service is built, since every test builds those later.
        BatteryBleHelper.saveLastMacAddress(app, mac);
        // The flag is static, so a connection left by an earlier test would otherwise end the
        // connected test's wait loop at once.
        BleService.connected = false;
    }

    @After
    public void tearDown() {
        // The controller is taken through pause, stop and destroy in lifecycle order.
        if (controller != null) controller.pause().stop().destroy();
        if (service != null) service.destroy();
    }

    @Test
    public void historyShowsTodayDragsAPointAndStepsThroughDays() {
        // 720 readings two minutes apart cover 1440 minutes, the whole of today from midnight.
        storeDay(midnight(0, 0), 720, 12.3f);
        open();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(day(midnight(0, 0)), title());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_right).getVisibility());
        assertTrue(drawn().contains("path"));
        // Presses, moves and lifts at the horizontal centre of the curve.
        drag(curve().getWidth() / 2f);
        List<String> shown = drawn();
        // After the drag, the last two drawn texts are an HH:mm time and the voltage with "v"
        // added; the list is printed if the match fails.
        assertTrue(shown.toString(), shown.get(shown.size() - 2).matches("\\d\\d:\\d\\d"));
        assertEquals("12.3v", shown.get(shown.size() - 1));

        // Yesterday has no readings, so no path is drawn, a no-record toast appears, and the right
        // arrow shows because a later day exists.
        click(R.id.iv_left);
        assertEquals(day(midnight(0, -1)), title());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_right).getVisibility());
        assertFalse(drawn().contains("path"));
        assertEquals(app.getString(R.string.no_record_data), ShadowToast.getTextOfLatestToast());
        // Stepping forward returns to today, where the right arrow is hidden again.
        click(R.id.iv_right);
        assertEquals(day(midnight(0, 0)), title());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_right).getVisibility());
        assertTrue(drawn().contains("path"));
    }

    @Test
    public void connectedHistoryAsksTheDeviceAndRedrawsWhenItAnswers() {
        // Permissions, the shadow adapter and BleScanner's own switch are all turned on so the
        // service can scan.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleScanner.getInstance().setEnabled(true);
        // The device uses this test's saved address.
        BatteryMonitorDevice device = new BatteryMonitorDevice("BM Stand-in", mac).start();
        service = Robolectric.buildService(BleService.class).create();
        // Waits at most five seconds, stopping early once connected; the extra second after lets
        // work queued on connection run.
        for (int i = 0; i < 5 && !BleService.connected; i++) idleFor(1);
        idleFor(1);
        assertTrue(BleService.connected);
        // Three readings two minutes apart go only to the device, so a drawn path means the screen
        // asked the device for them.
        for (int i = 0; i < 3; i++) device.addHistory(midnight(0, 0).getTimeInMillis() + i * 120000L, 12.6f);

        open();
        // By the time open() returns, the wait dialog has been shown and closed again.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof WaitDialog);
        assertFalse(wait.isShowing());
        assertTrue(drawn().contains("path"));

        // Posting type 20012 shows the wait dialog again and type 20019 closes it.
        EventBus.getDefault().post(new BMMessage<>(20012, 3));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        EventBus.getDefault().post(new BMMessage<>(20019, 3));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRepeatedLoadingEventLeavesNoDialogShowingOnceHistoryLoads() {
        open();
        // Two 20012 posts in a row, then one 20019: every dialog shown during the test must end
        // closed, including any second one the repeat opened.
        EventBus.getDefault().post(new BMMessage<>(20012, 3));
        EventBus.getDefault().post(new BMMessage<>(20012, 3));
        EventBus.getDefault().post(new BMMessage<>(20019, 3));
        idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
    }

    @Test
    public void calendarReleasesItsWorkerOnDismissAndBearsASecondDismiss() throws Exception {
        open();
        BMCalendar calendar = openCalendar();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dismiss();
        // The calendar's private executor must be shut down once its dialog is dismissed.
        Field executor = BMCalendar.class.getDeclaredField("executor");
        executor.setAccessible(true);
        assertTrue(((ExecutorService) executor.get(calendar)).isShutdown());
        // Cancelling a dialog that is already dismissed must not throw and leaves it closed.
        dialog.cancel();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void calendarPagesMonthsColoursDaysAndLoadsAPastDay() throws Exception {
        // The first of last month at midnight; with d between 1 and 25, d + 2 is at most 27 and
        // exists in every month.
        Calendar month = midnight(-1, 0);
        // 12.5 V and 11.9 V days give one day of each colour; day d + 2 has no readings.
        storeDay(day(month, d), 30, 12.5f);
        storeDay(day(month, d + 1), 30, 11.9f);
        open();
        BMCalendar calendar = openCalendar();
        View next = calendar.findViewById(R.id.iv_next);
        // The current month has no next month to page to.
        assertEquals(View.INVISIBLE, next.getVisibility());
        // Paging back rebuilds the month on the worker, so settle() waits for it before anything
        // is read.
        calendar.findViewById(R.id.iv_previous).performClick();
        settle(calendar);
        assertEquals(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(month.getTime()),
                ((TextView) calendar.findViewById(R.id.tv_date)).getText().toString());
        assertEquals(View.VISIBLE, next.getVisibility());
        // Asserted colours: the 12.5 V day is blue_text, the 11.9 V day red, and the empty day
        // date_is_this_month_bg.
        assertEquals(app.getColor(R.color.blue_text), cell(calendar, month, d).getCurrentTextColor());
        assertEquals(app.getColor(R.color.red), cell(calendar, month, d + 1).getCurrentTextColor());
        assertEquals(app.getColor(R.color.date_is_this_month_bg), cell(calendar, month, d + 2).getCurrentTextColor());

        GridView grid = calendar.findViewById(R.id.grid_view);
        int position = position(month, d);
        // Tapping a day closes the dialog and loads that day into the screen, shown by its title
        // and drawn path.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(day(day(month, d)), title());
        assertTrue(drawn().contains("path"));
    }

    @Test
    public void batteryTrackerCountsADayBelow12Point8AsAbnormal() throws Exception {
        // Saved under this test's address with the name "Battery Tracker" before the screen opens.
        BatteryInfo info = new BatteryInfo();
        info.batteryMac = mac;
        info.bleName = "Battery Tracker";
        BatteryInfoDao.getInstance().save(mac, info, true);
        Calendar month = midnight(-1, 0);
        storeDay(day(month, d), 30, 12.5f);
        storeDay(day(month, d + 1), 30, 12.9f);
        open();
        BMCalendar calendar = openCalendar();
        calendar.findViewById(R.id.iv_previous).performClick();
        settle(calendar);
        // For this device 12.5 V now shows red and 12.9 V blue, where the test before showed 12.5
        // V as blue.
        assertEquals(app.getColor(R.color.red), cell(calendar, month, d).getCurrentTextColor());
        assertEquals(app.getColor(R.color.blue_text), cell(calendar, month, d + 1).getCurrentTextColor());
    }

    @Test
    public void twoQuickTapsBackBuildTheMonthBeforeLastWithTheDayKept() throws Exception {
        open();
        BMCalendar calendar = openCalendar();
        // A first task blocks the worker on the latch, so both back clicks queue behind it before
        // either month is built.
        CountDownLatch busy = new CountDownLatch(1);
        worker(calendar).submit(() -> { busy.await(); return null; });
        calendar.findViewById(R.id.iv_previous).performClick();
        calendar.findViewById(R.id.iv_previous).performClick();
        // Releases the worker; settle() then waits for an empty task submitted after the queued
        // work.
        busy.countDown();
        settle(calendar);
        // Today moved back one month twice, with Calendar clamping the day each time; e.g. from 31
        // March, back one gives 28 or 29 February, and back again keeps that day in January.
        Calendar kept = Calendar.getInstance();
        kept.add(Calendar.MONTH, -1);
        kept.add(Calendar.MONTH, -1);
        int day = kept.get(Calendar.DAY_OF_MONTH);
        DateBean cell = (DateBean) ((GridView) calendar.findViewById(R.id.grid_view)).getAdapter()
                .getItem(position(midnight(-2, 0), day));
        // DateBean.month is one more than Calendar's zero-based month, and the kept day must be
        // the selected cell.
        assertEquals(kept.get(Calendar.MONTH) + 1, cell.month);
        assertTrue(cell.isSelected);
    }

    @Test
    public void aDayTappedBeforeTheGridRefreshesLoadsTheDayItShows() throws Exception {
        open();
        BMCalendar calendar = openCalendar();
        calendar.findViewById(R.id.iv_previous).performClick();
        // Waits for the worker but runs no looper turn, so the grid still shows the current month
        // when it is tapped.
        worker(calendar).submit(() -> { }).get();
        GridView grid = calendar.findViewById(R.id.grid_view);
        // The cell for today in the current month, which is what the grid still shows.
        int position = position(midnight(0, 0), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
        assertEquals(day(midnight(0, 0)), title());
    }

    @Test
    public void infoPopupClosesOnBackBeforeTheScreenDoes() {
        open();
        // The settings icon lays a popup over the screen holding the voltage test description.
        click(R.id.iv_setting);
        TextView description = activity.findViewById(R.id.tv_des);
        assertNotNull(description);
        assertEquals(app.getString(R.string.volt_test_des), description.getText().toString());
        // The first back removes the popup only; the second finishes the screen and starts
        // MainActivity.
        back();
        assertNull(activity.findViewById(R.id.tv_des));
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dragDemoMovesItsMarkersBetweenSlots() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        idle();
        TextView first = test.findViewById(R.id.tv_alarm_value1);
        TextView second = test.findViewById(R.id.tv_alarm_value2);
        View demo = (View) first.getParent();
        // The demo's width is cut into ten slots; releasing at 3.5 slots must show 40% and at 5.5
        // slots 60%.
        float slot = demo.getWidth() / 10f;
        swipe(demo, (first.getLeft() + first.getRight()) / 2f, slot * 3.5f);
        assertEquals("40%", first.getText().toString());
        swipe(demo, (second.getLeft() + second.getRight()) / 2f, slot * 5.5f);
        assertEquals("60%", second.getText().toString());
        // A new layout pass must keep the values the drags set.
        demo.requestLayout();
        idleFor(1);
        assertEquals("40%", first.getText().toString());
        assertEquals("60%", second.getText().toString());
    }

    /** Stores {@code count} readings two minutes apart from {@code start}. */
    private void storeDay(Calendar start, int count, float voltage) {
        List<HistoricalVoltage> volts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            HistoricalVoltage v = new HistoricalVoltage();
            // Reading i is i times two minutes after start, so 30 readings span 58 minutes.
            v.time = start.getTimeInMillis() + i * 120000L;
            v.voltage = voltage;
            volts.add(v);
        }
        // All readings are saved in one call under this test's address.
        HistoricalVoltageRepository.getInstance().saveVoltages(mac, volts);
    }

    /** Midnight of today moved by whole months and days. */
    private static Calendar midnight(int months, int days) {
        Calendar c = Calendar.getInstance();
        // When moving by months the day is first set to 1, so adding months can't clamp it, e.g.
        // from the 31st into a 30-day month; the result is the first of that month. With months 0
        // today's day is kept, so midnight(0, -1) is yesterday, even across a month boundary.
        c.set(Calendar.DAY_OF_MONTH, months == 0 ? c.get(Calendar.DAY_OF_MONTH) : 1);
        c.add(Calendar.MONTH, months);
        c.add(Calendar.DAY_OF_MONTH, days);
        // Clears the time of day to midnight.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static Calendar day(Calendar month, int day) {
        // Cloned, so the caller's month is left unchanged.
        Calendar c = (Calendar) month.clone();
        c.set(Calendar.DAY_OF_MONTH, day);
        return c;
    }

    private String day(Calendar day) {
        // Formats with the same pattern resource the header title is compared against.
        return new SimpleDateFormat(app.getString(R.string.calendar_time_format3), Locale.getDefault()).format(day.getTime());
    }

    /** Opens the screen with the Intent the Volt tab's chart starts it with, and lets it load. */
    private void open() {
        Intent intent = new Intent(app, VoltageHistoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        controller = Robolectric.buildActivity(VoltageHistoryActivity.class, intent).setup();
        activity = controller.get();
        idle();
        // Focus is given only after the first looper run, and the looper runs again so work
        // started on focus is done before assertions.
        controller.windowFocusChanged(true);
        idle();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tv_header_title)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void back() {
        // A key down and key up are both sent, then a second of looper time passes before the test
        // checks the result.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idleFor(1);
    }

    private BMCalendar openCalendar() throws Exception {
        click(R.id.tv_header_title);
        // Tapping the header title must open a CalendarDialog, whose BMCalendar is then settled.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CalendarDialog);
        BMCalendar calendar = ShadowDialog.getLatestDialog().findViewById(R.id.bm_calendar);
        settle(calendar);
        return calendar;
    }

    /** Waits for the calendar's worker to fill the month, then lets the grid show it. */
    private static void settle(BMCalendar calendar) throws Exception {
        // The empty task completes only once the worker reaches it; idle() then lets the results
        // reach the grid on the main thread.
        worker(calendar).submit(() -> { }).get();
        idle();
    }

    private static ExecutorService worker(BMCalendar calendar) throws Exception {
        Field executor = BMCalendar.class.getDeclaredField("executor");
        executor.setAccessible(true);
        return (ExecutorService) executor.get(calendar);
    }

    private static int position(Calendar month, int day) {
        // DAY_OF_WEEK of the first runs 1 (Sunday) to 7, so minus one gives the blank cells before
        // it, then day - 1 is added; e.g. a month starting on Wednesday (4) puts day 10 at 3 + 9 =
        // 12.
        return day(month, 1).get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
    }

    private static TextView cell(BMCalendar calendar, Calendar month, int day) {
        GridView grid = calendar.findViewById(R.id.grid_view);
        // The day's cell is taken by grid position, so every cell must be laid out as a child.
        return grid.getChildAt(position(month, day)).findViewById(R.id.tv_day);
    }

    private View curve() {
        // The curve is the chart's second child.
        return ((ViewGroup) activity.findViewById(R.id.volt_chart)).getChildAt(1);
    }

    private void drag(float x) {
        View view = curve();
        // Down, a move 50 ms later and an up at 100 ms, all at one point in the vertical middle.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Presses at {@code from}, moves in steps to {@code to} and lets go, along the middle of the view. */
    private static void swipe(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten even steps, e.g. from 100 to 200 the moves land at 110, 120 and so on to 200.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, to, y, 0));
        idle();
    }

    /** The texts the chart's curve draws, and "path" where it draws its curve. */
    private List<String> drawn() {
        View view = curve();
        List<String> texts = new ArrayList<>();
        // A Canvas over a bitmap of the view's size, with drawText and drawPath overridden to
        // record calls instead of drawing; only the four-argument drawText is caught.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }

            @Override
            public void drawPath(Path path, Paint paint) {
                texts.add("path");
            }
        });
        return texts;
    }

    private static void idle() {
        // Runs only tasks already due on the main looper, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int seconds) {
        // Moves the main looper's clock on and runs tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
