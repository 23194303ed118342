/*
 * Holds the user's visual-signature settings in public fields, loaded from and saved to the
 * VisualSignatureXsdModel section of the inherited preferences. The no-argument constructor loads
 * them. Passing false leaves every field null, so values can come from the setters or
 * copySettings. save builds a new section from the current fields, installs it, then runs the base
 * save. copySettings moves all seven values between any two VisualSignatureSettings.
 */
package com.brisarex.dortara.app.implementations.models;

import com.brisarex.dortara.app.interfaces.models.VisualSignatureSettings;
import com.brisarex.dortara.app.settings.generated.UserPreferences;
import com.brisarex.dortara.app.settings.models.AbstractPreferencesModel;

public class VisualSignaturePreferences extends AbstractPreferencesModel implements VisualSignatureSettings {
	// Custom settings
	public Integer visualSignatureCustomSize;
	public String visualSignatureCustomText;
	public String visualSignatureCustomImage;
	public Boolean insertCustomText;
	public Boolean insertCustomImage;
	public Integer internationalFormatIndex;
	public Boolean showTutorialWindow;

	public VisualSignaturePreferences() {
		this(true);
	}

	/**
	 * When load is false nothing is read, and all seven fields stay null until they are set.
	 */
	public VisualSignaturePreferences(boolean load) {
		if (load) {
			try {
				// The preferences field comes from AbstractPreferencesModel. Each field reads the
				// same section again.
				visualSignatureCustomSize = preferences.getVisualSignatureXsdModel().getVisualSignatureCustomSize();
				visualSignatureCustomText = preferences.getVisualSignatureXsdModel().getVisualSignatureCustomText();
				visualSignatureCustomImage = preferences.getVisualSignatureXsdModel().getVisualSignatureCustomImage();
				insertCustomText = preferences.getVisualSignatureXsdModel().isInsertCustomText();
				insertCustomImage = preferences.getVisualSignatureXsdModel().isInsertCustomImage();
				internationalFormatIndex = preferences.getVisualSignatureXsdModel().getVisualSignatureInternationalFormatIndex();
				showTutorialWindow = preferences.getVisualSignatureXsdModel().isShowTutorialWindowForAutomaticInsertVisualSignature();
			} catch (NullPointerException e) {
				visualSignatureCustomSize = 0;
				visualSignatureCustomText = "";
				visualSignatureCustomImage = "";
				insertCustomText = false;
				insertCustomImage = false;
				internationalFormatIndex = 0;
				showTutorialWindow = true;
			}

		}
	}

	/**
	 * Copies all seven values from src into trgt, mutating trgt, and returns trgt so calls can be
	 * chained. Object values such as the text are copied by reference, and nulls pass through as
	 * they are.
	 */
	public static VisualSignatureSettings copySettings(VisualSignatureSettings src, VisualSignatureSettings trgt) {
		trgt.setVisualSignatureCustomSize(src.getVisualSignatureCustomSize());
		trgt.setVisualSignatureCustomText(src.getVisualSignatureCustomText());
		trgt.setVisualSignatureCustomImage(src.getVisualSignatureCustomImage());
		trgt.setInsertCustomText(src.isInsertCustomText());
		trgt.setInsertCustomImage(src.isInsertCustomImage());
		trgt.setInternationalFormatIndex(src.getInternationalFormatIndex());
		trgt.setShowTutorialWindow(src.isShowTutorialWindow());

		return trgt;
	}

	@Override
	public void save() {
		// A new section is built each time, so the stored section is replaced rather than edited.
		UserPreferences.VisualSignatureXsdModel visualSignatureXsdModel = new UserPreferences.VisualSignatureXsdModel();
		visualSignatureXsdModel.setVisualSignatureCustomSize(visualSignatureCustomSize);
		visualSignatureXsdModel.setVisualSignatureCustomText(visualSignatureCustomText);
		visualSignatureXsdModel.setVisualSignatureCustomImage(visualSignatureCustomImage);
		visualSignatureXsdModel.setInsertCustomText(insertCustomText);
		visualSignatureXsdModel.setInsertCustomImage(insertCustomImage);
		visualSignatureXsdModel.setVisualSignatureInternationalFormatIndex(internationalFormatIndex);
		visualSignatureXsdModel.setShowTutorialWindowForAutomaticInsertVisualSignature(showTutorialWindow);
		// The new section is put into preferences before the base save runs, so that save already
		// sees the current values.
		preferences.setVisualSignatureXsdModel(visualSignatureXsdModel);
		super.save();
	}

	/**
	 * Getters & Setters
	 */
	@Override
	public Integer getVisualSignatureCustomSize() {
		return visualSignatureCustomSize;
	}

	@Override
	public String getVisualSignatureCustomText() {
		return visualSignatureCustomText;
	}

	@Override
	public String getVisualSignatureCustomImage() {
		return visualSignatureCustomImage;
	}

	@Override
	public Boolean isInsertCustomText() {
		return insertCustomText;
	}

	@Override
	public Boolean isInsertCustomImage() {
		return insertCustomImage;
	}

	@Override
	public Integer getInternationalFormatIndex() {
		return internationalFormatIndex;
	}

	@Override
	public Boolean isShowTutorialWindow() {
		return showTutorialWindow;
	}

	@Override
	public void setVisualSignatureCustomSize(Integer visualSignatureCustomSize) {
		this.visualSignatureCustomSize = visualSignatureCustomSize;
	}

	@Override
	public void setVisualSignatureCustomText(String visualSignatureCustomText) {
		this.visualSignatureCustomText = visualSignatureCustomText;
	}

	@Override
	public void setVisualSignatureCustomImage(String visualSignatureCustomImage) {
		this.visualSignatureCustomImage = visualSignatureCustomImage;
	}

	@Override
	public void setInsertCustomText(Boolean insertCustomText) {
		this.insertCustomText = insertCustomText;
	}

	@Override
	public void setInsertCustomImage(Boolean insertCustomImage) {
		this.insertCustomImage = insertCustomImage;
	}

	@Override
	public void setInternationalFormatIndex(Integer internationalFormatIndex) {
		this.internationalFormatIndex = internationalFormatIndex;
	}

	@Override
	public void setShowTutorialWindow(Boolean showTutorialWindow) {
		this.showTutorialWindow = showTutorialWindow;
	}

}
