/*
 * Maps a geocache type name to a map symbol name through one shared instance. The constructor
 * fills a list of lowercase type names and a map keyed by list positions written as decimal
 * strings; getMapSymbol finds a type's position and looks that key up.
 */
package com.tallebex.gps;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Geocache singleton.
 */
public class Geocache {
	
	private static Geocache geocache = null;
	private ArrayList typGeocaching = null;
	private HashMap symMapSource = null;
	
	
	private Geocache() {
		super();
		this.typGeocaching = new ArrayList();
		this.symMapSource = new HashMap();
		// A type's position in this list is its key in symMapSource, so inserting or reordering
		// entries here needs the matching keys below changed too.
		this.typGeocaching.add("traditional cache");
		this.typGeocaching.add("multi-cache");
		this.typGeocaching.add("virtual cache");
		this.typGeocaching.add("letterbox hybrid");
		this.typGeocaching.add("wherigo cache");
		this.typGeocaching.add("event cache");
		this.typGeocaching.add("unknown cache");
		this.typGeocaching.add("webcam cache");
		this.typGeocaching.add("earthcache");
		this.typGeocaching.add("cache in trash out event");
		this.typGeocaching.add("mega-event cache");
		this.typGeocaching.add("lost and found cache");
		this.typGeocaching.add("found it"); // Not geochaching type...
		this.typGeocaching.add("chirp");
		
		this.symMapSource.put("0", "Geocache");
		this.symMapSource.put("1", "Multi-cache");
		this.symMapSource.put("2", "Custom 2");
		this.symMapSource.put("3", "Letterbox Cache");
		this.symMapSource.put("4", "Custom 4");
		this.symMapSource.put("5", "Custom 5");
		this.symMapSource.put("6", "Puzzle Cache");
		this.symMapSource.put("7", "Custom 7");
		this.symMapSource.put("8", "Custom 8");
		this.symMapSource.put("9", "Custom 9");
		this.symMapSource.put("10", "Custom 10");
		this.symMapSource.put("11", "Custom 11");
		this.symMapSource.put("12", "Geocache Found");
		this.symMapSource.put("13", "Custom 13");
	}
	/**
	 * Make new {@link Geocache} object or return existing.
	 * @return {@link Geocache} object.
	 */
	public static synchronized Geocache getInstance() {
		// The method is synchronized, so concurrent first calls still create only one instance.
		if(geocache == null) {
			geocache = new Geocache();
		}
		return geocache;
	}
	/**
	 * Get the right map symbol name for the given geocaching type.
	 * 
	 * @param geocachingType {@link String}
	 * @return {@link String} map symbol name.
	 */
	public final String getMapSymbol(String geocachingType) {
		// Null and unlisted types keep this default.
		String out = "Geocache";
		if(geocachingType != null) {
			geocachingType = geocachingType.toLowerCase();
			if(this.typGeocaching.contains(geocachingType)) {
				// For example, "Found it" lowercases to "found it" at index 12, giving key "12"
				// and symbol "Geocache Found".
				out = (String) this.symMapSource.get(String.valueOf(this.typGeocaching.indexOf(geocachingType)));
			}
		}
		return out;
	}
}
