/*
 * Picks a Converter from a file extension, matched without regard to case. Several extensions
 * share one converter, pdf and fo input is returned untouched, and unknown extensions raise
 * UnsupportedPdfConversionException. The bytes given to setData go only to XsltTransformConverter,
 * where they serve as the fallback stylesheet, so setData must come before createConverter for the
 * xml family.
 */
package com.brisarex.documentconversion;

import com.brisarex.AsposeSetup;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConverterFactory {
    private static final Logger LOGGER = LogManager.getLogger(ConverterFactory.class);
    private byte[] data;

    static {
        // Runs Aspose setup when the class is loaded, before any converter can be created through
        // it.
        AsposeSetup.init();
    }

    public ConverterFactory() {
    }

    public ConverterFactory setData(byte[] data) {
        this.data = data;
        return this;
    }

    public Converter createConverter(String format) {
        switch (format.toLowerCase()) {
        case "txt":
        case "int":
            return new TextConverter();
        case "pdf":
            return new PassThroughConverter();

        case "rtf":
            return new RtfConverter();

        case "xml":
        case "xdcf":
        case "zepx":
        case "xzep":
            return new XsltTransformConverter(data);

        case "odt":
            return new OdtConverter();

        case "docx":
            return new DocxConverter();

        case "png":
        case "tif":
        case "tiff":
        case "jpg":
        case "jpeg":
        case "bmp":
        case "gif":
            return new ImageConverter();

        case "fo":
            return new PassThroughConverter();

        case "html":
            return new HtmlConverter();

        default:
            throw new UnsupportedPdfConversionException();
        }
    }
}
