/*
 * Produces a CMS signed document through a chain of messages plus one extra signing thread. The
 * request configures a CmsSignContainerBuilder and asks the SIGNER_TOKEN thread for the signer's
 * certificate path. When the path arrives, a new thread runs this object and signs through the
 * builder. In executeSign it either uses an injected signature value or sends the digest to the
 * token and parks until onSignDataTokenResponse hands over the value or a refusal. The signing
 * thread then requests a time stamp or encodes the envelope directly. Both paths end in an
 * AfterSignCmsRequest, whose handler queues the SignDocumentCmsResponse to the saved sender.
 */
package com.brisarex.msgfw.qsignentity.signDocument.cms;

import app.container.SigningContext;
import app.message.Message;
import app.message.MessageEntity;
import app.message.ResponseMessage;
import app.timestamp.TimestampRequest;
import app.timestamp.TimestampResponse;
import app.token.GetSignerPathTokenRequest;
import app.token.GetSignerPathTokenResponse;
import app.token.SignDataTokenRequest;
import app.token.SignDataTokenResponse;
import digest.DigestInfo2;
import signing2.SignatureExecutor;

import com.brisarex.common.PerfMetrics;
import com.brisarex.crypto.signcontainers.cms.CmsSignContainerBuilder;
import com.brisarex.crypto.signcontainers.cms.CmsSignParams;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.msgfw.exceptions.SendMesssageException;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import com.brisarex.dortara.web.sign.SignResponse;
import com.brisarex.dortara.web.sign.SignResult;
import com.brisarex.security.provider.BrisarexProvider;
import com.google.common.collect.ImmutableMap;
import com.lowagie.text.DocumentException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Function;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.tsp.TimeStampToken;

public class SignDocumentCmsProcess extends DocumentConverter implements SignatureExecutor, Runnable {

    private boolean addTimeStamp;
    private TokenTimeStampServerInfo tsTokenInfo;
    /**
     * Assigned before start() and used by onSignDataTokenResponse to unpark the signing thread.
     */
    private Thread prepareForSignThread;
    private byte[] signValue;
    /**
     * signValue and signFailed are the hand-off between threads. The token response handler writes
     * them and the parked signing thread reads them, which is why signValue uses synchronized
     * accessors and signFailed is volatile.
     */
    private volatile boolean signFailed = false;
    private SigningContext tokenLoginParameters = null;
    /**
     * When non-null, executeSign returns this value and no SignDataTokenRequest is sent.
     */
    private byte[] injectedSignatureValue = null;
    private CmsSignContainerBuilder cmsBuilder;
    private CmsSignParams cmsBuilderParams;

    /**
     * Dispatch table from message type to handler; runMsg rejects any type not listed. The lambdas
     * call their handlers only when applied, not during construction.
     */
    private final Map<MessageType, Function<Message, MessageProcessExecutionStatus>> functionMap = ImmutableMap.of(
            MessageType.signDocumentCms_request, (Function<Message, MessageProcessExecutionStatus>) m -> onSignDocumentCmsRequest((SignDocumentCmsRequest) m),
            MessageType.getSignerPathToken_response, (Function<Message, MessageProcessExecutionStatus>) m -> onGetSignerPathTokenResponse((GetSignerPathTokenResponse) m),
            MessageType.downloadTimeStamp_response, (Function<Message, MessageProcessExecutionStatus>) m -> onDownloadTimeStampResponse((TimestampResponse) m),
            MessageType.afterSignCms_request, (Function<Message, MessageProcessExecutionStatus>) m -> onAfterSignCmsRequest((AfterSignCmsRequest) m),
            MessageType.signDataToken_response, (Function<Message, MessageProcessExecutionStatus>) m -> onSignDataTokenResponse((SignDataTokenResponse) m)
    );

    public SignDocumentCmsProcess(MessageEntity owner, long id) {
        super(owner, id);
    }

    private synchronized void setSignValue(byte[] signValue) {
        this.signValue = signValue;
    }

    private synchronized byte[] getSignValue() {
        return signValue;
    }

    private boolean useInjectedSignatureValue() {
        return injectedSignatureValue != null;
    }

    @Override
    public void run() {
        // Logs whether the signing thread is a daemon and its group name, written as "null" when
        // getThreadGroup() returns null.
        PerfMetrics.logMetric(log, "sign.group.thread.begin", 0L, "thread_daemon", String.valueOf(Thread.currentThread()
                .isDaemon()),
                "thread_group", Thread.currentThread()
                        .getThreadGroup() != null ? Thread.currentThread()
                                .getThreadGroup()
                                .getName() : "null");

        try {
            prepareForSignInt();
        } catch (Throwable e) {
            // A failed token response has already been reported.
            if (!signFailed) {
                log.error(e.getMessage(), e);
                // Other failures, such as a builder or provider error, become a PROCESS_EXCEPTION
                // reply prefixed "Error by signing on device.", and the thread then ends.
                reportError(MessageCode.PROCESS_EXCEPTION, "Error by signing on device. " + e.toString());
            }
        }
    }

    private void prepareForSignInt() throws IOException, DocumentException, CertificateEncodingException,
            NoSuchAlgorithmException, NoSuchProviderException, OperatorCreationException, CMSException, Exception {
        // The provider install state is restored in finally, so a failed signing does not leave
        // BrisarexProvider first in the list.
        try {
            BrisarexProvider.backupInstallState();
            BrisarexProvider.installToFirst();
            // The builder calls back into this object as the SignatureExecutor, so executeSign may
            // block this thread here until the token answers.
            cmsBuilder.sign(this);
        } finally {
            BrisarexProvider.rollbackInstallState();
        }
        // With a time stamp, only the signature bytes from the signer info are sent to the
        // TIME_STAMP thread, together with the policy OID. The envelope is finished later in
        // onDownloadTimeStampResponse.
        if (addTimeStamp) {
            String policyOid = cmsBuilderParams.getPolicyOid();
            byte[] signValue = cmsBuilder.getSignerInfo().getSignature();
            TimestampRequest request = new TimestampRequest(getOwner(), signValue, policyOid, tsTokenInfo);
            request.setTransactionId(getProcessId());
            sendNextMessage(MessageLoopThreadType.TIME_STAMP, request);
        } else {
            // Without a time stamp the envelope is encoded at once and sent back to this process,
            // so both paths end in onAfterSignCmsRequest.
            byte[] encodedEnvelopeData = cmsBuilder.getEnvelope().build().getEncoded();
            sendNextMessage(new AfterSignCmsRequest(getProcessId(), getOwner(), encodedEnvelopeData));
        }
    }

    @Override
    public byte[] executeSign(DigestInfo2 digest) throws SendMesssageException {
        if (useInjectedSignatureValue()) {
            log.debug("Using given signature value");
            setSignValue(injectedSignatureValue);
        } else {
            SignDataTokenRequest message = new SignDataTokenRequest(getProcessId(), getOwner(), digest, tokenLoginParameters);
            sendNextMessage(MessageLoopThreadType.SIGNER_TOKEN, message);
            // the signing thread waits here until the token response wakes it; a wake-up that comes
            // first is kept by LockSupport, so the wait then ends at once
            while (getSignValue() == null && !signFailed) {
                log.debug("Before suspend", Thread.currentThread()
                        .getName());
                // park can also return without an unpark, so the loop re-checks both conditions
                // each time it wakes.
                LockSupport.park(this);
                log.debug("After suspend", Thread.currentThread()
                        .getName());
            }
            // Turning the refusal into an exception abandons the builder's sign call, so
            // prepareForSignInt stops before any time stamp or envelope step.
            if (signFailed) {
                throw new SendMesssageException("The token did not sign the data");
            }
        }
        return getSignValue();
    }

    @Override
    public PublicKey getPublicKey() throws IOException, CertificateException, NoSuchProviderException {
        return cmsBuilder.getSigner()
                .getPublicKey();
    }

    @Override
    protected MessageProcessExecutionStatus runMsg(Message message) {
        try {
            // An unknown type throws here, and the catch below turns it into a PROCESS_EXCEPTION
            // reply that ends the process. A handler's exception is reported the same way.
            if (!functionMap.keySet()
                    .contains(message.getMessageType())) {
                throw new UnsupportedOperationException(String.format("Unsupported message %s. This is not message intended for process %s",
                        message.getMessageType(),
                        this.getClass()
                                .getSimpleName()));
            }
            return functionMap.get(message.getMessageType())
                    .apply(message);
        } catch (Throwable e) {
            return reportError(e);
        }
    }

    private MessageProcessExecutionStatus onSignDocumentCmsRequest(SignDocumentCmsRequest message) {
        try {
            // Saved first because every later reply, success or error, is addressed with this
            // sender and transaction id.
            sender = message.getSender();
            idForResponse = message.getTransactionId();

            addTimeStamp = message.isAddTimeStamp();
            tsTokenInfo = message.getTsTokenInfo();
            tokenLoginParameters = message.getTokenLoginParameters();
            injectedSignatureValue = message.getInjectedSignatureValue();
            cmsBuilderParams = message.getParams();

            cmsBuilder = CmsSignContainerBuilder.create(cmsBuilderParams)
                    .withSignerCertificate(message.getSignerDetails()
                            .getCertificate())
                    .withSigner(message.getSignerInfo())
                    .withDigest(message.getDigest())
                    .withDate(message.getDate())
                    .withValidationParams(message.getValidationParams())
                    .withCommitment(message.getCommitment());

            // Signing waits for this certificate path; its response is what starts the signing
            // thread.
            GetSignerPathTokenRequest sigReq = new GetSignerPathTokenRequest(getOwner(), tokenLoginParameters);
            sigReq.setTransactionId(getProcessId());
            sendNextMessage(MessageLoopThreadType.SIGNER_TOKEN, sigReq);
            return MessageProcessExecutionStatus.IN_PROCESS;
        } catch (Throwable e) {
            return reportError(e);
        }
    }

    /**
     * A code other than OK sends the error reply and lets the signing thread end.
     */
    private MessageProcessExecutionStatus onSignDataTokenResponse(SignDataTokenResponse message) {
        if (message.getCode() != MessageCode.OK) {
            // The flag is set before unpark, so the woken thread finds it in its loop condition
            // and does not park again.
            signFailed = true;
            LockSupport.unpark(prepareForSignThread);
            return reportError(message.getCode(), message.getErrorMessage());
        }
        // The value is set before unpark, so a thread woken by this call finds it and leaves its
        // loop.
        setSignValue(message.getSignatureValue()
                .getValue());
        log.debug("Before resume", Thread.currentThread()
                .getName());
        LockSupport.unpark(prepareForSignThread);
        log.debug("After resume", Thread.currentThread()
                .getName());
        return MessageProcessExecutionStatus.IN_PROCESS;
    }

    private MessageProcessExecutionStatus onDownloadTimeStampResponse(TimestampResponse message) {
        // A failed time stamp ends the process with the received code and text, and no signed
        // document is sent.
        if (message.getCode() != MessageCode.OK) {
            log.error(message.getErrorMessage());
            return reportError(message.getCode(), message.getErrorMessage());
        }
        try {
            TimeStampToken tsToken = message.getTimeStampToken();
            byte[] encodedEnvelopeData = cmsBuilder.addTimeStamp(tsToken)
                    .build()
                    .getEncoded();
            sendNextMessage(new AfterSignCmsRequest(getProcessId(), getOwner(), encodedEnvelopeData));
        } catch (Throwable e) {
            return reportError(e);
        }
        return MessageProcessExecutionStatus.IN_PROCESS;
    }

    private MessageProcessExecutionStatus onAfterSignCmsRequest(AfterSignCmsRequest message) {
        byte[] encodedEnvelopeData = message.getEncodedData();
        // Set unconditionally: failures reach the sender through reportError and never produce an
        // AfterSignCmsRequest.
        SignResult result = SignResult.OK;

        SignResponse signResponse = new SignResponse();
        signResponse.setResult(result);
        signResponse.setSignedDocument(encodedEnvelopeData);

        SignDocumentCmsResponse response = new SignDocumentCmsResponse(idForResponse, getOwner(), signResponse);
        // Goes to the requester saved in onSignDocumentCmsRequest under its transaction id;
        // FINAL_RUN then ends the process.
        sender.enqueue(response);
        return MessageProcessExecutionStatus.FINAL_RUN;
    }

    private MessageProcessExecutionStatus onGetSignerPathTokenResponse(GetSignerPathTokenResponse message) {
        // A missing path ends the process before any signing thread exists, with the received code
        // and a fixed message.
        if (message.getCertPath() == null) {
            log.error(message.getErrorMessage());
            return reportError(message.getCode(), "Unable to create certificate path");
        }
        cmsBuilder.setCertificatePath(message.getCertPath());

        Thread currThread = Thread.currentThread();
        // Signing runs on its own thread because executeSign may park until
        // onSignDataTokenResponse, itself reached through runMsg, unparks it.
        prepareForSignThread = new Thread(this);
        PerfMetrics.logMetric(log, "sign.group.thread.created", 0L, "thread_name", prepareForSignThread.getName(),
                "thread_daemon_target", String.valueOf(prepareForSignThread.isDaemon()),
                "creator_thread", currThread.getName(),
                "creator_daemon", String.valueOf(currThread.isDaemon()));

        prepareForSignThread.start();
        return MessageProcessExecutionStatus.IN_PROCESS;
    }

    protected MessageProcessExecutionStatus reportError(MessageCode code, Throwable e) {
        // The reply has no SignResponse payload, only the code and, for a non-null throwable, its
        // toString() as error text. For example, reportError(code, "Unable to create certificate
        // path") arrives wrapped, so the text becomes "java.lang.RuntimeException: Unable to
        // create certificate path".
        ResponseMessage response = new SignDocumentCmsResponse(idForResponse, getOwner(), null);
        if (e != null) {
            log.catching(e);
            response.setErrorMessage(e.toString());
        } else
            log.error("Message {} returned error response {}", response.getMessageType(), code);
        response.setCode(code);
        sender.enqueue(response);
        return MessageProcessExecutionStatus.FINAL_RUN;
    }

    protected MessageProcessExecutionStatus reportError(Throwable e) {
        return reportError(MessageCode.PROCESS_EXCEPTION, e);
    }

    protected MessageProcessExecutionStatus reportError(MessageCode code, String errMsg) {
        // Wrapping the string sends it through the throwable path, so it ends up in the response's
        // error text.
        return reportError(code, new RuntimeException(errMsg));
    }
}
