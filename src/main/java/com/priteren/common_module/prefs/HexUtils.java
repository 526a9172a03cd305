/*
 * Converts between byte arrays and hex strings.
 */
package com.priteren.common_module.prefs;

public class HexUtils {

	/**
	 * Each byte is split into its high and low nibble, and each nibble is appended as one lowercase
	 * hex digit.
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuffer md5str = new StringBuffer(bytes.length * 2);

		for (int i = 0; i < bytes.length; i++) {
			md5str.append(Character.forDigit((bytes[i] & 0xf0) >>> 4, 16));
			md5str.append(Character.forDigit(bytes[i] & 0x0f, 16));
		}

		// A single leading '0' digit is dropped: {0x0A, 0xFF} builds "0aff" and returns "aff".
		if(md5str.toString().substring(0,1).equalsIgnoreCase("0")){
			return md5str.toString().substring(1);
		}else{
			return md5str.toString();
		}
	}
	/**
	 * 从十六进制到字节的转换
	 */
	public static byte[] hexToBytes(String hexString) {
		int size = hexString.length();
		if(size % 2 != 0){
			// An odd-length input gets a leading '0', so "abc" is read as "0abc" and gives {0x0a,
			// 0xbc}.
			hexString = "0"+ hexString;
			size = hexString.length();
		}
		byte[] bytes = new byte[size];
		if (size >= 2) {
			bytes = new byte[size / 2];
		}
		byte[] tmp = hexString.getBytes();
		for (int i = 0; i < hexString.length() / 2; i++) {
			// The first character of each pair sets the high nibble and the second adds the low
			// one. Digits, lowercase letters and uppercase letters are offset separately, so "Fa"
			// gives 0xfa.
			if (tmp[i * 2] >= '0' && tmp[i * 2] <= '9') {
				bytes[i] = (byte) ((tmp[i * 2] - '0') << 4);
			} else if (tmp[i * 2] >= 'a' && tmp[i * 2] <= 'z') {
				bytes[i] = (byte) ((tmp[i * 2] - 'a' + 10) << 4);
			} else {
				bytes[i] = (byte) ((tmp[i * 2] - 'A' + 10) << 4);
			}
			if (tmp[i * 2 + 1] >= '0' && tmp[i * 2 + 1] <= '9') {
				bytes[i] += (byte) (tmp[i * 2 + 1] - '0');
			} else if (tmp[i * 2 + 1] >= 'a' && tmp[i * 2 + 1] <= 'z') {
				bytes[i] += (byte) (tmp[i * 2 + 1] - 'a' + 10);
			} else {
				bytes[i] += (byte) (tmp[i * 2 + 1] - 'A' + 10);
			}
		}
		return bytes;
	}
}
