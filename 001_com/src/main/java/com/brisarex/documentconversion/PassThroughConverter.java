/*
 * Returns the given array itself, unconverted and uncopied, as the output.
 */
package com.brisarex.documentconversion;

public class PassThroughConverter extends AbstractDocumentConverter {
    public PassThroughConverter() {
    }

    @Override
    public byte[] convert(byte[] data) {
        return data;
    }
}
