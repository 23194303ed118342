package com.brisarex.dortara.dss.crl;

/**
 * Prístup k CRL uloženým v DB.
 */
@FunctionalInterface
public interface CrlDatabaseAccessor {

    /**
     * Vráti CRL uložené v DB pre danú CA.
     *
     * @param issuerName subjekt-DN certifikátu CA v DER tvare.
     * @param issuerSki  SKI (Subject Key Identifier) certifikátu CA.
     * @return surové DER bajty CRL, alebo {@code null} / prázdne pole, ak pre danú CA nič nie je v DB.
     */
    byte[] findCrlByIssuer(byte[] issuerName, byte[] issuerSki);
}
