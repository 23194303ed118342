/*
 * A Swing panel for editing where a document is signed, as either a locality (country code and
 * city) or an address (name, street and number, postal code with city, country). Two radio buttons
 * choose which of the two cards in a CardLayout is shown. The inner SignPlaceViewModel implements
 * SignPlaceModel directly over the widgets: its getters read and its setters write the live field
 * contents, so the panel keeps no separate copy of the place. modelChanged pushes an incoming
 * model into the widgets through that view model, and save copies the widgets into a new
 * SignPlaceSettingsModel. The constructor must build the widgets before localizing their texts.
 */
package com.brisarex.dortara.app.implementations.views;

import app.enums.StorageMode;

import app.controllers.SignPlaceController;

import com.brisarex.components.mvcpattern.BaseObservableModel;
import com.brisarex.components.mvcpattern.JPanelView;
import com.brisarex.components.swing.BrisarexCheckbox;
import com.brisarex.components.swing.BrisarexRadioButton;
import com.brisarex.components.swing.buttons.CancelButton;
import com.brisarex.components.swing.buttons.ChangeButton;
import com.brisarex.dortara.app.implementations.models.SignPlaceSettingsModel;
import com.brisarex.dortara.app.interfaces.models.SignPlaceModel;
import com.brisarex.dortara.app.utils.SwingEventHandlers;
import com.brisarex.dortara.app.utils.UiUtils;

import app.ui.Services;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class SignPlacePanel extends JPanelView<SignPlaceModel, SignPlaceController> {
	/**
	 * Created by a field initializer, which runs before the constructor body and so before
	 * initComponents; that is fine only because the view model reads the widget fields lazily, on
	 * each call.
	 */
	public final SignPlaceViewModel viewModel = new SignPlaceViewModel();
	/**
	 * Groups the two radio buttons so that selecting one deselects the other; at most one is
	 * selected at a time.
	 */
	private ButtonGroup buttonGroup1;
	/**
	 * Holds the two cards registered as "localityCard" and "addressCard"; blablabla switches
	 * between them by those exact names.
	 */
	private JPanel cardsPanel;
	private JButton cancelButton;
	private JButton changeButton;
	private JLabel cityAndPscLabel;
	private JTextField cityAndPscValue;
	private JLabel cityLabel;
	private JTextField cityValue;
	private JLabel countryCodeLabel;
	private JTextField countryCodeValue;
	private JLabel countryLabel;
	private JTextField countryValue;
	private JLabel iconLabel;
	private JCheckBox insertSignPlaceValue;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel localityPanel;
	private JRadioButton localityRadioBtn;
	private JRadioButton addressRadioBtn;
	private JPanel addressPanel;
	private JTextField nameValue;
	private JLabel organizationLabel;
	private JLabel streetAndNumberLabel;
	private JTextField streetAndNumberValue;
	/**
	 * Its selection is what isSaved returns and what setSaved writes.
	 */
	private JCheckBox useOnlyNowChb;

	@Override
	public void modelChanged(SignPlaceModel model) {
		// Each place property of the changed model is written straight into the widgets, so a
		// model update overwrites anything the user has typed but not yet saved.
		SignPlaceSettingsModel.copyPlace(model, viewModel);
	}

	/**
	 * A non-static inner class, so each instance is bound to this panel and reaches its widget
	 * fields directly. It stores no values of its own: every getter reflects the widgets at the
	 * moment of the call.
	 */
	public class SignPlaceViewModel extends BaseObservableModel implements SignPlaceModel {

		/**
		 * Stores the values shown in the panel as the sign place preferences.
		 */
		@Override
		public void save() {
			// copyPlace evidently returns its target, since save is chained on the result; the
			// freshly filled settings model is what gets saved, and the view model keeps nothing.
			SignPlaceSettingsModel.copyPlace(this, new SignPlaceSettingsModel(false)).save();
		}

		@Override
		public StorageMode getSignPlaceType() {
			// initComponents selects neither button, so until setSignPlaceType or a click selects
			// one, this method reaches the throw below.
			if (localityRadioBtn.isSelected())
				return StorageMode.MODE_1;
			if (addressRadioBtn.isSelected())
				return StorageMode.MODE_2;
			throw new RuntimeException("neexistujuci typ miesta podpisu");
		}

		@Override
		public Boolean getInsertSignPlace() {
			return insertSignPlaceValue.isSelected();
		}

		@Override
		public String getCountryCode2() {
			// Returns the raw field text; an empty field yields an empty string, not null.
			return countryCodeValue.getText();
		}

		@Override
		public String getCity2() {
			return cityValue.getText();
		}

		@Override
		public String getPlaceName2() {
			return nameValue.getText();
		}

		@Override
		public String getStreetAndNumber2() {
			return streetAndNumberValue.getText();
		}

		@Override
		public String getPscAndCity2() {
			// The postal code and the city share this one field and are returned together,
			// unsplit.
			return cityAndPscValue.getText();
		}

		@Override
		public String getCountry2() {
			return countryValue.getText();
		}

		@Override
		public Boolean isSaved() {
			return useOnlyNowChb.isSelected();
		}

		@Override
		public void setSignPlaceType(StorageMode signPlaceType) {
			// Calling equals on the constant rather than on the argument makes a null type fall
			// through to the throw instead of failing with a NullPointerException.
			if (StorageMode.MODE_1.equals(signPlaceType)) {
				// Changing the selection fires the item listeners added in initEvents, so once
				// those are wired the visible card follows this call.
				localityRadioBtn.setSelected(true);
				addressRadioBtn.setSelected(false);
				return;
			}
			if (StorageMode.MODE_2.equals(signPlaceType)) {
				localityRadioBtn.setSelected(false);
				addressRadioBtn.setSelected(true);
				return;
			}
			throw new RuntimeException("neexistujuci typ miesta podpisu");

		}

		@Override
		public void setInsertSignPlace(Boolean insertSignPlace) {
			// setSelected takes a primitive boolean, so a null argument is unboxed and throws a
			// NullPointerException; the same holds for setSaved.
			insertSignPlaceValue.setSelected(insertSignPlace);
		}

		@Override
		public void setCountryCode(String countryCode) {
			// JTextField.setText accepts null and clears the field, so a null value shows as empty
			// and the getter then returns an empty string.
			countryCodeValue.setText(countryCode);
		}

		@Override
		public void setCity(String city) {
			cityValue.setText(city);
		}

		@Override
		public void setPlaceName(String name) {
			nameValue.setText(name);
		}

		@Override
		public void setStreetAndNumber(String streetAndNumber) {
			streetAndNumberValue.setText(streetAndNumber);
		}

		@Override
		public void setPscAndCity(String cityAndPsc) {
			// The combined postal code and city string goes into the single field read back by
			// getPscAndCity2.
			cityAndPscValue.setText(cityAndPsc);
		}

		@Override
		public void setCountry(String country) {
			countryValue.setText(country);
		}

		@Override
		public void setSaved(Boolean useOnlyNow) {
			useOnlyNowChb.setSelected(useOnlyNow);
		}
	}

	public SignPlacePanel() {
		// Order matters: initResourceBundles sets text on widgets that only exist once
		// initComponents has created them.
		initComponents();
		initResourceBundles();
	}

	/**
	 * Overwrites the Slovak texts hard-coded in initComponents with localized strings, and sets
	 * the icon, which initComponents leaves empty.
	 */
	private void initResourceBundles() {
		localityRadioBtn.setText(app.bundles.StringBundles.commonStrings.localityText());
		addressRadioBtn.setText(app.bundles.StringBundles.commonStrings.addressText());
		countryCodeLabel.setText(app.bundles.StringBundles.commonStrings.countryCodeText());
		cityLabel.setText(app.bundles.StringBundles.commonStrings.cityText());

		organizationLabel.setText(app.bundles.StringBundles.commonStrings.label());
		// Joins two bundle strings and lowercases the second, so the texts "Street" and "Number"
		// give the label "Street, number".
		streetAndNumberLabel.setText(app.bundles.StringBundles.commonStrings.streetText()
				+ ", " + app.bundles.StringBundles.commonStrings.numberText().toLowerCase());
		// Built the same way: "PSC" and "City" become "PSC, city", matching the single combined
		// value field.
		cityAndPscLabel.setText(app.bundles.StringBundles.commonStrings.pscText()
				+ ", " + app.bundles.StringBundles.commonStrings.cityText().toLowerCase());
		countryLabel.setText(app.bundles.StringBundles.commonStrings.countryText());

		useOnlyNowChb.setText(app.bundles.StringBundles.commonStrings.useOnlyNowText());
		insertSignPlaceValue.setText(app.bundles.StringBundles.settingsBundle.insertSignPlaceInformation());
		iconLabel.setIcon(Services.icons.homeIcon32());
	}

	@Override
	protected void initEvents() {
		// Item listeners fire on deselection as well as selection, so one switch can call
		// blablabla twice; the card is recomputed from the current button state each time, so the
		// last call leaves the right card showing.
		localityRadioBtn.addItemListener((e) -> {
			blablabla();
		});
		addressRadioBtn.addItemListener((e) -> {
			blablabla();
		});
		// Change keeps the place entered; Cancel makes the controller's validate() hand over nothing.
		SwingEventHandlers.addButtonActionListener(changeButton, e -> UiUtils.closeContainingWindow(this));
		SwingEventHandlers.addButtonActionListener(cancelButton, e -> {
			getController().setFilter(item -> false);
			UiUtils.closeContainingWindow(this);
		});
	}

	/**
	 * Looks only at addressRadioBtn: when it is selected the address card is shown, and in every
	 * other case, including neither button selected, the locality card.
	 */
	private void blablabla() {
		// Relies on cardsPanel still having the CardLayout set in initComponents; any other layout
		// makes this cast throw a ClassCastException.
		CardLayout cl = (CardLayout) (cardsPanel.getLayout());
		cl.show(cardsPanel, addressRadioBtn.isSelected() ? "addressCard" : "localityCard");
	}

	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		// Builds the whole widget tree: a GridBag center panel with the checkbox, icon, radio
		// buttons and the card panel, and a GridBag bottom strip with the "use only now" checkbox
		// and the Change and Cancel buttons.
		buttonGroup1 = new ButtonGroup();
		jPanel1 = new JPanel();
		localityRadioBtn = new BrisarexRadioButton();
		addressRadioBtn = new BrisarexRadioButton();
		insertSignPlaceValue = new BrisarexCheckbox();
		iconLabel = new JLabel();
		cardsPanel = new JPanel();
		localityPanel = new JPanel();
		countryCodeLabel = new JLabel();
		countryCodeValue = new JTextField();
		cityLabel = new JLabel();
		cityValue = new JTextField();
		jLabel1 = new JLabel();
		addressPanel = new JPanel();
		organizationLabel = new JLabel();
		streetAndNumberLabel = new JLabel();
		cityAndPscLabel = new JLabel();
		countryLabel = new JLabel();
		nameValue = new JTextField();
		streetAndNumberValue = new JTextField();
		cityAndPscValue = new JTextField();
		countryValue = new JTextField();
		jLabel2 = new JLabel();
		jPanel2 = new JPanel();
		useOnlyNowChb = new BrisarexCheckbox();
		changeButton = new ChangeButton();
		cancelButton = new CancelButton();

		setFont(UiUtils.defaultFont.get());
		// Minimum, maximum and preferred sizes are all 359x270, so a layout that honours them
		// keeps the panel at a fixed size.
		setMaximumSize(new Dimension(359, 270));
		setMinimumSize(new Dimension(359, 270));
		setName("");
		setPreferredSize(new Dimension(359, 270));
		setLayout(new BorderLayout());

		jPanel1.setFont(getFont());
		jPanel1.setLayout(new GridBagLayout());

		// Neither radio button is selected after being grouped here, which is why getSignPlaceType
		// throws until a type is set.
		buttonGroup1.add(localityRadioBtn);
		localityRadioBtn.setFont(getFont());
		// This text, like the other hard-coded label texts below, is replaced in
		// initResourceBundles.
		localityRadioBtn.setText("Lokalita");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(6, 6, 6, 6);
		jPanel1.add(localityRadioBtn, gridBagConstraints);

		buttonGroup1.add(addressRadioBtn);
		addressRadioBtn.setFont(getFont());
		addressRadioBtn.setText("Adresa");
		GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
		gridBagConstraints_1.gridx = 2;
		gridBagConstraints_1.gridy = 1;
		gridBagConstraints_1.insets = new Insets(6, 6, 6, 6);
		jPanel1.add(addressRadioBtn, gridBagConstraints_1);

		insertSignPlaceValue.setFont(UiUtils.boldFont.get());
		insertSignPlaceValue.setText("Vložiť informáciu o mieste podpisu");
		GridBagConstraints gridBagConstraints_0 = new GridBagConstraints();
		gridBagConstraints_0.gridx = 1;
		gridBagConstraints_0.gridy = 0;
		// The checkbox spans columns 1 to 3 of row 0; row 1 holds the icon in column 0 and the
		// radio buttons in columns 1 and 2, and the cards start at row 2.
		gridBagConstraints_0.gridwidth = 3;
		gridBagConstraints_0.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_0.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_0.weightx = 1.0;
		gridBagConstraints_0.insets = new Insets(6, 6, 6, 6);
		jPanel1.add(insertSignPlaceValue, gridBagConstraints_0);

		iconLabel.setFont(getFont());
		iconLabel.setPreferredSize(new Dimension(32, 32));
		GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
		gridBagConstraints_2.gridx = 0;
		gridBagConstraints_2.gridy = 1;
		gridBagConstraints_2.insets = new Insets(6, 16, 6, 6);
		jPanel1.add(iconLabel, gridBagConstraints_2);

		cardsPanel.setPreferredSize(new Dimension(300, 160));
		// A CardLayout shows the first card added until told otherwise, so the locality card,
		// added first, is visible initially.
		cardsPanel.setLayout(new CardLayout());

		localityPanel.setLayout(new GridBagLayout());

		countryCodeLabel.setBackground(new Color(180, 180, 180));
		countryCodeLabel.setFont(getFont());
		countryCodeLabel.setText("Kód krajiny:");
		GridBagConstraints gridBagConstraints_11 = new GridBagConstraints();
		gridBagConstraints_11.gridx = 0;
		gridBagConstraints_11.gridy = 0;
		gridBagConstraints_11.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_11.insets = new Insets(6, 6, 6, 6);
		localityPanel.add(countryCodeLabel, gridBagConstraints_11);

		countryCodeValue.setFont(getFont());
		GridBagConstraints gridBagConstraints_10 = new GridBagConstraints();
		gridBagConstraints_10.gridx = 1;
		gridBagConstraints_10.gridy = 0;
		gridBagConstraints_10.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_10.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_10.weightx = 1.0;
		gridBagConstraints_10.insets = new Insets(6, 6, 6, 6);
		localityPanel.add(countryCodeValue, gridBagConstraints_10);

		cityLabel.setBackground(new Color(180, 180, 180));
		cityLabel.setFont(getFont());
		cityLabel.setText("Mesto:");
		GridBagConstraints gridBagConstraints_7 = new GridBagConstraints();
		gridBagConstraints_7.gridx = 0;
		gridBagConstraints_7.gridy = 1;
		gridBagConstraints_7.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_7.insets = new Insets(6, 6, 6, 6);
		localityPanel.add(cityLabel, gridBagConstraints_7);

		cityValue.setFont(getFont());
		GridBagConstraints gridBagConstraints_6 = new GridBagConstraints();
		gridBagConstraints_6.gridx = 1;
		gridBagConstraints_6.gridy = 1;
		gridBagConstraints_6.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_6.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_6.weightx = 1.0;
		gridBagConstraints_6.insets = new Insets(6, 6, 6, 6);
		localityPanel.add(cityValue, gridBagConstraints_6);

		// An empty label with weighty 1.0 in the row under the fields absorbs the spare height,
		// keeping the two field rows at the top of the card.
		GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
		gridBagConstraints_3.gridx = 0;
		gridBagConstraints_3.gridy = 2;
		gridBagConstraints_3.weighty = 1.0;
		localityPanel.add(jLabel1, gridBagConstraints_3);

		cardsPanel.add(localityPanel, "localityCard");

		addressPanel.setMinimumSize(new Dimension(90, 140));
		addressPanel.setPreferredSize(new Dimension(90, 140));
		addressPanel.setLayout(new GridBagLayout());

		organizationLabel.setBackground(new Color(180, 180, 180));
		organizationLabel.setText("Organizácia:");
		GridBagConstraints gridBagConstraints_14 = new GridBagConstraints();
		gridBagConstraints_14.gridx = 0;
		gridBagConstraints_14.gridy = 0;
		gridBagConstraints_14.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_14.insets = new Insets(6, 6, 6, 6);
		addressPanel.add(organizationLabel, gridBagConstraints_14);

		streetAndNumberLabel.setBackground(new Color(180, 180, 180));
		streetAndNumberLabel.setText("Ulica, číslo:");
		GridBagConstraints gridBagConstraints_13 = new GridBagConstraints();
		gridBagConstraints_13.gridx = 0;
		gridBagConstraints_13.gridy = 1;
		gridBagConstraints_13.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_13.insets = new Insets(6, 6, 6, 6);
		addressPanel.add(streetAndNumberLabel, gridBagConstraints_13);

		cityAndPscLabel.setBackground(new Color(180, 180, 180));
		cityAndPscLabel.setText("PSČ, Mesto:");
		GridBagConstraints gridBagConstraints_12 = new GridBagConstraints();
		gridBagConstraints_12.gridx = 0;
		gridBagConstraints_12.gridy = 2;
		gridBagConstraints_12.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_12.insets = new Insets(6, 6, 6, 6);
		addressPanel.add(cityAndPscLabel, gridBagConstraints_12);

		countryLabel.setBackground(new Color(180, 180, 180));
		countryLabel.setText("Štát:");
		GridBagConstraints gridBagConstraints_11_1 = new GridBagConstraints();
		gridBagConstraints_11_1.gridx = 0;
		gridBagConstraints_11_1.gridy = 3;
		gridBagConstraints_11_1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_11_1.insets = new Insets(6, 6, 6, 6);
		addressPanel.add(countryLabel, gridBagConstraints_11_1);

		GridBagConstraints gridBagConstraints_5 = new GridBagConstraints();
		gridBagConstraints_5.gridx = 1;
		gridBagConstraints_5.gridy = 0;
		gridBagConstraints_5.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_5.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_5.weightx = 1.0;
		gridBagConstraints_5.insets = new Insets(6, 6, 6, 0);
		addressPanel.add(nameValue, gridBagConstraints_5);

		GridBagConstraints gridBagConstraints_4 = new GridBagConstraints();
		gridBagConstraints_4.gridx = 1;
		gridBagConstraints_4.gridy = 1;
		gridBagConstraints_4.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_4.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_4.weightx = 1.0;
		gridBagConstraints_4.insets = new Insets(6, 6, 6, 0);
		addressPanel.add(streetAndNumberValue, gridBagConstraints_4);

		GridBagConstraints gridBagConstraints_5_1 = new GridBagConstraints();
		gridBagConstraints_5_1.gridx = 1;
		gridBagConstraints_5_1.gridy = 2;
		gridBagConstraints_5_1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_5_1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_5_1.weightx = 1.0;
		gridBagConstraints_5_1.insets = new Insets(6, 6, 6, 0);
		addressPanel.add(cityAndPscValue, gridBagConstraints_5_1);

		GridBagConstraints gridBagConstraints_5_2 = new GridBagConstraints();
		gridBagConstraints_5_2.gridx = 1;
		gridBagConstraints_5_2.gridy = 3;
		gridBagConstraints_5_2.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_5_2.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_5_2.weightx = 1.0;
		gridBagConstraints_5_2.insets = new Insets(6, 6, 6, 0);
		addressPanel.add(countryValue, gridBagConstraints_5_2);

		// Same filler role for the address card; it sits at row 5, below the four field rows, and
		// soaks up leftover height.
		GridBagConstraints gridBagConstraints_15 = new GridBagConstraints();
		gridBagConstraints_15.gridx = 0;
		gridBagConstraints_15.gridy = 5;
		gridBagConstraints_15.weighty = 1.0;
		addressPanel.add(jLabel2, gridBagConstraints_15);

		cardsPanel.add(addressPanel, "addressCard");

		GridBagConstraints gridBagConstraints_18 = new GridBagConstraints();
		gridBagConstraints_18.gridx = 1;
		gridBagConstraints_18.gridy = 2;
		gridBagConstraints_18.gridwidth = 3;
		// Spanning three columns and three rows with fill BOTH and both weights at 1.0 lets the
		// card area take all remaining space; its right inset of 16 matches the icon's left inset.
		gridBagConstraints_18.gridheight = 3;
		gridBagConstraints_18.fill = GridBagConstraints.BOTH;
		gridBagConstraints_18.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_18.weightx = 1.0;
		gridBagConstraints_18.weighty = 1.0;
		gridBagConstraints_18.insets = new Insets(6, 6, 6, 16);
		jPanel1.add(cardsPanel, gridBagConstraints_18);

		add(jPanel1, BorderLayout.CENTER);

		jPanel2.setFont(getFont());
		jPanel2.setPreferredSize(new Dimension(400, 46));
		jPanel2.setLayout(new GridBagLayout());

		useOnlyNowChb.setFont(getFont());
		useOnlyNowChb.setText("Použiť len teraz");
		useOnlyNowChb.setPreferredSize(new Dimension(114, 25));
		// weightx 1.0 on the checkbox gives it all spare width, which pushes the Change and Cancel
		// buttons to the right edge.
		GridBagConstraints gridBagConstraints_9 = new GridBagConstraints();
		gridBagConstraints_9.gridx = 0;
		gridBagConstraints_9.gridy = 0;
		gridBagConstraints_9.anchor = GridBagConstraints.SOUTHWEST;
		gridBagConstraints_9.weightx = 1.0;
		gridBagConstraints_9.weighty = 1.0;
		gridBagConstraints_9.insets = new Insets(0, 16, 16, 16);
		jPanel2.add(useOnlyNowChb, gridBagConstraints_9);

		changeButton.setFont(getFont());
		changeButton.setText("Zmeniť");
		GridBagConstraints gridBagConstraints_7_1 = new GridBagConstraints();
		gridBagConstraints_7_1.gridx = 1;
		gridBagConstraints_7_1.gridy = 0;
		gridBagConstraints_7_1.anchor = GridBagConstraints.SOUTH;
		gridBagConstraints_7_1.weighty = 1.0;
		gridBagConstraints_7_1.insets = new Insets(0, 6, 16, 6);
		jPanel2.add(changeButton, gridBagConstraints_7_1);

		cancelButton.setFont(getFont());
		cancelButton.setText("Zrušiť");
		GridBagConstraints gridBagConstraints_8 = new GridBagConstraints();
		gridBagConstraints_8.gridx = 2;
		gridBagConstraints_8.gridy = 0;
		gridBagConstraints_8.anchor = GridBagConstraints.SOUTH;
		gridBagConstraints_8.weighty = 1.0;
		gridBagConstraints_8.insets = new Insets(0, 6, 16, 16);
		jPanel2.add(cancelButton, gridBagConstraints_8);

		add(jPanel2, BorderLayout.SOUTH);
	}// </editor-fold>
}
