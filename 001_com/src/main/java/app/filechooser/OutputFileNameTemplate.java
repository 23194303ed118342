package app.filechooser;

import com.brisarex.dortara.app.settings.generated.UserPreferences;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.brisarex.dortara.qsigncommons.file.QFileNames;
import com.google.common.base.Strings;

import java.io.File;

/**
 * Names a signed file from a folder and a name pattern. In the pattern [F] stands for the source
 * file name without its extension and [E] for the extension; an empty folder means the folder of
 * the source file.
 */
public class OutputFileNameTemplate {
  public static final String FILE_NAME = "[F]";
  public static final String EXTENSION = "[E]";
  /**
   * This default applies whenever no pattern is given. It keeps the source name and puts the
   * target or source extension back after a dot.
   */
  private static final String DEFAULT_PATTERN = FILE_NAME + "." + EXTENSION;

  private final String folder;
  private final String pattern;

  /**
   * Folder and pattern from the user preferences (signed-file location and name template).
   */
  public OutputFileNameTemplate() {
    final UserPreferences.CommonSettings settings = AppSettingsAccessor.getUserPreferences().getCommonSettings();
    // The folder is trimmed, so a blank preference counts as empty and resolve then falls back to
    // the source file's folder.
    this.folder = Strings.nullToEmpty(settings.getSignedDocumentSaveToLocation()).trim();
    final String template = Strings.nullToEmpty(settings.getSignedDocumentNameTemplate()).trim();
    // A blank or whitespace-only template falls back to the default pattern, just like a missing
    // one.
    this.pattern = template.isEmpty() ? DEFAULT_PATTERN : template;
  }

  public OutputFileNameTemplate(final String folder, final String pattern) {
    // Neither argument is trimmed here, so a pattern made only of spaces is kept as given.
    this.folder = Strings.nullToEmpty(folder);
    this.pattern = Strings.isNullOrEmpty(pattern) ? DEFAULT_PATTERN : pattern;
  }

  /**
   * An existing folder keeps the default pattern; any other path is taken as folder and file name
   * (the name may hold [F] and [E]).
   */
  public static OutputFileNameTemplate fromPath(final String path) {
    final File file = new File(path);
    if (file.isDirectory()) {
      return new OutputFileNameTemplate(file.getAbsolutePath(), DEFAULT_PATTERN);
    }
    // A bare name without a parent gives an empty folder, and resolve then uses the source file's
    // folder.
    return new OutputFileNameTemplate(file.getParentFile() != null ? file.getParentFile().getAbsolutePath() : "", file.getName());
  }

  /**
   * A template names the source file ([F]) and holds no folder separator.
   */
  public static boolean isTemplate(final String text) {
    // A template needs [F]; [E] may be left out. Any slash or backslash marks the text as a path
    // instead.
    return text != null && text.contains(FILE_NAME) && !text.contains("/") && !text.contains("\\");
  }

  /**
   * Path for the signed form (targetName, e.g. "x.asice") of sourcePath: [F] from the source and
   * [E] from the target.
   */
  public String fileNameForTarget(final String targetName, final String sourcePath) {
    // Only the extension of targetName is used; its folder and base name are ignored.
    return resolve(sourcePath, QFileNames.getExtension(new File(targetName).getName()));
  }

  /**
   * Path for a copy of sourcePath: [F] and [E] both from the source.
   */
  public String fileNameForSource(final String sourcePath) {
    return resolve(sourcePath, QFileNames.getExtension(new File(sourcePath).getName()));
  }

  private String resolve(final String sourcePath, final String extension) {
    final File source = new File(sourcePath);
    final String baseName = QFileNames.changeExtension(source.getName(), "");
    // Example: pattern "[F]_signed.[E]", source "/docs/contract.pdf" and target "x.asice" with no
    // folder set give "/docs/contract_signed.asice".
    String name = pattern.replace(FILE_NAME, baseName).replace(EXTENSION, extension);
    // With the default pattern and an empty extension the name would end in a dot, so one trailing
    // dot is dropped.
    if (name.endsWith(".")) {
      name = name.substring(0, name.length() - 1);
    }
    final String dir = !folder.isEmpty() ? folder : (source.getParentFile() != null ? source.getParentFile().getAbsolutePath() : "");
    // With no folder and a source without a parent, only the bare name is returned, not an
    // absolute path.
    return dir.isEmpty() ? name : new File(dir, name).getAbsolutePath();
  }
}
