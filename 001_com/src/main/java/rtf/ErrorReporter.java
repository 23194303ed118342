package rtf;

import app.ui.Services;

import com.brisarex.document.DocumentFormatDetector;
import com.brisarex.document.DocumentOptions;

import java.io.ByteArrayInputStream;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Checks an RTF document: the RTF header, that it can be read, and whether it has active content
 * (embedded objects or fields), which is stripped before signing.
 */
public class ErrorReporter extends DocumentFormatDetector {

  @Override
  public DocumentOptions check(byte[] data) {
    // Header first, so non-RTF input is reported as a bad header instead of as unreadable.
    if (!PanelModel.hasRtfHeader(data)) {
      return new DocumentOptions(false, false, Services.securityStrings.documentProcessing.rtfValidatorInvalidHeader());
    }
    try {
      // Parsed only to prove RTFEditorKit can read it; the document is thrown away.
      new RTFEditorKit().read(new ByteArrayInputStream(data), new DefaultStyledDocument(), 0);
    } catch (Exception e) {
      return new DocumentOptions(false, false, Services.securityStrings.documentProcessing.rtfValidatorCannotReadFile());
    }
    // Reached only for readable files, so a file that is both unreadable and active is reported as
    // unreadable.
    if (PanelModel.hasActiveContent(data)) {
      return new DocumentOptions(false, true, Services.securityStrings.documentProcessing.rtfValidatorHasActiveContent());
    }
    return new DocumentOptions(true, true);
  }
}
