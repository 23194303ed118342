/*
 * Maps either a stored Xslt entity or a Document2 into a stylesheet settings model, which unlike
 * the schema model keeps its own transform type.
 */
package com.brisarex.dortara.app.settings.models;

import app.documents.Document2;
import com.brisarex.dortara.database.entity.Xslt;

public class XsltModel extends AbstractSettingsModel<Xslt> {

    /**
     * Filled only by fromEntity; a model built by fromDocument keeps null here.
     */
    private String transformType;

    @Override
    public String getTransformType() {
        return transformType;
    }

    public void setTransformType(String transformType) {
        this.transformType = transformType;
    }

    public static XsltModel fromEntity(Xslt xslt) {
        XsltModel model = new XsltModel();
        // The entity's description becomes the model name and its URI the model description.
        model.setName(xslt.getDescription());
        model.setDescription(xslt.getUri());
        model.setEntity(xslt);
        model.setData(xslt.getXsltContent());
        model.setEntity(xslt);
        model.setTemplate(findHashValue(xslt.getHashValues()));
        model.setTransformType(xslt.getTransformType());
        return model;
    }

    public static XsltModel fromDocument(Document2 doc) {
        XsltModel model = new XsltModel();
        // The description is a fixed URL prefix joined to the document's name2.
        model.setDescription("http://10.0.10.6/"+doc.getName2());
        model.setEntity(null);
        model.setData(doc.getData());
        return model;
    }
}
