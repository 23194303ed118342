/*
 * Holds the ResourceBundle that subclasses read directly, and adds lookup by an arbitrary key plus
 * a presence test that also checks parent bundles.
 */
package app.ui;

import java.util.ResourceBundle;

public abstract class LocalizedStrings
{
	protected ResourceBundle bundle;

	protected LocalizedStrings(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	public String getString(String key)
	{
		return bundle.getString(key);
	}

	public Boolean hasKey(String key)
	{
		return bundle.containsKey(key);
	}
}
