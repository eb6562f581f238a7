/*
 * Generates a gift-card code and checks its form (16 characters, leading 7) and that
 * verifyGCMSRCode accepts it. It must reject a changed last or first character and an empty
 * string.
 */
package com.telrolio.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The gift-card and staff card codes that the MSR screens write and accept. */
public class MSRUtilsTest {

    @Test
    public void giftCardCodeVerifiesAndATamperedOneDoesNot() {
        String code = MSRUtils.generateGCMSRCode();
        assertEquals(16, code.length());
        assertTrue(code.startsWith("7"));
        assertTrue(MSRUtils.verifyGCMSRCode(code));

        char last = code.charAt(15);
        // Raises the last character by one, wrapping 9 to 0, so the tampered code differs from the
        // original in exactly one place.
        String tampered = code.substring(0, 15) + (last == '9' ? '0' : (char) (last + 1));
        assertFalse(MSRUtils.verifyGCMSRCode(tampered));
        assertFalse(MSRUtils.verifyGCMSRCode("8" + code.substring(1)));
        assertFalse(MSRUtils.verifyGCMSRCode(""));
    }
}
