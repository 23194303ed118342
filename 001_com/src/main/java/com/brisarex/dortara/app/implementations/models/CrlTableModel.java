/*
 * Table of the CRLs in the session database. Loading fetches every CRL id and resolves each one
 * through a per-table cache of up to 64 CrlModel entries built from database rows, so repeated
 * loads reuse models already built. A row that fails to load is logged and shown as a placeholder
 * instead of breaking the whole table. Storing inserts a CRL only when the database does not
 * already hold it, and deleting removes it by database id.
 */
package com.brisarex.dortara.app.implementations.models;

import com.brisarex.components.table.models.BaseTableModel;
import com.brisarex.dortara.app.utils.AppContext;
import com.brisarex.dortara.database.entity.Crl;
import com.google.common.base.Throwables;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;

import java.util.List;

import ixnelor.CertificateDatabase;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CrlTableModel extends BaseTableModel<CrlModel> {

	private static final Logger logger = LogManager.getLogger(CrlTableModel.class);

	private LoadingCache<Integer, CrlModel> cache;

	public CrlTableModel() {
		super(new IndexCursor(7, 0));

		try {
			CertificateDatabase database = AppContext.sessionHolder.getDatabase();

			cache = CacheBuilder.newBuilder()
					.maximumSize(64)
					.build(new CacheLoader<Integer, CrlModel>() {

						@Override
						public CrlModel load(Integer crlId) {
							try {
								// Catching Throwable turns any failure on one row, errors
								// included, into a placeholder that keeps the id; the placeholder
								// is cached like a real model, so later loads show it again until
								// it is evicted.
								return CrlModel.fromEntity(database.getCrl(crlId));
							} catch (Throwable e) {
								logger.error(String.format("ERROR, Crl loading error, crl id = %d", crlId), e);
								return CrlModel.createUnknown(crlId);
							}
						}

					});
		} catch (Throwable e) {
			Throwables.propagate(e);
		}
	}

	@Override
	protected List<CrlModel> loadItems() {
		try {
			List<Integer> allCrlIds = AppContext.sessionHolder.getDatabase().getCrlIds();
			// Lists.transform is lazy; copying the result into an ArrayList resolves every id now,
			// inside the try, instead of on each later read.
			return Lists.newArrayList(Lists.transform(allCrlIds, crlId -> {
				try {
					return cache.get(crlId);
				} catch (Exception e) {
					throw Throwables.propagate(e);
				}
			}));
		} catch (Exception e) {
			throw Throwables.propagate(e);
		}
	}

	@Override
	protected boolean deleteItem(CrlModel crlModel) {
		try {
			AppContext.sessionHolder.getDatabase().deleteCrl(crlModel.getDatabaseId());
			return true;
		} catch (Exception e) {
			throw Throwables.propagate(e);
		}
	}

	@Override
	protected CrlModel storeItem(CrlModel crlModel) {
		try {
			// A CRL added from a file is stored unless the database already holds it.
			Crl findCrl = AppContext.sessionHolder.getDatabase().findCrl(crlModel.getParsedCrl());
			if (findCrl == null) {
				findCrl = AppContext.sessionHolder.getDatabase().insertCrl(crlModel.getParsedCrl());
			}
			// Rebuilds the model from the row, so it carries a database id whether the CRL was
			// found or newly inserted.
			return CrlModel.fromEntity(findCrl);
		} catch (Exception e) {
			throw Throwables.propagate(e);
		}
	}

}
