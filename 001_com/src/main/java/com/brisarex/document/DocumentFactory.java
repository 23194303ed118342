/*
 * Picks a format handler for a document: a detector by MIME type or by file extension, or a
 * converter by file extension. Each call builds a new handler object. Any type or extension not
 * listed yields null, so callers must check for null.
 */
package com.brisarex.document;

import rtf.ErrorReporter;
import rtf.PanelModel;
import app.odf.OdfDocumentSanitizer;
import app.odf.OdfFormatInspector;
import document.bom.DefaultDetector;
import document.bom.Utf8BomConverter;
import pdfa.PdfaConverter;
import pdfa.PdfaValidator;
import image.ImageConverter;
import image.ImageHandler;
import image.TiffConverter;
import image.TiffHandler;

import com.brisarex.dortara.qsigncommons.file.QFileNames;

public class DocumentFactory {
    /**
     * A null MIME type returns null; others are lowercased first, so "Image/PNG" selects the image
     * handler. The whole string is matched, so a value with parameters such as "text/plain;
     * charset=UTF-8" falls to the default and returns null.
     */
    public DocumentFormatDetector forMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        switch (mimeType.toLowerCase()) {
            case "application/pdf":
                return new PdfaValidator();
            case "text/rtf":
                return new ErrorReporter();
            case "image/png":
            case "image/gif":
            case "image/bmp":
            case "image/jpeg":
                return new ImageHandler();
            case "application/vnd.oasis.opendocument.text":
                return new OdfFormatInspector();
            case "text/plain":
            case "application/xml":
                return new DefaultDetector();
            case "image/tiff":
                return new TiffHandler();

            default:
                return null;
        }
    }

    /**
     * Extension matching is case-insensitive and mirrors forMimeType, adding the jpg and tif
     * spellings.
     */
    public DocumentFormatDetector forFileExtension(String filename) {
        switch (QFileNames.getExtension(filename).toLowerCase()) {
            case "pdf":
                return new PdfaValidator();
            case "rtf":
                return new ErrorReporter();
            case "png":
            case "gif":
            case "bmp":
            case "jpeg":
            case "jpg":
                return new ImageHandler();
            case "odt":
                return new OdfFormatInspector();
            case "txt":
            case "xml":
                return new DefaultDetector();
            case "tiff":
            case "tif":
                return new TiffHandler();
            default:
                return null;
        }
    }

    /**
     * Only pdf, odt, rtf, gif, jpg, bmp, jpeg, txt, xml, tif and tiff have a converter; any other
     * extension, png included, falls through the switch to null.
     */
    public DocumentConverter forFileExtensionConverter(String filename) {
        switch (QFileNames.getExtension(filename).toLowerCase()) {
            case "pdf":
                return new PdfaConverter();
            case "odt":
                return new OdfDocumentSanitizer();
            case "rtf":
                return new PanelModel();
            case "gif":
                return new ImageConverter();
            case "jpg":
                return new ImageConverter();
            case "bmp":
                return new ImageConverter();
            case "jpeg":
                return new ImageConverter();
            case "txt":
            case "xml":
                return new Utf8BomConverter();
            case "tif":
                return new TiffConverter();
            case "tiff":
                return new TiffConverter();
        }

        return null;
    }
}
