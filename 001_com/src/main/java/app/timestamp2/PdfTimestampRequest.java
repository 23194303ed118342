/*
 * Request message that starts PdfTimestampProcess under addSignTSPdf_request. It carries the PDF
 * as an AsicSContainer with the timestamp server info, and the process loads that container itself
 * before stamping.
 */
package app.timestamp2;

import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import app.message.MessageLoopThread;
import pades.AsicSContainer;

/**
 * Request to add a document time-stamp to a PDF file.
 * 
 */
public class PdfTimestampRequest extends TsRequestBase<AsicSContainer> {

	public PdfTimestampRequest(MessageLoopThread owner, String fileName, AsicSContainer pdfContainer, TokenTimeStampServerInfo requestContext, String signatureName) {
        super(owner, MessageType.addSignTSPdf_request, fileName, pdfContainer, requestContext, signatureName);
    }
}
