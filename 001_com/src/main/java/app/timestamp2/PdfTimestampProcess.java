/*
 * Adds a document timestamp to an already signed PDF in two message rounds. On
 * addSignTSPdf_request, runMsg loads the container and rejects a PDF without signatures.
 * prepareSignedPdf then opens an incremental signature update, reserves space for the token and
 * sends the covered byte ranges to the timestamp loop thread. On downloadTimeStamp_response,
 * embedTimestamp writes the token into the reserved space, closes the document and replies with
 * the finished bytes. signatureAppearance and outputBuffer carry the half-built PDF between the
 * two rounds, so the request must be handled before the response.
 */
package app.timestamp2;

import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.msgfw.exceptions.SendMesssageException;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignature;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;
import app.message.Message;
import app.message.MessageEntity;
import app.message.MessageLoopThread;
import app.message.MessageProcess;
import pades.AsicSContainer;
import pades.PdfSignatureInfo;
import app.timestamp.TimestampRequest;
import app.timestamp.TimestampResponse;
import com.brisarex.dortara.crypto.DigestUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * Adds a document time-stamp to a PDF file.
 */
public class PdfTimestampProcess extends MessageProcess {
	private static final Logger logger = LogManager.getLogger(PdfTimestampProcess.class);
    /**
     * Size in bytes of the Contents value written by embedTimestamp; an encoded token longer than
     * this makes System.arraycopy throw, which runMsg reports as PROCESS_EXCEPTION.
     */
    private final int reservedSize = 15000;
    private MessageLoopThread responder = null;
    private long requestId = 0;
    private byte[] pdfBytes = null;
    private AsicSContainer pdfSource = null;
    /**
     * Only checked for emptiness before stamping.
     */
    private List<PdfSignatureInfo> signatures;
    private TokenTimeStampServerInfo requestContext = null;

	/**
	 * Created in prepareSignedPdf and completed in embedTimestamp; together with outputBuffer it
	 * holds the open PDF update between the request and the response.
	 */
	private PdfSignatureAppearance signatureAppearance = null;
	private ByteArrayOutputStream outputBuffer = null;

    public PdfTimestampProcess(MessageEntity owner, long processId) {
        super(processId, owner);
    }

    public void sendResult() {
        PdfTimestampResponse msg = new PdfTimestampResponse(requestId, this.getOwner(), pdfBytes);

        this.responder.enqueue(msg);
    }

    public void sendError(MessageCode error, String errorText) {
        PdfTimestampResponse msg = new PdfTimestampResponse(requestId, this.getOwner(), null);
        msg.setCode(error);
        msg.setErrorMessage(errorText);

        this.responder.enqueue(msg);
    }


    private void prepareSignedPdf() throws DocumentException, IOException, NoSuchAlgorithmException, Exception {
    	
		final PdfReader reader =  pdfSource.getReader();
		
		outputBuffer = new ByteArrayOutputStream();
		// '\0' keeps the reader's PDF version, and the final true appends an incremental update,
		// so the bytes covered by existing signatures stay as they are.
		final PdfStamper stamper = PdfStamper.createSignature(reader,outputBuffer, '\0', null, true);
		
		signatureAppearance = stamper.getSignatureAppearance();
		// The SubFilter ETSI.RFC3161 and the Type DocTimeStamp mark a document timestamp, whose
		// Contents holds a bare timestamp token rather than a signer's CMS signature.
		final PdfSignature dic = new PdfSignature(PdfName.ADOBE_PPKLITE, new PdfName("ETSI.RFC3161"));
		
		dic.put(PdfName.TYPE, new PdfName("DocTimeStamp"));
        signatureAppearance.setCryptoDictionary(dic);
        final HashMap<PdfName, Integer> reserveSpace = new HashMap<>();
        // 30002 characters hold reservedSize bytes written as hex: 15000 × 2 = 30000 digits plus
        // the two angle brackets that delimit a hex string.
        reserveSpace.put(PdfName.CONTENTS, Integer.valueOf(30002));
        // preClose fixes the layout and byte ranges; it must run before getRangeStream here and
        // before close in embedTimestamp.
        signatureAppearance.preClose(reserveSpace);
        
		try (final ByteArrayOutputStream baos = new ByteArrayOutputStream();) {
			// The range stream yields the file without the reserved Contents gap, read fully into
			// memory.
			final InputStream data = signatureAppearance.getRangeStream();
			final byte buf[] = new byte[8192];
			int n;
			// The loop stops once read returns 0 or -1.
			while ((n = data.read(buf, 0, buf.length)) > 0)
				baos.write(buf, 0, n);
			final byte[] toBeSigned = baos.toByteArray();
            // The covered bytes themselves, not a hash, go out as the request data with
            // DigestUtil's algorithm name.
            this.sendTimestampRequest(DigestUtil.getDigestAlgorithm(), toBeSigned);
        }

    }
    
	private void embedTimestamp(final TimeStampToken timeStampToken) throws IOException, DocumentException {
		final byte[] encodedTimeStampToken = timeStampToken.getEncoded();
		// The token is copied into a zero-filled array of reservedSize bytes so its hex form
		// matches the 30002-character reservation made in prepareSignedPdf.
		final byte[] array = new byte[reservedSize];
        final PdfDictionary dic = new PdfDictionary();
        System.arraycopy(encodedTimeStampToken, 0, array, 0, encodedTimeStampToken.length);
        dic.put(PdfName.CONTENTS, new PdfString(array).setHexWriting(true));
        signatureAppearance.close(dic);
        // The output buffer holds the whole PDF only after close, so pdfBytes is taken here and
        // then sent.
        this.pdfBytes = outputBuffer.toByteArray();
        sendResult();
    }

    /**
     * Requests timestamp token for the encoded data.
     *
     * @param digestAlgorithm digest algorithm
     * @param digest          encoded data
     */
    private void sendTimestampRequest(String digestAlgorithm, byte[] digest)
            throws MalformedURLException, IOException, NoSuchAlgorithmException, TSPException, SendMesssageException {
        final TimestampRequest message = new TimestampRequest(this.getOwner(), digest, digestAlgorithm, requestContext);
        message.setProcessId(getProcessId());
        this.sendNextMessage(MessageLoopThreadType.TIME_STAMP, message);
    }
    

    @Override
    protected MessageProcessExecutionStatus runMsg(Message msg) {
        try {
            switch (msg.getMessageType()) {
                case addSignTSPdf_request:
                    PdfTimestampRequest asReq = (PdfTimestampRequest) msg;

                    this.responder = asReq.getSender();
                    this.requestId = asReq.getProcessId();
                    this.requestContext = asReq.getRequestContext();

                    try {
                        this.pdfSource = asReq.getContainer();
                        // load is called before the signatures and the reader are taken from the
                        // container.
                        pdfSource.load();
                        this.signatures = pdfSource.getSignatures();
                        
                        // A PDF with no existing signatures is rejected with
                        // UNSUPPORTED_SIGNATURE_TYPE before any stamping starts.
                        if (this.signatures.isEmpty()) {
                            sendError(MessageCode.UNSUPPORTED_SIGNATURE_TYPE, "No signature");
                            return MessageProcessExecutionStatus.FINAL_RUN;
                        }
                        prepareSignedPdf();
                    } catch (Throwable e) {
                    	logger.error(e.getMessage(), e);
                        this.sendError(MessageCode.PROCESS_EXCEPTION, e.toString());
                        return MessageProcessExecutionStatus.FINAL_RUN;
                    }

                    break;
                case downloadTimeStamp_response:

                    TimestampResponse tResp = (TimestampResponse) msg;
                    if (tResp.getCode() != MessageCode.OK) {
                        this.sendError(tResp.getCode(), tResp.getErrorMessage());
                        return MessageProcessExecutionStatus.FINAL_RUN;
                    }

                    try {
                        this.embedTimestamp(tResp.getTimeStampToken());
                        // Either outcome of the response ends the process; no further round
                        // follows.
                        return MessageProcessExecutionStatus.FINAL_RUN;
                    } catch (Throwable e) {
                    	logger.error(e.getMessage(), e);
                        this.sendError(MessageCode.PROCESS_EXCEPTION, e.toString());
						return MessageProcessExecutionStatus.FINAL_RUN;
                    }

                default:
					break;
            }

            return MessageProcessExecutionStatus.IN_PROCESS;
        } catch (Throwable e) {
        	// The outer catch covers failures outside the inner blocks, such as a failed cast of
        	// the incoming message.
        	logger.error(e.getMessage(), e);
            sendError(MessageCode.PROCESS_EXCEPTION, e.toString());
            return MessageProcessExecutionStatus.FINAL_RUN;
        }
    }
}
