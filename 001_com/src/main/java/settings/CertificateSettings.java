package settings;

import app.persistence.HashCalculator;

/**
 * How the digests of stored records are computed.
 */
public interface CertificateSettings extends HashCalculator {
}
