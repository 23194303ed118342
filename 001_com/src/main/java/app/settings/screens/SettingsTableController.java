/*
 * Table of time-stamp server entries, held in an OrderedListModel over a TimeStampListModel. It is
 * shown in a SettingsTablePanel with a name column and an address column, and a
 * TimeStampPresetTableController handles its actions.
 */
package app.settings.screens;

import app.bundles.StringBundles;
import tables.CertificateList;
import app.settings.controllers.TimeStampPresetTableController;
import com.brisarex.components.table.AbstractTableController;
import com.brisarex.components.table.columns.TableColumn;
import com.brisarex.components.table.columns.TypedColumn;
import com.brisarex.components.table.views.AbstractPanel;
import com.brisarex.networking.TsaStatsClient;
import com.brisarex.dortara.app.settings.interfaces.TimeStampSettingsInterface;
import com.brisarex.dortara.app.settings.models.OrderedListModel;
import com.brisarex.dortara.app.settings.models.TimeStampListModel;
import com.brisarex.dortara.app.utils.UiSettingsHelper;

import java.util.Arrays;
import java.util.List;

public class SettingsTableController extends AbstractTableController<CertificateList, AbstractPanel, TimeStampPresetTableController> {

    /**
     * Shows getTimeStampServerUrl under the name column title, with width 100.
     */
    public static class NameColumn extends TypedColumn<TimeStampSettingsInterface, String> {
        public NameColumn() {
            super(app.bundles.StringBundles.commonStrings.getNameColumnTitle(), 100);
        }

        @Override
        public String getValue(TimeStampSettingsInterface certificates) {
            return certificates.getTimeStampServerUrl();
        }
    }

    public static class AddressColumn extends TypedColumn<TimeStampSettingsInterface, String> {

        public AddressColumn() {
            super(app.bundles.StringBundles.commonStrings.getAddressColumnTitle(), 150);
        }

        @Override
        public String getValue(TimeStampSettingsInterface presetOption) {
            // An entry whose getTimeStampUserName is not accepted by TsaStatsClient.isTsaUrl shows
            // "n/a". Any other entry shows the cached value for its cache key, or an empty string
            // when nothing is cached.
            if (!TsaStatsClient.isTsaUrl(presetOption.getTimeStampUserName()))
                return "n/a";

            String address = UiSettingsHelper.getCached(presetOption.getTimeStampCacheKey());
            return address == null ? "" : address;
        }

    }

    /**
     * A shared static list, so every controller instance uses the same column objects.
     */
    public static List<TableColumn> columns = Arrays.asList(new NameColumn(), new AddressColumn());

    public SettingsTableController() {
        super(new OrderedListModel<TimeStampSettingsInterface>(new TimeStampListModel()), new SettingsTablePanel(columns),
                new TimeStampPresetTableController());
    }

}
