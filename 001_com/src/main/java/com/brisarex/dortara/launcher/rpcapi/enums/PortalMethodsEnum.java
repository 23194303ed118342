/*
 * Lists the JSON-RPC method names the portal can call and resolves an incoming method string to
 * its constant. The public name field holds the wire string, which differs from the built-in
 * name() that returns the constant's own name.
 */
package com.brisarex.dortara.launcher.rpcapi.enums;

import java.util.Arrays;
import java.util.Optional;

public enum PortalMethodsEnum {
	INITIALIZE("dsignerBp.initialize"),
	CHECK_PDFA_COMPLIANCE("dsignerBp.checkPDFACompliance"),
	CONVERT_TO_PDFA("dsignerBp.convertToPDFA"),
	GET_CONVERTED_PDFA("dsignerBp.getConvertedPDFA"),
	ADD_PDF_OBJECT("dsignerBp.addPdfObject"),
	ADD_XML_OBJECT("dsignerBp.addXmlObject"),
	ADD_XML_OBJECT_2("dsignerBp.addXmlObject2"),
	ADD_TXT_OBJECT("dsignerBp.addTxtObject"),
	ADD_PNG_OBJECT("dsignerBp.addPngObject"),
	GET_VERSION("dsignerBp.getVersion"),
	GET_SIGNER_IDENTIFICATION("dsignerBp.getSignerIdentification"),
	GET_SIGNING_TIME("dsignerBp.getSigningTime"),
	SIGN("dsignerBp.sign"),
	GET_SIGNATURE_WITH_ASIC_ENVELOPE_BASE64("dsignerBp.getSignatureWithASiCEnvelopeBase64"),
	SHOW("dviewer.show"),
	SET_WINDOW_SIZE("dsignerBp.setWindowSize");

	public final String name;

	PortalMethodsEnum(String val) {
		this.name = val;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Matching is exact and case-sensitive, so a null or unknown name matches nothing and throws;
	 * ApiSocket relies on this to reject unknown requests.
	 */
	public static PortalMethodsEnum forName(String name) {
		final Optional<PortalMethodsEnum> optional = Arrays.stream(values()).filter(pme -> pme.name.equals(name)).findAny();
		if (optional.isPresent()) {
			return optional.get();
		} else {
			throw new IllegalArgumentException("UNKNOW METHOD: " + name);
		}
	}

	/**
	 * Prints dsignerBp.getSigningTime because toString returns the wire name, not the constant
	 * name.
	 */
	public static void main(String[] args) {
		System.out.println(forName("dsignerBp.getSigningTime"));
	}

}
