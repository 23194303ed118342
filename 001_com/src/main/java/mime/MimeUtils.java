/*
 * Converts between report bytes and single MIME body parts whose content is base64. One direction
 * reads a message's raw body and decodes it; the other writes headers and a base64 body for an
 * attachment. Both work fully in memory.
 */
package mime;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.sourceforge.migbase64.Base64;

public class MimeUtils {
    /**
     * Reads the undecoded body and base64-decodes it. The loop reads until the end of the
     * stream is reached.
     */
    public static byte[] decodeRawMessage(MimeMessage mimeMessage) throws MessagingException, IOException {
        InputStream rawStream = mimeMessage.getRawInputStream();
        ByteArrayOutputStream base64BytesOut = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        while (true) {
            int read = rawStream.read(buff);
            if (read != -1) {
                base64BytesOut.write(buff, 0, read);
            } else {
                break;
            }
        }
        base64BytesOut.close();
        // Decoding assumes base64 whatever transfer encoding the message headers declare.
        byte[] decode64 = Base64.decode(base64BytesOut.toByteArray());
        return decode64;
    }

    static String buildMimeHeaders(String fileName, String mimeType) {
        // Each header ends with CRLF, and an extra CRLF closes the block, giving the empty line
        // MIME needs between headers and body. Only text/plain, compared case-insensitively, gets
        // a UTF-8 charset; for application/xml the Content-Type line holds just the type.
        StringBuilder builder = new StringBuilder();
        builder.append("MIME-Version: 1.0");
        builder.append("\r\n");
        builder.append("Content-Type: ");
        builder.append(mimeType);
        if (mimeType.equalsIgnoreCase("text/plain")) {
            builder.append("; charset=UTF-8");
        }
        builder.append("\r\n");
        builder.append("Content-Transfer-Encoding: base64");
        builder.append("\r\n");
        builder.append("Content-Disposition: filename=\"");
        builder.append(fileName);
        builder.append("\"");
        builder.append("\r\n");
        builder.append("\r\n");

        return builder.toString();
    }

    public static byte[] buildAttachmentPart(String fileName, String mimeType, byte[] report) throws UnsupportedEncodingException, IOException {
        String mimeHeaders = buildMimeHeaders(fileName, mimeType);
        byte[] headerBytes = mimeHeaders.getBytes("ascii");
        // With the line separator flag the encoder breaks the base64 text into 76-character lines
        // joined by CRLF, and a final CRLF ends the part. Headers are encoded as ASCII, so the
        // file name passes through unchanged only if it is ASCII.
        byte[] reportBytes64 = Base64.encodeToByte(report, true);

        ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream(headerBytes.length + reportBytes64.length + "\r\n".length());
        byteArrayOutput.write(headerBytes);
        byteArrayOutput.write(reportBytes64);
        byteArrayOutput.write("\r\n".getBytes());
        byteArrayOutput.flush();

        return byteArrayOutput.toByteArray();
    }
}
