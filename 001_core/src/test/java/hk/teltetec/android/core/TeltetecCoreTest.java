/*
 * Checks that a cleared config leaves no context and debug off, and that a later null init does
 * not replace a config set earlier. Robolectric supplies a real application Context.
 */
package hk.teltetec.android.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import hk.teltetec.android.core.config.TeltetecCoreConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TeltetecCoreTest {

	@Test
	public void initKeepsConfigAndIgnoresNull() {
		Context context = RuntimeEnvironment.getApplication();
		// Clearing the config first removes static state left by other tests, so the first asserts
		// start from nothing.
		TeltetecCore.setConfig(null);
		assertNull(TeltetecCore.getAppContext());
		assertFalse(TeltetecCore.isDebug());

		TeltetecCore.initWithConfig(new TeltetecCoreConfig(context, true, "auth"));
		// The null init must be ignored: context and debug flag still come from the config passed
		// just before.
		TeltetecCore.initWithConfig(null);
		assertSame(context, TeltetecCore.getAppContext());
		assertTrue(TeltetecCore.isDebug());
	}
}
