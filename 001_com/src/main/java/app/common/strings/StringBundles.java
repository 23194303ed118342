/*
 * Holds one shared instance of each of the six common string classes. All six are created in
 * declaration order when StringBundles is first initialized, so a missing bundle makes that
 * initialization fail.
 */
package app.common.strings;

public class StringBundles {

    public static ButtonStrings buttons = new ButtonStrings();
    public static FileFilterStrings fileFilters = new FileFilterStrings();
    public static FileStrings file = new FileStrings();
    public static ApplicationMenuStrings applicationMenu = new ApplicationMenuStrings();
    public static MessageTitleStrings messageTitles = new MessageTitleStrings();
    public static ActionStrings actions = new ActionStrings();
}
