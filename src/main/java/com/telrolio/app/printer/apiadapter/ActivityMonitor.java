package com.telrolio.app.printer.apiadapter;

import java.util.Observable;
import java.util.Observer;

/**
 * ActivityMonitor
 * <p>
 * Notifies observers about activity lifecycle events.
 * </p>
 */
public class ActivityMonitor extends Observable {
    public static final String EVENT_ON_START = "onStart";
    public static final String EVENT_ON_RESUME = "onResume";
    public static final String EVENT_ON_PAUSE = "onPause";
    public static final String EVENT_ON_STOP = "onStop";

    /**
     * onActivityEvent
     *
     * @param eventName
     *     One of ActivityMonitor.EVENT_ON_*
     */
    public void onActivityEvent(String eventName) {
        // Observable only notifies after setChanged; without it, observers never receive the event
        // name.
        setChanged();
        notifyObservers(eventName);
    }

    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);
    }
}
