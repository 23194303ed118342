/*
 * Tests DortaRaArgs command-line parsing in nested groups covering flags and values, serialization
 * and addFlag, the remote document service options, and invalid input. Valid argument arrays go
 * through DortaRaArgs.create and are then queried by PARAMS constants. The invalid cases run
 * create on another thread, because it shows a modal help dialog, and the test thread closes that
 * dialog while it polls. Parsing is then expected to fall back to empty arguments.
 */
package com.brisarex.dortara.app.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brisarex.dortara.app.utils.DortaRaArgs.PARAMS;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The command-line rules of the desktop signer (README: `-sign -in F [-out O] ...`).
 */
class DortaRaArgsTest {

  private static DortaRaArgs parse(String... args) {
    return DortaRaArgs.create(args);
  }

  @Nested
  class FlagsAndValues {

    @Test
    void noArgumentsMeanNoParameters() {
      // With an empty array, no PARAMS constant is reported, and the constant's paramName labels
      // any failing case.
      DortaRaArgs args = parse();
      assertEquals(0, args.getArgs().length);
      for (PARAMS param : PARAMS.values()) {
        assertFalse(args.hasParam(param), param.paramName);
      }
    }

    @Test
    void flagsAndValuedOptionsAreRead() {
      // Valued options take the next token as their value, while -sign and -wait take none. An
      // option that is not given reads as null.
      DortaRaArgs args = parse("-sign", "-in", "doc.pdf", "-out", "signed.pdf", "-signFormat", "pades", "-wait");
      assertTrue(args.hasParam(PARAMS.sign));
      assertTrue(args.hasParam(PARAMS.wait));
      assertEquals("doc.pdf", args.getParamValue(PARAMS.in));
      assertEquals("signed.pdf", args.getParamValue(PARAMS.out));
      assertEquals("pades", args.getParamValue(PARAMS.signFormat));
      assertFalse(args.hasParam(PARAMS.verify));
      assertNull(args.getParamValue(PARAMS.pdfSignFormat));
    }

    @Test
    void commandLineNamesDifferFromConstantNamesWhereTheCodeSaysSo() {
      // paramName is the spelling used on the command line and can differ from the constant name,
      // as documentUnlocked does with "unlocked".
      assertEquals("unlocked", PARAMS.documentUnlocked.paramName);
      assertEquals("resident-client", PARAMS.residentClient.paramName);
      DortaRaArgs args = parse("-open", "-unlocked", "-resident-client");
      assertTrue(args.hasParam(PARAMS.documentUnlocked));
      assertTrue(args.hasParam(PARAMS.residentClient));
      assertTrue(args.hasParam(PARAMS.open));
    }

    @Test
    void aValueMayHoldSpacesAndSemicolons() {
      // A value is one argv token and is not split on spaces or semicolons.
      DortaRaArgs args = parse("-signbatch", "-in", "a file.pdf;b.pdf");
      assertEquals("a file.pdf;b.pdf", args.getParamValue(PARAMS.in));
    }

    @Test
    void hasAnyParamIsTrueWhenOneIsGiven() {
      DortaRaArgs args = parse("-verify", "-in", "x.asice");
      // hasAnyParam is true when at least one of the given params is present, and false for an
      // empty list.
      assertTrue(args.hasAnyParam(PARAMS.help, PARAMS.verify));
      assertFalse(args.hasAnyParam(PARAMS.help, PARAMS.sign, PARAMS.signbatch));
      assertFalse(args.hasAnyParam());
    }
  }

  @Nested
  class Serialization {

    @Test
    void toStringJoinsWithTripleHashAndFromStringSplitsBack() {
      DortaRaArgs args = parse("-sign", "-in", "my doc.pdf", "-tsEnabled", "true");
      // Tokens are joined with "###", so a value containing a space survives, and fromString
      // splits on the same separator to get the same array back.
      assertEquals("-sign###-in###my doc.pdf###-tsEnabled###true", args.toString());

      DortaRaArgs back = DortaRaArgs.fromString(args.toString());
      assertArrayEquals(args.getArgs(), back.getArgs());
      assertEquals("my doc.pdf", back.getParamValue(PARAMS.in));
      assertEquals("true", back.getParamValue(PARAMS.tsEnabled));
    }

    @Test
    void addFlagAppendsAndReparses() {
      DortaRaArgs args = parse("-in", "doc.pdf");
      assertFalse(args.hasParam(PARAMS.open));
      // addFlag appends the flag after the existing tokens and parses again, so the earlier -in
      // value still reads.
      args.addFlag(PARAMS.open);
      assertTrue(args.hasParam(PARAMS.open));
      assertArrayEquals(new String[] {"-in", "doc.pdf", "-open"}, args.getArgs());
      assertEquals("doc.pdf", args.getParamValue(PARAMS.in));
    }

    @Test
    void addFlagUsesTheCommandLineName() {
      DortaRaArgs args = parse("-open");
      // The appended token is "-unlocked", taken from paramName, not from the constant name.
      args.addFlag(PARAMS.documentUnlocked);
      assertArrayEquals(new String[] {"-open", "-unlocked"}, args.getArgs());
      assertTrue(args.hasParam(PARAMS.documentUnlocked));
    }
  }

  @Nested
  class RemoteDocumentService {

    @Test
    void wsWithBothTokensIsAccepted() {
      // -ws is given with both -getToken and -setToken, each read as its own value.
      DortaRaArgs args = parse("-sign", "-ws", "http://provider.invalid/ws", "-id", "D1", "-getToken", "g", "-setToken", "s");
      assertEquals("http://provider.invalid/ws", args.getParamValue(PARAMS.ws));
      assertEquals("D1", args.getParamValue(PARAMS.id));
      assertEquals("g", args.getParamValue(PARAMS.getToken));
      assertEquals("s", args.getParamValue(PARAMS.setToken));
    }

    @Test
    void tokensAreOptionalWithoutWs() {
      // Without -ws, a lone -getToken is accepted, unlike the invalid case further down.
      DortaRaArgs args = parse("-sign", "-getToken", "g");
      assertTrue(args.hasParam(PARAMS.sign));
      assertEquals("g", args.getParamValue(PARAMS.getToken));
    }
  }

  /**
   * Arguments that do not parse show the command-line help and the start goes on with no
   * arguments. The help is a modal dialog, so it is closed here once it shows.
   */
  @Nested
  class InvalidArguments {

    @BeforeEach
    void needsADisplay() {
      // Skips these cases without a display, since the help dialog cannot be shown.
      Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "the help dialog needs a display (xvfb-run)");
    }

    private DortaRaArgs parseClosingTheHelp(String... argv) throws Exception {
      // create runs on a common-pool thread because the modal help dialog blocks it until closed.
      CompletableFuture<DortaRaArgs> result = CompletableFuture.supplyAsync(() -> DortaRaArgs.create(argv));
      boolean helpShown = false;
      // Polls every 100 ms and disposes any showing Dialog, which lets create return. helpShown
      // records that at least one dialog appeared.
      while (!result.isDone()) {
        for (Window window : Window.getWindows()) {
          if (window instanceof Dialog && window.isShowing()) {
            helpShown = true;
            window.dispose();
          }
        }
        Thread.sleep(100);
      }
      // The future is already done at this point, so the one-second limit only fetches the result.
      DortaRaArgs args = result.get(1, TimeUnit.SECONDS);
      assertTrue(helpShown, "the command-line help is shown");
      return args;
    }

    @Test
    @Timeout(60)
    void unknownOptionFallsBackToNoArguments() throws Exception {
      // An unknown option anywhere discards all the arguments, including the valid -sign and -in.
      DortaRaArgs args = parseClosingTheHelp("-sign", "-nosuchoption", "-in", "doc.pdf");
      assertEquals(0, args.getArgs().length);
      assertFalse(args.hasParam(PARAMS.sign));
      assertFalse(args.hasParam(PARAMS.in));
    }

    @Test
    @Timeout(60)
    void valuedOptionWithoutValueFallsBackToNoArguments() throws Exception {
      // -in as the last token has no value to take.
      DortaRaArgs args = parseClosingTheHelp("-sign", "-in");
      assertEquals(0, args.getArgs().length);
      assertFalse(args.hasParam(PARAMS.sign));
    }

    @Test
    @Timeout(60)
    void wsWithoutTokensFallsBackToNoArguments() throws Exception {
      // -ws with only -getToken is refused, whereas the same token without -ws is accepted.
      DortaRaArgs args = parseClosingTheHelp("-sign", "-ws", "http://provider.invalid/ws", "-getToken", "g");
      assertEquals(0, args.getArgs().length);
      assertFalse(args.hasParam(PARAMS.ws));
    }
  }
}
