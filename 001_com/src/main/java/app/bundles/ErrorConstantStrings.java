/*
 * Reads a small set of error and marker texts from the ErrorStringConstants bundle for the default
 * locale. Two of its keys also appear in ErrorStrings, but that class reads them from the Error
 * bundle, so the same key can yield different text depending on which object is asked.
 */
package app.bundles;

import java.util.Locale;
import java.util.ResourceBundle;
import app.ui.LocalizedStrings;

public class ErrorConstantStrings extends LocalizedStrings
{
	public ErrorConstantStrings()
	{
		super(ResourceBundle.getBundle("strings.application.ErrorStringConstants", Locale.getDefault()));
	}

	public String completeInfoAlreadyInLta()
	{
		return bundle.getString("errorWhileAddCompleteInformationAlreadyInLta");
	}

	public String signatureTsAlreadyInLt()
	{
		return bundle.getString("errorWhileAddSignatureTSAlreadyInLt");
	}

	public String extendSignaturePossible()
	{
		return bundle.getString("errorWhileAssertExtendSignaturePossible");
	}

	public String timeStampServerErrorMarker()
	{
		return bundle.getString("timeStampServerErrorMarker");
	}

	public String connectionErrorMarker()
	{
		return bundle.getString("connectionErrorMarker");
	}

	public String timeoutErrorMarker()
	{
		return bundle.getString("timeoutErrorMarker");
	}
}
