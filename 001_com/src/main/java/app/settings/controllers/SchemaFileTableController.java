/*
 * Manages a file-backed table of XML form settings entries built from XSD and XSLT documents.
 * Importing a document goes through createItem into createSettingsEntry. That method checks the
 * extension, asks the user for a URI and builds an XsdModel or XsltModel carrying that location.
 * Exporting writes an entry's raw data bytes to the chosen file. The constructor installs a data
 * source that labels each entry by its name and offers the XML schema chooser's file filters, and
 * setDetailsController links row selection to an XmlFormsDetailsController.
 */
package app.settings.controllers;

import com.brisarex.components.mvcpattern.ObservableModel;
import com.brisarex.components.table.TableMvcControllerForFiles;
import com.brisarex.dortara.app.choosers.UriChooser;
import com.brisarex.dortara.app.settings.interfaces.EntitySettingsInterface;
import com.brisarex.dortara.app.settings.models.XsdModel;
import com.brisarex.dortara.app.settings.models.XsltModel;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.brisarex.dortara.qsigncommons.file.QFileNames;
import com.brisarex.dortara.qsigncommons.file.QFiles;
import com.brisarex.dortara.xml.XsltUtils;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import app.documents.Document2;
import app.filechooser.XmlSchemaFileChooser;
import app.signing4.ExtensionFilterSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SchemaFileTableController extends TableMvcControllerForFiles {

    private static final Logger log = LogManager.getLogger(SchemaFileTableController.class);

    public SchemaFileTableController() {
        setDataModel(new ExtensionFilterSource<EntitySettingsInterface>() {
            @Override
            public String describe(EntitySettingsInterface item) {
                return item.getName();
            }

            @Override
            public List<FileFilter> getFileFilters() {
                return XmlSchemaFileChooser.getInstance().getFileFilters();
            }
        });
    }

    protected EntitySettingsInterface createSettingsEntry(Document2 document) {
        // The extension is lower-cased, so for example schema.XSD is matched as xsd.
        String extension = QFileNames.getExtension(document.getName2()).toLowerCase();
        // Other extensions are rejected before the URI prompt, so the user is never asked for a
        // location for an unusable file; the message names the pattern, e.g. *.xml.
        if (!ImmutableSet.of("xsd", "xslt").contains(extension)) {
            throw new DortaRaUserException(String.format(app.bundles.StringBundles.errorStrings.notSupportedFile(), "*." + extension));
        }
        Optional<String> selectedUri = UriChooser.chooseUri(null);
        if (selectedUri.isPresent()) {
            switch (extension) {
                case "xsd":
                    XsdModel xsdModel = XsdModel.fromDocument(document);
                    xsdModel.setLocation(selectedUri.get());
                    return xsdModel;
                case "xslt":
                    XsltModel xsltModel = XsltModel.fromDocument(document);
                    xsltModel.setLocation(selectedUri.get());
                    // XSLT entries also record the output method read from the stylesheet's own
                    // bytes.
                    xsltModel.setTransformType(XsltUtils.getXsltOutputMethod(document.getData()));
                    return xsltModel;
                // Only xsd and xslt pass the set check above, so this branch repeats the same
                // unsupported-file error.
                default:
                    throw new DortaRaUserException(String.format(app.bundles.StringBundles.errorStrings.notSupportedFile(), "*." + extension));
            }
        } else {
            // Without a chosen URI no entry is created and the user gets an error instead.
            throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.xmlFormUriNotSelected());
        }
    }

    protected void exportSettings(EntitySettingsInterface entity, File file) {
        byte[] data = entity.getData();
        QFiles.saveByteData_unchecked(data, file.getAbsolutePath());
    }

    @Override
    protected void exportItem(ObservableModel model, File outputFile) {
        // The cast relies on every row being an EntitySettingsInterface, as produced by
        // createItem.
        EntitySettingsInterface entity = (EntitySettingsInterface) model;
        exportSettings(entity, outputFile);
    }

    /**
     * The details view follows the selected row.
     */
    public void setDetailsController(XmlFormsDetailsController detailsController) {
        // The details controller receives each selection through its selectionChanged method,
        // which feeds applySelection.
        setSelectionListener(detailsController);
    }

    @Override
    protected ObservableModel createItem(Document2 document) {
        // Exceptions from the extension check and the URI step propagate to the caller unchanged.
        return createSettingsEntry(document);
    }
}
