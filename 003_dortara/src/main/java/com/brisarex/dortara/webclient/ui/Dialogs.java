/*
 * Shows modal JavaFX dialogs whose titles and headers come from the AppResources bundle. The PIN
 * prompt can be called from a worker thread: it builds and shows the dialog inside a FutureTask
 * posted with Platform.runLater, and the caller blocks on the task's result until the user closes
 * the dialog. The error, info and confirmation helpers create Alerts directly and call
 * showAndWait, so they must run on the JavaFX application thread.
 */
package com.brisarex.dortara.webclient.ui;

import com.brisarex.dortara.crypto.PasswordHolder;
import com.brisarex.dortara.webclient.AppResources;

import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.image.Image;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class Dialogs {
    private final static XLogger log = XLoggerFactory.getXLogger(Dialogs.class.getName());

    public static Optional<PasswordHolder> showPinInputTextDialog() {
        // Everything the dialog needs is created inside the task so it happens on the JavaFX
        // thread. Calling this method on that thread would deadlock, since query.get() would wait
        // for a task that can only run after the method returns.
        FutureTask<Optional<PasswordHolder>> query = new FutureTask<>(() -> {

            ResourceBundle resource = AppResources.getResources();

            Dialog<PasswordHolder> dialog = new Dialog<>();

            dialog.getDialogPane().getStylesheets().add("/views/Main.css");

            Stage stage = (Stage) dialog.getDialogPane().getScene().getWindow();
            stage.getIcons().add(new Image(AppResources.getTrayIcon()));

            dialog.setTitle(resource.getString("insertPinDialogTitle"));
            dialog.setHeaderText(resource.getString("insertPinDialogHeader"));

            // Set the button types.
            ButtonType okButtonType = new ButtonType("Ok", ButtonBar.ButtonData.OK_DONE);
            ButtonType cancelButtonType = new ButtonType("Zrušiť", ButtonBar.ButtonData.CANCEL_CLOSE);
            // ButtonBar places buttons by their ButtonData, not by the order in which they are
            // added here.
            dialog.getDialogPane().getButtonTypes().add(cancelButtonType);
            dialog.getDialogPane().getButtonTypes().add(okButtonType);

            GridPane grid = new GridPane();
            grid.setHgap(10);
            grid.setVgap(10);
            grid.setPadding(new Insets(20, 150, 10, 10));

            PasswordField password = new PasswordField();
            password.setPromptText("Password");


            grid.add(new Label(resource.getString("insertPinDialogText")), 0, 1);
            grid.add(password, 1, 1);

            // Enable/Disable OK button depending on whether a password was entered.
            Node okButton = dialog.getDialogPane().lookupButton(okButtonType);
            okButton.getStyleClass().add("button");
            // OK starts disabled because the field is empty; the listener below enables it only
            // when the trimmed text is non-empty, so "   " keeps it disabled, while the PIN itself
            // is passed on untrimmed.
            okButton.setDisable(true);

            Node cancelButton = dialog.getDialogPane().lookupButton(cancelButtonType);
            cancelButton.getStyleClass().add("button_cancel");

            // Do some validation (using the Java 8 lambda syntax).
            password.textProperty().addListener((observable, oldValue, newValue) -> {
                okButton.setDisable(newValue.trim().isEmpty());
            });

            dialog.getDialogPane().setContent(grid);

            // Request focus on the password field by default.
            Platform.runLater(password::requestFocus);

            // Convert the result to a PasswordHolder when the OK button is clicked.
            dialog.setResultConverter(dialogButton -> {
                if (dialogButton == okButtonType) {
                    try {
                        return new PasswordHolder(password.getText().toCharArray());
                    } catch (Exception ex) {
                        log.error("Error during showPinInputTextDialog: ", ex);
                        return null;
                    }
                } else if (dialogButton == cancelButtonType) {
                    dialog.close();
                    return null;
                } else {
                    return null;
                }
            });

            return dialog.showAndWait();
        });

        Platform.runLater(query);

        try {
            // Blocks the calling thread until the dialog closes; an interruption or any failure
            // inside the task is logged and also turned into an empty Optional.
            return query.get();
        } catch (Exception ex) {
            log.error("Error during obtaining password in showPinInputTextDialog: ", ex);
            return Optional.empty();
        }
    }

    public static void showErrorDialog(String errorMessage) {
        ResourceBundle resource = AppResources.getResources();

        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle(resource.getString("dialog_errorTitle"));
        alert.setHeaderText(resource.getString("dialog_errorHeader"));
        alert.setContentText(errorMessage);

        alert.showAndWait();
    }

    public static void showInfoDialog(String message) {
        ResourceBundle resource = AppResources.getResources();

        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle(resource.getString("dialog_infoTitle"));
        alert.setHeaderText(null);
        alert.setContentText(message);

        alert.showAndWait();
    }

    public static boolean showConfirmationDialog(String message) {
        ResourceBundle resource = AppResources.getResources();

        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle(resource.getString("dialog_confirmTitle"));
        alert.setHeaderText(null);
        alert.setContentText(message);

        Optional<ButtonType> result = alert.showAndWait();
        // Only the OK button gives true; Cancel or closing the alert gives false.
        return result.isPresent() && result.get() == ButtonType.OK;
    }
}
