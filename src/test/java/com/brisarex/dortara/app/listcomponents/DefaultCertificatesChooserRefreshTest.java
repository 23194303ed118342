/*
 * Checks that the refresh action of CertificateWindowComponent's controller loads the table rows
 * again, by counting calls to the model's loadModels.
 */
package com.brisarex.dortara.app.listcomponents;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brisarex.components.table.models.AbstractTableModel;
import com.brisarex.dortara.app.interfaces.models.CertificateForSignModelInterface;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import tables.TableActions;

/**
 * The default-certificate chooser's table (sign panel > certificate Change): its refresh button
 * re-reads the stored default certificates (it threw UnsupportedOperationException).
 */
class DefaultCertificatesChooserRefreshTest {

  @Test
  void refreshReReadsTheStoredCertificates() {
    // A counter that the anonymous model can change, since captured locals must be effectively
    // final.
    AtomicInteger reads = new AtomicInteger();
    CertificateWindowComponent chooser = new CertificateWindowComponent(new AbstractTableModel<CertificateForSignModelInterface>() {
      @Override
      protected List<CertificateForSignModelInterface> loadModels() {
        reads.incrementAndGet();
        // Returns no rows, so only the number of loads matters.
        return List.of();
      }
    });

    ((TableActions) chooser.getController()).refresh();

    // Exactly one load in total, counting both construction and refresh.
    assertEquals(1, reads.get());
  }
}
