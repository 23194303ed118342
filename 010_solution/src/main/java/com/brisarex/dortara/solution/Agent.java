/*
 * Java agent hook that runs before the application's main method and decides which extra libraries
 * the application gets. On macOS it first migrates files from the old bundle location, then checks
 * for the license file. If the license exists, it tries to append each ".jar" in the shared
 * libraries folder to the system class loader search path. Otherwise it deletes the plain files in
 * that folder. Migration runs before the license check because it may create the very license file
 * that the check looks for.
 */
package com.brisarex.dortara.solution;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.instrument.Instrumentation;
import java.net.URLClassLoader;
import java.util.jar.JarFile;
import java.util.logging.Logger;

public class Agent {


  /**
   * Set only by premain, and addClassPath needs it to be assigned before any jar is appended.
   */
  private static Instrumentation inst = null;

  private final static Logger log = Logger.getLogger(Agent.class.getSimpleName());

  public static void premain(String agentArgs, Instrumentation inst) {
    Agent.inst = inst;
    if (OsUtil.detectOs() == OsUtil.OS_ENUM.MAC) {
      MacEnvironment.migrateFromAppBundle();
    }
    if (licenseExists(AppPaths.LICENSE_PATH)) {
      loadLibrariesFromFolder(AppPaths.DORTARA_LIBRARIES_FOLDER);
    } else {
      removeLibrariesFromFolder(AppPaths.DORTARA_LIBRARIES_FOLDER);
    }
  }
  private static boolean licenseExists(String path) {
    return new File(path).exists();
  }

  private static void loadLibrariesFromFolder(String folderPath) {
    File folder = new File(folderPath);

    // The suffix match is case-sensitive, so a file named "X.JAR" is not loaded.
    FilenameFilter filter = (dir, name) -> name.endsWith(".jar");

    File[] files = folder.listFiles(filter);
    // listFiles returns null when the folder is missing or unreadable, and that case is treated
    // the same as an empty folder.
    if (files == null || files.length == 0) {
      log.info("[DORTARA - AGENT] - No libraries found in: " + folderPath);
      return;
    }

    for (File file : files) {
      if (addClassPath(file)) {
        log.info("[DORTARA - AGENT] - SUCCESS: Loaded: " + file.getName());
      } else {
        log.info("[DORTARA - AGENT] - FAILED: Loaded: " + file.getName());
      }
    }
  }

  private static boolean addClassPath(File file) {
    ClassLoader loader = ClassLoader.getSystemClassLoader();
    try {
      // Jars are only appended when the system class loader is not a URLClassLoader
      if (loader instanceof URLClassLoader) {
        return false;
      } else {
        inst.appendToSystemClassLoaderSearch(new JarFile(file));
      }
      return true;
    } catch (Throwable t) {
      log.severe(t.getMessage());
    }
    return false;
  }


  public static void removeLibrariesFromFolder(String folderPath) {
    File folder = new File(folderPath);

    if (!folder.exists()) {
      log.warning("[DORTARA - AGENT] - Folder does not exist: " + folderPath);
      return;
    }

    if (!folder.isDirectory()) {
      log.severe("[DORTARA - AGENT] - Provided path is not a directory: " + folderPath);
      return;
    }

    File[] files = folder.listFiles();
    if (files == null || files.length == 0) {
      log.info("[DORTARA - AGENT] - No files to delete in folder: " + folderPath);
      return;
    }

    // Only regular files are deleted; subfolders and their contents are left in place.
    for (File file : files) {
      if (file.isFile()) {
        deleteFile(file);
      } else {
        log.warning("[DORTARA - AGENT] - Skipping non-file: " + file.getAbsolutePath());
      }
    }
  }

  private static void deleteFile(File file) {
    if (file.delete()) {
      log.info("[DORTARA - AGENT] - Deleted: " + file.getAbsolutePath());
    } else {
      log.severe("[DORTARA - AGENT] - Failed to delete: " + file.getAbsolutePath());
    }
  }

}
