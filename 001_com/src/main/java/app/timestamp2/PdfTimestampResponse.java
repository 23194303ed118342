/*
 * Final reply of PdfTimestampProcess under addSignTSPdf_response, holding the timestamped PDF
 * bytes, or null when an error code is set.
 */
package app.timestamp2;

import com.brisarex.msgfw.enums.MessageType;
import app.message.MessageLoopThread;

/**
 * Response message for PDF timestamp request
 * 
 */
public class PdfTimestampResponse extends TsResponseBase {

	public PdfTimestampResponse(long processId, MessageLoopThread owner, byte[] response) {
        super(processId, owner, MessageType.addSignTSPdf_response, response);
    }
}
