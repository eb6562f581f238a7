package com.pax.poslink.poslink;

import android.content.Context;

import com.pax.poslink.PosLink;

/**
 * Stand-in for the PAX POSLink SDK's POSLinkCreator (not served by any registry): makes a PosLink.
 * The stand-in PosLink reaches its terminal through the CommSetting alone.
 */
public class POSLinkCreator {

    public static PosLink createPoslink(Context context) {
        return new PosLink();
    }
}
