/*
 * Request handled by the network worker to fetch data from an address. It also says whether HTTP
 * redirects may be followed.
 */
package network;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;
import com.brisarex.msgfw.enums.MessageType;

public class DownloadCommonDataRequest extends OutgoingMessage
{
    private final String address;
    private final boolean allowRedirects;

    /**
     * The worker passes this whole request to its fetch client, so the address and the redirect
     * flag reach the fetch through this object.
     */
    public DownloadCommonDataRequest(long transactionId, MessageLoopThread responseReceiver, String address, boolean allowRedirects)
    {
        super(transactionId, responseReceiver, MessageType.downloadCommonData_request);
        this.address = address;
        this.allowRedirects = allowRedirects;
    }

    public boolean getAllowRedirects()
    {
        return allowRedirects;
    }

    public String getAddress()
    {
        return address;
    }
}
