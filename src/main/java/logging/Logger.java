/*
 * Routes every call to android.util.Log under one tag. The many entry points are aliases that end
 * in three paths: info, debug and error, with or without a throwable.
 */
package logging;

import android.util.Log;

import java.util.Locale;

/**
 * The app's log: messages are String.format patterns with their arguments, written to logcat under
 * one tag.
 */
public final class Logger {
    private static final String TAG = "IPTV";

    private Logger() {}

    public static void log(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void debug(String format, Object... args) {
        d(format, args);
    }

    public static void e(Throwable t, String message) {
        Log.e(TAG, message, t);
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    public static void error(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }

    public static void exception(Throwable t) {
        error(t);
    }

    public static void logError(Throwable t) {
        error(t);
    }

    public static void logError(Throwable t, String message) {
        e(t, message);
    }

    private static String format(String format, Object... args) {
        // A null pattern logs the word null instead of failing in String.format.
        if (format == null) return "null";
        // With no arguments the pattern is not formatted, so a literal % prints as written.
        // Locale.US keeps numbers in ASCII digits.
        return args.length == 0 ? format : String.format(Locale.US, format, args);
    }
}
