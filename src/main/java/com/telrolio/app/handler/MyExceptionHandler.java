package com.telrolio.app.handler;

import android.app.Activity;
import android.os.Looper;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Uncaught-exception handler that writes the full stack trace to standard output, after a header
 * line and a blank line.
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final String LINE_SEPARATOR = "\n";

    // A handler left by an earlier MainActivity is skipped, so the report is printed once.
    private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler() instanceof MyExceptionHandler
            ? ((MyExceptionHandler) Thread.getDefaultUncaughtExceptionHandler()).previousHandler : Thread.getDefaultUncaughtExceptionHandler();

    public MyExceptionHandler(Activity activity) {
    }

    /**
     * After printing, an exception on the main thread, whose looper is then dead and the screen
     * frozen, is passed on to the previously installed default handler, or the process is ended if
     * there was none. One on another thread is not passed on.
     */
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        StringBuilder errorReport = new StringBuilder();
        errorReport.append("************ CAUSE OF ERROR --------------"+ LINE_SEPARATOR +LINE_SEPARATOR);
        errorReport.append(stackTrace.toString());
        System.out.println( errorReport.toString());
        if (thread != Looper.getMainLooper().getThread()) {
            return;
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, exception);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }
}
