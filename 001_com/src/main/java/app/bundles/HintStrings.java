/*
 * Supplies hint texts from the Hints bundle for the default locale captured at construction. Most
 * method names fold the key's group prefix into camel case: documentVerify_, documentSign_ and
 * itemsTable_ become documentVerify, documentSign and items, so itemsAddButton reads
 * itemsTable_addButton.
 */
package app.bundles;

import java.util.Locale;
import java.util.ResourceBundle;
import app.ui.LocalizedStrings;

public class HintStrings extends LocalizedStrings
{
	public HintStrings()
	{
		super(ResourceBundle.getBundle("strings.application.Hints", Locale.getDefault()));
	}

	public String documentVerifyAddSignatureButton()
	{
		return bundle.getString("documentVerify_addSignatureButton");
	}

	public String itemsGotoFirstButton()
	{
		return bundle.getString("itemsTable_gotoFirstButton");
	}

	/**
	 * An exception to the naming pattern: this method and documentSignReasonLabel drop the second
	 * sign of their keys, documentSign_signButton and documentSign_signReasonLabel.
	 */
	public String documentSignButton()
	{
		return bundle.getString("documentSign_signButton");
	}

	public String documentSignChangeCertificateButton()
	{
		return bundle.getString("documentSign_changeCertificateButton");
	}

	public String itemsNextButton()
	{
		return bundle.getString("itemsTable_nextButton");
	}

	public String documentVerifyShowDetailsHypertext()
	{
		return bundle.getString("documentVerify_showDetailsHypertext");
	}

	public String documentVerifyOpenFileLabel()
	{
		return bundle.getString("documentVerify_openFileLabel");
	}

	public String itemsShowDetailsButton()
	{
		return bundle.getString("itemsTable_showDetailsButton");
	}

	public String itemsImportMenuItem()
	{
		return bundle.getString("itemsTable_importMenuItem");
	}

	public String itemsAddButton()
	{
		return bundle.getString("itemsTable_addButton");
	}

	public String itemsGotoLastButton()
	{
		return bundle.getString("itemsTable_gotoLastButton");
	}

	public String itemsRemoveButton()
	{
		return bundle.getString("itemsTable_removeButton");
	}

	public String itemsExportButton()
	{
		return bundle.getString("itemsTable_exportButton");
	}

	public String documentSignInsertTimeStampCheckbox()
	{
		return bundle.getString("documentSign_insertTimeStampCheckbox");
	}

	public String itemsPrevButton()
	{
		return bundle.getString("itemsTable_prevButton");
	}

	public String documentSignReasonLabel()
	{
		return bundle.getString("documentSign_signReasonLabel");
	}

	public String documentSignShowDetailsLabel()
	{
		return bundle.getString("documentSign_showDetailsLabel");
	}

	/**
	 * Like each accessor here, this throws MissingResourceException if itemsTable_refreshButton is
	 * absent from every file in the fallback chain.
	 */
	public String itemsRefreshButton()
	{
		return bundle.getString("itemsTable_refreshButton");
	}
}
