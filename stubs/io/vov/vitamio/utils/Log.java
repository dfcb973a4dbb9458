// Stand-in for Vitamio's io.vov.vitamio.utils.Log: formats the message and hands on to android.util.Log.
package io.vov.vitamio.utils;

public class Log {
    private static final String TAG = "Vitamio";

    public static void d(String msg, Object... args) {
        android.util.Log.d(TAG, format(msg, args));
    }

    public static void e(String msg, Object... args) {
        Throwable t = args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
        android.util.Log.e(TAG, format(msg, args), t);
    }

    public static void e(String msg, Throwable t) {
        android.util.Log.e(TAG, msg, t);
    }

    private static String format(String msg, Object... args) {
        if (args.length == 0) {
            return msg;
        }
        if (msg.indexOf('%') >= 0) {
            try {
                return String.format(msg, args);
            } catch (Exception e) {
                // not a format: the arguments are appended below
            }
        }
        StringBuilder sb = new StringBuilder(msg);
        for (Object a : args) {
            if (!(a instanceof Throwable)) {
                sb.append(' ').append(a);
            }
        }
        return sb.toString();
    }
}
