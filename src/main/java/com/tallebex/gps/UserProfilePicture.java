package com.tallebex.gps;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

/**
 * Locates the current user's account picture on Windows 7, Vista, 8, 8.1 and 10.
 */
public class UserProfilePicture {
    
  private static final String osName = System.getProperty("os.name");
  private static final String userName = System.getProperty("user.name");
  private static String[] filePaths;

  static {
    if (osName == null || "".equals(osName)) {
      filePaths = null;
    } else if (userName == null || "".equals(userName)) {
      filePaths = null;
    } else if (osName.matches(".*7$")) { // win7 - listed paths, last is the global default user image
      filePaths = new String[] { "C:/Users/" + userName
        + "/AppData/Local/Temp/LOCAL+" + userName + ".bmp",
        "C:/ProgramData/Microsoft/Local/User Account Pictures/user.bmp" };
    } else if (osName.matches("^.*(Vista|8|8.1|10)$")) { // Vista, 8, 8.1, 10 - account pictures folder
      filePaths = new String[] { "C:/Users/" + userName
        + "/AppData/Roaming/Microsoft/Windows/AccountPictures" };
    } else {
      filePaths = null;
    }
  }

  /**
   * Checks that the system properties and the picture path are known.
   * 
   * @throws IOException if os.name or user.name is missing or the OS is not supported
   */
  private static void checkStatic() throws IOException {
        
    if (osName == null || "".equals(osName)) {
      throw new IOException("Unknown system os.name property!");
    } else if (userName == null || "".equals(userName)) {
      throw new IOException("Unknown system user.name property!");
    } else if (filePaths == null) {
      throw new IOException("Unknown path to the user image file!");
    }
  }

  /**
   * @return Path to the current user's account picture, or null if it does not exist.
   *         On Windows 8, 8.1 and 10 the first .accountpicture-ms file is returned.
   */
  public static String getPath() throws IOException {

    checkStatic();

    File file = new File(filePaths[0]);

    // Candidates are tried in order and the first existing one wins. When none exists, file ends
    // as the last candidate and the check below returns null.
    if (!(filePaths.length == 1) && !file.exists()) {
      for (int i = 1, l = filePaths.length; i < l; i++) {
        if ((file = new File(filePaths[i])).exists()) {
          break;
        }
      }
    }

    if (!file.exists()) {
      return null;
    }

    // Here the path is the AccountPictures folder, and the first .accountpicture-ms file in
    // listing order is returned; that order is not defined. Vista does not match, so for Vista the
    // folder path itself is returned.
    if (osName.matches(".*(8|8.1|10)$")) {
      File[] files = file.listFiles(new FileFilter() {
        @Override
        public boolean accept(File file) {
          if (file.getName().endsWith(".accountpicture-ms")) {
            return true;
          }
          return false;
        }
      });
      // listFiles gives null when the path is not a directory or cannot be read.
      if (files == null || files.length < 1) {
        return null;
      }
      file = files[0];
    }

    return file.getAbsolutePath();
  }
}
