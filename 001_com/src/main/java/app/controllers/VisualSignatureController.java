/*
 * Drives the visual-signature placement dialog. It loads saved preferences into the settings panel
 * and stacks a document viewer, a ghost overlay and a draggable signature label in one layered
 * pane. A left click on the document becomes a VisualSignatureOptions request. initView needs the
 * view, model and document context already set, because it builds the viewer from the context,
 * then the label, then the listeners that use both. In manual mode the user drags the label. In
 * automatic mode the label jumps between the PDF's unsigned signature fields, found with PDFBox
 * and tracked by the static SignatureFieldLabel.currentSignatureFieldIndex. A click inside the
 * page saves the preferences, stores the request for getRequest and disposes the window.
 */
package app.controllers;

import com.brisarex.components.DocumentViewerPanel;
import com.brisarex.components.mvcpattern.ControlledView;
import com.brisarex.components.mvcpattern.ObservableModel;
import com.brisarex.components.mvcpattern.ValidatedMvcController;
import com.brisarex.dortara.app.implementations.models.VisualSignaturePreferences;
import com.brisarex.dortara.app.implementations.views.mainpanels.VisualSignatureSettingsPanel;
import com.brisarex.dortara.app.interfaces.models.VisualSignatureSettings;
import com.brisarex.dortara.app.utils.SignatureFieldInfo;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.app.utils.VisualSignatureOptions;
import com.brisarex.dortara.app.utils.VisualSignatureFormatType;
import com.brisarex.dortara.app.utils.visualsignature.DocumentViewerHolder;
import com.brisarex.dortara.app.utils.visualsignature.GhostLabel;
import com.brisarex.dortara.app.utils.visualsignature.SignatureField;
import com.brisarex.dortara.app.utils.visualsignature.SignatureFieldData;
import com.brisarex.dortara.app.utils.visualsignature.SignatureFieldLabel;
import com.brisarex.dortara.app.utils.visualsignature.TipPanel;
import com.brisarex.dortara.app.utils.visualsignature.TipWindow;
import com.brisarex.dortara.qsigncommons.resource.QResources;

import app.bundles.StringBundles;
import app.context.DocumentHolder;
import app.documents.Document2;

import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.InMemoryDocument;
import eu.europa.esig.dss.pades.SignatureImageParameters;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;

/**
 * Panel state, model and label are read and written on every event, so each handler works from the
 * current checkbox states rather than from cached flags.
 */
public class VisualSignatureController extends ValidatedMvcController {
    private static final Logger logger = LogManager.getLogger(VisualSignatureController.class);

    /**
     * Viewer built in initModel from the document context; zoom, current page and page bounds are
     * read from it.
     */
    private DocumentViewerPanel documentViewer;
    /**
     * Result of the dialog; it stays null until a click lands inside the page, and getRequest
     * hands it out.
     */
    private VisualSignatureOptions signatureRequest;
    private DocumentHolder documentContext;
    /**
     * Static, so every controller instance shares one label; createSignatureLabel replaces it, and
     * static helpers such as setLabelTextForFormat and isWithinPage read it.
     */
    private static SignatureFieldLabel signatureFieldLabel;
    /**
     * Overlay that sits one layer above the viewer and below the label; manual mode switches its
     * leading lines on and off.
     */
    private GhostLabel ghostLabel;
    /**
     * Layered pane built in createSignatureLabel; addResizeListeners needs it, so it must exist
     * before initListeners runs.
     */
    private JLayeredPane documentPane;

    private DSSDocument imageDocument; // image document used for the visual signature picture
    /**
     * Stays null until automatic mode first runs; after that findSignatureFields returns this
     * list, even an empty one, without reading the document again.
     */
    private List<SignatureFieldInfo> signatureFields = null;

    /**
     * Null unless automatic mode opened the tutorial; saveSettings reads it to decide whether the
     * tutorial shows next time.
     */
    private TipWindow automaticTutorial = null;

    /**
     * Passes the panel's viewModel and the current model to
     * VisualSignaturePreferences.copySettings and returns the result as the controller's model;
     * buildModel routes here.
     */
    protected VisualSignaturePreferences createModel(VisualSignatureSettingsPanel view) {
        return (VisualSignaturePreferences) VisualSignaturePreferences.copySettings(
                ((VisualSignatureSettingsPanel) getView()).viewModel, (VisualSignatureSettings) getModel());
    }

    /**
     * Writes the panel's current choices into the preferences model and persists them;
     * onDocumentClicked calls it just before closing the window.
     */
    private void saveSettings() {
        VisualSignaturePreferences model = (VisualSignaturePreferences) getModel();
        JCheckBox customTextCheckBox = ((VisualSignatureSettingsPanel) getView()).getjCheckBoxVisualSignatureCustomText();
        JTextPane customTextPane = ((VisualSignatureSettingsPanel) getView()).getjTextPaneVisualSignatureCustomText();
        JSlider customSizeSlider = ((VisualSignatureSettingsPanel) getView()).getjSliderVisualSignatureCustomSize();
        JCheckBox customImageEnabledCheckBox = ((VisualSignatureSettingsPanel) getView()).getjCheckBoxVisualSignatureCustomImage();
        JComboBox languageComboBox = ((VisualSignatureSettingsPanel) getView()).getjComboBoxVisualSignatureInternationalFormat();

        // Custom text is stored only while its checkbox is ticked, so unticking it keeps the
        // previously saved text in the model.
        if (customTextCheckBox.isSelected()) {
            model.setVisualSignatureCustomText(customTextPane.getText());
        }
        model.setVisualSignatureCustomImage(model.getVisualSignatureCustomImage());
        model.setVisualSignatureCustomSize(customSizeSlider.getValue());
        model.setInsertCustomText(customTextCheckBox.isSelected());
        model.setInsertCustomImage(customImageEnabledCheckBox.isSelected());
        model.setInternationalFormatIndex(languageComboBox.getSelectedIndex());
        // The tutorial is offered again when it was never shown in this session or when the tip
        // window says it should show again.
        model.setShowTutorialWindow(automaticTutorial == null || automaticTutorial.shouldShowAgain());


        model.save();
    }

    /**
     * Order matters: initModel creates the viewer and fills the panel, createSignatureLabel reads
     * the restored checkbox states and builds documentPane, and initListeners attaches to
     * documentPane and the label.
     */
    public void initView() {
        initModel();
        createSignatureLabel();
        initListeners();
    }

    private void initModel() {
        // The viewer panel is taken from a DocumentViewerHolder built on the document context, so
        // setDocumentContext must already have been called.
        var documentViewerController = new DocumentViewerHolder(getDocumentContext());
        setDocumentViewer(documentViewerController.getPanel());
        // Runs before the label exists, so any handler the panel fires while its controls are
        // being set must tolerate a null label.
        loadSettingsIntoPanel();
    }

    private void createSignatureLabel() {
        // Sizes the new label from the viewer's current zoom, so the viewer must already be set.
        signatureFieldLabel = createSignatureFieldLabel(getDocumentViewer());
        // A stored custom image path is shown on the label only when the saved insert flag is also
        // on; an empty path skips it.
        if (!((VisualSignaturePreferences) this.getModel()).getVisualSignatureCustomImage().isEmpty()
                && ((VisualSignaturePreferences) this.getModel()).isInsertCustomImage()) {
            File file = new File(((VisualSignaturePreferences) this.getModel()).getVisualSignatureCustomImage());
            signatureFieldLabel.setSignatureFieldLabelImage(file.getAbsolutePath());
        }
        // Custom text takes precedence; otherwise the label shows the sample text of the language
        // chosen in the combo box.
        if (((VisualSignatureSettingsPanel) getView()).getjCheckBoxVisualSignatureCustomText().isSelected()) {
            signatureFieldLabel.setSignatureFieldLabelText(app.bundles.StringBundles.visualSignatureSettingsBundle.customSignatureFieldLabelText());
        } else {
            setLabelTextForFormat(getSelectedFormat());
        }

        ghostLabel = new GhostLabel(this);
        // Builds the three-layer pane and hands it to the panel, which shows the document area.
        documentPane = createDocumentPane(getDocumentViewer(), ghostLabel, signatureFieldLabel);
        ((VisualSignatureSettingsPanel) getView()).addDocumentPanel(documentPane);
    }

    private void initListeners() {
        addResizeListeners();
        addMouseHandlers();
    }

    /**
     * Restores text, then image, then the format index from the model into the panel controls.
     */
    private void loadSettingsIntoPanel() {
        loadTextSettings();
        loadImageSettings();
        selectFormatFromSettings();
    }

    private void loadTextSettings() {
        JTextPane customTextPane = ((VisualSignatureSettingsPanel) getView()).getjTextPaneVisualSignatureCustomText();
        JCheckBox customTextCheckBox = ((VisualSignatureSettingsPanel) getView()).getjCheckBoxVisualSignatureCustomText();

        // The text is restored even when its checkbox stays unticked, so the pane keeps showing
        // the last saved text.
        customTextPane.setText(((VisualSignaturePreferences) this.getModel()).getVisualSignatureCustomText());
        customTextCheckBox.setSelected(((VisualSignaturePreferences) this.getModel()).isInsertCustomText());
    }

    private void loadImageSettings() {
        JCheckBox imageCheckBox = ((VisualSignatureSettingsPanel) getView()).getjCheckBoxVisualSignatureCustomImage();
        JTextPane imagePane = ((VisualSignatureSettingsPanel) getView()).getjTextPaneVisualSignatureCustomImage();

        // Tests the image pane's current text, not the model path; when the pane is empty no file
        // is opened.
        if (!imagePane.getText().isEmpty()) {
            loadImageFile(new File(((VisualSignaturePreferences) this.getModel()).getVisualSignatureCustomImage()), imageCheckBox, imagePane);
        }
    }

    /**
     * Reads the saved image into imageDocument; if the file is missing the custom image settings
     * are wiped and an error dialog is shown.
     */
    private void loadImageFile(File imageFile, JCheckBox imageCheckBox, JTextPane imagePane) {
        try {
            // Only FileNotFoundException is caught here, because readDocument opens the file with
            // FileInputStream.
            imageDocument = readDocument(imageFile);
        } catch (FileNotFoundException e) {
            resetCustomImage(imageCheckBox, imagePane);
            return;
        }

        // The pane shows just the file name, while the model keeps the full path.
        imagePane.setText(imageFile.getName());
        imageCheckBox.setSelected(((VisualSignaturePreferences) this.getModel()).isInsertCustomImage());
    }

    /**
     * Wraps the file's bytes as a DSS in-memory document named after the file; FileInputStream
     * throws FileNotFoundException when the path cannot be opened.
     */
    private InMemoryDocument readDocument(File imageFile) throws FileNotFoundException {
        FileInputStream stream = new FileInputStream(imageFile);
        return new InMemoryDocument(stream, imageFile.getName());
    }

    /**
     * Clears both the path and the insert flag, saves the model so the broken path is not loaded
     * again, then logs and shows the same error message.
     */
    private void resetCustomImage(JCheckBox imageCheckBox, JTextPane imagePane) {
        imageCheckBox.setSelected(false);
        imagePane.setText("");
        ((VisualSignaturePreferences) this.getModel()).setVisualSignatureCustomImage("");
        ((VisualSignaturePreferences) this.getModel()).setInsertCustomImage(false);
        ((VisualSignaturePreferences) this.getModel()).save();
        logger.error(app.bundles.StringBundles.errorStrings.visualSignatureCouldNotLoadImage());
        showError(app.bundles.StringBundles.errorStrings.visualSignatureCouldNotLoadImage());
    }

    /**
     * A null saved index selects the first entry, which getSelectedFormat maps to SLOVAK.
     */
    private void selectFormatFromSettings() {
        if (((VisualSignaturePreferences) this.getModel()).getInternationalFormatIndex() != null) {
            ((VisualSignatureSettingsPanel) getView()).getjComboBoxVisualSignatureInternationalFormat()
                    .setSelectedIndex(((VisualSignaturePreferences) this.getModel()).getInternationalFormatIndex());
        } else {
            ((VisualSignatureSettingsPanel) getView()).getjComboBoxVisualSignatureInternationalFormat().setSelectedIndex(0);
        }
    }

    /**
     * Custom text and minimalist format exclude each other: ticking custom text unticks minimalist
     * and shows the custom sample text; unticking it returns to the language sample.
     */
    public void onCustomTextToggled() {
        if (((VisualSignatureSettingsPanel) getView()).getjCheckBoxVisualSignatureCustomText().isSelected()) {
            ((VisualSignatureSettingsPanel) getView()).getjCheckBoxVisualSignatureMinimalistFormat().setSelected(false);
            signatureFieldLabel.setSignatureFieldLabelText(app.bundles.StringBundles.visualSignatureSettingsBundle.customSignatureFieldLabelText());
        } else {
            setLabelTextForFormat(getSelectedFormat());
        }
    }

    /**
     * Mirror of onCustomTextToggled: ticking minimalist unticks custom text and shows the
     * minimalist sample text.
     */
    public void onMinimalistToggled() {
        if (((VisualSignatureSettingsPanel) getView()).getjCheckBoxVisualSignatureMinimalistFormat().isSelected()) {
            ((VisualSignatureSettingsPanel) getView()).getjCheckBoxVisualSignatureCustomText().setSelected(false);
            signatureFieldLabel.setSignatureFieldLabelText(app.bundles.StringBundles.visualSignatureSettingsBundle.minimalistSignatureFieldLabelText());
        } else {
            setLabelTextForFormat(getSelectedFormat());
        }
    }

    /**
     * Called when the language choice changes; the label follows the language only while neither
     * custom text nor minimalist format is active.
     */
    public void onTextOptionChanged() {
        if (!((VisualSignatureSettingsPanel) getView()).getjCheckBoxVisualSignatureCustomText().isSelected()
                && !((VisualSignatureSettingsPanel) getView()).getjCheckBoxVisualSignatureMinimalistFormat().isSelected()) {
            // Guards calls that arrive before createSignatureLabel has made the label, for example
            // while saved settings are being loaded.
            if (signatureFieldLabel != null) {
                setLabelTextForFormat(getSelectedFormat());
            }
        }
    }

    /**
     * Ticking with no file name shown opens the file chooser. Ticking with a file already named
     * reloads it from the saved path and ticks the logo box, because createSignatureParameters
     * attaches an image only while that box is ticked. Unticking falls back to the bundled logo or
     * to no image.
     */
    public void onCustomImageToggled() {
        JCheckBox imageCheckBox = ((VisualSignatureSettingsPanel) getView()).getjCheckBoxVisualSignatureCustomImage();
        JTextPane imagePane = ((VisualSignatureSettingsPanel) getView()).getjTextPaneVisualSignatureCustomImage();

        if (imageCheckBox.isSelected()) {
            if (imagePane.getText().isEmpty()) {
                chooseImage(imageCheckBox, imagePane);
            } else {
                String imagePath = ((VisualSignaturePreferences) this.getModel()).getVisualSignatureCustomImage();
                if (imagePath != null && !imagePath.isEmpty()) {
                    // loadImage returns null for an empty path, a missing file or an unreadable
                    // image, and that null is passed to the label unchanged.
                    Image image = loadImage(imagePath);
                    signatureFieldLabel.setSignatureFieldLabelImage(image);
                    ((VisualSignatureSettingsPanel) getView()).getjCheckBoxVisualSignatureLogo().setSelected(true);
                }
            }
        } else {
            updateLogoImage();
        }
    }

    /**
     * Always opens the chooser, whatever the checkbox state; chooseImage then decides whether the
     * label shows the picture.
     */
    public void onChooseImageClicked() {
        chooseImage(((VisualSignatureSettingsPanel) getView()).getjCheckBoxVisualSignatureCustomImage(),
                ((VisualSignatureSettingsPanel) getView()).getjTextPaneVisualSignatureCustomImage());
    }

    /**
     * The logo box controls whether any picture is shown: ticking shows the bundled resource
     * image, and unticking clears the picture and also unticks the custom image box.
     */
    public void onLogoToggled() {
        if (((VisualSignatureSettingsPanel) getView()).getjCheckBoxVisualSignatureLogo().isSelected()) {
            signatureFieldLabel.setSignatureFieldLabelImage(SignatureFieldLabel.loadImageFromResources());
        } else {
            signatureFieldLabel.clearSignatureFieldLabelImage();
            ((VisualSignatureSettingsPanel) getView()).getjCheckBoxVisualSignatureCustomImage().setSelected(false);
        }
    }

    /**
     * Reads the automatic checkbox after it has changed and enters automatic mode or returns to
     * manual mode.
     */
    public void onAutomaticToggled() {
        if (this.isAutomatic()) {
            this.startAutomaticMode();
        } else {
            this.switchToManual();
        }
    }

    /**
     * Rescales the label to the viewer's zoom and the slider's size factor and repaints the ghost
     * overlay.
     */
    public void onZoomChanged(ChangeEvent e) {
        if (signatureFieldLabel != null && getDocumentViewer() != null) {
            float zoom = getDocumentViewer().getZoom();
            float sizeFactor = getSizeFactor();
            signatureFieldLabel.adjustSignatureFieldSize(zoom, sizeFactor);

            if (ghostLabel != null) {
                ghostLabel.repaint();
            }
        }
    }

    /**
     * Any left click closes the dialog; other buttons are ignored.
     */
    public void onLeftClick(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) closeWindow();
    }

    /**
     * Uses the label's top-left corner as the placement point, not the mouse position, so the
     * label's current position is what gets signed.
     */
    public void onDocumentClicked(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e)) return;
        int page = getDocumentViewer().getCurrentPageNumber();
        double zoom = getDocumentViewer().getZoom();
        Point signatureFieldLabelLocation = getMouseLocation();
        Rectangle documentBounds = getPageBounds(page);

        // The point is computed before the bounds check but is used only when the label fits
        // inside the page.
        Point signaturePoint = toPagePoint(signatureFieldLabelLocation, documentBounds, zoom);

        if (isWithinPage(signatureFieldLabelLocation, documentBounds, zoom)) {
            var params = createSignatureParameters(signaturePoint, page);
            // In automatic mode the field under the current index goes into the request; with no
            // field list the field is null.
            setRequest(new VisualSignatureOptions(
                    getFormatForRequest(),
                    params,
                    isAutomatic(),
                    signatureFields == null || signatureFields.isEmpty() ?
                            null :
                            signatureFields.get(SignatureFieldLabel.currentSignatureFieldIndex)
            ));
            // Preferences are saved only on a successful placement; a click outside the page
            // leaves them unchanged and keeps the dialog open.
            this.saveSettings();
            this.closeWindow();
        } else {
            logger.error(app.bundles.StringBundles.errorStrings.visualSignatureOutsideBounds());
            showError(app.bundles.StringBundles.errorStrings.visualSignatureOutsideBounds());
        }
    }

    /**
     * The label's top-left corner must sit inside the page and its far corner must not pass the
     * page edge; the zoom parameter takes no part, because the label's size is already in screen
     * pixels.
     */
    private static boolean isWithinPage(Point p, Rectangle b, double zoom) {
        // A click counts as inside the page only if the field label, at its current on-screen
        // size, fits inside the page.
        return isWithinHorizontalBounds(p.getX(), b.getX(), b.getWidth(), signatureFieldLabel.getWidth()) &&
                isWithinVerticalBounds(p.getY(), b.getY(), b.getHeight(), signatureFieldLabel.getHeight());
    }

    /**
     * A 0.1 pixel margin applies on both sides. Example: left 100, width 600 and label width 170
     * accept x from 100.1 up to 529.9.
     */
    private static boolean isWithinHorizontalBounds(double x, double left, double width, double offset) {
        return x - 0.1 >= left && x + 0.1 + offset <= left + width;
    }

    /**
     * Same test as the horizontal check, applied to the top edge and the label height.
     */
    private static boolean isWithinVerticalBounds(double y, double top, double height, double offset) {
        return y - 0.1 >= top && y + 0.1 + offset <= top + height;
    }

    /**
     * Maps the combo box position to a language: 0 SLOVAK, 1 ENGLISH, 2 CZECH, 3 GERMAN.
     */
    private VisualSignatureFormatType getSelectedFormat() {
        int index = ((VisualSignatureSettingsPanel) getView()).getjComboBoxVisualSignatureInternationalFormat().getSelectedIndex();
        return switch (index) {
            case 0 -> VisualSignatureFormatType.SLOVAK;
            case 1 -> VisualSignatureFormatType.ENGLISH;
            case 2 -> VisualSignatureFormatType.CZECH;
            case 3 -> VisualSignatureFormatType.GERMAN;
            // Any other index, for example -1 when nothing is selected, is logged and treated as
            // SLOVAK.
            default -> {
                logger.error("Nepodarilo sa nastavit jazyk pre vizualny podpis s indexom: " + index);
                yield VisualSignatureFormatType.SLOVAK;
            }
        };
    }

    /**
     * Static because it writes to the static label; any format outside the four languages, such as
     * SHORT, leaves the current text as it is.
     */
    private static void setLabelTextForFormat(VisualSignatureFormatType format) {
        switch (format) {
            case SLOVAK -> signatureFieldLabel.setSignatureFieldLabelText(app.bundles.StringBundles.visualSignatureSettingsBundle.slovakSignatureFieldLabelText());
            case ENGLISH -> signatureFieldLabel.setSignatureFieldLabelText(app.bundles.StringBundles.visualSignatureSettingsBundle.englishSignatureFieldLabelText());
            case CZECH -> signatureFieldLabel.setSignatureFieldLabelText(app.bundles.StringBundles.visualSignatureSettingsBundle.czechSignatureFieldLabelText());
            case GERMAN -> signatureFieldLabel.setSignatureFieldLabelText(app.bundles.StringBundles.visualSignatureSettingsBundle.germanSignatureFieldLabelText());
            default -> {
            }
        }
    }

    /**
     * A cancelled or failed chooser clears the whole image selection. After a successful pick the
     * picture is shown only if the custom image box is already ticked, because loadImageFromFile
     * never ticks it.
     */
    private void chooseImage(JCheckBox customImageEnabledCheckBox, JTextPane pluginVisualSignatureCustomImageURI) {
        File selectedImage = askImageFile();

        if (selectedImage != null) {
            loadImageFromFile(selectedImage, customImageEnabledCheckBox, pluginVisualSignatureCustomImageURI);

            if (customImageEnabledCheckBox.isSelected()) {
                // Decodes the file again with ImageIO for display; imageDocument already holds the
                // raw bytes for signing.
                Image image = readImage(selectedImage);
                signatureFieldLabel.setSignatureFieldLabelImage(image);
                ((VisualSignatureSettingsPanel) getView()).getjCheckBoxVisualSignatureLogo().setSelected(true);
            }
        } else {
            // Clearing also resets the label to the bundled logo or to no picture, depending on
            // the logo box.
            clearImageSelection(customImageEnabledCheckBox, pluginVisualSignatureCustomImageURI);
        }
    }

    /**
     * Modal chooser parented to the view, showing files only.
     */
    private File askImageFile() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(app.bundles.StringBundles.visualSignatureSettingsBundle.visualSignatureImageChooser());
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // The filter lists only files with the png extension; the description text is also "png".
        fileChooser.setFileFilter(new FileNameExtensionFilter("png", "png"));
        int result = fileChooser.showOpenDialog((Component) getView());
        // Returns null for cancel or error, which chooseImage treats as clearing the selection.
        return result == JFileChooser.APPROVE_OPTION ? fileChooser.getSelectedFile() : null;
    }

    /**
     * On success the bytes become imageDocument, the pane shows the name and the model keeps the
     * absolute path, all before anything is saved. Any IOException, including a failure while
     * closing the stream, goes to onImageLoadFailed.
     */
    private void loadImageFromFile(File imageFile, JCheckBox customImageEnabledCheckBox, JTextPane pluginVisualSignatureCustomImageURI) {
        try (FileInputStream stream = new FileInputStream(imageFile)) {
            imageDocument = new InMemoryDocument(stream, imageFile.getName());
            showFileName(imageFile, pluginVisualSignatureCustomImageURI);
            ((VisualSignaturePreferences) this.getModel()).setVisualSignatureCustomImage(imageFile.getAbsolutePath());
        } catch (IOException ex) {
            onImageLoadFailed(customImageEnabledCheckBox, pluginVisualSignatureCustomImageURI);
        }
    }

    private void showFileName(File imageFile, JTextPane pluginVisualSignatureCustomImageURI) {
        pluginVisualSignatureCustomImageURI.setText(imageFile.getName());
    }

    /**
     * Unlike resetCustomImage, this leaves the model's insert flag as it was and clears only the
     * path before saving.
     */
    private void onImageLoadFailed(JCheckBox customImageEnabledCheckBox, JTextPane pluginVisualSignatureCustomImageURI) {
        customImageEnabledCheckBox.setSelected(false);
        pluginVisualSignatureCustomImageURI.setText("");
        ((VisualSignaturePreferences) this.getModel()).setVisualSignatureCustomImage("");
        ((VisualSignaturePreferences) this.getModel()).save();
        logger.error(app.bundles.StringBundles.errorStrings.visualSignatureCouldNotLoadImage());
        showError(app.bundles.StringBundles.errorStrings.visualSignatureCouldNotLoadImage());
    }

    /**
     * Drops imageDocument, clears the pane, path and insert flag, saves the model and then
     * refreshes the label picture.
     */
    private void clearImageSelection(JCheckBox customImageEnabledCheckBox, JTextPane pluginVisualSignatureCustomImageURI) {
        imageDocument = null;
        pluginVisualSignatureCustomImageURI.setText("");
        customImageEnabledCheckBox.setSelected(false);
        ((VisualSignaturePreferences) this.getModel()).setVisualSignatureCustomImage("");
        ((VisualSignaturePreferences) this.getModel()).setInsertCustomImage(false);
        ((VisualSignaturePreferences) this.getModel()).save();
        updateLogoImage();
    }

    /**
     * Shows the bundled logo when the logo box is ticked, otherwise removes any picture from the
     * label.
     */
    private void updateLogoImage() {
        if (((VisualSignatureSettingsPanel) getView()).getjCheckBoxVisualSignatureLogo().isSelected()) {
            signatureFieldLabel.setSignatureFieldLabelImage(SignatureFieldLabel.loadImageFromResources());
        } else {
            signatureFieldLabel.clearSignatureFieldLabelImage();
        }
    }

    /**
     * The slider value is divided by 100 and shifted down by 0.5. Example: 50 gives 1.0, 0 gives
     * 0.5 and 100 gives 1.5; the label size, field size and manual font size are all scaled by
     * this factor.
     */
    public float getSizeFactor() {
        final float baseFactor = 1.0f;
        final float maxValue = 100.0f;
        final float maxSize = 0.5f;
        float value = ((VisualSignatureSettingsPanel) getView()).getjSliderVisualSignatureCustomSize().getValue();
        float sizeIncrement = value / maxValue;
        float factor = baseFactor + sizeIncrement - maxSize;
        return factor;
    }

    /**
     * Returns null for a null or empty path or a missing file; only the missing file is logged.
     */
    private Image loadImage(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            logger.error("Image file not found: " + path);
            return null;
        }
        return readImage(file);
    }

    /**
     * ImageIO.read can also return null when no reader handles the file; callers receive that null
     * as well.
     */
    private Image readImage(File imageFile) {
        try {
            return ImageIO.read(imageFile);
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Despite the name, this returns the label's top-left corner in pane coordinates, truncated to
     * int.
     */
    private Point getMouseLocation() {
        double x = signatureFieldLabel.getX();
        double y = signatureFieldLabel.getY();
        return new Point((int) x, (int) y);
    }

    /**
     * Copies the viewer's bounds for the given page, truncating each coordinate to int.
     */
    private Rectangle getPageBounds(int page) {
        int x = (int) getDocumentViewer().getDocumentBounds(page).getX();
        int y = (int) getDocumentViewer().getDocumentBounds(page).getY();
        int width = (int) getDocumentViewer().getDocumentBounds(page).getWidth();
        int height = (int) getDocumentViewer().getDocumentBounds(page).getHeight();
        return new Rectangle(x, y, width, height);
    }

    /**
     * Converts the label position to unzoomed page units measured from the page's far edges;
     * dividing by zoom times 100 and multiplying by 100 amounts to dividing by zoom.
     */
    private Point toPagePoint(Point componentPoint, Rectangle page, double zoom) {
        // Example: page x 100, width 600, label x 300, label width 170, zoom 1.0 gives |300 - 100
        // - 600 + 170| = 230. This is the gap between the label's right edge and the page's right
        // edge.
        int x = (int) (Math.abs(componentPoint.getX() - page.getX() - page.getWidth() + signatureFieldLabel.getWidth()) / (zoom * 100.0) * 100.0);
        // Example: page y 20, height 800, label y 600, label height 50, zoom 2.0 gives |600 - 20 -
        // 800 + 50| / 2 = 85, the gap below the label in unzoomed units.
        int y = (int) (Math.abs(componentPoint.getY() - page.getY() - page.getHeight() + signatureFieldLabel.getHeight()) / (zoom * 100.0) * 100.0);
        return new Point(x, y);
    }

    /**
     * Maps a PDF field rectangle, whose origin is bottom-left with y pointing up, to the pane
     * position of its top-left corner.
     */
    private Point toComponentPoint(PDRectangle rectangle, Rectangle documentBounds, double zoom) {
        int x = (int) (documentBounds.getX() + rectangle.getLowerLeftX() * zoom);

        // The y axis is flipped: page top plus page height, minus the zoomed lower-left y, minus
        // the zoomed field height. Example: page y 20, height 800, lower-left y 100, field height
        // 50, zoom 1.0 gives 670.
        int y = (int) (documentBounds.getY() +
                documentBounds.getHeight() - (
                rectangle.getLowerLeftY() * zoom) -
                (rectangle.getHeight() * zoom));

        return new Point(x, y);
    }


    /**
     * Builds DSS image parameters for the chosen point: field origin and size, font size, optional
     * custom text and optional image.
     */
    private SignatureImageParameters createSignatureParameters(Point point, int page) {
        SignatureImageParameters signatureParams = new SignatureImageParameters();
        signatureParams.getFieldParameters().setOriginX((float) point.getX());
        signatureParams.getFieldParameters().setOriginY((float) point.getY());
        // The viewer's page number is raised by one here, while moveToSignatureField passes
        // PDFBox's zero-based page index straight to setCurrentPage.
        signatureParams.getFieldParameters().setPage(page + 1);
        // The field keeps the label's base 170 by 50 proportions, scaled by the slider factor; a
        // factor of 1.2 gives 204 by 60.
        signatureParams.getFieldParameters().setWidth(170.0f * getSizeFactor());
        signatureParams.getFieldParameters().setHeight(50.0f * getSizeFactor());
        // In automatic mode the font follows the chosen PDF field's size through calcFontSize; in
        // manual mode it is 8 times the size factor, truncated, so 1.5 gives 12.
        if (this.isAutomatic())
            signatureParams.getTextParameters().getFont().setSize(calcFontSize(this.signatureFields.get(SignatureFieldLabel.currentSignatureFieldIndex).getRectangle().getWidth(),
                this.signatureFields.get(SignatureFieldLabel.currentSignatureFieldIndex).getRectangle().getHeight()));
        else signatureParams.getTextParameters().getFont().setSize((int) (8 * getSizeFactor()));

        if (((VisualSignatureSettingsPanel) getView()).getjCheckBoxVisualSignatureCustomText().isSelected()) {
            signatureParams.getTextParameters().setText(((VisualSignatureSettingsPanel) getView()).getjTextPaneVisualSignatureCustomText().getText());
        }
        // When the logo is wanted but no custom image is ticked, the bundled logo replaces any
        // previously loaded custom image in imageDocument.
        if (!((VisualSignatureSettingsPanel) getView()).getjCheckBoxVisualSignatureCustomImage().isSelected()
            && ((VisualSignatureSettingsPanel) getView()).getjCheckBoxVisualSignatureLogo().isSelected()) {
            imageDocument = new InMemoryDocument(QResources.resourceAsBytesUnchecked("dortara-logo2.png"), "dortara-logo2.png");
        }
        // The image, custom or bundled, is attached only while the logo box is ticked; with it
        // unticked the field carries no picture even if imageDocument is set.
        if (((VisualSignatureSettingsPanel) getView()).getjCheckBoxVisualSignatureLogo().isSelected()) {
            signatureParams.setImage(imageDocument);
        }
        return signatureParams;
    }

    /**
     * Scales the base font size 8 by the smaller ratio of the field to the 170 by 50 base size,
     * and never returns less than 8.
     */
    private static int calcFontSize(float width, float height) {
        int minimalFontSize = 8;
        float widthScale = width / 170.0f;
        float heightScale = height / 50.0f;
        float minScale = Math.min(widthScale, heightScale);
        // Example: a 340 by 100 field gives scales 2 and 2, so 16; a 340 by 50 field gives min(2,
        // 1) = 1, so 8.
        int fontSize = Math.round(minimalFontSize * minScale);
        // Fields smaller than 170 by 50 would round below 8 and are raised back to 8.
        return Math.max(minimalFontSize, fontSize);
    }

    /**
     * The minimalist format overrides the language choice and produces SHORT.
     */
    private VisualSignatureFormatType getFormatForRequest() {
        if (((VisualSignatureSettingsPanel) getView()).getjCheckBoxVisualSignatureMinimalistFormat().isSelected()) {
            return VisualSignatureFormatType.SHORT;
        }
        return getSelectedFormat();
    }

    /**
     * Modal error dialog centred on the view, titled with the bundled error title.
     */
    private void showError(String message) {
        JOptionPane.showMessageDialog((Component) getView(), message, app.bundles.StringBundles.errorStrings.title(), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Both listeners keep the split divider at 70 percent. Resizing the document pane re-anchors
     * the label to the current page's origin and forces manual mode.
     */
    private void addResizeListeners() {
        ((VisualSignatureSettingsPanel) getView()).getSplitPane().getRightComponent().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                ((VisualSignatureSettingsPanel) getView()).getSplitPane().setDividerLocation(0.7);
            }

        });
        // Any resize of the document pane ends automatic mode, so a field chosen before the resize
        // is no longer tracked.
        documentPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                Point docLocation = getDocumentViewer().getDocumentBounds(getDocumentViewer().getCurrentPageNumber()).getLocation();
                float zoom = getDocumentViewer().getZoom();
                float sizeFactor = getSizeFactor();
                signatureFieldLabel.adjustSignatureFieldLocationAndSize(docLocation, zoom, sizeFactor);
                // switchToManual also reinstalls the drag handlers, which the disable step
                // removed.
                switchToManual();
            }
        });
    }

    /**
     * Disposes the window holding the view; if the view is not in a window, nothing happens.
     */
    private void closeWindow() {
        Window window = SwingUtilities.getWindowAncestor((Component) this.getView());
        if (window != null) {
            window.dispose();
        }
    }

    /**
     * Higher layer numbers are drawn above lower ones, so the label stays on top of the ghost
     * overlay, which stays on top of the viewer.
     */
    private JLayeredPane createDocumentPane(DocumentViewerPanel documentViewer, JLabel ghostLabel, JLabel signatureFieldLabel) {
        // The custom doLayout fills the pane with the viewer and the ghost overlay but leaves the
        // label's bounds alone, so its dragged position survives relayouts.
        JLayeredPane documentPane = new JLayeredPane() {
            @Override
            public void doLayout() {
                layoutViewer();
                layoutBackground();
                // Each layout pass also resets the split divider to 70 percent of the split pane.
                adjustDivider();
            }

            private void layoutViewer() {
                documentViewer.setBounds(0, 0, getWidth(), getHeight());
            }

            private void layoutBackground() {
                ghostLabel.setBounds(0, 0, getWidth(), getHeight());
            }

            private void adjustDivider() {
                ((VisualSignatureSettingsPanel) getView()).getSplitPane().setDividerLocation(0.7);
            }
        };
        // Integer constraints select the layer
        documentPane.add(documentViewer, Integer.valueOf(0));
        // The ghost overlay covers the whole pane on layer 1, between the viewer and the label.
        documentPane.add(ghostLabel, Integer.valueOf(1));
        // Layer 2 puts the draggable label above everything else.
        documentPane.add(signatureFieldLabel, Integer.valueOf(2));
        return documentPane;
    }

    /**
     * The label starts at the pane origin with its 170 by 50 base size multiplied by the viewer
     * zoom; at zoom 1.5 it becomes 255 by 75 pixels.
     */
    private static SignatureFieldLabel createSignatureFieldLabel(DocumentViewerPanel documentViewer) {
        SignatureFieldLabel signatureFieldLabel = new SignatureFieldLabel(170, 50, 0.1);
        signatureFieldLabel.setOpaque(true);
        signatureFieldLabel.setSize((int) (170.0f * documentViewer.getZoom()), (int) (50.0f * documentViewer.getZoom()));
        signatureFieldLabel.setLocation(0, 0);
        // Dashed black one-pixel border so the field outline shows over the page.
        signatureFieldLabel.setBorder(BorderFactory.createDashedBorder(Color.BLACK, 1, 3, 2, false));
        return signatureFieldLabel;
    }

    /**
     * Adds a press, release and drag handler to the label each time it is called;
     * disableManualMode removes them, so the two calls must stay paired to avoid duplicate
     * handlers.
     */
    private void addMouseHandlers() {
        signatureFieldLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    signatureFieldLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    // Event coordinates are relative to the label, so this centres the label on
                    // the pointer. Example: label at (200,300), 170 by 50, pressed at (10,10)
                    // moves to (125,285).
                    signatureFieldLabel.setLocation(signatureFieldLabel.getX() + e.getX() - signatureFieldLabel.getWidth() / 2, signatureFieldLabel.getY() + e.getY() - signatureFieldLabel.getHeight() / 2);
                }
            }

            // On release the cursor is restored and the label is resized after the current event
            // finishes.
            @Override
            public void mouseReleased(MouseEvent e) {
                signatureFieldLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                // Zoom and size factor are read at release time and captured by the deferred task.
                float zoom = getDocumentViewer().getZoom();
                float sizeFactor = getSizeFactor();
                // Ensure UI updates are done on the EDT
                SwingUtilities.invokeLater(() -> {
                    signatureFieldLabel.adjustSignatureFieldSize(zoom, sizeFactor);
                    signatureFieldLabel.revalidate();
                    signatureFieldLabel.repaint();
                });
            }
        });

        signatureFieldLabel.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    // Same centring as on press, repeated on each drag event so the label follows
                    // the pointer.
                    signatureFieldLabel.setLocation(signatureFieldLabel.getX() + e.getX() - signatureFieldLabel.getWidth() / 2, signatureFieldLabel.getY() + e.getY() - signatureFieldLabel.getHeight() / 2);
                    // Refreshes the split pane's left component after the move.
                    SwingUtilities.invokeLater(() -> {
                        ((VisualSignatureSettingsPanel) getView()).getSplitPane().getLeftComponent().revalidate();
                        ((VisualSignatureSettingsPanel) getView()).getSplitPane().getLeftComponent().repaint();
                    });
                }
            }
        });
    }

    /**
     * Read by the caller after the dialog closes; null if no valid placement was made.
     */
    protected VisualSignatureOptions getRequest() {
        return signatureRequest;
    }

    private void setRequest(VisualSignatureOptions signatureRequest) {
        this.signatureRequest = signatureRequest;
    }

    public DocumentViewerPanel getDocumentViewer() {
        return documentViewer;
    }

    public void setDocumentViewer(DocumentViewerPanel documentViewer) {
        this.documentViewer = documentViewer;
    }

    public void setDocumentContext(DocumentHolder documentContext) {
        this.documentContext = documentContext;
    }

    public DocumentHolder getDocumentContext() {
        return documentContext;
    }

    /**
     * Static access to the shared label for code outside this controller.
     */
    public static SignatureFieldLabel getSignatureFieldLabel() {
        return signatureFieldLabel;
    }

    /**
     * Automatic mode is defined solely by the state of the panel's automatic checkbox.
     */
    private boolean isAutomatic() {
        return ((VisualSignatureSettingsPanel) getView()).getjCheckBoxVisualSignatureAutomatic().isSelected();
    }

    /**
     * Reads the signature fields from the document the viewer holds. With none found it warns,
     * unticks automatic and returns to manual mode. Otherwise it may show the tutorial, jumps to
     * the first field and locks the label against dragging.
     */
    private void startAutomaticMode() {
        // Because findSignatureFields returns a list it already has, only the first automatic
        // start actually parses the document.
        this.signatureFields = this.findSignatureFields(this.createSampleDocument());
        if (this.signatureFields.isEmpty()) {
            this.showNoFieldsWarning();
            ((VisualSignatureSettingsPanel) this.getView()).getjCheckBoxVisualSignatureAutomatic().setSelected(false);
            this.switchToManual();
        } else {
            // The tutorial opens only while the saved preference allows it; saveSettings later
            // stores the tip window's answer.
            if (((VisualSignaturePreferences) this.getModel()).showTutorialWindow)
                this.automaticTutorial = this.createAutomaticTutorial();
            // The index is static on SignatureFieldLabel, so it is shared with any other code that
            // reads it.
            SignatureFieldLabel.currentSignatureFieldIndex = 0;
            this.moveToSignatureField(this.signatureFields.get(SignatureFieldLabel.currentSignatureFieldIndex));
            disableManualMode();
        }
    }

    /**
     * Builds a tip window with an animated tutorial and three navigation hints with icons, and
     * shows it over the view's parent window.
     */
    public TipWindow createAutomaticTutorial() {
        SignatureFieldData data = new SignatureFieldData(
                "/tutorial/visualSignatureAutomatic.gif",
                List.of(
                        new SignatureField("Použite koliesko myši na presúvanie sa medzi podpisovými poliami.", "/tutorial/mouse-scroll.png"),
                        new SignatureField("Použite klávesu TAB na presúvanie sa medzi podpisovými poliami.", "/tutorial/tab-key.png"),
                        new SignatureField("Použite touchpad na presúvanie sa medzi podpisovými poliami.", "/tutorial/two-finger-scroll.png")
                )
        );

        return new TipWindow(new TipPanel(data))
                .showInWindow(UiUtils.getParentWindow((Component) this.getView()));
    }

    /**
     * Copies the viewer's current document bytes and name into an in-memory DSS document for
     * PDFBox to read.
     */
    private DSSDocument createSampleDocument() {
        Document2 doc = DocumentViewerHolder.getDocument();
        return new InMemoryDocument(doc.getData(), doc.getName2());
    }

    /**
     * Modal warning over the parent window, shown when the document has no unsigned signature
     * field.
     */
    private void showNoFieldsWarning() {
        JOptionPane.showMessageDialog(UiUtils.getParentWindow((Component) this.getView()), "Dokument neobsahuje žiadne voľné podpisové pole!", "Upozornenie!", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Moves to the next field without wrapping: with 3 fields at index 2 the call does nothing. A
     * missing or empty list is ignored.
     */
    public void nextSignatureField() {
        if (this.signatureFields == null || this.signatureFields.isEmpty()) return;
        if (SignatureFieldLabel.currentSignatureFieldIndex < this.signatureFields.size() - 1) {
            SignatureFieldLabel.currentSignatureFieldIndex++;
            this.moveToSignatureField(this.signatureFields.get(SignatureFieldLabel.currentSignatureFieldIndex));
        }
    }

    /**
     * Moves to the previous field without wrapping; at index 0 nothing changes.
     */
    public void previousSignatureField() {
        if (this.signatureFields == null || this.signatureFields.isEmpty()) return;
        if (SignatureFieldLabel.currentSignatureFieldIndex > 0) {
            SignatureFieldLabel.currentSignatureFieldIndex--;
            this.moveToSignatureField(this.signatureFields.get(SignatureFieldLabel.currentSignatureFieldIndex));
        }
    }

    /**
     * Logs the field's PDF rectangle with a one-based page number, switches the viewer to that
     * page and defers placing the label.
     */
    private void moveToSignatureField(SignatureFieldInfo signatureField) {
        PDRectangle rectangle = signatureField.getRectangle();
        int pageIndex = signatureField.getPageIndex();
        float x = rectangle.getLowerLeftX();
        float y = rectangle.getLowerLeftY();
        float width = rectangle.getWidth();
        float height = rectangle.getHeight();
        logger.info("Signature field location on page {}: x={}, y={}, width={}, height={}", pageIndex + 1, x, y, width, height);
        // Zoom is captured now and reused later in the deferred placement.
        float zoom = getDocumentViewer().getZoom();
        // The page is switched first and the bounds are taken from the target page, so the
        // target point is computed against that page's position.
        getDocumentViewer().setCurrentPage(pageIndex);
        // Ensure UI updates are done on the EDT
        SwingUtilities.invokeLater(() ->
            applyFieldGeometry(toComponentPoint(rectangle, getPageBounds(pageIndex), zoom), zoom, width, height)
        );
    }

    /**
     * Moves the label to the computed pane point and sizes it from the field's PDF width and
     * height at the given zoom, ignoring the slider factor.
     */
    private void applyFieldGeometry(Point componentPoint, float zoom, float width, float height) {
        signatureFieldLabel.adjustSignatureFieldLocation(componentPoint);
        // Width and height are truncated to int here, so a 170.6 wide field is passed as 170.
        signatureFieldLabel.adjustSignatureFieldSize(zoom, (int) width, (int) height);

        signatureFieldLabel.revalidate();
        signatureFieldLabel.repaint();
    }

    /**
     * Calling disable first removes any existing handlers, so the following enable adds exactly
     * one set of them.
     */
    private void switchToManual() {
        this.disableManualMode();
        this.enableManualMode();
    }

    /**
     * Unticks automatic, re-enables the label, ghost lines and size slider, restores the
     * slider-based size and reinstalls the drag handlers.
     */
    private void enableManualMode() {
        ((VisualSignatureSettingsPanel) this.getView()).getjCheckBoxVisualSignatureAutomatic().setSelected(false);
        signatureFieldLabel.enableSignatureField();
        ghostLabel.enableLeadingLinesInGhostLabel();
        ((VisualSignatureSettingsPanel) this.getView()).getjSliderVisualSignatureCustomSize().setEnabled(true);
        signatureFieldLabel.adjustSignatureFieldSize(this.getDocumentViewer().getZoom(), this.getSizeFactor());
        addMouseHandlers();
    }

    /**
     * Every mouse, motion and wheel listener on the label is removed, not only those from
     * addMouseHandlers, which leaves the label inert in automatic mode.
     */
    private void disableManualMode() {
        signatureFieldLabel.disableSignatureField();
        ghostLabel.disableLeadingLinesInGhostLabel();
        ((VisualSignatureSettingsPanel) this.getView()).getjSliderVisualSignatureCustomSize().setEnabled(false);
        for (MouseListener listener : signatureFieldLabel.getMouseListeners())
            signatureFieldLabel.removeMouseListener(listener);
        for (MouseMotionListener listener : signatureFieldLabel.getMouseMotionListeners())
            signatureFieldLabel.removeMouseMotionListener(listener);
        for (MouseWheelListener listener : signatureFieldLabel.getMouseWheelListeners())
            signatureFieldLabel.removeMouseWheelListener(listener);
    }

    /**
     * Parses the document with PDFBox and collects each signature field that has no signature yet,
     * together with its first widget's rectangle and page index. An IOException is logged and
     * yields an empty list.
     */
    public List<SignatureFieldInfo> findSignatureFields(DSSDocument document) {
        // A list from an earlier call is returned as is, and the document argument is then
        // ignored.
        if (this.signatureFields != null) return this.signatureFields;
        // The whole stream is read into memory before PDFBox loads it; both the stream and the
        // PDDocument close when the block ends.
        try (var inputStream = document.openStream(); PDDocument pdDocument = Loader.loadPDF(inputStream.readAllBytes())) {
            var fields = pdDocument.getSignatureFields();

            if (fields == null || fields.isEmpty()) {
                return new ArrayList<>();
            }

            List<SignatureFieldInfo> signatureFields = new ArrayList<>();

            for (var field : fields) {
                // Fields that already hold a signature are skipped, so only free fields are
                // offered.
                if (field.getSignature() == null) {
                    // Only the first widget of each field is used for its position and page.
                    PDAnnotationWidget widget = field.getWidgets().get(0);
                    PDRectangle rect = widget.getRectangle();
                    // indexOf returns -1 if the widget's page is not among the document's pages; a
                    // widget without its optional page reference is looked up on the pages instead.
                    int pageIndex = widget.getPage() == null ? -1 : pdDocument.getPages().indexOf(widget.getPage());
                    if (pageIndex < 0) {
                        pageIndex = findWidgetPageIndex(pdDocument, widget);
                    }

                    String fieldName = field.getFullyQualifiedName();
                    SignatureFieldInfo signatureFieldInfo = new SignatureFieldInfo(fieldName, rect, pageIndex);
                    signatureFields.add(signatureFieldInfo);
                }
            }

            // Both branches return a list of the collected fields; when nothing was collected, a
            // new empty list is returned.
            return signatureFields.isEmpty() ? new ArrayList<>() : signatureFields;

        } catch (IOException e) {
            // Read errors do not propagate; callers see an empty list and startAutomaticMode shows
            // the no-fields warning.
            logger.error("Error reading signature fields: {}", e.getMessage(), e);
            return new ArrayList<>();
        }
    }

    /**
     * Scans each page's annotations for the widget by identity of the underlying COS object,
     * returning the zero-based page index or -1 when no page holds it.
     */
    private static int findWidgetPageIndex(PDDocument pdDocument, PDAnnotationWidget widget) throws IOException {
        int index = 0;
        for (PDPage page : pdDocument.getPages()) {
            for (PDAnnotation annotation : page.getAnnotations()) {
                // Identity comparison, not equals, matches the very same dictionary object as the
                // widget.
                if (annotation.getCOSObject() == widget.getCOSObject()) {
                    return index;
                }
            }
            index++;
        }
        return -1;
    }

    /**
     * Model factory hook of the MVC base class; it delegates to createModel with the view cast to
     * the settings panel.
     */
    @Override
    protected ObservableModel buildModel(ControlledView view) {
        return createModel((VisualSignatureSettingsPanel) view);
    }
}
