/*
 * Shows a zoom chooser dialog built on AbstractChooser around a ZoomPanel and returns the picked
 * percentage as an Optional. The static chooseZoom helpers create a new chooser for each call and
 * pass the owner window, with false, to choose.
 */
package com.brisarex.components.choosers;

import com.brisarex.dortara.app.Startup;
import com.brisarex.dortara.app.utils.UiUtils;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.awt.Window;

public class ZoomChooser extends AbstractChooser<ZoomPanel, Integer> {

    /**
     * The title predicate goes to the superclass unchanged. The no-argument constructor passes one
     * that accepts everything.
     */
    public ZoomChooser(final Predicate windowTitlePredicate) {
        super(new ZoomPanel(), "Zoom", UiUtils.GoldenRatio.goldenSizeDefault(320), windowTitlePredicate);
    }

    public ZoomChooser() {
        this(Predicates.alwaysTrue());
    }

    @Override
    protected Integer getChoosedValue() {
        return getChooserComponent().selectedZoom();
    }

    @Override
    public boolean isWindowResizable() {
        return false;
    }

    public static Optional<Integer> chooseZoom(final Window aOwner) {
        return new ZoomChooser().choose(aOwner, false);
    }

    public static Optional<Integer> chooseZoom(final Window aOwner, final Predicate<String> windowTitlePredicate) {
        return new ZoomChooser(windowTitlePredicate).choose(aOwner, false);
    }

    public static void main(final String[] args) {
        Startup.initCore();
        System.out.println("aaaa = " + ZoomChooser.chooseZoom(null));
    }
}
