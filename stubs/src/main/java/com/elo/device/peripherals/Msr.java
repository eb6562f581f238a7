package com.elo.device.peripherals;

/**
 * Stand-in for the Elo device SDK's Msr (not served by any registry): the magnetic stripe reader.
 * A run swipes a card with {@link #swipe(String)}; in HID mode the card data reaches the callback
 * given to startReading, in keyboard mode it does not (it would be typed).
 */
public class Msr {

    public interface SwipeCallback {
        void onSwipe(String cardData);
    }

    private static volatile SwipeCallback callback;
    private static volatile boolean hidMode = true;

    public void startReading(SwipeCallback swipeCallback) {
        callback = swipeCallback;
    }

    public void stopReading() {
        callback = null;
    }

    public void setKbMode() {
        hidMode = false;
    }

    public boolean isKbMode() {
        return !hidMode;
    }

    public void setHidMode() {
        hidMode = true;
    }

    public boolean isHidMode() {
        return hidMode;
    }

    /** A card is swiped; true when its data reached a callback. */
    public static boolean swipe(String cardData) {
        SwipeCallback current = callback;
        if (current == null || !hidMode) {
            return false;
        }
        current.onSwipe(cardData);
        return true;
    }
}
