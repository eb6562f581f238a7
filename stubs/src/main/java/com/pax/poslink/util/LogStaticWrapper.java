package com.pax.poslink.util;

import com.pax.poslink.LogSetting;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the PAX POSLink SDK's LogStaticWrapper (not served by any registry): the POSLink
 * log. LogImpl appends each line to POSLog.txt in LogSetting's output folder while LogSetting says
 * to log; debug lines (v, d) only at level DEBUG.
 */
public class LogStaticWrapper {

    private static final LogImpl log = new LogImpl();

    public static LogImpl getLog() {
        return log;
    }

    public static class LogImpl {

        public void v(String msg) {
            if (LogSetting.getLevel() == LogSetting.LOGLEVEL.DEBUG) {
                write("V", msg);
            }
        }

        public void d(String msg) {
            if (LogSetting.getLevel() == LogSetting.LOGLEVEL.DEBUG) {
                write("D", msg);
            }
        }

        public void debugExceptionPrint(Throwable e) {
            write("E", String.valueOf(e));
        }

        private synchronized void write(String level, String msg) {
            if (!LogSetting.isLoggable() || LogSetting.getOutputPath().isEmpty()) {
                return;
            }
            try (PrintWriter out = new PrintWriter(new FileWriter(new File(LogSetting.getOutputPath(), "POSLog.txt"), true))) {
                out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + level + " " + msg);
            } catch (IOException e) {
                System.err.println("POSLink log: " + e.getMessage());
            }
        }
    }
}
