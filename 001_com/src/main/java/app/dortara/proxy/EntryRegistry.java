/*
 * Keeps one process-wide, append-only list of ProxyState entries reached through getInstance; each
 * add method creates a new state, appends it and returns it, and getLast reads the newest.
 */
package app.dortara.proxy;

import java.util.LinkedList;
import java.util.List;

public class EntryRegistry {

	private static final EntryRegistry instance = new EntryRegistry();

	public static EntryRegistry getInstance()
    {
        return instance;
    }

	private List<ProxyState> entries = new LinkedList<>();

	public ProxyState appendEntry() {
		ProxyState state = new ProxyState();
		entries.add(state);
		return state;
	}

	public ProxyState addEntry(String credentialId, String deviceId) {
	    ProxyState state = new ProxyState();
	    state.setCredentialId(credentialId);
	    state.setDeviceId(deviceId);
	    entries.add(state);
	    return state;
	}

	// Returns null when no entry has been added yet
	public ProxyState getLast() {
		try {
			// On an empty list the index is -1, so get throws and the catch below turns that into
			// null.
			return entries.get(entries.size() - 1);
		} catch (IndexOutOfBoundsException e1) {
			return null;
		}
	}

}
