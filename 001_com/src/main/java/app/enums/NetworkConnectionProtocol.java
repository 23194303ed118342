/*
 * Defines the network connection protocol constants and maps each one to the service settings'
 * NetworkConnectionType. fromId finds a constant by id through the KeyedConstant registry.
 */
package app.enums;

import com.brisarex.downloads.qsignservice.schemas.servicesettings.NetworkConnectionType;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.google.common.collect.ImmutableList;

public class NetworkConnectionProtocol extends KeyedConstant {

    public NetworkConnectionType toNetworkConnectionType() {
        if (DIRECT.equals(this)) {
            return NetworkConnectionType.DIRECT;
        } else if (HTTP.equals(this)) {
            return NetworkConnectionType.HTTP;
        } else if (SOCKS.equals(this)) {
            // SOCKS maps to SOCKET, the only target whose name differs from the constant's.
            return NetworkConnectionType.SOCKET;
        } else {
            throw new DortaRaRuntimeException("invalid connection protocol");
        }
    }

    private NetworkConnectionProtocol(Integer id, String name) {
        super(id, name);
    }

    public static NetworkConnectionProtocol fromId(Integer id) {
        // Returns null for an id that has no registered constant.
        return (NetworkConnectionProtocol) KeyedConstant.lookup(NetworkConnectionProtocol.class, id);
    }

    public static final NetworkConnectionProtocol DIRECT = new NetworkConnectionProtocol(1, "DIRECT");
    public static final NetworkConnectionProtocol HTTP = new NetworkConnectionProtocol(1, "HTTP/HTTPS");
    public static final NetworkConnectionProtocol SOCKS = new NetworkConnectionProtocol(2, "SOCKS");

    /**
     * Leaves out DIRECT. ImmutableList.of needs the constants above to be set already.
     */
    public static final ImmutableList<NetworkConnectionProtocol> HTTP_AND_SOCKS = ImmutableList.of(HTTP, SOCKS);
}
