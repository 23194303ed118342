/*
 * Carries a dialog title alongside the message passed to the DortaRaUserException superclass; both
 * are fixed when the object is built.
 */
package com.brisarex.dortara.app.utils;

import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;

/**
 * User-facing error carrying an explicit dialog title.
 */
public class TitledUserException extends DortaRaUserException {
    private final String title;

    public TitledUserException(String title, String message) {
        super(message);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
