/*
 * Runs one long test that wires the app to local servers and a BatteryMonitorDevice, then lets the
 * main looper and real time run side by side. The FTP server comes first because VendorServer is
 * given it, and both use folders under one temp directory. Permissions, the adapter, the device
 * and the saved address are set before MainActivity is built, so its first lifecycle pass finds
 * them. Robolectric only records the service the app asks for, so the test builds and starts it
 * itself from the recorded intent.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dc.battery.monitor2.MainActivity;
import com.dc.battery.monitor2.service.BleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import app.battery.util.BatteryBleHelper;
import standin.BatteryMonitorDevice;
import vendorserver.LogFtpServer;
import vendorserver.VendorServer;

/**
 * The start command (README): the host's part of running the app here. It starts the stand-in
 * servers and battery monitor, launches MainActivity with the real BMApplication, creates the
 * service the app starts, then writes the screen to target/screen.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        File root = Files.createTempDirectory("vendor").toFile();
        LogFtpServer ftp = new LogFtpServer(21, new File(root, "ftp"));
        ftp.start();
        VendorServer server = new VendorServer(VendorServer.PORT, root, ftp);
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BatteryMonitorDevice device = new BatteryMonitorDevice("BM Stand-in", "C4:7F:51:00:00:01").start();
        BatteryBleHelper.saveLastMacAddress(app, device.mac);
        ShadowChoreographer.setPaused(true);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = null;
        // Polls up to 100 times, sleeping 50 ms of real time and running what is due on the main
        // looper, until the app has asked for a service; about five seconds at most.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedService();
        }
        // create() runs onCreate, then startCommand(0, 1) runs onStartCommand with no flags and
        // start id 1, as the system would after startService.
        Robolectric.buildService(BleService.class, started).create().startCommand(0, 1);
        // Thirty rounds of 100 ms real sleep and 200 ms looper time: three seconds of wall-clock
        // time for work off the main thread, six seconds of adverts and frames on the looper.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }

        View screen = activity.getWindow().getDecorView();
        // Native graphics mode, set on the class, makes draw fill the bitmap with real pixels; the
        // decor view's size comes from the layout that setup() ran.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream does not create the
        // target folder, so it must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(screen);
        device.stop();
        server.stop();
        ftp.stop();
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Any TextView subclass, such as a Button, counts; empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth first in index order, so texts print in the order of the
            // view tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
