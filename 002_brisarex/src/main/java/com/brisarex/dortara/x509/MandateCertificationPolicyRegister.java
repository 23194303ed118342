/*
 * Process-wide register of certification policy OIDs, filled from an XML configuration, that
 * answers whether a given OID is listed or, for entries that allow it, lies beneath a listed OID.
 * getInstance creates the single instance on first use and loads the bundled classpath resource.
 * load can be called later to replace the contents from another stream. containsDerivedOid reads
 * the shared entry list.
 */
package com.brisarex.dortara.x509;

import com.brisarex.crypto.x509.MandateCertificationPolicyEntries;
import com.brisarex.dortara.xml.serialization.XmlDeserializer;

import jakarta.xml.bind.JAXBException;

import java.io.InputStream;
import java.util.LinkedList;

import javax.xml.transform.stream.StreamSource;

import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Register of known oids which can have mandates
 */
public class MandateCertificationPolicyRegister {
	private static final String PRECONFIGURED_XML = "configuration/MandateCertificationPolicyRegister.xml";
	private static MandateCertificationPolicyRegister instance;

	LinkedList<MandateCertificationPolicyEntries.MandateCertificationPolicy> list = new LinkedList<>();

	private MandateCertificationPolicyRegister() {
	}

	public static MandateCertificationPolicyRegister getInstance() {
		// After the first call, the same instance is returned even if loading the defaults failed,
		// in which case the register holds no entries.
		if (instance == null) {
			instance = new MandateCertificationPolicyRegister();
			instance.loadDefaults();
		}
		return instance;
	}

	public void loadDefaults() {
		// The resource is looked up through the system class loader. Any failure is logged, and
		// the assert only fires when assertions are enabled.
		try (InputStream stream = ClassLoader.getSystemResourceAsStream(PRECONFIGURED_XML)) {
			load(stream);
		}
		catch (Throwable ex) {
			LoggerFactory.getLogger(MandateCertificationPolicyRegister.class).error("ERROR", ex);

			assert (false) : "Cannot load default mandate certificate policies config. " + ex;
		}
	}

	public void load(InputStream stream) throws JAXBException, ClassNotFoundException, SAXException {
		StreamSource streamSource = new StreamSource(stream);
		final MandateCertificationPolicyEntries xmlEntries = (MandateCertificationPolicyEntries) XmlDeserializer.unmarshalXml(MandateCertificationPolicyEntries.class, streamSource, null);
		// The list is cleared only after unmarshalling succeeds, so a stream that cannot be read
		// leaves the previous entries in place.
		list.clear();
		for (MandateCertificationPolicyEntries.MandateCertificationPolicy entry : xmlEntries.getMandateCertificationPolicy()) {
			list.add(entry);
		}
	}

	public boolean containsDerivedOid(String oid) {
		for (MandateCertificationPolicyEntries.MandateCertificationPolicy policy : list) {
			if (oid.equals(policy.getOid())) {
				return true;
			}

			if (!policy.isIncludeChildren()) {
				continue;
			}

			if (oid.startsWith(policy.getOid() + ".")) {
				return true;
			}
		}
		return false;
	}
}
