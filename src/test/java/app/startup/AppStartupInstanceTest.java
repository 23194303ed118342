/*
 * Checks the single-instance hand-over with a lock id unique to each test run. Each test installs
 * an instance whose handleArguments records the arguments it gets and whether it ran on the Swing
 * thread. Later starts run as separate JVMs through SecondStart, which print RUNNING and SENT, or
 * NOT-RUNNING. The resident tests instead call handleMessage directly with the path of a file
 * holding a request envelope. The hand-over is asynchronous, so results are read from a blocking
 * queue with timeouts rather than checked right after the call.
 */
package app.startup;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brisarex.common.QConstants;
import com.brisarex.dortara.app.resident.ResidentSignRequestEnvelope;
import com.brisarex.dortara.app.resident.ResidentSignRequestRegistry;
import com.brisarex.dortara.app.resident.ResidentSignResponse;
import com.brisarex.dortara.app.utils.DortaRaArgs;
import com.brisarex.dortara.app.utils.DortaRaArgs.PARAMS;
import com.brisarex.dortara.instancemanager.AppInstancesManager;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Single instance: the first start holds the lock of its id; a later start (another JVM) finds it
 * running and hands it its arguments, which the first start handles on the Swing thread.
 */
class AppStartupInstanceTest {

  // a lock id of its own, so a running desktop signer or another test run is not disturbed
  private final String lockId = "com.brisarex.DortaRa6.test." + UUID.randomUUID();

  /**
   * Filled by the overridden handleArguments and polled by the tests; each entry is the argument
   * array of one hand-over, in the order it was handled.
   */
  private final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();
  /**
   * Gets one entry per handleArguments call, so its size also counts the calls.
   */
  private final List<Boolean> onSwingThread = new ArrayList<>();

  private AppStartupInstance first;

  @TempDir
  Path dir;

  @BeforeEach
  void startFirstInstance() {
    // Registering is left to each test, so a test can also check the case where nothing holds the
    // lock.
    first = new AppStartupInstance(lockId) {
      @Override
      protected void handleArguments(DortaRaArgs args) {
        onSwingThread.add(SwingUtilities.isEventDispatchThread());
        received.add(args.getArgs());
      }
    };
    // Makes this instance the main app instance for the lock id, which is how the first test
    // reaches it through getMainAppInstance.
    AppInstancesManager.configure(lockId, first);
  }

  @AfterEach
  void stopFirstInstance() {
    // Releases the lock after each test, so the next test starts with no registered instance.
    first.unregister();
  }

  @Test
  void secondStartHandsItsArgumentsToTheRunningInstance() throws Exception {
    // register returns true because the lock id is new to this run and nothing else holds it.
    assertTrue(AppInstancesManager.getManagerInstance().getMainAppInstance().register());
    assertTrue(first.isRegistered());

    // The file name with spaces checks that the arguments cross the JVM boundary with each element
    // intact and not split at spaces.
    String output = runSecondStart("-sign", "-in", "dokument s medzerami.pdf", "-signFormat", "asice_xades", "-wait");

    assertTrue(output.contains("RUNNING") && output.contains("SENT"), output);
    String[] args = received.poll(30, TimeUnit.SECONDS);
    assertNotNull(args, "the running instance received the arguments");
    assertArrayEquals(new String[] {"-sign", "-in", "dokument s medzerami.pdf", "-signFormat", "asice_xades", "-wait"}, args);
    DortaRaArgs parsed = DortaRaArgs.create(args);
    assertTrue(parsed.hasParam(PARAMS.sign));
    assertEquals("dokument s medzerami.pdf", parsed.getParamValue(PARAMS.in));
    // Exactly one call, made on the event dispatch thread.
    assertEquals(List.of(true), onSwingThread);
  }

  @Test
  void everyLaterStartIsHandedOver() throws Exception {
    first.register();

    runSecondStart("-open");
    runSecondStart("-verify", "-in", "podpis.asice");

    // Both starts are handed over in the order they ran, because runSecondStart waits for each
    // process to end before returning.
    assertArrayEquals(new String[] {"-open"}, received.poll(30, TimeUnit.SECONDS));
    assertArrayEquals(new String[] {"-verify", "-in", "podpis.asice"}, received.poll(30, TimeUnit.SECONDS));
  }

  @Test
  void withoutARunningInstanceTheLaterStartRunsItself() throws Exception {
    // Nothing has registered yet, so the later start finds no running instance and prints
    // NOT-RUNNING.
    assertFalse(first.isRegistered());
    String output = runSecondStart("-open");
    assertTrue(output.contains("NOT-RUNNING"), output);

    // Registering and then unregistering must release the lock, so a later start again finds no
    // instance.
    first.register();
    first.unregister();
    output = runSecondStart("-open");
    assertTrue(output.contains("NOT-RUNNING"), output);
    assertTrue(received.isEmpty());
  }

  /**
   * A resident client (`-resident-client -sign -wait`) hands over a request envelope instead of
   * plain arguments: the running instance takes one request at a time, answers a second one BUSY in
   * its response file, and the active one is answered when it completes.
   */
  @Test
  void residentRequestIsTakenAndASecondOneIsAnsweredBusy() throws Exception {
    // The "###" separators split the envelope's args into the argument array that handleArguments
    // receives, as the assertion after the hand-over shows.
    ResidentSignRequestEnvelope request = envelope("req-1", "-resident-client###-sign###-wait###-in###doc.pdf");
    ResidentSignRequestEnvelope other = envelope("req-2", "-resident-client###-sign###-wait###-in###other.pdf");

    // The message is the path of the hand-over file; the trailing spaces check that a padded path
    // is still accepted.
    assertEquals("OK", first.handleMessage(handOverFile(request.toJson()) + "   "));
    assertArrayEquals(new String[] {"-resident-client", "-sign", "-wait", "-in", "doc.pdf"}, received.poll(30, TimeUnit.SECONDS));
    // While this request is active, a second request is not handled but is answered BUSY in its
    // own response file.
    assertTrue(ResidentSignRequestRegistry.hasActiveRequest());

    assertEquals("OK", first.handleMessage(handOverFile(other.toJson())));
    ResidentSignResponse busy = ResidentSignResponse.fromJsonFile(other.responseFile);
    busy.verifyRequestId("req-2");
    assertEquals(ResidentSignResponse.STATUS_BUSY, busy.status);
    // A one-second wait is enough to show that no second handleArguments call was made.
    assertTrue(received.poll(1, TimeUnit.SECONDS) == null, "the busy request is not handled");

    // closing without signing answers the active request as not signed
    assertTrue(ResidentSignRequestRegistry.cancelActive("closed"));
    ResidentSignResponse notSigned = ResidentSignResponse.fromJsonFile(request.responseFile);
    notSigned.verifyRequestId("req-1");
    assertEquals(ResidentSignResponse.STATUS_SIGN_NOTSIGNED, notSigned.status);
    assertEquals(QConstants.ExitCode.SIGN_NOTSIGNED.value, notSigned.exitCode);
  }

  @Test
  void anUnreadableHandOverIsRefused() {
    // A path to a file that does not exist gets null instead of "OK", and nothing is handed to
    // handleArguments.
    assertNull(first.handleMessage(dir.resolve("no-such-file").toString()));
    assertTrue(received.isEmpty());
  }

  /**
   * Builds an envelope whose response file is named after the request id, so "req-1" answers in
   * dir/req-1.json, with a 60-second timeout.
   */
  private ResidentSignRequestEnvelope envelope(String id, String args) {
    ResidentSignRequestEnvelope envelope = new ResidentSignRequestEnvelope();
    envelope.requestId = id;
    envelope.createdAtEpochMs = System.currentTimeMillis();
    envelope.timeoutMs = 60_000;
    envelope.responseFile = dir.resolve(id + ".json").toString();
    envelope.workingDir = dir.toString();
    envelope.args = args;
    return envelope;
  }

  /**
   * Writes the content to a new file under the temp folder and returns its path, which is what
   * handleMessage takes.
   */
  private String handOverFile(String content) throws Exception {
    Path file = Files.createTempFile(dir, "handover", ".txt");
    Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    return file.toString();
  }

  /**
   * Runs SecondStart in a headless JVM with this test's Java, class path and java.io.tmpdir,
   * passing the lock id first and then the command line.
   */
  private String runSecondStart(String... commandLine) throws Exception {
    List<String> command = new ArrayList<>(Arrays.asList(
        Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-Djava.awt.headless=true",
        // the lock and the handed-over file live under java.io.tmpdir: the same for both starts
        "-Djava.io.tmpdir=" + System.getProperty("java.io.tmpdir"),
        "-cp", System.getProperty("java.class.path"),
        SecondStart.class.getName(),
        lockId));
    command.addAll(Arrays.asList(commandLine));
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    // Reads the output to its end before waiting for the process, so a full output pipe cannot
    // block the child.
    try (InputStream in = process.getInputStream()) {
      in.transferTo(output);
    }
    assertTrue(process.waitFor(60, TimeUnit.SECONDS), "second start ended");
    String text = output.toString(StandardCharsets.UTF_8);
    // SecondStart exits with 0 in both the RUNNING and the NOT-RUNNING case, so any other exit
    // value means it failed; the output is shown in the failure message.
    assertEquals(0, process.exitValue(), text);
    return text;
  }
}
