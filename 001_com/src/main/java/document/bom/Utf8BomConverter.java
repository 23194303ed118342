/*
 * Leaves data that starts with UTF8_BOM unchanged. Any other data is decoded and re-encoded as
 * UTF-8, and String decoding replaces malformed byte sequences with the replacement character.
 */
package document.bom;

import com.brisarex.document.DocumentConverter;
import com.brisarex.document.DocumentFormatDetector;

import java.nio.charset.Charset;

public class Utf8BomConverter extends DocumentConverter {
    private static byte[] UTF8_BOM = {-17, -69, -65};

    byte[] normalizeUtf8(byte[] data) {
        return new String(data, Charset.forName("UTF-8")).getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public byte[] convert(byte[] data) throws Exception {
        if (DocumentFormatDetector.startsWith(data, UTF8_BOM)) {
            return data;
        } else {
            return normalizeUtf8(data);
        }
    }
}
