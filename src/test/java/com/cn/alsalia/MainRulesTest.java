/*
 * Checks the formatting helpers behind the seven-day row's labels and the behaviour of the tile
 * cache used by the cover flow. Both run without starting any screen.
 */
package com.cn.alsalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.DataCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the seven-day row and the cover flow rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainRulesTest {

	@Test
	public void daysHaveTwoDigitsAndMonthsTheirEnglishShortName() {
		// Days below 10 get a leading zero, and two-digit days stay as they are.
		assertEquals("01", CommonTools.formatDay(1));
		assertEquals("09", CommonTools.formatDay(9));
		assertEquals("10", CommonTools.formatDay(10));
		assertEquals("31", CommonTools.formatDay(31));
		String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
		// Months are indexed from 0 (0 is "Jan"), and index 12, one past the end, gives the empty
		// string.
		for (int m = 0; m < 12; m++) {
			assertEquals(months[m], CommonTools.formatMonthNum2EN(m));
		}
		assertEquals("", CommonTools.formatMonthNum2EN(12));
	}

	@Test
	public void puttingNullIntoTheTileCacheRemovesTheEntry() {
		// The test takes the constructor's 2 as the cache's room: removing key 2 must let key 3 in
		// without evicting key 1.
		DataCache<Integer, String> cache = new DataCache<Integer, String>(2);
		cache.putObjectForKey(1, "a");
		cache.putObjectForKey(2, "b");
		cache.putObjectForKey(2, null);
		assertNull(cache.objectForKey(2));
		// The removed entry takes no room: a new one fits beside the first.
		cache.putObjectForKey(3, "c");
		assertEquals("a", cache.objectForKey(1));
		assertEquals("c", cache.objectForKey(3));
	}
}
