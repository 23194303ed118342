/*
 * Shared UI helpers: a process-wide string cache, selection of the active time-stamp settings, and
 * display of credit information in a two-column dialog.
 */
package com.brisarex.dortara.app.utils;

import java.awt.Component;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;

import com.brisarex.dortara.app.settings.interfaces.TimeStampSettingsInterface;
import com.brisarex.dortara.app.settings.models.TimeStampListModel;
import com.brisarex.dortara.web.common.CreditInfo;

import app.ui.Services;

public final class UiSettingsHelper {
    /**
     * Static and concurrent, so values persist for the whole process and may be used from any
     * thread.
     */
    private static final ConcurrentHashMap<String, String> CACHE = new ConcurrentHashMap<>();

    public static String getCached(String key) {
        // A null key returns null without reaching the map, which rejects null keys.
        return key == null ? null : CACHE.get(key);
    }

    public static void putCached(String key, String value) {
        // Null keys are silently ignored, but a null value still reaches put, which
        // ConcurrentHashMap rejects with a NullPointerException.
        if (key != null) {
            CACHE.put(key, value);
        }
    }

    // First time stamp in the saved order, otherwise the first one available
    public static TimeStampSettingsInterface loadSettings() {
        // A new model is built on every call, and nothing is cached between calls.
        TimeStampListModel sm = new TimeStampListModel();
        List<String> order = sm.getOrder();
        if (order != null && !order.isEmpty()) {
            // If the first ordered id has no item, this falls back to the first item of the list.
            TimeStampSettingsInterface t = (TimeStampSettingsInterface) sm.getItem(order.get(0));
            if (t != null) return t;
        }
        List<TimeStampSettingsInterface> items = sm.getItems();
        if (items != null && !items.isEmpty()) return items.get(0);
        return null;
    }

    public static String formatCredits(Integer value, boolean unlimited) {
        // Examples: unlimited gives the infinity sign whatever the value, null gives "?", and 42
        // gives "42".
        return unlimited ? "\u221e" : (value == null ? "?" : String.valueOf(value));
    }

    public static void showCreditsDialog(Component parent, CreditInfo credits) {
        // Zero rows with two columns lets the grid grow by one row for each caption and value
        // pair.
        JPanel panel = new JPanel(new java.awt.GridLayout(0, 2, 12, 6));
        panel.add(new JLabel(app.bundles.StringBundles.commonStrings.subscriber() + ":"));
        panel.add(makeLabel(orDash(credits.getSubscriber())));
        panel.add(new JLabel(app.security.strings.SecurityStringBundles.commonSecurityAttribute.validTo() + ":"));
        panel.add(makeLabel(orDash(credits.getValidTo())));
        panel.add(new JLabel(app.bundles.StringBundles.commonStrings.purchasedCreditsTotalText() + ":"));
        // Purchased credits show the infinity sign when unlimited, and otherwise the number or a
        // dash.
        panel.add(makeLabel(credits.isUnlimited() ? "\u221e" : orDash(toStringOrNull(credits.getPurchasedCredits()))));
        panel.add(new JLabel(app.bundles.StringBundles.commonStrings.remainingCreditsText() + ":"));
        panel.add(makeLabel(formatCredits(credits.getRemainingCredits(), credits.isUnlimited())));
        javax.swing.JOptionPane.showMessageDialog(parent, panel, app.bundles.StringBundles.commonStrings.creditsDetailTitle(), javax.swing.JOptionPane.PLAIN_MESSAGE);
    }

    private static javax.swing.JLabel makeLabel(String text) {
        // Values are wrapped in HTML so the label renders them in bold.
        return new javax.swing.JLabel("<html><b>" + text + "</b></html>");
    }

    private static String orDash(String value) {
        return value == null || value.isEmpty() ? "-" : value;
    }

    private static String toStringOrNull(Integer value) {
        return value == null ? null : String.valueOf(value);
    }
}
