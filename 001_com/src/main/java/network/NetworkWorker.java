/*
 * Message entity that performs network fetches for other message loops. routeMessage picks a
 * handler by message type, and each handler builds a client from the current settings and turns
 * the outcome into a response. That response is enqueued on the request's sender. A handler never
 * lets a failure escape: any Throwable is logged and becomes a response with
 * UNABLE_TO_DOWNLOAD_DATA, a null payload and the exception text. The owning pool can replace the
 * settings between requests.
 */
package network;

import app.message.Message;
import app.message.MessageEntity;
import app.message.MessageLoopThread;
import app.message.ResponseMessage;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.NetworkRunEntitySettings;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.networking.OcspPostClient;
import com.brisarex.networking.TimestampClient;
import com.brisarex.networking.TimestampGetClient;
import messaging.MessageSender;
import ocsp.OcspResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NetworkWorker extends MessageEntity
{
    private static final Logger LOGGER = LogManager.getLogger(NetworkWorker.class);

    /**
     * Read by each handler when it constructs its client, so a value set through setSettings takes
     * effect from the next request on.
     */
    private NetworkRunEntitySettings settings = null;

    public NetworkWorker(MessageSender messageSender, NetworkRunEntitySettings settings)
    {
        super(messageSender, NetworkWorker.class);

        this.settings = settings;
    }

    @Override
    public void onStop()
    {
    }

    /**
     * Package-private so that the pool in this package can push new settings into existing
     * workers.
     */
    void setSettings(NetworkRunEntitySettings settings)
    {
        this.settings = settings;
    }

    @Override
    protected void routeMessage(Message message)
    {
        ResponseMessage response;
        // Only three request types are served. Any other type throws before a response exists, so
        // the sender never gets a reply for it.
        switch (message.getMessageType())
        {
            case downloadCommonData_request:
                response = downloadCommonData((DownloadCommonDataRequest) message);
                break;
            case obtainTs_request:
                response = obtainTimestamp((ObtainTsRequest) message);
                break;
            case obtainOcsp_request:
                response = obtainOcsp((ObtainOcspRequest) message);
                break;

            default:
                throw new UnsupportedOperationException(message.getMessageType() + " message is not supported by network thread");
        }

        // send response to the caller
        MessageLoopThread messageSender = message.getSender();
        // The reply goes to the loop that sent the request. The response itself names this worker
        // as its loop thread, because each handler passes this.
        messageSender.enqueue(response);
    }

    private ResponseMessage downloadCommonData(DownloadCommonDataRequest request)
    {
        String address = request.getAddress();
        try
        {
            // The client receives the settings and the whole request, from which the address and
            // the redirect flag are available.
            byte[] data = new TimestampGetClient(settings, request).fetch();
            return new DownloadCommonDataResponse(request.getTransactionId(), this, data, address, MessageCode.OK);
        }
        catch (Throwable e)
        {
            LOGGER.error("Cannot download data from address: " + address, e);
            DownloadCommonDataResponse response = new DownloadCommonDataResponse(request.getTransactionId(), this, null, address,
                                                                                 MessageCode.UNABLE_TO_DOWNLOAD_DATA);
            response.setErrorMessage(e.toString());
            return response;
        }
    }

    private ResponseMessage obtainTimestamp(ObtainTsRequest request)
    {
        // Read before the try so the log line in the catch block can name the server that failed.
        String address = request.getSource().getUrl();
        try
        {
            // The source describes the timestamp server, and getData supplies the bytes for which
            // a token is requested.
            byte[] timestampToken = new TimestampClient(settings, request.getSource()).
                    obtainTimestampToken(request.getData());
            return new ObtainTsResponse(request.getTransactionId(), this, timestampToken, MessageCode.OK);
        }
        catch (Throwable e)
        {
            LOGGER.error("Cannot download timestamp token from address: " + address, e);
            ObtainTsResponse response = new ObtainTsResponse(request.getTransactionId(), this,
                                                             null, MessageCode.UNABLE_TO_DOWNLOAD_DATA);
            response.setErrorMessage(e.toString());
            return response;
        }
    }

    private ResponseMessage obtainOcsp(ObtainOcspRequest request)
    {
        String address = request.getAddress();
        try
        {
            byte[] ocspBytes = new OcspPostClient(settings, request).fetch();
            // Wrapping the raw bytes in OcspResponse happens inside the try, so if that
            // constructor throws, the caller still receives an error response.
            return new ObtainOcspResponse(request.getTransactionId(), this, new OcspResponse(ocspBytes), MessageCode.OK);
        }
        catch (Throwable e)
        {
            LOGGER.error("Cannot download OCSP from address: " + address, e);
            ObtainOcspResponse response = new ObtainOcspResponse(request.getTransactionId(), this, null, MessageCode.UNABLE_TO_DOWNLOAD_DATA);
            response.setErrorMessage(e.toString());
            return response;
        }
    }
}
