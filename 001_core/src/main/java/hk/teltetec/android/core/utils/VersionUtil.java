/*
 * Compares dotted version strings part by part as numbers, returning only -1, 0 or 1.
 */
package hk.teltetec.android.core.utils;

public class VersionUtil {

	/**
	 * 比较版本号，如"2.5.1"与"3.0.0"
	 * 
	 * @return 小于返回负数，等于返回0，大于返回正数
	 */
	public static int compareVersion(String version1, String version2) {
		String[] v1 = version1 == null ? new String[0] : version1.trim().split("\\.");
		String[] v2 = version2 == null ? new String[0] : version2.trim().split("\\.");
		// A missing part counts as 0, so "2.5" equals "2.5.0", and a null version compares like
		// "0".
		for (int i = 0; i < Math.max(v1.length, v2.length); i++) {
			int n1 = i < v1.length ? parse(v1[i]) : 0;
			int n2 = i < v2.length ? parse(v2[i]) : 0;
			if (n1 != n2) {
				return n1 < n2 ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parse(String part) {
		// Keeps only the leading digits of a part: "1rc2" gives 1 and "beta" gives 0.
		String digits = part.replaceAll("\\D.*$", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}
}
