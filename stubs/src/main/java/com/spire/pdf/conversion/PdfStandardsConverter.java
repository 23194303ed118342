// Stand-in for Spire.PDF (com.spire.pdf): only the members this project calls.
package com.spire.pdf.conversion;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;

/**
 * Marks a PDF as PDF/A-2b with PDFBox: PDF 1.7 header, XMP metadata with pdfaid part 2 and
 * conformance B (mirroring the document information) and an sRGB output intent. The content itself
 * is written back as it is.
 */
public class PdfStandardsConverter {
  private static final String SRGB = "sRGB IEC61966-2.1";

  private final String path;

  public PdfStandardsConverter(String path) {
    this.path = path;
  }

  public void toPdfA2B(String outPath) throws IOException {
    // Fonts are not embedded and nothing in the pages is changed, so the output is only labelled
    // PDF/A-2b, whereas Spire.PDF's converter rewrites the document to meet the standard.
    try (PDDocument doc = Loader.loadPDF(new File(path))) {
      doc.setVersion(1.7f);
      PDDocumentCatalog catalog = doc.getDocumentCatalog();

      PDMetadata metadata = new PDMetadata(doc);
      metadata.importXMPMetadata(xmp(doc.getDocumentInformation()).getBytes(StandardCharsets.UTF_8));
      catalog.setMetadata(metadata);

      PDOutputIntent intent = new PDOutputIntent(doc, new ByteArrayInputStream(ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData()));
      intent.setInfo(SRGB);
      intent.setOutputCondition(SRGB);
      intent.setOutputConditionIdentifier(SRGB);
      intent.setRegistryName("http://www.color.org");
      catalog.setOutputIntents(Collections.singletonList(intent));

      doc.save(new File(outPath));
    }
  }

  private static String xmp(PDDocumentInformation info) {
    StringBuilder sb = new StringBuilder();
    sb.append("<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n");
    sb.append("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">\n");
    sb.append("<rdf:Description rdf:about=\"\" xmlns:pdfaid=\"http://www.aiim.org/pdfa/ns/id/\"");
    sb.append(" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:xmp=\"http://ns.adobe.com/xap/1.0/\"");
    sb.append(" xmlns:pdf=\"http://ns.adobe.com/pdf/1.3/\">\n");
    sb.append("<pdfaid:part>2</pdfaid:part><pdfaid:conformance>B</pdfaid:conformance>\n");
    if (info.getTitle() != null) {
      sb.append("<dc:title><rdf:Alt><rdf:li xml:lang=\"x-default\">").append(escape(info.getTitle())).append("</rdf:li></rdf:Alt></dc:title>\n");
    }
    if (info.getAuthor() != null) {
      sb.append("<dc:creator><rdf:Seq><rdf:li>").append(escape(info.getAuthor())).append("</rdf:li></rdf:Seq></dc:creator>\n");
    }
    if (info.getSubject() != null) {
      sb.append("<dc:description><rdf:Alt><rdf:li xml:lang=\"x-default\">").append(escape(info.getSubject())).append("</rdf:li></rdf:Alt></dc:description>\n");
    }
    if (info.getKeywords() != null) {
      sb.append("<pdf:Keywords>").append(escape(info.getKeywords())).append("</pdf:Keywords>\n");
    }
    if (info.getProducer() != null) {
      sb.append("<pdf:Producer>").append(escape(info.getProducer())).append("</pdf:Producer>\n");
    }
    if (info.getCreator() != null) {
      sb.append("<xmp:CreatorTool>").append(escape(info.getCreator())).append("</xmp:CreatorTool>\n");
    }
    if (info.getCreationDate() != null) {
      sb.append("<xmp:CreateDate>").append(date(info.getCreationDate())).append("</xmp:CreateDate>\n");
    }
    if (info.getModificationDate() != null) {
      sb.append("<xmp:ModifyDate>").append(date(info.getModificationDate())).append("</xmp:ModifyDate>\n");
    }
    sb.append("</rdf:Description>\n</rdf:RDF></x:xmpmeta>\n<?xpacket end=\"w\"?>");
    return sb.toString();
  }

  private static String date(Calendar calendar) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
    format.setTimeZone(calendar.getTimeZone());
    return format.format(calendar.getTime());
  }

  private static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
