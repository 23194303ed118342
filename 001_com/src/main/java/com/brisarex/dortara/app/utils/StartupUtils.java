/*
 * Interprets DortaRa command-line arguments, both at startup and when they arrive later from other
 * sources. It routes open/verify and sign/signbatch requests to the launcher or to the main
 * window. It also sets the working directory from the arguments and expands input strings into
 * file lists.
 */
package com.brisarex.dortara.app.utils;

import com.brisarex.common.PerfMetrics;
import com.brisarex.dortara.app.DocumentVerifyLauncher;
import com.brisarex.dortara.app.MainWindowController;
import com.brisarex.dortara.app.implementations.models.DortaRaOptions;
import com.brisarex.dortara.qsigncommons.osutils.OsUtil;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

import java.awt.Component;
import java.io.File;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import app.bundles.StringBundles;
import app.conversion.DocumentFactory;
import app.documents.Document2;
import app.launcher.control.LauncherControl;
import app.startup.AppStartupInstance;

public class StartupUtils {
  private static final Logger log = LogManager.getLogger(StartupUtils.class);

  /**
   * True when at least one of help, open, sign, signbatch or verify is present.
   */
  public static boolean hasAction(DortaRaArgs args) {
    return args.hasAnyParam(DortaRaArgs.PARAMS.help, DortaRaArgs.PARAMS.open, DortaRaArgs.PARAMS.sign, DortaRaArgs.PARAMS.signbatch,
        DortaRaArgs.PARAMS.verify);
  }

  /**
   * Overrides the user.dir system property with the workingdir value after normalizing it through
   * Paths.get.
   */
  public static void applyWorkingDirectory(DortaRaArgs args) {
    if (args.hasParam(DortaRaArgs.PARAMS.workingdir)) {
      System.setProperty("user.dir", Paths.get(args.getParamValue(DortaRaArgs.PARAMS.workingdir).toString()).toString());
    }
  }

  /**
   * One call can run several actions: help is shown first, then open/verify, then sign/signbatch.
   */
  public static void handleArguments(DortaRaArgs args) {

    // On macOS, a file the app was started with replaces the given arguments with an unlocked open
    // request for that file, unless the arguments come from the launcher.
    if (OsUtil.isMac() && args.getArgs().length > 0 && !AppStartupInstance.getFilePath().isEmpty()
        && !LauncherControl.isDitecLauncher(args.toString())) {
      args = createOpenArgs(AppStartupInstance.getFilePath());
    }

    if (args.hasParam(DortaRaArgs.PARAMS.help)) {
      MessageDialogs.showWarning((Component) null, app.bundles.StringBundles.commandLineStrings.help());
    }
    DortaRaOptions options = DortaRaOptions.fromArgs(args);
    // With an input, open and verify go to the verify launcher. Without one, the main window is
    // built, its construction time is logged in milliseconds, and the window is shown.
    if (args.hasAnyParam(DortaRaArgs.PARAMS.open, DortaRaArgs.PARAMS.verify)) {
      if (options.getInput().isPresent()) {
        DocumentVerifyLauncher.openVerifyRequest(options);
      } else {
        long signOrVerifyComponentCreationStart = System.nanoTime();
        MainWindowController mainWindowController = new MainWindowController();
        PerfMetrics.logMetric(log, "startup.ui_gap.component_ctor", TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - signOrVerifyComponentCreationStart));
        mainWindowController.showSignOrVerify();
      }
    }
    if (args.hasAnyParam(DortaRaArgs.PARAMS.sign, DortaRaArgs.PARAMS.signbatch)) {
      DocumentVerifyLauncher.handleInputData(options);
    }
  }

  /**
   * Example: path /x/a.pdf yields -open -in /x/a.pdf -unlocked.
   */
  private static DortaRaArgs createOpenArgs(String filePath) {
    return DortaRaArgs.create(new String[] {"-open", "-in", filePath, "-unlocked"});
  }

  /**
   * Expands a semicolon-separated list into plain files and recurses into directories.
   * Non-directories at one level come first; then the contents of every directory are rejoined
   * with semicolons and expanded the same way. An empty string ends the recursion, so an empty
   * directory adds nothing. Example: 'a.txt;d', where d holds b.txt and sub/c.txt, gives a.txt,
   * b.txt, c.txt. The supplier recreates the stream because a stream can be consumed only once.
   */
  public static List<File> listFilesFromPaths(String paths) {
    if (paths.isEmpty()) {
      return ImmutableList.of();
    }
    Supplier<Stream<File>> supplier = () -> Arrays.asList(paths.split(";")).stream().map(file -> new File(file));
    return Stream.concat(supplier.get().filter(file -> !file.isDirectory()), listFilesFromPaths(Joiner.on(";").join(
        supplier.get().filter((Predicate<? super File>) File::isDirectory).flatMap(dir -> Arrays.asList(dir.listFiles()).stream())
            .collect(Collectors.toList()))).stream()).collect(Collectors.toList());
  }

  /**
   * An input ending in .list, in any case, is read as a document whose lines, split on LF or CRLF,
   * are the entries; otherwise the input itself is split on semicolons. A missing input becomes an
   * empty string, which split turns into a single empty entry.
   */
  public static List<String> readFileList(DortaRaOptions options) {
    String input = options.getInput().or("");
    if (input.toLowerCase().endsWith(".list")) {
      Document2 document = DocumentFactory.createDocument(input, options);
      return Arrays.asList(new String(document.getData()).split("\r?\n"));
    } else {
      return Arrays.asList(input.split(";"));
    }
  }

}
