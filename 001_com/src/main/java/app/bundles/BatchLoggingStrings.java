/*
 * Wraps the BatchLogging string bundle, resolved for the default locale when the object is built,
 * with one accessor per key; each accessor returns that key's text or throws
 * MissingResourceException if no file in the fallback chain defines it.
 */
package app.bundles;

import java.util.Locale;
import java.util.ResourceBundle;
import app.ui.LocalizedStrings;

public class BatchLoggingStrings extends LocalizedStrings
{
	public BatchLoggingStrings()
	{
		super(ResourceBundle.getBundle("strings.application.BatchLogging", Locale.getDefault()));
	}

	/**
	 * Reads the key batchLoggingWindowTitle; only this method drops the batchLogging prefix, and
	 * every other accessor in this class has exactly its key as its name.
	 */
	public String windowTitle()
	{
		return bundle.getString("batchLoggingWindowTitle");
	}

	public String finishSignSuccess()
	{
		return bundle.getString("finishSignSuccess");
	}

	public String finishSignSuccessTitle()
	{
		return bundle.getString("finishSignSuccessTitle");
	}

	public String signedDocumentsTitle()
	{
		return bundle.getString("signedDocumentsTitle");
	}

	public String toProcessDocumentsTitle()
	{
		return bundle.getString("toProcessDocumentsTitle");
	}

	public String finishSignError()
	{
		return bundle.getString("finishSignError");
	}

	public String errorDocumentsTitle()
	{
		return bundle.getString("errorDocumentsTitle");
	}

	public String finishSignPartialSuccess()
	{
		return bundle.getString("finishSignPartialSuccess");
	}

	public String finishSignPartialSuccessTitle()
	{
		return bundle.getString("finishSignPartialSuccessTitle");
	}

	public String errorDocumentsTableTitle()
	{
		return bundle.getString("errorDocumentsTableTitle");
	}

	public String finishSignErrorTitle()
	{
		return bundle.getString("finishSignErrorTitle");
	}
}
