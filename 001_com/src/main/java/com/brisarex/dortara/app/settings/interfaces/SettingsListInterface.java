package com.brisarex.dortara.app.settings.interfaces;

import app.documents.Document2;
import com.brisarex.components.mvcpattern.ObservableModel;

import java.util.List;

/**
 * Model for a file-based value list, with allowed values and the current selection.
 */
public interface SettingsListInterface extends ObservableModel {
    public String getFilePath();
    public String getFileName();
    public String getFileExtension();
    public List<String> getAllowedValues();
    public List<String> getSelectedValues();
    /**
     * Adds a document; refresh() reloads it.
     */
    public void addDocument(Document2 document2);
    public void refresh();
    /**
     * Makes the document the one the list is tied to.
     */
    public void addFile(Document2 document);
}
