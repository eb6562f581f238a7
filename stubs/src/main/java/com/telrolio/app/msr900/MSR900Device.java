package com.telrolio.app.msr900;

/**
 * Stand-in for the MSR900 magnetic card reader/writer (a device): it holds the card that was last
 * swiped, as its three tracks. A run hands it a swipe with {@link #swipe}, which it reports to its
 * host's listener; a write or an erase changes the card it holds.
 */
public final class MSR900Device {

    private static final String[] tracks = new String[3];
    private static Runnable swipeListener;

    private MSR900Device() {
    }

    /** Has the listener run after each swipe, on the swiping thread. */
    public static synchronized void onSwipe(Runnable listener) {
        swipeListener = listener;
    }

    public static void swipe(String track1, String track2, String track3) {
        Runnable listener;
        synchronized (MSR900Device.class) {
            hold(track1, track2, track3);
            listener = swipeListener;
        }
        if (listener != null) {
            listener.run();
        }
    }

    private static synchronized void hold(String track1, String track2, String track3) {
        tracks[0] = track1;
        tracks[1] = track2;
        tracks[2] = track3;
    }

    /** The given track (1 to 3) of the card in the reader, or null when no card was swiped. */
    public static synchronized String read(int track) {
        return tracks[track - 1];
    }

    public static synchronized void write(String track1, String track2, String track3) {
        hold(track1, track2, track3);
    }

    public static synchronized void erase() {
        hold(null, null, null);
    }
}
