/*
 * Loads rows into a certificate table in one of two ways, chosen by the user data left on the
 * controller before a load. Without user data, the model re-reads its stored certificates and no
 * rows are returned. With a menu index, the matching source chooser is opened, and the chosen
 * certificate is added to the session database. It is then returned as a single row carrying its
 * source and, for device or alias entries, a path.
 */
package app.controllers;

import app.model.AliasEntry;
import app.model.DeviceEntry;
import app.model.ModelHolder;
import com.brisarex.components.mvcpattern.ObservableModel;
import com.brisarex.components.table.TableMvcController;
import com.brisarex.dortara.app.choosers.P11CertificateChooser;
import com.brisarex.dortara.app.choosers.P12CertificateChooser;
import com.brisarex.dortara.app.choosers.QMobileCertificateChooser;
import com.brisarex.dortara.app.choosers.WinStoreCertificateChooser;
import com.brisarex.dortara.app.implementations.models.CertificateForSignModel;
import com.brisarex.dortara.app.implementations.models.CertificateModel;
import com.brisarex.dortara.app.interfaces.models.CertificateForSignModelInterface.CERT_SOURCE;
import com.brisarex.dortara.app.utils.AppContext;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.qsigncommons.osutils.OsUtil;
import com.google.common.base.Optional;

import java.awt.Component;
import java.awt.Window;
import java.util.Collections;
import java.util.List;

import tables.SelectionChangeListener;

/**
 * Table controller of the certificates offered for signing (default certificates).
 */
public class CertificateChooserController<T extends ObservableModel> extends TableMvcController<T> {

  /**
   * The listener is told the selected certificate each time the selection changes.
   */
  public void addSelectionListener(SelectionChangeListener<T> listener) {
    setSelectionListener(listener);
  }

  /**
   * Refresh re-reads the stored certificates; an item of the add menu (device, file, Windows store
   * on Windows only, mobile) opens that source's chooser and gives the chosen certificate.
   */
  @Override
  protected List<T> loadItems() throws Exception {
    // The index is read and cleared here, so a later load without a new menu choice falls back to
    // a refresh.
    Integer index = (Integer) getUserData();
    setUserData(null);
    if (index == null) {
      getModel().refresh();
      return Collections.emptyList();
    }
    // The menu index is used as a source ordinal. Off Windows an index of 2 is read as ordinal 3,
    // so the third menu item there picks values()[3] rather than values()[2].
    CERT_SOURCE source = CERT_SOURCE.values()[!OsUtil.isWindows() && index == 2 ? 3 : index];
    Window parent = UiUtils.getParentWindow((Component) getView());
    // Any source other than the device, file and Windows store sources opens the mobile chooser.
    Optional<? extends ModelHolder> chosen = source == CERT_SOURCE.HW_TOKEN ? new P11CertificateChooser().choose(parent)
        : source == CERT_SOURCE.FILE_TOKEN ? new P12CertificateChooser().choose(parent)
        : source == CERT_SOURCE.WINSTORE_TOKEN ? new WinStoreCertificateChooser().choose(parent) : new QMobileCertificateChooser().choose(parent);
    // When the chooser returns nothing, no row is added and the database is left untouched.
    if (!chosen.isPresent()) {
      return Collections.emptyList();
    }
    // The path is the device's driver path for a device entry, the alias name for an alias entry,
    // and null for any other entry.
    String path = chosen.get() instanceof DeviceEntry ? ((DeviceEntry) chosen.get()).getDevice().getDriverPath()
        : chosen.get() instanceof AliasEntry ? ((AliasEntry) chosen.get()).getName() : null;
    CertificateModel certificate = CertificateModel.fromDatabaseCertificate(AppContext.sessionHolder.getDatabase().addCertificate(chosen.get().getCertificate().getParsedCertificate(), false));
    return Collections.singletonList((T) new CertificateForSignModel(certificate, path, source));
  }
}
