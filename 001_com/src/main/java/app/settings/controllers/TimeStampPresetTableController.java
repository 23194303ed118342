/*
 * Controls the table of timestamp presets and, whenever the table is cleared via clear2, refreshes
 * a cached credit count per preset in the background. loadTimeStampCounts takes the items and
 * network settings on the calling thread. A SwingWorker then queries TsaStatsClient for each
 * preset whose user name field is a TSA URL. It stores the formatted result, or "?" on failure, in
 * UiSettingsHelper's cache keyed by the preset id, and refreshes the model when finished.
 * showDetails and loadItems both open a ConnectionEditorController dialog, either editing the
 * selected row or creating one new TimeStampModel.
 */
package app.settings.controllers;

import com.brisarex.components.table.TableMvcController;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.NetworkRunEntitySettings;
import com.brisarex.networking.TsaStatsClient;
import com.brisarex.dortara.app.settings.interfaces.TimeStampSettingsInterface;
import com.brisarex.dortara.app.settings.models.TimeStampModel;
import app.settings.screens.TimeStampSettingsController;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.brisarex.dortara.app.utils.TimeStampServerInfoFactory;
import com.brisarex.dortara.app.utils.UiSettingsHelper;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.web.common.CreditInfo;
import com.google.common.base.Optional;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingWorker;

import tables.CertificateList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeStampPresetTableController extends TableMvcController<TimeStampSettingsInterface> {

    private static final Logger log = LogManager.getLogger(TimeStampPresetTableController.class);

    @Override
    public synchronized void clear2() {
        // Counts are reloaded after the superclass call, from whatever items the model holds at
        // that point.
        super.clear2();
        loadTimeStampCounts();
    }

    private void loadTimeStampCounts() {
        // A snapshot copy is taken so the background loop does not iterate the model's live list
        // while the table changes on the UI thread.
        List<TimeStampSettingsInterface> items = new ArrayList<>(((CertificateList) getModel()).getItems());
        // Settings are read before the worker starts, so every query uses the values current when
        // clear2 ran.
        NetworkRunEntitySettings networkSettings = AppSettingsAccessor.getServiceSettings().getNetworkRunEntitySettings();
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

            protected Void loadCounts() {
                TsaStatsClient statsClient = new TsaStatsClient();
                for (TimeStampSettingsInterface preset : items) {
                    // Presets whose user name field is not a TSA URL are skipped and get no cache
                    // entry.
                    if (!TsaStatsClient.isTsaUrl(preset.getTimeStampUserName())) {
                        continue;
                    }
                    try {
                        CreditInfo credits = statsClient.fetchStats(TimeStampServerInfoFactory.buildServerInfo(preset, null), networkSettings);
                        UiSettingsHelper.putCached((String) preset.getId3(), UiSettingsHelper.formatCredits(credits.getRemainingCredits(), credits.isUnlimited()));
                    } catch (Exception e) {
                        log.warn("Nepodarilo sa zistit pocet dostupnych casovych peciatok pre predvolbu '{}': {}", preset.getTimeStampServerUrl(), e.getMessage());
                        UiSettingsHelper.putCached((String) preset.getId3(), "?");
                    }
                }
                return null;
            }

            // done runs on the event dispatch thread, so the refresh that redraws the cached
            // counts happens there.
            @Override
            protected void done() {
                getModel().refresh();
            }

            // Delegates to loadCounts, whose Void result is always null.
            @Override
            protected Void doInBackground() throws Exception {
                return loadCounts();
            }
        };
        worker.execute();
    }

    @Override
    public void showDetails() {
        // With no row selected the call does nothing.
        if (getSelectedItem() != null) {
            TimeStampSettingsInterface selectedItem = getSelectedItem();
            TimeStampSettingsController editor = (TimeStampSettingsController) new ConnectionEditorController(selectedItem, this, false).setParent(UiUtils.getParentWindow((Component) getView())).run();
            Optional<TimeStampSettingsInterface> result = editor.getResult();
            if (result.isPresent()) {
                ((CertificateList) getModel()).setItemAt(getView().getSelectedRow(), result.get());
            }
        }
    }

    @Override
    protected List<TimeStampSettingsInterface> loadItems() throws Exception {
        // Unlike the signature preset table, this create dialog is parented to the table's window;
        // it returns a one-element list with the new preset, or an empty list when there is no
        // result.
        TimeStampSettingsController editor = (TimeStampSettingsController) new ConnectionEditorController(new TimeStampModel(), this, true).setParent(UiUtils.getParentWindow((Component) getView())).run();
        Optional<TimeStampSettingsInterface> result = editor.getResult();
        if (result.isPresent()) {
            return Arrays.asList(result.get());
        } else {
            return new LinkedList<>();
        }
    }
}
