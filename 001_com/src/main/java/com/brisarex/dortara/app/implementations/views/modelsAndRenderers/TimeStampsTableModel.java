/*
 * Table model listing a signature's time stamps in four columns: certificate common name, time,
 * type and validation status. The rows are fixed at construction, with signature time stamps first
 * and archive ones after, so row indexes can serve as cache keys. Names and times are computed
 * lazily through two size-bounded caches, while type and status are derived on each call.
 */
package com.brisarex.dortara.app.implementations.views.modelsAndRenderers;

import com.brisarex.dortara.x509.CertificateHolder;
import app.ui.Services;
import app.verify.VerifyResultConverter;

import com.brisarex.dortara.app.implementations.models.SignatureVerificationModel;
import com.brisarex.dortara.app.utils.SwingEventHandlers;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.web.common.ThreeStateEnum;
import com.brisarex.dortara.web.verify.verifyV5.CertificateInfoV5;
import com.brisarex.dortara.web.verify.verifyV5.TimeStampStatusV5;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.swing.JButton;
import javax.swing.table.AbstractTableModel;

public class TimeStampsTableModel extends AbstractTableModel {
    private final SignatureVerificationModel signature;

    public TimeStampStatusV5 getTimeStampFromRow(int rowIndex) {
        return timeStamps.get(rowIndex);
    }

    private final List<TimeStampStatusV5> timeStamps;
    private final LoadingCache<Integer, String> certNameCache;
    private final LoadingCache<Integer, String> signTimesCache;

    public TimeStampsTableModel(SignatureVerificationModel signature) {
        // Filter TimeStamps to get signature time stamps first and then archive time stamps
        this.signature = signature;
        // Each group passes the signature status's identifier list and the verify result's time
        // stamps to VerifyResultConverter.filterTimeStampsByIdentifiers. The built list is
        // immutable, so row indexes stay stable.
        this.timeStamps = ImmutableList.<TimeStampStatusV5>builder()
                .addAll(VerifyResultConverter.filterTimeStampsByIdentifiers(signature.getSignatureStatus().getSignatureTimeStamps(), signature.getVerifyResult().getSignatureTimestamps()))
                .addAll(VerifyResultConverter.filterTimeStampsByIdentifiers(signature.getSignatureStatus().getArchiveTimeStamps(), signature.getVerifyResult().getArchiveTimestamps())).build();

        // Keyed by row index and holding at most 32 entries. The loader decodes the first
        // certificate of the time stamp's certificate path and returns its subject common name,
        // with "[NA]" as the default given to supplyOrDefault.
        certNameCache = CacheBuilder.newBuilder().maximumSize(32).build(new CacheLoader<Integer, String>() {
            @Override
            public String load(Integer x) {
                return SwingEventHandlers.supplyOrDefault(() -> {
                    TimeStampStatusV5 timeStamp = getTimeStampFromRow(x);
                    CertificateInfoV5 cp = timeStamp.getCertificatePathInfo().getCertificatePath().get(0);
                    CertificateHolder certificate = new CertificateHolder(cp.getCertificateValue());
                    return certificate.getSubject().getCommonName();
                }, "[NA]");
            }
        });
        // Same scheme for the time column, formatting the time stamp's time as UTC.
        signTimesCache = CacheBuilder.newBuilder().maximumSize(32).build(new CacheLoader<Integer, String>() {
            @Override
            public String load(Integer x) {
                return SwingEventHandlers.supplyOrDefault(() -> {
                    TimeStampStatusV5 timeStamp = getTimeStampFromRow(x);
                    return UiUtils.formatDateTimeUtc(timeStamp.getTimestampTime());
                }, "[NA]");
            }
        });
    }

    @Override
    public int getRowCount() {
        return timeStamps.size();
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        TimeStampStatusV5 tss = getTimeStampFromRow(rowIndex);
        switch (columnIndex) {
            case 0:
                return certNameCache.getUnchecked(rowIndex);
            case 1:
                return signTimesCache.getUnchecked(rowIndex);
            case 2:
                // A row counts as archive when its identifier is not in the signature status's
                // signature time stamp list, and that test wins over qualification; UNKNOWN counts
                // as not qualified. For example, a signature time stamp whose qualified value is
                // UNKNOWN shows the non-qualified text.
                boolean isArchive = !signature.getSignatureStatus().getSignatureTimeStamps().contains(tss.getIdentifier());
                boolean isQualified = !ThreeStateEnum.UNKNOWN.equals(tss.getQualified()) && tss.getQualified().getBooleanValue();
                if (isArchive) {
                    return app.security.strings.SecurityStringBundles.signatureCredibility.withArchiveTimeStamp();
                } else if (isQualified) {
                    return app.bundles.StringBundles.commonStrings.qualifiedTimeStamp();
                } else {
                    return app.bundles.StringBundles.commonStrings.nonQualifiedTimeStamp();
                }
            case 3:
                return UiUtils.describeValidationStatus(tss.getSignatureStatus());
            default:
                // Only columns 0 to 3 exist, matching getColumnCount, and any other index throws.
                throw new DortaRaRuntimeException("invalid column index");
        }
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return app.security.strings.SecurityStringBundles.certificate.certificate();
            case 1:
                return app.security.strings.SecurityStringBundles.commonSecurityAttribute.time();
            case 2:
                return app.bundles.StringBundles.commonStrings.typeText();
            case 3:
                return app.bundles.StringBundles.commonStrings.statusText();
        }

        // Columns outside 0 to 3 have a null name.
        return null;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Column 0 reports JButton.class, which JTable uses when choosing that column's renderer
        // and editor. Other columns fall back to the superclass, which gives Object.
        if (columnIndex == 0) {
            return JButton.class;
        }
        return super.getColumnClass(columnIndex);
    }
}
