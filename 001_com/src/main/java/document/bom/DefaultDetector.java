/*
 * Returns DocumentOptions(true, true) for every input without reading the bytes.
 */
package document.bom;

import com.brisarex.document.DocumentFormatDetector;
import com.brisarex.document.DocumentOptions;

public class DefaultDetector extends DocumentFormatDetector {
    @Override
    public DocumentOptions detect(byte[] docBytes) {
        return new DocumentOptions(true, true);
    }
}
