/*
 * Hosts one subpanel at a time. The subpanel sits in the centre, and a bar with its actions sits
 * either below it or, for SIMPLE_RIGHT, to its right. showSubpanel clears the previous content,
 * lays out the main area, lays out the action bar according to the subpanel's own layout type,
 * updates the window title if the panel is already in a window, and then revalidates. If the
 * subpanel reports an icon, it is shown through an IconSubpanelAdapter. The optional custom
 * component stays west of the action bar across every showSubpanel call, because only the inner
 * button panels are cleared.
 */
package com.brisarex.components.actionspanel;

import com.brisarex.dortara.app.utils.UiUtils;
import com.google.common.base.Optional;
import com.google.common.collect.Iterables;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.List;

import javax.swing.JPanel;

public class ActionsPanel extends javax.swing.JPanel implements ActionsPanelHolder {

    /**
     * WIZARD shows a separator and right-aligned buttons below the content. SIMPLE drops the
     * separator and uses the subpanel's alignment. SIMPLE_RIGHT moves the bar to the east side.
     * WIZARD_LEFT_CHECKBOX shows the first action as a checkbox on the left.
     */
    public static enum LAYOUT_TYPE {
        WIZARD,
        SIMPLE,
        SIMPLE_RIGHT,
        WIZARD_LEFT_CHECKBOX
    };

    @Override
    public JPanel getPanel() {
        return this;
    }

    /**
     * Clearing first keeps buttons from a previous subpanel from piling up. Showing the same
     * subpanel again re-adds the same memoized button instances rather than new ones.
     */
    @Override
    public final void showSubpanel(ActionsSubpanelInterface asi) {
        mainPanel.removeAll();
        bottomPanelLeft.removeAll();
        bottomPanelRight.removeAll();

        layoutMainPanel(asi);
        layoutActionsPanel(asi);
        
        // If the panel is not yet inside a window, no title is set here.
        Window w = UiUtils.getParentWindow(this);
        if( w != null ) {
            UiUtils.setWindowTitle(w, asi.getWindowTitle());
        }
        
        // revalidate lays out the replaced children again, and updateUI re-applies the look and
        // feel to this panel.
        revalidate();
        updateUI();
    }

    private void layoutMainPanel(ActionsSubpanelInterface asi) {
        ActionsSubpanelInterface subpanelToShow;
        if (asi.getIcon().isPresent()) {
            // The background is still taken from the original subpanel's component, not from the
            // adapter that wraps it.
            subpanelToShow = new IconSubpanelAdapter(asi.getIcon().get(), asi);
        } else {
            subpanelToShow = asi;
        }

        mainPanel.add(subpanelToShow.getSubpanelComponent(), BorderLayout.CENTER);
        mainPanel.setBackground(asi.getSubpanelComponent().getBackground());
    }

    private void layoutActionsPanel(ActionsSubpanelInterface asi) {
        // Each case removes the bar from the place it does not belong and adds it where it does,
        // so bottomPanelParent has only one parent. Removing a component that is not a child does
        // nothing.
        switch (asi.getLayoutType()) {

            case WIZARD:
                jSeparator1.setVisible(true);
                bottomPanelLeft.setVisible(false);
                bottomPanelRight.setLayout(new FlowLayout(FlowLayout.RIGHT, 7, 7));
                // The buttons are added in list order, left to right, with 7-pixel gaps.
                asi.getActions().stream().forEachOrdered(action -> bottomPanelRight.add(action.asButton()));
                remove(rightPanelParent);
                add(bottomPanelParent, BorderLayout.SOUTH);
                break;

            case SIMPLE:
                jSeparator1.setVisible(false);
                bottomPanelLeft.setVisible(false);
                bottomPanelRight.setLayout(new FlowLayout(asi.getButtonsAlign(), 7, 7));
                asi.getActions().stream().forEachOrdered(action -> bottomPanelRight.add(action.asButton()));
                remove(rightPanelParent);
                add(bottomPanelParent, BorderLayout.SOUTH);
                break;

            case SIMPLE_RIGHT:
                jSeparator1.setVisible(false);
                bottomPanelLeft.setVisible(false);
                bottomPanelRight.setLayout(new FlowLayout(asi.getButtonsAlign(), 7, 7));
                asi.getActions().stream().forEachOrdered(action -> bottomPanelRight.add(action.asButton()));
                // rightPanelParent is emptied before the bar goes into it, so calling this
                // repeatedly leaves a single copy. The bar's preferred width of 200 sets the width
                // of the east column.
                remove(bottomPanelParent);
                rightPanelParent.removeAll();
                rightPanelParent.add(bottomPanelParent, BorderLayout.CENTER);
                add(rightPanelParent, BorderLayout.EAST);
                break;

            case WIZARD_LEFT_CHECKBOX:
                jSeparator1.setVisible(true);
                bottomPanelLeft.setVisible(true);
                bottomPanelRight.setLayout(new FlowLayout(FlowLayout.RIGHT, 7, 7));
                List<ActionsSubpanelInterface.Action> actions = asi.getActions();
                // An empty action list throws here, because this layout needs a first action to
                // turn into the checkbox.
                ActionsSubpanelInterface.Action first = Iterables.getFirst(actions, null);
                if (first == null) {
                    throw new RuntimeException("musite vratiti nejaku akciu");
                }
                bottomPanelLeft.add(first.asCheckbox());
                // The filter compares by identity, so only that exact Action instance is left out
                // of the buttons.
                actions.stream().filter(action -> action != first).forEachOrdered(action -> bottomPanelRight.add(action.asButton()));
                remove(rightPanelParent);
                add(bottomPanelParent, BorderLayout.SOUTH);
                break;
        }
    }
    /**
     * The optional component is set only by the Component constructor and is added once, west of
     * the bar.
     */
    private Optional<Component> customComponent = Optional.absent();

    public ActionsPanel(boolean simple) {
        this(simple ? LAYOUT_TYPE.SIMPLE : LAYOUT_TYPE.WIZARD);
    }

    public ActionsPanel() {
        this(false);
    }

    /**
     * Every constructor ends here. initComponents builds the default arrangement, with the bar to
     * the south and an empty rightPanelParent to the east, and the actual layout type is applied
     * later by showSubpanel.
     */
    public ActionsPanel(LAYOUT_TYPE layoutType) {
    	initComponents();
    }

    /**
     * A null component adds nothing (the log panel passes none). The component goes west of the
     * bottom bar, beside the action buttons.
     */
    public ActionsPanel(Component component) {
        this(LAYOUT_TYPE.WIZARD);
        customComponent = Optional.fromNullable(component);
        if(customComponent.isPresent()) {
        	bottomPanelParent.add(customComponent.get(), BorderLayout.WEST);
        }
    }

    /**
     * mainPanel holds the current subpanel, bottomPanelParent is the whole action bar, and
     * rightPanelParent hosts that bar in the SIMPLE_RIGHT layout.
     */
    private javax.swing.JPanel bottomPanel;
    private javax.swing.JPanel bottomPanelLeft;
    private javax.swing.JPanel bottomPanelParent;
    private javax.swing.JPanel bottomPanelRight;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JScrollPane scrollPaneBottomRight;
    private JPanel rightPanelParent;

    private void initComponents() {
		mainPanel = new javax.swing.JPanel();
		bottomPanelParent = new javax.swing.JPanel();
		jSeparator1 = new javax.swing.JSeparator();
		bottomPanel = new javax.swing.JPanel();
		bottomPanelLeft = new javax.swing.JPanel();
		scrollPaneBottomRight = new javax.swing.JScrollPane();
		bottomPanelRight = new javax.swing.JPanel();
		rightPanelParent = new javax.swing.JPanel();

		setLayout(new java.awt.BorderLayout());

		mainPanel.setLayout(new java.awt.BorderLayout());
		add(mainPanel, java.awt.BorderLayout.CENTER);

		// The preferred size fixes the bar at 50 pixels high.
		bottomPanelParent.setPreferredSize(new java.awt.Dimension(200, 50));
		bottomPanelParent.setLayout(new java.awt.BorderLayout());
		bottomPanelParent.add(jSeparator1, java.awt.BorderLayout.NORTH);

		bottomPanel.setLayout(new java.awt.BorderLayout());

		bottomPanelLeft.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 7, 7));
		bottomPanel.add(bottomPanelLeft, java.awt.BorderLayout.WEST);

		scrollPaneBottomRight.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
		// With both scroll bars disabled, the scroll pane only clips the button row, so buttons
		// that do not fit are cut off rather than scrollable.
		scrollPaneBottomRight.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPaneBottomRight.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		scrollPaneBottomRight.setViewportBorder(null);
		scrollPaneBottomRight.setFont(getFont());

		bottomPanelRight.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
		// This initial layout is replaced with a 7/7-gap FlowLayout every time layoutActionsPanel
		// runs.
		bottomPanelRight.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 7, 5));
		scrollPaneBottomRight.setViewportView(bottomPanelRight);

		bottomPanel.add(scrollPaneBottomRight, java.awt.BorderLayout.CENTER);

		bottomPanelParent.add(bottomPanel, java.awt.BorderLayout.CENTER);

		add(bottomPanelParent, java.awt.BorderLayout.SOUTH);

		rightPanelParent.setLayout(new java.awt.BorderLayout());
		add(rightPanelParent, java.awt.BorderLayout.EAST);
	}

}
