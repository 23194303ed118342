/*
 * Creates one shared instance each of the icon loader and three string bundle classes and keeps
 * them in public static fields.
 */
package app.ui;

import app.common.strings.StringBundles;

import app.security.strings.SecurityStringBundles;

public class Services {
	
	public static Icons icons = new Icons();
	public static StringBundles commonStrings = new StringBundles();
	public static SecurityStringBundles securityStrings = new SecurityStringBundles();
	public static app.bundles.StringBundles bundleStrings = new app.bundles.StringBundles();

}
