/*
 * Maps commitment-type identifiers, given either as a dotted OID string or as a URI, to
 * CommitmentEnum values. The static block builds six entries, and each constructor call registers
 * its OID and URI in the two lookup maps, so lookups work once class initialization is done.
 * fromOid and fromUri read only those maps and turn any unrecognized key into NotSet.
 */
package app.container;

import com.brisarex.dortara.web.common.CommitmentEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CommitmentTypes {
	private static Logger logger = LogManager.getLogger(CommitmentTypes.class);

	private final static List<CommitmentTypes> KNOWN_COMMITMENTS = new ArrayList<>();

	/**
	 * These maps must stay declared above the static block. Static initializers run in textual
	 * order and the constructor writes into these maps, so moving them below would leave them null
	 * when the block runs.
	 */
	private final static Map<String, CommitmentEnum> commitmentsByOid = new HashMap<>();
	private final static Map<String, CommitmentEnum> commitmentsByUri = new HashMap<>();

	static {
		KNOWN_COMMITMENTS.add(new CommitmentTypes(
				"1.2.840.113549.1.9.16.6.1",
				"http://uri.etsi.org/01903/v1.2.2#ProofOfOrigin",
				CommitmentEnum.Origin));

		KNOWN_COMMITMENTS.add(new CommitmentTypes(
				"1.2.840.113549.1.9.16.6.2",
				"http://uri.etsi.org/01903/v1.2.2#ProofOfReceipt",
				CommitmentEnum.Receipt));

		KNOWN_COMMITMENTS.add(new CommitmentTypes(
				"1.2.840.113549.1.9.16.6.3",
				"http://uri.etsi.org/01903/v1.2.2#ProofOfDelivery",
				CommitmentEnum.Delivery));

		KNOWN_COMMITMENTS.add(new CommitmentTypes(
				"1.2.840.113549.1.9.16.6.4",
				"http://uri.etsi.org/01903/v1.2.2#ProofOfSender",
				CommitmentEnum.Sender));

		KNOWN_COMMITMENTS.add(new CommitmentTypes(
				"1.2.840.113549.1.9.16.6.5",
				"http://uri.etsi.org/01903/v1.2.2#ProofOfApproval",
				CommitmentEnum.Approval));

		KNOWN_COMMITMENTS.add(new CommitmentTypes(
				"1.2.840.113549.1.9.16.6.6",
				"http://uri.etsi.org/01903/v1.2.2#ProofOfCreation",
				CommitmentEnum.Creation));
	}

	private final String oid;
	private final String uri;
	private final CommitmentEnum commitment;

	private CommitmentTypes(String oid,
							String uri,
							CommitmentEnum commitment) {
		this.oid = oid;
		this.uri = uri;
		this.commitment = commitment;

		commitmentsByOid.put(oid, commitment);
		commitmentsByUri.put(uri, commitment);
	}

	public static CommitmentEnum fromOid(String commitmentOID)
	{
		// A null or unregistered key, such as an OID outside the six above, logs a warning and
		// yields NotSet. Every registered value is an enum constant, so neither lookup returns
		// null.
		if (!commitmentsByOid.containsKey(commitmentOID)) {
			logger.warn("{} is not known commitment value", commitmentOID);
			return CommitmentEnum.NotSet;
		}

		return commitmentsByOid.get(commitmentOID);
	}

	public static CommitmentEnum fromUri(String commitmentUri)
	{
		if (!commitmentsByUri.containsKey(commitmentUri)) {
			logger.warn("{} is not known commitment value", commitmentUri);
			return CommitmentEnum.NotSet;
		}

		return commitmentsByUri.get(commitmentUri);
	}
}
