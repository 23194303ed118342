/*
 * Chooses and caches a single OS-specific implementation that supplies the per-user and shared
 * application home folders. getInstance builds it lazily on first call through create, which maps
 * the detected OS to a subclass. Solaris and any other value fall back to UnsupportedEnvironment,
 * whose getters throw.
 */
package com.brisarex.dortara.solution;

public abstract class ApplicationOsEnvironment {

    public static ApplicationOsEnvironment getInstance(){
        if(instance == null)
            instance = create();
        return instance;
    }

    private static ApplicationOsEnvironment create() {
        OsUtil.OS_ENUM osType = OsUtil.detectOs();
        ApplicationOsEnvironment environment;
        switch (osType){
            case WINDOWS:
                environment = new WindowsEnvironment();
                break;
            case UNIX:
                environment = new UnixEnvironment();
                break;
            case SOLARIS:
                environment = new UnsupportedEnvironment();
                break;
            case MAC:
                environment = new MacEnvironment();
                break;
            default:
                environment = new UnsupportedEnvironment();
                break;
        }
        return environment;
    }

    private static ApplicationOsEnvironment instance;

    public abstract String getDortaRaHomeFolder();

    /**
     * AppPaths derives the libraries and license folders from this value.
     */
    public abstract String getDortaRaHomeFolder_allUsers();
}
