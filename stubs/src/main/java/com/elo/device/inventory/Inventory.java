package com.elo.device.inventory;

import com.elo.device.enums.EloPlatform;

/**
 * Stand-in for the Elo device SDK's Inventory (not served by any registry): what Elo hardware this
 * machine is (see DeviceManager.runOn); not an Elo device unless a run says so.
 */
public class Inventory {
    private final EloPlatform platform;
    private final boolean honeywellBarCodeReader;

    public Inventory(EloPlatform platform, boolean honeywellBarCodeReader) {
        this.platform = platform;
        this.honeywellBarCodeReader = honeywellBarCodeReader;
    }

    public boolean isEloSdkSupported() {
        return platform != null;
    }

    public boolean hasHoneywellBarCodeReader() {
        return honeywellBarCodeReader;
    }
}
