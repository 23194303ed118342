/*
 * Builds and drives the About settings panel. It shows the app version and build, the license key,
 * edition, validity date and organization, and system info, and offers actions to activate or
 * enter a license, save a log archive, and open the home folder. The constructor creates the
 * component grid first, then fills label texts and fonts from string bundles, wires button
 * handlers, and loads current data from LicenseStatus and update utilities. updateData can be
 * called again after a license change to refresh the license rows. Activation also pushes the
 * refresh to every open main window before the app exits.
 */
package com.brisarex.dortara.app.settings.views;

import app.settings.screens.UserPreferencesStore;

import app.ui.Services;

import settings.ServiceSettingsStore;

import com.brisarex.common.AppPaths;
import com.brisarex.common.settings.SettingsFile;
import com.brisarex.components.SystemInfoPanel;
import com.brisarex.components.actionspanel.ActionsPanel;
import com.brisarex.components.choosers.LicenseKeyChooser;
import com.brisarex.components.swing.JLabelWithPopup;
import com.brisarex.dortara.app.MainWindowController;
import com.brisarex.dortara.app.implementations.views.MainWindowPanel;
import com.brisarex.dortara.app.implementations.views.wizard.ActivationWizardPanel_step1;
import com.brisarex.dortara.app.utils.AppContext;
import com.brisarex.dortara.app.utils.AppLifecycle;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.brisarex.dortara.app.utils.LicenseStatus;
import com.brisarex.dortara.app.utils.SwingEventHandlers;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.projectversions.updates.UpdatesUtils;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaWebServiceUserException;
import com.brisarex.dortara.ui.untrusted.activation.licensechecker.LicenseCheckerFactory;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.install4j.api.Util;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every child component is built once in initComponents and laid out on a two-column
 * GridBagLayout. Rows are chosen by gridy, not by the order in which components are added.
 */
public class AboutPanel extends JPanel {

    private static final Logger log = LogManager.getLogger(AboutPanel.class);
    /**
     * File name offered by the save dialog in saveLog. The archive holds more than one log file,
     * not just the current one.
     */
    private static final String LOG_ZIP_FILENAME = "dortara_logging.zip";

    /**
     * These fields are assigned only in initComponents, so any method that touches them must run
     * after it. Their visible texts are set later by initResourceBundles and updateData.
     */
    private JButton activateButton;
    private JLabel activationInfoLabel;
    private JLabel actualizationAddonsLabel;
    private JLabel addonsStatus;
    private JLabel buildNumberValue;
    private JButton checkUpdatesNowButton;
    private JLabel iconLabel;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JLabel licenseKeyLabel;
    private JLabel licenseKeyValue;
    private JLabel licenseLabel;
    private JLabel licenseValidToLabel;
    private JLabel licenseValidToValue;
    private JLabel licenseValue;
    private JButton openConfigFolderButton;
    private JLabel organizationNameLabel;
    private JLabel organizationNameValue;
    private JButton saveLogButton;
    private JPanel systemInfoPanelParent;
    private JLabel versionLabel;
    private JPanel versionPanel;
    private JLabel versionValue;

    /**
     * Exposes the update-check button so outside code can attach its action. initEvents registers
     * listeners only on the activate, save-log and open-folder buttons, never on this one.
     */
    public JButton getCheckUpdatesNowButton() {
        return checkUpdatesNowButton;
    }

    /**
     * The order matters because initComponents assigns every field that the later calls
     * dereference. Running initResourceBundles or updateData first would throw a
     * NullPointerException.
     */
    public AboutPanel() {
        initComponents();
        initResourceBundles();
        initEvents();
        updateData();

        // The add-on rows get their text in initResourceBundles but stay hidden here on every
        // construction. initComponents also gives them zero height.
        actualizationAddonsLabel.setVisible(false);
        addonsStatus.setVisible(false);

        // The open-folder button is hidden where java.awt.Desktop is unavailable, matching the
        // guard inside openConfigFolder.
        openConfigFolderButton.setVisible(Desktop.isDesktopSupported());

        // systemInfoPanelParent uses a left-aligned FlowLayout, which ignores the
        // BorderLayout.CENTER constraint. The child is simply placed left-aligned in the fixed
        // 80-pixel-high strip.
        systemInfoPanelParent.add(new SystemInfoPanel(), BorderLayout.CENTER);
    }

    /**
     * Sets every label and button caption from the string bundles and finalizes the fonts. Labels
     * that show a name get a trailing colon appended here.
     */
    private void initResourceBundles() {
        iconLabel.setText("");
        iconLabel.setIcon(Services.icons.appLogoIcon());
        // Makes the preferred size exactly the logo's pixel size, replacing the 300x100 set in
        // initComponents, so the grid row fits the image.
        iconLabel.setPreferredSize(new Dimension(Services.icons.appLogoIcon().getIconWidth(), Services.icons.appLogoIcon().getIconHeight()));

        versionLabel.setText(app.bundles.StringBundles.settingsBundle.version() + ":");
        activationInfoLabel.setText(app.bundles.StringBundles.settingsBundle.activationInfo());

        licenseKeyLabel.setText(app.bundles.StringBundles.settingsBundle.licenceKey() + ":");
        organizationNameLabel.setText(app.bundles.StringBundles.settingsBundle.organizationName() + ":");
        licenseLabel.setText(app.bundles.StringBundles.settingsBundle.licence() + ":");
        actualizationAddonsLabel.setText(app.bundles.StringBundles.settingsBundle.pluginsActualization());
        // The caption follows the same LicenseStatus.isFreeEdition test that activate uses to
        // choose its branch. The button text therefore matches the flow a click will start.
        activateButton.setText(LicenseStatus.isFreeEdition()
                ? app.bundles.StringBundles.settingsBundle.activate() : app.bundles.StringBundles.activationStrings.enterLicenseKey());
        addonsStatus.setText(app.bundles.StringBundles.settingsBundle.pluginsStatusActual());
        licenseValidToLabel.setText(app.bundles.StringBundles.settingsBundle.licenseValidTo());
        saveLogButton.setText(app.bundles.StringBundles.settingsBundle.saveLog());
        openConfigFolderButton.setText(app.bundles.StringBundles.settingsBundle.openConfigFolder());

        // The bold font must be applied before the 1.5x scaling below, because each deriveFont
        // call works from the font currently set.
        versionValue.setFont(UiUtils.boldFont.get());
        buildNumberValue.setFont(UiUtils.boldFont.get());
        checkUpdatesNowButton.setText(app.bundles.StringBundles.settingsBundle.checkUpdatesNow());

        // Each line scales the component's current size. For example, a 12-point font becomes 18
        // points. Running these lines a second time would compound the scaling to 27 points.
        versionLabel.setFont(versionLabel.getFont().deriveFont(versionLabel.getFont().getSize() * 1.5f));
        versionValue.setFont(versionValue.getFont().deriveFont(versionValue.getFont().getSize() * 1.5f));
        buildNumberValue.setFont(buildNumberValue.getFont().deriveFont(buildNumberValue.getFont().getSize() * 1.5f));
    }

    /**
     * Util.getParentWindow is called inside each lambda, so the parent window is looked up at
     * click time rather than when the panel is built.
     */
    private void initEvents() {
        SwingEventHandlers.addButtonActionListener(activateButton,
                (event) -> activate(Util.getParentWindow()));
        SwingEventHandlers.addButtonActionListener(saveLogButton,
                (event) -> saveLog(Util.getParentWindow()));
        SwingEventHandlers.addButtonActionListener(openConfigFolderButton,
                (event) -> openConfigFolder());
    }

    /**
     * Two flows are possible. In the free edition it runs the activation wizard and then refreshes
     * this panel and the license info in every main window. Otherwise it asks for a license
     * number, activates it, and on success exits the application.
     */
    public void activate(Window parentWindow) {
        if (LicenseStatus.isFreeEdition()) {
            new ActivationWizardPanel_step1(new ActionsPanel()).showWindow();
            // This refresh runs right after showWindow returns, whatever the wizard's outcome. It
            // updates this panel first, then each MainWindowController's view.
            updateData();
            AppContext.instancesManager.doForAllObjects(MainWindowController.class,
                    (mainWindowController) -> ((MainWindowPanel) mainWindowController.getView()).updateLicenseInfoGui());
        } else {
            // The callback returns true both after a successful activation and after a caught
            // web-service error. Any other exception thrown by ActivationUtils.activate propagates
            // out of the callback.
            LicenseKeyChooser.chooseLicensenNumber(parentWindow, (licenseNumber) -> {
                try {
                    com.brisarex.dortara.app.utils.ActivationUtils.activate(licenseNumber);
                    // After a successful activation, auto-update is switched on and the
                    // preferences are saved before the license checker is refreshed. The license
                    // state is then reread by updateData and by the main windows.
                    AppSettingsAccessor.getUserPreferences().getCommonSettings().setAutoUpdate(true);
                    AppSettingsAccessor.saveUserPreferences();
                    LicenseCheckerFactory.refreshInstance();
                    updateData();
                    AppContext.instancesManager.doForAllObjects(MainWindowController.class,
                            (mainWindowController) -> {
                                ((MainWindowPanel) mainWindowController.getView()).updateLicenseInfoGui();
                            });
                    // The success dialog is shown before exitNormally, so the user sees the
                    // message before the application shuts down.
                    com.brisarex.dortara.app.utils.MessageDialogs.showInformationDetail(parentWindow, app.bundles.StringBundles.activationStrings.activationSuccessMessage(), Optional.of(app.bundles.StringBundles.activationStrings.activationSuccessDetail()));
                    AppLifecycle.exitNormally();
                } catch (DortaRaWebServiceUserException w) {
                    // On DortaRaWebServiceUserException the exception is logged and a generic
                    // error dialog is shown. Preferences are not changed and the app keeps
                    // running.
                    log.error("chyba webovej sluzby pri pristupe na aktivacny server", w);
                    com.brisarex.dortara.app.utils.MessageDialogs.showErrorDetail(parentWindow, app.bundles.StringBundles.activationStrings.activationErrorMessage(), Optional.absent());
                }
                return true;
            });
        }
    }


    /**
     * The archive is offered only if the current log file exists. If it is missing, a
     * DortaRaRuntimeException is thrown to the caller and no dialog opens. The chosen file is then
     * written by saveLogZip.
     */
    public static void saveLog(Window parentWindow) {
        final File logFile = new File(com.brisarex.common.LoggingConfig.getLogFilePath());
        if (logFile.exists()) {
            UiUtils.saveWithConsumer(AboutPanel::saveLogZip, parentWindow, app.bundles.StringBundles.settingsBundle.saveLog(), LOG_ZIP_FILENAME, ImmutableList.of());
        } else {
            throw new DortaRaRuntimeException("Žiadny záznam chodu aplikácie sa nenašiel!");
        }
    }

    /**
     * Writes a zip with two folders. "log/" holds every regular file directly inside the logging
     * folder, with subfolders skipped. "config/" holds the user-preferences and service-settings
     * stores, written as their normalized text rather than copied from disk.
     */
    private static void saveLogZip(final File selectedFile) {
        // FileOutputStream overwrites any existing file at the chosen path. try-with-resources
        // closes the ZipOutputStream, which writes the zip's central directory. Without that close
        // the archive would be unreadable.
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(selectedFile))) {
            File logFolder = new File(AppPaths.loggingFolder);
            File[] logFiles = logFolder.listFiles(File::isFile);
            // listFiles returns null if the logging folder is missing or cannot be read. In that
            // case the zip gets no log entries and the config entries are still written.
            if (logFiles != null) {
                for (File logFile : logFiles) {
                    final ZipEntry zipEntry = new ZipEntry("log/" + logFile.getName());
                    // Each entry must be opened with putNextEntry and closed with closeEntry
                    // before the next one starts. Files.copy streams the file's bytes into the
                    // open entry.
                    zipOutputStream.putNextEntry(zipEntry);
                    Files.copy(logFile.toPath(), zipOutputStream);
                    zipOutputStream.closeEntry();
                }
            }

            final ImmutableList<SettingsFile> settings = ImmutableList.of(
                    UserPreferencesStore.getInstance(),
                    ServiceSettingsStore.getInstance()
            );

            for (SettingsFile settingFile : settings) {
                final ZipEntry zipEntry = new ZipEntry("config/" + settingFile.getFileName());
                zipOutputStream.putNextEntry(zipEntry);
                // The text is encoded as UTF-8, so non-ASCII characters in the settings come out
                // the same in every archive regardless of the platform's default charset.
                zipOutputStream.write(settingFile.getNormalizedText().getBytes(StandardCharsets.UTF_8));
                zipOutputStream.closeEntry();
            }
        } catch (IOException e) {
            // Any I/O failure while writing entries is rethrown as an unchecked
            // DortaRaRuntimeException. The partly written file stays at the chosen path.
            throw new DortaRaRuntimeException("Chyba počas ukladania záznamu chodu aplikácie.", e);
        }
    }

    /**
     * Opens AppPaths.homeFolder in the system file manager. When Desktop is unsupported the call
     * does nothing, and the constructor hides the button in that case anyway.
     */
    private void openConfigFolder() {
        if (Desktop.isDesktopSupported()) {
            try {
                Desktop.getDesktop().open(new File(AppPaths.homeFolder));
            } catch (IOException e) {
                throw new DortaRaRuntimeException("Chyba počas otvárania konfiguračného priečinku.", e);
            }
        }
    }

    /**
     * Reads the version, build number and license state and writes them into the value labels. It
     * is safe to call repeatedly, and activate calls it after every license change.
     */
    public void updateData() {
        versionValue.setText(UpdatesUtils.getActualVersion().toString());
        buildNumberValue.setText(String.format("(Build %s)", AppLifecycle.getBuildNumber()));

        // A null or empty product key shows "---". For example, both null and "" become "---",
        // while any non-empty key is shown as it is.
        licenseKeyValue.setText(Optional.fromNullable(Strings.emptyToNull(LicenseStatus.getProductKey2())).or("---"));

        String orgName = Strings.nullToEmpty(LicenseStatus.getOrganizationName2());
        organizationNameValue.setText(orgName);
        // When the organization name is null or empty, both its label and its value are hidden, so
        // no empty row is shown.
        organizationNameLabel.setVisible(!Strings.isNullOrEmpty(orgName));
        organizationNameValue.setVisible(!Strings.isNullOrEmpty(orgName));

        licenseValue.setText(LicenseStatus.getEditionName());

        if (LicenseStatus.getValidUntil().isPresent()) {
            final Date validUntil = LicenseStatus.getValidUntil().get();

            // A validity date more than 10 years from today is not shown as a date
            final Date tooFarInFuture = Date.from(LocalDate.now().plusYears(10).atStartOfDay(ZoneId.systemDefault()).toInstant());
            // Date.before is strict. A validity date nine years ahead is shown formatted in UTC,
            // while one exactly at the cutoff or eleven years ahead shows the unlimited-validity
            // text.
            if (validUntil.before(tooFarInFuture)) {
                licenseValidToValue.setText(UiUtils.formatLongDateTimeUtc(validUntil));
            } else {
                licenseValidToValue.setText(app.bundles.StringBundles.settingsBundle.unlimitedLicenseValidity());
            }
        } else {
            // A license with no validity date shows "---", the same marker used for a missing key.
            licenseValidToValue.setText("---");
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // @formatter:off
    private void initComponents() {

        // Components are created first and then placed on a grid of rows 0 to 14. The visible
        // order of the license rows is edition (5), valid-to (6), key (7) and organization (8),
        // even though the key row is added first.
        jPanel1 = new JPanel();
        iconLabel = new JLabel();
        versionPanel = new JPanel();
        versionLabel = new JLabel();
        versionValue = new JLabelWithPopup();
        buildNumberValue = new JLabelWithPopup();
        checkUpdatesNowButton = new JButton();
        jSeparator1 = new JSeparator();
        activationInfoLabel = new JLabel();
        licenseKeyLabel = new JLabel();
        licenseKeyValue = new JLabelWithPopup();
        licenseLabel = new JLabel();
        licenseValue = new JLabelWithPopup();
        licenseValidToLabel = new JLabel();
        licenseValidToValue = new JLabel();
        organizationNameLabel = new JLabel();
        organizationNameValue = new JLabel();
        activateButton = new JButton();
        jSeparator2 = new JSeparator();
        actualizationAddonsLabel = new JLabel();
        addonsStatus = new JLabel();
        systemInfoPanelParent = new JPanel();
        jPanel2 = new JPanel();
        saveLogButton = new JButton();
        openConfigFolderButton = new JButton();

        setFont(UiUtils.defaultFont.get());
        // Both sizes use a height of 625 pixels. Only the width differs, 288 minimum versus 316
        // preferred, so the panel may shrink horizontally but keeps its height.
        setMinimumSize(new Dimension(288, 625));
        setPreferredSize(new Dimension(316, 625));
        setLayout(new GridBagLayout());

        iconLabel.setFont(getFont());
        iconLabel.setHorizontalAlignment(SwingConstants.LEFT);
        iconLabel.setText("LOGO");
        iconLabel.setFocusTraversalPolicyProvider(true);
        iconLabel.setPreferredSize(new Dimension(300, 100));
        // The logo spans both columns and fills horizontally. The 32-pixel bottom inset separates
        // it from the version row.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1;
        constraints.insets = new Insets(16, 16, 32, 0);
        add(iconLabel, constraints);

        // The version row is a nested grid with three cells: label, version and build number. All
        // three use the same vertical insets so they line up on one baseline.
        versionPanel.setMinimumSize(new Dimension(267, 25));
        versionPanel.setPreferredSize(new Dimension(267, 25));
        versionPanel.setLayout(new GridBagLayout());

        versionLabel.setFont(getFont());
        versionLabel.setText("versionLabel");
        GridBagConstraints constraints_1 = new GridBagConstraints();
        constraints_1.gridx = 0;
        constraints_1.gridy = 0;
        constraints_1.anchor = GridBagConstraints.WEST;
        constraints_1.insets = new Insets(12, 16, 12, 6);
        versionPanel.add(versionLabel, constraints_1);

        versionValue.setFont(getFont());
        versionValue.setText("5.0.6759");
        constraints_1 = new GridBagConstraints();
        constraints_1.gridx = 1;
        constraints_1.gridy = 0;
        constraints_1.anchor = GridBagConstraints.WEST;
        constraints_1.insets = new Insets(12, 6, 12, 6);
        versionPanel.add(versionValue, constraints_1);

        buildNumberValue.setFont(getFont());
        buildNumberValue.setText("(Build XXX)");
        constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        // Giving only the build-number cell a horizontal weight pushes all spare width to its
        // right, so the three cells stay packed at the left.
        constraints.weightx = 1;
        constraints.insets = new Insets(12, 6, 12, 6);
        versionPanel.add(buildNumberValue, constraints);

        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1;
        // The version panel has no left inset because its own label already carries a 16-pixel
        // left inset, lining it up with the rows below.
        constraints.insets = new Insets(0, 0, 32, 16);
        add(versionPanel, constraints);
        versionPanel.getAccessibleContext().setAccessibleName("");

        checkUpdatesNowButton.setText("checkUpdatesNowButton");
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = 2;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 16, 24, 0);
        add(checkUpdatesNowButton, constraints);

        jSeparator1.setMinimumSize(new Dimension(0, 2));
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        constraints.insets = new Insets(0, 16, 24, 16);
        add(jSeparator1, constraints);

        activationInfoLabel.setFont(UiUtils.boldFont.get());
        activationInfoLabel.setText("activationInfoLabel");
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 4;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(4, 16, 4, 0);
        add(activationInfoLabel, constraints);

        licenseKeyLabel.setFont(getFont());
        licenseKeyLabel.setText("licenseNumberLabel");
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        // Row 7 places the license key below the edition and validity rows, whatever the order in
        // which components are added.
        constraints.gridy = 7;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(4, 16, 4, 0);
        add(licenseKeyLabel, constraints);

        licenseKeyValue.setFont(getFont());
        licenseKeyValue.setText("AB12-FFEA-3332T-GGCY");
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 7;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1;
        constraints.insets = new Insets(4, 16, 4, 16);
        add(licenseKeyValue, constraints);

        licenseLabel.setFont(getFont());
        licenseLabel.setText("editionLabel");
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 5;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(4, 16, 4, 0);
        add(licenseLabel, constraints);

        licenseValue.setFont(getFont());
        licenseValue.setText("Personal");
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 5;
        // REMAINDER makes the value span to the last column of its row. The label and value cells
        // in column 0 share the same 16-pixel left inset.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1;
        constraints.insets = new Insets(4, 16, 4, 16);
        add(licenseValue, constraints);

        licenseValidToLabel.setFont(getFont());
        licenseValidToLabel.setText("license valid to:");
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 6;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(4, 16, 4, 0);
        add(licenseValidToLabel, constraints);

        licenseValidToValue.setFont(getFont());
        licenseValidToValue.setText("license valid to value");
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 6;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1;
        constraints.insets = new Insets(4, 16, 4, 16);
        add(licenseValidToValue, constraints);

        organizationNameLabel.setFont(getFont());
        organizationNameLabel.setText("organization name:");
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 8;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(4, 16, 4, 0);
        add(organizationNameLabel, constraints);

        organizationNameValue.setFont(getFont());
        organizationNameValue.setText("organizationNameValue");
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 8;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1;
        constraints.insets = new Insets(4, 16, 4, 16);
        add(organizationNameValue, constraints);

        activateButton.setFont(getFont());
        activateButton.setText("activateButton");
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 9;
        constraints.gridwidth = 2;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        // The top inset of 16 separates the activate button from the license rows. Spanning two
        // columns keeps it from widening column 0.
        constraints.insets = new Insets(16, 16, 24, 0);
        add(activateButton, constraints);

        jSeparator2.setMinimumSize(new Dimension(0, 2));
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 10;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        constraints.insets = new Insets(0, 16, 24, 16);
        add(jSeparator2, constraints);

        actualizationAddonsLabel.setFont(UiUtils.boldFont.get());
        actualizationAddonsLabel.setText("actualizationAddonsLabel");
        actualizationAddonsLabel.setToolTipText("");
        // The add-on label and status get zero height through min, max and preferred sizes.
        // Together with setVisible(false) in the constructor, they take no vertical space.
        actualizationAddonsLabel.setMaximumSize(new Dimension(121, 0));
        actualizationAddonsLabel.setMinimumSize(new Dimension(121, 0));
        actualizationAddonsLabel.setPreferredSize(new Dimension(121, 0));
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 11;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, 16, 0, 0);
        add(actualizationAddonsLabel, constraints);

        addonsStatus.setFont(getFont());
        addonsStatus.setText("addonsStatus");
        addonsStatus.setMaximumSize(new Dimension(66, 0));
        addonsStatus.setMinimumSize(new Dimension(66, 0));
        addonsStatus.setPreferredSize(new Dimension(66, 0));
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 12;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, 16, 0, 0);
        add(addonsStatus, constraints);

        systemInfoPanelParent.setFont(UiUtils.defaultFont.get());
        // A fixed preferred height of 80 reserves room for the SystemInfoPanel that the
        // constructor adds after initComponents.
        systemInfoPanelParent.setMinimumSize(new Dimension(0, 80));
        systemInfoPanelParent.setPreferredSize(new Dimension(0, 80));
        systemInfoPanelParent.setLayout(new FlowLayout(FlowLayout.LEFT));
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 13;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // SOUTHWEST anchoring with no vertical weight keeps the system-info strip left-aligned in
        // its row.
        constraints.anchor = GridBagConstraints.SOUTHWEST;
        constraints.weightx = 1;
        constraints.insets = new Insets(0, 16, 8, 16);
        add(systemInfoPanelParent, constraints);

        // jPanel2 is a nested one-row grid holding the save-log and open-folder buttons. It is
        // placed in the last row of the outer grid and spans every column.
        jPanel2.setLayout(new GridBagLayout());

        saveLogButton.setText("saveLogButton");
        saveLogButton.addActionListener(this::saveLogButtonActionPerformed);
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(8, 16, 8, 16);
        jPanel2.add(saveLogButton, constraints);

        openConfigFolderButton.setText("openConfigFolderButton");
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        // Only the open-folder cell has a horizontal weight, so extra width goes to its right and
        // both buttons stay grouped on the left.
        constraints.weightx = 1;
        constraints.insets = new Insets(8, 16, 8, 16);
        jPanel2.add(openConfigFolderButton, constraints);

        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 14;
        // REMAINDER makes the button row span every column of the outer grid. Fill lets it stretch
        // to the panel's full width.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        add(jPanel2, constraints);
    }

    private void saveLogButtonActionPerformed(final ActionEvent event) {

    }
}
