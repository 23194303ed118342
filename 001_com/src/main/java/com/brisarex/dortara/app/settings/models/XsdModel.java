/*
 * Maps either a stored Xsd entity or a Document2 into a schema settings model, copying its content
 * and a URL-style description.
 */
package com.brisarex.dortara.app.settings.models;

import app.documents.Document2;
import com.brisarex.dortara.database.entity.Xsd;

public class XsdModel extends AbstractSettingsModel<Xsd> {
    public static XsdModel fromEntity(Xsd xsd) {
        XsdModel model = new XsdModel();
        model.setName(xsd.getDescription());
        model.setDescription(xsd.getUri());
        model.setData(xsd.getSchemaContent());
        model.setEntity(xsd);
        model.setTemplate(findHashValue(xsd.getHashValues()));
        return model;
    }

    @Override
    public String getTransformType() {
        // Schemas carry no transform type, so an empty string is returned for every instance.
        return "";
    }

    public static XsdModel fromDocument(Document2 doc) {
        XsdModel model = new XsdModel();
        model.setDescription("http://10.0.10.6/"+doc.getName2());
        // No stored entity backs this model; name and template stay unset on this path.
        model.setEntity(null);
        model.setData(doc.getData());
        return model;
    }

}
