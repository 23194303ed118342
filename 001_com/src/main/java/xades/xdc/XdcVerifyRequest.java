package xades.xdc;

import app.message.IdGenerator;
import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

import com.brisarex.msgfw.enums.MessageType;

/**
 * Verifies given XML data container with stored trusted items and returns a report with validity check
 *
 */
public class XdcVerifyRequest extends OutgoingMessage {
	/**
	 * The raw container bytes are kept as given. They are parsed by XdcVerifyProcess.
	 */
	private final byte[] xdcData;

	public XdcVerifyRequest(MessageLoopThread sender, byte[] xdcData) {
		// Each request starts a new transaction with a freshly generated id.
		super(IdGenerator.nextId(), sender, MessageType.verifyXdc_request);
		this.xdcData = xdcData;
	}

	public byte[] getXdcData() {
		return xdcData;
	}
}
