/*
 * Supplies the labels and button captions of the FileChooser string bundle for the default locale;
 * every accessor reads the key formed by appending Text to its method name, so lookInLabel reads
 * lookInLabelText.
 */
package app.bundles;

import java.util.Locale;
import java.util.ResourceBundle;
import app.ui.LocalizedStrings;

public class FileChooserStrings extends LocalizedStrings
{
	public FileChooserStrings()
	{
		super(ResourceBundle.getBundle("strings.application.FileChooser", Locale.getDefault()));
	}

	public String lookInLabel()
	{
		return bundle.getString("lookInLabelText");
	}

	public String cancelButton()
	{
		return bundle.getString("cancelButtonText");
	}

	public String saveInLabel()
	{
		return bundle.getString("saveInLabelText");
	}

	public String saveButton()
	{
		return bundle.getString("saveButtonText");
	}

	public String helpButton()
	{
		return bundle.getString("helpButtonText");
	}

	public String fileNameLabel()
	{
		return bundle.getString("fileNameLabelText");
	}

	public String openButton()
	{
		return bundle.getString("openButtonText");
	}

	public String filesOfTypeLabel()
	{
		return bundle.getString("filesOfTypeLabelText");
	}

	/**
	 * A missing updateButtonText entry throws MissingResourceException here instead of yielding an
	 * empty caption.
	 */
	public String updateButton()
	{
		return bundle.getString("updateButtonText");
	}
}
