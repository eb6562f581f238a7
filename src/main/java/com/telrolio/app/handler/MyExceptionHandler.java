package com.telrolio.app.handler;

import android.app.Activity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Uncaught-exception handler that writes the full stack trace to standard output, after a header
 * line and a blank line.
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final String LINE_SEPARATOR = "\n";

    public MyExceptionHandler(Activity activity) {
    }

    /**
     * Nothing else is done with the exception: it is not rethrown and not passed on to any other
     * handler.
     */
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        StringBuilder errorReport = new StringBuilder();
        errorReport.append("************ CAUSE OF ERROR --------------"+ LINE_SEPARATOR +LINE_SEPARATOR);
        errorReport.append(stackTrace.toString());
        System.out.println( errorReport.toString());
    }
}
