package com.symevan;

import com.symevan.enums.CardDetected;
import com.symevan.enums.PrintStatus;

/**
 * Stand-in for the symevan card reader SDK's SwipeListener (not served by any registry): what a
 * card reader tells its listeners.
 */
public interface SwipeListener {

    void onConnected(SwipeEvent event);

    void onDisconnected(SwipeEvent event);

    void onCardDetect(CardDetected cardDetected);

    void onPrintStatus(PrintStatus printStatus);

    void onParseData(SwipeEvent event);
}
