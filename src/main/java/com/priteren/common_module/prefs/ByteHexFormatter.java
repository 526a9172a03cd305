/*
 * Renders bytes as uppercase two-digit hex, each followed by a space: {0x01, 0xAB} gives "01 AB ".
 */
package com.priteren.common_module.prefs;

public class ByteHexFormatter {
	public static String toSpacedHex(byte[] bytes) {
		if (bytes == null || bytes.length == 0)
			return "";
		StringBuffer s = new StringBuffer();
		for (byte b : bytes) {
			s.append(String.format("%02X", b)).append(" ");
		}
		return s.toString();
	}
}
