/*
 * Lets a JavaFX Task publish a typed message by packing the msg_type and the text into one string
 * joined by ";;;".
 */
package com.brisarex.dortara.webclient.ui;

import com.brisarex.dortara.webclient.ui.main.MainController;

import javafx.concurrent.Task;

public abstract class TaskDecorator<T> extends Task<T> {
    protected void updateMessage(MainController.msg_type type, String message) {
        updateMessage(type + ";;;" + message);
    }
}
