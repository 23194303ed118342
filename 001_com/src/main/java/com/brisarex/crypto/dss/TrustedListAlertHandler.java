package com.brisarex.crypto.dss;

import com.brisarex.crypto.trustedList.SkTrustedListLoader;

import eu.europa.esig.dss.alert.handler.AlertHandler;
import eu.europa.esig.dss.model.tsl.TLInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handles trusted list download alerts by refreshing the SK trusted list and importing its
 * policies when their count changes. Both the download and the import can be moved to background
 * threads through system properties.
 */
public class TrustedListAlertHandler implements AlertHandler<TLInfo>
{
    private static final Logger logger = LogManager.getLogger(TrustedListAlertHandler.class);

    /**
     * Starts at 0, so the first refresh that finds any policies triggers an import. A list with
     * zero entries does not trigger one.
     */
    private int lastPolicyCount = 0;
    private final SkPolicyImportScheduler policyImporter = new SkPolicyImportScheduler();
    private final ExecutorService p7mDownloadExecutor = Executors.newSingleThreadExecutor(runnable -> {
        final Thread t = new Thread(runnable, "SkP7mDownload");
        t.setDaemon(true);
        return t;
    });

    @Override
    public void process(TLInfo download)
    {
        if (!isDeferDownloadEnabled())
        {
            // Deferral disabled: download synchronously in this callback
            refreshTrustedList(download);
            return;
        }

        // Download on a background thread; the loader is marked as downloading until it finishes
        final SkTrustedListLoader loader = SkTrustedListLoader.getInstance();
        // beginDownload is called before the task is submitted, so the loader counts as
        // downloading from the moment this callback returns. Every path, including a failed
        // submit, must reach endDownload.
        loader.beginDownload();
        try
        {
            p7mDownloadExecutor.execute(() -> {
                try
                {
                    refreshTrustedList(download);
                }
                finally
                {
                    loader.endDownload();
                }
            });
        }
        catch (RuntimeException e)
        {
            loader.endDownload();
            logger.error("Failed to schedule background SK P7M download", e);
        }
    }

    private void refreshTrustedList(TLInfo download)
    {
        try
        {
            final SkTrustedListLoader trustedListLoader = SkTrustedListLoader.getInstance();
            trustedListLoader.downloadSkTrustedList(download);
            int policies = trustedListLoader.getResult().getPolicyList().getPoliciesByOid().size();
            // The import runs only when the count changes. Entries that change while their number
            // stays the same do not trigger a re-import.
            if (policies != lastPolicyCount)
            {
                // This field is read and written without synchronization. When downloads are
                // deferred it is touched only by the single download thread.
                lastPolicyCount = policies;
                // Import policies only when the number of policy entries changed
                importPolicies(trustedListLoader::importPolicies);
            }
        }
        catch (Exception e)
        {
            // Failures are logged and swallowed, so one bad download does not propagate into the
            // DSS alert callback.
            logger.catching(e);
        }
    }

    /**
     * Runs the SK policy import either on the background scheduler or inline, depending on
     * {@code dortara.tsl.skPolicy.deferImport}.
     */
    void importPolicies(Runnable importTask)
    {
        if (isDeferImportEnabled())
        {
            logger.info("[SKIMPORT] deferImport=true: scheduling SK policy DB import on background thread "
                    + "(kept off the startup-blocking offline TSL refresh)");
            policyImporter.scheduleImport(importTask);
        }
        else
        {
            logger.info("[SKIMPORT] deferImport=false: importing SK policies synchronously (legacy behavior)");
            importTask.run();
        }
    }

    /** Whether the SK P7M download runs on a background thread; defaults to true. */
    static boolean isDeferDownloadEnabled()
    {
        // Any value other than "true" (ignoring case) disables deferral. An unset property means
        // true.
        return Boolean.parseBoolean(System.getProperty("dortara.tsl.skP7m.deferDownload", "true"));
    }

    /** Whether the SK policy import runs on a background thread; defaults to true. */
    static boolean isDeferImportEnabled()
    {
        return Boolean.parseBoolean(System.getProperty("dortara.tsl.skPolicy.deferImport", "true"));
    }
}
