/*
 * Checks that Agent.premain, run without a licence file, deletes a jar file from the library
 * folder named in AppPaths but leaves a subfolder in place. The test uses the real folders, so it
 * is skipped when a licence file exists or the folder is not writable.
 */
package com.brisarex.dortara.solution;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.jupiter.api.Test;

class AgentTest {

  // Without a licence file the agent loads nothing and deletes the jars from the library folder.
  @Test
  void premainWithoutLicenceDeletesLibraries() throws Exception {
    assumeFalse(new File(AppPaths.LICENSE_PATH).exists(), "a licence file is installed on this machine");
    Path lib = Paths.get(AppPaths.DORTARA_LIBRARIES_FOLDER);
    Files.createDirectories(lib);
    assumeTrue(Files.isWritable(lib), "library folder not writable");
    // Only the .jar name matters here; the bytes are written as given.
    Path jar = Files.write(lib.resolve("agent-test-library.jar"), new byte[] {'P', 'K', 5, 6});
    Path sub = Files.createDirectories(lib.resolve("agent-test-subfolder"));

    // Called with empty agent arguments and no Instrumentation.
    Agent.premain("", null);

    assertFalse(Files.exists(jar));
    // The subfolder survives premain, so the test deletes it itself.
    assertTrue(Files.isDirectory(sub));
    Files.delete(sub);
  }
}
