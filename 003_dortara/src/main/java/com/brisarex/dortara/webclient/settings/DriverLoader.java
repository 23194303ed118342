/*
 * Selects the PKCS#11 driver entries from the settings that can be used here. A driver is kept
 * when its OS name appears in the current OS name, its Java platform matches the JVM bitness, and
 * its library path resolves to an existing file. Resolution rewrites each kept driver's path in
 * place, so the returned Driver objects are the ones held by the settings. getDllPath expands
 * registry, windir and environment-variable tokens, trying the 32-bit folder form before the
 * 64-bit one.
 */
package com.brisarex.dortara.webclient.settings;

import com.brisarex.dortara.qsigncommons.osutils.OsUtil;
import com.brisarex.dortara.qsigncommons.osutils.WinOsUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class DriverLoader {
    private final static XLogger log = XLoggerFactory.getXLogger(DriverLoader.class.getName());

    public static List<Driver> loadSignDevices(DortaRaWebClientSettings settings) throws IOException {

        String osName = OsUtil.getOsName();
        String osVersion = OsUtil.getOsVersion();
        boolean is64bitJava = OsUtil.isJvm64Bit();

        // OS matching is a case-insensitive substring test, so an entry named windows matches an
        // OS name such as Windows 10; the OS version is used only in the warning below.
        List<Driver> drivers = settings.getPkcs11Drivers().getDriversForOS().stream()
                .filter(driversForOS -> osName.toLowerCase().contains(driversForOS.getOSName().toLowerCase())) //include only drivers for current O.S.
                .flatMap(driversForOS -> driversForOS.getDriver().stream())
                .filter(driver -> {
                    // BOTH drivers are kept on any JVM, X_64 only on a 64-bit JVM and X_86 only on
                    // a 32-bit one. The path check runs only after the platform matches, so
                    // drivers that are skipped keep their paths.
                    if (driver.getJavaPlatform().equals(JavaPlatformEnum.BOTH))
                        return treatShortPath(driver);
                    if (is64bitJava && driver.getJavaPlatform().equals(JavaPlatformEnum.X_64))
                        return treatShortPath(driver);
                    return !is64bitJava && driver.getJavaPlatform().equals(JavaPlatformEnum.X_86) && treatShortPath(driver);
                })
                .collect(Collectors.toList());

        // An empty result only produces a warning, and the caller still receives the empty list.
        if (drivers.isEmpty()) {
            log.warn("No driver available for current operating system. Os name: {} OS version {}", osName, osVersion);
        }

        return drivers;
    }

    /**
     * Returns false and leaves the old path in place when the path does not resolve, the file is
     * missing, or resolution throws IOException.
     */
    private static boolean treatShortPath(Driver driver) {
        try {
            String libPath = getDllPath(driver.getPath());
            if (libPath != null && new File(libPath).exists()) {
                driver.setPath(libPath);
                return true;
            } else
                return false;
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            return false;
        }
    }

    public static String getDllPath(String path) throws IOException {
        final String registryPlatformFolderToken = "{OS_PLATFORM_FOLDER}";
        final String systemPlatformFolerToken = "{Env:windir}";

        final String registryFolderTokenValue64 = "Wow6432Node\\";
        final String registryFolderTokenValue86 = "";
        final String systemFolderTokenValue64 = "SysWOW64";
        final String systemFolderTokenValue86 = "System32";

        String pathFromSettings = path.toLowerCase();

        // In the registry form, the path is first tried with the platform token removed and then
        // with Wow6432Node\ inserted. The result is null if neither expands to an existing file.
        if (pathFromSettings.startsWith("{registry:")) {
            String registryPath = path.replace(registryPlatformFolderToken, registryFolderTokenValue86);
            String filePath = WinOsUtils.expandRegistryValue(registryPath);
            if (filePath != null && new File(filePath).exists()) {
                return filePath;
            }
            registryPath = path.replace(registryPlatformFolderToken, registryFolderTokenValue64);
            filePath = WinOsUtils.expandRegistryValue(registryPath);
            if (filePath != null && new File(filePath).exists()) {
                return filePath;
            }
        } else if (pathFromSettings.startsWith("{env:windir}")) {
            // Example: with windir C:\Windows, {Env:windir}\{OS_PLATFORM_FOLDER}\token.dll is
            // tried as C:\Windows\System32\token.dll and then as C:\Windows\SysWOW64\token.dll.
            path = path.replace(systemPlatformFolerToken, OsUtil.getWinDir());
            String systemPath = path.replace(registryPlatformFolderToken, systemFolderTokenValue86);
            File systemPathDll = new File(systemPath);
            if (systemPathDll.exists()) {
                return systemPath;
            }
            systemPath = path.replace(registryPlatformFolderToken, systemFolderTokenValue64);
            systemPathDll = new File(systemPath);
            if (!systemPathDll.exists()) {
                return null;
            }
            return systemPath;
        } else {
            // Any other path is returned after environment-variable expansion with no existence
            // check here; treatShortPath checks that the file exists.
            return WinOsUtils.expandEnvVars(path);
        }
        return null;
    }
}
