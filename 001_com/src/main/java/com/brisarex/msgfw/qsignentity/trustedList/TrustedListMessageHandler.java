/*
 * Answers three kinds of trust request on the message loop: certificate path trust, digest lookups
 * for trusted items, and policy hash checks. routeMessage looks up the handler that the
 * constructor registered for the message type and casts the message to its request class. Each
 * handler works synchronously and replies by enqueueing a response on the requester's thread.
 * Trust data comes from the TrustedListManager, SignatureValidator, SkTrustedListLoader and
 * TrustedRecordStore singletons, so apart from the handler map this class keeps no state.
 */
package com.brisarex.msgfw.qsignentity.trustedList;

import app.message.Message;
import app.message.MessageEntity;
import messaging.MessageSender;
import app.validation.SignatureValidator;

import com.brisarex.crypto.certificatePath.CertificateAndRevInfo;
import com.brisarex.crypto.certificatePath.CertificatePathValidation;
import com.brisarex.crypto.trustedList.SkTrustedListLoader;
import com.brisarex.crypto.trustedList.TrustedRecordStore;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.TrustedListRunEntitySettings;
import com.brisarex.model.verify.TrustedItemDigest;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.dss.validation.requirements.TrustedListManager;

import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.spi.DSSUtils;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TrustedListMessageHandler extends MessageEntity {

    private static final Logger logger = LogManager.getLogger(TrustedListMessageHandler.class);

    /**
     * Supplies the territory of a trusted CA for the marks set on certificate paths.
     */
    private final TrustedListManager validationRequirements;

    /**
     * Holds the loaded SK list; its result stays null until that list is loaded, and the policy
     * check tests for this.
     */
    private final SkTrustedListLoader trustedListManager;

    private final Map<MessageType, Consumer<Message>> messageHandlers;

    /**
     * The handler map is filled here and only read afterwards, so a new request type needs a put
     * here as well as a handler method.
     */
    public TrustedListMessageHandler(MessageSender messageSender, TrustedListRunEntitySettings settings) {

        super(messageSender, TrustedListMessageHandler.class);

        this.validationRequirements = TrustedListManager.getInstance();
        this.trustedListManager = SkTrustedListLoader.getInstance();

        this.messageHandlers = new HashMap<>();

        // Each cast matches the request class for that type; a message whose type and class
        // disagree fails with ClassCastException inside the lambda.
        messageHandlers.put(MessageType.checkCertificatePathTrust_request, (Consumer<Message>) message -> handleCheckCertificatePathTrust((CheckCertificatePathTrustRequest) message));
        messageHandlers.put(MessageType.verifyTrustedItem_request, (Consumer<Message>) message -> handleVerifyTrustedItem((VerifyTrustedItemRequest) message));
        messageHandlers.put(MessageType.verifyPolicyInTrustedList_request, (Consumer<Message>) message -> handleVerifyPolicyInTrustedList((VerifyPolicyInTrustedListRequest) message));
    }

    public void init() {
        logger.info("----- Init {} -----", getClass().getSimpleName());
    }

    /**
     * On each path, marks every CA that the signature validator accepts as trusted with its
     * territory. A path with no trusted CA is only logged and does not fail. The reply is OK with
     * an empty error text once all paths are processed, or PROCESS_EXCEPTION if decoding or a
     * lookup throws; paths handled before the failure keep their marks.
     */
    private void handleCheckCertificatePathTrust(CheckCertificatePathTrustRequest message) {

        try {
            for (CertificatePathValidation cert : message.getCertificates()) {

                boolean foundSourceOfTrust = false;
                for (CertificateAndRevInfo revInfo : cert.getRevInfos()) {

                    // Decodes the holder's encoded form into a DSS token, since both the trust
                    // test and the territory lookup take a CertificateToken.
                    CertificateToken caToken = DSSUtils.loadCertificate(revInfo.getCertificateHolder().getEncoded());

                    boolean isTrusted = SignatureValidator.getInstance().isTrusted2(caToken);

                    if (isTrusted) {
                        foundSourceOfTrust = true;
                        // The loop does not stop at the first trusted CA, so more than one CA on a
                        // path can be marked.
                        revInfo.markTrustedList(validationRequirements.getTerritory2(caToken));
                    }
                }

                if (!foundSourceOfTrust) {
                    logger.warn("Could not find trust certificate for certificate path. " + cert.toString());
                }
            }

            message.sendResponse(this, MessageCode.OK, "");
        } catch (Exception ex) {
            logger.catching(ex);
            message.sendResponse(this, MessageCode.PROCESS_EXCEPTION, "Could not check trust of certificate path. Error: " + ex.toString());
        }
    }

    /**
     * Compares the hashes of the two policies with the SK list: the first as of the request's
     * validation date, the second with no date. If the list has not been loaded, the reply is
     * still OK, with both checks false and an explanatory text.
     */
    private void handleVerifyPolicyInTrustedList(VerifyPolicyInTrustedListRequest message) {

        if (this.trustedListManager.getResult() == null) {
            message.sendResponse(this, MessageCode.OK, "SK P7M trusted list is not initialized", false, false);
            return;
        }

        try {
            // check1 and check2 become firstCheck and secondCheck in the reply. Only
            // NoSuchAlgorithmException is caught; any other exception leaves this method without a
            // reply.
            boolean check1 = trustedListManager.getResult().verifyPolicyHashAt(message.getFirstPolicy(), message.getValidationDate());
            boolean check2 = trustedListManager.getResult().verifyPolicyHash(message.getSecondPolicy());
            message.sendResponse(this, MessageCode.OK, null, check1, check2);

        } catch (NoSuchAlgorithmException e) {

            this.logger.catching(e);
            message.sendResponse(this, MessageCode.PROCESS_EXCEPTION, e.toString(), false, false);
        }
    }

    /**
     * Looks up each digest in the trusted record store and sets its valid flag in place, then
     * replies with the same list.
     */
    private void handleVerifyTrustedItem(VerifyTrustedItemRequest message) {
        try {
            List<TrustedItemDigest> items = message.getItems();
            // A null list becomes an exception, so the catch below replies with PROCESS_EXCEPTION.
            // An empty list passes through and gets an OK reply.
            if (items == null) {
                throw new Exception("No items to verify");
            }

            // With an empty store, the reply carries no items and PROCESS_EXCEPTION, and no item's
            // flag is touched.
            if (TrustedRecordStore.getInstance().isEmpty()) {
                VerifyTrustedItemResponse v = new VerifyTrustedItemResponse(message.getTransactionId(), message.getSender(), null, MessageCode.PROCESS_EXCEPTION);
                v.setErrorMessage("TrustedRecordsManager is null. Could not verify trusted items");
                message.getSender().enqueue(v);
                return;
            }

            for (TrustedItemDigest t : items) {
                verifyTrustedItem(t);
            }

            VerifyTrustedItemResponse response = new VerifyTrustedItemResponse(message.getTransactionId(), message.getSender(), items, MessageCode.OK);
            message.getSender().enqueue(response);

        } catch (Throwable ex) {
            logger.catching(ex);
            VerifyTrustedItemResponse v = new VerifyTrustedItemResponse(message.getTransactionId(), message.getSender(), null, MessageCode.PROCESS_EXCEPTION);
            v.setErrorMessage(ex.toString());
            message.getSender().enqueue(v);
        }
    }

    /**
     * valid becomes true only when the store has a record for this digest and type together.
     */
    private void verifyTrustedItem(TrustedItemDigest x) throws Exception {

        boolean result = TrustedRecordStore.getInstance().isRecorded(x.getDigest(), x.getType());
        x.setValid(result);
    }

    /**
     * Dispatches by message type. A type that was not registered in the constructor throws
     * UnsupportedOperationException to the caller of routeMessage.
     */
    @Override
    protected void routeMessage(Message message) {
        if (messageHandlers.containsKey(message.getMessageType())) {
            messageHandlers.get(message.getMessageType()).accept(message);
        } else {
            throw new UnsupportedOperationException(message.getMessageType().toString() + " is not supported value for " + getClass().getSimpleName());
        }
    }
}
