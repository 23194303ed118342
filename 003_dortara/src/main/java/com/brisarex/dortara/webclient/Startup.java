/*
 * Acts as the JavaFX entry point of a tray-resident client: main sets up file logging and launches
 * JavaFX, init records the singleton and turns off implicit exit, and start loads the main window
 * from FXML, applies the settings, schedules the AWT tray icon and starts the embedded HTTP server
 * with sign and logo handlers. The stage is held statically so showStage and hideStage can be
 * called from anywhere. Tray menu actions reach the JavaFX thread through Platform.runLater. stop
 * closes the HTTP server and the timer service.
 */
package com.brisarex.dortara.webclient;

import com.brisarex.dortara.qsigncommons.osutils.OsUtil;
import com.brisarex.dortara.webclient.crypto.keystore.KeyStoreInstance;
import com.brisarex.dortara.webclient.httpserver.HttpWebTalker;
import com.brisarex.dortara.webclient.httpserver.LogoRequestHttpHandler;
import com.brisarex.dortara.webclient.httpserver.SignRequestHttpHandler;
import com.brisarex.dortara.webclient.timer.TimerService;
import com.brisarex.dortara.webclient.ui.Dialogs;
import com.brisarex.dortara.webclient.ui.controllers.AboutController;
import com.brisarex.dortara.webclient.ui.main.MainController;
import com.brisarex.dortara.webclient.utils.LoggingUtils;
import com.brisarex.dortara.webclient.utils.TaskExecutor;

import java.awt.AWTException;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class Startup extends Application {

    private final static XLogger log = XLoggerFactory.getXLogger(Startup.class.getName());

    /**
     * Assigned in start from the FXML loader, then handed to the sign request handler.
     */
    public MainController mainController;
    private HttpWebTalker webTalker;
    /**
     * Null until start runs; while it is null, showStage and hideStage only log a warning.
     */
    private static Stage stage;
    private static Startup instance;

    /**
     * Throws until init has stored the instance, so early callers fail fast instead of getting
     * null.
     */
    public static Startup getInstance() {
        if (instance == null) {
            throw new RuntimeException("Application is not initialized");
        }
        return instance;
    }

    public static void main(String[] args) {
        try {
            // A failure while setting up logging ends the process with code -2 before JavaFX is
            // launched.
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    log.error("Uncaught exception occurred", e);
                }
            });
            LoggingUtils.configureFileLogger();
            LoggingUtils.logSystemInformation();
        } catch (Exception ex) {
            log.error("Main fail: ", ex);
            System.exit(-2);
        }

        // Replaces the handler installed above for the rest of the run.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> log.error("Uncaught exception occured", e));

        launch(args);
    }

    @Override
    public void init() throws Exception {
        instance = this;

        log.info("Init application");

        // With implicit exit off, hiding or closing the window leaves the JVM, tray icon and HTTP
        // server running, so only Platform.exit ends the application.
        javafx.application.Platform.setImplicitExit(false);
        webTalker = HttpWebTalker.getInstance();
        super.init();

        log.info("Application initialized");
    }


    @Override
    public void start(Stage primaryStage) {

        log.info("Starting application");

        stage = primaryStage;

        try {

            // Tray setup runs on the AWT event thread, and its listeners post back to the JavaFX
            // thread.
            SwingUtilities.invokeLater(this::addAppToTray);

            FXMLLoader fxmlLoader = AppResources.mainFxml();

            Parent root = fxmlLoader.load();

            mainController = fxmlLoader.getController();

            // start never calls show itself. The window appears through the tray, through
            // showStage, or directly when no system tray exists.
            mainController.applySettings(AppResources.loadSettings());

            stage.setResizable(false);

            stage.setTitle(AppResources.getResources().getString("applicationTitle"));

            Scene scene = new Scene(root, 600, 380);
            scene.setFill(Color.TRANSPARENT);

            stage.setScene(scene);

            stage.getIcons().add(new Image(AppResources.getTrayIcon()));

            log.info("Application started");

        } catch (Throwable ex) {
            log.error("Application start error", ex);
            Dialogs.showErrorDialog(AppResources.getResources().getString("dialog_errorGeneralMessage") + "\r\n" + ex.getMessage());

            Platform.exit();
        }

        try {

            // The sign handler receives the controller so incoming HTTP requests can drive the
            // window. An IOException, such as a port already in use, ends the application.
            webTalker.start(new SignRequestHttpHandler(mainController),
                    new LogoRequestHttpHandler());

        } catch (IOException ex) {

            log.error("Could not start embedded HttpServer", ex);
            Platform.exit();

        }

    }

    @Override
    public void stop() throws Exception {

        log.info("Stopping application");

        // webTalker stays null if init failed before assigning it.
        if (webTalker != null) {
            webTalker.close();
        }
        TimerService.getInstance().close();

        super.stop();
        log.info("Application stopped");
    }

    public static void showStage() {
        if (stage == null) {
            log.warn("Stage is null");
            return;
        }

        log.info("Before show " + stage.isShowing());

        // A minimized window is restored first, then shown.
        if (stage.isIconified()) {
            stage.setIconified(false);
        }

        stage.show();

        log.info("After show " + stage.isShowing());

        if (OsUtil.isMac()) {
            requestForegroundOnMac();
        } else {
            // Setting always-on-top and then clearing it raises the window above others without
            // leaving it pinned.
            stage.setAlwaysOnTop(true);
            stage.setAlwaysOnTop(false);
        }

        stage.toFront();
        stage.requestFocus();
    }

    /**
     * Runs on the AWT thread. An unsupported action is skipped, and any other failure is only
     * logged.
     */
    private static void requestForegroundOnMac() {
        SwingUtilities.invokeLater(() -> {
            try {
                if (java.awt.Desktop.isDesktopSupported()) {
                    java.awt.Desktop desktop = java.awt.Desktop.getDesktop();
                    if (desktop.isSupported(java.awt.Desktop.Action.APP_REQUEST_FOREGROUND)) {
                        desktop.requestForeground(true);
                    }
                }
            } catch (Throwable t) {
                log.warn("Could not request foreground on macOS", t);
            }
        });
    }

    public static void hideStage() {
        if (stage != null) {
            log.info("Hiding stage");
            stage.hide();
            log.info("Stage is hidden");
        } else {
            log.warn("Stage is null");
        }
    }


    private void addAppToTray() {
        try {

            // Initializes the AWT toolkit before the SystemTray queries below.
            Toolkit.getDefaultToolkit();

            if (!SystemTray.isSupported()) {
                log.warn("No system tray support!!! Displaying the window itself.");
                // Without a tray there is no other way to open the window, so it is shown at once,
                // through runLater because this code runs on the AWT thread.
                Platform.runLater(() -> stage.show());
                return;
            }

            // Reset the cached default charset so the new file.encoding value is picked up
            System.setProperty("file.encoding", "UTF-8");
            try {
                // Clears the private static field through reflection. A RuntimeException, such as
                // a module access refusal, is only logged; NoSuchFieldException or
                // IllegalAccessException reach the outer catch, and then no tray icon is added.
                Field charset = Charset.class.getDeclaredField("defaultCharset");
                charset.setAccessible(true);
                charset.set(null, null);
            } catch (RuntimeException e) {
                log.warn("Unable to reset default charset: ", e);
            }

            // Reads a fresh stream from getTrayIcon; auto-size scales the image to the tray slot.
            final java.awt.Image image = ImageIO.read(AppResources.getTrayIcon());
            final TrayIcon trayIcon = new TrayIcon(image);
            trayIcon.setImageAutoSize(true);

            trayIcon.addActionListener(event -> Platform.runLater(() -> showStage()));


            MenuItem openItem = new MenuItem("Otvori\u0165");
            openItem.addActionListener(event -> Platform.runLater(() -> showStage()));

            // Font.decode(null) yields the default font, and openItem is set in bold.
            Font defaultFont = java.awt.Font.decode(null);
            Font boldFont = defaultFont.deriveFont(java.awt.Font.BOLD);
            openItem.setFont(boldFont);

            MenuItem aboutItem = new MenuItem("O aplik\u00e1cii");
            aboutItem.addActionListener(event -> Platform.runLater(() -> AboutController.show()));
            Font defaultFont1 = java.awt.Font.decode(null);
            aboutItem.setFont(defaultFont1);

            MenuItem logFileItem = new MenuItem("Zobrazi\u0165 z\u00e1znam");
            logFileItem.addActionListener((event) -> Platform.runLater(() -> {
                try {
                    if (isDesktopSupported()) {
                        Desktop.getDesktop().open(new File(LoggingUtils.getLogFilePath()));
                    }
                } catch (IOException ex) {
                    log.error(ex.getMessage(), ex);
                    Dialogs.showErrorDialog(AppResources.getResources().getString("dialog_errorLogFile") + "\r\n" + LoggingUtils.getLogFilePath());
                }
            }));
            logFileItem.setFont(Font.decode(null));

            MenuItem exitItem = new MenuItem("Ukon\u010di\u0165");

            final PopupMenu popup = new PopupMenu();
            popup.add(openItem);
            popup.add(aboutItem);
            // The log item is added only when opening files is supported, the same check its
            // listener makes again.
            if (isDesktopSupported()) {
                popup.add(logFileItem);
            }
            popup.addSeparator();
            popup.add(exitItem);

            trayIcon.setPopupMenu(popup);

            final SystemTray tray = SystemTray.getSystemTray();
            // Registered after the tray is obtained so the listener can remove the icon. It logs
            // out of the key store and shuts down the task executor before Platform.exit triggers
            // stop.
            exitItem.addActionListener(event -> {
                KeyStoreInstance.logout();
                TaskExecutor.shutdown();
                tray.remove(trayIcon);
                System.out.flush();
                Platform.exit();
            });

            tray.add(trayIcon);

        } catch (AWTException | IOException | IllegalAccessException | NoSuchFieldException e) {
            log.error("Unable to init system tray: ", e);
        }
    }

    private boolean isDesktopSupported() {
        // Both Desktop itself and its OPEN action must be available.
        return Desktop.isDesktopSupported() && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.OPEN);
    }

}
