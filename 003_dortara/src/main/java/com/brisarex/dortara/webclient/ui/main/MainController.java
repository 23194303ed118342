/*
 * JavaFX controller for the signing window. It accepts sign-request arguments, fills a device
 * list, reads the certificates of the chosen device in background tasks, and then lets the user
 * sign or cancel. A request flows through beginSignatureSession, beginSignatureSessionInternal,
 * onReloadAction and reloadDeviceCertificates. From there readCertificates runs a filter task and
 * then a read task, whose result reaches setCertificates and then invalidateSignButton. All tasks
 * share the session object and the two listener instances, and UI changes are posted with
 * Platform.runLater. initialize must run before applySettings, because loading devices and reading
 * certificates both use the settings stored there.
 */
package com.brisarex.dortara.webclient.ui.main;

import com.brisarex.dortara.esigner.ws.model.CancelReasonAgnostic;
import com.brisarex.dortara.qsigncommons.osutils.OsUtil;
import com.brisarex.dortara.webclient.AppResources;
import com.brisarex.dortara.webclient.Startup;
import com.brisarex.dortara.webclient.models.AppArguments;
import com.brisarex.dortara.webclient.models.CertificateFilterModel;
import com.brisarex.dortara.webclient.models.CertificateModel;
import com.brisarex.dortara.webclient.models.drivermodel.CustomDriverModel;
import com.brisarex.dortara.webclient.models.drivermodel.DriverModel;
import com.brisarex.dortara.webclient.models.drivermodel.RefreshListDriverModel;
import com.brisarex.dortara.webclient.models.drivermodel.WindowsDriverModel;
import com.brisarex.dortara.webclient.settings.DriverLoader;
import com.brisarex.dortara.webclient.settings.DortaRaWebClientSettings;
import com.brisarex.dortara.webclient.timer.SessionExpiredTimerTask;
import com.brisarex.dortara.webclient.timer.TimerService;
import com.brisarex.dortara.webclient.ui.Dialogs;
import com.brisarex.dortara.webclient.ui.controllers.AboutController;
import com.brisarex.dortara.webclient.ui.controllers.CertDetailController;
import com.brisarex.dortara.webclient.ui.controllers.PolicyDetailController;
import com.brisarex.dortara.webclient.utils.TaskExecutor;
import com.brisarex.dortara.x509.CertificateHolder;
import com.google.common.collect.Maps;

import java.awt.SystemTray;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.layout.GridPane;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Holds one SignatureTransactionSession for its whole life and swaps the session's arguments as
 * requests start and end. One queued next request can wait while a session is active.
 */
public class MainController implements Initializable {

    private static final XLogger log = XLoggerFactory.getXLogger(MainController.class.getName());

    private DortaRaWebClientSettings settings;
    private ResourceBundle resourceBundle;
    /**
     * Shared by the signing, cancellation and filter tasks, so whether a session is active or
     * signing is in progress is read from here rather than from UI state.
     */
    private final SignatureTransactionSession session = new SignatureTransactionSession();

    /**
     * One instance of each listener is attached to every task, so all tasks report messages and
     * progress through the same flash label and progress bar.
     */
    private final TaskMessageChangedListener taskMessageChangedListener;
    private final TaskDoneChangedListener taskDoneChangedListener;

    /**
     * The Windows, custom and refresh models act as fixed entries in the device list;
     * reloadDeviceCertificates recognises them with equals and treats them as actions rather than
     * as real drivers.
     */
    private WindowsDriverModel windowsDriverModel;
    private CustomDriverModel customDriverModel;
    private RefreshListDriverModel refreshListDriverModel;

    /**
     * Backing lists bound to the two combo boxes in initialize; code changes these lists, never
     * the combo items directly.
     */
    private final ObservableList<DriverModel> cmbDevicesSource = FXCollections.observableArrayList();
    private final ObservableList<CertificateModel> cmbCertificatesSource = FXCollections.observableArrayList();
    @FXML
    protected ComboBox<DriverModel> cmbDevices;
    @FXML
    protected ComboBox<CertificateModel> cmbCertificates;
    @FXML
    protected GridPane scene;
    @FXML
    protected Label documentNameLbl;
    @FXML
    protected Label flashMsg;
    @FXML
    protected Button signBtn;
    @FXML
    protected Button aboutBtn;
    @FXML
    protected ProgressBar progress;

    public MainController() {
        this.taskDoneChangedListener = new TaskDoneChangedListener();
        this.taskMessageChangedListener = new TaskMessageChangedListener();
    }

    /**
     * Called to initialize a controller after its root element has been processed.
     *
     * @param url    path to fxml
     * @param rb     resource bundle with text for selected language
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Runs after FXML injection, so the combo boxes exist here and can be bound to the backing
        // lists.
        resourceBundle = rb;
        windowsDriverModel = new WindowsDriverModel();
        customDriverModel = new CustomDriverModel();
        refreshListDriverModel = new RefreshListDriverModel();
        cmbDevices.setItems(cmbDevicesSource);
        cmbCertificates.setItems(cmbCertificatesSource);
    }

    /**
     * Requires initialize to have run first, because loadDeviceList adds the fixed driver models
     * and uses resourceBundle.
     */
    public void applySettings(DortaRaWebClientSettings settings) throws IOException {
        this.settings = settings;
        loadDeviceList(settings);
        invalidateSignButton();
    }

    /**
     * Builds the device list in a fixed order: the Windows entry only on Windows, then the loaded
     * drivers, then the custom and refresh entries last. addDevice with false appends each one.
     */
    private void loadDeviceList(DortaRaWebClientSettings settings) {
        log.info("loadDeviceList");
        //clear the flash message initially
        clearText();
        OsUtil.OS_ENUM osName = OsUtil.detectOs();
        if (osName == OsUtil.OS_ENUM.WINDOWS) {
            addDevice(windowsDriverModel, false);
        }
        List<DriverModel> availableDrivers;
        try {
            // distinct relies on DriverModel equality, so two loaded devices with the same name
            // and path appear only once.
            availableDrivers = DriverLoader.loadSignDevices(settings).stream()
                    .map(d -> new DriverModel(d.getName(), d.getPath()))
                    .distinct()
                    .collect(Collectors.toList());
        } catch (IOException ex) {
            log.catching(ex);
            showText(resourceBundle.getString("error_initializing_device_list"), msg_type.error);
            // On a load error the list keeps at most the Windows entry, the custom and refresh
            // entries are not added, and nothing is selected.
            return;
        }
        availableDrivers.stream().forEach(d -> addDevice(d, false));
        addDevice(customDriverModel, false);
        addDevice(refreshListDriverModel, false);

        //select first available driver
        Optional<DriverModel> driverToSelect = availableDrivers.stream().findFirst();
        // Prefers the first loaded driver. With no loaded drivers, selectFirst picks whatever is
        // at index 0, such as the Windows entry on Windows.
        if (driverToSelect.isPresent())
            cmbDevices.getSelectionModel().select(driverToSelect.get());
        else
            cmbDevices.getSelectionModel().selectFirst();
    }

    /**
     * Beginning signature session.
     * If session is already in progress (active), program is take decision, what the do with new arguments instance.
     * If the sign id from new instance is DIFFERENT from data in arguments it offers to accept new conditions
     * by confirmation dialog.
     * If user accept new conditions the current session is exited and new one is instantiated.
     * If user decline new condition, old session continue without change.
     */
    public synchronized void beginSignatureSession(AppArguments arguments) {
        // A repeated request with the same SignId is ignored. A different one is parked as the
        // next job and the user decides on the FX thread.
        if (session.isActive()) {
            if (arguments.getString(AppArguments.Argument.SignId).equals(session.getArguments().getString(AppArguments.Argument.SignId))) {
                log.info("Incomming same signature transaction - no action");
                return;
            }
            log.warn("Signing is in progress, so another signature transaction could not be processed at this time");
            session.setNextJobArguments(arguments);

            //if session is active; we must put this arguments in wait mode and show dialog with confirmation interaction,
            Platform.runLater(() -> {
                Startup.showStage();
                if (Dialogs.showConfirmationDialog(resourceBundle.getString("dialog_confirm_new_signature"))) {
                    log.info("Trying to cancel previous signing");
                    // exit is false here, so a successful cancellation calls endSignatureSession,
                    // which finds the parked arguments and starts the new session.
                    performCancellation(CancelReasonAgnostic.USER_CANCEL_SIGN, false, AppResources.getResources().getString("info_signingCanceled"), msg_type.ok);
                } else {
                    log.info("Continue in previous signing");
                    // Declining drops the parked request, so ending the current session later
                    // hides the window instead of starting it.
                    session.setNextJobArguments(null);
                }
            });
        } else { //nothing in progress
            beginSignatureSessionInternal(arguments);
        }
    }

    /**
     * Begin signing session.
     **/
    public synchronized void beginSignatureSessionInternal(AppArguments arguments) {
        // The session state changes at once on the calling thread, while label, message and reload
        // happen later on the FX thread.
        session.beginSession(arguments);
        Platform.runLater(() -> {
            try {
                documentNameLbl.setText(arguments.getString(AppArguments.Argument.DocumentName));
                // The documentIcon style class doubles as the marker that a document is loaded;
                // invalidateSignButton checks for it.
                documentNameLbl.getStyleClass().add("documentIcon");
                showTextUseResource("signRequestReceived", msg_type.info);
                Startup.showStage();
                this.onReloadAction();
            } catch (Exception ex) {
                log.error("Could not set arguments", ex);
            }
        });
        invalidateSignButton();
        // Scheduled on every new session; endSignatureSession cancels these expiry tasks.
        TimerService.getInstance().scheduleExpireSignSession(new SessionExpiredTimerTask(this)); //each time we create new schedule
    }

    public void wrongArgumentsReceived() {
        Platform.runLater(() -> {
            Startup.showStage();
            showTextUseResource("error_wrongArgumentsReceived", msg_type.warning);
        });
    }

    public boolean isSigningTaskRunning() {
        return session.isSigningTaskRunning();
    }

    /**
     * the signature is completely over
     */
    private synchronized void endSignatureSession(String message, msg_type type) {
        // Does nothing while signing is in progress, so the timer, the session and the queued job
        // stay as they are until signing ends.
        if (!session.isSigningInProgress()) {
            // sign task not running, we can set arguments to null
            TimerService.getInstance().cancelExpireSignSessionTasks();
            session.endSession();
            AppArguments arguments = session.getNextJobArguments();

            // With no queued job the UI is reset: removing documentIcon makes invalidateSignButton
            // disable signing. With a queued job, a new session starts instead of hiding the
            // window.
            if (arguments == null) {
                Platform.runLater(() -> {
                    documentNameLbl.setText("");
                    documentNameLbl.getStyleClass().removeAll("documentIcon");
                    invalidateSignButton();
                    showText(message, type);
                });
                Startup.hideStage();
            } else {
                Platform.runLater(() -> {
                    beginSignatureSessionInternal(arguments);
                });
            }
        } else {
            log.warn("Could not clean arguments. Signing in progress");
        }
    }

    @FXML
    protected void onDeviceChange() {
        DriverModel selectedDriver = cmbDevices.getValue();
        log.entry("onDeviceChange", selectedDriver);
        reloadDeviceCertificates(selectedDriver);
    }

    @FXML
    protected void onReloadAction() {
        log.info("onReloadAction");
        // Without a selected driver only an info message is shown and the certificate list is left
        // unchanged.
        DriverModel selectedDriver = cmbDevices.getValue();
        if (selectedDriver != null) {
            clearText();
            reloadDeviceCertificates(selectedDriver);
        } else {
            showText(resourceBundle.getString("selectDriverAtFirst"), msg_type.info);
        }
    }

    @FXML
    protected void onSignAction(ActionEvent event) throws InterruptedException {
        log.info("Start signing");
        // Signing needs a selected certificate; its alias and encoded bytes are handed to the
        // task.
        CertificateModel certModel = cmbCertificates.getSelectionModel().getSelectedItem();
        if (certModel == null) {
            showText(resourceBundle.getString("noCertificateSelected"), msg_type.warning);
            return;
        }

        final SigningTask task = new SigningTask(session, certModel.getAlias(), certModel.getEncoded());
        task.messageProperty().addListener(taskMessageChangedListener);
        task.workDoneProperty().addListener(taskDoneChangedListener);
        // A true result ends the session with a success message. A false result empties the
        // certificate list, which also disables the sign button.
        task.setOnSucceeded(workerEvent -> {
            if (task.getValue())
            {
                log.info("User succesfully signed a document");
                log.info("Message from signing: {}", task.getMessage());
                Platform.runLater(() -> {
                    clearText();
                    endSignatureSession(AppResources.getResources().getString("info_signedSuccessfully"), msg_type.ok);
                });
            } else {
                Platform.runLater(() -> setCertificates(Maps.newHashMap()));
            }
        });

        // This only posts a check to the FX thread. Called from an FXML handler, the check runs
        // after this method returns, so it sees the state after session.sign.
        invalidateSignButton();
        session.sign(task);
        TaskExecutor.execute(task);
    }

    @FXML
    protected void onCancel(ActionEvent event) {
        // When SystemTray is not supported, a successful cancellation exits the application
        // instead of only ending the session.
        performCancellation(CancelReasonAgnostic.USER_CANCEL_SIGN, !SystemTray.isSupported(), AppResources.getResources().getString("info_signingCanceled"), msg_type.ok);
    }

    public void onExpire(String message, msg_type type) {
        // Same path as a user cancel, but the flash message and its type come from the caller.
        performCancellation(CancelReasonAgnostic.USER_CANCEL_SIGN, !SystemTray.isSupported(), message, type);
    }

    public void smartCardStateChanged() {
        Platform.runLater(() -> {
            this.onReloadAction();
        });
    }

    /**
     * Only a succeeded task whose value is true acts; a false value leaves session and UI
     * unchanged. The exit path shuts down the task executor before Platform.exit.
     */
    private void performCancellation(CancelReasonAgnostic cancelReason, boolean exit, String message, msg_type type) {
        CancellationTask task = new CancellationTask(session, this, cancelReason);
        task.messageProperty().addListener(taskMessageChangedListener);
        task.workDoneProperty().addListener(taskDoneChangedListener);
        task.setOnSucceeded(e -> {
            if (task.getValue()) {
                log.info(task.getMessage());
                log.info("User bye");
                Platform.runLater(() -> {
                    if (exit) {
                        TaskExecutor.shutdown();
                        System.out.flush();
                        Platform.exit();
                    } else {
                        clearText();
                        endSignatureSession(message, type);
                    }
                });
            }
        });
        TaskExecutor.execute(task);
    }

    @FXML
    protected void onShowCertDetails(ActionEvent event) {
        try {
            // The FXML is loaded before the selection check, so a missing certificate still costs
            // a load but shows no window.
            FXMLLoader fxmlLoader = AppResources.certDetailFxml();
            Parent root = (Parent) fxmlLoader.load();
            CertDetailController controller = fxmlLoader.getController();
            CertificateModel certModel = cmbCertificates.getSelectionModel().getSelectedItem();
            if (certModel == null) {
                showText(resourceBundle.getString("noCertificateSelected"), msg_type.warning);
                return;
            }
            controller.init(new CertificateHolder(certModel.getEncoded()));
            Stage stage = new Stage();
            stage.setScene(new Scene(root));
            stage.setResizable(false);
            stage.setTitle(resourceBundle.getString("certInsight"));
            stage.getIcons().add(new Image(AppResources.getTrayIcon()));
            stage.show();
        } catch (Exception e) {
            log.error("Error during onShowCertDetails: ", e);
        }
    }


    @FXML
    protected void onShowPolicyDetails(ActionEvent event) {
        try {
            FXMLLoader fxmlLoader = AppResources.policyDetailFxml();
            Parent root = (Parent) fxmlLoader.load();
            PolicyDetailController controller = fxmlLoader.getController();

            // Without a session, or without policy data in its arguments, a warning is shown and
            // no window opens.
            if (session.getArguments() == null) {
                showText(resourceBundle.getString("policyNotFound"), msg_type.warning);
                return;
            }
            byte[] policy = session.getArguments().getData(AppArguments.Argument.SignaturePolicy);
            if (policy == null) {
                showText(resourceBundle.getString("policyNotFound"), msg_type.warning);
                return;
            }
            controller.init(policy);
            Stage stage = new Stage();
            stage.setScene(new Scene(root));
            stage.setTitle(resourceBundle.getString("policyInsight"));
            stage.show();
        } catch (Exception e) {
            log.error("Error during onShowPolicyDetails: ", e);
        }
    }

    @FXML
    protected void onViewAbout(ActionEvent event) {
        try {
            // Any failure while opening the About window is only logged.
            AboutController.show();
        } catch (Exception e) {
            log.error("Error during onShowCertDetails: ", e);
        }
    }

    @FXML
    protected void onCertificateChange() {
    }

    /**
     * Models with a null DLL path are never added, so every list entry has a non-null path;
     * onChooseCustomDeviceClick relies on this when comparing paths. Inserting before the custom
     * entry needs that entry to be in the list, since indexOf would otherwise give -1.
     */
    private void addDevice(DriverModel driverModel, boolean addBeforeCustomDriver) {
        log.info(" Add Device Driver path: {}", driverModel.getDllPath());
        if (driverModel.getDllPath() != null) {
            if (addBeforeCustomDriver) {
                int index = cmbDevicesSource.indexOf(customDriverModel);
                cmbDevicesSource.add(index, driverModel);
            } else cmbDevicesSource.add(driverModel);
        }
    }

    private void reloadDeviceCertificates(DriverModel driver) {
        log.entry("reloadDeviceCertificates", driver);
        // Clearing first means a failed or cancelled read leaves an empty certificate list and a
        // disabled sign button.
        if (!cmbCertificatesSource.isEmpty()) {
            cmbCertificatesSource.clear();
            invalidateSignButton();
        }
        if (driver == null) return;

        if (driver.equals(customDriverModel))
            onChooseCustomDeviceClick();
        else if (driver.equals(windowsDriverModel))
            readCertificates(driver);
        else if (driver.equals(refreshListDriverModel)) {
            // Refresh clears certificates and devices and rebuilds the list, which then selects
            // the first loaded driver again in place of the refresh entry.
            setCertificates(Maps.newHashMap());
            cmbDevicesSource.clear();
            loadDeviceList(settings);
        } else
            readCertificates(driver);
    }


    private void onChooseCustomDeviceClick() {
        FileChooser fc = new FileChooser();
        fc.setTitle(resourceBundle.getString("selectSigningDecice"));
        fc.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter(resourceBundle.getString("chooseDialog_libraryText"), "*.dll", "*.so", "*.p12", "*.pfx")
        );
        // Without a scene there is no owner window, so no dialog is shown and the certificate list
        // stays as cleared by the caller.
        if (cmbDevices.getScene() == null) return;
        File f = fc.showOpenDialog(cmbDevices.getScene().getWindow());
        // Cancelling the dialog leaves an empty certificate list.
        if (f == null) {
            setCertificates(Maps.newHashMap());
            return;
        }

        // Paths are compared ignoring case, so picking an already listed file selects its entry
        // instead of adding a duplicate.
        Optional<DriverModel> selectedDriver =
                cmbDevicesSource.stream().filter(
                        d -> d.getDllPath().equalsIgnoreCase(f.getAbsolutePath())
                ).findFirst();

        if (selectedDriver.isPresent())
            cmbDevices.getSelectionModel().select(selectedDriver.get());
        else {
            // A new file becomes an entry named after the file and placed above the custom entry,
            // so the custom and refresh entries stay last.
            DriverModel newDriverModel = new DriverModel(f.getName(), f.getAbsolutePath());
            addDevice(newDriverModel, true);
            cmbDevices.getSelectionModel().select(newDriverModel);
            readCertificates(newDriverModel);
        }
    }


    private void readCertificates(DriverModel driverModel) {
        // Two chained background tasks run here: the certificate filter is fetched first, and its
        // result feeds the read task for the chosen driver.
        final GetCertificateFilterTask task = new GetCertificateFilterTask(session, settings);
        task.messageProperty().addListener(taskMessageChangedListener);
        task.workDoneProperty().addListener(taskDoneChangedListener);
        task.setOnSucceeded(workerEvent -> Platform.runLater(() -> onCertificateFilterTaskSuccess(driverModel, task.getValue())));
        TaskExecutor.execute(task);
    }

    private void onCertificateFilterTaskSuccess(DriverModel driverModel, CertificateFilterModel certFilter) {
        // Each success handler hops back to the FX thread before it touches the list.
        final ReadCertificatesTask task = new ReadCertificatesTask(driverModel, certFilter);
        task.messageProperty().addListener(taskMessageChangedListener);
        task.workDoneProperty().addListener(taskDoneChangedListener);
        task.setOnSucceeded(event -> Platform.runLater(() -> setCertificates(task.getValue())));
        TaskExecutor.execute(task);
    }

    /**
     * Null or empty input leaves the list empty and the sign button disabled. Otherwise each alias
     * becomes one model, and an IOException while building one is rethrown unchecked and stops the
     * fill.
     */
    void setCertificates(Map<String, CertificateHolder> certificates) {
        cmbCertificatesSource.clear();
        invalidateSignButton();
        if (certificates == null || certificates.isEmpty())
            return;

        for (String alias : certificates.keySet()) {
            CertificateModel model;
            try {
                CertificateHolder holder = certificates.get(alias);
                model = new CertificateModel(alias, holder.getSubject().getCommonName(),holder.getSerialNumber().toString(), holder.getStartDate().getDate(), holder.getEndDate().getDate(), holder.getEncoded());
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
            cmbCertificatesSource.add(model);
        }
        // The found message appears only if at least one model was added; the first one is then
        // selected on the FX thread.
        if (!cmbCertificatesSource.isEmpty())
            showText(resourceBundle.getString("certificatesFound"), msg_type.ok);
        invalidateSignButton();
        Platform.runLater(() -> {
            cmbCertificates.getSelectionModel().selectFirst();
        });
    }

    void invalidateSignButton() {
        Platform.runLater(() -> {
            // All three conditions must hold. For example, with a document loaded and 2
            // certificates but signing in progress, shouldEnable is false and the button stays
            // disabled.
            boolean shouldEnable = documentNameLbl.getStyleClass().contains("documentIcon") && (!cmbCertificatesSource.isEmpty()) && (!session.isSigningInProgress());
            signBtn.setDisable(!shouldEnable);
        });
    }

    void showTextUseResource(String resourceKey, msg_type type) {
        showText(resourceBundle.getString(resourceKey), type);
    }

    void showText(String message, msg_type type) {
        Platform.runLater(() -> {
            // Clearing first removes earlier flash classes, so only the class for the new type
            // stays on the label.
            clearText();
            switch (type) {
                case info:
                    flashMsg.getStyleClass().add("flashMsgInfo");
                    break;
                case warning:
                    flashMsg.getStyleClass().add("flashMsgWarning");
                    break;
                case error:
                    flashMsg.getStyleClass().add("flashMsgError");
                    break;
                case ok:
                    flashMsg.getStyleClass().add("flashMsgOk");
                    break;
                default:
                    // Unreachable for the four current enum values; it guards against a new value
                    // being added without a style.
                    throw new IllegalStateException("Unsupported value: " + type);
            }
            flashMsg.setText(message);
        });
    }

    private void clearText() {
        // Text and style classes are reset only when some text is shown.
        if (!flashMsg.getText().isEmpty()) {
            flashMsg.setText("");
            flashMsg.getStyleClass().removeAll("flashMsgLoading", "flashMsgInfo", "flashMsgWarning", "flashMsgError", "flashMsgOk");
        }
    }

    void showProgress() {
        // A value of -1 makes the JavaFX progress bar indeterminate; 0 shows it empty.
        Platform.runLater(() -> progress.setProgress(-1));
    }

    void hideProgress() {
        Platform.runLater(() -> progress.setProgress(0));
    }

    /**
     * Task messages name these constants by text through valueOf, so the lowercase spelling is
     * part of the message format.
     */
    public enum msg_type {
        info, warning, error, ok
    }

    public class TaskMessageChangedListener implements ChangeListener<String> {

        /**
         * Task messages take the form type;;;text. For example, warning;;;No card shows No card as
         * a warning. Empty or null messages are ignored, and a message without the separator has
         * no second part to show.
         */
        public static final String SEPARATOR = ";;;";

        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            if (newValue != null && !newValue.isEmpty()) {
                String[] msgSplits = newValue.split(SEPARATOR);
                showText(msgSplits[1], msg_type.valueOf(msgSplits[0]));
            }
        }
    }

    public class TaskDoneChangedListener implements ChangeListener<Number> {

        /**
         * Only exact values of 0.0 and 1.0 act. Progress values in between change nothing, and
         * task completion also refreshes the sign button.
         */
        public static final double TASK_NOT_STARTED_YET = -1.0;
        public static final double TASK_STARTED = 0.0;
        public static final double TASK_DONE = 1.0;

        @Override
        public void changed(ObservableValue<? extends Number> observable,
                            Number oldValue, Number newValue) {
            if (Objects.equals(newValue, TASK_STARTED)) {
                showProgress();
            } else if (Objects.equals(newValue, TASK_DONE)) {
                hideProgress();
                invalidateSignButton();
            }
        }
    }
}
