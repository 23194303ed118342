/*
 * Maps OID strings to OidEntry records loaded from XML, giving formatters a display name for each
 * OID. getInstance creates the single instance lazily and loads configuration/OidRegister.xml from
 * the system class path on first use.
 */
package com.brisarex.crypto.formatters;

import com.brisarex.crypto.formatters.OidEntries.OidEntry;
import com.brisarex.dortara.xml.serialization.XmlDeserializer;

import jakarta.xml.bind.JAXBException;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.transform.stream.StreamSource;

import org.apache.logging.log4j.LogManager;
import org.xml.sax.SAXException;

public class OidRegister {

	private static OidRegister instance;

	HashMap<String, OidEntry> entries = new HashMap<>();

	private OidRegister() {
	}

	public static OidRegister getInstance() {
		if (instance == null) {
			instance = new OidRegister();
			instance.loadDefaults();
		}

		return instance;
	}

	/**
	 * Any failure is logged; the assert fires only when assertions are enabled, otherwise the
	 * register stays empty and every lookup falls back to the raw OID.
	 */
	public void loadDefaults() {
		try (InputStream defaultStream = ClassLoader
				.getSystemResourceAsStream("configuration/OidRegister.xml")) {
			load(defaultStream);
		} catch (Throwable e) {
			LogManager.getLogger(OidRegister.class).error("ERROR", e);
			assert false : "Cannot load default OID config. " + e;
		}
	}

	/**
	 * Replaces all current entries; when two entries share an OID, the later one wins.
	 */
	public void load(InputStream stream) throws JAXBException, ClassNotFoundException, SAXException {

		StreamSource source = new StreamSource(stream);

		OidEntries oidEntries = (OidEntries) XmlDeserializer.unmarshalXml(OidEntries.class, source, null);

		entries.clear();


		for (OidEntry oidEntry : oidEntries.oidEntry) {

			entries.put(oidEntry.getOid(), oidEntry);
		}
	}

	/**
	 * Never returns null: an unknown OID gets a fresh, unstored entry whose name is the OID itself
	 * and whose ext value is empty.
	 */
	public OidEntry findEntry(String oid) {
		OidEntry oidEntry = null;

		if (entries.containsKey(oid)) {
			oidEntry = entries.get(oid);

		} else {
			oidEntry = new OidEntry();
			oidEntry.setOid(oid);
			oidEntry.setName(oid);
			oidEntry.setExtValue("");
		}

		return oidEntry;
	}

}
