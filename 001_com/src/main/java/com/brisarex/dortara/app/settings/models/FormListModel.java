/*
 * Lists every stored XML schema and transformation, loaded in one transaction with all schemas
 * before all transformations. Adding a row records its SHA-256 hash as trusted and inserts it as
 * an approved form. Removing a row deletes it by database id first. Rows are expected to be
 * XsdModel or XsltModel instances, which is what loading and adding produce.
 */
package com.brisarex.dortara.app.settings.models;

import com.brisarex.components.table.models.ListTableModel;
import com.brisarex.crypto.trustedList.TrustedRecordStore;
import com.brisarex.dortara.app.settings.interfaces.EntitySettingsInterface;
import com.brisarex.dortara.app.utils.AppContext;
import com.brisarex.dortara.crypto.Canonicalizer;
import com.brisarex.dortara.crypto.DigestUtil;
import com.brisarex.dortara.database.entity.Xsd;
import com.brisarex.dortara.database.entity.Xslt;
import com.brisarex.dortara.database.enums.FormStatusEnum;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;

import generated.TrustedItemType;
import ixnelor.CertificateDatabase;
import jakarta.persistence.EntityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored XML schemas and transformations of the e-forms. Added rows are stored as trusted
 * forms, removed rows are deleted from the database.
 */
@SuppressWarnings("rawtypes")
public class FormListModel extends ListTableModel<EntitySettingsInterface> {

  public FormListModel() {
    setItems(loadForms());
  }

  @SuppressWarnings("unchecked")
  private static List<EntitySettingsInterface> loadForms() {
    CertificateDatabase database = AppContext.sessionHolder.getDatabase();
    // Reads run inside a transaction that is committed on success and rolled back on a
    // RuntimeException, which is then rethrown.
    EntityManager em = database.transactions.begin();
    try {
      List<EntitySettingsInterface> forms = new ArrayList<>();
      // Schemas come first, then transformations, so the list shows them in that grouping.
      for (Xsd xsd : (List<Xsd>) em.createNamedQuery("Xsd.findAll").getResultList()) {
        forms.add(XsdModel.fromEntity(xsd));
      }
      for (Xslt xslt : (List<Xslt>) em.createNamedQuery("Xslt.findAll").getResultList()) {
        forms.add(XsltModel.fromEntity(xslt));
      }
      database.transactions.commit();
      return forms;
    } catch (RuntimeException e) {
      database.transactions.rollback();
      throw e;
    }
  }

  @Override
  public void refresh() {
    // Reloads the whole list from the database, dropping any unsaved in-memory rows.
    setItems(loadForms());
  }

  /**
   * Stores a schema or transformation read from a file under its location URI.
   */
  @Override
  protected EntitySettingsInterface addItem(EntitySettingsInterface item) {
    try {
      CertificateDatabase database = AppContext.sessionHolder.getDatabase();
      // getDescription carries the URI the file is registered under. A null name is stored as an
      // empty file name.
      String uri = item.getDescription();
      String fileName = Strings.nullToEmpty(item.getName());
      // Only XsltModel rows are transformations. Any other row is stored as a schema.
      if (item instanceof XsltModel) {
        TrustedRecordStore.getInstance().recordHash(uri, Canonicalizer.DEFAULT, DigestUtil.sha256(), item.getData(),
            TrustedItemType.TRUSTED_TRANSFORMATION);
        Xslt xslt = database.insertXmlTransformation(uri, item.getData(), fileName, FormStatusEnum.Approved, item.getTransformType());
        // The row added is rebuilt from the inserted entity, so it carries the database id that
        // removeItem later needs.
        return super.addItem(XsltModel.fromEntity(xslt));
      } else {
        TrustedRecordStore.getInstance().recordHash(uri, Canonicalizer.DEFAULT, DigestUtil.sha256(), item.getData(),
            TrustedItemType.TRUSTED_SCHEMA);
        Xsd xsd = database.insertXmlSchema(uri, item.getData(), fileName, FormStatusEnum.Approved);
        return super.addItem(XsdModel.fromEntity(xsd));
      }
    } catch (Exception e) {
      // Checked failures from hashing or inserting are rethrown unchecked.
      throw Throwables.propagate(e);
    }
  }

  @Override
  protected boolean removeItem(EntitySettingsInterface item) {
    CertificateDatabase database = AppContext.sessionHolder.getDatabase();
    // The id comes from the row's entity. A row that is not an XsltModel is cast to XsdModel.
    Integer id = item instanceof XsltModel ? ((XsltModel) item).getEntity().getId() : ((XsdModel) item).getEntity().getId();
    EntityManager em = database.transactions.begin();
    try {
      // The named delete query matches the row's kind.
      em.createNamedQuery(item instanceof XsltModel ? "Xslt.deleteById" : "Xsd.deleteById").setParameter("id", id).executeUpdate();
      database.transactions.commit();
    } catch (RuntimeException e) {
      database.transactions.rollback();
      throw e;
    }
    // The row leaves the list only after the delete is committed. A failed delete keeps the row
    // and rethrows.
    return super.removeItem(item);
  }
}
