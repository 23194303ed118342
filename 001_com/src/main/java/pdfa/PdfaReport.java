/*
 * Holds the PDF/A-relevant findings that PdfaValidator sets one by one, and turns them into a
 * user-facing message. Validity is derived rather than stored: isValid is true only when getText
 * is empty. getText prefers a message given to the base class and otherwise builds one line per
 * reported flag. Several values, such as page count, object count, open action, embedded files,
 * part, conformance and XMP presence, are stored through setters but never enter the text. The
 * getters let the validator skip a check once its flag is already set.
 */
package pdfa;

import app.ui.Services;

import com.brisarex.document.DocumentOptions;

import org.apache.commons.lang.StringUtils;

public class PdfaReport extends DocumentOptions
{
	private int pageCount;
	private int objectCount;
	private boolean hasOpenAction;
	private boolean hasAdditionalActions;
	private boolean hasBlendMode;
	private boolean hasTransparency;

	private boolean hasJavaScript;
	private boolean hasHiddenAnnotations;
	private boolean hasFileSpec;
	private boolean hasTransparencyGroup;
	private boolean hasLayers;
	private boolean hasAlternateImage;
	private boolean hasOpi;
	private boolean hasReference;

	private boolean hasEmbeddedFiles;
	private boolean hasNonEmbeddedFonts;
	private boolean hasColorSpace;
	/**
	 * Part and conformance start empty rather than null, and keep that value when the metadata
	 * names neither.
	 */
	private String pdfaPart = "";
	private String conformanceLevel = "";
	private boolean hasXmpMetadata;

	/**
	 * Gives the base class an empty message, so getText builds its text from the flags set later.
	 */
	public PdfaReport(boolean structureValid)
	{
		super(false, structureValid, "");
	}

	public PdfaReport(boolean passed, boolean structureValid, String message)
	{
		super(passed, structureValid, message);
	}

	/**
	 * Validity ignores the passed value given to the base constructor. A report whose base text is
	 * empty and whose reported flags are all false counts as valid.
	 */
	@Override
	public boolean isValid()
	{
		return getText().length() == 0;
	}

	@Override
	public String getText()
	{
		// isEmpty treats null and "" alike, so either falls through to the flag-based text.
		if (!StringUtils.isEmpty(super.getText()))
		{
			return super.getText();
		}

		// The order of these checks fixes the order of lines in the message. Only these thirteen
		// flags contribute text, and each adds exactly one line.
		StringBuilder sb = new StringBuilder();

		if (hasTransparency)
		{
			appendLine(sb, app.security.strings.SecurityStringBundles.documentProcessing.transparencyNotAllowed());
		}
		if (hasJavaScript)
		{
			appendLine(sb, app.security.strings.SecurityStringBundles.documentProcessing.pdfValidatorHasJavaScript());
		}
		if (hasHiddenAnnotations)
		{
			appendLine(sb, app.security.strings.SecurityStringBundles.documentProcessing.pdfValidatorHasAnnotations());
		}
		if (hasAlternateImage)
		{
			appendLine(sb, app.security.strings.SecurityStringBundles.documentProcessing.pdfValidatorHasImageAlternates());
		}
		if (hasOpi)
		{
			appendLine(sb, app.security.strings.SecurityStringBundles.documentProcessing.pdfValidatorHasOPI());
		}
		if (hasTransparencyGroup)
		{
			appendLine(sb, app.security.strings.SecurityStringBundles.documentProcessing.transparencyGroupNotAllowed());
		}
		if (hasAdditionalActions)
		{
			appendLine(sb, app.security.strings.SecurityStringBundles.documentProcessing.pdfValidatorHasDocumentLevelAction());
		}
		if (hasBlendMode)
		{
			appendLine(sb, app.security.strings.SecurityStringBundles.documentProcessing.blendModeNotAllowed());
		}
		if (hasFileSpec)
		{
			appendLine(sb, app.security.strings.SecurityStringBundles.documentProcessing.pdfValidatorHasExternalStream());
		}
		if (hasColorSpace)
		{
			appendLine(sb, app.security.strings.SecurityStringBundles.documentProcessing.colorSpaceNotAllowed());
		}
		if (hasLayers)
		{
			appendLine(sb, app.security.strings.SecurityStringBundles.documentProcessing.pdfValidatorHasOCProperties());
		}
		if (hasReference)
		{
			appendLine(sb, app.security.strings.SecurityStringBundles.documentProcessing.pdfValidatorHasReferenceXObject());
		}
		if (hasNonEmbeddedFonts)
		{
			appendLine(sb, app.security.strings.SecurityStringBundles.documentProcessing.nonEmbeddedFontsNotAllowed());
		}

		String text = sb.toString();

		// Drops only the final separator. For example, with transparency and JavaScript set,
		// "A\r\nB\r\n" becomes "A\r\nB". With no flags set the text stays "", which makes isValid
		// true.
		if (text.endsWith("\r\n"))
		{
			text = text.substring(0, text.lastIndexOf("\r\n"));
		}

		return text;
	}

	/**
	 * Every line ends with CRLF, including the last one, which getText trims afterwards.
	 */
	private void appendLine(StringBuilder sb, String text)
	{
		sb.append(text);
		sb.append("\r\n");
	}

	public void setPageCount(int pageCount)
	{
		this.pageCount = pageCount;
	}

	public void setObjectCount(int objectCount)
	{
		this.objectCount = objectCount;
	}

	public void setHasOpenAction(boolean hasOpenAction)
	{
		this.hasOpenAction = hasOpenAction;
	}

	public void setHasAdditionalActions(boolean hasAdditionalActions)
	{
		this.hasAdditionalActions = hasAdditionalActions;
	}

	public void setHasTransparency(boolean hasTransparency)
	{
		this.hasTransparency = hasTransparency;
	}

	public void setHasJavaScript(boolean hasJavaScript)
	{
		this.hasJavaScript = hasJavaScript;
	}

	/**
	 * The getters below are read by PdfaValidator so that each flag, once set to true, is not
	 * checked again.
	 */
	public boolean getHasHiddenAnnotations()
	{
		return hasHiddenAnnotations;
	}

	public void setHasHiddenAnnotations(boolean hasHiddenAnnotations)
	{
		this.hasHiddenAnnotations = hasHiddenAnnotations;
	}

	public boolean getHasFileSpec()
	{
		return hasFileSpec;
	}

	public boolean getHasAlternateImage()
	{
		return hasAlternateImage;
	}

	public void setHasAlternateImage(boolean hasAlternateImage)
	{
		this.hasAlternateImage = hasAlternateImage;
	}

	public boolean getHasOpi()
	{
		return hasOpi;
	}

	public void setHasOpi(boolean hasOpi)
	{
		this.hasOpi = hasOpi;
	}

	public boolean getHasReference()
	{
		return hasReference;
	}

	public void setHasReference(boolean hasReference)
	{
		this.hasReference = hasReference;
	}

	public void setHasEmbeddedFiles(boolean hasEmbeddedFiles)
	{
		this.hasEmbeddedFiles = hasEmbeddedFiles;
	}

	public void setPdfaPart(String pdfaPart)
	{
		this.pdfaPart = pdfaPart;
	}

	public void setConformanceLevel(String conformanceLevel)
	{
		this.conformanceLevel = conformanceLevel;
	}

	public void setHasXmpMetadata(boolean hasXmpMetadata)
	{
		this.hasXmpMetadata = hasXmpMetadata;
	}
}
