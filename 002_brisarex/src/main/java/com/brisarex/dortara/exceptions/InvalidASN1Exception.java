/*
 * Checked exception, so callers must catch or declare it; the message is optional.
 */
package com.brisarex.dortara.exceptions;

public class InvalidASN1Exception extends Exception {
    public InvalidASN1Exception(){

    }

    public InvalidASN1Exception(String cause){
        super(cause);
    }

}
