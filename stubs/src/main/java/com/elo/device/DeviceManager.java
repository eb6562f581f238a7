package com.elo.device;

import android.content.Context;

import com.elo.device.enums.EloPlatform;
import com.elo.device.inventory.Inventory;
import com.elo.device.peripherals.BarCodeReader;
import com.elo.device.peripherals.CFD;
import com.elo.device.peripherals.CashDrawer;
import com.elo.device.peripherals.Msr;
import com.elo.device.peripherals.Printer;

/**
 * Stand-in for the Elo device SDK's DeviceManager (not served by any registry): the Elo machine the
 * app runs on and its peripherals (customer display, cash drawer, bar code reader, card reader,
 * printer), each a plain stand-in. The machine is no Elo device until a run declares one with
 * {@link #runOn}.
 */
public class DeviceManager {

    public static class PlatformInfo {
        public final EloPlatform eloPlatform;

        PlatformInfo(EloPlatform eloPlatform) {
            this.eloPlatform = eloPlatform;
        }
    }

    private static volatile EloPlatform platform;
    private static volatile boolean honeywellBarCodeReader;
    private static DeviceManager instance;

    private final CFD cfd = new CFD();
    private final CashDrawer cashDrawer = new CashDrawer();
    private final BarCodeReader barCodeReader = new BarCodeReader();
    private final Msr msr = new Msr();
    private final Printer printer = new Printer();

    /** Declares the Elo hardware the app runs on (null: none). */
    public static void runOn(EloPlatform eloPlatform, boolean withHoneywellBarCodeReader) {
        platform = eloPlatform;
        honeywellBarCodeReader = withHoneywellBarCodeReader;
    }

    public static Inventory getInventory(Context context) {
        return new Inventory(platform, honeywellBarCodeReader);
    }

    public static PlatformInfo getPlatformInfo() {
        return new PlatformInfo(platform);
    }

    /** The machine's peripherals; there is one set, whatever platform is named. */
    public static synchronized DeviceManager getInstance(EloPlatform eloPlatform, Context context) {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public CFD getCfd() {
        return cfd;
    }

    public CashDrawer getCashDrawer() {
        return cashDrawer;
    }

    public BarCodeReader getBarCodeReader() {
        return barCodeReader;
    }

    public Msr getMsr() {
        return msr;
    }

    public Printer getPrinter() {
        return printer;
    }
}
