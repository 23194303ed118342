package app.timestamp2;

import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import app.message.MessageLoopThread;

public class CmsTimestampRequest extends TsRequestBase<byte[]> {

    public CmsTimestampRequest(MessageLoopThread owner, String fileName, byte[] signContainer,
                               TokenTimeStampServerInfo requestContext, String signatureName) {
        super(owner, MessageType.addSignatureTSCMS_request, fileName, signContainer, requestContext,
                signatureName);
    }
}
