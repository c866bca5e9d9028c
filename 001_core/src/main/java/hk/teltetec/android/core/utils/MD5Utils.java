/*
 * Turns digest bytes into lowercase hex with two digits per byte; masking with 0xFF makes byte -1
 * print as "ff" instead of a sign-extended value.
 */
package hk.teltetec.android.core.utils;

public class MD5Utils {

	/**
	 * 摘要转为十六进制字符串
	 */
	public static String bytesToString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}
}
