package app.milavik;

import app.message.ProcessMessage;

import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.web.common.Attachment;
import com.brisarex.dortara.web.common.ValidationChecks;

/**
 * Request to convert an XML form attachment into an XML data container.
 * Message object of the declared message type, which when handled by the slot, it is handled by a separate process
 */
public class ConvertRequest extends ProcessMessage<ConvertXmlToXdcProcess> {

	/**
	 * May be null; the process then applies new ValidationChecks(true, true).
	 */
	private final ValidationChecks validationChecks;
	private final Attachment attachment;

	/**
	 * Creates a conversion request message
	 *
	 * @param process the process owning the message
	 * @param validationChecks checks to apply, or null for the defaults
	 * @param attachment the form to convert
	 */
	public ConvertRequest(final ConvertXmlToXdcProcess process, final ValidationChecks validationChecks, final Attachment attachment) {
		super(MessageType.convertXmlToXmlDataContainer_request, process);
		this.validationChecks = validationChecks;
		this.attachment = attachment;
	}

	public ValidationChecks getValidationChecks() {
		return validationChecks;
	}

	public Attachment getAttachment() {
		return attachment;
	}
}
