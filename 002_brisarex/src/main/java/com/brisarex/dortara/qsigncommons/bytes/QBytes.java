package com.brisarex.dortara.qsigncommons.bytes;

import java.io.IOException;
import java.io.InputStream;

/**
 * Byte array helpers.
 */
public class QBytes {

  /**
   * Reads the stream to its end; the stream is not closed.
   */
  public static byte[] toByteArray(InputStream in) throws IOException {
    return in.readAllBytes();
  }
}
