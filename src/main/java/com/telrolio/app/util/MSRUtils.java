package com.telrolio.app.util;

import java.security.SecureRandom;

public class MSRUtils {

	private static final char PREFIX_GC_MSR_CODE = '7';

	/**
	 * MSR code = "7" + 13 random digits + Two check digits
	 * taken from the sum of the random digits. The result code length is 16
	 * characters
	 * 
	 * @return MSR code as String
	 * */
	public static String generateGCMSRCode() {
		try {

			StringBuilder msrCodeBuilder = new StringBuilder();
			msrCodeBuilder.append(PREFIX_GC_MSR_CODE);

			// 13 random digits (2 check digits are added later)
			SecureRandom random = new SecureRandom();
			StringBuilder randomDigitsBuilder = new StringBuilder();
			for (int i = 0; i < 13; i++) {
				randomDigitsBuilder.append(random.nextInt(10));
			}
			String randomDigits = randomDigitsBuilder.toString();

			msrCodeBuilder.append(randomDigits);

			// calculate the 2 check digits as sum of all digits
			char[] digits = randomDigits.toCharArray();
			int checkDigits = 0;
			for (char digit : digits) {
				checkDigits += Character.getNumericValue(digit);
			}

			// The 13 digits sum to at most 117. Sums under 10 are zero-padded, and larger sums
			// keep their first two digits, so 57 gives "57" and 105 gives "10". The code is always
			// 16 characters.
			if (checkDigits < 10) {
				msrCodeBuilder.append("0");
				msrCodeBuilder.append(String.valueOf(checkDigits));
			} else {
				// keep the first 2 digits
				String temp = String.valueOf(checkDigits);
				temp = temp.substring(0, 2);
				msrCodeBuilder.append(temp);
			}

			return msrCodeBuilder.toString();

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Verify a MSR code of giftcard
	 * 
	 * @param msrCode
	 *            code
	 * @return true - if the code is valid, false - otherwise
	 * */
	public static boolean verifyGCMSRCode(String msrCode) {
		try {
			if (msrCode == null || msrCode.length() == 0) {
				return false;
			}

			StringBuilder msrCodeBuilder = new StringBuilder();
			msrCodeBuilder.append(PREFIX_GC_MSR_CODE);

			// remove the prefix and 2 check digits
			String currentTimeUNIX = msrCode.substring(1);
			currentTimeUNIX = currentTimeUNIX.substring(0,
					currentTimeUNIX.length() - 2);

			msrCodeBuilder.append(currentTimeUNIX);

			// calculate the 2 check digits as sum of all digits
			char[] digits = currentTimeUNIX.toCharArray();
			int checkDigits = 0;
			for (char digit : digits) {
				checkDigits += Character.getNumericValue(digit);
			}

			if (checkDigits < 10) {
				msrCodeBuilder.append("0");
				msrCodeBuilder.append(String.valueOf(checkDigits));
			} else {
				// keep the first 2 digits
				String temp = String.valueOf(checkDigits);
				temp = temp.substring(0, 2);
				msrCodeBuilder.append(temp);
			}

			// The rebuilt string matches only when msrCode starts with '7' and ends with the check
			// digits computed from its middle part.
			return msrCodeBuilder.toString().equals(msrCode);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * MSR code for technical or staff = 7 digits random number + 2 check digits
	 * */
	public static String generateTechOrStaffMSRCode() {
		try {
			StringBuilder msrCodeBuilder = new StringBuilder();

			SecureRandom random = new SecureRandom();
			// Yields 0 to 9,999,998, which is left-padded to 7 digits below.
			int msrRandomCode = random.nextInt(9999999);
			StringBuilder stringBuilderRandomCode = new StringBuilder(
					String.valueOf(msrRandomCode));

			// should have 7 characters. if the code is less than 1000000, add
			// more zeros to match the authorized length size
			while (stringBuilderRandomCode.length() < 7) {
				stringBuilderRandomCode.insert(0, "0");
			}

			msrCodeBuilder.append(stringBuilderRandomCode);

			// calculate the 2 check digits as sum of all character codes
			char[] digits = stringBuilderRandomCode.toString().toCharArray();
			int checkDigits = 0;
			for (char digit : digits) {
				// Adds character codes, not digit values. '0' to '9' are 48 to 57, so seven digits
				// sum to 336–399 and the check part is "33" to "39". Example: "0000000" sums to
				// 336 and gets "33", giving a 9-character code.
				checkDigits += digit;
			}

			if (checkDigits < 10) {
				msrCodeBuilder.append("0");
				msrCodeBuilder.append(String.valueOf(checkDigits));
			} else {
				// keep the first 2 digits
				String temp = String.valueOf(checkDigits);
				temp = temp.substring(0, 2);
				msrCodeBuilder.append(temp);
			}

			return msrCodeBuilder.toString();

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
