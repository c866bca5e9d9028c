/*
 * Wraps one private SharedPreferences file, named at construction, for reading and writing long
 * and int values by key. Writes use apply, so a read right after a put already sees the new value
 * while the disk write happens later in the background.
 */
package hk.teltetec.android.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

	private SharedPreferences preferences;

	public SharedPreferencesUtils(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void putLong(String key, long value) {
		preferences.edit().putLong(key, value).apply();
	}

	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}
}
