/*
 * Declares launcher queries and switching, and returns the single shared Windows registry
 * implementation as the default.
 */
package com.brisarex.dortara.app.utils.launcherswitcher;

public interface LauncherSwitcher {

    boolean isDortaraActive();
    void setLauncher(QLauncherWindowsSwitcher.LAUNCHER_ENUM activate);
    boolean isDlauncherInstalled();

    static LauncherSwitcher getDefault(){
        return QLauncherWindowsSwitcher.getInstance();
    }

}
