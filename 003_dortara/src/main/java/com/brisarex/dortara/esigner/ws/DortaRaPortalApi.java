/*
 * Declares the operations a client performs on a signing portal transaction: reading transaction
 * info, sending a certificate to receive data to sign, returning signature values, and cancelling.
 * Each operation may throw any exception.
 */
package com.brisarex.dortara.esigner.ws;

import com.brisarex.dortara.esigner.ws.model.CancelReasonAgnostic;
import com.brisarex.dortara.esigner.ws.model.DtbsrListAgnostic;
import com.brisarex.dortara.esigner.ws.model.TransactionInfoAgnostic;

import java.util.List;

public interface DortaRaPortalApi {

  TransactionInfoAgnostic transactionInfo() throws Exception;

  boolean isTransactionInfoSupported();

  DtbsrListAgnostic sendCertificate(byte[] certificate, String signatureInfo) throws Exception;

  void sendHash(List<byte[]> signatureValues) throws Exception;

  void cancelTransaction(CancelReasonAgnostic cancelReason) throws Exception;
}
