package app.provider;

/**
 * Device that carries only a display name and no driver path.
 */
public class NamedDevice extends SignDevice {
    public NamedDevice(String name)
    {
        setName(name);
    }
}
