/*
 * Creates a PosLink instance using the communication settings stored in setting.ini under the
 * app's internal files directory.
 */
package com.telrolio.app.paxposlink.util;

import android.content.Context;

import com.telrolio.app.paxposlink.SettingINI;
import com.pax.poslink.CommSetting;
import com.pax.poslink.PosLink;
import com.pax.poslink.poslink.POSLinkCreator;
import com.pax.poslink.usb.UsbUtil;

/**
 * PAX SDK poslink 封装
 **/
public class POSLinkCreatorWrapper {

    public static PosLink create(Context context) {
        String settingPath = context.getFilesDir().getAbsolutePath() + "/setting.ini";
        CommSetting s = SettingINI.getCommSettingFromFile(settingPath);
        // Only a USB connection type without permission triggers UsbUtil.getDevice, and this
        // happens before the link is created; other types go straight to creation.
        if (s.getType().equals("USB") && !UsbUtil.hasPermission(context)) {
            UsbUtil.getDevice(context);
        }
        return POSLinkCreator.createPoslink(context);
    }
}
