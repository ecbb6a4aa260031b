/*
 * Tests on the shared Waypoints window: translated menus, stored window settings, language
 * discovery from a jar, when File menu items are enabled, and launching MapSource with the joined
 * file.
 */
package com.tallebex.gps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WaypointsTest {

	@Test
	void startBuildsTheWindowWithTranslatedMenus() {
		Waypoints waypoints = Waypoints.getInstance();
		Menu bar = (Menu) waypoints.getJMenuBar();

		assertEquals("Waypoints", waypoints.getTitle());
		assertNotNull(waypoints.getIconImage());
		assertEquals("File", bar.getMenu(0).getText());
		assertEquals("Others", bar.getMenu(1).getText());
		// getItem returns null for separators, so those are skipped; every real item must show
		// translated text, not its action command.
		for (int m = 0; m < 2; m++) {
			for (int i = 0; i < bar.getMenu(m).getItemCount(); i++) {
				JMenuItem it = bar.getMenu(m).getItem(i);
				if (it != null) assertNotEquals(it.getActionCommand(), it.getText());
			}
		}
	}

	@Test
	void settingsFallBackToDefaultsAndSurviveASaveAndALoad() {
		Waypoints waypoints = Waypoints.getInstance();
		Properties prop = waypoints.getProperties();
		// With no stored values, position and size fall back to 60,40 and 600x400.
		prop.clear();
		assertEquals(new Point(60, 40), Utils.getLastPosition(waypoints));
		assertEquals(new Dimension(600, 400), Utils.getLastDimension(waypoints));

		prop.put("window_x", "10");
		prop.put("window_y", "20");
		prop.put("window_w", "300");
		prop.put("window_h", "200");
		// Writes Waypoints.properties in the user's home folder; clearing and restoring proves the
		// values come back from that file.
		Utils.storeDefaults(waypoints);
		prop.clear();
		Utils.restoreDefaults(waypoints);

		assertTrue(new File(System.getProperty("user.home"), "Waypoints.properties").exists());
		assertEquals(new Point(10, 20), Utils.getLastPosition(waypoints));
		assertEquals(new Dimension(300, 200), Utils.getLastDimension(waypoints));
	}

	@Test
	void definedLanguagesAreFoundInAJarInAFolderWithASpace(@TempDir File dir) throws Exception {
		// The folder of compiled classes, copied into a jar whose parent folder name contains a
		// space.
		Path classes = Path.of(Utils.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File jar = new File(dir, "my maps/Waypoints.jar");
		assertTrue(jar.getParentFile().mkdir());
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
			for (Path path : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				// Jar entry names need forward slashes even where the platform separator is a
				// backslash.
				out.putNextEntry(new JarEntry(classes.relativize(path).toString().replace('\\', '/')));
				out.write(Files.readAllBytes(path));
			}
		}

		// The platform loader as parent makes Utils load from the jar, not the test class path, so
		// it is called by reflection.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, ClassLoader.getPlatformClassLoader())) {
			Object languages = loader.loadClass(Utils.class.getName()).getMethod("getDefinedLanguages").invoke(null);
			assertEquals(Set.of("cs", "en"), Set.of((String[]) languages));
		}
	}

	@Test
	void fileMenuEnablesJoinAndRunOnlyWhenTheyCanRun(@TempDir File dir) throws Exception {
		Waypoints waypoints = Waypoints.getInstance();
		Menu bar = (Menu) waypoints.getJMenuBar();
		JMenu file = bar.getMenu(0);
		File mapSource = new File(dir, "MapSource.exe");
		waypoints.getProperties().clear();
		waypoints.setInputFiles(new File[] { new File(dir, "GC1AAA.gpx") });
		waypoints.setMapSourceFile(mapSource);

		// menuSelected recomputes each item's enabled state and tooltip from the current settings.
		bar.menuSelected(new MenuEvent(file));
		// Items 4, 6 and 8 are join, run MapSource and BaseCamp; the indexes count the separators
		// between them.
		assertFalse(file.getItem(4).isEnabled());
		assertEquals("Select the input files and the output file before the join", file.getItem(4).getToolTipText());
		assertFalse(file.getItem(6).isEnabled());
		assertEquals("The chosen MapSource program does not exist", file.getItem(6).getToolTipText());
		assertFalse(file.getItem(8).isEnabled());
		// Properties were cleared, so no BaseCamp is set, and it stays disabled after the second
		// check too.
		assertEquals("BaseCamp is not defined: choose it in Others > Get BaseCamp", file.getItem(8).getToolTipText());

		waypoints.setOutputFile(new File(dir, "joined.gpx"));
		// Join needs an output file and run needs the MapSource file to exist; both now hold.
		assertTrue(mapSource.createNewFile());
		bar.menuSelected(new MenuEvent(file));
		assertTrue(file.getItem(4).isEnabled());
		assertTrue(file.getItem(6).isEnabled());
		assertEquals("Open the output file in MapSource", file.getItem(6).getToolTipText());
		assertFalse(file.getItem(8).isEnabled());
	}

	@Test
	void runMapSourceStartsTheProgramWithTheJoinedFile(@TempDir File dir) throws Exception {
		Waypoints waypoints = Waypoints.getInstance();
		File args = new File(dir, "args.txt");
		File program = new File(dir, "MapSource.exe");
		File joined = new File(dir, "joined.gpx");
		// A shell script stands in for MapSource and writes its first argument to args.txt, so
		// this needs a POSIX shell.
		Files.writeString(program.toPath(), "#!/bin/sh\necho \"$1\" > '" + args.getAbsolutePath() + "'\n");
		assertTrue(program.setExecutable(true));
		Files.writeString(joined.toPath(), "<gpx/>");
		waypoints.setMapSourceFile(program);
		waypoints.setOutputFile(joined);
		Logger.clean();

		waypoints.runMapSource();

		// The absolute path of the output file is passed as the program's first argument.
		assertEquals(joined.getAbsolutePath(), Files.readString(args.toPath()).trim());
		assertTrue(Logger.getTextPane().getText().contains("File joined.gpx loaded into MapSource"));
	}
}
