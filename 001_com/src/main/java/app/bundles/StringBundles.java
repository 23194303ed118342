/*
 * Holds one shared instance of each string class in public static fields, all created in
 * declaration order when StringBundles is first initialized. Because each shown constructor loads
 * its bundle at once, a missing bundle file makes class initialization fail with
 * ExceptionInInitializerError, and later uses of StringBundles then throw NoClassDefFoundError.
 */
package app.bundles;

public class StringBundles {
	/**
	 * The fields are neither final nor volatile, so a later assignment replaces the shared
	 * instance for every reader, with no guarantee that other threads see the new value.
	 */
	public static VisualSignatureSettingsBundle visualSignatureSettingsBundle = new VisualSignatureSettingsBundle();
	public static SettingsBundle settingsBundle = new SettingsBundle();
	public static SignServiceResultBundle signServiceResultBundle = new SignServiceResultBundle();
	public static ActivationStrings activationStrings = new ActivationStrings();
	public static BatchLoggingStrings batchLoggingStrings = new BatchLoggingStrings();
	public static CommonStrings commonStrings = new CommonStrings();
	public static SignatureActionBundle signatureActionBundle = new SignatureActionBundle();
	public static QMobileStrings qmobileStrings = new QMobileStrings();
	public static HintStrings hintStrings = new HintStrings();
	public static UnsortedBundle unsortedBundle = new UnsortedBundle();
	public static TrayMenuBundle trayMenuBundle = new TrayMenuBundle();
	public static WizardBundle wizardBundle = new WizardBundle();
	public static WindowsTitlesBundle windowsTitlesBundle = new WindowsTitlesBundle();
	public static SignProfileBundle signProfileBundle = new SignProfileBundle();
	public static ErrorStrings errorStrings = new ErrorStrings();
	public static ErrorConstantStrings errorConstantStrings = new ErrorConstantStrings();
	public static WarningBundle warningBundle = new WarningBundle();
	public static FileChooserStrings fileChooserStrings = new FileChooserStrings();
	public static InfoStrings infoStrings = new InfoStrings();
	public static CommandLineStrings commandLineStrings = new CommandLineStrings();
}
