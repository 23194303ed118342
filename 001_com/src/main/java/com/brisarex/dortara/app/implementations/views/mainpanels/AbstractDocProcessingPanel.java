package com.brisarex.dortara.app.implementations.views.mainpanels;

import app.documents.Document2;

import com.brisarex.components.mvcpattern.JPanelView;
import com.brisarex.components.mvcpattern.MvcController;
import com.brisarex.components.mvcpattern.ObservableModel;

import java.awt.Component;
import java.util.function.Consumer;

/**
 * AbstractDocProcessingPanel is an abstract class for document processing panels.
 * It extends JPanelView and holds an optional listener for Document2 objects.
 *
 * <Model> is the observed model of the view.
 * <Controller> is the controller of the view.
 */
public abstract class AbstractDocProcessingPanel<Model extends ObservableModel, Controller extends MvcController>
    extends JPanelView<Model, Controller>
{
    /**
     * Null until a caller sets it; subclasses must check for null before calling it.
     */
    private Consumer<Document2> documentListener = null;

    public Consumer<Document2> getDocumentListener()
    {
        return documentListener;
    }

    public void setDocumentListener(Consumer<Document2> documentListener)
    {
        this.documentListener = documentListener;
    }

    /**
     * The view is the panel itself, so callers can add it straight into a container.
     */
    public Component getViewComponent()
    {
        return this;
    }
}
