/*
 * Turns a verification result into a flat list of table rows, one row per displayable attribute of
 * each signature. buildItems groups the signed documents by signature identifier. It then calls
 * createAttributes for every signature, which asks the static text helpers for validity, type,
 * timestamp date, policy, commitment and place text and keeps only the non-empty ones. The current
 * verification result lives in one field read by both buildItems and createAttributes.
 * setSignature replaces that field and calls refresh so the rows are rebuilt. The static helpers
 * are public and need no model instance.
 */
package com.brisarex.dortara.app.implementations.models;

import app.enums.CommitmentType2;
import app.ui.Services;
import com.brisarex.components.table.models.AbstractTableModel;
import com.brisarex.dortara.app.implementations.models.SignatureAttributeModel.SIGN_ATTR_TYPE;
import com.brisarex.dortara.app.utils.SignUtils;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.crypto.policy.SignaturePolicy2;
import com.brisarex.dortara.web.common.SignatureFormatEnumV5;
import com.brisarex.dortara.web.common.SignaturePlaceInfo;
import com.brisarex.dortara.web.verify.verifyV5.SignatureStatusV5;
import com.brisarex.dortara.web.verify.verifyV5.VerifyServiceResultV5;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SignatureAttributeTableModel extends AbstractTableModel<SignatureAttributeModel> {
	private static final Logger logger = LogManager.getLogger(SignatureAttributeTableModel.class);

	public SignatureAttributeTableModel() {
		// Without a verification result the table stays empty until setSignature is called.
		this(null);
	}

	public SignatureAttributeTableModel(final VerifyResultModel signature) {
		super();
		this.signature = signature;
	}

	@Override
	protected List<SignatureAttributeModel> buildItems() {
		if (signature != null) {
			// The multimap holds the signed documents grouped by signature identifier. Each row is
			// handed the documents found under its own signature's identifier.
			ArrayListMultimap docsMap = SignUtils
					.getSignedDocumentsByStatus(signature.getVerifyResult());
			// Rows come out signature by signature, in the result's order. Within one signature
			// they follow the fixed order used by createAttributes.
			return signature.getVerifyResult().getSignatures().stream()
					.flatMap(ss -> createAttributes(ss).stream())
					.map(p -> new SignatureAttributeModel(p.signatureStatus, p.type, p.value,
							docsMap.get(p.signatureStatus.getIdentifier()))).collect(Collectors.toList());
		}
		// An immutable empty list is returned when no result is set.
		return ImmutableList.of();
	}

	/**
	 * A temporary tuple that carries one attribute from createAttributes until buildItems wraps it
	 * in a SignatureAttributeModel.
	 */
	static class AttributeEntry {
		public final SignatureStatusV5 signatureStatus;
		public final Object value;
		public final SIGN_ATTR_TYPE type;

		public AttributeEntry(SignatureStatusV5 signatureStatus, SIGN_ATTR_TYPE type, Object value) {
			super();
			this.signatureStatus = signatureStatus;
			this.type = type;
			this.value = value;
		}
	}

	/**
	 * Collects the attributes in the order VALIDITY, CREDIBILITY, DATE, POLICY, COMMITMENT, PLACE.
	 * A kind is skipped when its text is null or empty.
	 */
	private List<AttributeEntry> createAttributes(SignatureStatusV5 signatureStatus) {
		List<AttributeEntry> result = new LinkedList<>();
		String validityText = getValidityText(signatureStatus);
		if (!Strings.isNullOrEmpty(validityText))
			result.add(new AttributeEntry(signatureStatus, SIGN_ATTR_TYPE.VALIDITY, validityText));
		// This reads the signature field, so the method is only usable while a result is set.
		// buildItems ensures that by calling it only under its null check.
		String credibilityText = getSignatureTypeAndTimeText(signatureStatus, signature.getVerifyResult());
		if (!Strings.isNullOrEmpty(credibilityText))
			result.add(new AttributeEntry(signatureStatus, SIGN_ATTR_TYPE.CREDIBILITY, credibilityText));
		// A DATE row appears only when the signature's time comes from a timestamp.
		if (signatureStatus.isTimeFromTS()) {
			String dateText = getValidationTimeText(signatureStatus);
			if (!Strings.isNullOrEmpty(dateText))
				result.add(new AttributeEntry(signatureStatus, SIGN_ATTR_TYPE.DATE, dateText));
		}
		String policyText = getPolicyText(signatureStatus);
		if (!Strings.isNullOrEmpty(policyText))
			result.add(new AttributeEntry(signatureStatus, SIGN_ATTR_TYPE.POLICY, policyText));
		String commitmentText = getCommitmentsText(signatureStatus);
		if (!Strings.isNullOrEmpty(commitmentText))
			result.add(new AttributeEntry(signatureStatus, SIGN_ATTR_TYPE.COMMITMENT, commitmentText));
		String placeText = getPlaceText(signatureStatus);
		if (!Strings.isNullOrEmpty(placeText))
			result.add(new AttributeEntry(signatureStatus, SIGN_ATTR_TYPE.PLACE, placeText));
		return result;
	}

	/**
	 * A null value here means buildItems produces no rows.
	 */
	private VerifyResultModel signature = null;

	public void setSignature(VerifyResultModel signature) {
		this.signature = signature;
		// refresh makes the base model rebuild its rows from the new result.
		refresh();
	}

	public static String getValidityText(SignatureStatusV5 signatureStatus) {
		return UiUtils.describeValidationStatus(signatureStatus.getSignatureStatus());
	}

	/**
	 * A signature counts as archived when any archive timestamp in the result lists this
	 * signature's identifier among its timestamped objects. It counts as timed when it has at
	 * least one signature timestamp. At most one suffix is added, and archived wins. For example,
	 * a qualified signature with both kinds of timestamp yields the qualified-signature text, a
	 * space, and the archive-timestamp text.
	 */
	public static String getSignatureTypeText(SignatureStatusV5 signatureStatus, VerifyServiceResultV5 verifyResult) {
		boolean archived = verifyResult.getArchiveTimestamps().stream()
				.anyMatch(x -> x.getTimestampedObjects().stream()
						.anyMatch(y -> y.equals(signatureStatus.getIdentifier())));
		boolean time = !signatureStatus.getSignatureTimeStamps().isEmpty();
		String credibility;
		switch (signatureStatus.getEidasSignatureType()) {
		case QualifiedESignature:
			credibility = app.security.strings.SecurityStringBundles.signatureCredibility.eidasTypeQualifiedESignature();
			break;
		case AdvancedESignature:
			credibility = app.security.strings.SecurityStringBundles.signatureCredibility.eidasTypeAdvancedESignature();
			break;
		case ESignature:
			credibility = app.security.strings.SecurityStringBundles.signatureCredibility.electronicSignature();
			break;
		case QualifiedESeal:
			credibility = app.security.strings.SecurityStringBundles.signatureCredibility.eidasTypeQualifiedESeal();
			break;
		case AdvancedESeal:
			credibility = app.security.strings.SecurityStringBundles.signatureCredibility.eidasTypeAdvancedESeal();
			break;
		case ESeal:
			credibility = app.security.strings.SecurityStringBundles.signatureCredibility.electronicSeal();
			break;
		case Other:
			credibility = app.security.strings.SecurityStringBundles.signatureCredibility.other();
			break;
		default:
			// Any eIDAS type not listed above is shown as "[NA]", and a suffix can still be added
			// to it.
			credibility = "[NA]";
		}
		if (archived)
			return credibility + " " + app.security.strings.SecurityStringBundles.signatureCredibility.withArchiveTimeStamp();
		if (time)
			return credibility + " " + app.security.strings.SecurityStringBundles.signatureCredibility.withTimeStamp();
		return credibility;
	}

	/**
	 * This currently returns exactly the type text from getSignatureTypeText.
	 */
	public static String getSignatureTypeAndTimeText(SignatureStatusV5 signatureStatus, VerifyServiceResultV5 verifyResult) {
		return getSignatureTypeText(signatureStatus, verifyResult);
	}

	public static String getCommitmentsText(SignatureStatusV5 signatureStatus) {
		// For PAdES signatures that have PDF parameters, the PDF reason is returned as it is, even
		// when it is null. The commitments are not consulted in that case.
		if (signatureStatus.getSignatureFormat().equals(SignatureFormatEnumV5.PAdES)) {
			if (signatureStatus.getPdfSignatureParameters() != null) {
				return signatureStatus.getPdfSignatureParameters().getReason();
			}
		}
		if (signatureStatus.getCommitments() != null && signatureStatus.getCommitments().size() > 0) {
			// Each commitment is mapped to CommitmentType2, and the results are joined with "; "
			// using their string forms. For example, two commitments give "A; B".
			List<CommitmentType2> cms = signatureStatus.getCommitments().stream().map(CommitmentType2::fromCommitmentEnum).collect(Collectors.toList());
			return Joiner.on("; ").join(cms).toString();
		}
		return null;
	}

	public static String getValidationTimeText(SignatureStatusV5 signatureStatus) {
		// The validation time is formatted in UTC by UiUtils.
		return UiUtils.formatDateTimeUtc(signatureStatus.getValidationTime());
	}

	public static String getPlaceText(SignatureStatusV5 signatureStatus) {
		// For PAdES signatures only the PDF location is used, as a place whose other parts are
		// null. Otherwise the signature's own place is formatted, and null is returned when it has
		// none.
		if (signatureStatus.getSignatureFormat().equals(SignatureFormatEnumV5.PAdES)) {
			if (signatureStatus.getPdfSignatureParameters() != null) {
				return PlaceFormatter.format(new SignaturePlaceInfo(signatureStatus.getPdfSignatureParameters().getLocation(), null, null, null),
						new PlaceFormatter(false)).toString();
			}
		}
		if (signatureStatus.getSignaturePlace() != null) {
			return PlaceFormatter.format(signatureStatus.getSignaturePlace(), new PlaceFormatter(false)).toString();
		}
		return null;
	}

	public static String getPolicyText(SignatureStatusV5 signatureStatus) {
		// The policy is parsed from its raw content, and the description stored under the key "SK"
		// is returned.
		if (signatureStatus.getSignerPolicy() != null && signatureStatus.getSignerPolicy().getContent() != null) {
			try {
				SignaturePolicy2 policy = new SignaturePolicy2(signatureStatus.getSignerPolicy().getContent());
				return UiUtils.extractValue(policy.getPolicyInfo().getDescriptions(), "SK");
			} catch (Throwable e) {
				// Throwables.propagate rethrows unchecked errors unchanged and wraps checked ones
				// in a RuntimeException. A malformed policy therefore aborts the row building
				// instead of being skipped.
				throw Throwables.propagate(e);
			}
		}
		return null;
	}

}
