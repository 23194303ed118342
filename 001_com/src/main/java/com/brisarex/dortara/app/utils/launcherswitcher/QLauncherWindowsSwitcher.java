package com.brisarex.dortara.app.utils.launcherswitcher;

import com.brisarex.common.ApplicationDirectory;
import com.brisarex.common.osutils.WinOsUtils;

import java.nio.file.Paths;

/**
 * Switches which program handles the ditec-dlauncher URL scheme by rewriting the per-user registry
 * open command, keeping one backup value per launcher beside the command.
 */
public class QLauncherWindowsSwitcher implements LauncherSwitcher{

    @Override
    public boolean isDortaraActive() {
        return LAUNCHER_ENUM.dortara.equals(getCurrentLauncher());
    }

    @Override
    public void setLauncher(LAUNCHER_ENUM activate) {
        // The first time another launcher is found active, its command is saved so choosing
        // "other" later can bring it back instead of deleting the key.
        if (LAUNCHER_ENUM.other.equals(getCurrentLauncher()) && !LAUNCHER_ENUM.other.backupExists()
                && WinOsUtils.queryDefaultValue(LAUNCHER_PATH).isPresent()) {
            LAUNCHER_ENUM.other.backup();
        }
        if (LAUNCHER_ENUM.dortara.equals(activate)) {
            if (LAUNCHER_ENUM.dortara.backupExists()) {
                LAUNCHER_ENUM.dortara.restore();
            } else {
                // With no dortara backup the command is built fresh, read back to confirm the write
                // took effect, and only then saved as the dortara backup.
                WinOsUtils.setDefaultValue(LAUNCHER_PATH, getRegOpenCommandString());
                if (!LAUNCHER_ENUM.dortara.equals(getCurrentLauncher())) {
                    throw new RuntimeException("Nepodaril sa zapis do registra.");
                }
                LAUNCHER_ENUM.dortara.backup();
            }
        }
        if (LAUNCHER_ENUM.other.equals(activate)) {
            if (LAUNCHER_ENUM.other.backupExists()) {
                LAUNCHER_ENUM.other.restore();
            } else {
                // Without a saved foreign command, removing the key is the only way to stop dortara
                // handling the scheme.
                WinOsUtils.deleteKey(LAUNCHER_PATH);
            }
        }
    }

    @Override
    public boolean isDlauncherInstalled() {
        String REG_BASE_PATH_QD_VERSION_2 = "HKCR\\ditec-dlauncher2";
        return WinOsUtils.queryDefaultValue(REG_BASE_PATH_QD_VERSION_2).isPresent();
    }

    /**
     * Created when the class loads, so the registry check in the constructor runs once, before any
     * caller asks for the instance.
     */
    private static final QLauncherWindowsSwitcher instance = new QLauncherWindowsSwitcher();

    public static QLauncherWindowsSwitcher getInstance() {
        return instance;
    }

    private static final String LAUNCHER_PATH = "HKCU\\SOFTWARE\\Classes\\ditec-dlauncher\\shell\\open\\command";

    public enum LAUNCHER_ENUM {
        /**
         * The "other" launcherName is a regex-looking string, but only dortara's launcherName is
         * ever matched, by plain substring; "unknown" has no backup key name.
         */
        other("default.backup", ".*"), dortara("qlauncher.backup", "dortara.exe"),
        unknown("", "");

        public final String backupKeyName;
        public final String launcherName;

        LAUNCHER_ENUM(String backupKeyName, final String launcherName) {
            this.backupKeyName = backupKeyName;
            this.launcherName = launcherName;
        }


        public String readRegistryBackup() {
            // Fails if the backup value is absent, so callers check backupExists first.
            return WinOsUtils.queryRegistryValue(WinOsUtils.RegValueTypeEnum.REG_SZ, LAUNCHER_PATH, backupKeyName).get();
        }

        public void writeRegistryBackup(final String value) {
            WinOsUtils.setValue(LAUNCHER_PATH, backupKeyName, value);
        }

        public void backup() {
            // Fails if the key has no default value.
            String command = WinOsUtils.queryDefaultValue(LAUNCHER_PATH).get();
            writeRegistryBackup(command);
        }

        public void restore() {
            WinOsUtils.setDefaultValue(LAUNCHER_PATH, readRegistryBackup());
        }

        public boolean backupExists() {
            return WinOsUtils.queryRegistryValue(WinOsUtils.RegValueTypeEnum.REG_SZ, LAUNCHER_PATH, backupKeyName).isPresent();
        }
    }

    public QLauncherWindowsSwitcher() {
        ensureRegistryConfigured();
    }

    private void ensureRegistryConfigured() {
        // Missing values become "", and the comparison below is case-insensitive because
        // everything is lowercased first.
        String currentValue = WinOsUtils.queryDefaultValue(LAUNCHER_PATH).or("").toLowerCase();
        boolean noValue = "(value not set)".equals(currentValue) || currentValue.isEmpty();
        // A dortara command lacking the "--sign --in" arguments is treated like an empty one and
        // replaced, and the new command becomes the dortara backup.
        boolean needsRewrite = noValue || (currentValue.contains(LAUNCHER_ENUM.dortara.launcherName)
                && !currentValue.contains("--sign --in"));
        if (needsRewrite) {
            WinOsUtils.setDefaultValue(LAUNCHER_PATH, getRegOpenCommandString());
            LAUNCHER_ENUM.dortara.backup();
        }
    }

    public LAUNCHER_ENUM getCurrentLauncher() {
        try {
            String command = WinOsUtils.queryDefaultValue(LAUNCHER_PATH).or("");
            // Any command that contains "dortara.exe" counts as dortara; everything else, including an
            // empty value, counts as "other", so "unknown" is never returned.
            if (command.toLowerCase().contains(LAUNCHER_ENUM.dortara.launcherName)) {
                return LAUNCHER_ENUM.dortara;
            } else {
                return LAUNCHER_ENUM.other;
            }
        } catch (Exception e) {
           throw new RuntimeException(e);
        }
    }


    /**
     * Produces "<appdir>\qsign.exe" --sign --in "%1", quoted so paths with spaces survive and the
     * URL replaces %1.
     */
    private static String getRegOpenCommandString() {
        return "\"" + Paths.get(ApplicationDirectory.getApplicationDirectory(), "dortara.exe").toString() + "\" " +
                "--sign --in " + "\"" + "%1" + "\"";
    }

}
