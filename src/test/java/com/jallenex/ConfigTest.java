/*
 * Writes a string, a boolean and an int through KKeyeKeyConfig and polls the database rows until
 * all three land there as text. It then calls newProcess and reads them back through a fresh
 * getInstance. It also checks that a removed key reads as the caller's default, both at once and
 * after another restart.
 */
package com.jallenex;

import com.jallenex.db.KKeyeKyeConfigDBHelper;
import com.jallenex.struct.KKeyeConfigItem;
import com.jallenex.utils.KKeyeKeyConfig;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** KKeyeKeyConfig, the app's settings, kept in the local database. */
public class ConfigTest extends AppTest {

	/**
	 * Scans every row that selectAll returns and gives the value of the first row whose key
	 * matches, or null when no row has that key, so waitFor can poll until the writes reach the
	 * table.
	 */
	private static String stored(String key) {
		for (KKeyeConfigItem item : KKeyeKyeConfigDBHelper.getInstance().selectAll()) {
			if (key.equals(item.getCFIG_MKEY())) {
				return item.getCFIG_MVAL();
			}
		}
		return null;
	}

	@Test
	public void settingsStayAcrossARestart() throws Exception {
		KKeyeKeyConfig config = KKeyeKeyConfig.getInstance();
		config.putString("NICK", "小明");
		config.putBoolean("isLogin", true);
		config.putInt("showGuide", 3);
		// The boolean true is kept as the text "1" and the int 3 as "3", so the poll compares
		// strings.
		waitFor(() -> "3".equals(stored("showGuide")) && "1".equals(stored("isLogin"))
				&& "小明".equals(stored("NICK")));

		newProcess();
		config = KKeyeKeyConfig.getInstance();
		assertEquals("小明", config.getString("NICK", ""));
		assertTrue(config.getBoolean("isLogin", false));
		assertEquals(3, config.getInt("showGuide", 0));

		// a removed setting reads as its default, after the next restart too
		config.remove("NICK");
		assertEquals("无", config.getString("NICK", "无"));
		// After remove the row is still found but holds an empty value; stored returns "" here,
		// not null.
		waitFor(() -> "".equals(stored("NICK")));
		newProcess();
		assertEquals("无", KKeyeKeyConfig.getInstance().getString("NICK", "无"));
	}
}
