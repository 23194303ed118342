/*
 * Abstract Swing panel that frames a table view: a central mainPanel surrounded by top, bottom and
 * right strips that hold a toolbar, a paging bar and a vertical move-up/move-down bar, plus a
 * context popup menu. The inner objects toolbar, paging and moving attach and detach these bars
 * through setPanelPosition, and updatePanelsVisibility hides any strip left empty. initEvents
 * routes every button, menu item and paging field to the controller through TableActions. Model
 * changes come back through modelChanged, which writes the cursor into the paging fields via
 * DataContext and enables or disables navigation. The constructor builds everything, then empties
 * the toolbar and popup and hides all bars, so callers opt in with the toolbar add methods and the
 * showAt calls.
 */
package com.brisarex.components.table.views;

import com.brisarex.components.mvcpattern.JPanelView;
import com.brisarex.components.mvcpattern.ModelListener;
import com.brisarex.components.swing.NumericTextField;
import com.brisarex.components.table.TableMvcController;
import com.brisarex.components.table.columns.TableColumn;
import com.brisarex.dortara.app.implementations.models.IndexCursor;
import com.brisarex.dortara.app.utils.SwingEventHandlers;
import com.brisarex.dortara.app.utils.UiUtils;

import app.ui.Services;

import tables.CertificateList;
import tables.TableActions;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.MouseInfo;
import java.awt.Point;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

/**
 * Acts both as the view of a CertificateList model and as that model's listener, so modelChanged
 * is the single path by which paging state reaches the widgets; subclasses supply the row
 * selection methods.
 */
public abstract class AbstractPanel<Controller extends TableMvcController> extends JPanelView<CertificateList, Controller> implements ModelListener<CertificateList> {


    /**
     * Public so outside code can read the current paging input with readPage without reaching into
     * the private fields; its private constructor means only this outer instance creates it.
     */
    public final DataContext dataContext = new DataContext();

    /**
     * Kept as the exact list reference given to the constructor and handed back unchanged by
     * getColumns.
     */
    private final List<TableColumn> columns;
    private final int DEFAULT_BUTTON_SIZE = 24;


    public List<TableColumn> getColumns() {
        return columns;
    }

    /**
     * Does nothing when the model reports no cursor, so the fields and button states keep whatever
     * the previous call set.
     */
    @Override
    public void modelChanged(CertificateList model) {

        // The cast below assumes the cursor is an IndexCursor; any other cursor type would throw
        // ClassCastException here.
        var optional = model.getCursor();

        if (optional.isPresent()) {

            // Writing the cursor into the fields comes first, so the page number bound set below
            // and the text shown agree with the same cursor.
            IndexCursor cursor = (IndexCursor) optional.get();

            dataContext.showPage(cursor);

            // Index is zero-based. With index 2 and count 3, isLastPage is true and isFirstPage
            // false, so first and previous stay enabled while next and last are disabled; with
            // index 0 and count 1 both flags are true and all four buttons are disabled.
            boolean isFirstPage = cursor.getIndex() == 0;
            boolean isLastPage = cursor.getIndex() == cursor.getCount() - 1;

            // First/previous and last/next are paired so both ways back, and both ways forward,
            // switch together.
            firstPageButton.setEnabled(!isFirstPage);
            previousPageButton.setEnabled(!isFirstPage);

            lastPageButton.setEnabled(!isLastPage);
            nextPageButton.setEnabled(!isLastPage);

            // The casts hold because initComponents creates both fields as NumericTextField. Page
            // size is bounded to 1..2000 and the page number to 1..count, matching the one-based
            // number that showPage writes.
            NumericTextField pageSizeField = (NumericTextField) this.pageSizeField;
            pageSizeField.setNumberBounds(1, 2000);

            NumericTextField pageNumberField = (NumericTextField) this.pageNumberField;
            pageNumberField.setNumberBounds(1, cursor.getCount());

        }
    }
    /**
     * Each value maps to one BorderLayout region of one strip in setPanelPosition; the two TOP
     * values share topPanel and the two BOTTOM values share bottomPanel.
     */
    public enum POSITION {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, RIGHT
    }

    /**
     * ROW lays the toolbar out horizontally and COLUMN vertically, as applied in Toolbar.showAt.
     */
    public enum ORIENTATION {ROW, COLUMN}

    /**
     * Gives the five action buttons empty text and 24-pixel icons, sets hover icons on them and on
     * the move buttons, and sets the paging bar's gap; returns this for chaining. A null style
     * throws NullPointerException at the switch.
     */
    public final AbstractPanel setToolbarStyle(TOOLBAR_STYLE style) {

        // Only components in the toolbar at the moment of the call are resized to 24x24
        // (separators to 2x24); buttons added later through Toolbar keep the 20x20 sizes from
        // initComponents unless this method runs again.
        updateComponentsSize(jtoolbar, 24);

        ImageIcon showDetailsButtonIcon = null;
        ImageIcon addButtonIcon = null;
        ImageIcon removeButtonIcon = null;
        ImageIcon exportButtonIcon = null;
        ImageIcon refreshButtonIcon = null;

        // All five texts stay empty on every path, so the buttons show icons only and tooltips
        // carry the labels.
        String showDetailsButtonText = "";
        String addButtonText = "";
        String removeButtonText = "";
        String exportButtonText = "";
        String refreshButtonText = "";

        int pagingHgap = 8;

        // All three style values fall through to the same icon set and an 8-pixel gap.
        switch (style) {
            case SMALL:
            case NORMAL:
            case FILE:
                showDetailsButtonIcon = Services.icons.viewIcon24();
                addButtonIcon = Services.icons.plusIcon24();
                removeButtonIcon = Services.icons.minusIcon24();
                exportButtonIcon = Services.icons.saveIcon24();
                refreshButtonIcon = Services.icons.refreshIcon24();
                pagingHgap = 8;
                break;
            // Reached by no current enum value; it would leave the icons null and the gap at its
            // initial 8.
            default:
                break;
        }

        getShowDetailsButton().setText(showDetailsButtonText);
        getAddButton().setText(addButtonText);
        getRemoveButton().setText(removeButtonText);
        getExportButton().setText(exportButtonText);
        getRefreshButton().setText(refreshButtonText);

        getShowDetailsButton().setIcon(showDetailsButtonIcon);
        getAddButton().setIcon(addButtonIcon);
        getRemoveButton().setIcon(removeButtonIcon);
        getExportButton().setIcon(exportButtonIcon);
        getRefreshButton().setIcon(refreshButtonIcon);

        // Hover icons are set outside the switch, so they apply even on the default path where the
        // normal icons are null.
        getShowDetailsButton().setRolloverIcon(Services.icons.viewHoverIcon24());
        getAddButton().setRolloverIcon(Services.icons.plusHoverIcon24());
        getRemoveButton().setRolloverIcon(Services.icons.minusHoverIcon24());
        getExportButton().setRolloverIcon(Services.icons.saveHoverIcon24());
        getRefreshButton().setRolloverIcon(Services.icons.refreshHoverIcon24());
        moveUpButton.setIcon(Services.icons.arrowUpIcon24());
        moveDownButton.setIcon(Services.icons.arrowDownIcon24());
        moveUpButton.setRolloverIcon(Services.icons.arrowUpHoverIcon24());
        moveDownButton.setRolloverIcon(Services.icons.arrowDownHoverIcon24());

        ((FlowLayout) pagingPanel.getLayout()).setHgap(pagingHgap);

        // Returning the panel lets a caller chain this straight after the constructor.
        return this;
    }

    public enum TOOLBAR_STYLE {SMALL, NORMAL, FILE}

    public enum SELECTION_MODE {SINGLE, MULTI}


    /** Reads and writes the paging fields. */
    public class DataContext {
        private DataContext() {

        }

        /**
         * Returns null while the paging bar is hidden, so callers must check for null before using
         * the result.
         */
        public IndexCursor readPage() {

            // The shown flag is kept by Paging.showAt and Paging.hide, not by the real component
            // visibility.
            if (!paging.isShown()) return null;

            // The first constructor argument is the page size field's value and the second is the
            // zero-based page: page field "3" gives index 2. Integer.parseInt throws
            // NumberFormatException on empty or non-numeric text, and before any model change the
            // fields hold "25" and "1", giving (25, 0).
            final int start = Integer.parseInt(pageSizeField.getText());
            final int page = Integer.parseInt(pageNumberField.getText()) - 1;
            return new IndexCursor(start, page);
        }

        /**
         * Inverse of readPage: the page field gets the one-based number, so index 0 shows as "1",
         * and the count label gets the total, replacing the text set in initComponents.
         */
        public void showPage(IndexCursor cursor) {

            // getStart is written into the page size field, the same field readPage passes back as
            // the cursor's first argument.
            pageSizeField.setText(String.valueOf(cursor.getStart()));
            pageNumberField.setText(String.valueOf(cursor.getIndex() + 1));
            pageCountLabel.setText(String.valueOf(cursor.getCount()));
        }
    }

    /**
     * Created during field initialisation, before the constructor body runs, so the constructor
     * can call paging.hide and moving.hide.
     */
    public final Paging paging = new Paging();
    public final MovingToolbar moving = new MovingToolbar();

    /**
     * Fixes preferred, minimum and maximum together so layouts cannot stretch or shrink the
     * component: buttons and labels become size by size, separators 2 by size.
     */
    private void updateComponentsSize(Container container, int size) {

        Dimension dim = new Dimension(size, size);
        // separators keep a fixed width of 2
        Dimension dim2 = new Dimension(2, size);

        // Other component types are left at their own sizes.
        UiUtils.forEachComponent(container, component -> {

            if (component instanceof JButton || component instanceof JLabel) {
                component.setPreferredSize(dim);
                component.setMaximumSize(dim);
                component.setMinimumSize(dim);
            } else if (component instanceof JSeparator) {
                JSeparator sep = (JSeparator) component;

                sep.setPreferredSize(dim2);
                sep.setMaximumSize(dim2);
                sep.setMinimumSize(dim2);
            }
        });
    }

    /**
     * A strip with no children is hidden so it takes no space; since every show and hide path
     * calls this after moving a bar, each strip stays visible exactly while it holds one.
     */
    private void updatePanelsVisibility() {
        topPanel.setVisible(topPanel.getComponentCount() > 0);
        bottomPanel.setVisible(bottomPanel.getComponentCount() > 0);
        rightPanel.setVisible(rightPanel.getComponentCount() > 0);

    }

    /**
     * The container is first detached from all three strips, so it ends up in at most one of them;
     * Container.remove does nothing for a strip that is not its parent.
     */
    private void setPanelPosition(Container container, POSITION position) {

        // If position is null the switch below throws after these removals, leaving the container
        // detached from every strip.
        topPanel.remove(container);
        bottomPanel.remove(container);
        rightPanel.remove(container);

        // Two bars placed at the same position share one BorderLayout region, and only the most
        // recently added is laid out, for example toolbar and paging both at TOP_LEFT.
        switch (position) {

            case TOP_LEFT:
                topPanel.add(container, BorderLayout.WEST);
                break;
            case TOP_RIGHT:
                topPanel.add(container, BorderLayout.EAST);
                break;
            case BOTTOM_LEFT:
                bottomPanel.add(container, BorderLayout.WEST);
                break;
            case BOTTOM_RIGHT:
                bottomPanel.add(container, BorderLayout.EAST);
                break;
            case RIGHT:
                rightPanel.add(container, BorderLayout.CENTER);
                break;
        }
    }

    /**
     * Removes the add and remove controls from both the toolbar and the popup, but a later
     * addAddButton or addRemoveButton call puts them back.
     */
    public void disableAddRemoveButtons() {

        jtoolbar.remove(getAddButton());
        popupMenu.remove(getAddMenuItem());

        jtoolbar.remove(getRemoveButton());
        popupMenu.remove(getRemoveMenuItem());
    }


    /**
     * Controls where the paging bar sits and records whether it is shown, the flag that
     * DataContext.readPage checks.
     */
    public class Paging {

        private boolean shown = false;

        /**
         * Calling it again with another position moves the bar, because setPanelPosition detaches
         * it first.
         */
        public Paging showAt(POSITION position) {

            setPanelPosition(pagingPanel, position);

            updatePanelsVisibility();

            this.shown = true;
            return this;
        }

        /**
         * Returns the outer panel, not this Paging, so chaining continues on the panel.
         */
        public AbstractPanel hide() {

            topPanel.remove(pagingPanel);
            bottomPanel.remove(pagingPanel);
            rightPanel.remove(pagingPanel);

            updatePanelsVisibility();

            this.shown = false;
            return AbstractPanel.this;
        }

        public boolean isShown() {
            return shown;
        }
    }

    /**
     * Only positions and fills the toolbar; each add method also puts the matching item into the
     * popup menu except refresh, folder and clear, which exist only on the toolbar.
     */
    public class Toolbar {

        public Toolbar showAt(POSITION position) {
            return showAt(position, ORIENTATION.ROW);
        }

        /**
         * The orientation is applied after the move, and visibility is refreshed last so the new
         * strip appears and the old one hides if it is now empty.
         */
        public Toolbar showAt(POSITION position, ORIENTATION orientation) {

            setPanelPosition(jtoolbar, position);

            switch (orientation) {
                case ROW:
                    jtoolbar.setOrientation(SwingConstants.HORIZONTAL);
                    break;
                case COLUMN:
                    jtoolbar.setOrientation(SwingConstants.VERTICAL);
                    break;
            }

            updatePanelsVisibility();

            return this;
        }

        /**
         * Empties only the toolbar; popup items added earlier stay. Re-adding a component that
         * already has a parent moves it rather than duplicating it, so add calls after clear do
         * not double the popup items.
         */
        public Toolbar clear() {

            jtoolbar.removeAll();
            return this;
        }

        public AbstractPanel hide() {

            topPanel.remove(jtoolbar);
            bottomPanel.remove(jtoolbar);
            rightPanel.remove(jtoolbar);

            updatePanelsVisibility();

            return AbstractPanel.this;
        }

        /**
         * Checks only the toolbar's direct children, not the popup menu.
         */
        public boolean containsDetailsButton() {

            return Arrays.asList(jtoolbar.getComponents()).indexOf(getShowDetailsButton()) >= 0;
        }

        public Toolbar addDetailsButton() {

            jtoolbar.add(getShowDetailsButton());
            popupMenu.add(getShowDetailsMenuItem());

            return this;
        }

        public Toolbar addAddButton() {

            jtoolbar.add(getAddButton());
            popupMenu.add(getAddMenuItem());

            return this;
        }

        /**
         * Adds the add button with its own menu. Each item stores its zero-based position as user
         * data and then calls load, so for items "A", "B" choosing "B" sets 1. initEvents checks
         * for this menu when it runs, so the button opens the menu on a plain click only if this
         * is called before initEvents.
         */
        public Toolbar addAddButtonMenu(String... items) {

            JPopupMenu addButtonMenu = new JPopupMenu();

            for (int i = 0; i < items.length; i++) {

                // Copied into an effectively final local because the lambda cannot capture the
                // changing loop variable i.
                final int index = i;

                JMenuItem menuItem = new JMenuItem(items[i]);
                addButtonMenu.add(menuItem);
                SwingEventHandlers.addButtonActionListener(menuItem, e -> {
                    getController().setUserData(index);
                    getController().load();
                });
            }

            // As the component popup menu it also opens on the platform's popup trigger, such as a
            // right click, independently of initEvents.
            getAddButton().setComponentPopupMenu(addButtonMenu);

            jtoolbar.add(getAddButton());
            popupMenu.add(getAddMenuItem());

            return this;
        }

        public Toolbar addRemoveButton() {

            jtoolbar.add(getRemoveButton());
            popupMenu.add(getRemoveMenuItem());

            return this;
        }

        public Toolbar addExportButton() {

            jtoolbar.add(getExportButton());
            popupMenu.add(getExportMenuItem());

            return this;
        }

        /**
         * Refresh has no popup counterpart, so setRefreshActionEnabled covers the whole refresh
         * action.
         */
        public Toolbar addRefreshButton() {

            jtoolbar.add(getRefreshButton());

            return this;
        }

        /**
         * Adds all files of a chosen folder; like refresh, only the toolbar changes.
         */
        public Toolbar addFolderButton() {

            // The tooltip is a fixed literal, unlike the bundle strings used by
            // customInitComponents, and it is set again on each call.
            addFolderButton.setToolTipText("Pridať priečinok");
            jtoolbar.add(addFolderButton);

            return this;
        }

        /**
         * Removes all items; like refresh, only the toolbar changes.
         */
        public Toolbar addClearButton() {

            // Same pattern as addFolderButton: a fixed tooltip and a toolbar-only control.
            clearButton.setToolTipText("Vymazať všetko");
            jtoolbar.add(clearButton);

            return this;
        }

        /**
         * Adds a separator to both the toolbar and the popup so the two stay grouped alike when
         * the same add sequence builds both.
         */
        public Toolbar addSeparator() {

            jtoolbar.addSeparator();
            popupMenu.addSeparator();
            return this;
        }
    }

    /**
     * Unlike Paging and Toolbar, this bar switches visibility as well as moving between strips.
     */
    public class MovingToolbar {

        public MovingToolbar showAt(POSITION position) {

            movingToolbarPanel.setVisible(true);
            setPanelPosition(movingToolbarPanel, position);
            updatePanelsVisibility();

            return this;
        }

        /**
         * Only hides the bar and leaves it attached, so its strip keeps a child and
         * updatePanelsVisibility still counts it; a later showAt moves it again.
         */
        public AbstractPanel hide() {

            movingToolbarPanel.setVisible(false);
            return AbstractPanel.this;
        }
    }

    /**
     * Declared after Paging and Toolbar, but still built before the constructor body, which calls
     * toolbar.hide.
     */
    public final Toolbar toolbar = new Toolbar();

    private JButton addButton;
    /**
     * Created at field initialisation with 16-pixel icons, unlike the initComponents buttons that
     * get 24-pixel icons later; they are placed only by addFolderButton and addClearButton.
     */
    private final JButton addFolderButton = new JButton(Services.icons.openGreyIcon16());
    private final JButton clearButton = new JButton(Services.icons.menuCloseIcon16());
    private JMenuItem addMenuItem;
    private JPanel bottomPanel;
    private JButton exportButton;
    private JMenuItem exportMenuItem;
    private JButton firstPageButton;
    private JMenuItem importMenuItem;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JSeparator jSeparator3;
    private JToolBar jtoolbar;
    private JButton lastPageButton;
    private JPanel mainPanel;
    private JButton moveDownButton;
    private JButton moveUpButton;
    private JPanel movingToolbarPanel;
    private JButton nextPageButton;
    private JLabel pageCountLabel;
    private JTextField pageNumberField;
    private JTextField pageSizeField;
    private JPanel pagingPanel;
    private JPopupMenu popupMenu;
    private JButton previousPageButton;
    private JButton refreshButton;
    private JButton removeButton;
    private JMenuItem removeMenuItem;
    private JPanel rightPanel;
    private JButton showDetailsButton;
    private JMenuItem showDetailsMenuItem;
    private JPanel topPanel;

    /**
     * Order matters: initComponents creates the widgets, customInitComponents needs them to set
     * texts and icons, and only then can the bars be emptied, hidden and styled.
     */
    public AbstractPanel(List<TableColumn> columns) {
        this.columns = columns;
        // Builds every field below; any call before it would see null components.
        this.initComponents();
        this.customInitComponents();
        // Clears what initComponents added so only controls added through Toolbar appear; the
        // popup is cleared for the same reason, so addCustomPopup and the Toolbar add methods
        // decide its order.
        this.jtoolbar.removeAll();
        this.popupMenu.removeAll();
        // Detaches the paging bar and toolbar from topPanel, where initComponents placed them, and
        // leaves movingToolbarPanel in rightPanel but invisible.
        this.paging.hide();
        this.toolbar.hide();
        this.moving.hide();
        // Runs on an empty toolbar, so here it sets only icons, tooltips' companions and the
        // paging gap, not toolbar button sizes.
        this.setToolbarStyle(TOOLBAR_STYLE.NORMAL);
    }

    /**
     * Replaces the texts set in initComponents with shared action names, and sets navigation icons
     * and bundle tooltips for the buttons.
     */
    private void customInitComponents() {
        this.getShowDetailsMenuItem().setText(Services.commonStrings.actions.showDetails());
        this.getAddMenuItem().setText(Services.commonStrings.actions.add());
        this.getRemoveMenuItem().setText(Services.commonStrings.actions.remove());
        this.getExportMenuItem().setText(Services.commonStrings.actions.export());
        this.getImportMenuItem().setText(Services.commonStrings.actions.importItem());
        this.getGotoFirstButton().setIcon(Services.icons.arrowLeftBeginIcon24());
        this.getGotoLastButton().setIcon(Services.icons.arrowRightEndIcon24());
        this.getPrevButton().setIcon(Services.icons.arrowLeftIcon24());
        this.getNextButton().setIcon(Services.icons.arrowRightIcon24());
        this.getGotoFirstButton().setRolloverIcon(Services.icons.arrowLeftBeginHoverIcon24());
        this.getGotoLastButton().setRolloverIcon(Services.icons.arrowRightEndHoverIcon24());
        this.getPrevButton().setRolloverIcon(Services.icons.arrowLeftHoverIcon24());
        this.getNextButton().setRolloverIcon(Services.icons.arrowRightHoverIcon24());
        this.getShowDetailsButton().setToolTipText(Services.bundleStrings.hintStrings.itemsShowDetailsButton());
        this.getAddButton().setToolTipText(Services.bundleStrings.hintStrings.itemsAddButton());
        this.getRemoveButton().setToolTipText(Services.bundleStrings.hintStrings.itemsRemoveButton());
        this.getExportButton().setToolTipText(Services.bundleStrings.hintStrings.itemsExportButton());
        this.getImportMenuItem().setToolTipText(Services.bundleStrings.hintStrings.itemsImportMenuItem());
        this.getRefreshButton().setToolTipText(Services.bundleStrings.hintStrings.itemsRefreshButton());
        this.getGotoFirstButton().setToolTipText(Services.bundleStrings.hintStrings.itemsGotoFirstButton());
        this.getGotoLastButton().setToolTipText(Services.bundleStrings.hintStrings.itemsGotoLastButton());
        this.getPrevButton().setToolTipText(Services.bundleStrings.hintStrings.itemsPrevButton());
        this.getNextButton().setToolTipText(Services.bundleStrings.hintStrings.itemsNextButton());
        // FlowLayout alignment 2 is FlowLayout.RIGHT, with 4-pixel gaps; this replaces the
        // JToolBar's own layout.
        this.jtoolbar.setLayout(new FlowLayout(2, 4, 4));

        UiUtils.utilizeUi(this);
    }

    /**
     * Appends after whatever the popup holds now, so items appear in the order of all add calls
     * combined.
     */
    public void addCustomPopup(JMenuItem menuItem) {
        popupMenu.add(menuItem);
    }


    /**
     * Every action routes to the controller through TableActions, so the buttons and their popup
     * twins trigger the same method.
     */
    @Override
    protected void initEvents() {
        SwingEventHandlers.addButtonActionHandler(showDetailsButton, getController(), TableActions::showDetails);
        SwingEventHandlers.addButtonActionHandler(showDetailsMenuItem, getController(), TableActions::showDetails);
        // A component popup menu set earlier by addAddButtonMenu makes a click open that menu
        // instead of calling add.
        if (addButton.getComponentPopupMenu() == null) {
            SwingEventHandlers.addButtonActionHandler(addButton, getController(), TableActions::add);
        } else {
            // The pointer's screen location is converted to this panel's coordinates so the menu
            // opens where the mouse is.
            SwingEventHandlers.addButtonActionListener(addButton, e -> {
                Point point = MouseInfo.getPointerInfo().getLocation();
                SwingUtilities.convertPointFromScreen(point, this);
                addButton.getComponentPopupMenu().show(this, point.x, point.y);
            });
        }
        // The popup's add item always calls add directly, even when the add button shows a choice
        // menu.
        SwingEventHandlers.addButtonActionHandler(addMenuItem, getController(), TableActions::add);
        SwingEventHandlers.addButtonActionHandler(removeButton, getController(), TableActions::remove);
        SwingEventHandlers.addButtonActionHandler(removeMenuItem, getController(), TableActions::remove);
        SwingEventHandlers.addButtonActionHandler(exportButton, getController(), TableActions::export);
        SwingEventHandlers.addButtonActionHandler(exportMenuItem, getController(), TableActions::export);
        SwingEventHandlers.addButtonActionHandler(moveUpButton, getController(), TableActions::moveUp);
        SwingEventHandlers.addButtonActionHandler(moveDownButton, getController(), TableActions::moveDown);
        SwingEventHandlers.addButtonActionHandler(refreshButton, getController(), TableActions::refresh);
        // The only handler bound to a TableMvcController method rather than a TableActions one.
        SwingEventHandlers.addButtonActionHandler(addFolderButton, getController(), TableMvcController::addFolder);
        SwingEventHandlers.addButtonActionHandler(clearButton, getController(), TableActions::clear2);
        SwingEventHandlers.addButtonActionHandler(firstPageButton, getController(), TableActions::firstPage);
        SwingEventHandlers.addButtonActionHandler(lastPageButton, getController(), TableActions::lastPage);
        SwingEventHandlers.addButtonActionHandler(previousPageButton, getController(), TableActions::previousPage);
        SwingEventHandlers.addButtonActionHandler(nextPageButton, getController(), TableActions::nextPage);
        // Text field actions fire when Enter is pressed, so typing alone changes nothing until
        // Enter.
        SwingEventHandlers.addTextFieldActionHandler(pageNumberField, getController(), TableActions::goToPage);
        SwingEventHandlers.addTextFieldActionHandler(pageSizeField, getController(), TableActions::changePageSize);
    }

    public abstract int getSelectedRow();

    public abstract int[] getSelectedRows();

    public abstract void setSelectedRow(int i);


    /**
     * mainPanel fills the CENTER region and is left empty here; its content is added through this
     * getter.
     */
    public JPanel getMainPanel() {
        return mainPanel;
    }

    private JButton getAddButton() {
        return addButton;
    }

    private JButton getExportButton() {
        return exportButton;
    }

    private JButton getGotoFirstButton() {
        return firstPageButton;
    }

    private JButton getGotoLastButton() {
        return lastPageButton;
    }

    private JButton getNextButton() {
        return nextPageButton;
    }

    private JButton getPrevButton() {
        return previousPageButton;
    }

    private JButton getRemoveButton() {
        return removeButton;
    }

    private JButton getRefreshButton() {
        return refreshButton;
    }

    /**
     * Affects only the toolbar button, because refresh has no popup item.
     */
    public void setRefreshActionEnabled(boolean value) {
        getRefreshButton().setEnabled(value);
    }

    private JButton getShowDetailsButton() {
        return showDetailsButton;
    }

    private JMenuItem getAddMenuItem() {
        return addMenuItem;
    }

    private JMenuItem getExportMenuItem() {
        return exportMenuItem;
    }

    private JMenuItem getImportMenuItem() {
        return importMenuItem;
    }

    private JMenuItem getRemoveMenuItem() {
        return removeMenuItem;
    }

    private JMenuItem getShowDetailsMenuItem() {
        return showDetailsMenuItem;
    }

    /**
     * Protected so subclasses can add to or show the same menu the Toolbar methods fill.
     */
    protected JPopupMenu getPopupMenu() {
        return popupMenu;
    }

    /**
     * Builds the full widget tree with default placements; the constructor later empties or
     * detaches the toolbar, popup and paging bar, so these placements are not the ones users see.
     */
    private void initComponents() {

        popupMenu = new JPopupMenu();
        showDetailsMenuItem = new JMenuItem();
        addMenuItem = new JMenuItem();
        removeMenuItem = new JMenuItem();
        importMenuItem = new JMenuItem();
        exportMenuItem = new JMenuItem();
        topPanel = new JPanel();
        pagingPanel = new JPanel();
        jLabel3 = new JLabel();
        pageSizeField = new NumericTextField();
        jSeparator3 = new JSeparator();
        firstPageButton = new JButton();
        previousPageButton = new JButton();
        pageNumberField = new NumericTextField();
        jLabel2 = new JLabel();
        pageCountLabel = new JLabel();
        nextPageButton = new JButton();
        lastPageButton = new JButton();
        jtoolbar = new JToolBar();
        showDetailsButton = new JButton();
        exportButton = new JButton();
        addButton = new JButton();
        removeButton = new JButton();
        refreshButton = new JButton();
        mainPanel = new JPanel();
        bottomPanel = new JPanel();
        rightPanel = new JPanel();
        movingToolbarPanel = new JPanel();
        moveUpButton = new JButton();
        moveDownButton = new JButton();

        // These texts are overwritten by customInitComponents before the constructor finishes.
        showDetailsMenuItem.setText("jMenuItem1");
        popupMenu.add(showDetailsMenuItem);

        addMenuItem.setText("jMenuItem1");
        popupMenu.add(addMenuItem);

        removeMenuItem.setText("jMenuItem1");
        popupMenu.add(removeMenuItem);

        importMenuItem.setText("jMenuItem1");
        popupMenu.add(importMenuItem);

        exportMenuItem.setText("jMenuItem1");
        popupMenu.add(exportMenuItem);
        // The font is set before children are built, so each getFont call below copies it to them.
        setFont(UiUtils.defaultFont.get());
        setLayout(new BorderLayout());
        topPanel.setLayout(new BorderLayout());

        // FlowLayout RIGHT with 4-pixel gaps; setToolbarStyle later changes the horizontal gap to
        // 8.
        pagingPanel.setMaximumSize(null);
        pagingPanel.setRequestFocusEnabled(false);
        pagingPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 4, 4));

        jLabel3.setFont(getFont());
        jLabel3.setText("Počet položiek na stranu:");
        pagingPanel.add(jLabel3);

        pageSizeField.setFont(getFont());
        // Initial values read by readPage if it runs before any model change.
        pageSizeField.setText("25");
        pageSizeField.setPreferredSize(new Dimension(32, 23));
        pagingPanel.add(pageSizeField);

        jSeparator3.setOrientation(SwingConstants.VERTICAL);
        jSeparator3.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        jSeparator3.setPreferredSize(new Dimension(2, 20));
        pagingPanel.add(jSeparator3);

        // FlowLayout uses preferred sizes, so these navigation buttons show at 20x20 despite the
        // 32x32 minimum and maximum.
        firstPageButton.setBorder(null);
        firstPageButton.setContentAreaFilled(false);
        firstPageButton.setFocusPainted(false);
        firstPageButton.setMaximumSize(new Dimension(32, 32));
        firstPageButton.setMinimumSize(new Dimension(32, 32));
        firstPageButton.setPreferredSize(new Dimension(20, 20));
        pagingPanel.add(firstPageButton);

        previousPageButton.setBorder(null);
        previousPageButton.setContentAreaFilled(false);
        previousPageButton.setFocusPainted(false);
        previousPageButton.setMaximumSize(new Dimension(32, 32));
        previousPageButton.setMinimumSize(new Dimension(32, 32));
        previousPageButton.setPreferredSize(new Dimension(20, 20));
        pagingPanel.add(previousPageButton);

        pageNumberField.setFont(getFont());
        pageNumberField.setText("1");
        pageNumberField.setPreferredSize(new Dimension(32, 23));
        pagingPanel.add(pageNumberField);

        jLabel2.setFont(getFont());
        jLabel2.setText("/");
        pagingPanel.add(jLabel2);

        pageCountLabel.setFont(getFont());
        // Replaced by the cursor's page count on each showPage call.
        pageCountLabel.setText("123");
        pagingPanel.add(pageCountLabel);

        nextPageButton.setBorder(null);
        nextPageButton.setContentAreaFilled(false);
        nextPageButton.setFocusPainted(false);
        nextPageButton.setMaximumSize(new Dimension(32, 32));
        nextPageButton.setMinimumSize(new Dimension(32, 32));
        nextPageButton.setPreferredSize(new Dimension(20, 20));
        pagingPanel.add(nextPageButton);

        lastPageButton.setBorder(null);
        lastPageButton.setContentAreaFilled(false);
        lastPageButton.setFocusPainted(false);
        lastPageButton.setMaximumSize(new Dimension(32, 32));
        lastPageButton.setMinimumSize(new Dimension(32, 32));
        lastPageButton.setPreferredSize(new Dimension(20, 20));
        pagingPanel.add(lastPageButton);

        topPanel.add(pagingPanel, BorderLayout.CENTER);

        // Not floatable, so the user cannot drag the toolbar out of its strip.
        jtoolbar.setBorder(null);
        jtoolbar.setFloatable(false);
        jtoolbar.setFont(getFont());

        // The 20x20 sizes hold until setToolbarStyle resizes buttons in the toolbar to 24x24.
        showDetailsButton.setFont(getFont());
        showDetailsButton.setContentAreaFilled(false);
        showDetailsButton.setFocusPainted(false);
        showDetailsButton.setMaximumSize(new Dimension(20, 20));
        showDetailsButton.setMinimumSize(new Dimension(20, 20));
        showDetailsButton.setPreferredSize(new Dimension(20, 20));
        jtoolbar.add(showDetailsButton);

        exportButton.setFont(getFont());
        exportButton.setContentAreaFilled(false);
        exportButton.setFocusPainted(false);
        exportButton.setFocusable(false);
        exportButton.setHorizontalTextPosition(SwingConstants.CENTER);
        exportButton.setMaximumSize(new Dimension(20, 20));
        exportButton.setMinimumSize(new Dimension(20, 20));
        exportButton.setPreferredSize(new Dimension(20, 20));
        exportButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        jtoolbar.add(exportButton);

        addButton.setFont(getFont());
        addButton.setContentAreaFilled(false);
        addButton.setFocusPainted(false);
        addButton.setFocusable(false);
        addButton.setHorizontalTextPosition(SwingConstants.CENTER);
        addButton.setMaximumSize(new Dimension(20, 20));
        addButton.setMinimumSize(new Dimension(20, 20));
        addButton.setPreferredSize(new Dimension(20, 20));
        addButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        jtoolbar.add(addButton);

        removeButton.setFont(getFont());
        removeButton.setContentAreaFilled(false);
        removeButton.setFocusPainted(false);
        removeButton.setFocusable(false);
        removeButton.setHorizontalTextPosition(SwingConstants.CENTER);
        removeButton.setMaximumSize(new Dimension(20, 20));
        removeButton.setMinimumSize(new Dimension(20, 20));
        removeButton.setPreferredSize(new Dimension(20, 20));
        removeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        jtoolbar.add(removeButton);

        refreshButton.setFont(getFont());
        refreshButton.setContentAreaFilled(false);
        refreshButton.setFocusPainted(false);
        refreshButton.setFocusable(false);
        refreshButton.setHorizontalTextPosition(SwingConstants.CENTER);
        refreshButton.setMaximumSize(new Dimension(20, 20));
        refreshButton.setMinimumSize(new Dimension(20, 20));
        refreshButton.setPreferredSize(new Dimension(20, 20));
        refreshButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        jtoolbar.add(refreshButton);

        // WEST here and CENTER for the paging bar are the only placements that use these regions
        // before setPanelPosition takes over.
        topPanel.add(jtoolbar, BorderLayout.WEST);

        add(topPanel, BorderLayout.NORTH);

        // The panel's BorderLayout regions are NORTH for topPanel, CENTER for mainPanel, SOUTH for
        // bottomPanel and EAST for rightPanel.
        mainPanel.setFont(getFont());
        mainPanel.setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);

        bottomPanel.setLayout(new BorderLayout());
        add(bottomPanel, BorderLayout.SOUTH);

        rightPanel.setLayout(new BorderLayout());

        // Stacks the move buttons vertically regardless of which strip holds the bar.
        movingToolbarPanel.setLayout(new BoxLayout(movingToolbarPanel, BoxLayout.Y_AXIS));

        moveUpButton.setFont(getFont());
        moveUpButton.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        moveUpButton.setContentAreaFilled(false);
        moveUpButton.setFocusPainted(false);
        moveUpButton.setMaximumSize(new Dimension(20, 20));
        moveUpButton.setMinimumSize(new Dimension(20, 20));
        moveUpButton.setPreferredSize(new Dimension(20, 20));
        movingToolbarPanel.add(moveUpButton);

        moveDownButton.setFont(getFont());
        moveDownButton.setBorder(null);
        moveDownButton.setContentAreaFilled(false);
        moveDownButton.setFocusPainted(false);
        moveDownButton.setMaximumSize(new Dimension(20, 20));
        moveDownButton.setMinimumSize(new Dimension(20, 20));
        moveDownButton.setPreferredSize(new Dimension(20, 20));
        movingToolbarPanel.add(moveDownButton);

        // Starts in rightPanel, so moving.showAt(RIGHT) only makes it visible again.
        rightPanel.add(movingToolbarPanel, BorderLayout.EAST);

        add(rightPanel, BorderLayout.EAST);
    }
}
