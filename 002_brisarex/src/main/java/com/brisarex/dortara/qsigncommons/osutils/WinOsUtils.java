package com.brisarex.dortara.qsigncommons.osutils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Windows path helpers: environment variables and registry values in paths.
 */
public class WinOsUtils {
  /**
   * "%%" is never a variable, and a lone "%" stays as text.
   */
  private static final Pattern ENV_VAR = Pattern.compile("%([^%]+)%");
  private static final Pattern REGISTRY_TOKEN = Pattern.compile("^\\{registry:([^}]*)\\}(.*)$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final Pattern REG_LINE = Pattern.compile("^\\s*(.*?)\\s+(REG_SZ|REG_EXPAND_SZ)\\s+(.*)$");

  /**
   * Replaces every %VAR% with the value of the environment variable; unknown variables stay as
   * they are.
   */
  public static String expandEnvVars(String path) {
    if (path == null) {
      return null;
    }
    Matcher m = ENV_VAR.matcher(path);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      String value = System.getenv(m.group(1));
      // quoteReplacement keeps the backslashes and "$" in values such as "C:\Windows" literal.
      m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  /**
   * Expands a path of the form {Registry:HKEY_...\Key\ValueName}rest: the registry string value
   * (with its %VAR%s expanded) followed by the rest. A path without the token is returned with its
   * %VAR%s expanded. Returns null if the value is not found or the system is not Windows.
   */
  public static String expandRegistryValue(String path) throws IOException {
    if (path == null) {
      return null;
    }
    Matcher m = REGISTRY_TOKEN.matcher(path);
    if (!m.matches()) {
      return expandEnvVars(path);
    }
    if (!OsUtil.isWindows()) {
      return null;
    }
    String keyAndValue = m.group(1);
    // Split at the last backslash: "HKLM\Software\X\Path" gives key "HKLM\Software\X" and value
    // "Path"; a trailing backslash queries the default value.
    int sep = keyAndValue.lastIndexOf('\\');
    if (sep < 0) {
      return null;
    }
    String value = queryStringValue(keyAndValue.substring(0, sep), keyAndValue.substring(sep + 1));
    // The rest is appended first, so its %VAR%s are expanded too.
    return value == null ? null : expandEnvVars(value + m.group(2));
  }

  private static String queryStringValue(String key, String valueName) throws IOException {
    ProcessBuilder pb = valueName.isEmpty()
        ? new ProcessBuilder("reg", "query", key, "/ve")
        : new ProcessBuilder("reg", "query", key, "/v", valueName);
    // The one merged stream is drained fully before waitFor, so reg cannot block on a full output
    // pipe.
    pb.redirectErrorStream(true);
    Process process = pb.start();
    String output;
    try (InputStream in = process.getInputStream()) {
      output = new String(in.readAllBytes(), Charset.defaultCharset());
    }
    try {
      if (process.waitFor() != 0) {
        return null;
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return null;
    }
    // The first REG_SZ or REG_EXPAND_SZ line wins; other value types are never read.
    for (String line : output.split("\\R")) {
      Matcher lm = REG_LINE.matcher(line);
      if (lm.matches()) {
        return lm.group(3).trim();
      }
    }
    return null;
  }
}
