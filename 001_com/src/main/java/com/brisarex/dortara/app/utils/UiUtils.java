/*
 * Gathers the desktop client's Swing helpers: golden-ratio sizing, UTC date and hex formatting,
 * mapping of validation and certificate states to text, icons and colours, global look-and-feel
 * defaults, file choosers and save dialogs, window handling, and a pass that restyles an already
 * built component tree. Calling setupLookAndFeel before windows are built matters, because
 * computeChooserSize measures text with the font of a fresh JLabel and utilizeUi matches the
 * button background that applyUiDefaults installs. The save helpers form a chain (saveBytesDialog,
 * saveBytesToFile, saveWithConsumer) that ends in saveToFileWithRetry, which owns the chooser and
 * the retry loop. BusyTracker keeps process-wide static maps, changed only on the event dispatch
 * thread, that count outstanding work per component and drive a delayed overlay and the tray
 * alert.
 */
package com.brisarex.dortara.app.utils;

import busy.BusyOverlay;
import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.common.AesUtils;
import com.brisarex.common.PerfMetrics;
import com.brisarex.common.QConstants;
import com.brisarex.dortara.app.Startup;
import com.brisarex.dortara.app.implementations.models.CertificateModel;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUnexpectedException;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.brisarex.dortara.qsigncommons.file.QFileNames;
import com.brisarex.dortara.qsigncommons.file.QFiles;
import com.brisarex.dortara.qsigncommons.osutils.OsUtil;
import com.brisarex.dortara.web.common.CertificateStatusEnum;
import com.brisarex.dortara.web.verify.SignatureValidationStatus;
import com.brisarex.dortara.web.verify.verifyV5.CertificateInfoV5;
import com.formdev.flatlaf.FlatLightLaf;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.base.Throwables;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.brisarex.dortara.crypto.DigestUtil;
import app.ui.Services;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.codec.binary.Hex;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.x509.Time;

public class UiUtils {
    /**
     * Bit flags choose the shape: 32 gives a result taller than wide, 16 gives one wider than
     * tall, 4 means the given size is the width and 8 means it is the height. FLAG_1 without
     * FLAG_2 switches the ratio from 1.618 to 1.382. The flag fields are mutable statics, so
     * changing one changes how every later call decodes its flags.
     */
    public static class GoldenRatio {
        public static int FLAG_32 = 32;
        public static int FLAG_16 = 16;
        public static int FLAG_8 = 8;
        public static int FLAG_4 = 4;
        public static int FLAG_2 = 2;
        public static int FLAG_1 = 1;

        /**
         * Returns false as soon as one listed bit is missing from val, so every bit must be
         * present; with no flags listed it returns true.
         */
        private static boolean hasAllFlags(int val, int... flags) {
            for (int i : flags) {
                if ((val & i) == 0) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Divides by the ratio and rounds to the nearest int, e.g. 720 gives 445 at 1.618 and 521
         * at 1.382.
         */
        private static int scaleDown(int size, boolean useDark) {
            return (int) Math.round((double) size / (useDark ? 1.382 : 1.618));
        }

        /**
         * Multiplies by the ratio and rounds, e.g. 300 gives 485 at 1.618 and 415 at 1.382.
         */
        private static int scaleUp(int size, boolean useDark) {
            return (int) Math.round((double) size * (useDark ? 1.382 : 1.618));
        }

        /**
         * Branches are tested in order, so when both 32 and 16 are set the 32 branches win.
         * Traced: size 720 with 16|4 gives 720 x 445, with 32|8 gives 445 x 720. Flags with
         * neither 32 nor 16, or with neither 4 nor 8, reach the RuntimeException.
         */
        public static Dimension goldenSizeForFlags(int size, int flags) {
            final boolean useDark = hasAllFlags(flags, FLAG_1) && !hasAllFlags(flags, FLAG_2);
            if (hasAllFlags(flags, FLAG_32, FLAG_4)) {
                return new Dimension(size, scaleUp(size, useDark));
            } else if (hasAllFlags(flags, FLAG_32, FLAG_8)) {
                return new Dimension(scaleDown(size, useDark), size);
            } else if (hasAllFlags(flags, FLAG_16, FLAG_4)) {
                return new Dimension(size, scaleDown(size, useDark));
            } else if (hasAllFlags(flags, FLAG_16, FLAG_8)) {
                return new Dimension(scaleUp(size, useDark), size);
            }
            throw new RuntimeException("invalid golden ratio attributes");
        }

        /**
         * Flags 16|4 keep the width and divide it for the height: 720 gives 720 x 445.
         */
        public static Dimension goldenSizeDefault(int size) {
            return goldenSizeForFlags(size, FLAG_16 | FLAG_4);
        }

        /**
         * Adding FLAG_1 uses 1.382, so 720 gives 720 x 521.
         */
        public static Dimension goldenSizeCompact(int size) {
            return goldenSizeForFlags(size, FLAG_16 | FLAG_4 | FLAG_1);
        }

        /**
         * Flags 32|4|1 keep the width and multiply it by 1.382 for the height: 720 gives 720 x
         * 995.
         */
        public static Dimension goldenSizeWide(int size) {
            return goldenSizeForFlags(size, FLAG_32 | FLAG_4 | FLAG_1);
        }

        /**
         * Grows at most one side of baseDim to reach a golden shape and never shrinks either side.
         * Horizontal and vertical candidates keep baseDim's width and height respectively. For 800
         * x 300 (flag 16) the horizontal candidate is 800 x 494, and 300 < 494, so the result is
         * 800 x 494. For 400 x 800 (flag 32) the horizontal candidate 400 x 647 is rejected
         * because 800 is not below 647, and the vertical candidate 494 x 800 is taken because 400
         * < 494. A shape already at or past both candidates is returned unchanged.
         */
        public static Dimension fitGoldenDimension(Dimension baseDim) {
            final int baseOrientation = baseDim.width < baseDim.height ? FLAG_32 : FLAG_16;
            final Dimension horizontalGoldenSize = goldenSizeForFlags(baseDim.width, baseOrientation | FLAG_4);
            final Dimension verticalGoldenSize = goldenSizeForFlags(baseDim.height, baseOrientation | FLAG_8);
            final Dimension result;
            if (baseDim.height < horizontalGoldenSize.height) {
                result = horizontalGoldenSize;
            } else if (baseDim.width < verticalGoldenSize.width) {
                result = verticalGoldenSize;
            } else {
                result = baseDim;
            }
            return result;
        }
    }

    private static final Logger log = LogManager.getLogger(UiUtils.class);
    /**
     * Memoized, so the font is built on the first get() and every later call returns the same
     * instance. Both branches yield the plain 11 point logical Dialog font.
     */
    public static final Supplier<Font> defaultFont = Suppliers.memoize(() -> {
        if (OsUtil.isWindows()) {
            return new Font(Font.DIALOG, Font.PLAIN, 11);
        } else {
            return new Font("Dialog", Font.PLAIN, 11);
        }
    });

    /**
     * Derived from the memoized default, so it always matches its family and size.
     */
    public static final Supplier<Font> boldFont = Suppliers.memoize(() -> defaultFont.get().deriveFont(Font.BOLD));

    /**
     * A new formatter is made per call because DateFormat instances keep mutable state and are not
     * thread-safe. A null date yields the "[NA]" marker. The text uses the default FORMAT locale
     * but always shows UTC, whatever the machine's zone.
     */
    public static String formatLongDateTimeUtc(Date date) {
        if (date == null) {
            return "[NA]";
        }
        final DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, Locale.getDefault(Locale.Category.FORMAT));
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(date);
    }

    /**
     * Short date with long time in UTC. Near midnight the shown date can differ from the local
     * calendar date.
     */
    public static String formatDateTimeUtc(Date date) {
        if (date == null) {
            return "[NA]";
        }
        final DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG, Locale.getDefault(Locale.Category.FORMAT));
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(date);
    }

    /**
     * Date only, in UTC, so a local evening time can show the next day.
     */
    public static String formatDateUtc(Date date) {
        if (date == null) {
            return "[NA]";
        }
        final DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault(Locale.Category.FORMAT));
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(date);
    }

    /**
     * Pairs the lowercase hex digits and joins them with single spaces: bytes 0x0A 0xFF give "0a
     * ff". The trailing space is trimmed, and an empty array gives "".
     */
    public static String toSpacedHex(byte[] src) {
        String result = "";
        final String hex = Hex.encodeHexString(src);
        final int length = hex.length();
        for (int i = 0; i < length / 2; i++) {
            final String hex2 = hex.substring(i * 2, i * 2 + 2);
            result = result + hex2 + " ";
        }
        return result.trim();
    }

    /**
     * Delegates to the long UTC format, so ASN.1 times read the same as other long timestamps.
     */
    public static String formatAsn1Time(Time time) {
        final Date date = time.getDate();
        return formatLongDateTimeUtc(date);
    }

    /**
     * Each listed status maps to a localized string. A constant not covered by the switch falls
     * through to an "ERROR" text instead of throwing, while a null status throws
     * NullPointerException from the switch itself.
     */
    public static String describeValidationStatus(SignatureValidationStatus status) {
        switch (status) {
            case VALID:
                return app.security.strings.SecurityStringBundles.signatureValidationStatus.valid();
            case INVALID:
                return app.security.strings.SecurityStringBundles.signatureValidationStatus.invalid();
            case INCOMPLETE_VALIDATION:
                return app.security.strings.SecurityStringBundles.signatureValidationStatus.incompleteValidation();
            case INCOMPLETE_AUTOMATIC_VALIDATION:
                return app.security.strings.SecurityStringBundles.signatureValidationStatus.incompleteAutomaticValidation();
            case UNABLE_TO_VERIFY:
                return app.security.strings.SecurityStringBundles.signatureValidationStatus.unableToVerify();
        }
        return "ERROR: " + status + " is not valid signature state";
    }

    /**
     * Builds three sections: the digest as uppercase space-separated hex, the digest in Base64,
     * and the whole input in Base64, so the report grows with the data (about 4/3 of its size).
     * Both digest headings name the algorithm that DigestUtil reports. NoSuchAlgorithmException is
     * logged and rethrown unchecked, so callers need no checked handling.
     */
    public static String buildHashReport(byte[] data) {
        try {
            final String base64Data = AesUtils.encodeBase64(data);
            final byte[] hashBytes = DigestUtil.digest(data);
            final String base64Hash = AesUtils.encodeBase64(hashBytes);
            final String hexHash = toSpacedHex(hashBytes);
            final StringBuilder sb = new StringBuilder();
            sb.append(String.format("===HASH VALUE %s HEX===\n", DigestUtil.algorithmName()));
            sb.append(hexHash.toUpperCase()).append("\n\n");
            sb.append(String.format("===HASH VALUE %s BASE64===\n", DigestUtil.algorithmName()));
            sb.append(base64Hash).append("\n\n");
            sb.append("===DATA BASE64===\n");
            sb.append(base64Data).append("\n");
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e) {
            log.error("Chyba pri positani hashu.", e);
            throw new DortaRaRuntimeException(e);
        }
    }

    /**
     * Parses each entry's certificate bytes and takes its common name, then reverses the list
     * before joining. For entries [A, B, C] the result is "C --> B --> A". An empty list gives an
     * empty string.
     */
    public static String joinCertificateChain(List<CertificateInfoV5> certChain) {
        final Function<CertificateInfoV5, String> infoToSubjectName = info -> {
            final CertificateHolder signerInfo2 = new CertificateHolder(info.getCertificateValue());
            return CertificateModel.fromParsedCertificate(signerInfo2).getCommonName();
        };
        return Joiner.on(" --> ").join(FluentIterable.from(certChain).transform(infoToSubjectName).toList().reverse());
    }

    /**
     * Returns the whole DN when base does not occur. Otherwise it takes the text after "base:"
     * and, when a later colon exists, cuts two characters before it. Traced: "CN:Alpha O:Beta"
     * with base "CN" gives "Alpha O:Beta", whose colon at 7 gives a cut at 5 and then "Alpha". For
     * base "O" no colon follows, the index is -3, and "Beta" is kept whole. If base occurs without
     * a colon after it, indexOf returns -1 and the start becomes base.length().
     */
    public static String extractValue(String subjectDn, String base) {
        if (!subjectDn.contains(base)) {
            return subjectDn;
        }
        String val = subjectDn.substring(subjectDn.indexOf(base + ":") + base.length() + 1);
        final int commaIndex = val.indexOf(":") - 2;
        if (commaIndex > 0) {
            val = val.substring(0, commaIndex);
        }
        return val.trim();
    }

    /**
     * The small flag selects the 16-pixel variants. Otherwise VALID and INVALID use the 32-pixel
     * icons and the three incomplete or unverifiable states share the 48-pixel warning icon. Other
     * constants throw, and a null status throws NullPointerException.
     */
    public static Icon statusIcon(SignatureValidationStatus status, boolean small) throws RuntimeException {
        final ImageIcon statusIcon;
        switch (status) {
            case VALID:
                statusIcon = small ? Services.icons.tickIcon16() : Services.icons.tickIcon32();
                break;
            case INVALID:
                statusIcon = small ? Services.icons.invalidIcon16() : Services.icons.invalidIcon32();
                break;
            case INCOMPLETE_VALIDATION:
                statusIcon = small ? Services.icons.warnErrIcon16() : Services.icons.warningIcon48();
                break;
            case INCOMPLETE_AUTOMATIC_VALIDATION:
                statusIcon = small ? Services.icons.warnErrIcon16() : Services.icons.warningIcon48();
                break;
            case UNABLE_TO_VERIFY:
                statusIcon = small ? Services.icons.warnErrIcon16() : Services.icons.warningIcon48();
                break;
            default:
                throw new RuntimeException("invalid signature validation status");
        }
        return statusIcon;
    }

    /**
     * An absent status shows "[NA]" in red. VALID is green, signature, revocation and expiry
     * failures are red, and both incomplete states are blue. Any constant outside these cases
     * raises the checked unexpected-status exception, leaving the label untouched.
     */
    public static void applyCertificateStatus(Optional<CertificateStatusEnum> certificateStatus, JLabel label) throws DortaRaUnexpectedException {
        if (certificateStatus.isPresent()) {
            switch (certificateStatus.get()) {
                case VALID:
                    label.setText(app.security.strings.SecurityStringBundles.certificateStatus.valid());
                    label.setForeground(QConstants.GREEN);
                    break;
                case INVALID_SIGNATURE:
                    label.setText(app.security.strings.SecurityStringBundles.certificateStatus.invalid());
                    label.setForeground(QConstants.PRIMARY_RED);
                    break;
                case REVOKED:
                    label.setText(app.security.strings.SecurityStringBundles.certificateStatus.revoked());
                    label.setForeground(QConstants.PRIMARY_RED);
                    break;
                case EXPIRED:
                    label.setText(app.security.strings.SecurityStringBundles.certificateStatus.expired());
                    label.setForeground(QConstants.PRIMARY_RED);
                    break;
                case INCOMPLETE_VALIDATION:
                    label.setText(app.security.strings.SecurityStringBundles.certificateStatus.incompleteValidation());
                    label.setForeground(QConstants.BLUE);
                    break;
                case INCOMPLETE_AUTOMATIC_VALIDATION:
                    label.setText(app.security.strings.SecurityStringBundles.certificateStatus.incompleteAutomaticValidationLabel());
                    label.setForeground(QConstants.BLUE);
                    break;
                default:
                    throw new DortaRaUnexpectedException("Undefined certificate status.");
            }
        } else {
            label.setText("[NA]");
            label.setForeground(QConstants.PRIMARY_RED);
        }
    }

    /**
     * FlatLaf light is installed first and the overrides are applied after it, so they take
     * precedence over its values. Any failure is rethrown unchecked through Throwables.propagate.
     */
    public static void setupLookAndFeel() {
        try {
            UIManager.setLookAndFeel(new FlatLightLaf());
            applyUiDefaults();
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }

    /**
     * Values are read when components are created, so only components built after this call pick
     * them up. Labels come from the string bundles at call time, so chooser and option-pane button
     * texts follow the locale in effect then.
     */
    private static void applyUiDefaults() {
        final UIDefaults defaults = UIManager.getDefaults();

        defaults.put("Component.arrowType", "triangle");
        defaults.put("Component.innerFocusWidth", 0);
        defaults.put("Component.outerFocusWidth", 0);
        defaults.put("Component.focusedBorderColor", QConstants.PRIMARY_RED);
        defaults.put("Component.focusColor", QConstants.PRIMARY_RED);

        defaults.put("Button.foreground", Color.WHITE);
        defaults.put("Button.background", QConstants.TEXT_GREY);

        defaults.put("CheckBoxMenuItem.selectionBackground", QConstants.LIGHT_GREY);
        defaults.put("ComboBox.selectionBackground", QConstants.LIGHT_GREY);
        defaults.put("EditorPane.selectionBackground", QConstants.LIGHT_GREY);
        defaults.put("FormattedTextField.selectionBackground", QConstants.LIGHT_GREY);
        defaults.put("List.selectionBackground", QConstants.LIGHT_GREY);
        defaults.put("Menu.selectionBackground", QConstants.PRIMARY_RED);
        defaults.put("MenuItem.selectionBackground", QConstants.LIGHT_GREY);
        defaults.put("ProgressBar.selectionBackground", QConstants.LIGHT_GREY);
        defaults.put("RadioButtonMenuItem.selectionBackground", QConstants.LIGHT_GREY);
        defaults.put("Table.selectionBackground", QConstants.LIGHT_GREY);
        defaults.put("TextArea.selectionBackground", QConstants.LIGHT_GREY);
        defaults.put("TextField.selectionBackground", QConstants.LIGHT_GREY);
        defaults.put("TextPane.selectionBackground", QConstants.LIGHT_GREY);
        defaults.put("Tree.selectionBackground", QConstants.LIGHT_GREY);

        defaults.put("EditorPane.background", QConstants.WHITE);
        defaults.put("List.background", QConstants.WHITE);
        defaults.put("Table.background", QConstants.WHITE);
        defaults.put("TextArea.background", QConstants.WHITE);
        defaults.put("TextPane.background", QConstants.WHITE);
        defaults.put("Tree.background", QConstants.WHITE);
        defaults.put("Viewport.background", QConstants.WHITE);

        defaults.put("CheckBoxMenuItem.selectionForeground", Color.black);
        defaults.put("ComboBox.selectionForeground", Color.black);
        defaults.put("EditorPane.selectionForeground", Color.black);
        defaults.put("FormattedTextField.selectionForeground", QConstants.PRIMARY_RED);
        defaults.put("List.selectionForeground", Color.black);
        defaults.put("MenuItem.acceleratorForeground", QConstants.DARK_GREY);
        defaults.put("MenuItem.acceleratorSelectionForeground", QConstants.DARK_GREY);
        defaults.put("MenuItem.selectionForeground", Color.black);
        // Leaves a 16-pixel margin on every side of option-pane text fields.
        defaults.put("OptionPane.textFieldMargin", new Insets(16, 16, 16, 16));
        defaults.put("PasswordField.selectionForeground", Color.black);
        defaults.put("ProgressBar.selectionForeground", Color.black);
        defaults.put("RadioButtonMenuItem.selectionForeground", Color.black);
        defaults.put("TabbedPane.background", QConstants.LIGHTEST_GREY);
        defaults.put("TabbedPane.selected", QConstants.LIGHTEST_GREY);
        defaults.put("TabbedPane.mouseHoverColor", QConstants.LIGHTEST_GREY);
        defaults.put("TabbedPane.mouseHoverEnable", true);
        defaults.put("TabbedPane.underlineColor", QConstants.PRIMARY_RED);
        defaults.put("Table.selectionForeground", Color.black);
        defaults.put("TextArea.selectionForeground", Color.black);
        defaults.put("TextField.selectionForeground", Color.black);
        defaults.put("TextPane.selectionForeground", Color.black);
        defaults.put("Tree.selectionForeground", Color.black);

        defaults.put("FileChooser.fileNameLabelText", app.bundles.StringBundles.fileChooserStrings.fileNameLabel());
        defaults.put("FileChooser.saveButtonText", app.bundles.StringBundles.fileChooserStrings.saveButton());
        defaults.put("FileChooser.openButtonText", app.bundles.StringBundles.fileChooserStrings.openButton());
        defaults.put("FileChooser.cancelButtonText", app.bundles.StringBundles.fileChooserStrings.cancelButton());
        defaults.put("FileChooser.updateButtonText", app.bundles.StringBundles.fileChooserStrings.updateButton());
        defaults.put("FileChooser.helpButtonText", app.bundles.StringBundles.fileChooserStrings.helpButton());
        defaults.put("FileChooser.lookInLabelText", app.bundles.StringBundles.fileChooserStrings.lookInLabel());
        defaults.put("FileChooser.filesOfTypeLabelText", app.bundles.StringBundles.fileChooserStrings.filesOfTypeLabel());
        defaults.put("FileChooser.saveInLabelText", app.bundles.StringBundles.fileChooserStrings.saveInLabel());

        defaults.put("OptionPane.yesButtonText", app.common.strings.StringBundles.buttons.yes());
        defaults.put("OptionPane.noButtonText", app.common.strings.StringBundles.buttons.no());
        defaults.put("OptionPane.cancelButtonText", app.common.strings.StringBundles.buttons.cancel());
        UIManager.put("OptionPane.titleText", app.common.strings.StringBundles.messageTitles.confirmation());

        // Every font key receives the same memoized Font instance. Only TabbedPane gets the bold
        // variant.
        UIManager.getLookAndFeelDefaults().put("defaultFont", defaultFont.get());
        UIManager.put("Button.font", defaultFont.get());
        UIManager.put("ToggleButton.font", defaultFont.get());
        UIManager.put("RadioButton.font", defaultFont.get());
        UIManager.put("CheckBox.font", defaultFont.get());
        UIManager.put("ColorChooser.font", defaultFont.get());
        UIManager.put("ComboBox.font", defaultFont.get());
        UIManager.put("Label.font", defaultFont.get());
        UIManager.put("List.font", defaultFont.get());
        UIManager.put("MenuBar.font", defaultFont.get());
        UIManager.put("MenuItem.font", defaultFont.get());
        UIManager.put("RadioButtonMenuItem.font", defaultFont.get());
        UIManager.put("CheckBoxMenuItem.font", defaultFont.get());
        UIManager.put("Menu.font", defaultFont.get());
        UIManager.put("Menu.acceleratorFont", defaultFont.get());
        UIManager.put("PopupMenu.font", defaultFont.get());
        UIManager.put("OptionPane.font", defaultFont.get());
        UIManager.put("Panel.font", defaultFont.get());
        UIManager.put("ProgressBar.font", defaultFont.get());
        UIManager.put("ScrollPane.font", defaultFont.get());
        UIManager.put("Viewport.font", defaultFont.get());
        UIManager.put("TabbedPane.font", boldFont.get());
        UIManager.put("Table.font", defaultFont.get());
        UIManager.put("TableHeader.font", defaultFont.get());
        UIManager.put("TextField.font", defaultFont.get());
        UIManager.put("PasswordField.font", defaultFont.get());
        UIManager.put("TextArea.font", defaultFont.get());
        UIManager.put("TextPane.font", defaultFont.get());
        UIManager.put("EditorPane.font", defaultFont.get());
        UIManager.put("TitledBorder.font", defaultFont.get());
        UIManager.put("ToolBar.font", defaultFont.get());
        UIManager.put("ToolTip.font", defaultFont.get());
        UIManager.put("Tree.font", defaultFont.get());
        UIManager.put("OptionPane.font", defaultFont.get());
        UIManager.put("OptionPane.buttonFont", defaultFont.get());
        UIManager.put("OptionPane.messageFont", defaultFont.get());
    }

    /**
     * Sets all four sizes so layout managers that honour minimum and maximum sizes cannot stretch
     * or shrink the component. setSize also applies the size before any layout runs.
     */
    public static void setFixedSize(Component component, int width, int height) {
        final Dimension dimension = new Dimension(width, height);
        component.setSize(dimension);
        component.setPreferredSize(dimension);
        component.setMaximumSize(dimension);
        component.setMinimumSize(dimension);
    }

    /**
     * Filters are added in list order and the first becomes the active one. An empty list makes
     * Iterables.getFirst return null for the current filter. enableAll controls the accept-all
     * entry and multiselect the selection mode.
     */
    public static JFileChooser createFileChooser(String title, List<FileFilter> filters, boolean enableAll, boolean multiselect) {
        log.entry(title, filters, enableAll, multiselect);
        final StyledFileChooser fileChooser = new StyledFileChooser();
        final Dimension chooserSize = computeChooserSize(filters);
        fileChooser.setPreferredSize(chooserSize);
        fileChooser.setDialogTitle(title);
        for (FileFilter fileFilter : filters) {
            fileChooser.addChoosableFileFilter(fileFilter);
        }
        fileChooser.setFileFilter(Iterables.getFirst(filters, null));
        fileChooser.setAcceptAllFileFilterUsed(enableAll);
        fileChooser.setMultiSelectionEnabled(multiselect);
        log.exit();
        return fileChooser;
    }

    /**
     * Takes the description that sorts first alphabetically, since the comparator negates
     * compareTo and Collections.max then yields the smallest string. Its pixel width is measured
     * with the font of a fresh JLabel, i.e. the installed Label.font. An empty list measures "" as
     * 0. Traced: a 500-pixel description gives 720 + 150 = 870 wide by 445 high, the height coming
     * from goldenSizeDefault(720).
     */
    private static Dimension computeChooserSize(List<FileFilter> filters) {
        final String longString;
        if (!filters.isEmpty()) {
            final Comparator<FileFilter> stringLengthComparator = (f1, f2) -> -1 * f1.getDescription().compareTo(f2.getDescription());
            final FileFilter maxFilter = Collections.max(filters, stringLengthComparator);
            longString = maxFilter.getDescription();
        } else {
            longString = "";
        }
        final JLabel label = new JLabel();
        final FontMetrics fontMetrics = label.getFontMetrics(label.getFont());
        final int stringWidth = fontMetrics.stringWidth(longString);
        // widen the dialog beyond 720 by the part of the filter description wider than 350
        final Dimension chooserSize = GoldenRatio.goldenSizeDefault(720);
        chooserSize.width = 720 + Math.max(0, stringWidth - 350);
        return chooserSize;
    }

    /**
     * The callers in this file all pass false, so their choosers show neither the accept-all entry
     * nor multi-selection.
     */
    public static JFileChooser createMultiSelectFileChooser(String title, List<FileFilter> filters, boolean enableAll) {
        return createFileChooser(title, filters, false, enableAll);
    }

    /**
     * Returns the chosen file only when the user approves. Cancelling, closing or a dialog error
     * all give absent.
     */
    public static Optional<File> chooseOpenFile(Component parentWindow, String title, List<FileFilter> filters) {
        final JFileChooser fileChooser = createMultiSelectFileChooser(title, filters, false);
        if (fileChooser.showOpenDialog(parentWindow) == JFileChooser.APPROVE_OPTION) {
            return Optional.of(fileChooser.getSelectedFile());
        }
        return Optional.absent();
    }

    /**
     * Uses an empty filter list and switches to directories only, so the returned file is the
     * chosen directory.
     */
    public static Optional<File> chooseOpenDirectory(Component parentWindow, String title) {
        final JFileChooser fileChooser = createMultiSelectFileChooser(title, ImmutableList.of(), false);
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (fileChooser.showOpenDialog(parentWindow) == JFileChooser.APPROVE_OPTION) {
            return Optional.of(fileChooser.getSelectedFile());
        }
        return Optional.absent();
    }

    /**
     * Opens the file with the desktop's associated application. IllegalArgumentException is
     * rethrown as is. An IOException becomes a user-facing exception whose localized message is
     * filled with the file's extension.
     */
    public static void openFile(File file) {
        try {
            Desktop.getDesktop().open(file);
        }
        catch (IllegalArgumentException e) {
            throw Throwables.propagate(e);
        }
        catch (IOException e) {
            throw new DortaRaUserException(String.format(app.bundles.StringBundles.errorStrings.notSupportedFile(), QFileNames.getExtension(file.getName())));
        }
    }

    /**
     * Passes no filters, so the save dialog lists no file types.
     */
    public static Optional<File> saveBytesDialog(byte[] saveData, Component parentWindow, String title, String proposedPath) {
        return saveBytesToFile(saveData, parentWindow, title, proposedPath, ImmutableList.of());
    }

    /**
     * Writes the bytes to the chosen file's absolute path through the unchecked saver. A write
     * failure reaches saveToFileWithRetry as a thrown exception.
     */
    public static Optional<File> saveBytesToFile(byte[] saveData, Component parentWindow, String title, String proposedPath, List<FileFilter> filters) {
        return saveWithConsumer(file -> QFiles.saveByteData_unchecked(saveData, file.getAbsolutePath()), parentWindow, title, proposedPath, filters);
    }

    /**
     * Fixes directoriesOnly to false, so the user picks a file path.
     */
    public static Optional<File> saveWithConsumer(Consumer<File> saveConsumer, Component parentWindow, String title, String proposedPath, List<FileFilter> filters) {
        return saveToFileWithRetry(saveConsumer, parentWindow, title, proposedPath, filters, false);
    }

    /**
     * proposedPath, when given, preselects that name in the dialog. On approval the consumer runs
     * first, and the file is returned only if it completes. Cancelling gives absent.
     */
    public static Optional<File> saveToFileWithRetry(Consumer<File> saveConsumer, Component parentWindow, String title, String proposedPath, List<FileFilter> filters, boolean directoriesOnly) {
        final JFileChooser fileChooser = createMultiSelectFileChooser(title, filters, false);
        if (directoriesOnly) {
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        if (proposedPath != null) {
            fileChooser.setSelectedFile(new File(proposedPath));
        }
        if (fileChooser.showSaveDialog(parentWindow) == JFileChooser.APPROVE_OPTION) {
            try {
                saveConsumer.accept(fileChooser.getSelectedFile());
                return Optional.of(fileChooser.getSelectedFile());
            }
            catch (Throwable t) {
                // Only throwables whose cause is a FileNotFoundException are retried, as when the
                // unchecked saver wraps one. A FileNotFoundException thrown directly, or any other
                // failure, takes the else branch. Declining the prompt falls through to absent.
                if (t.getCause() instanceof FileNotFoundException) {
                    // the file could not be written, ask for the save path again
                    if (MessageDialogs.confirmAction(parentWindow, app.bundles.StringBundles.errorStrings.saveFailedRetryPrompt())) {
                        // Each retry opens a fresh chooser preselected with the original
                        // proposedPath, not the path that failed. Every retry adds one level of
                        // recursion.
                        return saveToFileWithRetry(saveConsumer, parentWindow, title, proposedPath, filters, directoriesOnly);
                    }
                }
                else {
                    // Throwables.propagate rethrows runtime exceptions and errors unchanged and
                    // wraps checked ones in RuntimeException.
                    throw Throwables.propagate(t);
                }
            }
        }
        return Optional.absent();
    }

    /**
     * Walks up the parent chain and returns the first Window, including the argument itself. It
     * returns null when the chain ends without one or the argument is null.
     */
    public static Window getParentWindow(Component container) {
        if (container instanceof Window || container == null) {
            return (Window)container;
        } else {
            return getParentWindow(container.getParent());
        }
    }

    /**
     * java.awt.Window has no title, so only JFrame and JDialog can be titled. Any other window
     * only logs a warning.
     */
    public static void setWindowTitle(Window window, String title) {
        if (window instanceof JFrame) {
            ((JFrame)window).setTitle(title);
        } else if (window instanceof JDialog) {
            ((JDialog)window).setTitle(title);
        } else {
            log.warn("cannot set window title");
        }
    }

    /**
     * Depth-first pre-order: each child gets the action before its own children are visited. The
     * root itself is not passed to the action. Every Swing JComponent is a Container, so the walk
     * also enters the internal children of buttons and combo boxes.
     */
    public static void forEachComponent(Container container, Consumer<Component> action) {
        for (Component component : container.getComponents()) {
            action.accept(component);
            if (component instanceof Container) {
                forEachComponent((Container)component, action);
            }
        }
    }

    /**
     * Returns a snapshot in visit order, so components added later are not included.
     */
    public static List<Component> listComponents(Container container) {
        final LinkedList<Component> linkedList = new LinkedList<Component>();
        forEachComponent(container, linkedList::add);
        return linkedList;
    }

    /**
     * A negative pad keeps the current size on that axis and counts as zero padding. Height never
     * drops below 32. Traced: text 60 pixels wide with widthPad 40 gives width 100, and a 16-pixel
     * font with heightPad 12 gives 28, raised to 32. If the component has no font, the default
     * font is measured instead.
     */
    public static void resizeToText(JComponent component, String text, int widthPad, int heightPad) {
        final Dimension prevSize = component.getSize();
        final FontMetrics fontMetrics = component.getFontMetrics(Optional.fromNullable(component.getFont()).or(defaultFont.get()));
        final int fontWidth = widthPad >= 0 ? fontMetrics.stringWidth(text) : prevSize.width;
        final int fontHeight = heightPad >= 0 ? fontMetrics.getHeight() : prevSize.height;
        final Dimension buttonSize = new Dimension(
                fontWidth + Math.max(0, widthPad),
                Math.max(32, fontHeight + Math.max(0, heightPad))
        );
        component.setPreferredSize(buttonSize);
        component.setMinimumSize(buttonSize);
        component.setMaximumSize(buttonSize);
        // setBounds applies the new size at the current location immediately, instead of waiting
        // for the next layout.
        component.setBounds(new Rectangle(component.getLocation(), component.getPreferredSize()));
    }

    /**
     * Every pass works on one snapshot of the tree taken at the start, so components added
     * afterwards are not restyled. The passes run in a fixed order, and later ones can override
     * earlier borders.
     */
    public static void utilizeUi(Container rootComponent) {
        final String rootName = rootComponent.getClass().getSimpleName();
        final List<Component> components = listComponents(rootComponent);
        long perfStart = System.nanoTime();
        // Resizes buttons outside toolbars whose larger of preferred and minimum height is at most
        // 40, to text width plus 40 and font height plus 12 (at least 32), and turns off focus
        // painting. Toolbar buttons keep their own sizes.
        components.stream()
                .filter(component -> component instanceof JButton)
                .filter(component -> component.getParent() == null || !(component.getParent() instanceof JToolBar))
                .map(component -> (JButton)component)
                .filter(button -> Math.max(button.getPreferredSize().getHeight(), button.getMinimumSize().getHeight()) <= 40)
                .forEach(button -> {
                    resizeToText(button, button.getText(), 40, 12);
                    button.setFocusPainted(false);
                });
        // Only this first pass is timed and reported, tagged with the root class's simple name.
        PerfMetrics.logMetric(log, "startup.ui_gap.utilize_ui.buttons_resize", elapsedMillis(perfStart), "root", rootName);

        // Matches buttons whose background equals TEXT_GREY, the Button.background default set in
        // applyUiDefaults, and that have text. Each call adds another hover listener, so running
        // this twice on the same tree stacks listeners.
        components.stream()
                .filter(component -> component instanceof JButton)
                .filter(component -> component.getBackground().equals(QConstants.TEXT_GREY))
                .map(component -> (JButton)component)
                .forEach(button -> {
                    if (!Strings.isNullOrEmpty(button.getText())) {
                        button.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
                        addHoverHighlight(button);
                    }
                });
        // Runs after the grey pass, so a disabled grey button ends with the medium grey border
        // rather than the black one. The state is read now, and enabling a button later does not
        // restore its border.
        components.stream()
                .filter(component -> component instanceof JButton)
                .filter(component -> !component.isEnabled())
                .map(component -> (JButton)component)
                .forEach(button -> button.setBorder(BorderFactory.createLineBorder(QConstants.MEDIUM_GREY, 1)));

        // widthPad -1 keeps each field's current width. Its height becomes font height plus 12,
        // but at least 32.
        components.stream()
                .filter(component -> component instanceof JTextField)
                .forEach(component -> resizeToText(
                        (JTextField)component,
                        Optional.fromNullable(Strings.emptyToNull(((JTextField)component).getText())).or("0"),
                        -1, 12));

        // Combo boxes keep their minimum width but get a fixed 32-pixel height and a light grey
        // line border.
        components.stream().filter(component -> component instanceof JComboBox).forEach(component -> {
            ((JComboBox) component).setBorder(BorderFactory.createLineBorder(QConstants.LIGHT_GREY, 1));
            component.setPreferredSize(new Dimension(component.getMinimumSize().width, 32));
            component.setMinimumSize(new Dimension(component.getMinimumSize().width, 32));
        });
        // Row height is raised to at least 24 but never lowered. Trees are also made
        // non-focusable.
        components.stream().filter(component -> component instanceof JTree).forEach(component -> {
            final JTree tree = (JTree) component;
            tree.setRowHeight(Math.max(24, tree.getRowHeight()));
            tree.setFocusable(false);
        });
        components.stream().filter(component -> component instanceof JTable).forEach(component -> {
            final JTable table = (JTable) component;
            table.setRowHeight(Math.max(24, table.getRowHeight()));
            table.setFocusable(false);
        });
        // JList's fixed cell height is -1 when rows size themselves, so the max turns that into
        // fixed 24-pixel rows.
        components.stream().filter(component -> component instanceof JList).forEach(component -> {
            final JList list = (JList) component;
            list.setFixedCellHeight(Math.max(24, list.getFixedCellHeight()));
            list.setFocusable(false);
        });
    }

    /**
     * Truncates the elapsed nanoseconds to whole milliseconds.
     */
    private static long elapsedMillis(long startNs) {
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
    }

    /**
     * Exit always restores TEXT_GREY rather than the previous colour. That matches the buttons
     * this is used on, which were selected for having that background.
     */
    private static void addHoverHighlight(JButton button) {
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                button.setBackground(Color.BLACK);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                button.setBackground(QConstants.TEXT_GREY);
            }
        });
    }

    /**
     * Sets red fill, a dark red border and a hover listener. Each call adds another listener.
     */
    public static void styleButton(JButton button) {
        button.setBackground(QConstants.PRIMARY_RED);
        button.setBorder(BorderFactory.createLineBorder(QConstants.DARK_RED, 1));
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                button.setBackground(QConstants.DARK_RED);
            }
            @Override
            public void mouseExited(MouseEvent e) {
                button.setBackground(QConstants.PRIMARY_RED);
            }
        });
    }

    public static void setAppIcon(Window window) {
        window.setIconImage(Services.icons.appIcon32().getImage());
    }

    /**
     * Dispatching WINDOW_CLOSING first lets window listeners and the default close operation run.
     * The dispose afterwards releases the window even when that operation is DO_NOTHING_ON_CLOSE.
     */
    public static void closeWindow(Window window) {
        window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
        window.dispose();
    }

    /**
     * Hides and disposes without a closing event, so WINDOW_CLOSING listeners do not run.
     */
    public static void hideWindow(Window window) {
        window.setVisible(false);
        window.dispose();
    }

    /**
     * Requires the component to sit inside a Window, because getParentWindow returns null
     * otherwise and hideWindow dereferences it.
     */
    public static void hideContainingWindow(Component newMainWindow) {
        final Window window = getParentWindow(newMainWindow);
        hideWindow(window);
    }

    /**
     * Does nothing when the component has no enclosing window.
     */
    public static void closeContainingWindow(Component newMainWindow) {
        final Window window = getParentWindow(newMainWindow);
        if (window != null) {
            closeWindow(window);
        }
    }

    /**
     * Only hides the window, without dispose, so the same window can be shown again with its state
     * intact. It needs an enclosing window, like hideContainingWindow.
     */
    public static void concealContainingWindow(Component newMainWindow) {
        final Window window = getParentWindow(newMainWindow);
        window.setVisible(false);
    }

    // Counts pending work per component and shows a busy indicator after a short delay
    public static class BusyTracker {
        /**
         * The maps are shared by all components and are changed only inside runOnEdt, which keeps
         * plain HashMaps consistent without locking. Keys compare by identity, since Component
         * does not override equals. usageCounts holds outstanding begin calls, pendingTimers the
         * delay timer per component, and activeComponents the components whose overlay is showing.
         * Entries stay referenced until a count reaches zero or is reset.
         */
        private static final Map<Component, Integer> usageCounts = new HashMap<>();
        private static final Map<Component, Timer> pendingTimers = new HashMap<>();
        private static final Set<Component> activeComponents = new HashSet<>();

        /**
         * On the EDT the action runs inline, so state changes are immediate and ordered with the
         * caller. From other threads it is queued, so a worker's beginBusy takes effect later.
         */
        private static void runOnEdt(Runnable action) {
            if (SwingUtilities.isEventDispatchThread()) {
                action.run();
            } else {
                SwingUtilities.invokeLater(action);
            }
        }

        /**
         * Increments the count and starts a 33 ms one-shot timer only if no overlay is showing and
         * none is pending. Traced: begin at t=0 gives count 1 and a timer. An end at t=10 drops
         * the count to 0 and stops the timer, so the overlay never appears. Two begins give count
         * 2 and still one timer.
         */
        public static void beginBusy(Component pane) {
            runOnEdt(() -> {
                usageCounts.merge(pane, 1, Integer::sum);
                if (!activeComponents.contains(pane) && !pendingTimers.containsKey(pane)) {
                    // Converting 33 milliseconds to milliseconds leaves 33, so the delay is 33 ms.
                    Timer timer = new Timer((int)TimeUnit.MILLISECONDS.toMillis(33), e -> {
                        // The timer's entry is removed before the count check, so a later
                        // beginBusy can schedule a new timer.
                        pendingTimers.remove(pane);
                        if (getUsageCount(pane) > 0) {
                            showBusyIndicator(pane);
                        }
                    });
                    timer.setRepeats(false);
                    pendingTimers.put(pane, timer);
                    timer.start();
                }
            });
        }

        /**
         * An endBusy with no outstanding count is ignored, so counts never go negative. The key is
         * removed before stopAndClear because hideBusyIndicator checks whether usageCounts is
         * empty to decide on the tray alert.
         */
        public static void endBusy(Component pane) {
            runOnEdt(() -> {
                int count = getUsageCount(pane);
                if (count > 0) {
                    if (count == 1) {
                        usageCounts.remove(pane);
                        stopAndClear(pane);
                    } else {
                        usageCounts.put(pane, count - 1);
                    }
                }
            });
        }

        /**
         * Drops all nested begins at once. Later endBusy calls for this component are ignored.
         */
        public static void resetBusy(Component pane) {
            runOnEdt(() -> {
                usageCounts.remove(pane);
                stopAndClear(pane);
            });
        }

        /**
         * Stopping a pending timer keeps it from showing the overlay after the work has ended.
         */
        private static void stopAndClear(Component pane) {
            Timer timer = pendingTimers.remove(pane);
            if (timer != null) {
                timer.stop();
            }
            hideBusyIndicator(pane);
        }

        private static int getUsageCount(Component pane) {
            Integer count = usageCounts.get(pane);
            return count == null ? 0 : count;
        }

        /**
         * The tray alert is cleared every time a timer fires with work pending.
         * activeComponents.add returns false when the overlay already runs, so it is started once.
         * A null pane skips the overlay but still clears the tray alert.
         */
        private static void showBusyIndicator(Component pane) {
            Startup.clearTrayAlert();
            if (pane != null && activeComponents.add(pane)) {
                BusyOverlay.forComponent(pane).start();
            }
        }

        /**
         * The tray alert is set only when no component has outstanding work. This runs even when
         * the overlay was never shown, and the overlay is stopped only if it was started.
         */
        private static void hideBusyIndicator(Component pane) {
            if (usageCounts.isEmpty()) {
                Startup.setTrayAlert();
            }
            if (pane != null && activeComponents.remove(pane)) {
                BusyOverlay.forComponent(pane).stop();
            }
        }
    }
}
