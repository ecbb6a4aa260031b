/*
 * Checks the text that Logger.about and Logger.help write into the shared text pane; each test
 * creates the Waypoints instance and clears the pane first, so only the new text is checked.
 */
package com.tallebex.gps;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LoggerTest {

	@Test
	void aboutShowsVersionSystemAndTheDefaultUserPicture() {
		Waypoints.getInstance();
		Logger.clean();

		Logger.about();

		String text = Logger.getTextPane().getText();
		assertTrue(text.contains("Version 1.2"));
		assertTrue(text.contains(System.getProperty("os.name")));
		assertTrue(text.contains("http://default_user.jpg"));
		// No brace left means every placeholder in the about text was filled in.
		assertFalse(text.contains("{"));
	}

	@Test
	void helpShowsThePageOfTheCurrentLanguage() {
		Waypoints.getInstance();
		Logger.clean();

		Logger.help();

		assertTrue(Logger.getTextPane().getText().contains("Waypoints help"));
	}
}
