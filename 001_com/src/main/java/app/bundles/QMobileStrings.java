/*
 * Supplies the texts of the QMobile bundle for the default locale; two accessors drop the key's
 * qmobileDeviceChooser_ prefix, while taskName and getDeviceName read keys identical to their
 * names.
 */
package app.bundles;

import java.util.Locale;
import java.util.ResourceBundle;
import app.ui.LocalizedStrings;

public class QMobileStrings extends LocalizedStrings
{
	public QMobileStrings()
	{
		super(ResourceBundle.getBundle("strings.application.QMobile", Locale.getDefault()));
	}

	public String taskName()
	{
		return bundle.getString("taskName");
	}

	public String deviceChooserText()
	{
		return bundle.getString("qmobileDeviceChooser_text");
	}

	public String deviceChooserWindowTitle()
	{
		return bundle.getString("qmobileDeviceChooser_windowTitle");
	}

	public String getDeviceName()
	{
		return bundle.getString("getDeviceName");
	}
}
