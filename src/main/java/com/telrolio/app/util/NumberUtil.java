/*
 * Parses comma-grouped number strings leniently and builds a Base64 survey code.
 */
package com.telrolio.app.util;

public class NumberUtil {
	public static boolean checkTextParseDouble(String text) {
		try {
			Double.parseDouble(text.replaceAll(",", ""));
		} catch (Exception ex) {
			return false;
		}
		return true;
	}
	
	public static boolean checkTextParseInteger(String text) {
		try {
			Integer.parseInt(text.replaceAll(",", ""));
		} catch (Exception ex) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Any failure, including null input, yields 0, so callers cannot tell "0" from invalid text.
	 */
	public static double parseDouble(String text) {
		try {
			return Double.parseDouble(text.replaceAll(",", ""));
		} catch (Exception ex) {
			return 0;
		}
	}
	
	public static int parseInt(String text) {
		try {
			return Integer.parseInt(text.replaceAll(",", ""));
		} catch (Exception ex) {
			return 0;
		}
	}
	/**
	 * Encodes "orgId|storeId|" plus the serial's last five characters as Base64. A serial shorter
	 * than five characters throws.
	 */
	public static String encodeSurveyCode(Long orgId, Long storeId, String serial){
		String result = "";
		String orgStore = String.valueOf(orgId + storeId);
		serial = serial.substring(serial.length() - 5);
		result = orgId + "|" + storeId + "|" + serial;
		result = java.util.Base64.getEncoder().encodeToString(result.getBytes());
		return result;

	}
}
