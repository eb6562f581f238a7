package com.pax.poslink;

/**
 * Stand-in for the PAX POSLink SDK's LogSetting (not served by any registry): whether POSLink
 * logs, from which level, and the folder its log file goes to. Each setter answers whether the value
 * was taken.
 */
public class LogSetting {

    public enum LOGLEVEL {
        DEBUG, ERROR
    }

    private static boolean loggable;
    private static LOGLEVEL level = LOGLEVEL.ERROR;
    private static String outputPath = "";

    public static boolean isLoggable() {
        return loggable;
    }

    public static boolean setLogMode(boolean mode) {
        loggable = mode;
        return true;
    }

    public static LOGLEVEL getLevel() {
        return level;
    }

    public static boolean setLevel(LOGLEVEL newLevel) {
        if (newLevel == null) {
            return false;
        }
        level = newLevel;
        return true;
    }

    public static String getOutputPath() {
        return outputPath;
    }

    public static boolean setOutputPath(String path) {
        if (path == null || path.trim().isEmpty()) {
            return false;
        }
        outputPath = path;
        return true;
    }
}
