/*
 * Tests the Score table on its own. isInTableScore gives the row that a count would take, or -1,
 * and addEntry keeps the rows best first, placing a tie below the earlier entry. A sixth entry
 * that ties the fifth is dropped, so Fay1 never appears.
 */
package com.ixlavik.easymath;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoreTest {

	static String names(Score s) {
		StringBuilder b = new StringBuilder();
		s.table.forEach(e -> b.append(e.Name).append(e.nbOperation).append(' '));
		return b.toString().trim();
	}

	@Test
	public void emptyTableTakesAnyCount() {
		Score s = new Score();
		assertEquals(0, s.isInTableScore(0));
		s.addEntry("Ann", 1, 0);
		assertEquals("Ann0", names(s));
	}

	@Test
	public void aCountEntersBelowTheBetterOnesOrNowhere() {
		Score s = new Score();
		s.addEntry("Ann", 1, 9);
		s.addEntry("Bob", 1, 5);
		s.addEntry("Cid", 1, 7);
		assertEquals("Ann9 Cid7 Bob5", names(s));
		assertEquals(1, s.isInTableScore(8));
		assertEquals(-1, s.isInTableScore(5));
		s.addEntry("Dan", 1, 5);
		s.addEntry("Eve", 1, 1);
		s.addEntry("Fay", 1, 1);
		assertEquals("Ann9 Cid7 Bob5 Dan5 Eve1", names(s));
	}
}
