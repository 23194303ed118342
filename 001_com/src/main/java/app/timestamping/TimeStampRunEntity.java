/*
 * Obtains RFC 3161 time-stamp tokens for other threads. For each TimestampRequest it hashes the
 * data, builds a request with a random nonce and stores it under a fresh id. It then sends the
 * encoded request to the network thread as an ObtainTsRequest. When the ObtainTsResponse arrives
 * under that id, the stored request is used to validate the answer, and the token or an error code
 * goes straight to the original sender's queue.
 */
package app.timestamping;

import app.message.IdGenerator;
import app.message.Message;
import app.message.MessageEntity;
import app.message.MessageLoopThread;

import app.timestamp.TimestampRequest;
import app.timestamp.TimestampResponse;

import messaging.MessageSender;

import network.ObtainTsRequest;
import network.ObtainTsResponse;

import com.brisarex.downloads.qsignservice.schemas.servicesettings.TimeStampRunEntitySettings;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.TimeStampToken;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageLoopThreadType;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;

/**
 * Timestamp thread. A TimestampRequest carries the data to be timestamped and the digest
 * algorithm; the data is hashed, an RFC 3161 request is built and fetched through the network
 * thread, and the checked token is sent back as a TimestampResponse. Without a server in the
 * request, the first server of the settings is used.
 */
public class TimeStampRunEntity extends MessageEntity {
  private static final Logger logger = LogManager.getLogger(TimeStampRunEntity.class);

  private final TimeStampRunEntitySettings settings;
  /**
   * Links each id sent to the network thread to the caller's request and the generated RFC 3161
   * request; the entry is removed when its answer arrives.
   */
  private final Map<Long, Pending> pending = new HashMap<>();
  /**
   * Source of the 64-bit nonces that validate later compares against the response.
   */
  private final SecureRandom random = new SecureRandom();

  private static class Pending {
    private final TimestampRequest request;
    private final TimeStampRequest tsRequest;

    private Pending(TimestampRequest request, TimeStampRequest tsRequest) {
      this.request = request;
      this.tsRequest = tsRequest;
    }
  }

  private TimeStampRunEntity(MessageSender messageSender, TimeStampRunEntitySettings settings) {
    super(messageSender, TimeStampRunEntity.class);
    this.settings = settings;
  }

  public static TimeStampRunEntity create(MessageSender messageSender, TimeStampRunEntitySettings settings) {
    return new TimeStampRunEntity(messageSender, settings);
  }

  /**
   * Only two message types are handled; any other type is logged and ignored.
   */
  @Override
  protected void routeMessage(Message message) {
    switch (message.getMessageType()) {
      case downloadTimeStamp_request:
        requestTimestamp((TimestampRequest) message);
        break;
      case obtainTs_response:
        onTimestampDownloaded((ObtainTsResponse) message);
        break;
      default:
        logger.error("{} is not supported by the timestamp thread", message.getMessageType());
    }
  }

  private void requestTimestamp(TimestampRequest request) {
    try {
      // A server given in the request wins; otherwise the first configured server is used.
      TokenTimeStampServerInfo server = request.getServerInfo() != null ? request.getServerInfo() : defaultServer();
      // A missing server or URL goes to the catch below, so the caller gets
      // UNABLE_TO_ADD_TIMESTAMP instead of no answer.
      if (server == null || server.getUrl() == null) {
        throw new IllegalStateException("No timestamp server is configured");
      }
      ASN1ObjectIdentifier digestOid = digestAlgorithm(request.getAlgorithm());
      // The digest is looked up by the OID's dotted string; if the JCA provider knows no such
      // alias, NoSuchAlgorithmException ends in the error reply.
      byte[] digest = MessageDigest.getInstance(digestOid.getId()).digest(request.getData());

      TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
      // Asks the server to include its signing certificate in the token.
      generator.setCertReq(true);
      if (server.getPolicyOid() != null && !server.getPolicyOid().isEmpty()) {
        generator.setReqPolicy(new ASN1ObjectIdentifier(server.getPolicyOid()));
      }
      // new BigInteger(64, random) gives a nonce from 0 to 2^64 - 1.
      TimeStampRequest tsRequest = generator.generate(digestOid, digest, new BigInteger(64, random));

      // The entry is stored before dispatch so that an answer arriving at once still finds its
      // request.
      long key = IdGenerator.nextId();
      pending.put(key, new Pending(request, tsRequest));
      dispatch(MessageLoopThreadType.NETWORK, new ObtainTsRequest(key, this, tsRequest.getEncoded(), server));
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      reply(request, null, MessageCode.UNABLE_TO_ADD_TIMESTAMP, e.toString());
    }
  }

  /**
   * Answers are matched by message id, which must equal the key given to ObtainTsRequest.
   */
  private void onTimestampDownloaded(ObtainTsResponse response) {
    Pending request = pending.remove(response.getMessageId());
    // Because the entry is removed on lookup, an unknown or repeated answer is logged and dropped.
    if (request == null) {
      logger.error("Timestamp response without a request: {}", response);
      return;
    }
    // A network failure passes the network thread's code and message on unchanged.
    if (response.getCode() != MessageCode.OK) {
      reply(request.request, null, response.getCode(), response.getErrorMessage());
      return;
    }
    try {
      TimeStampResponse tsResponse = new TimeStampResponse(response.getTimestampToken());
      // validate throws when the response does not match the request, for example a different
      // nonce or imprint. A refused response carries no token and is not rejected here, hence the
      // check below.
      tsResponse.validate(request.tsRequest);
      if (tsResponse.getTimeStampToken() == null) {
        throw new IllegalStateException("Timestamp server refused the request: " + tsResponse.getStatusString());
      }
      reply(request.request, tsResponse, MessageCode.OK, null);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      reply(request.request, null, MessageCode.UNABLE_TO_ADD_TIMESTAMP, e.toString());
    }
  }

  private void reply(TimestampRequest request, TimeStampResponse tsResponse, MessageCode code, String error) {
    // The reply is addressed to the caller's process id and enqueued directly on the thread that
    // sent the request; the error text is null on success.
    TimestampResponse response = new TimestampResponse(request.getProcessId(), this,
        tsResponse != null ? tsResponse.getTimeStampToken() : null, code);
    response.setErrorMessage(error);
    MessageLoopThread sender = request.getSender();
    sender.enqueue(response);
  }

  private TokenTimeStampServerInfo defaultServer() {
    // Returns null when no servers are configured, which requestTimestamp turns into an error
    // reply.
    if (settings == null || settings.getTsServerInfo() == null || settings.getTsServerInfo().isEmpty()) {
      return null;
    }
    TimeStampToken token = settings.getTsServerInfo().get(0);
    TokenTimeStampServerInfo server = new TokenTimeStampServerInfo();
    server.setUrl(token.getWebAddress());
    server.setPolicyOid(token.getPolicyId());
    return server;
  }

  /**
   * Accepts a digest name (SHA-256, SHA256, ...) or a digest OID; anything else means SHA-256.
   */
  private static ASN1ObjectIdentifier digestAlgorithm(String algorithm) {
    // A null name skips both lookups and falls back to SHA-256.
    if (algorithm != null) {
      try {
        // The finder maps names such as SHA-256 to their OID. Depending on the version, an unknown
        // name either returns null or throws, and both cases lead on to the OID attempt.
        AlgorithmIdentifier found = new DefaultDigestAlgorithmIdentifierFinder().find(algorithm);
        if (found != null && found.getAlgorithm() != null) {
          return found.getAlgorithm();
        }
      } catch (RuntimeException e) {
        // not a digest name
      }
      try {
        // A dotted OID is accepted only if a digest exists for it. A policy OID parses but has no
        // digest, so it falls through, as does a name like SHA-999, and both end in SHA-256.
        ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(algorithm);
        MessageDigest.getInstance(oid.getId());
        return oid;
      } catch (IllegalArgumentException | NoSuchAlgorithmException e) {
        // not a digest OID
      }
    }
    return NISTObjectIdentifiers.id_sha256;
  }
}
