/*
 * Carries the result of verifying an XML data container: the schema and transformation reference
 * items, whether the XML passed schema validation, and whether the input was recognized as a
 * container. The code starts as OK, and all four fields stay null until they are set.
 */
package xades.xdc;

import app.message.MessageLoopThread;
import app.message.ResponseMessage;

import com.brisarex.model.verify.ReferenceContent;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;

/**
 * Response message containing XDC verification report
 */
public class XdcVerifyResponse extends ResponseMessage {
	// References
	private ReferenceContent schemaItem; // XSD
	private ReferenceContent transformationItem; // XSLT

	// Verification
	private Boolean xmlValid;
	/**
	 * Set from the container check, not from the trust verifier; the trust flag for each item
	 * lives on the reference items.
	 */
	private Boolean trusted;

	public XdcVerifyResponse(long transactionId, MessageLoopThread sender) {
		super(transactionId, sender, MessageType.verifyXdc_response, MessageCode.OK);
	}

	public ReferenceContent getSchemaItem() {
		return schemaItem;
	}

	public void setSchemaItem(ReferenceContent schemaItem) {
		this.schemaItem = schemaItem;
	}

	public ReferenceContent getTransformationItem() {
		return transformationItem;
	}

	public void setTransformationItem(ReferenceContent transformationItem) {
		this.transformationItem = transformationItem;
	}

	public Boolean getXmlValid() {
		return xmlValid;
	}

	public void setXmlValid(Boolean xmlValid) {
		this.xmlValid = xmlValid;
	}

	/**
	 * Returns the boxed value, which is null until setTrusted runs, so unboxing it before then
	 * throws NullPointerException.
	 */
	public Boolean isTrusted() {
		return trusted;
	}

	public void setTrusted(Boolean trusted) {
		this.trusted = trusted;
	}

}
