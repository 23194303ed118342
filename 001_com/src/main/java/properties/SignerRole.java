package properties;

/**
 * The claimed signer role of a XAdES signature; absent when the signature names none.
 */
public class SignerRole {

    private final String roleName;

    public SignerRole(String roleName) {
        this.roleName = roleName;
    }

    public boolean isPresent() {
        return roleName != null && !roleName.isEmpty();
    }

    public String getRoleName() {
        return roleName;
    }
}
