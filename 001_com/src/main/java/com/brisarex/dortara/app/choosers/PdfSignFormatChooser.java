/*
 * Decides which signature container type a PDF is signed into: ASiC-E with CAdES, PAdES, or ASiC-E
 * with XAdES. `choosePdfSignFormat` first reads the stored preference, an index into
 * `ProcessingMode.ALL_MODES`. Any stored mode other than ASK is converted and returned without a
 * dialog. Otherwise it shows this chooser, whose radio buttons come from
 * `PdfSignFormatChooserPanel`. On confirmation `onPost` stores either the selected mode, when the
 * memorise checkbox is ticked, or ASK, so the dialog appears again next time.
 */
package com.brisarex.dortara.app.choosers;

import app.enums.ProcessingMode;
import app.enums.SignatureContainerType;
import app.ui.Services;

import com.brisarex.common.QConstants;
import com.brisarex.components.actionspanel.ActionsPanel;
import com.brisarex.components.actionspanel.ActionsSubpanelInterface;
import com.brisarex.components.choosers.AbstractChooser;
import com.brisarex.dortara.app.Startup;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;

import java.awt.Color;
import java.awt.Window;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class PdfSignFormatChooser extends AbstractChooser<PdfSignFormatChooserPanel, SignatureContainerType> {

    protected final ActionsSubpanelInterface.Action memorizeSelectionAction;

    /**
     * Each radio click reports through `onChooseValue`, and the final call in this constructor
     * reports the initial state, before any radio is clicked.
     */
    public PdfSignFormatChooser(Predicate chooserPredicate) {
        super(new PdfSignFormatChooserPanel(), app.bundles.StringBundles.settingsBundle.pdfSignFormat(), UiUtils.GoldenRatio.goldenSizeDefault(492), chooserPredicate);
        memorizeSelectionAction = new ActionsSubpanelInterface.Action(app.common.strings.StringBundles.actions.memoizeSelection());
        // Relabels the inherited post action as proceed.
        postAction.putValue(Action.NAME, app.common.strings.StringBundles.actions.proceed());
        getChooserComponent().getCadesRadio().addActionListener(e -> onChooseValue());
        getChooserComponent().getPadesRadio().addActionListener(e -> onChooseValue());
        getChooserComponent().getXadesRadio().addActionListener(e -> onChooseValue());        
        onChooseValue();
    }

    @Override
    public List<ActionsSubpanelInterface.Action> getActions() {
        // The memorise action comes first, matching `WIZARD_LEFT_CHECKBOX`, which puts a checkbox
        // on the left of the wizard buttons.
        return ImmutableList.of(memorizeSelectionAction, postAction);
    }

    public PdfSignFormatChooser() {
        this(Predicates.alwaysTrue());
    }

    @Override
    public Optional<ImageIcon> getIcon() {
        return Optional.of(Services.icons.zepFormatIcon32());
    }

    @Override
    public Color getBackground() {
        return QConstants.WHITE;
    }

    @Override
    protected void onPost() {
        ProcessingMode mode;
        // Without the memorise checkbox, every branch below falls through to ASK, whichever radio
        // is selected.
        boolean memorize = memorizeSelectionAction.asCheckbox().isSelected();
        if (memorize && getChooserComponent().getCadesRadio().isSelected()) {
            // CADES
            mode = ProcessingMode.ASICE_CADES;
        } else if (memorize && getChooserComponent().getPadesRadio().isSelected()) {
            // PADES
            mode = ProcessingMode.PADES;
        } else if (memorize && getChooserComponent().getXadesRadio().isSelected()) {
            // Xades
            mode = ProcessingMode.ASICE_XADES;
        } else {
            mode = ProcessingMode.ASK;
        }
        // The mode is stored by its position in `ALL_MODES`, and `choosePdfSignFormat` reads it
        // back by the same position, so that list's order defines what saved preferences mean.
        AppSettingsAccessor.getUserPreferences().getCommonSettings().setPdfSignatureFormat(ProcessingMode.ALL_MODES.indexOf(mode));
        AppSettingsAccessor.saveUserPreferences();
    }

    @Override
    public ActionsPanel.LAYOUT_TYPE getLayoutType() {
        return ActionsPanel.LAYOUT_TYPE.WIZARD_LEFT_CHECKBOX;
    }

    @Override
    protected SignatureContainerType getChoosedValue() {
        // Returns null when no radio is selected.
        if (getChooserComponent().getCadesRadio().isSelected()) {
            // CAdES
            return SignatureContainerType.ASICE_CADES;
        } else if (getChooserComponent().getPadesRadio().isSelected()) {
            // PAdES
            return SignatureContainerType.PADES;
        } else if (getChooserComponent().getXadesRadio().isSelected()) {
            // Xades
            return SignatureContainerType.ASICE_XADES;
        }
        return null;
    }

    public static Optional<SignatureContainerType> choosePdfSignFormat(Window parent) {
        int sel = AppSettingsAccessor.getUserPreferences().getCommonSettings().getPdfSignatureFormat();
        // `fromNullable` turns a null entry in `ALL_MODES` into an absent value, and that path
        // leads to the dialog just like ASK.
        Optional<ProcessingMode> mode = Optional.fromNullable(ProcessingMode.ALL_MODES.get(sel));
        if (mode.isPresent() && !mode.get().equals(ProcessingMode.ASK)) {
            return Optional.of(pdfSignFormat_to_signFormat(mode.get()));
        } else {
            return new PdfSignFormatChooser().choose(parent, false);
        }
    }

    /**
     * Callers pass only non-ASK modes, which is why ASK is rejected here. Any mode outside the
     * three supported ones also throws.
     */
    private static SignatureContainerType pdfSignFormat_to_signFormat(ProcessingMode mode) {
        if (ProcessingMode.ASK.equals(mode)) {
            throw new DortaRaRuntimeException("Ask je neplatna volba.");
        } else if (ProcessingMode.ASICE_CADES.equals(mode)) {
            return SignatureContainerType.ASICE_CADES;
        } else if (ProcessingMode.PADES.equals(mode)) {
            return SignatureContainerType.PADES;
        } else if (ProcessingMode.ASICE_XADES.equals(mode)) {
            return SignatureContainerType.ASICE_XADES;
        } else {
            throw new DortaRaRuntimeException("Neplatná voľba. Povolené sú asice_cades, asice_xades, pades.");
        }
    }

    /**
     * A manual run: initialises the core, then prints the result of the preference-or-dialog
     * lookup with no parent window.
     */
    public static void main(String[] args) {
        Startup.initCore();
        System.out.println("aaaa = " + PdfSignFormatChooser.choosePdfSignFormat(null));
    }
}
