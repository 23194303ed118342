/*
 * Holds a certificate together with a name, and the name also serves as the display label.
 */
package app.model;

import app.model2.NameHolder;

public class AliasEntry extends ModelHolder implements NameHolder {

    private String name;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getLabel() {
        return name;
    }

    /**
     * Copies the certificate and the name into to, which must actually be an AliasEntry or the
     * final cast throws ClassCastException.
     */
    public static AliasEntry copyAlias(NameHolder from, NameHolder to) {
        to.setCertificate(from.getCertificate());
        to.setName(from.getName());
        return (AliasEntry)to;
    }
}
