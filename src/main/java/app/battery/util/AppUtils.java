/*
 * Formats bytes as hex, parses hex text, and raises three kinds of battery alarm notifications.
 * Each public notifier builds its title and text from string resources and passes them to the
 * private notify. On Android 8 and later, notify also creates a channel named after the package
 * before posting. Each kind has a fixed id, so a new alarm of one kind replaces the one shown for
 * that kind.
 */
package app.battery.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.dc.battery.monitor2.tracker.R;

/**
 * Hex helpers and the battery alarm notifications raised from the monitor's advertising.
 */
public class AppUtils {

    /**
     * Suffix added to the package name to form the channel id; every alarm kind shares this one
     * channel.
     */
    private static final String CHANNEL = ".Alarm";
    /**
     * The notification manager replaces a shown notification that has the same id, so at most one
     * notification of each kind is visible.
     */
    private static final int LOW_POWER_ID = 1, BATTERY_STATE_ID = 2, LOW_VOLTAGE_ID = 3;

    /**
     * Gives two uppercase digits per byte with no separator: {0x0A, 0x1F} gives "0A1F", and an
     * empty array gives "".
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b & 0xff));
        return sb.toString();
    }

    public static int parseHex(String hex) {
        // Reads the text as radix 16, so "ff" and "FF" both give 255. Text that is empty, not hex
        // or above 7FFFFFFF throws NumberFormatException.
        return Integer.parseInt(hex, 16);
    }

    public static void notifyLowPower(Context context, int power) {
        notify(context, LOW_POWER_ID, context.getString(R.string.power_alarm),
                context.getString(R.string.powerAlarmNotify, power));
    }

    /** voltageState: 1 ok, 2 low, 3 flat, 4 charging. */
    public static void notifyBatteryState(Context context, int power, int voltageState) {
        // Only 2, 3 and 4 pick their own text; 1 and any other value fall through to battery_ok.
        int state = voltageState == 2 ? R.string.battery_low : voltageState == 3 ? R.string.battery_out_of_power
                : voltageState == 4 ? R.string.battery_charging : R.string.battery_ok;
        notify(context, BATTERY_STATE_ID, context.getString(R.string.daily_notice),
                context.getString(R.string.daily_notification_content, power, context.getString(state)));
    }

    public static void notifyLowVoltage(Context context, float crankVoltage) {
        notify(context, LOW_VOLTAGE_ID, context.getString(R.string.abnormal_notice),
                context.getString(R.string.notiStartVolLow, crankVoltage));
    }

    private static void notify(Context context, int id, String title, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.mipmap.logo_small)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(SystemHelper.createMainPendingIntent(context))
                .setAutoCancel(true);
        // Channels exist only from API 26, and a builder posted there needs a channel id. Creating
        // a channel whose id already exists keeps it, so this can run on every alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel = context.getPackageName() + CHANNEL;
            manager.createNotificationChannel(new NotificationChannel(channel, context.getString(R.string.power_alarm),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(channel);
        }
        manager.notify(id, builder.build());
    }
}
