/*
 * Funnels every overload into reportWithMessage, which hands source, error and message to an
 * ErrorLog; anything thrown while building or sending that report is swallowed.
 */
package app.util;

import app.data.ErrorLog;

/**
 * Prints errors and messages through ErrorLog; it never throws.
 */
public final class ErrorReporter
{
    public static boolean debugEnabled = false;

    public static void report(Object source, Throwable error)
    {
        reportWithMessage(source, error, null);
    }

    public static void report(Object source, Throwable error, String message)
    {
        reportWithMessage(source, error, message);
    }

    public static void reportWithMessage(Object source, Throwable error, String message)
    {
        try
        {
            // A Throwable that is not an Exception, such as an Error, is wrapped, so ErrorLog
            // receives an Exception or null; message-only reports pass null.
            Exception exception = (error == null || error instanceof Exception) ? (Exception) error : new Exception(error);
            new ErrorLog(source, exception, message).report();
        }
        catch (Throwable ignored)
        {
        }
    }

    public static void reportMessage(Object source, String message)
    {
        reportWithMessage(source, null, message);
    }

    /**
     * The class and text of an object, or "null".
     */
    public static String describe(Object object)
    {
        try
        {
            return object == null ? "null" : object.getClass().getName() + ":" + object;
        }
        catch (Throwable e)
        {
            // Reached only for a non-null object whose toString threw, so the class name alone is
            // returned.
            return object.getClass().getName();
        }
    }
}
