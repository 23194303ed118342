/*
 * Checks how a waiting caller of `-sign -wait` gets its answer when the main instance runs in
 * another JVM, started through MainInstanceAnswer. A plain waiting start registers
 * SubProcessInstance in this JVM and receives the exit code. A resident client instead finds its
 * answer in its response file.
 */
package app.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brisarex.common.QConstants;
import com.brisarex.dortara.app.resident.ResidentSignResponse;
import com.brisarex.dortara.instancemanager.AppInstancesManager;
import com.brisarex.dortara.instancemanager.SubProcessInstance;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * `-sign -in F -wait`: the start that handed its request over waits (Startup.runMainInstance
 * registers SubProcessInstance and exits with the code it is sent); a resident client
 * (`-resident-client -sign -wait ... -residentResponseFile f`) reads its answer from the response
 * file. The main instance answers from another JVM (MainInstanceAnswer).
 */
class WaitingCallerTest {

  /**
   * A fresh lock id keeps these processes apart from any other instance or test run.
   */
  private final String lockId = "com.brisarex.DortaRa6.test." + UUID.randomUUID();

  @TempDir
  Path dir;

  @Test
  void exitingWithoutSigningAnswersTheWaitingStartNotSigned() throws Exception {
    // The instance manager must be configured with the lock id before SubProcessInstance can
    // register as the waiting start.
    AppInstancesManager.configure(lockId, new AppStartupInstance(lockId));
    SubProcessInstance waiting = SubProcessInstance.getInstance();
    assertTrue(waiting.register());
    try {
      // waitFinish blocks until the main instance answers, so it runs on another thread while that
      // JVM runs.
      CompletableFuture<Void> answered = CompletableFuture.runAsync(waiting::waitFinish);
      assertEquals(QConstants.ExitCode.SIGN_NOTSIGNED.value, runMainInstance("closed", "-sign", "-in", "doc.pdf", "-wait"));
      answered.get(30, TimeUnit.SECONDS);
      // The waiting start receives the same not-signed code that the main instance exits with.
      assertEquals(QConstants.ExitCode.SIGN_NOTSIGNED.value, waiting.exitCode());
    } finally {
      waiting.unregister();
    }
  }

  @Test
  void aSignedResidentRequestIsAnsweredSignOkInItsResponseFile() throws Exception {
    String responseFile = dir.resolve("response.json").toString();
    // The request id and response file passed here become the envelope that MainInstanceAnswer
    // registers before it finishes signing.
    assertEquals(QConstants.ExitCode.SIGN_OK.value, runMainInstance("signed",
        "-resident-client", "-sign", "-wait", "-in", "doc.pdf", "-residentRequestId", "req-1", "-residentResponseFile", responseFile));
    ResidentSignResponse response = ResidentSignResponse.fromJsonFile(responseFile);
    response.verifyRequestId("req-1");
    assertEquals(ResidentSignResponse.STATUS_SIGN_OK, response.status);
    assertEquals(QConstants.ExitCode.SIGN_OK.value, response.exitCode);
  }

  private int runMainInstance(String... commandLine) throws Exception {
    List<String> command = new ArrayList<>(Arrays.asList(
        Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-Djava.awt.headless=true",
        "-Djava.io.tmpdir=" + System.getProperty("java.io.tmpdir"),
        "-cp", System.getProperty("java.class.path"),
        MainInstanceAnswer.class.getName(),
        lockId));
    command.addAll(Arrays.asList(commandLine));
    // Output goes to a log file in the temp folder, so an unread pipe cannot stall the child.
    Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(dir.resolve("main.log").toFile()).start();
    assertTrue(process.waitFor(60, TimeUnit.SECONDS), "main instance ended");
    return process.exitValue();
  }
}
