/*
 * Keeps the main window's settings in a properties file in the user's home directory and reads
 * them back, for example its last position and size, and finds which message languages the
 * application ships. All the settings live in the parent window's Properties object: the setters
 * and getters here only read and write its keys, restoreDefaults loads the file into it, and
 * storeDefaults writes it back out.
 */
package com.tallebex.gps;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class Utils {

  private static Utils utils = null;
  /**
   * Settings directory; with a parent class named Waypoints the file is
   * user.home/Waypoints.properties.
   */
  private static String propDir = System.getProperty("user.home");
  
  private Utils() {
  
  }
  
  /**
   * Lazily creates the single instance under a lock; the parent argument is not used.
   */
  public static synchronized Utils getInstance(Waypoints parent) {
    if (utils == null) {
      utils = new Utils();
    }
    return utils;
  }
  
  /**
   *  Zapsani posledni pozice okna
   */
  public static void setLastPosition(Waypoints parent) {
    
    Properties prop = parent.getProperties();
    // Values are stored as strings, because Properties.store writes only string entries.
    prop.put("window_x", String.valueOf(parent.getLocation().x));
    prop.put("window_y", String.valueOf(parent.getLocation().y));
  }

  /**
   *  Cteni posledni pozice okna
   */
  public static Point getLastPosition(Waypoints parent) {
    Properties prop = parent.getProperties();
    if (parent.getProperties().get("window_x") == null || prop.get("window_y") == null) {
      // With either key missing the window opens at (60, 40); a stored value that isn't a number
      // makes parseInt throw NumberFormatException.
      return new Point(60, 40);
    } else {
      return new Point(Integer.parseInt((String)prop.get("window_x")),Integer.parseInt((String)prop.get("window_y")));
    }
  }
  
  /**
   *  Zapsani posledni velikosti okna
   */
  public static void setLastDimension(Waypoints parent) {
    
    Properties prop = parent.getProperties();
    prop.put("window_w", String.valueOf(parent.getWidth()));
    prop.put("window_h", String.valueOf(parent.getHeight()));
  }
  
  /**
   *  Cteni posledni velikost okna
   */
  public static Dimension getLastDimension(Waypoints parent) {
    Properties prop = parent.getProperties();
    if (prop.get("window_w") == null || prop.get("window_h") == null) {
      // Default size when no size has been saved yet is 600 by 400.
      return new Dimension(600, 400);
    } else {
      return new Dimension(Integer.parseInt((String)prop.get("window_w")),Integer.parseInt((String)prop.get("window_h")));
    }
  }

  /**
   * obnoveni posledniho stavu a pripadne vytvoreni konfiguraku
   */
  public static void restoreDefaults(Waypoints parent) {
    
    File file = getFile(parent);
    Properties prop = parent.getProperties();
    
    try {
      
      // On first run the file is created by storing the current in-memory properties, so the load
      // that follows always finds a file.
      if (!file.exists()) {
        try (FileWriter out = new FileWriter(file)) {
          prop.store(out, prop.getClass().getSimpleName());
        }
      }
      if (file.exists()) {
        try (FileReader in = new FileReader(file)) {
          // Loading adds entries to the existing Properties, so a key found in the file replaces
          // the value held in memory.
          prop.load(in);
        }
      }

    } catch (IOException e) {
      e.printStackTrace();
      Logger.error(e.getMessage());
    }

  }

  /**
   *  perzistence nastaveni
   */
  public static void storeDefaults(Waypoints parent) {
    
    File file = getFile(parent);
    Properties prop = parent.getProperties();
    FileWriter out = null;
    
    try {
      // Rewrites the whole file from the in-memory properties with no comment line; the writer is
      // closed in finally even if storing fails.
      out = new FileWriter(file);
      prop.store(out, null);
    } catch (IOException e) {
      e.printStackTrace();
      Logger.error(e.getMessage());
    } finally {
      try {
        if (out != null) out.close();
      } catch (IOException e) {
        e.printStackTrace();
        Logger.error(e.getMessage());
      }      
    }
  }
  
  /**
   * Soubor s nastavenim v domovskem adresari uzivatele
   */
  private static File getFile(Waypoints parent) {
    
    return new File(propDir, parent.getClass().getSimpleName() + ".properties");
  }
  
  /**
   * Vraci seznam definovanych jazyku, pro ktere je k dispozici mutace nastaveni a souvisejici vlajka
   * Reseno nacitanim adresar z jaru/tridy
   * @return Jazyky, pro ktere maji k dispozici definosvane mutace zprav
   */
  public static String[] getDefinedLanguages() {
  
    List<String> list = new ArrayList<>();
    String name = null;
    
    // get file with myself
    try {
      URL url = Utils.class.getResource("/linux.jpg");
      // For a jar the resource path "file:/opt/app/Waypoints.jar!/linux.jpg" becomes
      // "/opt/app/Waypoints.jar!/linux.jpg", and the replacements below reduce it to
      // "/opt/app/Waypoints.jar". When running from a class folder, "/proj/bin/linux.jpg" becomes
      // "/proj/export/Waypoints.jar".
      String path = new URI(url.getPath()).getPath();
      path = path.replace("linux.jpg", "");
      path = path.replace("!/", "");
      path = path.replace("file:", "");
      path = path.replace("bin/", "export/Waypoints.jar");
      JarFile waypoints = new JarFile(path);
      Enumeration entries = waypoints.entries();
      ZipEntry entry;
      while (entries.hasMoreElements()) {
        entry = (ZipEntry)entries.nextElement();
        // only files
        if (entry.isDirectory()) continue;
        name = entry.getName();
        // Only bundle files at the jar root match, because the pattern must match the whole entry
        // name. substring(9, 11) takes the two letters after the 9-character "messages_", so
        // "messages_cs.properties" gives "cs".
        if (name.toLowerCase().matches("messages_[a-z][a-z]\\.properties")) {
          name = name.substring(9,11);
          // jen jazyky, ke kterym je k dispozici vlajka
          if (Utils.class.getResource("/flag_" + name + ".jpg") == null) continue;
          list.add(name);
        }
      }
      waypoints.close();
    } catch (Exception e) {
      // On any failure, such as the jar not being found, the trace is printed and the languages
      // collected so far are returned, which can be an empty array.
      e.printStackTrace();
    }
    return list.toArray(new String[list.size()]);
  }     
  
}
