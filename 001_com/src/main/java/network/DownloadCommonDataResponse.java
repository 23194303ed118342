/*
 * Response to a common-data download. It holds the fetched bytes, plus the address they came from,
 * for diagnostics.
 */
package network;

import app.message.MessageLoopThread;
import app.message.ResponseMessage;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;

public class DownloadCommonDataResponse extends ResponseMessage
{
    private byte[] data;
    private String address;

    public DownloadCommonDataResponse(long transactionId, MessageLoopThread messageLoopThread, byte[] data, String address, MessageCode code)
    {
        super(transactionId, messageLoopThread, MessageType.downloadCommonData_response, code);
        // The network worker passes null here when the fetch fails, so readers must check the code
        // before using the data.
        this.data = data;
        this.address = address;
    }

    public byte[] getData()
    {
        return data;
    }
}
