package com.telrolio.app.printer.apiadapter;

import com.elo.device.DeviceManager;

/**
 * BarCodeReaderAdapterISeriesHoneywell
 */
public class BarCodeReaderAdapterISeriesHoneywell extends BarCodeReaderAdapter2_0 {

    /**
     * Constructor
     *
     * @param deviceManager DeviceManager
     * @param util CommonUtil2_0
     * @param activityMonitor ActivityMonitor
     */
    public BarCodeReaderAdapterISeriesHoneywell(DeviceManager deviceManager,
        CommonUtil2_0 util,
        ActivityMonitor activityMonitor
    ) {
        // Adds no behaviour of its own; all barcode handling comes from BarCodeReaderAdapter2_0
        // with these shared dependencies.
        super(deviceManager, util, activityMonitor);
    }
}
