/*
 * Tests that Waypoints.join merges three generated GPX files into joined.gpx and rewrites each
 * cache waypoint's symbol from its cache type, or to the found symbol when the founds file logs it
 * as found. Each test calls prepare, which writes the inputs and founds file into the temporary
 * folder and sets them on the shared Waypoints instance. The tests then toggle the output and
 * founds selections and read the result back through symbols. answer presses a button on the
 * confirm dialog that appears while join runs.
 */
package com.tallebex.gps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class GPXTest {

	/**
	 * Fresh folder per test; it holds the inputs, founds.txt and joined.gpx.
	 */
	@TempDir
	File dir;

	@Test
	void joinWritesEveryWaypointWithSymbolsByTypeAndFounds() throws Exception {
		Waypoints waypoints = prepare();
		waypoints.setOutFileSelected(true);
		waypoints.setFoundsFileSelected(true);

		waypoints.join();

		// Each of the three inputs has a cache waypoint and a parking waypoint named "PK" plus the
		// code, so six names are expected.
		Map symbols = symbols();
		assertEquals(6, symbols.size());
		// GC1AAA is logged "Found it" in founds.txt, which overrides its Multi-cache type;
		// GC1BBB's "Didn't find it" leaves its type-based symbol.
		assertEquals("Geocache Found", symbols.get("GC1AAA"));
		assertEquals("Puzzle Cache", symbols.get("GC1BBB"));
		assertEquals("Geocache", symbols.get("GC1CCC"));
		// Non-cache waypoints keep their own symbol.
		assertEquals("Parking Area", symbols.get("PKGC1AAA"));
		// Logger keeps its text in one shared pane, so the check looks for lines in the text
		// rather than for exact contents.
		String log = Logger.getTextPane().getText();
		assertTrue(log.contains("GC1BBB.gpx unknown cache as Puzzle Cache added to joined.gpx"));
		assertTrue(log.contains(new File(dir, "joined.gpx").getAbsolutePath()));
	}

	@Test
	void joinWithoutTheRememberedFoundsFileAfterNo() throws Exception {
		Waypoints waypoints = prepare();
		waypoints.setOutFileSelected(true);
		waypoints.setFoundsFileSelected(false);
		// Started before join because the dialog blocks this thread; the helper thread has to
		// press No while it waits.
		answer(JOptionPane.NO_OPTION);

		waypoints.join();

		// With No chosen, GC1AAA gets the symbol from its type instead of the found one.
		assertEquals("Multi-cache", symbols().get("GC1AAA"));
		// Declining only skips the founds file for this join; the stored founds file is not
		// cleared.
		assertEquals(new File(dir, "founds.txt"), waypoints.getFoundsFile());
	}

	@Test
	void joinKeepsWaypointsWithoutASymbolAndTheirAccentedNames() throws Exception {
		Waypoints waypoints = prepare();
		for (File file : waypoints.getInputFiles()) {
			// Adds a third waypoint with no sym and a non-ASCII name after metadata, so each input
			// now has three waypoints, nine in total.
			Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("<metadata/>",
				"<metadata/><wpt lat=\"50\" lon=\"14\"><name>Finále " + file.getName() + "</name></wpt>"));
		}
		waypoints.setOutFileSelected(true);
		waypoints.setFoundsFileSelected(true);

		waypoints.join();

		Map symbols = symbols();
		assertEquals(9, symbols.size());
		assertEquals("Geocache Found", symbols.get("GC1AAA"));
		assertEquals("Puzzle Cache", symbols.get("GC1BBB"));
		// The added waypoint maps to null because it has no sym, so only the key is checked.
		assertTrue(symbols.containsKey("Finále GC1CCC.gpx"));
	}

	private Waypoints prepare() throws Exception {
		Waypoints waypoints = Waypoints.getInstance();
		waypoints.setInputFiles(new File[] { cache("GC1CCC", "Geocache|Traditional Cache"),
			cache("GC1AAA", "Geocache|Multi-cache"), cache("GC1BBB", "GEOCACHE|Unknown Cache") });
		waypoints.setOutputFile(new File(dir, "joined.gpx"));
		File founds = new File(dir, "founds.txt");
		// The founds file is UTF-16LE with a byte order mark, CRLF line ends, and comma-separated
		// code, name and log text.
		Files.write(founds.toPath(), "\uFEFFGC1AAA,First,Found it,\r\nGC1BBB,Second,Didn't find it,\r\n"
			.getBytes(StandardCharsets.UTF_16LE));
		waypoints.setFoundsFile(founds);
		return waypoints;
	}

	private File cache(String code, String type) throws Exception {
		File file = new File(dir, code + ".gpx");
		Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<gpx version=\"1.0\">\n  <metadata/>\n"
			+ "  <wpt lat=\"50.1\" lon=\"14.1\">\n    <name>" + code + "</name>\n    <sym>Geocache</sym>\n"
			+ "    <type>" + type + "</type>\n  </wpt>\n"
			+ "  <wpt lat=\"50.2\" lon=\"14.2\">\n    <name>PK" + code + "</name>\n    <sym>Parking Area</sym>\n"
			+ "    <type>Waypoint|Parking Area</type>\n  </wpt>\n</gpx>\n");
		return file;
	}

	/**
	 * Maps each output waypoint's first name to its first sym text, or to null when sym is absent;
	 * a repeated name would keep only the last one.
	 */
	private Map symbols() throws Exception {
		NodeList wpt = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new File(dir, "joined.gpx")).getElementsByTagName("wpt");
		Map symbols = new HashMap();
		for (int i = 0; i < wpt.getLength(); i++) {
			Element element = (Element) wpt.item(i);
			Node sym = element.getElementsByTagName("sym").item(0);
			symbols.put(element.getElementsByTagName("name").item(0).getTextContent(),
				sym == null ? null : sym.getTextContent());
		}
		return symbols;
	}

	/** Answers the next confirm dialog with the given option. */
	private static void answer(int option) {
		// Polls every 50 ms, 200 times, about ten seconds, then gives up quietly if no dialog
		// showed.
		new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing()) {
						// Assumes the dialog's first content component is the JOptionPane, as in
						// dialogs built by JOptionPane.
						JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
						// Setting the value on the event thread closes the dialog and returns that
						// option to the caller.
						SwingUtilities.invokeLater(() -> pane.setValue(option));
						return;
					}
				}
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		}).start();
	}
}
