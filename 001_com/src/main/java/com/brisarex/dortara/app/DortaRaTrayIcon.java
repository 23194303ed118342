/*
 * Puts the application in the system tray as a single lazily created icon whose image switches
 * between a ready and a loading state, and whose popup menu opens the signing window and the about
 * screen and offers an exit. The constructor builds the menu items from string bundles, sets the
 * icon for the tray size, assembles the popup and then wires the listeners, in that order because
 * the later steps use the items. A checkbox item switches which launcher is registered and
 * re-reads the real launcher state on each mouse press. The static exitOnQuit flag chooses between
 * a subprocess exit and a normal exit.
 */
package com.brisarex.dortara.app;

import com.brisarex.common.QConstants;
import com.brisarex.components.HtmlViewerPanel;
import com.brisarex.dortara.app.listcomponents.DetailWindowComponent;
import com.brisarex.dortara.app.listcomponents.ListWindowComponent;
import com.brisarex.dortara.app.resident.ResidentSignRequestRegistry;
import com.brisarex.dortara.app.utils.AppLifecycle;
import com.brisarex.dortara.app.utils.MessageDialogs;
import com.brisarex.dortara.app.utils.SwingEventHandlers;
import com.brisarex.dortara.app.utils.launcherswitcher.LauncherSwitcher;
import com.brisarex.dortara.app.utils.launcherswitcher.QLauncherWindowsSwitcher;
import com.brisarex.dortara.instancemanager.SubProcessInstance;
import com.brisarex.dortara.qsigncommons.osutils.OsUtil;
import com.brisarex.dortara.qsigncommons.resource.QResources;
import com.install4j.api.Util;
import app.launcher.control.LauncherControl;
import app.settings.screens.SettingsController;
import app.ui.Services;

import java.awt.CheckboxMenuItem;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.TrayIcon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DortaRaTrayIcon extends TrayIcon {

    /**
     * Created by the first getInstance call and returned unchanged by every later call; the
     * constructor is private, so getInstance is the only way to obtain the icon.
     */
    private static DortaRaTrayIcon instance = null;
    /**
     * Read only when Exit is chosen: true finishes a registered subprocess and exits with the
     * not-signed code, false cancels the active resident request and exits normally. It starts as
     * false.
     */
    private static boolean exitOnQuit = false;

    public static void setExitOnQuit(boolean exitOnQuit) {
        DortaRaTrayIcon.exitOnQuit = exitOnQuit;
    }

    public static DortaRaTrayIcon getInstance() {
        if (instance == null) {
            instance = new DortaRaTrayIcon();
        }
        return instance;
    }

    private static final Logger LOG = LogManager.getLogger(DortaRaTrayIcon.class);

    private final MenuItem batchSignItem;
    private final MenuItem signItem;
    private final Menu subMenu;
    private final MenuItem multiListItem;
    private final MenuItem otherListItem;
    private final MenuItem settingsItem;
    private final MenuItem showLoggingItem;
    private final MenuItem aboutItem;
    private final CheckboxMenuItem launcherCheckbox;
    private final MenuItem exitItem;
    private final PopupMenu popupMenu;

    /**
     * The superclass receives the bundled 16-pixel icon so the tray icon has an image at once;
     * updateIcon then replaces it with one that matches getSize.
     */
    private DortaRaTrayIcon() {
        super(Services.icons.appIcon16().getImage());
        this.batchSignItem = new MenuItem(app.bundles.StringBundles.trayMenuBundle.batchSign());
        this.signItem = new MenuItem(app.bundles.StringBundles.signatureActionBundle.sign());
        this.subMenu = new Menu(app.bundles.StringBundles.commonStrings.certificatesSubMenu());
        this.multiListItem = new MenuItem(app.bundles.StringBundles.trayMenuBundle.certificateList());
        this.otherListItem = new MenuItem(app.bundles.StringBundles.trayMenuBundle.crlList());
        this.settingsItem = new MenuItem(app.bundles.StringBundles.trayMenuBundle.settings());
        this.showLoggingItem = new MenuItem("show logging");
        this.aboutItem = new MenuItem(app.bundles.StringBundles.trayMenuBundle.about());
        this.launcherCheckbox = new CheckboxMenuItem(app.bundles.StringBundles.trayMenuBundle.getLauncher());
        this.exitItem = new MenuItem(app.common.strings.StringBundles.buttons.exit());
        this.popupMenu = new PopupMenu();
        updateIcon(true);
        buildMenu();
        registerListeners();
    }

    /**
     * Swaps only the image and leaves the menu alone; ready true picks the normal icon set and
     * false the loading one, both resolved by loadIcon for the current tray size.
     */
    public final void updateIcon(boolean ready) {
        setImage(loadIcon(getSize(), ready).getImage());
    }

    /**
     * Loads a PNG sized to the tray width, for example icons/dortara_icon_16.png for a 16-pixel
     * tray; if that size is missing, it falls back to the bundled icon for that state.
     */
    public static ImageIcon loadIcon(Dimension size, boolean ready) {
        int s = (int) size.getWidth();

        // Only the width is used, so a 24x24 tray in the loading state asks the system class
        // loader for icons/dortara_icon_loading_24.png; a null stream means there is no such
        // resource and triggers the fallback below.
        InputStream resource = ClassLoader.getSystemResourceAsStream(String.format(ready ? "icons/dortara_icon_%s.png" : "icons/dortara_icon_loading_%s.png", s));
        if (resource == null) {
            if (ready)
                return Services.icons.appIcon16();
            else
                return Services.icons.appLoadingIcon16();
        }

        try {
            // The whole PNG is read into memory because the ImageIcon is built from a byte array;
            // a read failure is rethrown unchecked, so a caller such as the constructor propagates
            // it.
            byte[] targetArray = IOUtils.toByteArray(resource);
            return new ImageIcon(targetArray);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void buildMenu() {
        // AWT menu items do not take their fonts from the Swing look and feel, so the Menu.font
        // default is copied onto each item shown; the sign entry gets a bold variant to mark it as
        // the main action.
        signItem.setFont(UIManager.getLookAndFeelDefaults().getFont("Menu.font").deriveFont(Font.BOLD));
        aboutItem.setFont(UIManager.getLookAndFeelDefaults().getFont("Menu.font"));
        launcherCheckbox.setFont(UIManager.getLookAndFeelDefaults().getFont("Menu.font"));
        exitItem.setFont(UIManager.getLookAndFeelDefaults().getFont("Menu.font"));

        // The popup holds only sign, the launcher checkbox, about, a separator and exit, in that
        // order.
        popupMenu.add(signItem);
        // The launcher checkbox is left out on macOS, so its item listener can only fire on other
        // systems.
        if (!OsUtil.isMac()) {
            popupMenu.add(launcherCheckbox);
        }
        popupMenu.add(aboutItem);
        popupMenu.addSeparator();
        popupMenu.add(exitItem);

        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Syncs the checkbox with the real launcher setting on every press, since that
                // setting may have changed outside this menu; setState fires no item event, so
                // this sync never starts a launcher switch.
                launcherCheckbox.setState(LauncherSwitcher.getDefault().isDortaraActive());
            }
        });

        setPopupMenu(popupMenu);
    }

    private void registerListeners() {
        // Each click builds a new MainWindowController, so repeated clicks open separate windows.
        SwingEventHandlers.addMenuItemActionListener(signItem, e -> new MainWindowController().showSignOrVerify());
        SwingEventHandlers.addMenuItemActionListener(batchSignItem, e -> new MainWindowController().showBatchSign());
        SwingEventHandlers.addMenuItemActionListener(multiListItem, e -> new ListWindowComponent().showInParent());
        SwingEventHandlers.addMenuItemActionListener(otherListItem, e -> new DetailWindowComponent().showInParent());
        SwingEventHandlers.addMenuItemActionListener(settingsItem, e -> SettingsController.getInstance().showInParent());

        // Checking registers this application as the launcher and, if the other launcher is
        // installed, shows the warning page; unchecking registers the other launcher and stops the
        // launcher server, and a failure to stop is only logged as a warning and does not abort
        // the switch.
        launcherCheckbox.addItemListener(e -> {
            try {
                if (launcherCheckbox.getState()) {
                    LauncherSwitcher.getDefault().setLauncher(QLauncherWindowsSwitcher.LAUNCHER_ENUM.dortara);
                    if (LauncherSwitcher.getDefault().isDlauncherInstalled()) {
                        // dbridgeWarningShown is static, so the warning appears at most once per
                        // process, however often the box is toggled.
                        if (!dbridgeWarningShown) {
                            showDbridgeWarning();
                            dbridgeWarningShown = true;
                        }
                    }
                } else {
                    LauncherSwitcher.getDefault().setLauncher(QLauncherWindowsSwitcher.LAUNCHER_ENUM.other);
                    try {
                        LauncherControl.getInstance().stop();
                    } catch (Exception e1) {
                        LOG.warn("Chyba po\u010das zatv\u00e1rania jetty servera pri odregistrov\u00e1van\u00ed qlaunchera. Mo\u017eno server ani nebol zapnut\u00fd?");
                    }
                }
            } catch (Exception e1) {
                LOG.error("Chyba pri nastavovan\u00ed defaultn\u00e9ho slovensko.sk podpisova\u010da.", e1);
            } finally {
                // Runs even after an exception: if the checkbox and the real launcher state still
                // differ, the switch failed, and the error shown depends on the direction the user
                // asked for. The checkbox stays as the user set it until the next mouse press
                // corrects it.
                if (launcherCheckbox.getState() != LauncherSwitcher.getDefault().isDortaraActive()) {
                    if (launcherCheckbox.getState()) {
                        MessageDialogs.showError(Util.getParentWindow(), "Nepodarilo sa vytvori\u0165 prepojenie na Slovensko.sk. Kontaktujte pros\u00edm administr\u00e1tora alebo technick\u00fa podporu.");
                    } else {
                        MessageDialogs.showError(Util.getParentWindow(), "Nepodarilo sa zru\u0161i\u0165 prepojenie na Slovensko.sk. Kontaktujte pros\u00edm administr\u00e1tora alebo technick\u00fa podporu.");
                    }
                }
            }
        });

        SwingEventHandlers.addMenuItemActionListener(aboutItem, e -> SettingsController.getInstance().openDefault());
        exitItem.addActionListener(e -> {
            // With exitOnQuit set, a registered subprocess is told to finish with the not-signed
            // code before the application exits with that same code.
            if (DortaRaTrayIcon.exitOnQuit) {
                if (SubProcessInstance.getInstance().isRegistered()) {
                    SubProcessInstance.getInstance().finishHim(QConstants.ExitCode.SIGN_NOTSIGNED.value);
                }
                AppLifecycle.exit(QConstants.ExitCode.SIGN_NOTSIGNED.value);
            } else {
                // Without the flag, any active resident sign request is cancelled with a reason
                // text before the normal exit.
                ResidentSignRequestRegistry.cancelActive("DortaRa was closed from tray.");
                AppLifecycle.exitNormally();
            }
        });

        SwingEventHandlers.addTrayIconMouseListener(this, new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a double click acts, and each one opens a new sign-or-verify window, as the
                // Sign menu item does.
                if (e.getClickCount() == 2) {
                    MainWindowController mainWindowController = new MainWindowController();
                    mainWindowController.showSignOrVerify();
                }
            }
        });
    }

    private static boolean dbridgeWarningShown = false;

    /**
     * Loads the warning HTML from the resources and shows it in an 800x300 dialog; new
     * String(byte[]) decodes the bytes with the platform default charset.
     */
    @SuppressWarnings("ConstantConditions")
    public static void showDbridgeWarning() {
        HtmlViewerPanel.showInDialog(
                app.common.strings.StringBundles.messageTitles.warning(),
                Services.icons.warningIcon48(), new HtmlViewerPanel(new String(QResources.resourceAsBytesUnchecked("dbridgeWarningPage.html"))),
                new Dimension(800, 300)
        );
    }

}
