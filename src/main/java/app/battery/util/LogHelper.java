package app.battery.util;

/**
 * Logging hook; currently does nothing.
 */
public class LogHelper {

    /**
     * Log a message.
     *
     * @param level   logger level
     * @param tag     log tag
     * @param message log message
     */
    public static void log(int level, String tag, String message) {

    }
}
