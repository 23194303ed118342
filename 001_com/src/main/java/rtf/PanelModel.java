package rtf;

import com.brisarex.document.DocumentConverter;
import com.brisarex.document.DocumentFormatDetector;
import com.brisarex.document.DocumentFormatException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Prepares an RTF document for signing by stripping its active content: embedded objects
 * ({\object ...} groups) are dropped and fields ({\field ...} groups) are replaced by their last
 * shown result ({\fldrslt ...}), so the signed text cannot change when it is displayed.
 */
public class PanelModel extends DocumentConverter {

  /**
   * The four ASCII bytes every RTF file must start with.
   */
  private static final byte[] RTF_HEADER = "{\\rtf".getBytes(StandardCharsets.US_ASCII);

  public static boolean hasRtfHeader(byte[] data) {
    return DocumentFormatDetector.startsWith(data, RTF_HEADER);
  }

  @Override
  public byte[] convert(byte[] data) throws Exception {
    if (!hasRtfHeader(data)) {
      throw new DocumentFormatException("File does not contain RTF header.");
    }
    // The header check guarantees data is non-empty before stripping.
    return stripActiveContent(data, 0, data.length);
  }

  /**
   * True when the document has an object or field group anywhere.
   */
  public static boolean hasActiveContent(byte[] data) {
    for (int i = 0; i < data.length; i++) {
      // Skips the escaped byte so "\{" and "\}" are not taken for group braces.
      if (data[i] == '\\') {
        i++;
      } else if (data[i] == '{' && isActiveGroup(groupWord(data, i))) {
        return true;
      }
    }
    return false;
  }

  private static boolean isActiveGroup(String word) {
    return "object".equals(word) || "field".equals(word);
  }

  private static byte[] stripActiveContent(byte[] data, int from, int to) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int i = from;
    while (i < to) {
      byte c = data[i];
      // Escape pairs are copied whole for the same reason; a lone trailing backslash falls through
      // and is copied as-is.
      if (c == '\\' && i + 1 < to) {
        out.write(c);
        out.write(data[i + 1]);
        i += 2;
        continue;
      }
      if (c == '{') {
        String word = groupWord(data, i);
        if ("object".equals(word)) {
          // Drops the whole object group, nested groups included.
          i = groupEnd(data, i, to);
          continue;
        }
        if ("field".equals(word)) {
          int end = groupEnd(data, i, to);
          // Only a direct fldrslt child counts; a field without one leaves nothing in the output.
          int result = findChildGroup(data, i, end, "fldrslt");
          if (result >= 0) {
            int resultEnd = groupEnd(data, result, end);
            // Content starts past "\fldrslt" and its space; resultEnd - 1 excludes the closing
            // brace. The result is stripped again, so nested fields go too, e.g.
            // {\field{\*\fldinst X}{\fldrslt Hello}} becomes {Hello}.
            int content = skipControlWord(data, result + 1, "fldrslt");
            out.write('{');
            byte[] inner = stripActiveContent(data, content, resultEnd - 1);
            out.write(inner, 0, inner.length);
            out.write('}');
          }
          i = end;
          continue;
        }
      }
      out.write(c);
      i++;
    }
    return out.toByteArray();
  }

  /**
   * The first control word of the group opened at start, past an optional "\*" marker; null when
   * the group starts with text.
   */
  private static String groupWord(byte[] data, int start) {
    int i = skipSpace(data, start + 1);
    // "\*" marks an ignorable destination, so {\*\fldinst ...} yields "fldinst".
    if (i + 1 < data.length && data[i] == '\\' && data[i + 1] == '*') {
      i = skipSpace(data, i + 2);
    }
    if (i >= data.length || data[i] != '\\') {
      return null;
    }
    int begin = ++i;
    // Bytes of 0x80 and up are negative and never count as letters. The word stops at its
    // parameter, so "\fldrslt0" gives "fldrslt".
    while (i < data.length && Character.isLetter(data[i])) {
      i++;
    }
    return new String(data, begin, i - begin, StandardCharsets.US_ASCII);
  }

  private static int skipSpace(byte[] data, int i) {
    while (i < data.length && (data[i] == ' ' || data[i] == '\r' || data[i] == '\n')) {
      i++;
    }
    return i;
  }

  /**
   * Position just past the control word (and its delimiting space) at the start of a group's
   * content.
   */
  private static int skipControlWord(byte[] data, int i, String word) {
    i = skipSpace(data, i);
    // Assumes the control word sits at i; it skips the backslash and word length unchecked, then
    // any numeric parameter.
    i += 1 + word.length();
    while (i < data.length && (Character.isDigit(data[i]) || data[i] == '-')) {
      i++;
    }
    if (i < data.length && data[i] == ' ') {
      i++;
    }
    return i;
  }

  /**
   * Position just past the brace closing the group opened at start; \binN data is skipped whole.
   */
  private static int groupEnd(byte[] data, int start, int to) {
    // Depth counts from the opening brace at start; an unclosed group ends at to.
    int depth = 0;
    int i = start;
    while (i < to) {
      byte c = data[i];
      if (c == '\\') {
        // \binN is followed by N raw bytes that may hold braces, e.g. "\bin3 a}b" skips "a}b". The
        // jump is capped at to, so the int cast cannot overflow.
        if (i + 4 < to && data[i + 1] == 'b' && data[i + 2] == 'i' && data[i + 3] == 'n' && Character.isDigit(data[i + 4])) {
          int j = i + 4;
          long length = 0;
          while (j < to && Character.isDigit(data[j])) {
            length = length * 10 + (data[j] - '0');
            j++;
          }
          if (j < to && data[j] == ' ') {
            j++;
          }
          i = (int) Math.min(to, j + length);
          continue;
        }
        i += 2;
        continue;
      }
      if (c == '{') {
        depth++;
      } else if (c == '}') {
        depth--;
        if (depth == 0) {
          return i + 1;
        }
      }
      i++;
    }
    return to;
  }

  /**
   * Start of the first group directly inside the group [start, end) whose control word is word,
   * or -1.
   */
  private static int findChildGroup(byte[] data, int start, int end, String word) {
    // Starts inside the opening brace; nested groups are skipped whole, so only direct children
    // match.
    int i = start + 1;
    while (i < end) {
      if (data[i] == '\\') {
        i += 2;
        continue;
      }
      if (data[i] == '{') {
        if (word.equals(groupWord(data, i))) {
          return i;
        }
        i = groupEnd(data, i, end);
        continue;
      }
      i++;
    }
    return -1;
  }
}
