package app.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.brisarex.common.QConstants;
import com.brisarex.dortara.app.Startup;
import com.brisarex.dortara.dss.signing.AugmentSignatureTest;
import com.brisarex.dortara.dss.signing.DocumentSigningTest;
import eu.europa.esig.dss.model.InMemoryDocument;
import eu.europa.esig.dss.token.Pkcs12SignatureToken;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The desktop signer started from its README command (Startup) under the build's Xvfb, in a child
 * JVM with a fresh home: it runs the first-run setup and wizards (answered as a user does, see
 * {@link DesktopStart}) and reaches the main window. A second start with "-open -in FILE" hands
 * FILE to it and ends; a third with "-sign -in FILE2 -wait" hands FILE2 over and waits; File > Exit
 * in the first answers that waiting start as not signed and ends both. A start after that, with a
 * file (a signed one-file ASiC-E), opens straight into the main window and ends through File > Exit with 0.
 */
class DesktopStartTest {

  /**
   * Each test gets its own folder, used as HOME, user.home and java.io.tmpdir of every child JVM,
   * so the first start always meets a home with no settings and runs the first-run setup.
   */
  @TempDir
  Path home;

  @Test
  @Timeout(value = 270, unit = TimeUnit.SECONDS)
  void startReachesTheMainWindowTakesLaterStartsFilesAndExits() throws Exception {
    // Skipped, not failed, when no X display is set, since the child JVMs open real windows.
    assumeTrue(System.getenv("DISPLAY") != null, "needs a display (the build runs under xvfb-run)");
    Path opened = pdf("handed over.pdf");
    Path toSign = pdf("to sign.pdf");
    // The expect property names both files, joined by a comma, that later starts hand to this
    // instance.
    Desktop first = new Desktop(opened.getFileName() + "," + toSign.getFileName());
    Process waiting = null;
    try {
      // The first run gets 200 of the 270 seconds, since it also writes the config, the database
      // and the keystore before the main window.
      first.await("DESKTOP MAIN-WINDOW", 200);
      // No property is passed, so this start's output is discarded. It has to end on its own once
      // it has handed the file over.
      Process second = start(Startup.class.getName(), null, "-open", "-in", opened.toString()).start();
      assertTrue(second.waitFor(60, TimeUnit.SECONDS), "second start ended");
      assertEquals(0, second.exitValue(), "second start hands over and ends");
      // The first instance only shows the file after the handover, so this also proves the second
      // start reached it.
      first.await("DESKTOP SHOWS " + opened.getFileName(), 60);

      // Declared before the try, so the finally can kill it when an assertion fails first.
      waiting = start(Startup.class.getName(), null, "-sign", "-in", toSign.toString(), "-wait").start();
      // The waiting start ends only when the first instance exits, so its exit code is the answer
      // that exit gives.
      assertTrue(waiting.waitFor(90, TimeUnit.SECONDS), "the waiting start ended with the first");
      assertEquals(QConstants.ExitCode.SIGN_NOTSIGNED.value, waiting.exitValue(), "exit answers the waiting start: not signed");
      // The first instance also ends with SIGN_NOTSIGNED, because a waiting request was still open
      // when it exited.
      first.end(QConstants.ExitCode.SIGN_NOTSIGNED.value);
    } finally {
      // Killed in every case, so a failed run leaves no child holding the instance lock or the
      // display.
      first.process.destroyForcibly();
      if (waiting != null) {
        waiting.destroyForcibly();
      }
    }
    // Checked after end(): by then lines holds every DESKTOP line, including ones that came after
    // the last await.
    assertTrue(first.lines.contains("DESKTOP SHOWS " + toSign.getFileName()), first.log());
    assertTrue(first.lines.contains("DESKTOP CHOSE Use the free version (verifying only)"), "the activation wizard was answered\n" + first.log());
    assertTrue(Files.exists(home.resolve(".Brisarex/DortaRa6/config/UserPreferencesSettings.xml")), "first run wrote the settings");
    assertTrue(Files.exists(home.resolve(".Brisarex/DortaRa6/config/qlauncher.jks")), "the launcher's keystore was written");

    // a later start with a file goes straight to the main window (no wizard, no notice) and ends with 0; the file, a
    // signed ASiC-E holding one document of a type Mimetypes does not list, opens with no error
    Path container = oneFileContainer();
    // Same home as before, so the settings already exist and no first-run wizard may appear.
    Desktop again = new Desktop(container.getFileName().toString(), "-open", "-in", container.toString());
    try {
      again.await("DESKTOP SHOWS " + container.getFileName(), 120);
      again.end(0);
    } finally {
      again.process.destroyForcibly();
    }
    // Any DESKTOP DIALOG line means a notice or an error dialog was shown on the way in.
    assertFalse(again.lines.stream().anyMatch(line -> line.startsWith("DESKTOP DIALOG")), again.log());
  }

  /** The program run by {@link DesktopStart} in a child JVM; its DESKTOP lines, and the last output. */
  private class Desktop {
    final Process process;
    /**
     * said gets only the DESKTOP lines, from the reader thread. lines is touched only by the test
     * thread, so it needs no lock. tail is shared with the reader and is always locked.
     */
    final BlockingQueue<String> said = new LinkedBlockingQueue<>();
    final List<String> lines = new ArrayList<>();
    /**
     * Keeps at most 81 lines: one is dropped only when more than 80 are held, and then one is
     * added.
     */
    final LinkedList<String> tail = new LinkedList<>();
    final Thread reader;

    Desktop(String expect, String... args) throws IOException {
      process = start(DesktopStart.class.getName(), "-DdesktopStart.expect=" + expect, args).start();
      // Drains the child's output all the time, so the child never blocks on a full pipe.
      reader = new Thread(() -> {
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
          String line;
          while ((line = out.readLine()) != null) {
            synchronized (tail) {
              if (tail.size() > 80) {
                tail.removeFirst();
              }
              tail.add(line);
            }
            if (line.startsWith("DESKTOP ")) {
              said.add(line);
            }
          }
        } catch (IOException e) {
          // the child ended
        }
      });
      reader.start();
    }

    void await(String expected, int seconds) throws InterruptedException {
      long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
      String line;
      // The wait is at least 1 ns, so poll never gets a zero or negative timeout. Lines before the
      // expected one are kept in lines, not lost.
      while ((line = said.poll(Math.max(1, deadline - System.nanoTime()), TimeUnit.NANOSECONDS)) != null) {
        lines.add(line);
        if (line.equals(expected)) {
          return;
        }
      }
      throw new AssertionError("no \"" + expected + "\"\n" + log());
    }

    /** Waits for the end (File > Exit was chosen) and checks the exit code and that no error was shown. */
    void end(int exitCode) throws InterruptedException {
      assertTrue(process.waitFor(60, TimeUnit.SECONDS), "the program ended\n" + log());
      // Joined after the process ended, so the last DESKTOP lines are already queued before they
      // are drained.
      reader.join(10_000);
      said.drainTo(lines);
      assertEquals(exitCode, process.exitValue(), log());
      // Only the DESKTOP lines are searched for the error text, not the whole output.
      assertFalse(lines.stream().anyMatch(line -> line.contains("Unexpected error")), log());
    }

    String log() {
      synchronized (tail) {
        return String.join("\n", lines) + "\n--- last output ---\n" + String.join("\n", tail);
      }
    }
  }

  private Path pdf(String name) throws IOException {
    Path pdf = home.resolve(name);
    try (PDDocument document = new PDDocument()) {
      document.addPage(new PDPage());
      document.save(pdf.toFile());
    }
    return pdf;
  }

  /** An ASiC-E with XAdES holding only "data.bin", signed with the key of DocumentSigningTest.makeKey. */
  private Path oneFileContainer() throws Exception {
    try (Pkcs12SignatureToken token = new Pkcs12SignatureToken(DocumentSigningTest.makeKey(home).toFile(),
        new KeyStore.PasswordProtection("secret".toCharArray()))) {
      Path container = home.resolve("data.asice");
      AugmentSignatureTest.signAsice(token, new InMemoryDocument(new byte[] {1, 2, 3}, "data.bin")).save(container.toString());
      return container;
    }
  }

  /**
   * java with the program's options, HOME / user.home / java.io.tmpdir in the test folder; the
   * output of later starts is discarded.
   */
  private ProcessBuilder start(String mainClass, String property, String... args) throws IOException {
    // Temporary files of the children stay inside the test folder.
    Path tmp = Files.createDirectories(home.resolve("tmp"));
    List<String> command = new ArrayList<>(Arrays.asList(
        Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "--add-opens", "jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED",
        "--add-opens", "jdk.crypto.cryptoki/sun.security.pkcs11=ALL-UNNAMED",
        "--add-opens", "java.base/java.security=ALL-UNNAMED",
        "--add-opens", "java.base/java.nio.charset=ALL-UNNAMED",
        "-Duser.home=" + home.toAbsolutePath(),
        "-Djava.io.tmpdir=" + tmp.toAbsolutePath(),
        "-Duser.language=en",
        // the trusted-list gate would wait for the EU list servers
        "-Ddortara.startup.blockUntilTslReady=false",
        "-cp", System.getProperty("java.class.path")));
    // Put before the main class, so it becomes a JVM system property and not a program argument.
    if (property != null) {
      command.add(property);
    }
    command.add(mainClass);
    command.addAll(Arrays.asList(args));
    // stderr is merged into stdout, so the reader and the tail see both streams.
    ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
    // Only the started Desktop, which has a property, keeps its output. It goes to a pipe that
    // Desktop reads.
    if (property == null) {
      builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
    }
    // HOME is set as well, for code that reads the environment and not user.home.
    builder.environment().put("HOME", home.toAbsolutePath().toString());
    return builder;
  }
}
