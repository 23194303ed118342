/*
 * Base for settings models that carry a name, description, raw data, template and a linked entity
 * of the generic type, through plain accessors. findHashValue picks the hash value whose algorithm
 * OID matches DigestUtil.getHashAlgorithmOid() and formats it as spaced hex. It gives an empty
 * string when no entry matches.
 */
package com.brisarex.dortara.app.settings.models;

import com.brisarex.dortara.crypto.DigestUtil;
import com.brisarex.common.CommonUtils;
import com.brisarex.components.mvcpattern.BaseObservableModel;
import com.brisarex.dortara.app.settings.interfaces.EntitySettingsInterface;
import com.brisarex.dortara.database.entity.HashValue;
import com.brisarex.dortara.database.entity.HashValues;
import com.google.common.collect.Iterables;

public abstract class AbstractSettingsModel<Entity> extends BaseObservableModel implements EntitySettingsInterface<Entity> {
    private String name;
    private String description;
    private byte[] data;
    private String template;
    private Entity entity;



    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The URI under which the file is registered, kept as the description.
     */
    public void setLocation(String location) {
        setDescription(location);
    }

    @Override
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }


    public Entity getEntity() {
        return entity;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public static String findHashValue(HashValues hashValues) {
        // Iterables.find with a null default returns null instead of throwing when nothing
        // matches, and the line below turns that into an empty string; hashValues itself must not
        // be null.
        HashValue hashValue = Iterables.find(hashValues.getHashValueCollection(), valueXml -> DigestUtil.getHashAlgorithmOid().equals(valueXml.getAlgorithm().getOid()), null);
        return hashValue != null ? CommonUtils.toSpacedHexString(hashValue.getHashValue()) : "";
    }
}
