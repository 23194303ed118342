/*
 * Bridges a table of UI models to a list of XSD items kept in the user preferences. Subclasses
 * supply the item list, factories and converters in both directions. They also supply a group key
 * that must be unique and an identifier that links a model to its item. Each change reloads the
 * preferences, edits the item list and saves the preferences.
 */
package com.brisarex.dortara.app.settings.models;

import app.bundles.StringBundles;
import com.brisarex.components.mvcpattern.Identifiable;
import com.brisarex.components.table.models.AbstractTableModel;
import com.brisarex.dortara.app.settings.generated.UserPreferences;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.google.common.base.Objects;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;

import java.util.List;
import java.util.stream.Collectors;

public abstract class AbstractTableSettingsModel<Model extends Identifiable, XsdModel> extends AbstractTableModel<Model> {
    protected UserPreferences preferences;

    protected final void loadPreferences() {
        preferences = AppSettingsAccessor.getUserPreferences();
    }

    protected final void savePreferences(){
        AppSettingsAccessor.saveUserPreferences();
    }


    public AbstractTableSettingsModel() {
        loadPreferences();
    }

    @Override
    protected List<Model> loadModels() {
        // Each XSD item is converted into a fresh model from createNewModel; toModel may return
        // null to leave an item out.
        return getXsdItems().stream()
                .map(s -> toModel(s, createNewModel()))
                .filter(Predicates.notNull())
                .collect(Collectors.toList());
    }

    @Override
    protected boolean deleteModel(Model model) {
        loadPreferences();
        List<XsdModel> items = getXsdItems();
        // Removes the item whose identifier equals the model's; Iterables.find without a default
        // throws NoSuchElementException when none matches, and then nothing is saved.
        items.remove(Iterables.find(items, s -> Objects.equal(getIdentifier(model), getXsdIdentifier(s)) ));
        savePreferences();
        return true;
    }

    @Override
    protected Model createModel(Model model) {
        loadPreferences();
        // The duplicate check runs against the rows the table currently holds, not against the
        // freshly loaded preferences.
        if(Iterables.any(getModels(), c -> Objects.equal(getGroup(c), getGroup(model)))) {
            throw new DortaRaUserException(app.bundles.StringBundles.infoStrings.itemDuplicityErrorMessage());
        }
        XsdModel xsdModel = toXsdModel(model, createXsdModel());
        getXsdItems().add(xsdModel);
        savePreferences();
        // The stored item is converted back into the same model, so values set during conversion
        // show in the returned row.
        return toModel(xsdModel, model);
    }

    @Override
    protected Model updateModel(Model model) {
        loadPreferences();
        // A group clash counts only against other rows: with A (group x, id 1) and B (group y, id
        // 2), changing B to x throws, while saving A with x again passes.
        if(Iterables.any(getModels(), c -> Objects.equal(getGroup(c), getGroup(model)) && !Objects.equal(getIdentifier(c), getIdentifier(model)))) {
            throw new DortaRaUserException(app.bundles.StringBundles.infoStrings.itemDuplicityErrorMessage());
        }
        // The matching item is updated in place, so it keeps its position in the list.
        toXsdModel(model, Iterables.find(getXsdItems(), s -> Objects.equal(getIdentifier(model), getXsdIdentifier(s))));
        savePreferences();
        return model;
    }

    protected abstract List<XsdModel> getXsdItems();
    protected abstract Model createNewModel();
    protected abstract XsdModel createXsdModel();

    protected abstract Model toModel(XsdModel xsdModel, Model model);
    public abstract XsdModel toXsdModel(Model model, XsdModel xsdModel);

    protected abstract String getGroup(Model model);
    protected abstract String getIdentifier(Model model);
    protected abstract String getXsdIdentifier(XsdModel model);

    public abstract List<String> getOrder();
    public abstract void setOrder(List<String> orders);
}
