package com.telrolio.app.printer.apiadapter;

import android.content.Context;

import com.elo.device.DeviceManager;
import com.elo.device.enums.EloPlatform;
import com.elo.device.inventory.Inventory;

/**
 * Builds the ApiAdapter for the Elo platform the app runs on, choosing each peripheral's adapter:
 * the first-generation register has its own customer display; the register and its refresh drive
 * the drawer through the Star printer; other platforms (the I-Series) take the bar code reader the
 * inventory reports, Honeywell or a keyboard-mode one.
 */
public class ApiAdapterFactory {
    private static ApiAdapterFactory instance;

    private final Context context;

    private ApiAdapterFactory(Context context) {
        this.context = context;
    }

    public static synchronized ApiAdapterFactory getInstance(Context context) {
        if (instance == null) {
            instance = new ApiAdapterFactory(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * Null when the device has no Elo SDK support.
     */
    public ApiAdapter getApiAdapter(Inventory inventory) {
        if (inventory == null || !inventory.isEloSdkSupported()) {
            return null;
        }
        EloPlatform platform = DeviceManager.getPlatformInfo().eloPlatform;
        if (platform == null) {
            return null;
        }
        DeviceManager deviceManager = DeviceManager.getInstance(platform, context);
        CommonUtil2_0 util = new CommonUtil2_0(context);
        ActivityMonitor activityMonitor = new ActivityMonitor();

        CfdAdapter cfd;
        CashDrawerAdapter cashDrawer;
        BarCodeReaderAdapter barCodeReader;
        switch (platform) {
            case PAYPOINT_1:
                cfd = new CfdAdapter1_0();
                cashDrawer = new CashDrawerAdapterStar(deviceManager, util);
                barCodeReader = new BarCodeReaderAdapter2_0(deviceManager, util, activityMonitor);
                break;
            case PAYPOINT_REFRESH:
                cfd = new CfdAdapterRefreshOr2_0(deviceManager);
                cashDrawer = new CashDrawerAdapterStar(deviceManager, util);
                barCodeReader = new BarCodeReaderAdapter2_0(deviceManager, util, activityMonitor);
                break;
            case PAYPOINT_2:
                cfd = new CfdAdapterRefreshOr2_0(deviceManager);
                cashDrawer = new CashDrawerAdapter2_0(deviceManager, util);
                barCodeReader = new BarCodeReaderAdapter2_0(deviceManager, util, activityMonitor);
                break;
            default:
                cfd = new CfdAdapterRefreshOr2_0(deviceManager);
                cashDrawer = new CashDrawerAdapter2_0(deviceManager, util);
                if (inventory.hasHoneywellBarCodeReader()) {
                    barCodeReader = new BarCodeReaderAdapterISeriesHoneywell(deviceManager, util, activityMonitor);
                } else {
                    barCodeReader = new BarCodeReaderAdapterISeriesNuma();
                }
                break;
        }
        return new EloApiAdapter(cashDrawer, new PrinterAdapter2_0(deviceManager, util), cfd, barCodeReader,
                new FtdiAdapterSerial(), new MsrAdapter2_0(deviceManager), activityMonitor);
    }
}
