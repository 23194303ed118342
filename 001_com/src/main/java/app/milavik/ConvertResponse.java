/*
 * Result of a conversion process. Error paths set only the code and leave the attachment null;
 * success sets the code to OK and attaches the built container.
 */
package app.milavik;

import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.dortara.web.common.Attachment;

public class ConvertResponse {

    private Attachment attachment;
    private MessageCode code;

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public MessageCode getCode() {
        return code;
    }

    public void setCode(MessageCode code) {
        this.code = code;
    }
}
