/*
 * Sends app log lines to android.util.Log, with one static method per level. Each method turns a
 * DpsLogCategory into the tag and the format and its arguments into the message. The overloads
 * that take a Throwable pass it on, so Log prints its stack trace. The class holds no state and is
 * never instantiated.
 */
package no.zentelix.sykepleien.android.debug.log;

import android.util.Log;

import java.util.Locale;

/**
 * Logs through android.util.Log with the category as tag. A message is formatted only when it has
 * arguments, so a literal '%' in a plain message is kept.
 */
public final class DpsLog
{
    /**
     * Put in front of the category's enum name, so FOLIO_VIEW logs under the tag "Dps.FOLIO_VIEW".
     */
    private static final String TAG_PREFIX = "Dps.";

    /**
     * Private, so the class is reached only through its static methods.
     */
    private DpsLog()
    {
    }

    public static void v(final DpsLogCategory category, final String format, final Object... args)
    {
        Log.v(tag(category), format(format, args));
    }

    public static void d(final DpsLogCategory category, final String format, final Object... args)
    {
        Log.d(tag(category), format(format, args));
    }

    public static void i(final DpsLogCategory category, final String format, final Object... args)
    {
        Log.i(tag(category), format(format, args));
    }

    public static void w(final DpsLogCategory category, final String format, final Object... args)
    {
        Log.w(tag(category), format(format, args));
    }

    public static void w(final DpsLogCategory category, final Throwable throwable, final String format, final Object... args)
    {
        Log.w(tag(category), format(format, args), throwable);
    }

    public static void e(final DpsLogCategory category, final String format, final Object... args)
    {
        Log.e(tag(category), format(format, args));
    }

    public static void e(final DpsLogCategory category, final Throwable throwable)
    {
        // String.valueOf keeps the message from being null; a throwable without a message logs the
        // text "null".
        Log.e(tag(category), String.valueOf(throwable.getMessage()), throwable);
    }

    public static void e(final DpsLogCategory category, final Throwable throwable, final String format, final Object... args)
    {
        Log.e(tag(category), format(format, args), throwable);
    }

    private static String tag(final DpsLogCategory category)
    {
        return TAG_PREFIX + category.name();
    }

    private static String format(final String format, final Object... args)
    {
        // Locale.US keeps number formatting the same whatever the device language, so 1.5 never
        // prints as "1,5".
        return (args == null || args.length == 0) ? format : String.format(Locale.US, format, args);
    }
}
