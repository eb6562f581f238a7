package com.pax.poslink;

/**
 * Stand-in for the PAX POSLink SDK's ManageResponse (not served by any registry): the terminal's
 * serial number for INIT, the saved signature file for GETSIGNATURE.
 */
public class ManageResponse {
    public String ResultCode = "";
    public String ResultTxt = "";
    public String SN = "";
    public String SigFileName = "";
}
