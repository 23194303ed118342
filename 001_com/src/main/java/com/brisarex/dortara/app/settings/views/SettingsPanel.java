/*
 * Builds a Swing settings screen: a left list switches between a scrollable settings card and an
 * about card, with an OK bar underneath. Model values come in through modelChanged, which writes
 * them into widgets through the inner SettingsViewModel; the same view model reads widget state
 * back out as typed values. Button and label events go to the presenter given to setController,
 * and each handler does nothing while none is set. The constructor must build the sub-panels
 * before initComponents, customInitComponents and initEvents run, in that order, because each step
 * uses what the earlier one created.
 */
package com.brisarex.dortara.app.settings.views;

import app.bundles.StringBundles;
import com.brisarex.common.QConstants;
import com.brisarex.components.mvcpattern.ControlledView;
import com.brisarex.components.mvcpattern.ModelListener;
import com.brisarex.components.swing.buttons.CloseButton;
import com.brisarex.dortara.app.settings.interfaces.SettingsModelInterface;
import com.brisarex.dortara.app.settings.interfaces.SettingsPresenterInterface;
import com.brisarex.dortara.app.utils.LicenseStatus;
import com.brisarex.dortara.app.utils.SwingEventHandlers;
import com.brisarex.dortara.app.utils.UiUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import app.enums.ProcessingMode;
import app.enums.SignatureContainerType;
import app.settings.screens.CertificateTableController;
import app.settings.screens.ProfileTableController;
import app.settings.screens.SettingsTableController;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class SettingsPanel extends JPanel implements ModelListener<SettingsModelInterface>,
        ControlledView<SettingsModelInterface, SettingsPresenterInterface>
{
  /**
   * Holds no state of its own: every getter and setter reads or writes widgets of the outer
   * panel's sub-panels, so it only works once the constructor has built them.
   */
  public final SettingsViewModel viewModel = new SettingsViewModel();

  /**
   * Created in customInitComponents; the component of each is mounted into a table host panel of
   * the basic or extended sub-panel.
   */
  private CertificateTableController signPoliciesComponent;
  private ProfileTableController signProfilesComponent;
  private SettingsTableController timeStampsComponent;

  private final BasicSettingsPanel basicSettingsPanel;
  private final ExtendedSettingsPanel extendedSettingsPanel;
  private final AboutPanel aboutPanelBrisarex;

  /**
   * May stay null; every handler registered in initEvents checks it before forwarding.
   */
  private SettingsPresenterInterface controller;

  /**
   * Order here is the top-to-bottom order in the BoxLayout column. Basic panels are added once,
   * and extended panels are appended after them, so extended sections always sit below the basic
   * ones.
   */
  private final List<JPanel> basicPanelsList;
  private final List<JPanel> extendedPanelsList;

  /**
   * Mirrors whether the extended panels are currently in settingsPanel; only
   * setShowExtendedVisible changes it.
   */
  private boolean isExtended;

  private JPanel aboutPanel;
  private JPanel bottomPanel;
  private JPanel cardsPanel;
  private JList leftList;
  private JPanel mainPanel;
  private JButton okButton;
  private JPanel settingsPanel;
  private JScrollPane settingsScrollPanel;

  public SettingsPresenterInterface getController() { return controller; }

  @Override
  public void setController(SettingsPresenterInterface controller)
  {
    this.controller = controller;
  }

  @Override
  public void modelChanged(SettingsModelInterface model)
  {
    // The auto-update checkbox ends up checked only if the model says so and the license allows
    // it.
    viewModel.setAutoUpdates(model.getAutoUpdate());
    viewModel.setUseOcsp(model.getUseOcsp());
    viewModel.setUseXdcf(model.getUseXdcfDataContainer());
    viewModel.setUseCrl(model.getUnrecommendedDocumentsWarning());
    viewModel.setDefaultSignFormat(model.getDefaultSignatureFormat2());
    viewModel.setPdfSignFormat(model.getPdfSignatureFormat2());
    viewModel.setUseVisualSignature(model.isIncludeVisualSignature2());
    viewModel.setFilesaveStrategy(model.getSignedDocumentNameStrategy2());
    viewModel.setFilesaveLocation(model.getSignedDocumentSaveLocation());
    viewModel.setFilesaveTemplate(model.getSignedDocumentNameTemplate2());
    viewModel.setConnectionType(model.getConnectionType2());

    // Runs after all setters so the extended panel refreshes against the values just written.
    extendedSettingsPanel.updateControls();
    extendedSettingsPanel.updateFields();
  }

  public BasicSettingsPanel getBasicSettingsPanel()
  {
    return this.basicSettingsPanel;
  }

  public ExtendedSettingsPanel getExtendedSettingsPanel()
  {
    return this.extendedSettingsPanel;
  }

  public AboutPanel getAboutPanelBrisarex()
  {
    return this.aboutPanelBrisarex;
  }

  public JButton getOkButton()
  {
    return this.okButton;
  }

  public JPanel getCardsPanel()
  {
    return this.cardsPanel;
  }

  public JList getLeftList()
  {
    return this.leftList;
  }

  public SettingsPanel()
  {
    // The sub-panels must exist before the panel lists, which are built from their getters.
    this.basicSettingsPanel = new BasicSettingsPanel();
    this.extendedSettingsPanel = new ExtendedSettingsPanel();
    this.aboutPanelBrisarex = new AboutPanel();

    this.basicPanelsList = ImmutableList.of(basicSettingsPanel.getUpdatesPanel(),
            basicSettingsPanel.getSignFormatPanel(), basicSettingsPanel.getTimeStampsPanel(),
            basicSettingsPanel.getShowAdvancedSettingsPanel());

    this.extendedPanelsList = ImmutableList.of(extendedSettingsPanel.getCertsPanel(),
            extendedSettingsPanel.getXmlFormsPanel(), extendedSettingsPanel.getFileSavingsPanel(),
            extendedSettingsPanel.getSignaturePoliciesPanel(), extendedSettingsPanel.getInternetConnectionPanel());

    this.isExtended = false;

    // initComponents creates leftList, cardsPanel, settingsPanel and okButton;
    // customInitComponents and initEvents both use them, so this order must be kept.
    initComponents();

    customInitComponents();

    initEvents();
  }

  private void customInitComponents()
  {
    signPoliciesComponent = new CertificateTableController();
    signProfilesComponent = new ProfileTableController();
    timeStampsComponent = new SettingsTableController();

    // Fills the settings column with the basic sections first.
    basicPanelsList.forEach(panel -> settingsPanel.add(panel));
    // Selects before the selection listener exists, so no card switch happens here.
    leftList.setSelectedIndex(0);

    //add components to custom panels
    extendedSettingsPanel.getSignPoliciesTablePanel().add(signPoliciesComponent.getComponent(), BorderLayout.CENTER);
    basicSettingsPanel.getTimeStampsTablePanel().add(timeStampsComponent.getComponent(), BorderLayout.CENTER);
    basicSettingsPanel.getSignProfilesTablePanel().add(signProfilesComponent.getComponent(), BorderLayout.CENTER);
    aboutPanel.add(aboutPanelBrisarex, BorderLayout.CENTER);

    //custom elements
    leftList.setModel(new AbstractListModel()
    {
      String[] entries = {"  " + app.bundles.StringBundles.trayMenuBundle.settings(), "  " + app.bundles.StringBundles.trayMenuBundle.about()};

      @Override
      public int getSize()
      {
        return entries.length;
      }

      @Override
      public Object getElementAt(int i)
      {
        return entries[i];
      }
    });
    // Card names "0" and "1" from initComponents match the list indexes, e.g. index 1 shows the
    // about card. A cleared selection gives "-1", which matches no card, so CardLayout leaves the
    // current card shown.
    leftList.addListSelectionListener(event -> ((CardLayout) cardsPanel.getLayout()).show(cardsPanel, String.valueOf(leftList.getSelectedIndex())));
    // Now that the listener is registered, this selection fires it and shows card "0".
    leftList.setSelectedIndex(0);
    leftList.setBackground(QConstants.WHITE);

    // The default format combo offers only two container types, in this order.
    basicSettingsPanel.getDefaultSignFormatCombo().setModel(new DefaultComboBoxModel<SignatureContainerType>(
            Iterables.toArray(ImmutableList.of(SignatureContainerType.ASICE_CADES,
                    SignatureContainerType.ASICE_XADES), SignatureContainerType.class)));
    // The combo lists ALL_MODES in its own order, so a combo position equals the list index used
    // by getPdfSignFormat and setPdfSignFormat.
    basicSettingsPanel.getPdfSignFormatCombo().setModel(new DefaultComboBoxModel<ProcessingMode>(
            Iterables.toArray(ProcessingMode.ALL_MODES, ProcessingMode.class)));
    // Scrolls 8 pixels per wheel or arrow step.
    settingsScrollPanel.getVerticalScrollBar().setUnitIncrement(8);

    UiUtils.utilizeUi(this);
    UiUtils.styleButton(okButton);

    // The screen opens in extended mode: the extended sections are appended and the label text
    // offers to hide them.
    setShowExtendedVisible(true);
  }

  private void initEvents()
  {
    // The update check button checks for updates through the controller, if a controller has been
    // set.
    SwingEventHandlers.addButtonActionListener(getAboutPanelBrisarex().getCheckUpdatesNowButton(), event ->
    {
      if (controller != null)
      {
        controller.checkForUpdates();
      }
    });

    // Each click flips between showing and hiding the extended sections.
    basicSettingsPanel.getShowExtendedSettingsLabel().addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        setShowExtendedVisible(!isExtended);
      }
    });

    // OK delegates saving and closing entirely to the presenter.
    SwingEventHandlers.addButtonActionListener(getOkButton(), event ->
    {
      if (controller != null)
      {
        controller.saveAndClose();
      }
    });


    SwingEventHandlers.addButtonActionListener(getExtendedSettingsPanel().getCertificatesListButton(), event ->
    {
      if (controller != null)
      {
        controller.openCertificatesList();
      }
    });

    SwingEventHandlers.addButtonActionListener(getExtendedSettingsPanel().getCrlListButton(), event ->
    {
      if (controller != null)
      {
        controller.openCrlList();
      }
    });

    SwingEventHandlers.addButtonActionListener(getExtendedSettingsPanel().getIconnProxySettingsButton(), event ->
    {
      if (controller != null)
      {
        controller.openProxySettings();
      }
    });

    SwingEventHandlers.addButtonActionListener(getExtendedSettingsPanel().getXmlFormsImportButton(), event ->
    {
      if (controller != null)
      {
        controller.openXmlFormsImport();
      }
    });

    SwingEventHandlers.addButtonActionListener(getExtendedSettingsPanel().getXmlFormsListButton(), event ->
    {
      if (controller != null)
      {
        controller.openXmlFormsList();
      }
    });

    SwingEventHandlers.addButtonActionListener(getExtendedSettingsPanel().getFilesaveBrowseButton(), event ->
    {
      if (controller != null)
      {
        controller.chooseFilesaveLocation();
      }
    });
  }

  /**
   * Adding a panel that is already in the container moves it to the end instead of duplicating it,
   * so calling this with true twice keeps one copy of each section.
   */
  private void setShowExtendedVisible(boolean visible)
  {
    if (visible)
    {
      extendedPanelsList.forEach(panel -> settingsPanel.add(panel));
      basicSettingsPanel.getShowExtendedSettingsLabel().setText(app.bundles.StringBundles.settingsBundle.hideExtendedSettings());

      this.isExtended = true;
    } else
    {
      extendedPanelsList.forEach(panel -> settingsPanel.remove(panel));
      basicSettingsPanel.getShowExtendedSettingsLabel().setText(app.bundles.StringBundles.settingsBundle.showExtendedSettings());

      this.isExtended = false;
    }
  }

  /**
   * Delegates refreshing the about card's data to the embedded AboutPanel.
   */
  public void refreshAboutPanel()
  {
    aboutPanelBrisarex.updateData();
  }

  /**
   * Builds the base layout: a GridBagLayout with the list in column 0, the cards in column 1, and
   * the OK bar below the cards.
   */
  private void initComponents()
  {
    leftList = new JList<>();
    mainPanel = new JPanel();
    cardsPanel = new JPanel();
    settingsScrollPanel = new JScrollPane();
    settingsPanel = new JPanel();
    aboutPanel = new JPanel();
    bottomPanel = new JPanel();
    okButton = new CloseButton();

    setFont(UiUtils.defaultFont.get());
    setMinimumSize(new Dimension(213, 650));
    setPreferredSize(new Dimension(251, 650));
    setLayout(new GridBagLayout());

    leftList.setBackground(new Color(227, 227, 227));
    leftList.setBorder(BorderFactory.createEtchedBorder());
    leftList.setFont(UiUtils.defaultFont.get().deriveFont(14f));
    // Placeholder labels, replaced with bundle texts in customInitComponents.
    leftList.setModel(new AbstractListModel()
    {
      String[] labels = {"  Nastavenia", "  O aplikácii"};

      public int getSize()
      {
        return labels.length;
      }

      public Object getElementAt(int i)
      {
        return labels[i];
      }
    });
    leftList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    leftList.setFixedCellHeight(40);
    leftList.setMaximumSize(null);
    leftList.setMinimumSize(new Dimension(160, 0));
    leftList.setPreferredSize(new Dimension(160, 80));

    // The list spans rows 0 and 1 and stretches vertically; it has no horizontal weight, so extra
    // width goes to the main panel.
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridheight = 2;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weighty = 1.0;
    add(leftList, gridBagConstraints);

    mainPanel.setFont(getFont());
    mainPanel.setLayout(new BorderLayout());

    cardsPanel.setLayout(new CardLayout());

    settingsScrollPanel.setBackground(QConstants.WHITE);
    settingsScrollPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

    settingsPanel.setBackground(QConstants.WHITE);
    settingsPanel.setLayout(new BoxLayout(settingsPanel,
            BoxLayout.PAGE_AXIS));
    settingsScrollPanel.setViewportView(settingsPanel);

    // Card names are list indexes as strings; the selection listener relies on this.
    cardsPanel.add(settingsScrollPanel, "0");

    aboutPanel.setFont(getFont());
    aboutPanel.setLayout(new BorderLayout());
    cardsPanel.add(aboutPanel, "1");

    mainPanel.add(cardsPanel, BorderLayout.CENTER);

    // The main panel takes all extra width and height in column 1, row 0.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    add(mainPanel, gridBagConstraints);

    bottomPanel.setBackground(QConstants.LIGHTEST_GREY);
    bottomPanel.setFont(getFont());
    bottomPanel.setMinimumSize(new Dimension(53, 57));
    bottomPanel.setPreferredSize(new Dimension(91, 57));
    bottomPanel.setLayout(new GridBagLayout());

    okButton.setFont(UiUtils.defaultFont.get());
    okButton.setText("OK");
    okButton.setMaximumSize(null);
    okButton.setMinimumSize(null);
    okButton.setPreferredSize(new Dimension(75, 31));
    // With weightx 1 and anchor EAST, the button sits at the right edge, 16 pixels in from it.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(0, 0, 0, 16);
    bottomPanel.add(okButton, gridBagConstraints);

    // The bottom bar sits only under the main panel; the left list spans beside it.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    add(bottomPanel, gridBagConstraints);

  }

  /**
   * Typed adapter between the model's values and the widget states, used by modelChanged and
   * readable by the presenter.
   */
  public final class SettingsViewModel
  {
    public Boolean getAutoUpdates()
    {
      return basicSettingsPanel.getAutoUpdatesCheckbox().isSelected();
    }

    public Boolean getUseOcsp()
    {
      return extendedSettingsPanel.getUseOcspRadiobutton().isSelected();
    }

    public Boolean getUseXdcf()
    {
      return extendedSettingsPanel.getUseXdcfRadiobutton().isSelected();
    }

    /**
     * Returns a constant false; the CRL radio state follows only from setUseOcsp.
     */
    public Boolean getUseCrl()
    {
      return false;
    }

    public void setAutoUpdates(Boolean value)
    {
      // If value is true but the "AutoUpdate" license check fails, the checkbox is cleared. A null
      // value throws NullPointerException when it is unboxed for the &&.
      boolean autoUpdateAllowed = LicenseStatus.isLicenseValid("AutoUpdate");
      basicSettingsPanel.getAutoUpdatesCheckbox().setSelected(value && autoUpdateAllowed);
    }

    public void setUseOcsp(Boolean value)
    {
      // CRL is set to the opposite of OCSP, e.g. true selects OCSP and clears CRL.
      extendedSettingsPanel.getUseCrlRadiobutton().setSelected(!value);
      extendedSettingsPanel.getUseOcspRadiobutton().setSelected(value);
    }

    public void setUseXdcf(Boolean value)
    {
      // XML is set to the opposite of XDCF in the same way.
      extendedSettingsPanel.getUseXmlRadiobutton().setSelected(!value);
      extendedSettingsPanel.getUseXdcfRadiobutton().setSelected(value);
    }

    public void setUseCrl(Boolean value)
    {
      // The CRL radio button is set by setUseOcsp.
    }

    public int getDefaultSignFormat()
    {
      // Casts the selected combo item; an empty selection throws NullPointerException.
      return ((SignatureContainerType) basicSettingsPanel.getDefaultSignFormatCombo().getSelectedItem()).getId2();
    }


    public void setDefaultSignFormat(int idx)
    {
      basicSettingsPanel.getDefaultSignFormatCombo().setSelectedItem(SignatureContainerType.fromId(idx));
    }

    public int getPdfSignFormat()
    {
      // Returns -1 when the selected item is null or not in ALL_MODES.
      return ProcessingMode.ALL_MODES.indexOf(basicSettingsPanel.getPdfSignFormatCombo().getSelectedItem());
    }

    public void setPdfSignFormat(int idx)
    {
      // An idx outside ALL_MODES throws IndexOutOfBoundsException from List.get.
      basicSettingsPanel.getPdfSignFormatCombo().setSelectedItem(ProcessingMode.ALL_MODES.get(idx));
    }

    public boolean getUseVisualSignature()
    {
      return basicSettingsPanel.getUseVisualSignatureCheckbox().isSelected();
    }

    public void setUseVisualSignature(boolean value)
    {
      basicSettingsPanel.getUseVisualSignatureCheckbox().setSelected(value);
    }

    public SettingsModelInterface.SIGNED_DOCUMENT_NAME_STRATEGY getFilesaveStrategy()
    {
      // ASK is checked first, so it wins if both radios are selected; if neither is selected, the
      // RuntimeException is thrown.
      if (extendedSettingsPanel.getFilesaveOpenSaveAsRadiobutton().isSelected())
      {
        return SettingsModelInterface.SIGNED_DOCUMENT_NAME_STRATEGY.ASK;
      } else if (extendedSettingsPanel.getFilesaveSavetodefaultRadiobutton().isSelected())
      {
        return SettingsModelInterface.SIGNED_DOCUMENT_NAME_STRATEGY.COMPUTE;
      } else
      {
        throw new RuntimeException("Nie je vybraná žiadna voľba na spôsob získavania názvu pre certifikáty.");
      }
    }

    public void setFilesaveStrategy(SettingsModelInterface.SIGNED_DOCUMENT_NAME_STRATEGY value)
    {
      // A null value throws NullPointerException at the switch; any other constant leaves both
      // radios unchanged.
      switch (value)
      {
        case ASK:
        {
          extendedSettingsPanel.getFilesaveOpenSaveAsRadiobutton().setSelected(true);
          extendedSettingsPanel.getFilesaveSavetodefaultRadiobutton().setSelected(false);
        }
        break;

        case COMPUTE:
        {
          extendedSettingsPanel.getFilesaveOpenSaveAsRadiobutton().setSelected(false);
          extendedSettingsPanel.getFilesaveSavetodefaultRadiobutton().setSelected(true);
        }
        break;
      }
    }

    public String getFilesaveLocation()
    {
      return extendedSettingsPanel.getFilesaveLocationField().getText();
    }

    public void setFilesaveLocation(String value)
    {
      extendedSettingsPanel.getFilesaveLocationField().setText(value);
    }

    public String getFilesaveTemplate()
    {
      return extendedSettingsPanel.getFilesaveTemplateField().getText();
    }

    public void setFilesaveTemplate(String value)
    {
      extendedSettingsPanel.getFilesaveTemplateField().setText(value);
    }

    public SettingsModelInterface.CONNECTION_TYPE getConnectionType()
    {
      // DIRECT is checked first; if neither radio is selected, this throws as getFilesaveStrategy
      // does.
      if (extendedSettingsPanel.getIconnDirectConnectionRadiobutton().isSelected())
      {
        return SettingsModelInterface.CONNECTION_TYPE.DIRECT;
      } else if (extendedSettingsPanel.getIconnProxyRadiobutton().isSelected())
      {
        return SettingsModelInterface.CONNECTION_TYPE.PROXY_SERVER;
      } else
      {
        throw new RuntimeException("Nie je vybraná žiadna voľba pre pripojenie na internet.");
      }
    }

    public void setConnectionType(SettingsModelInterface.CONNECTION_TYPE value)
    {
      // Writes both radios so exactly one is selected for either known value; a null value throws
      // at the switch.
      switch (value)
      {
        case DIRECT:
        {
          extendedSettingsPanel.getIconnDirectConnectionRadiobutton().setSelected(true);
          extendedSettingsPanel.getIconnProxyRadiobutton().setSelected(false);
        }
        break;

        case PROXY_SERVER:
        {
          extendedSettingsPanel.getIconnDirectConnectionRadiobutton().setSelected(false);
          extendedSettingsPanel.getIconnProxyRadiobutton().setSelected(true);
        }
        break;
      }
    }
  }
}
