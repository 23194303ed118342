/*
 * Supplies signature policy documents to DSS. It looks in the certificate database first and
 * otherwise falls back to the base SignaturePolicyProvider lookup. A single shared instance is
 * created lazily by getInstance and released by closeInstance. closeInstance closes the database
 * handle and drops the instance, so the next getInstance builds a fresh one. The database handle
 * is opened on first use and reopened whenever isOpen reports it closed.
 */
package com.brisarex.crypto.dss;

import com.brisarex.dortara.database.entity.SignaturePolicy;
import com.google.common.base.Optional;

import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.InMemoryDocument;
import eu.europa.esig.dss.spi.policy.SignaturePolicyProvider;

import ixnelor.CertificateDatabase;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DortaRaSignaturePolicyProvider extends SignaturePolicyProvider implements AutoCloseable {

    private static final Logger logger = LogManager.getLogger(DortaRaSignaturePolicyProvider.class);
    private CertificateDatabase policyService;

    private static DortaRaSignaturePolicyProvider instance = null;

    public static DortaRaSignaturePolicyProvider getInstance() {
        if (instance == null) {
            instance = new DortaRaSignaturePolicyProvider();
        }
        return instance;
    }

    public synchronized static void closeInstance() {
        if (instance != null) {
            try {
                instance.close();
            } catch (Exception e) {
                logger.catching(e);
            }
            // The instance is cleared even when close threw, so later calls start over.
            instance = null;
        }
    }

    private DortaRaSignaturePolicyProvider() {
        // prevent external instantation
    }

    /**
     * Synchronized so that concurrent lookups on this instance see one handle rather than opening
     * several.
     */
    private synchronized CertificateDatabase getPolicyService() {
        if (this.policyService == null) {
            this.policyService = CertificateDatabase.open();
        } else {
            if (!this.policyService.isOpen()) {
                this.policyService = CertificateDatabase.open();
            }
        }
        return this.policyService;
    }

    @Override
    public DSSDocument getSignaturePolicy(String identifier, String url) {
        try {

			// A stored policy is returned as its raw bytes. An absent one falls back to the base
			// lookup with the same identifier and URL.
			Optional<SignaturePolicy> sp = getPolicyService().findSignaturePolicy(identifier);
            if (sp.isPresent()) {
                return new InMemoryDocument(sp.get().getData());
            } else {
                return super.getSignaturePolicy(identifier, url);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void close() throws Exception {
        if (policyService != null) {
            policyService.close();
        }
    }

}
