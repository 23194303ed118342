/*
 * Exposes the single help entry of the CommandLine string bundle, looked up for the default locale
 * captured at construction.
 */
package app.bundles;

import java.util.Locale;
import java.util.ResourceBundle;
import app.ui.LocalizedStrings;

public class CommandLineStrings extends LocalizedStrings
{
	public CommandLineStrings()
	{
		super(ResourceBundle.getBundle("strings.application.CommandLine", Locale.getDefault()));
	}

	public String help()
	{
		return bundle.getString("help");
	}
}
