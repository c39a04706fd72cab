/*
 * Drives firmware upgrade, feedback, log upload and the genuineness check end to end against a
 * BatteryMonitorDevice, a VendorServer and a LogFtpServer, all started fresh for each test. Each
 * test connects through BleService or opens screens with Robolectric, acts through views, and
 * polls state with waitFor, which keeps advancing the paused main looper while the server and
 * device threads run. BMMessage events posted on EventBus are collected as type codes so tests can
 * wait on them. Every screen opened through the helpers is recorded so tearDown can destroy it
 * before the device and servers stop.
 */
package com.dc.battery.monitor2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.battery.util.BatteryBleHelper;
import app.battery.util.FtpManager;
import app.ble.BleScanner;
import standin.BatteryMonitorDevice;
import vendorserver.LogFtpServer;
import vendorserver.VendorServer;

import com.dc.battery.monitor2.activity.SettingActivity;
import com.dc.battery.monitor2.bean.BMMessage;
import com.dc.battery.monitor2.fragment.SetFragment;
import com.dc.battery.monitor2.service.BleService;
import com.dc.battery.monitor2.tracker.R;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Firmware upgrade, feedback, log upload and the genuineness check against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * Gives the FTP home and the vendor server's root a fresh directory per test, removed
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Type codes of every BMMessage seen on EventBus, in arrival order; waitFor conditions check
     * it with contains.
     */
    private final List<Integer> events = new ArrayList<>();
    private Application app;
    private BatteryMonitorDevice device;
    private LogFtpServer ftp;
    private VendorServer server;
    /**
     * Null until connect or launchMain creates the service; tearDown only destroys it when set.
     */
    private ServiceController<BleService> service;
    /**
     * Every activity opened through settings or launchMain, so tearDown can pause, stop and
     * destroy each one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // With the choreographer paused, frames run only when the main looper's clock is moved on,
        // which click, idle and waitFor do.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Scanning must be enabled here as well as on the adapter, or BleService would not find
        // the device.
        BleScanner.getInstance().setEnabled(true);
        device = new BatteryMonitorDevice("BM Stand-in", "D0:5B:00:00:10:01").start();
        // Stores the device's address as the last one used, which is how BleService knows what to
        // connect to.
        BatteryBleHelper.saveLastMacAddress(app, device.mac);
        // The vendor server is given this FTP server, so the FTP server has to be created and
        // started first.
        ftp = new LogFtpServer(21, folder.newFolder("ftp"));
        ftp.start();
        server = new VendorServer(VendorServer.PORT, folder.getRoot(), ftp);
        server.start();
        // Registered last so no event from the setup steps above reaches the events list.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Screens are torn down before the service and servers stop, so none of them still reaches
        // for the device or the network.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        if (service != null) service.destroy();
        device.stop();
        server.stop();
        ftp.stop();
    }

    @Subscribe
    public void onEvent(BMMessage message) {
        events.add(message.type);
    }

    /**
     * Covers a failed flash and its retry: refuseBlock at 100 must end in the fail tip, and after
     * it is set to -1 the same button must run to the end.
     */
    @Test
    public void firmwareUpgradeFromSettingsFlashesTheDeviceAndRetriesAFailedWrite() throws Exception {
        // Offers version 2.0 for bm2 before connecting, so the check started from settings finds
        // it.
        server.publish("bm2", "2.0", "Faster sync");
        connect();
        SettingActivity settings = settings(new Intent(app, SettingActivity.class));
        click(settings.findViewById(R.id.tv_firmware_upgrade));
        // The version views exist only once the check has answered, so the test waits for them
        // before reading.
        waitFor(() -> settings.findViewById(R.id.tv_newest_version) != null);
        assertEquals("V2.0", text(settings.findViewById(R.id.tv_newest_version)));
        assertEquals("Faster sync", text(settings.findViewById(R.id.tv_version_des)));
        device.refuseBlock = 100;
        click(settings.findViewById(R.id.btn_upgrade));
        // A non-null header means flashing has begun; the back press below must then be held off
        // with the upgrade tip toast.
        waitFor(() -> device.imageHeader != null);
        settings.onBackPressed();
        assertEquals(app.getString(R.string.upgrade_tip), ShadowToast.getTextOfLatestToast());
        TextView button = settings.findViewById(R.id.btn_upgrade);
        waitFor(() -> text(button).equals(app.getString(R.string.upgrade_fail_tip)));
        device.refuseBlock = -1;
        click(button);
        waitFor(() -> text(button).equals(app.getString(R.string.upgrade_end)));
        // Fetches the published image again to compare it byte for byte with what the device
        // received.
        byte[] served = new URL("http://api.firmware.example:8080/v1/firmware/bm2-2.0.bin").openStream().readAllBytes();
        // The expected 12-byte header is bytes 4 to 11 of the image followed by four zero bytes;
        // for an image starting 00 01 02 … 0B it would be 04 05 … 0B 00 00 00 00.
        assertArrayEquals(new byte[]{served[4], served[5], served[6], served[7], served[8], served[9], served[10], served[11], 0, 0, 0, 0},
                device.imageHeader);
        assertArrayEquals(served, device.image.toByteArray());
    }

    @Test
    public void linkLostDuringTheUpgradeShowsItFailed() {
        server.publish("bm2", "2.0", "Faster sync");
        connect();
        SettingActivity settings = settings(new Intent(app, SettingActivity.class));
        click(settings.findViewById(R.id.tv_firmware_upgrade));
        waitFor(() -> settings.findViewById(R.id.tv_newest_version) != null);
        click(settings.findViewById(R.id.btn_upgrade));
        // Waits until at least 320 bytes have arrived, so the link is cut in the middle of
        // flashing rather than before it.
        waitFor(() -> device.image.size() >= 320);
        device.stop();
        TextView button = settings.findViewById(R.id.btn_upgrade);
        waitFor(() -> text(button).equals(app.getString(R.string.upgrade_fail_tip)));
    }

    @Test
    public void firmwareCheckWithoutNetworkRunsWhenTheNetworkReturns() {
        server.publish("bm2", "2.0", "Faster sync");
        connect();
        // Keeps the real network info so it can be restored after simulating no network.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SettingActivity settings = settings(new Intent(app, SettingActivity.class));
        click(settings.findViewById(R.id.tv_firmware_upgrade));
        waitFor(() -> app.getString(R.string.net_disable).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the info alone does not wake the screen, so every registered network callback
        // is told a network is available, as the system would.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        waitFor(() -> settings.findViewById(R.id.tv_newest_version) != null);
        assertEquals("V2.0", text(settings.findViewById(R.id.tv_newest_version)));
    }

    @Test
    public void newerFirmwareAfterConnectingOpensTheDialogThatUpgradesAtOnce() {
        server.publish("bm2", "2.0", "Faster sync");
        launchMain();
        // 20018 is the message type after which the upgrade offer dialog is expected to be
        // showing.
        waitFor(() -> events.contains(20018));
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.tv_upgrade);
        click(dialog);
        // The dialog's upgrade button starts SettingActivity; the test builds that activity from
        // the recorded intent, because Robolectric records the start without running it.
        SettingActivity settings = settings(shadowOf(app).getNextStartedActivity());
        // The whole published image, 2048 bytes here, reaches the device without any tap on the
        // settings screen.
        waitFor(() -> device.image.size() == 2048);
        waitFor(() -> text(settings.findViewById(R.id.btn_upgrade)).equals(app.getString(R.string.upgrade_end)));
        assertEquals("V2.0", text(settings.findViewById(R.id.tv_newest_version)));
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void firmwareShorterThanItsHeaderSaysFailsWhereItsDataEnds() throws Exception {
        // Keeps only the first 1024 bytes of the real image, so the data stops short of the length
        // the image declares.
        byte[] half = Arrays.copyOf(publishedImage(), 1024);
        HttpServer files = serve(half, new CountDownLatch(0));
        SettingActivity settings = settings(upgradeFrom(files));
        TextView button = settings.findViewById(R.id.btn_upgrade);
        // Waits for either end state so the test fails on the assertion below, not on a timeout,
        // if the upgrade wrongly reports success.
        waitFor(() -> text(button).equals(app.getString(R.string.upgrade_fail_tip)) || text(button).equals(app.getString(R.string.upgrade_end)));
        files.stop(0);
        assertEquals(app.getString(R.string.upgrade_fail_tip), text(button));
        // The device must hold exactly the bytes served, so flashing stops where the data ends.
        assertArrayEquals(half, device.image.toByteArray());
    }

    @Test
    public void leavingTheUpgradePageWhileTheImageDownloadsFlashesNothing() throws Exception {
        // The closed latch holds the HTTP reply until the page has been destroyed.
        CountDownLatch gate = new CountDownLatch(1);
        HttpServer files = serve(publishedImage(), gate);
        ActivityController<SettingActivity> page = Robolectric.buildActivity(SettingActivity.class, upgradeFrom(files)).setup();
        // Zero seconds still runs whatever is already due on the main looper, letting the download
        // start.
        idle(0);
        page.pause().stop().destroy();
        gate.countDown();
        // Three turns of 300 ms real sleep plus one second of looper time give late download or
        // flash work a chance to run before the check.
        for (int turn = 0; turn < 3; turn++) {
            Thread.sleep(300);
            idle(1);
        }
        files.stop(0);
        // No header ever reached the device, so nothing was flashed after the page closed.
        assertNull(device.imageHeader);
    }

    /** Connects and gives the image the vendor server offers. */
    private byte[] publishedImage() throws Exception {
        // The image is fetched only after connecting, so callers get both a live link and the
        // bytes.
        server.publish("bm2", "2.0", "Faster sync");
        connect();
        return new URL("http://api.firmware.example:8080/v1/firmware/bm2-2.0.bin").openStream().readAllBytes();
    }

    /** A server that answers any path with body once gate is open. */
    private static HttpServer serve(byte[] body, CountDownLatch gate) throws Exception {
        // Port 0 lets the system choose a free loopback port, and backlog 0 keeps the system
        // default.
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/", exchange -> {
            try {
                // Blocks this exchange's handler thread until the latch reaches zero; a latch made
                // with 0 lets it answer at once.
                gate.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Sends an exact Content-Length equal to the body size, so the client can tell the
            // body is complete.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        files.start();
        return files;
    }

    /** The settings screen opened from the upgrade offer, with the image on files. */
    private Intent upgradeFrom(HttpServer files) {
        // The handler answers every path, so the file name in the URL only has to look like a
        // firmware link.
        return new Intent(app, SettingActivity.class).putExtra("isUpgrade", true).putExtra("version", "2.0")
                .putExtra("url", "http://127.0.0.1:" + files.getAddress().getPort() + "/bm2.bin");
    }

    @Test
    public void feedbackNeedsTypeTextAndEmailThenPostsTheFormWithPhotos() throws Exception {
        SettingActivity settings = settings(new Intent(app, SettingActivity.class));
        click(settings.findViewById(R.id.tv_feedback));
        waitFor(() -> settings.findViewById(R.id.btn_submit) != null);
        // An empty form is refused in a fixed order: question type first, then description, then
        // email, each with its own toast.
        click(settings.findViewById(R.id.btn_submit));
        assertEquals(app.getString(R.string.choose_question_type_tip), ShadowToast.getTextOfLatestToast());
        click(settings.findViewById(R.id.connect_question));
        click(settings.findViewById(R.id.btn_submit));
        assertEquals(app.getString(R.string.question_des_tip), ShadowToast.getTextOfLatestToast());
        ((EditText) settings.findViewById(R.id.et_question_des)).setText("It drops the link");
        ((EditText) settings.findViewById(R.id.et_email)).setText("me@example");
        // The first email value is refused with the email tip even though a description is
        // present.
        click(settings.findViewById(R.id.btn_submit));
        assertEquals(app.getString(R.string.input_email_tip), ShadowToast.getTextOfLatestToast());
        ((EditText) settings.findViewById(R.id.et_email)).setText("me@example.org");

        // Idling one second lets the photo list lay out so its first child exists.
        RecyclerView photos = settings.findViewById(R.id.recycler);
        idle(1);
        // Tapping the first tile must start an activity the package manager can resolve, which is
        // the photo picker.
        click(photos.getChildAt(0).findViewById(com.luck.picture.lib.R.id.image));
        assertNotNull(app.getPackageManager().resolveActivity(shadowOf(app).getNextStartedActivity(), 0));
        // Drives the picker through its stored config instead of its UI: the compress engine gets
        // two JPEGs and its results go to the result listener.
        SelectorConfig picker = SelectorProviders.getInstance().getSelectorConfig();
        ArrayList<Uri> picked = new ArrayList<>();
        for (int i = 0; i < 2; i++) picked.add(Uri.fromFile(photo("p" + i + ".jpg")));
        ArrayList<LocalMedia> result = new ArrayList<>();
        picker.compressFileEngine.onStartCompress(app, picked, (source, compressed) -> {
            LocalMedia media = new LocalMedia();
            media.setPath(source);
            media.setCompressPath(compressed);
            media.setCompressed(true);
            result.add(media);
        });
        // Compression may answer on other threads, so the test waits for both callbacks before
        // handing over the result.
        waitFor(() -> result.size() == 2);
        picker.onResultCallListener.onResult(result);
        idle(0);
        // After two photos are picked the adapter counts 3 items.
        assertEquals(3, photos.getAdapter().getItemCount());

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, submit must only toast and leave the picked photos in place.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(settings.findViewById(R.id.btn_submit));
        assertEquals(app.getString(R.string.net_disable), ShadowToast.getTextOfLatestToast());
        assertEquals(3, photos.getAdapter().getItemCount());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(settings.findViewById(R.id.btn_submit));
        // A successful submit posts 20030, which is awaited before reading the toast and the
        // stored report.
        waitFor(() -> events.contains(20030));
        assertEquals(app.getString(R.string.upload_feedback_success), ShadowToast.getTextOfLatestToast());
        VendorServer.Report report = server.reports.get(0);
        // The type picked through the connect question tile arrives as reportType 2.
        assertEquals("2", report.fields.get("reportType"));
        assertEquals("It drops the link", report.fields.get("content"));
        assertEquals("me@example.org", report.fields.get("email"));
        assertEquals(device.mac, report.fields.get("mac"));
        assertEquals(2, report.photos.size());
        // Once submitted, the container goes back to the settings menu fragment.
        waitFor(() -> current(settings) instanceof SetFragment);
    }

    @Test
    public void feedbackAnsweredAfterThePageIsLeftStillStartsTheLogUpload() throws Exception {
        // Frees the vendor port so a raw socket can take it and delay the reply for as long as the
        // test needs.
        server.stop();
        // Backlog 1 is enough for the single submit this test makes; the socket accepts only after
        // the page is gone.
        try (ServerSocket slow = new ServerSocket(VendorServer.PORT, 1, InetAddress.getLoopbackAddress())) {
            SettingActivity settings = settings(new Intent(app, SettingActivity.class));
            click(settings.findViewById(R.id.tv_feedback));
            waitFor(() -> settings.findViewById(R.id.btn_submit) != null);
            Fragment feedback = current(settings);
            click(settings.findViewById(R.id.others));
            ((EditText) settings.findViewById(R.id.et_question_des)).setText("It drops the link");
            ((EditText) settings.findViewById(R.id.et_email)).setText("me@example.org");
            click(settings.findViewById(R.id.btn_submit));
            // Cancelling the progress dialog and pressing back leave the page while the request is
            // still unanswered.
            ShadowDialog.getLatestDialog().cancel();
            settings.onBackPressed();
            // A null context means the feedback fragment has been detached, so the reply below
            // comes after the page was left.
            waitFor(() -> feedback.getContext() == null);
            try (Socket answer = slow.accept()) {
                // A minimal HTTP 200 whose two-byte body matches Content-Length 2.
                answer.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n{}".getBytes());
                answer.shutdownOutput();
                // Closing output and draining input lets the client read the whole reply before
                // the socket closes.
                answer.getInputStream().readAllBytes();
            }
        }
        // 20030 must still be posted although the fragment that sent the form is gone.
        waitFor(() -> events.contains(20030));
    }

    @Test
    public void logUploadOn20030PutsTheLogsFileInTheDevicesFtpFolder() throws Exception {
        connect();
        // The app's local log file, compared below with the copy on the FTP server.
        File logs = new File(BMApplication.logPath + "/latest_bm2_logs.txt");
        EventBus.getDefault().post(new BMMessage<>(20030));
        // The upload lands in a folder named after the device address without colons, so
        // D0:5B:00:00:10:01 becomes D05B00001001.
        File uploaded = new File(ftp.home, device.mac.replace(":", "") + "/latest_bm2_logs.txt");
        waitFor(uploaded::exists);
        // The file can exist before any bytes are written, so the test also waits for a non-zero
        // length.
        waitFor(() -> uploaded.length() > 0);
        // The local log may keep growing after the upload, so the uploaded copy only has to be a
        // prefix of it.
        assertTrue(new String(Files.readAllBytes(logs.toPath())).startsWith(new String(Files.readAllBytes(uploaded.toPath()))));
        assertTrue(new String(Files.readAllBytes(uploaded.toPath())).contains("link 100 " + device.mac));
    }

    @Test
    public void ftpLoginFailsWhenTheLogFolderIsMissing() {
        FtpManager manager = FtpManager.getInstance();
        // Uses valid credentials but a folder that does not exist on the server.
        manager.init(VendorServer.FTP_HOST, LogFtpServer.USER, ftp.password, "/missing");
        assertThrows(IOException.class, manager::connectAndLogin);
    }

    @Test
    public void refusedGenuinenessShowsThePiracyToastAndKeepsTheLink() throws Exception {
        launchMain();
        // 20023 is the message type this test awaits before checking for the refusal toast.
        waitFor(() -> events.contains(20023));
        idle(0);
        // The toast uses a view, so its text is read from the message view instead of
        // ShadowToast.getTextOfLatestToast.
        assertEquals(app.getString(R.string.is_piracy),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
        // The log must record that the E5 02 command was sent to the device.
        assertTrue(new String(Files.readAllBytes(new File(BMApplication.logPath + "/latest_bm2_logs.txt").toPath())).contains("send E5 02"));
        // Two more seconds of looper time show that the link is not dropped after the refusal.
        idle(2);
        assertTrue(BleService.connected);
        assertTrue(BleService.sparkingActive);
    }

    /** Launches the main screen and, as the host, creates the service it starts. */
    private void launchMain() {
        // setup runs create, start and resume, which is when the main screen asks for the service.
        screens.add(Robolectric.buildActivity(MainActivity.class).setup());
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // Robolectric records startService without creating anything, so the service is built from
        // the recorded intent.
        service = Robolectric.buildService(BleService.class, shadowOf(app).getNextStartedService()).create();
    }

    /** Starts the service, which finds the stored device and connects to it. */
    private void connect() {
        // Reuses a service already created by launchMain instead of creating a second one.
        if (service == null) service = Robolectric.buildService(BleService.class).create();
        // Both static flags must be set before the link counts as up for the tests.
        waitFor(() -> BleService.connected && BleService.sparkingActive);
    }

    /**
     * Opens the given intent fully, records it for tearDown, and runs any work already due on the
     * main looper before returning the activity.
     */
    private SettingActivity settings(Intent intent) {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        screens.add(controller);
        idle(0);
        return controller.get();
    }

    /**
     * Returns whatever fragment currently fills the settings container, so tests can tell which
     * page is showing.
     */
    private static Fragment current(SettingActivity settings) {
        return settings.getSupportFragmentManager().findFragmentById(R.id.cl_container);
    }

    /**
     * Writes a real 40 by 30 JPEG at quality 90, so the picker's compression gets a decodable
     * file.
     */
    private File photo(String name) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** A tap, then a frame's time. */
    private static void click(View view) {
        view.performClick();
        // Twenty milliseconds of looper time lets the paused choreographer run one frame after the
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Zero seconds still runs tasks that are already due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper, 10 ms of its time a turn, while the servers and threads work (60 s at most). */
    private static void waitFor(BooleanSupplier condition) {
        // A wall-clock deadline rather than looper time, since the servers and the device run on
        // real threads.
        long end = System.currentTimeMillis() + 60000;
        // Each turn advances the main looper 10 ms and sleeps 10 ms, so 60 s allows roughly 3000
        // turns.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checks once more after the loop, so a condition still false at the deadline fails the
        // test here.
        assertTrue(condition.getAsBoolean());
    }
}
