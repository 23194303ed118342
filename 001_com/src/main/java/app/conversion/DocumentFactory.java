/*
 * Turns startup options into Document objects. listDocuments gets its entries from the web-service
 * file list when a web service URL is set, and otherwise expands the input paths into absolute
 * file paths. createDocument then chooses a type for each entry: a conversion web-service document
 * when the URL names the conversion service or the qconversion option is set, a remote document
 * for any other web service, a URL document for link-like entries, and a file document for
 * everything else.
 */
package app.conversion;

import com.brisarex.dortara.app.implementations.models.DortaRaOptions;
import com.brisarex.dortara.app.utils.DocumentTypeChecks;
import com.brisarex.dortara.app.utils.StartupUtils;
import com.brisarex.dortara.qsigncommons.file.QNetFiles;
import com.google.common.base.Optional;
import com.google.common.base.Throwables;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.stream.Collectors;

public class DocumentFactory {
    public static List<app.documents.Document> listDocuments(final DortaRaOptions options) {
        List<String> documents;
        if (options.getWebServiceUrl().isPresent()) {
            documents = StartupUtils.readFileList(options);
        } else {
            // With no web service URL the input option must be present, because Optional.get
            // throws when it is absent.
            final List<File> files = StartupUtils.listFilesFromPaths(options.getInput().get());
            documents = files.stream().map(File::getAbsolutePath).collect(Collectors.toList());
        }

        return documents.stream().map(d -> createDocument(d, options)).collect(Collectors.toList());
    }

    public static app.documents.Document createDocument(final String file, final DortaRaOptions options) {
        final Optional<String> webServiceUrl = options.getWebServiceUrl();
        final Optional<Integer> isQCons = options.getQconversion();
        // Absent token values become empty strings below, so the documents never receive null for
        // them.
        final Optional<String> getTokenVal = options.getGetTokenValue();
        final Optional<String> setTokenVal = options.getSetTokenValue();

        if (webServiceUrl.isPresent()) {
            if (webServiceUrl.get().contains("QConversionWebService") || isQCons.isPresent()) {
                if (DocumentTypeChecks.isEvidRecord(file)) {
                    return new ConversionWebServiceDocument(file, webServiceUrl.get(), getTokenVal.or(""), setTokenVal.or(""));
                } else {
                    return new ConversionWebServiceDocument(file, webServiceUrl.get(), getTokenVal.or(""), setTokenVal.or(""));
                }
            } else {
                // The get-token value is passed as the fetch token and the set-token value as the
                // owner id used for uploads and failure reports.
                return new RemoteDocument(file, webServiceUrl.get(), getTokenVal.or(""), setTokenVal.or(""));
            }
        } else if (QNetFiles.isUrlLink_old(file)) {
            try {
                return new UrlDocument(new URL(file));
            } catch (final MalformedURLException e) {
                // A malformed link is rethrown as an unchecked exception, which aborts the whole
                // list being built.
                throw Throwables.propagate(e);
            }
        } else {
            // The output option becomes the file document's overwrite target, so when it is set,
            // signed output is written through that template without a prompt.
            return new FileDocument(new File(file), options.getOutput());
        }
    }
}
