package com.brisarex.components.mvcpattern;

/**
 * A row of a list model: an observable model identified by its position-independent identity.
 */
public abstract class ListItem extends BaseObservableModel<Object> {
}
