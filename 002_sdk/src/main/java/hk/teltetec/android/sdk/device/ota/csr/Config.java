/*
 * Holds process-wide OTA settings in static fields: two sets of method codes, a CS key list built
 * lazily on first load, and two user key strings. A list given to setCskeyList replaces the one
 * loadCskeyList returns. The stored list is handed out by reference, so every caller shares one
 * mutable list. The behaviour and confirmation getters always return fixed values.
 */
package hk.teltetec.android.sdk.device.ota.csr;

import java.util.ArrayList;

public class Config {
	public static final int UpgradeMethodUnknown = 0;
	public static final int UpgradeMethod1       = 1;
	public static final int UpgradeMethod2       = 2;
	public static final int UpgradeMethod3       = 3;
	public static final int UpgradeMethod4       = 4;
	
	public static final int ConfirmationMethodUnknown = 0;
	public static final int ConfirmationMethod1       = 1;
	public static final int ConfirmationMethod2       = 2;
	public static final int ConfirmationMethod3       = 3;
	public static final int ConfirmationMethod4       = 4;
	
	/**
	 * Stays null until setCskeyList or loadCskeyList assigns it; passing null to setCskeyList
	 * makes the next load rebuild the defaults.
	 */
	private static ArrayList<CskeyItem> cskeyList = null;
	private static String userkey0;
	private static String userkey1;
	
	public static void setCskeyList(ArrayList<CskeyItem> list) {
		cskeyList = list;
	}
	
	public static ArrayList<CskeyItem> loadCskeyList() {
		// build the default list only once
		if (cskeyList == null) {
			cskeyList = new ArrayList<CskeyItem>();
			cskeyList.add(new CskeyItem("bdaddr",         1,  1, 3));
			cskeyList.add(new CskeyItem("crystal_ftrim",  2,  4, 1));
			cskeyList.add(new CskeyItem("user_keys",      4,  8, 8));
			cskeyList.add(new CskeyItem("identity_root", 17, 30, 8));
			cskeyList.add(new CskeyItem("encryption_root", 18, 38, 8));
		}
		return cskeyList;
	}
	
	// Upgrade Behaviour
	public static int getUpgradeBehaviour() {
		// Parsed as hex, so "4" yields 4, the same value as UpgradeMethod4.
		String upgradeBehaviour = "4"; // in hex format always for unsigned type
		return Integer.parseInt(upgradeBehaviour, 16);
	}
	
	// Confirmation Method
	public static int getConfirmationMethod() {
		// Parsed the same way, giving 1, the value of ConfirmationMethod1.
		String confirmationMethod = "1"; // in hex format always for unsigned type
		return Integer.parseInt(confirmationMethod, 16);
	}
	
	public static void setUserkey0(String userKey0) {
		userkey0 = userKey0;
	}
	
	public static void setUserkey1(String userKey1) {
		userkey1 = userKey1;
	}
}
