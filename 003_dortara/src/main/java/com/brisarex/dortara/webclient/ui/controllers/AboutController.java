package com.brisarex.dortara.webclient.ui.controllers;

import com.brisarex.dortara.projectversions.ManifestReader;
import com.brisarex.dortara.qsigncommons.osutils.OsUtil;
import com.brisarex.dortara.webclient.AppResources;
import com.brisarex.dortara.webclient.Startup;
import com.google.common.base.Joiner;

import java.net.URL;
import java.util.Calendar;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class AboutController implements Initializable {
    private static final XLogger log = XLoggerFactory.getXLogger(AboutController.class.getName());

    ResourceBundle resourceBundle;

    @FXML
    protected Label labelVersion;
    @FXML
    protected Label lblBrisarex;
    @FXML
    protected Hyperlink hlBrisarex;
    @FXML
    protected Hyperlink hlEsigner;

    public void initialize(URL url, ResourceBundle rb) {
        resourceBundle = rb;
        labelVersion.setText(createAboutString());
        // Calendar.getInstance uses the default time zone and locale, so the local current year
        // fills the format placeholder of the bundle text.
        lblBrisarex.setText(String.format(AppResources.getResources().getString("label_brisarex_copyright"), Calendar.getInstance().get(Calendar.YEAR)));
    }

    @FXML
    protected void onBrisarexClick(ActionEvent event) {
        Startup.getInstance().getHostServices().showDocument("www.vendor.example/sk/");
    }

    @FXML
    protected void onDortaRaESignerClick(ActionEvent event) {
        // Opens whatever address the link shows, so editing the link text in the FXML changes the
        // target.
        Startup.getInstance().getHostServices().showDocument(hlEsigner.getText());
    }

    public static void show() {
        try {
            FXMLLoader fxmlLoader = AppResources.aboutFxml();
            Parent root = fxmlLoader.load();

            Stage stage = new Stage();
            stage.setResizable(false);
            Scene scene = new Scene(root, 600, 380);
            stage.setScene(scene);
            stage.setTitle(AppResources.getResources().getString("aboutTitle"));
            stage.getIcons().add(new Image(AppResources.getTrayIcon()));

            // show() returns at once without waiting, and each call opens another window; a load
            // failure is only logged, and no window appears.
            stage.show();
        } catch (Exception e) {
            log.error("Error during onShowCertDetails: ", e);
        }
    }

    private static String createAboutString() {
        ManifestReader manifestReader = new ManifestReader(Startup.class);
        // Version and build are read from the manifest of the jar holding Startup; the text is the
        // version line, then the Java block and the OS block, each separated by a blank line.
        return String.format("Verzia %s (Build %s) \n\nJava:\n%s\n\nOS:\n%s", manifestReader.getImplementationVersion(), manifestReader.getImplementationBuild(), getJavaInfo(), getOsInfo());
    }

    private static String getJavaInfo() {
        return Joiner.on(", ").join(System.getProperty("java.vendor"), System.getProperty("java.version"), OsUtil.isJvm64Bit() ? "64-bit" : "32-bit");
    }

    private static String getOsInfo() {
        return System.getProperty("os.name") + ", " + System.getProperty("os.version");
    }
}
