/*
 * Checks the mapping from a cache type or log text to a map symbol, where unmatched text and null
 * both fall back to "Geocache".
 */
package com.tallebex.gps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GeocacheTest {

	@Test
	void mapSymbolFollowsTheCacheType() {
		Geocache geocache = Geocache.getInstance();
		assertEquals("Multi-cache", geocache.getMapSymbol("Multi-cache"));
		assertEquals("Puzzle Cache", geocache.getMapSymbol("unknown cache"));
		assertEquals("Geocache Found", geocache.getMapSymbol("found it"));
		assertEquals("Geocache", geocache.getMapSymbol("no such type"));
		assertEquals("Geocache", geocache.getMapSymbol(null));
	}
}
