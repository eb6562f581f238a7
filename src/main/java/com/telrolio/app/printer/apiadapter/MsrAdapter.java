/*
 * Contract to start and stop card reading, report each swipe to a callback, and switch between Kb
 * and Hid modes.
 */
package com.telrolio.app.printer.apiadapter;

public interface MsrAdapter {

    void startMSR(MsrCallback callback);

    void  stopMSR();

    void setMsrKbMode();

    boolean isMsrInKbMode();

    void setMsrHidMode();

    boolean isMsrInHidMode();

    interface MsrCallback{
        void onCardSwipe(String cardData);
    }

    class CardData{
        String allText;
    }


}
