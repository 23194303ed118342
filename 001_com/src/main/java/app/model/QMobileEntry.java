/*
 * Certificate entry with a fixed label, where copyFrom copies only the certificate onto the target
 * and returns it.
 */
package app.model;

public class QMobileEntry extends ModelHolder {

    public QMobileEntry() {
    }

    @Override
    public String getLabel() {
        return "QMobile";
    }

    public static QMobileEntry copyFrom(QMobileEntry from, QMobileEntry to) {
        to.setCertificate(from.getCertificate());
        return to;
    }
}
