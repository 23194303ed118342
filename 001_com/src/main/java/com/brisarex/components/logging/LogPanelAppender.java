/*
 * Log4j appender that forwards every event to a QLoggingPanel and keeps a count per marker of the
 * events that carried a marker.
 */
package com.brisarex.components.logging;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;

public class LogPanelAppender extends AbstractAppender {

    private final QLoggingPanel panel;

    private final Multiset<Marker> markers;

    public LogPanelAppender(final QLoggingPanel panel) {
        super("QLAppender", null, null, true);
        markers = HashMultiset.create();
        this.panel = panel;
    }

    public void append(final LogEvent aEvent) {
        final Marker aMarker = aEvent.getMarker();
        if (aMarker != null) {
            // The count is taken before forwarding, so a marker that the panel rejects with an
            // exception is still counted.
            markers.add(aMarker);
            panel.addMarkedMessage(aMarker, aEvent.getMessage().getFormattedMessage());
        } else {
            panel.addPlainMessage(aEvent);
        }
    }

    /**
     * Returns 0 for a marker never seen.
     */
    public int countMarker(final Marker aMarker) {
        return markers.count(aMarker);
    }

}
