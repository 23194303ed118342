// Stand-in for Aspose.Words (com.aspose.words): only the members this project calls.
package com.aspose.words;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A document of sections, each with its page setup and content: text paragraphs and images.
 * Loading keeps only the text of DOCX, RTF and ODT input (anything else is read as plain text);
 * saving renders PDF with PDFBox, text flowing over as many pages as needed.
 */
public class Document {
  static final int DOCX = 20;
  static final int RTF = 30;
  static final int ODT = 60;
  static final int PDF = 40;

  private static final String FONT = "/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf";
  private static final float FONT_SIZE = 11;
  private static final float LEADING = 13;
  private static final String W_NS = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
  private static final String TEXT_NS = "urn:oasis:names:tc:opendocument:xmlns:text:1.0";

  static class Section {
    final PageSetup pageSetup;
    final List<Object> content = new ArrayList<>();

    Section(PageSetup pageSetup) {
      this.pageSetup = pageSetup;
    }
  }

  static class Image {
    final BufferedImage image;
    final double left;
    final double top;
    final double width;
    final double height;

    Image(BufferedImage image, double left, double top, double width, double height) {
      this.image = image;
      this.left = left;
      this.top = top;
      this.width = width;
      this.height = height;
    }
  }

  final List<Section> sections = new ArrayList<>();

  public Document() {
    sections.add(new Section(new PageSetup()));
  }

  public Document(InputStream in, LoadOptions options) throws Exception {
    this();
    byte[] data = in.readAllBytes();
    List<String> paragraphs = new ArrayList<>();
    switch (options.loadFormat) {
    case DOCX:
      // Only the paragraph text of the DOCX body part is kept, so formatting, headers, footers and
      // images are lost; Aspose.Words loads the whole document model.
      paragraphs(parseZipEntry(data, "word/document.xml"), W_NS, paragraphs);
      break;
    case ODT:
      paragraphs(parseZipEntry(data, "content.xml"), TEXT_NS, paragraphs);
      break;
    case RTF:
      DefaultStyledDocument rtf = new DefaultStyledDocument();
      // Swing's RTF reader yields the plain text alone, added here as a single string;
      // Aspose.Words keeps the RTF's paragraphs and formatting.
      new RTFEditorKit().read(new ByteArrayInputStream(data), rtf, 0);
      paragraphs.add(rtf.getText(0, rtf.getLength()));
      break;
    default:
      paragraphs.add(new String(data, options.encoding));
    }
    lastSection().content.addAll(paragraphs);
  }

  Section lastSection() {
    return sections.get(sections.size() - 1);
  }

  public void save(OutputStream out, int saveFormat) throws Exception {
    // Only PDF is written in this stub, and any other save format throws IllegalArgumentException;
    // Aspose.Words also saves a document to DOCX, RTF, ODT and many other formats.
    if (saveFormat != PDF) {
      throw new IllegalArgumentException("Unsupported save format " + saveFormat);
    }
    try (PDDocument pdf = new PDDocument(); InputStream fontData = Document.class.getResourceAsStream(FONT)) {
      // Every line is set in this one embedded font at 11 pt, whatever fonts, sizes or styles the
      // input had, whereas Aspose.Words lays the document out with its own formatting.
      PDFont font = PDType0Font.load(pdf, fontData);
      for (Section section : sections) {
        render(pdf, font, section);
      }
      pdf.save(out);
    }
  }

  private static void render(PDDocument pdf, PDFont font, Section section) throws IOException {
    PageSetup ps = section.pageSetup;
    float textWidth = (float) (ps.pageWidth - ps.leftMargin - ps.rightMargin);
    PDPageContentStream cs = newPage(pdf, ps);
    double y = ps.pageHeight - ps.topMargin;
    try {
      for (Object item : section.content) {
        if (item instanceof Image) {
          Image image = (Image) item;
          PDImageXObject xObject = LosslessFactory.createFromImage(pdf, image.image);
          cs.drawImage(xObject, (float) image.left, (float) (ps.pageHeight - image.top - image.height), (float) image.width, (float) image.height);
          continue;
        }
        for (String paragraph : ((String) item).split("\r\n|\r|\n", -1)) {
          for (String line : wrap(printable(paragraph, font), font, textWidth)) {
            if (y - LEADING < ps.bottomMargin) {
              cs.close();
              cs = newPage(pdf, ps);
              y = ps.pageHeight - ps.topMargin;
            }
            cs.beginText();
            cs.setFont(font, FONT_SIZE);
            cs.newLineAtOffset((float) ps.leftMargin, (float) (y - FONT_SIZE));
            cs.showText(line);
            cs.endText();
            y -= LEADING;
          }
        }
      }
    } finally {
      cs.close();
    }
  }

  private static PDPageContentStream newPage(PDDocument pdf, PageSetup ps) throws IOException {
    PDPage page = new PDPage(new PDRectangle((float) ps.pageWidth, (float) ps.pageHeight));
    pdf.addPage(page);
    return new PDPageContentStream(pdf, page);
  }

  // tabs become 4 spaces, control characters are dropped, characters the font lacks become '?'
  private static String printable(String text, PDFont font) {
    StringBuilder sb = new StringBuilder();
    text.codePoints().forEach(cp -> {
      if (cp == '\t') {
        sb.append("    ");
      } else if (!Character.isISOControl(cp)) {
        String s = new String(Character.toChars(cp));
        try {
          font.encode(s);
          sb.append(s);
        } catch (IOException | IllegalArgumentException e) {
          sb.append('?');
        }
      }
    });
    return sb.toString();
  }

  // breaks at the last space that fits, or inside a word longer than the line
  private static List<String> wrap(String text, PDFont font, float maxWidth) throws IOException {
    List<String> lines = new ArrayList<>();
    String rest = text;
    while (rest.length() > 1 && width(rest, font) > maxWidth) {
      int fit = 1;
      while (fit < rest.length() && width(rest.substring(0, fit + 1), font) <= maxWidth) {
        fit++;
      }
      int space = rest.lastIndexOf(' ', fit);
      if (space > 0) {
        lines.add(rest.substring(0, space));
        rest = rest.substring(space + 1);
      } else {
        lines.add(rest.substring(0, fit));
        rest = rest.substring(fit);
      }
    }
    lines.add(rest);
    return lines;
  }

  private static float width(String text, PDFont font) throws IOException {
    return font.getStringWidth(text) / 1000 * FONT_SIZE;
  }

  private static org.w3c.dom.Document parseZipEntry(byte[] zip, String name) throws Exception {
    try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
      for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
        if (entry.getName().equals(name)) {
          DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
          factory.setNamespaceAware(true);
          return factory.newDocumentBuilder().parse(new ByteArrayInputStream(in.readAllBytes()));
        }
      }
    }
    throw new IOException("No " + name + " in the document");
  }

  // one string per paragraph: DOCX w:p, ODT text:p and text:h
  private static void paragraphs(Node node, String ns, List<String> out) {
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      if (ns.equals(child.getNamespaceURI()) && ("p".equals(child.getLocalName()) || "h".equals(child.getLocalName()))) {
        StringBuilder sb = new StringBuilder();
        text(child, ns, sb);
        out.add(sb.toString());
      } else {
        paragraphs(child, ns, out);
      }
    }
  }

  private static void text(Node node, String ns, StringBuilder sb) {
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
        // DOCX holds text in w:t only (not in field codes or deleted runs)
        if (!W_NS.equals(ns) || "t".equals(node.getLocalName())) {
          sb.append(child.getNodeValue());
        }
      } else if (child.getNodeType() == Node.ELEMENT_NODE) {
        String name = ns.equals(child.getNamespaceURI()) ? child.getLocalName() : "";
        switch (name) {
        case "tab":
          sb.append('\t');
          break;
        case "br":
        case "cr":
        case "line-break":
          sb.append('\n');
          break;
        case "s":
          String count = ((Element) child).getAttributeNS(TEXT_NS, "c");
          sb.append(" ".repeat(count.isEmpty() ? 1 : Integer.parseInt(count)));
          break;
        case "pPr":
        case "rPr":
          // DOCX properties (their w:tab are tab stops, not text)
          break;
        default:
          text(child, ns, sb);
        }
      }
    }
  }
}
