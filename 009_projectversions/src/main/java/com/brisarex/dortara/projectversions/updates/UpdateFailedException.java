/*
 * Unchecked failure of an update script that records the script class and puts its name into every
 * rendered message.
 */
package com.brisarex.dortara.projectversions.updates;

import java.text.MessageFormat;

public class UpdateFailedException extends RuntimeException {
    private Class<?> clazz;

    public UpdateFailedException(Class<?> clazz) {
        super();
        this.clazz = clazz;
    }

    public UpdateFailedException(Class<?> clazz, String message) {
        super(message);
        this.clazz = clazz;
    }

    public UpdateFailedException(Class<?> clazz, String message, Throwable cause) {
        super(message, cause);
        this.clazz = clazz;
    }

    public UpdateFailedException(Class<?> clazz, Throwable cause) {
        super(cause);
        this.clazz = clazz;
    }

    @Override
    public String getMessage() {
        // Returns the formatted text so loggers that print only the message still show the script
        // class.
        return toString();
    }

    @Override
    public String toString() {
        // A null class prints "class not set"; with a cause-only constructor the inner message is
        // the cause's toString.
        return MessageFormat.format("Update script failed: {0} with message: {1}", clazz == null ? "class not set" : clazz.getName(), super.getMessage());
    }
}
