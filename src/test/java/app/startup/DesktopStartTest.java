package app.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.brisarex.common.QConstants;
import com.brisarex.dortara.app.Startup;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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
 * in the first answers that waiting start as not signed and ends both.
 */
class DesktopStartTest {

  @TempDir
  Path home;

  @Test
  @Timeout(value = 270, unit = TimeUnit.SECONDS)
  void laterStartsHandTheirFilesToTheMainWindowAndExitAnswersAWaitingSignAsNotSigned() throws Exception {
    assumeTrue(System.getenv("DISPLAY") != null, "needs a display (the build runs under xvfb-run)");
    Path opened = pdf("handed over.pdf");
    Path toSign = pdf("to sign.pdf");

    Process first = start(DesktopStart.class.getName(), "-DdesktopStart.expect=" + opened.getFileName() + "," + toSign.getFileName())
        .start();
    BlockingQueue<String> said = new LinkedBlockingQueue<>();
    LinkedList<String> tail = new LinkedList<>();
    Thread reader = new Thread(() -> {
      try (BufferedReader out = new BufferedReader(new InputStreamReader(first.getInputStream(), StandardCharsets.UTF_8))) {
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
    List<String> lines = new ArrayList<>();
    Process waiting = null;
    try {
      awaitLine(said, lines, "DESKTOP MAIN-WINDOW", 200, tail);
      Process second = start(Startup.class.getName(), null, "-open", "-in", opened.toString()).start();
      assertTrue(second.waitFor(60, TimeUnit.SECONDS), "second start ended");
      assertEquals(0, second.exitValue(), "second start hands over and ends");
      awaitLine(said, lines, "DESKTOP SHOWS " + opened.getFileName(), 60, tail);

      waiting = start(Startup.class.getName(), null, "-sign", "-in", toSign.toString(), "-wait").start();
      assertTrue(waiting.waitFor(90, TimeUnit.SECONDS), "the waiting start ended with the first");
      assertEquals(QConstants.ExitCode.SIGN_NOTSIGNED.value, waiting.exitValue(), "exit answers the waiting start: not signed");
      assertTrue(first.waitFor(30, TimeUnit.SECONDS), "first start ended");
      reader.join(10_000);
    } finally {
      first.destroyForcibly();
      if (waiting != null) {
        waiting.destroyForcibly();
      }
    }
    said.drainTo(lines);
    String log = lines + "\n--- last output ---\n" + String.join("\n", tail);
    assertTrue(lines.contains("DESKTOP SHOWS " + toSign.getFileName()), log);
    assertTrue(lines.contains("DESKTOP CHOSE Use the free version (verifying only)"), "the activation wizard was answered\n" + log);
    assertFalse(lines.stream().anyMatch(s -> s.contains("Unexpected error")), log);
    assertEquals(QConstants.ExitCode.SIGN_NOTSIGNED.value, first.exitValue(), log);
    assertTrue(Files.exists(home.resolve(".Brisarex/DortaRa6/config/UserPreferencesSettings.xml")), "first run wrote the settings");
    assertTrue(Files.exists(home.resolve(".Brisarex/DortaRa6/config/qlauncher.jks")), "the launcher's keystore was written");
  }

  private static void awaitLine(BlockingQueue<String> said, List<String> lines, String expected, int seconds,
      List<String> tail) throws InterruptedException {
    long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
    String line;
    while ((line = said.poll(Math.max(1, deadline - System.nanoTime()), TimeUnit.NANOSECONDS)) != null) {
      lines.add(line);
      if (line.equals(expected)) {
        return;
      }
    }
    synchronized (tail) {
      throw new AssertionError("no \"" + expected + "\"\n" + lines + "\n--- last output ---\n" + String.join("\n", tail));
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

  /**
   * java with the program's options, HOME / user.home / java.io.tmpdir in the test folder; the
   * output of later starts is discarded.
   */
  private ProcessBuilder start(String mainClass, String property, String... args) throws IOException {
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
    if (property != null) {
      command.add(property);
    }
    command.add(mainClass);
    command.addAll(Arrays.asList(args));
    ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
    if (property == null) {
      builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
    }
    builder.environment().put("HOME", home.toAbsolutePath().toString());
    return builder;
  }
}
