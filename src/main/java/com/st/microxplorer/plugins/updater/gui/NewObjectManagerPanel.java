/*
 * Builds a Swing panel that lists installed and available software, STM32 firmware packs and
 * third-party packs as a two-level collapsible table, lets the user tick rows for install or
 * removal, and shows the notes of the clicked row below the table. startCheckObjectLibrary must be
 * called first: it stores the installed-state file, the available-updates file and the
 * preferences, then updateTableView rebuilds a flat list of NewLibTableRow objects (each header
 * row followed by its children) and hands it to NewLibTabModel. Which child rows are visible is
 * decided by hideFilter from each header's deploy flag. The model's isCellEditable doubles as the
 * click handler: it shows notes, toggles selections and signals the parent through property change
 * events. Selection state lives on the Software, Firmware and PackComponent objects themselves,
 * and the selection getters read it back through the model rows.
 */
package com.st.microxplorer.plugins.updater.gui;

import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.plugins.updater.engine.EngineConstants;
import com.st.microxplorer.plugins.updater.util.UserPreferencesManager;
import com.st.microxplorer.plugins.updater.util.Utils;
import com.st.microxplorer.plugins.updater.xml.ComputerFile;
import com.st.microxplorer.plugins.updater.xml.Firmware;
import com.st.microxplorer.plugins.updater.xml.Note;
import com.st.microxplorer.plugins.updater.xml.PackComponent;
import com.st.microxplorer.plugins.updater.xml.PackageDependency;
import com.st.microxplorer.plugins.updater.xml.Software;
import com.st.microxplorer.plugins.updater.xml.UpdaterFile;
import com.st.microxplorer.plugins.updater.xml.UpdtXmlConstants;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.RowFilter;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.apache.log4j.Logger;

/**
 * Implements the constant interfaces so names such as Updater_DisplayAllFwPacks, Icon_WidthCte and
 * NEWOBJMGR_FILTER_DENIED are used unqualified; propertyChange is empty, so the panel only sends
 * events through callerSignal and does not react to any.
 */
public class NewObjectManagerPanel extends JPanel implements GuiConstants, EngineConstants, UpdtXmlConstants, PropertyChangeListener {

    static final Logger log = Logger.getLogger(NewObjectManagerPanel.class.getName());

    private static final boolean COLOR_DEBUG = false;
    
    /** Boolean to activate display of MADE4STM32 label for packs */
    private static final boolean ENABLE_MADE4STM32_STATUS = false;

    private static final long   serialVersionUID = -3955943559496940495L;

    /**
     * Model column indices. They stay valid even when a column is removed from the view, because
     * JTable converts view indices back to model indices before calling the model and the renderer
     * compares model indices.
     */
    private static final int TABCOLUMN_ICON            = 0;
    private static final int TABCOLUMN_STATUS          = 1;
    private static final int TABCOLUMN_DESCRIPTION     = 2;
    private static final int TABCOLUMN_ACTUAL_VALUE    = 3;
    private static final int TABCOLUMN_NEW_VALUE       = 4;
    /**
     * Column count rather than a width: getColumnCount returns it, and defineWindowsFields loops
     * up to it when installing renderers.
     */
    private static final int TABCOLUMN_WIDTH           = 5;

    /**
     * Indentation level of a row, used directly as an index into the per-level icon arrays; the
     * filters here create headers at level 0 and items at level 1.
     */
    private static final int TABROW_LEVEL0             = 0;
    private static final int TABROW_LEVEL1             = 1;
    private static final int TABROW_LEVEL2             = 2;

    // Return of mouse event
    private static final int ROW_ACTION_NONE               = 0x00;
    /**
     * Values returned by NewLibTableRow.mouseManage: UPDATE makes isCellEditable repaint the row
     * and notify the parent, CHANGE_INDENT makes it re-apply the row filter after a header was
     * expanded or collapsed.
     */
    private static final int ROW_ACTION_UPDATE             = 0x01;
    private static final int ROW_ACTION_CHANGE_INDENT      = 0x02;

    private static final String TABHEADER_EMPTY            = "";
    private static final String TABHEADER_STATUS           = "<html><b>Status</b></html>";
    private static final String TABHEADER_DESCRIPTION      = "<html><b><center>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Description</center></b></html>";
    private static final String TABHEADER_ACTUAL_VERSION   = "<html><b>Installed Version</b></html>";
    private static final String TABHEADER_NEW_VERSION      = "<html><b>Available Version</b></html>";

    /**
     * Card names for cardsPanel: a plain text area for one text note, an HTML pane for one note
     * file, and a tabbed pane for a release and a patch note.
     */
    private static final String   TEXTAREA_VIEWTEXT  = "TEXT";
    private static final String   TEXTAREA_VIEWHTML  = "HTML";
    private static final String   TEXTAREA_VIEWTABS  = "TABS";

    /**
     * Pixel size written into the HTML body style rule of every note pane; VIEWSIZE is the
     * preferred size of each note view, both scaled by STGuiConst.resizeInt.
     */
    private static final int      FONTSIZE  = STGuiConst.resizeInt(10.0);
    private static final Dimension VIEWSIZE  = new Dimension(STGuiConst.resizeInt(100.0), STGuiConst.resizeInt(60.0));

    /**
     * When false, clicking the icon of an already installed row does nothing instead of toggling
     * it for removal.
     */
    private boolean enableRemoveFeature = false;

    private JLabel          descriptionLabel;
    private STScrollPane    updateTreeView;
    private STScrollPane    updateTextView;
    private STScrollPane    updateHtmlView;
    private JTextArea       updateTextArea;
    private JEditorPane     updateHtmlEditor;

    private JTabbedPane     updateTabPanel;
    private STScrollPane    updateTabReleaseView;
    private STScrollPane    updateTabPatchView;
    private JEditorPane     updateTabReleaseEditor;
    private JEditorPane     updateTabPatchEditor;

    private JTable                  newLibTable;
    private NewLibTabModel          newLibTableModel;
    private Color                   selectedColor;
    private JPanel                  cardsPanel;

    /**
     * Each array is indexed by a row's indentation level: the check, same-version, denied, remove
     * and wait arrays have three entries, while the two title arrays have only two, so header rows
     * must be at level 0 or 1.
     */
    private ImageIcon []            checkBoxEmptyIcon;
    private ImageIcon []            checkBoxFullIcon;
    private ImageIcon []            removeVersionIcon;
    private ImageIcon []            sameVersionIcon;
    private ImageIcon []            deniedVersionIcon;
    private ImageIcon []            waitUpdateIcon;
    private ImageIcon []            titleAloneIcon;
    private ImageIcon []            titleDeployIcon;

    private ImageIcon               smallMade4Stm32Icon;
    private ImageIcon               emptyStatusIcon;
    private ImageIcon               smallCubeIcon;

    // items referring to STM32CubeMX unsupported compoennt
    private ImageIcon               cubeMXUnsupportedIcon;

    // items referring do the deprecated config
    private ImageIcon               packDeprecatedIcon;
    private ImageIcon               packDependenciesIcon;
    
    
    /**
     * Sorter whose only job is to apply hideFilter; replacing its filter is how the table
     * recomputes which rows are hidden.
     */
    private TableRowSorter<NewLibTabModel> newLibTableSorter;

    /**
     * Working list filled by the filter methods on every refresh; the model copies these row
     * references in addAll, so after a rebuild both lists hold the same row objects.
     */
    private List<NewLibTableRow>    newLibTableRowList;

    /**
     * Installed state (computerFile) and available updates (updaterFile) are set by
     * startCheckObjectLibrary; the filter methods read both, so nothing may call updateTableView
     * before it.
     */
    private ComputerFile            computerFile    = null;
    private UpdaterFile             updaterFile     = null;
    private UserPreferencesManager  userPreferencesMgr   = null;

    /**
     * Carries the two NewObject_* selection events to the parent listener registered in the
     * constructor.
     */
    private PropertyChangeSupport   callerSignal;

    /**
     * Base directory in which getNotes looks for note files under "html/"; replaced by the
     * preferences value in startCheckObjectLibrary.
     */
    private String  updaterPathName     = "";
    /**
     * Picks which filter methods run in updateTableView; any value other than SW, FW or TP runs
     * all three. subFilter is passed to the third-party lookups.
     */
    private String  typeFilter          = "";   // SW, FW, TP
    private String  subFilter           = "";
    
    /**
     * Unique comments of header rows that were expanded before the last rebuild, so a refresh
     * keeps the user's expanded headers open.
     */
    private List<String> previousDeployNameList;

    /**
     * View row index of the last clicked row, or -1 for none; getRowColor paints that row with
     * selectedColor.
     */
    private int         selectedRow;
    /**
     * Firmware display mode compared in filterStFirmware against the three Updater_Display*
     * constants.
     */
    private int         displayableFwPacks          = 1;
    private int         updaterType                 = -1;
    /**
     * Bit mask tested in isFilteredOut against the NEWOBJMGR_FILTER_* constants.
     */
    private int         filterMask                  = 0;

    /**
     *  Creates the panel
     */
    public NewObjectManagerPanel(Object parent, String typeFilter, String subFilter, int updaterType, boolean enableRemoveFeature) {
        // typeFilter must be set before defineWindowsFields runs, because it decides which columns
        // are removed from the view.
        this.typeFilter = typeFilter;
        this.subFilter  = subFilter;
        selectedColor = STGraphicChart.LightBlueForGenericBoxes.getColor();
        selectedRow   = -1;
        this.enableRemoveFeature    = enableRemoveFeature;
        this.updaterType            = updaterType;

        newLibTableRowList          = new ArrayList<>();
        newLibTableModel            = new NewLibTabModel();

        // Default notes path built from the user's home directory; used until
        // startCheckObjectLibrary asks the preferences manager for the configured one.
        updaterPathName     = System.getProperty("user.home") + "/.stm32cubemx/plugins/updater/";
        previousDeployNameList = new ArrayList<>();
        callerSignal    = new PropertyChangeSupport(this);
        // The parent must implement PropertyChangeListener; any other object makes this cast throw
        // ClassCastException.
        callerSignal.addPropertyChangeListener((PropertyChangeListener) parent);
        // hideFilter is an instance field initializer, so it has already run when the constructor
        // body reaches this call and installs the filter on the sorter.
        this.defineWindowsFields();
    }

    public String getSubFilter() {
        return subFilter;
    }

    /**
     * Load the data sources and fill the table
     * @param userPreferencesManager
     * @param compFile
     * @param updFile
     */
    public void startCheckObjectLibrary(UserPreferencesManager userPreferencesManager, ComputerFile compFile, UpdaterFile updFile, int filterMask)  {
        computerFile        = compFile;
        updaterFile         = updFile;
        this.userPreferencesMgr  = userPreferencesManager;
        this.filterMask     = filterMask;
        // Passes the current path to the preferences manager and keeps whatever it returns as the
        // notes directory.
        updaterPathName     = userPreferencesMgr.getUpdaterPath(updaterPathName);
        // An updaterType of 1 shows every active firmware pack whatever the user's preference;
        // every other type uses the preference value.
        switch(updaterType) {
        case 1:
            displayableFwPacks  = Updater_DisplayAllFwPacks;
            break;
        default:
            displayableFwPacks  = userPreferencesMgr.getDisplayFWpack();
            break;
        }
        // Must run after all four fields above are stored, since the filter methods dereference
        // computerFile, updaterFile and userPreferencesMgr.
        this.updateTableView();
    }

    /**
     * Returns the available Software, Firmware or PackComponent objects whose rows are ticked for
     * install.
     */
    public List<Object> getSelectedList() {
        return newLibTableModel.getSelectedList();
    }
    
    
    /**
     * Get list of component to remove
     * @return
     */
    public List<Object> getRemoveSelectionList()  {
        // Returns the installed Firmware or PackComponent objects of rows marked for removal,
        // skipping rows that have none.
        return newLibTableModel.getRemoveSelectionList();
    }

    /**
     * Get Name and Path of item to remove
     * @return
     */
    public List<List<String>> getRemoveSelectionPathNameList()  {
        // One two-element list per row marked for removal: displayable name first, install path
        // second.
        return newLibTableModel.getRemoveSelectionNamePathList();
    }

    /**
     * Return true if at least one element is selected
     * @return
     */
    public boolean isAtLeastOneSelectedForUpdate() {
        return newLibTableModel.isAtLeastOneSelected();
    }

    /**
     * Return ture if at least one element is selected to delete
     * @return
     */
    public boolean isAtLeastOneSelectedForRemove() {
        return newLibTableModel.isAtLeastOneRemoved();
    }

    /**
     * True as soon as the model holds any row that is not a header, that is any row the user could
     * act on.
     */
    public boolean isAtLeastOneActive() {
        return newLibTableModel.isAtleastOneActive();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
    }
    
    /**
     * Collapse or expand the table
     * @param collapse
     */
    public void collapseExpandTable(boolean collapse)  {
        // Sets every header's deploy flag and re-applies the row filter; passing true hides all
        // child rows.
        newLibTableModel.collapseExpandTableView(collapse);
    }
    
    /**
     * Declare all fields
     */
    private void defineWindowsFields() {
        // Three stacked rows of the GridBagLayout: the table, the "Details" label, and the notes
        // cards.
        this.setLayout(new GridBagLayout());

        // All Icons definition
        checkBoxEmptyIcon = new ImageIcon[3];
        // 0 for main level of tree, 1 for second level, 2 for third level
        checkBoxEmptyIcon[0] = new ImageIcon(NewObjectManagerPanel.class.getResource("checkbox_empty_l0.png"));
        checkBoxEmptyIcon[1] = new ImageIcon(NewObjectManagerPanel.class.getResource("checkbox_empty_l01.png"));
        checkBoxEmptyIcon[2] = new ImageIcon(NewObjectManagerPanel.class.getResource("checkbox_empty_l2.png"));

        checkBoxFullIcon = new ImageIcon[3];
        checkBoxFullIcon[0] = new ImageIcon(NewObjectManagerPanel.class.getResource("checkbox_full_l0.png"));
        checkBoxFullIcon[1] = new ImageIcon(NewObjectManagerPanel.class.getResource("checkbox_full_l01.png"));
        checkBoxFullIcon[2] = new ImageIcon(NewObjectManagerPanel.class.getResource("checkbox_full_l2.png"));

        sameVersionIcon = new ImageIcon[3];
        sameVersionIcon[0] = new ImageIcon(NewObjectManagerPanel.class.getResource("checksameversion_l0.png"));
        sameVersionIcon[1] = new ImageIcon(NewObjectManagerPanel.class.getResource("checksameversion_l01.png"));
        sameVersionIcon[2] = new ImageIcon(NewObjectManagerPanel.class.getResource("checksameversion_l2.png"));

        deniedVersionIcon = new ImageIcon[3];
        deniedVersionIcon[0] = new ImageIcon(NewObjectManagerPanel.class.getResource("checkdeniedversion_l0.png"));
        deniedVersionIcon[1] = new ImageIcon(NewObjectManagerPanel.class.getResource("checkdeniedversion_l01.png"));
        deniedVersionIcon[2] = new ImageIcon(NewObjectManagerPanel.class.getResource("checkdeniedversion_l2.png"));

        removeVersionIcon  = new ImageIcon[3];
        removeVersionIcon[0] = new ImageIcon(NewObjectManagerPanel.class.getResource("checkremoveversion_l0.png"));
        removeVersionIcon[1] = new ImageIcon(NewObjectManagerPanel.class.getResource("checkremoveversion_l01.png"));
        removeVersionIcon[2] = new ImageIcon(NewObjectManagerPanel.class.getResource("checkremoveversion_l2.png"));

        waitUpdateIcon = new ImageIcon[3];
        waitUpdateIcon[0] = new ImageIcon(NewObjectManagerPanel.class.getResource("checkwaitnewversion_l0.png"));
        waitUpdateIcon[1] = new ImageIcon(NewObjectManagerPanel.class.getResource("checkwaitnewversion_l01.png"));
        waitUpdateIcon[2] = new ImageIcon(NewObjectManagerPanel.class.getResource("checkwaitnewversion_l2.png"));

        // Only levels 0 and 1 exist for title icons, so selectionIcon on a header row with
        // indentation level 2 would index past the array.
        titleAloneIcon = new ImageIcon[2];
        titleAloneIcon[0] = new ImageIcon(NewObjectManagerPanel.class.getResource("title2_alone_l0.png"));
        titleAloneIcon[1] = new ImageIcon(NewObjectManagerPanel.class.getResource("title2_alone_l1.png"));

        titleDeployIcon = new ImageIcon[2];
        titleDeployIcon[0] = new ImageIcon(NewObjectManagerPanel.class.getResource("title2_deploy_l0.png"));
        titleDeployIcon[1] = new ImageIcon(NewObjectManagerPanel.class.getResource("title2_deploy_l1.png"));

        smallCubeIcon   = new ImageIcon(NewObjectManagerPanel.class.getResource("smallcube.png"));

        smallMade4Stm32Icon     = new ImageIcon(IconsList.Made4STM32.getImage(STGuiConst.resizeInt(16.0)));
        emptyStatusIcon         = new ImageIcon(IconsList.EmptyPlace.getImage(STGuiConst.resizeInt(16.0)));
        cubeMXUnsupportedIcon   = new ImageIcon(IconsList.ConfigIssue.getImage(STGuiConst.resizeInt(16.0)));
        packDeprecatedIcon      = new ImageIcon(IconsList.OctagonWarning.getImage(STGuiConst.resizeInt(16.0)));
        packDependenciesIcon    = new ImageIcon(IconsList.PeriphWarning.getImage(STGuiConst.resizeInt(16.0)));

        // The table uses the model directly; its cells hold JLabel and JPanel objects that
        // NewLibCellRenderer returns as the rendering component.
        newLibTable = new JTable(newLibTableModel);
        newLibTable.setShowGrid(false);
        newLibTable.setIntercellSpacing(new Dimension(0, 0));
        newLibTable.setShowVerticalLines(false);
        newLibTable.setRowSelectionAllowed(true);

        // Add Renderer
        newLibTable.setRowHeight(Field_HeightCte*2);
        newLibTable.getTableHeader().setResizingAllowed(false);
        newLibTable.getTableHeader().setReorderingAllowed(false);
        // A disabled header ignores mouse events, so clicking a header neither sorts nor selects
        // anything.
        newLibTable.getTableHeader().setEnabled(false); // second way to prevent header event

        // A separate renderer instance for each column matters: NewLibCellRenderer changes its own
        // alignment for the version columns, and a shared instance would carry that setting into
        // the other columns.
        for (int iCount = 0; iCount < TABCOLUMN_WIDTH; iCount += 1) {
            newLibTable.getColumnModel().getColumn(iCount).setCellRenderer(new NewLibCellRenderer());
            newLibTable.getColumnModel().getColumn(iCount).setHeaderRenderer(new HeaderAlignmentCellRenderer(SwingConstants.CENTER));
        }
        newLibTable.getColumnModel().getColumn(TABCOLUMN_DESCRIPTION).setHeaderRenderer(new HeaderAlignmentCellRenderer(SwingConstants.LEFT));

        // Sorter
        newLibTableSorter = new TableRowSorter<>(newLibTableModel);
        // The sorter is never given a comparator or sort keys; it is used only to apply
        // hideFilter.
        newLibTableSorter.setRowFilter(hideFilter);
        newLibTable.setRowSorter(newLibTableSorter);
        
        updateTreeView = new STScrollPane(newLibTable);
        updateTreeView.setBorder(new EtchedBorder());

        // Base width taken from the default viewport width. Since column resizing is disabled, the
        // description column gets four shares and each version column one share of the remaining
        // space.
        int tableSize = (int) newLibTable.getPreferredScrollableViewportSize().getWidth();
        newLibTable.getColumnModel().getColumn(TABCOLUMN_ICON).setPreferredWidth(Icon_WidthCte*2 + Icon_SeparatorCte);
        newLibTable.getColumnModel().getColumn(TABCOLUMN_ICON).setMinWidth(Icon_WidthCte*2 + Icon_SeparatorCte);
        int statusSize = 4;
        // Room for four status icons plus a separator; buildIconStatusPanel currently places three
        // icons side by side.
        newLibTable.getColumnModel().getColumn(TABCOLUMN_STATUS).setPreferredWidth(Icon_WidthCte*statusSize + Icon_SeparatorCte);
        newLibTable.getColumnModel().getColumn(TABCOLUMN_STATUS).setMinWidth(Icon_WidthCte*statusSize + Icon_SeparatorCte);
        newLibTable.getColumnModel().getColumn(TABCOLUMN_DESCRIPTION).setPreferredWidth(tableSize * 4);
        newLibTable.getColumnModel().getColumn(TABCOLUMN_ACTUAL_VALUE).setPreferredWidth(tableSize);
        newLibTable.getColumnModel().getColumn(TABCOLUMN_NEW_VALUE).setPreferredWidth(tableSize);

        // Third-party views drop the installed version column and firmware views drop the status
        // column, only from the view; the model keeps all five columns.
        if (typeFilter.equals("TP")) {
            TableColumn colunm = newLibTable.getColumnModel().getColumn(TABCOLUMN_ACTUAL_VALUE);
            newLibTable.removeColumn(colunm);
        }
        if (typeFilter.equals("FW")) {
            TableColumn colunm = newLibTable.getColumnModel().getColumn(TABCOLUMN_STATUS);
            newLibTable.removeColumn(colunm);
        }

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(updateTreeView, BorderLayout.CENTER);

        GridBagConstraints gridConstraints = new GridBagConstraints();
        gridConstraints.gridx = 0  ;
        gridConstraints.gridy = 0  ;
        gridConstraints.insets = new Insets( 0, 5, 0, 5 );
        gridConstraints.fill = GridBagConstraints.BOTH;
        gridConstraints.weightx = 1;
        // Vertical space is shared 70 to 30 between the table and the notes cards, while the label
        // row keeps its natural height.
        gridConstraints.weighty = 70;
        gridConstraints.anchor = GridBagConstraints.BASELINE;
        this.add(panel, gridConstraints);

        descriptionLabel = new JLabel("Details");
        panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        panel.add(descriptionLabel);

        gridConstraints.gridy = 1;
        gridConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridConstraints.weightx = 1;
        gridConstraints.weighty = 0;
        this.add(panel, gridConstraints);

        updateTextArea = new JTextArea();
        updateTextArea.setFont(this.getFont());
        updateTextArea.setLineWrap(true);
        updateTextArea.setWrapStyleWord(true);
        updateTextArea.setEditable(false);
        // Selecting everything and replacing it is how the text area's content is reset throughout
        // the class.
        updateTextArea.selectAll();
        updateTextArea.replaceSelection(" ");

        updateTextView = new STScrollPane(updateTextArea);
        updateTextView.setBorder(new EtchedBorder());
        updateTextView.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        updateTextView.setPreferredSize(VIEWSIZE);

        updateHtmlEditor = new JEditorPane();
        updateHtmlEditor.setEditable(false);
        updateHtmlView = new STScrollPane(updateHtmlEditor);
        updateHtmlView.setBorder(new EtchedBorder());
        updateHtmlView.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        updateHtmlView.setPreferredSize(VIEWSIZE);

        updateTabReleaseEditor = new JEditorPane();
        updateTabReleaseEditor.setEditable(false);
        updateTabReleaseView = new STScrollPane(updateTabReleaseEditor);
        updateTabReleaseView.setBorder(new EtchedBorder());
        updateTabReleaseView.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        updateTabReleaseView.setPreferredSize(VIEWSIZE);

        updateTabPatchEditor = new JEditorPane();
        updateTabPatchEditor.setEditable(false);
        updateTabPatchView = new STScrollPane(updateTabPatchEditor);
        updateTabPatchView.setBorder(new EtchedBorder());
        updateTabPatchView.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        updateTabPatchView.setPreferredSize(VIEWSIZE);

        updateTabPanel = new JTabbedPane();
        updateTabPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        // The Patch tab is added first, at index 0, and Release second, at index 1; isCellEditable
        // relies on that order when it selects index 1.
        updateTabPanel.add("Patch"     , updateTabPatchView);
        updateTabPanel.add("Release"   , updateTabReleaseView);

        CardLayout cl = new CardLayout();
        cardsPanel = new JPanel( cl );
        cardsPanel.add( updateTextView       , TEXTAREA_VIEWTEXT );
        cardsPanel.add( updateHtmlView       , TEXTAREA_VIEWHTML );
        cardsPanel.add( updateTabPanel       , TEXTAREA_VIEWTABS );
        // The tabbed card is shown first, but updateTableView switches to the empty text card at
        // the end of every refresh.
        cl.show( cardsPanel, TEXTAREA_VIEWTABS );

        gridConstraints.gridy = 2;
        gridConstraints.weightx = 1;
        gridConstraints.fill = GridBagConstraints.BOTH;
        gridConstraints.weighty = 30;
        this.add(cardsPanel, gridConstraints);
        this.validate();
    }

    /**
     * Internal routine calling when data table is updated
     */
    private void updateTableView() {
        boolean status;
        
        // The expanded state of headers is saved by unique comment before the list is cleared,
        // because the rows are rebuilt as new objects and their deploy flags would otherwise be
        // lost.
        previousDeployNameList.clear();
        for (NewLibTableRow tableRow : newLibTableRowList) {
            if (tableRow.isString() && tableRow.isDeploy()) {
                previousDeployNameList.add(tableRow.getUniqueComment());
            }
        }
        newLibTableRowList.clear();
        
        // Stops any cell edit tied to a row that is about to be discarded.
        if (newLibTable.getCellEditor() != null) {
            newLibTable.getCellEditor().cancelCellEditing();
        }
        
        switch(typeFilter) {
        case "SW":
            status = filterSoftware();
            break;
        case "FW":
            status = filterStFirmware();
            break;
        case "TP":
            status = filterThirdParty();
            break;
        // The non-short-circuit |= runs all three filters. Software runs last and inserts at index
        // 0, so its rows end up at the top, ahead of third-party and firmware headers that were
        // placed in name order.
        default:
            status  = filterThirdParty();
            status |= filterStFirmware();
            status |= filterSoftware();
            break;
        }

        // Only a true status pushes the rebuilt list into the model; the firmware and third-party
        // filters return true unconditionally, so only a lone software filter that finds nothing
        // skips this step.
        if (status) {
            // The filter is removed while the model content is replaced, then installed again so
            // the sorter re-evaluates visibility against the new rows; the old highlight index no
            // longer means anything and is cleared.
            newLibTableSorter.setRowFilter(null);
            newLibTableModel.addAll(newLibTableRowList);
            newLibTableSorter.setRowFilter(hideFilter);
            selectedRow = -1;
        }
        // The notes area is emptied and the text card shown, so no note from the previous list
        // stays on screen.
        updateTextArea.selectAll();
        updateTextArea.replaceSelection("");
        CardLayout cl = (CardLayout) cardsPanel.getLayout();
        cl.show( cardsPanel, TEXTAREA_VIEWTEXT );
    }


    /**
     * Internal routine that fills the software release rows
     */
    private boolean filterSoftware() {
        boolean status = false;
        boolean softDownLoadWait = false;
        int index = 0;

        // Needs the installed software entry and an available entry with the same name; if either
        // is missing, no rows are added and false is returned.
        Software currentSoftware = computerFile.getSoftware();
        if (currentSoftware != null) {
            Software availableSoftware = updaterFile.getFirstSoftware(currentSoftware.getSoftwareName());
            if (availableSoftware != null) {
                NewLibTableRow firstRow;
                // The installed software named "MX" gets the CubeMX header label; any other name
                // gets the Updater label.
                if (currentSoftware.getSoftwareName().equals("MX")) {
                    firstRow = new NewLibTableRow(TABROW_LEVEL0, "STM32CubeMX Releases");
                } else {
                    firstRow = new NewLibTableRow(TABROW_LEVEL0, "STM32CubeUpdater Releases");
                }
                if (previousDeployNameList.contains(firstRow.getUniqueComment())) {
                    firstRow.setDeploy(true);
                }
                // The header goes to index 0 and its single child to index 1, which puts software
                // first even when other filters have already filled the list.
                newLibTableRowList.add(index++, firstRow);

                // A soft copy state of 1 creates the row in wait mode, which forces it to look up
                // to date and blocks clicks on it.
                if (userPreferencesMgr.getSoftCopyState() == 1) {
                    softDownLoadWait=true;
                }
                NewLibTableRow newLibTableRow = new NewLibTableRow(firstRow, TABROW_LEVEL1,
                        currentSoftware, availableSoftware, softDownLoadWait);
                newLibTableRowList.add(index, newLibTableRow);
                status = true;
            }
        }
        return status;
    }

    /**
     * Internal routine that fill STM32 firmware from scrolling list
     */
    private boolean filterStFirmware() {
        // Default database release of the installed tool, used by the two restricted display modes
        // to decide whether a firmware pack is listed.
        String defaultDatabaseRelease = computerFile.getDefaultDataBaseRelease();

        List<String> familyList = updaterFile.getFirmwareFamilyList();
        for (String sFamilyName : familyList) {
            NewLibTableRow firstRow;
            String familyLabelName = "STM32" + sFamilyName;
            // Family headers are labelled "STM32" plus the family name; an existing header with
            // the same label is reused, and index points just past it so new children are inserted
            // directly below it.
            int index = searchCommentOnTableRowList(familyLabelName);
            if (index != -1) {     // Item found
                firstRow = newLibTableRowList.get(index++);
            } else {
                firstRow = new NewLibTableRow(TABROW_LEVEL0, familyLabelName);
                if (previousDeployNameList.contains(firstRow.getUniqueComment())) {
                    firstRow.setDeploy(true);
                }
                // A new header is inserted in name order before the first row whose comment sorts
                // after it.
                index = getOrderOnTableRowList(familyLabelName);
                newLibTableRowList.add(index++, firstRow);
            }

            // Index of the header, kept so it can be removed if no firmware of the family passes
            // the display mode.
            int parentIndex = index-1;
            int familyFirmwareCount = 0;
            List<Firmware> firmwareList = updaterFile.getFirmwareList(sFamilyName);
            if (!firmwareList.isEmpty()) {
                for (Firmware clFirmware : firmwareList) {
                    if (clFirmware.isStatusActive()) {
                        // A firmware is listed if all packs are displayed, or if the mode asks for
                        // the supported list or the current list and the default database release
                        // appears in that list.
                        if ((displayableFwPacks == Updater_DisplayAllFwPacks)
                                || ((displayableFwPacks == Updater_DisplayMxSupportedFwPacks) && (clFirmware.isOnSupportedDataBaseList(defaultDatabaseRelease)))
                                || ((displayableFwPacks == Updater_DisplayMxCurrentFwPacks) && (clFirmware.isOnDataBaseList(defaultDatabaseRelease)))
                                ) { 
                            NewLibTableRow newLibTableRow;
                            // Firmware that is on the supported list for this fixed database
                            // release is matched to its installed copy by release name through
                            // getFirmwareLegacy; the rest are matched by passing the firmware
                            // itself to getFirmware.
                            boolean oldDownloadMode = clFirmware.isOnSupportedDataBaseList("DB.4.0.161");
                            if (oldDownloadMode) {
                                newLibTableRow = new NewLibTableRow(firstRow, TABROW_LEVEL1,
                                        computerFile.getFirmwareLegacy(clFirmware.getReleaseName()), clFirmware);
                            } else {
                                newLibTableRow = new NewLibTableRow(firstRow, TABROW_LEVEL1,
                                        computerFile.getFirmware(clFirmware), clFirmware);
                            }
                            // Children are inserted one after another below the header, so they
                            // stay in the order getFirmwareList returns them.
                            newLibTableRowList.add(index++, newLibTableRow);
                            familyFirmwareCount++;
                        }
                    }
                }
            }
            // A header with no listed firmware is removed, so empty families do not appear.
            if (familyFirmwareCount == 0) {
                newLibTableRowList.remove(parentIndex);
            }
        }
        return true;
    }

    /**
     * Internal routine that fill the ThirdParty from scrolling list
     */
    private boolean filterThirdParty() {
        // Pack names come from the available-updates file for the current subFilter; each name
        // becomes one header row.
        List<String> packNameList  = updaterFile.getThirdPartyPackNameList(subFilter);
        for (String packName : packNameList) {
            
            boolean packAddedorExists = false;
            List<PackComponent> packComponentList = updaterFile.getThirdPartyListByName(subFilter, packName);
            if (!packComponentList.isEmpty()) {
                NewLibTableRow firstRow;
                String packNameLabel = packName;
                int index = searchCommentOnTableRowList(packNameLabel);
                if (index != -1) {     // Item found
                    // Reusing an existing header counts as having content, so that header is kept
                    // even if none of its components are added now.
                    firstRow = newLibTableRowList.get(index++);
                    packAddedorExists = true;
                } else {
                    firstRow = new NewLibTableRow(TABROW_LEVEL0, packNameLabel);
                    if (previousDeployNameList.contains(firstRow.getUniqueComment())) {
                        firstRow.setDeploy(true);
                    }
                    index = getOrderOnTableRowList(packNameLabel);
                    newLibTableRowList.add(index++, firstRow);
                }
                // The first component of the list, whether active or not, becomes the header's
                // pack reference, whose label getNotes shows when the header is clicked.
                boolean firstInListDone = false;
                for (PackComponent loopPackComponent : packComponentList) {
                    if (!firstInListDone) {
                        firstInListDone=true;
                        firstRow.setPackReference(loopPackComponent);
                    }
                    if (loopPackComponent.isStatusActive()) {
                        PackComponent packComp = null;

                        packComp = computerFile.getThirdParty(loopPackComponent);
                        // Manual packs are only listed when they are already installed.
                        if ((packComp   == null) && (loopPackComponent.getStatus().equals("Manual")) ) {
                            // Manual packs not installed are skipped
                        } else {
                            // Components dropped by the filter mask produce no row and do not
                            // count towards keeping the header.
                            if (isFilteredOut(loopPackComponent)) {
                                continue;
                            }
                            NewLibTableRow newLibTableRow = new NewLibTableRow(firstRow, TABROW_LEVEL1,
                                    computerFile.getThirdParty(loopPackComponent), loopPackComponent);
                            newLibTableRowList.add(index++, newLibTableRow);
                            packAddedorExists = true;
                        }
                    }
                }
                // index was advanced past the header and no child was inserted, so decrementing it
                // points back at the header, which is removed.
                if (!packAddedorExists) {
                    newLibTableRowList.remove(--index);
                }
            }
        }
        return true;
    }

    /**
     * Checks four rules in order and stops at the first that matches. Example: with only the
     * DENIED bit set in filterMask, a denied, compatible, non-deprecated pack is kept, while a
     * CubeMX-incompatible pack is dropped.
     */
    private boolean isFilteredOut(PackComponent packComponent) {
        boolean filteredOut = false;
        
        // When the MADE4STM32 mask bit is set, only packs with the MADE4STM32 flag are kept
        if ((!filteredOut) && ((filterMask & NEWOBJMGR_FILTER_MADE4STM32)==NEWOBJMGR_FILTER_MADE4STM32) && (!packComponent.isFlagDefined("Made4STM32"))) {
            filteredOut = true;
        }
        // Denied packs are filtered out unless the mask allows them
        if ((!filteredOut) && (packComponent.isFlagDefined("Denied")) && ((filterMask & NEWOBJMGR_FILTER_DENIED)==0) ) {
            filteredOut = true;
        }
        // Unsupported CubeMX version component
        if ((!filteredOut) && (!packComponent.isCubeMXCompatible()) && ((filterMask & NEWOBJMGR_FILTER_INCOMPATIBLE)==0)) {
            filteredOut = true;
        }
        // Deprecated packs
        if ((!filteredOut) && (!packComponent.getPackDeprecated().isEmpty()) && ((filterMask & NEWOBJMGR_FILTER_DEPRECATED)==0)) {
            filteredOut = true;
        }
        return filteredOut;
    }

    /**
     * Return index of String row in tab
     * @param comment
     * @return
     */
    private int searchCommentOnTableRowList(String comment) {
        // Returns the first row whose comment equals the label, or -1. Item rows have an empty
        // comment, so in practice only header rows can match a non-empty label.
        int index = -1;
        for (int count = 0; index == -1 && count < newLibTableRowList.size(); count += 1) {
            if (newLibTableRowList.get(count).getComment().equals(comment)) {
                index = count;
            }
        }
        return index;
    }

    /**
     * Return the index on tab to add the new String row
     * @param comment
     * @return
     */
    private int getOrderOnTableRowList(String comment) {
        // Returns the index of the first row whose comment sorts after the label, or the list
        // size. Setting index to count also shrinks the loop bound, so the loop stops at that
        // first match. Example: rows "STM32F4", "STM32L4" and label "STM32G0" give 1.
        int index = newLibTableRowList.size();
        for (int count = 0; count < index; count += 1) {
            NewLibTableRow tableRow = newLibTableRowList.get(count);
            if (tableRow.getComment().compareTo(comment) >= 1) {
                index = count;
            }
        }
        return index;
    }

    /**
     * Intermediate table to apply proper filtering.
     */
    private RowFilter<NewLibTabModel, Integer> hideFilter = new RowFilter<NewLibTabModel, Integer>() {
        // Hides a model row when any ancestor header is collapsed; rows past the end of the model
        // list are reported as visible.
        @Override
        public boolean include ( RowFilter.Entry<? extends NewLibTabModel, ? extends Integer> entry ) {
            NewLibTabModel tableLibModel = entry.getModel();
            return tableLibModel.isVisible( entry.getIdentifier() );
        }
    };
    
    /**
     * The row argument is a view index compared with selectedRow, which also holds a view index;
     * indices beyond the panel's row list fall back to very light gray.
     */
    private Color getRowColor(int row) {
        Color color = STGraphicChart.VeryLightGray.getColor();  // Default
        if (row < newLibTableRowList.size()) {
            if (selectedRow != -1 && row == selectedRow) {
                color = selectedColor;
            } else {
                color = this.getBackground();
            }
        }
        return color;
    }

    ///////////////////////
    // INTERNAL SECTIONS //
    ///////////////////////
    private class NewLibTableRow {
        private Software    actualSoftware              = null;
        private Software    newSoftware                 = null;

        private Firmware    actualFirmware              = null;
        private Firmware    newFirmware                 = null;

        private PackComponent actualComponent           = null;
        private PackComponent newComponent              = null;
        /**
         * Set only on header rows; getNotes returns this pack's label as the header's note.
         */
        private PackComponent packReference             = null;  // Use to store first firmware pack of the addons list used in String Cell to get internal infos

        private String      commentLine                 = "";
        /**
         * True when the available item matches the installed one including patch; such rows can
         * only be marked for removal, never for install.
         */
        private boolean     sameRelease                 = false;
        private boolean     softDownloadWait            = false;

        private boolean     selectedForRemove           = false;
        /**
         * True when the installed release equals the available release but the patch differs, so
         * only the patch would be downloaded.
         */
        private boolean     patchOnly                   = false;

        private List<String> notesList                  = null;

        private NewLibTableRow parentRow                = null;
        private int         indentationLevel            = 0;
        private boolean     deployLevel                 = false;
        
        private boolean     isCubeMXUnsupported         = false;
        private boolean     isDeprecated                = false;
        private boolean     isMade4STM32                = false;
        private boolean     isDenied                    = false;
        private boolean     isMissingDependencies       = false;

        // used for last column construction
        private String      labelVersion                = "";
        private ImageIcon   labelIcon                   = emptyStatusIcon;

        private JLabel      rowDescriptionLabel         = null;
        private JLabel      rowSelectLabel              = null;

        // Constructor for firmware/addon
        private NewLibTableRow(NewLibTableRow parent, int indentLevel, Firmware currFirmware, Firmware newerFirmware) {
            this.parentRow       = parent;
            this.indentationLevel= indentLevel;
            actualFirmware  = currFirmware;
            newFirmware     = newerFirmware;
            // Writing into the updaterFile object means every rebuild clears earlier install
            // ticks.
            newFirmware.setSelectedForUpdate(false);
            newFirmware.setDownloadType(0);
            sameRelease     = newFirmware.isSameReleasePatch(actualFirmware);
            if (!sameRelease) {
                if ((actualFirmware !=  null) && (newFirmware.isSameRelease(actualFirmware))) {
                    newFirmware.setDownloadType(2);
                    patchOnly   = true;
                } else {
                    newFirmware.setDownloadType(1);
                    if (!newFirmware.getPatchName().isEmpty()) {
                        newFirmware.setDownloadType(3);
                    }
                }
            }
        }

        // Constructor for component
        private NewLibTableRow(NewLibTableRow parent, int indentLevel, PackComponent actualPackComponent, PackComponent newPackComponent) {
            this.parentRow       = parent;
            this.indentationLevel= indentLevel;
            actualComponent     = actualPackComponent;
            newComponent        = newPackComponent;
            newComponent.setSelectedForUpdate(false);
            newComponent.setDownloadType(0);
            sameRelease         = newComponent.isSameReleasePatch(actualComponent);
            if (newComponent.isFlagDefined("Made4STM32")) {
                isMade4STM32        = true;
            }
            if (newComponent.isFlagDefined("Denied")) {
                isDenied    = true;
                buildDeniedToolTip();
            }
            if (!newComponent.isCubeMXCompatible()) {
                isCubeMXUnsupported = true;
            }
            if (!newComponent.getPackDeprecated().isEmpty()) {
                setDeprecated(newComponent.getPackDeprecated(), newComponent.getPackReplacement());
                // The header also receives the deprecated state, so buildStringDescriptionLabel
                // marks the whole pack name as deprecated when any of its components is.
                parentRow.setDeprecated(newComponent.getPackDeprecated(), newComponent.getPackReplacement());
            }
            
            isMissingDependencies = newComponent.hasMissingDependencies();

            if (!sameRelease) {
                if ((actualComponent    !=  null) && (newComponent.isSameRelease(actualComponent))) {
                    newComponent.setDownloadType(2);
                    patchOnly   = true;
                } else {
                    newComponent.setDownloadType(1);
                    if (!newComponent.getPatchName().isEmpty()) {
                        if (newComponent.getPackageType().equals("TP")) {   // Third party packs use a different download type
                            newComponent.setDownloadType(2);
                        } else {
                            newComponent.setDownloadType(3);
                        }
                    }
                }
            }
        }

        // Constructor for software
        private NewLibTableRow(NewLibTableRow parent, int indentLevel, Software currSoftware, Software newerSoftware, boolean downloadWait) {
            this.parentRow = parent;
            this.indentationLevel = indentLevel;
            actualSoftware = currSoftware;
            newSoftware = newerSoftware;
            softDownloadWait = downloadWait;
            newSoftware.setSelectedForUpdate(false);
            newSoftware.setDownloadType(0);

            // With wait new release option, forced to be with same release - prevent attempt to download new release from the selected option
            if (!softDownloadWait) {
                sameRelease = newSoftware.isSameReleasePatch(actualSoftware);
            } else {
                sameRelease = true;
            }
            if (!sameRelease) {
                if ((actualSoftware !=  null) && (newSoftware.isSameRelease(actualSoftware))) {
                    newSoftware.setDownloadType(2);
                    patchOnly   = true;
                } else {
                    newSoftware.setDownloadType(1);
                }
            }
        }

        // Constructor for string line
        private NewLibTableRow(NewLibTableRow parent, int indentLevel, String commentLine) {
            this.parentRow = parent;
            this.indentationLevel = indentLevel;
            this.commentLine = commentLine;
        }

        // Secondary constructor fort strings only
        private NewLibTableRow(int indentLevel, String commentLine) {
            this.indentationLevel = indentLevel;
            this.commentLine = commentLine;
        }

        // Deprecated pack manager
        private void setDeprecated(String deprecated, String replacement) {
            // Only the emptiness of the deprecated text matters here; the replacement text is read
            // later from the component by buildDeprecatedStatusTooltip.
            isDeprecated = !deprecated.isEmpty();
        }
        
        /**
         * Bold header label, followed by a fuchsia "(Pack deprecated)" suffix when a child marked
         * it deprecated; the trailing line break fills the two-line row height.
         */
        private String buildStringDescriptionLabel() {
            StringBuilder stringLabel = new StringBuilder("<html><b>");
            stringLabel.append(commentLine);
            stringLabel.append("</b>");
            if (isDeprecated) {
                stringLabel.append("<font color=\"");
                stringLabel.append(STGraphicChart.Fuchsia.getHexaColor());
                stringLabel.append("\">");
                stringLabel.append(" (Pack deprecated)");
                stringLabel.append("</font>");
            }
            stringLabel.append("<br></html>");
            return stringLabel.toString();
        }
        
        private void buildDeniedToolTip() {
            labelVersion = "<html>This pack is not supported.</html>";
            labelIcon = emptyStatusIcon;
        }

        public boolean isSoftConfig() {
            return newSoftware !=   null;
        }

        public boolean isFirmware() {
            return newFirmware !=   null;
        }

        public boolean isComponent() {
            return newComponent !=  null;
        }

        public boolean isString() {
            return (newSoftware ==  null && newFirmware == null && newComponent == null);
        }

        public String getComment() {
            return commentLine;
        }

        /**
         * Get if one element from tree is selected
         * @return
         */
        public boolean isSelectedForUpdate() {
            // Reads the flag from the wrapped Software, Firmware or PackComponent; header rows
            // report false.
            if (this.isSoftConfig()) {
                return newSoftware.isSelectedForUpdate();
            }
            if (this.isFirmware()) {
                return newFirmware.isSelectedForUpdate();
            }
            if (this.isComponent()) {
                return newComponent.isSelectedForUpdate();
            }
            return false;
        }

        /**
         * Return true if entity can be removed from device
         * @return boolean
         */
        public boolean isRemovable() {
            // Only firmware and component rows whose installed copy matches the available release
            // (with or without the same patch) can be removed; software rows never can.
            return (this.isFirmware() || this.isComponent()) && (sameRelease || patchOnly);
        }

        /**
         * Return true if entity is selected for removal
         * @return boolean
         */
        public boolean isSelectedForRemove() {
            return selectedForRemove;
        }

        /**
         * Set Selected/unselected the temporary variable
         * @param Selected boolean
         */
        public void setSelectedForUpdate(boolean selected) {
            if (this.isSoftConfig()) {
                newSoftware.setSelectedForUpdate(selected);
            }
            if (this.isFirmware()) {
                newFirmware.setSelectedForUpdate(selected);
            }
            if (this.isComponent()) {
                newComponent.setSelectedForUpdate(selected);
            }
        }

        /**
         * Set Selected/unselected to remove the temporary variable
         * @param Selected boolean
         */
        public void setSelectedForRemove(boolean selected) {
            selectedForRemove = selected;
        }

        /**
         * Set deploy/collapse state
         * @param deploy boolean
         */
        public void setDeploy(boolean deploy) {
            deployLevel = deploy;
        }

        /**
         * Get deploy/select level
         * @return boolean
         */
        public boolean isDeploy() {
            return deployLevel;
        }

        /**
         * A row is visible only if its parent is visible and expanded, checked recursively up the
         * chain; a row without a parent is visible.
         */
        public boolean isVisible() {
            boolean bVisible = true;
            if (parentRow != null) {
                bVisible = parentRow.isVisible() && parentRow.isDeploy();
            }
            return bVisible;
        }

        /**
         * Get object set for installation into pack folder
         * @return Software, Firmware or Third Party object
         */
        public Object getSelectedObjectForInstall() {
            Object retObj;
            if (this.isSoftConfig()) {
                retObj = newSoftware;               
            } else if (this.isFirmware()) {
                retObj = newFirmware;
            } else if (this.isComponent()) {
                retObj = newComponent;
            } else {
                retObj = null;
            }
            return retObj;
        }

        public void setPackReference(PackComponent packComponent) {
            if (this.isString()) {
                packReference   =   packComponent; // First pack in the add-ons list to be selected
            }
        }

        /**
         * Get object to be removed from pack folder
         * @return
         */
        public Object getSelectedObjectForRemove()  {
            // Removal targets the installed copy (actual*), while install targets the available
            // copy in getSelectedObjectForInstall.
            Object retObj;
            if (this.isFirmware()) {
                retObj  = actualFirmware;
            } else if (this.isComponent()) {
                retObj  = actualComponent;
            } else {
                retObj  = null;
            }
            return retObj;
        }

        /**
         * Collect name and path information
         * @return List[0] = name
         *              [1] = path
         */
        public List<String> getSelectedObjectNamePathForRemove()  {
            // Returns an empty list for rows other than firmware and component rows.
            List<String> retList  = new ArrayList<>();
            if (this.isFirmware()) {
                retList.add(actualFirmware.getDisplayableName());
                retList.add(actualFirmware.getInstallPath());
            } else if (this.isComponent()) {
                retList.add(actualComponent.getDisplayableName());
                retList.add(actualComponent.getInstallPath());
            } 
            return retList;
        }

        /**
         * Return the cell content for the given column
         * @param rowIndex int
         * @param columnIndex int
         * @return Object
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Called by the model for each cell; the icon and description columns reuse labels
            // cached on the row, while the status column builds a new panel on every call.
            Object obj;
            switch (columnIndex){
            case TABCOLUMN_ICON:
                obj = selectionIcon(rowIndex);   //each comment must have his own components
                break;

            case TABCOLUMN_STATUS:
                obj   = buildIconStatusPanel();
                break;

            case TABCOLUMN_DESCRIPTION:
                obj = commentDescription(rowIndex);   //each comment must have his own components
                break;

            case TABCOLUMN_ACTUAL_VALUE:
            case TABCOLUMN_NEW_VALUE: 
                obj   = commentVersion(rowIndex, columnIndex);
                break;

            default:
                obj = new String("");
                break;
            }

            return obj;
        }

        /**
         * Concatenates the labels of all ancestors with this row's label, so an item's key is its
         * header label followed by its own comment, which is empty for items. Example: header
         * "STM32F4" gives "STM32F4".
         */
        public String getUniqueComment() {
            String comment = "";
            if (parentRow != null) {
                comment = parentRow.getUniqueComment();
            }
            comment = comment + commentLine;
            return comment;
        }
        
        /**
         * Built once and cached. Headers give the pack reference label, items give their release
         * note then patch note names, and an item with neither gets a fixed plain message. Each
         * name that exists as a file under updaterPathName/html/ is replaced by a file: URL, which
         * isCellEditable detects by its prefix.
         */
        public List<String> getNotes()  {
            Note note       = null;
            String noteName = "";
            String finalNote = "";
            if (notesList   ==  null) {
                notesList               = new ArrayList<>();
                if (this.isString()) {
                    if (packReference !=    null) {
                        notesList.add(packReference.getPackLabel());
                    }
                } else {
                    if ((this.isSoftConfig()) && (newSoftware != null)) {
                        note=newSoftware.getNote();
                    }

                    if ((this.isFirmware()) && (newFirmware != null)) {
                        note=newFirmware.getNote();
                    }

                    if ((this.isComponent()) && (newComponent != null)) {
                        note=newComponent.getNote();
                    }
                    if (note != null) {
                        if (!note.getRelease().isEmpty()) {
                            notesList.add(note.getRelease());
                        }
                        if (!note.getPatch().isEmpty()) {
                            notesList.add(note.getPatch());
                        }
                    }
                    if (notesList.isEmpty()) {
                        notesList.add("No Technical Informations available");
                    } else {
                        for (int index=0; index < notesList.size(); index++) {
                            noteName=notesList.get(index);

                            // Check if file exist and get the path
                            finalNote   = updaterPathName + "/html/" + noteName;
                            File noteFile=new File(finalNote);
                            if (noteFile.exists()) {
                                // A path not starting with "/" gets one added, so
                                // "C:\a\html\n.htm" becomes "file:/C:\a\html\n.htm" and
                                // "/home/u/x/html/n.htm" becomes "file:/home/u/x/html/n.htm".
                                if (!finalNote.startsWith("/")) {
                                    finalNote = "/" + finalNote;
                                }
                                finalNote=("file:" + finalNote);
                                // Add final Note
                                notesList.set(index, finalNote);    // Replace name by path
                            }
                        }
                    }
                }
            }
            return notesList;
        }

        /**
         * Take in charge what happened in treeView
         * @param point we clicked
         * @return int action to perform on the row
         */
        public int mouseManage(Point point, int xStartCellPosition) {
            // Acts only when the click falls on the icon horizontally: between the cell's left
            // edge plus Icon_OffsetCte and that point plus Icon_WidthCte. Rows in wait mode ignore
            // clicks, headers toggle their expanded state, and denied items stay unchanged.
            int rowAction = ROW_ACTION_NONE;
            if (!softDownloadWait) {
                if (point != null) {
                    int iconStartPos = xStartCellPosition + Icon_OffsetCte;
                    if ((point.x >= iconStartPos) && (point.x <= iconStartPos + Icon_WidthCte)) {
                        if (this.isString()) {
                            deployLevel = !deployLevel;
                            rowAction = ROW_ACTION_CHANGE_INDENT;
                        } else {
                            if (!isDenied) {
                            	// An up-to-date row toggles removal (only if the feature is on and
                            	// the row is removable); any other row toggles install. Both
                            	// report UPDATE, even when the removal toggle was skipped.
                            	if (sameRelease) {
                            		if (NewObjectManagerPanel.this.enableRemoveFeature && isRemovable()) {
                            			this.setSelectedForRemove(!this.isSelectedForRemove());
                            		}
                            	} else {
                            		this.setSelectedForUpdate(!this.isSelectedForUpdate());
                            	}
                                rowAction = ROW_ACTION_UPDATE;
                            } else {
                                // do nothing
                            }                            
                        }
                    }
                }
            }
            return rowAction;
        }

        /**
         * Build the selection label with the icon according to the row level and type
         * @param rowIndex
         * @return JLabel
         */
        private Object selectionIcon(int rowIndex) {
            // The label is created once per row and only its icon and tooltip are updated on each
            // render, so changes to the selection show up on the next repaint.
            Object obj  =   new String("");
            if (rowSelectLabel == null) {
                rowSelectLabel = new JLabel(checkBoxEmptyIcon[indentationLevel], SwingConstants.LEFT);
            }
            if (rowSelectLabel != null) {
                obj             = rowSelectLabel;
                if (this.isString()) {
                    if (deployLevel) {
                        rowSelectLabel.setIcon(titleDeployIcon[indentationLevel]);
                        rowSelectLabel.setToolTipText("Collapse this item.");
                    } else {
                        rowSelectLabel.setIcon(titleAloneIcon[indentationLevel]);
                        rowSelectLabel.setToolTipText("Expand this item.");
                    }
                } else {
                	if (!isDenied) {
                		if (sameRelease) {
                			if (this.isSelectedForRemove()) {
                				rowSelectLabel.setIcon(removeVersionIcon[indentationLevel]);
                				rowSelectLabel.setToolTipText("Unselect this item from deletion list.");
                			} else {
                				rowSelectLabel.setIcon(sameVersionIcon[indentationLevel]);
                				rowSelectLabel.setToolTipText("Select this item for deletion.");
                			}
                		} else if (softDownloadWait) {
                			rowSelectLabel.setIcon(waitUpdateIcon[indentationLevel]);
                		} else {
                			if (this.isSelectedForUpdate()) {
                				rowSelectLabel.setIcon(checkBoxFullIcon[indentationLevel]);
                				rowSelectLabel.setToolTipText("Unselect this item from install list.");
                			} else {
                				rowSelectLabel.setIcon(checkBoxEmptyIcon[indentationLevel]);
                				rowSelectLabel.setToolTipText("Select this item for install.");
                			}
                		}
                	} else {
                		rowSelectLabel.setIcon(deniedVersionIcon[indentationLevel]);
                		rowSelectLabel.setToolTipText("This pack is not supported.");
                	}
                }
            }

            return obj;
        }
        
        /**
         * The status icon builders each return either the warning icon or an empty placeholder of
         * the same size, so the icons line up in the same slots on every row.
         */
        private JLabel createDeprecatedStatusIcon() {
            JLabel lbl;
            if (this.isComponent() && isDeprecated) {
                lbl = new JLabel(packDeprecatedIcon);
            } else {
                lbl = new JLabel(emptyStatusIcon);
            }
            return lbl;
        }

        private JLabel createUnsupportedStatusIcon() {
            JLabel lbl;
            if (this.isComponent() && isCubeMXUnsupported) {
                lbl = new JLabel(cubeMXUnsupportedIcon);
            } else {
                lbl = new JLabel(emptyStatusIcon);
            }
            return lbl;
        }

        private JLabel createMade4SSTM32StatusIcon() {
            JLabel lbl;
            if (this.isComponent() && isMade4STM32) {
                lbl = new JLabel(smallMade4Stm32Icon);
            } else {
                lbl = new JLabel(emptyStatusIcon);
            }
            return lbl;
        }

        private JLabel createIconDependenciesStatus() {
            JLabel lbl;
            if (this.isComponent() && isMissingDependencies) {
                lbl = new JLabel(packDependenciesIcon);
            } else {
                lbl = new JLabel(emptyStatusIcon);
            }
            return lbl;
        }

        
        
        /**
         * Example: deprecated "1.2.0" with replacement "X.Pack" gives "This pack is deprecated
         * since:1.2.0.<br>It is replaced with the pack : X.Pack.<br><br>"; header rows give an
         * empty string.
         */
        private String buildDeprecatedStatusTooltip() {
            StringBuilder toolTip = new StringBuilder();
            if (this.isComponent() && isDeprecated) {
                toolTip.append("This pack is deprecated since:");
                toolTip.append(newComponent.getPackDeprecated());
                toolTip.append(".<br>");
                String replacement = newComponent.getPackReplacement();
                if (!replacement.isEmpty()) {
                    toolTip.append("It is replaced with the pack : ");
                    toolTip.append(replacement);
                    toolTip.append(".<br>");
                }
                toolTip.append("<br>");
            }
            return toolTip.toString();
        }
        
        /**
         * Lists each missing dependency as an entry built by PackageDependency inside an HTML
         * list.
         */
        private String buildDependenciesStatusTooltip() {
            StringBuilder toolTipString = new StringBuilder();
            if (this.isComponent() && isMissingDependencies) {
                toolTipString.append("This pack is missing the following required packs:<ul>");
                for (PackageDependency packDependency : newComponent.getMissingPackageDependencyList()) {
                    toolTipString.append(packDependency.buildDependencyNameListEntry());
                }
                toolTipString.append("</ul><br>");
            }
            return toolTipString.toString();
        }
        
        /**
         * Example: min "6.0.0" and max "6.2.0" give "…compatible with STM32CubeMX from 6.0.0 up to
         * 6.2.0."; equal bounds give a single version, and empty bounds omit the second sentence.
         * An updaterType of 5 names STM32CubeIDE and converts both bounds with Utils.
         */
        private String buildUnsupportedStatusTooltip() {
            StringBuilder toolTip = new StringBuilder();
            if (this.isComponent() && isCubeMXUnsupported) {
                String minCompatibleVersion = newComponent.getMxCompatibelMinVersion();
                String maxCompatibleVersion = newComponent.getMxCompatibelMaxVersion();
                String toolName;
                if (NewObjectManagerPanel.this.updaterType == 5) {
                    toolName = "STM32CubeIDE";
                    maxCompatibleVersion    = Utils.getCubeIdeVersionFromCubeMXversion(maxCompatibleVersion);
                    minCompatibleVersion    = Utils.getCubeIdeVersionFromCubeMXversion(minCompatibleVersion);
                } else {
                    toolName = "STM32CubeMX";
                }
                toolTip.append("This version of the pack is not compatible with the current version of ");
                toolTip.append(toolName);
                if ((!minCompatibleVersion.isEmpty()) || (!maxCompatibleVersion.isEmpty()) ) {
                    toolTip.append(".<br>It is compatible with ");
                    toolTip.append(toolName);
                    if (minCompatibleVersion.equals(maxCompatibleVersion)) {
                        toolTip.append(" " + minCompatibleVersion);
                    } else {
                        if (!minCompatibleVersion.isEmpty()) {
                            toolTip.append(" from ");
                            toolTip.append(minCompatibleVersion);
                        }
                        if (!maxCompatibleVersion.isEmpty()) {
                            toolTip.append(" up to ");
                            toolTip.append(maxCompatibleVersion);
                        }
                    }
                }
                toolTip.append(".<br><br>");
            }
            return toolTip.toString();
        }
        
        
        private String buildMade4Stm32StatusTooltip() {
            StringBuilder toolTip = new StringBuilder();
            if (this.isComponent() && isMade4STM32) {
                String made4STM32Version = newComponent.getFlagValue("Made4STM32");
                if (made4STM32Version.isEmpty()) {
                    toolTip.append("This pack is granted with Label <b>MadeForSTM32</b>.<br><br>");
                } else {
                    toolTip.append("This pack is granted with Label <b>MadeForSTM32</b> version <b>");
                    toolTip.append(made4STM32Version);
                    toolTip.append(".</b><br><br>");
                }
            }
            return toolTip.toString();
        }

        
        /**
         * Joins the incompatibility, dependency and deprecation parts in that order and wraps them
         * in a titled HTML block only when at least one part is non-empty; otherwise the tooltip
         * text is empty.
         */
        private String buildStatusTooltip() {
            StringBuilder toolTipString = new StringBuilder();
            toolTipString.append(buildUnsupportedStatusTooltip());
            toolTipString.append(buildDependenciesStatusTooltip());
            toolTipString.append(buildDeprecatedStatusTooltip());
            if (toolTipString.length()  >   0) {
                toolTipString.insert(0, "<html><b>Pack Status</b><br><br>");
                toolTipString.append("</html>");
            }

            return toolTipString.toString();
        }
        
        /**
         * Adds three icon slots in a fixed order (incompatible, missing dependencies, deprecated)
         * to match the order of the tooltip sections.
         */
        private JPanel buildIconStatusPanel() {
            JPanel statusPanel = new JPanel();
            statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.LINE_AXIS));
            statusPanel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
            statusPanel.setAlignmentY(JLabel.CENTER_ALIGNMENT);
            statusPanel.add(createUnsupportedStatusIcon());
            statusPanel.add(createIconDependenciesStatus());
            statusPanel.add(createDeprecatedStatusIcon());
            statusPanel.setToolTipText(this.buildStatusTooltip());

            return statusPanel;
        }
        
        
        

        /**
         * Build a panel with Description (name and signature) with proper column alignment
         * @param rowIndex
         * @return Object JPanel
         */
        private JPanel commentDescription(int rowIndex) {
            String commentText  = "";
            String releaseName  = "";
            String detail       = "";

            if (this.isSoftConfig()) {
                Software softConfig = newSoftware;
                if (softConfig != null) {
                    commentText = softConfig.getPackLabel();
                    detail = softConfig.getReleaseSize();
                }
            } else {
                if (this.isFirmware()) {
                    Firmware firmware = newFirmware;
                    if (firmware != null) {                        
                        releaseName = firmware.getPackLabel();
                        // Size shown only when something would be downloaded. Bit 0 of the
                        // download type shows the release size; if bit 1 is also set (type 3),
                        // release and patch bytes are added and formatted, e.g. 1000 + 500 bytes
                        // go to HumanReadableSize(1500). Type 2 shows the patch size alone.
                        if (!sameRelease && (newFirmware!=null)) {
                            if (((firmware.getDownLoadType() & 1) == 1)) {
                                detail = firmware.getReleaseSize();
                                if (((firmware.getDownLoadType() & 2) == 2)) {
                                    float compSize  =   firmware.getReleaseSizeBytes();
                                    compSize        +=  firmware.getPatchSizeBytes();
                                    detail          = Utils.HumanReadableSize(compSize);
                                }
                            } else {
                                detail          = firmware.getPatchSize();
                            }
                        }
                        if (!detail.isEmpty()) {
                            commentText = releaseName + " (Size : " + detail + ")";
                        } else {
                            commentText = releaseName;
                        }
                    }
                } else if (this.isComponent()) {
                    PackComponent packComponent   = newComponent;
                    if (packComponent != null) {
                        releaseName = packComponent.getPackLabel();
                        if (!sameRelease && (newComponent!=null)) {
                            if (((packComponent.getDownLoadType() & 1) == 1)) {
                                detail = packComponent.getReleaseSize();
                                if (((packComponent.getDownLoadType() & 2) == 2)) {
                                    float compSize  =   packComponent.getReleaseSizeBytes();
                                    compSize        +=  packComponent.getPatchSizeBytes();
                                    // A zero combined size keeps the release size string instead
                                    // of formatting zero bytes.
                                    if (compSize!=0) {
                                        detail = Utils.HumanReadableSize(compSize);
                                    }
                                }
                            } else {
                                detail = packComponent.getPatchSize();
                            }
                        }
                        if (!detail.isEmpty()) {
                            commentText = releaseName + " (Size : " + detail + ")";
                        } else {
                            commentText = releaseName;
                        }
                    }
                } else if (this.isString()) {
                   commentText  = buildStringDescriptionLabel();
                } else {
                    log.error("Unsupported row type");
                    commentText = "<html><b>" + commentLine + "</b><br></html>";
                }
            }

            // The description label is built on the first render and reused afterwards; a new
            // wrapping panel is still created on every call, and rows with empty text get an empty
            // panel.
            if (rowDescriptionLabel == null) {
                if (!commentText.isEmpty()) {
                    rowDescriptionLabel = new JLabel(commentText, SwingConstants.LEFT);
                    rowDescriptionLabel.setIconTextGap(5);
                }
            }

            JPanel retPanel = new JPanel();
            retPanel.setLayout(new BoxLayout(retPanel, BoxLayout.LINE_AXIS));
            retPanel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
            retPanel.setAlignmentY(JLabel.CENTER_ALIGNMENT);
            if (rowDescriptionLabel != null) retPanel.add(rowDescriptionLabel);

            return retPanel;
        }

        /**
         * Build a String with proper column alignment
         * @param rowIndex int
         * @param columnIndex int
         * @return String
         */
        private String commentVersion(int rowIndex, int columnIndex) {
            // The version column shows the patch version when the item has a patch name, otherwise
            // the release version; the installed column reads the actual object and shows an empty
            // cell when nothing is installed.
            String retValue     = "";
            String releaseName  = "";
            String detail       = "";

            if (this.isSoftConfig()) {          // Test for Software
                Software softConfig;
                if (columnIndex == TABCOLUMN_ACTUAL_VALUE) {
                    softConfig  = actualSoftware;
                } else {
                    softConfig  = newSoftware;
                }
                if (softConfig    !=      null) {
                    if (!softConfig.getPatchName().isEmpty()) {
                        retValue    = softConfig.getPatchVersion();
                    } else {
                        retValue    = softConfig.getReleaseVersion();
                    }
                }
            } else {
                if (this.isFirmware()) {    // Test for Firmware
                    Firmware firmware;
                    if (columnIndex == TABCOLUMN_ACTUAL_VALUE) {
                        firmware  = actualFirmware;
                    } else {
                        firmware  = newFirmware;
                    }
                    if (firmware != null) {
                        if (!firmware.getPatchName().isEmpty()) {
                            releaseName = firmware.getPatchVersion();
                        } else {
                            releaseName = firmware.getReleaseVersion();
                        }
                        if (!detail.isEmpty()) {
                            retValue = releaseName + " (Size : " + detail + ")";
                        } else {
                            retValue = releaseName;
                        }
                    }
                } else if (this.isComponent()) {    // Test for PackComponent
                    PackComponent packComponent;
                    if (columnIndex == TABCOLUMN_ACTUAL_VALUE) {
                        packComponent  = actualComponent;
                    } else {
                        packComponent  = newComponent;
                    }
                    if (packComponent != null) {
                        if (!packComponent.getPatchName().isEmpty()) {
                            releaseName = packComponent.getPatchVersion();
                        } else {
                            releaseName = packComponent.getReleaseVersion();
                        }
                        if (!detail.isEmpty()) {
                            retValue = releaseName + " (Size : " + detail + ")";
                        } else {
                            retValue = releaseName;
                        }
                    }
                } 
            }

            return retValue;
        }
    }   // NewLibTableRow

    /**
     * Table model over the same row objects as the panel's list. Besides serving cell values, it
     * answers the selection queries used by the panel's getters, and its isCellEditable is the
     * click handler for the table.
     */
    private class NewLibTabModel extends AbstractTableModel {
        private static final long serialVersionUID = 3617551654209020559L;

        private List<NewLibTableRow>     newLibModelRowList;
        private String[] columnNames = {
                TABHEADER_EMPTY,
                TABHEADER_STATUS,
                TABHEADER_DESCRIPTION,
                TABHEADER_ACTUAL_VERSION,
                TABHEADER_NEW_VERSION
        };

        private NewLibTabModel() {
            this.newLibModelRowList       = new ArrayList<>();
        }
        
        @Override
        public int getRowCount() { 
            return newLibModelRowList.size(); 
        }

        @Override
        public int getColumnCount() { return TABCOLUMN_WIDTH; }

        @Override
        public String getColumnName(int columnIndex) {
            return columnNames[columnIndex];     // Display the tree header's name
        }

        /**
         * Return a value managed like a table
         * @param rowIndex int,
         * @param columnIndex int
         * @return
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {

            // Returns null for an index past the end, which can happen while the list is being
            // replaced.
            if  (rowIndex   <   newLibModelRowList.size()) {
                return newLibModelRowList.get(rowIndex).getValueAt(rowIndex, columnIndex);
            }
            return null;
        }

        /**
         * Method to add all list naming this list row table
         */
        public void addAll(List<NewLibTableRow> newLibTableRows) {
            // The list is replaced and the change fired on the event dispatch thread, and the call
            // waits for it to finish. The caller must not be on that thread, because invokeAndWait
            // throws an Error there.
            final List<NewLibTableRow> localList = newLibTableRows;

            try {
                //Run this one into EDT waiting it is finished
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        newLibModelRowList.clear();
                        try {
                            newLibModelRowList.addAll(localList);
                        } catch (Exception ex) {
                            log.error("Unexpected Exception "+ex.getMessage());
                        }

                        try {
                            fireTableDataChanged(); 
                        } catch (Exception ex) {
                            log.error("Unexpected Exception "+ex.getMessage());
                        }
                    }
                });
            } catch (Exception ex) {
                log.error("Unexpected exception in model addALL"+ex.getMessage());
            }
        }

        /**
         * Get list of objects selected for install
         * @return
         */
        public List<Object> getSelectedList() {
            // Header rows never report a selection, so the list holds only Software, Firmware and
            // PackComponent objects, in table order.
            List<Object> selectedList   = new ArrayList<>();

            for (NewLibTableRow loopNewLibTabRow : newLibModelRowList) {
                if (loopNewLibTabRow.isSelectedForUpdate()) {
                    selectedList.add(loopNewLibTabRow.getSelectedObjectForInstall());
                }
            }
            return selectedList;
        }
        
        
        
        /**
         * Get list of component to remove
         * @return
         */
        public List<Object> getRemoveSelectionList()  {
            List<Object> selectedObjectList = new ArrayList<>();
            for (NewLibTableRow loopNewLibTabRow : newLibModelRowList) {
                if (loopNewLibTabRow.isSelectedForRemove()) {
                    Object obj = loopNewLibTabRow.getSelectedObjectForRemove();
                    if (obj!=null){
                        selectedObjectList.add(obj);
                    }
                }
            }
            return selectedObjectList;
        }

        /**
         * Get Name and Path of item to remove
         * @return
         */
        public List<List<String>> getRemoveSelectionNamePathList()  {
            List<List<String>> selectedPathList = new ArrayList<>();

            for (NewLibTableRow loopNewLibTabRow : newLibModelRowList) {
                if (loopNewLibTabRow.isSelectedForRemove()) {
                    selectedPathList.add(loopNewLibTabRow.getSelectedObjectNamePathForRemove());
                }
            }
            return selectedPathList;
        }

        /**
         * Return true if at least one element is selected
         * @return
         */
        public boolean isAtLeastOneSelected() {
            // Stops at the first selected row; an empty model returns false. The two methods below
            // use the same early-exit scan.
            boolean found = false;
            int index = 0;
            int size = newLibModelRowList.size();
            while(!found && (index < size)) {
                if (newLibModelRowList.get(index++).isSelectedForUpdate()) {
                    found = true;
                }
            }
            return found;
        }

        /**
         * Return true if at least one element is selected to remove
         * @return
         */
        public boolean isAtLeastOneRemoved() {
            boolean found = false;
            int index = 0;
            int size = newLibModelRowList.size();
            while(!found && (index < size)) {
                if (newLibModelRowList.get(index++).isSelectedForRemove()) {
                    found = true;
                }
            }
            return found;
        }

        /**
         * Return true if at least one row is not a title row
         * @return
         */
        public boolean isAtleastOneActive() {
            boolean found = false;
            int index = 0;
            int size = newLibModelRowList.size();
            while(!found && (index < size)) {
                if (!newLibModelRowList.get(index++).isString()) {
                    found = true;
                }
            }
            return found;
        }

        /**
         * Seems to be the best method to prevent edition
         */
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // JTable asks this for each click on a cell, with model row and column indices. The
            // method uses the call to show the row's notes, handle clicks on the selection icon
            // and remember the highlighted row. It returns false so the table never opens an
            // editor.
            boolean retStatus = false;
            CardLayout cl;

            cl = (CardLayout)cardsPanel.getLayout();

            if (rowIndex < newLibModelRowList.size()) {
                NewLibTableRow libTableRow=newLibModelRowList.get(rowIndex);

                    List<String> noteList=libTableRow.getNotes();
                    // One note goes to the HTML card if it is a file URL, otherwise as plain text
                    // to the text card. Two notes fill the Release tab (first) and Patch tab
                    // (second). Any other count, such as a header without a pack reference, clears
                    // the text card.
                    switch(noteList.size()) {
                    case 1:     // Only one area
                        if (noteList.get(0).startsWith("file:/")) {
                            try {
                                URL noteUrl=new URL(noteList.get(0));
                                HTMLEditorKit kit = new HTMLEditorKit();
                                // A new HTML kit is set before each page load so the pane renders
                                // HTML, and the body rule applies the panel's text color and font
                                // size.
                                updateHtmlEditor.setEditorKit(kit);
                                StyleSheet styleSheet = kit.getStyleSheet();
                                styleSheet.addRule("body {color:"+STGraphicChart.BlackTypo.getHexaColor()+"; font-family:dialog; font:"+FONTSIZE+"px}");
                                updateHtmlEditor.setPage(noteUrl);
                                cl.show( cardsPanel, TEXTAREA_VIEWHTML );
                            } catch (IOException clException) {
                                log.error("Technical Note display Error : "+clException.getMessage());
                                updateTextArea.selectAll();
                                updateTextArea.replaceSelection("");
                                updateTextArea.setCaretPosition(0);
                                cl.show( cardsPanel, TEXTAREA_VIEWTEXT );
                            }
                        } else {
                            updateTextArea.selectAll();
                            updateTextArea.replaceSelection(noteList.get(0));
                            updateTextArea.setCaretPosition(0);
                            cl.show( cardsPanel, TEXTAREA_VIEWTEXT );
                        }
                        break;

                    case 2:     // Two windows for release and patch
                        if (noteList.get(0).startsWith("file:/")) {
                            try {
                                URL noteUrl = new URL(noteList.get(0));
                                HTMLEditorKit kit = new HTMLEditorKit();
                                updateTabReleaseEditor.setEditorKit(kit);
                                StyleSheet styleSheet = kit.getStyleSheet();
                                styleSheet.addRule("body {color:"+STGraphicChart.BlackTypo.getHexaColor()+"; font-family:dialog; font:"+FONTSIZE+"px}");
                                updateTabReleaseEditor.setPage(noteUrl);
                            } catch (IOException clException) {
                                // JEditorPane ignores replaceSelection while it is not editable,
                                // so the pane is made editable just long enough to replace its
                                // text.
                                updateTabReleaseEditor.setEditable(true);
                                updateTabReleaseEditor.selectAll();
                                updateTabReleaseEditor.replaceSelection(" ");
                                updateTabReleaseEditor.setCaretPosition(0);
                                updateTabReleaseEditor.setEditable(false);
                            }
                        } else {
                            updateTabReleaseEditor.setEditable(true);
                            updateTabReleaseEditor.selectAll();
                            updateTabReleaseEditor.replaceSelection(noteList.get(0));
                            updateTabReleaseEditor.setCaretPosition(0);
                            updateTabReleaseEditor.setEditable(false);
                        }

                        if (noteList.get(1).startsWith("file:/")) {
                            try {
                                URL noteUrl=new URL(noteList.get(1));
                                
                                HTMLEditorKit kitPatch = new HTMLEditorKit();
                                updateTabPatchEditor.setEditorKit(kitPatch);
                                StyleSheet styleSheetPatch = kitPatch.getStyleSheet();
                                styleSheetPatch.addRule("body {color:"+STGraphicChart.BlackTypo.getHexaColor()+"; font-family:dialog; font:"+FONTSIZE+"px}");
                                updateTabPatchEditor.setPage(noteUrl);
                            } catch (IOException clException) {
                                updateTabPatchEditor.setEditable(true);
                                updateTabPatchEditor.selectAll();
                                updateTabPatchEditor.replaceSelection(" ");
                                updateTabPatchEditor.setCaretPosition(0);
                                updateTabPatchEditor.setEditable(false);
                            }
                        } else {
                            updateTabPatchEditor.setEditable(true);
                            updateTabPatchEditor.selectAll();
                            updateTabPatchEditor.replaceSelection(noteList.get(1));
                            updateTabPatchEditor.setCaretPosition(0);
                            updateTabPatchEditor.setEditable(false);
                        }
                        // Index 1 is the Release tab, since Patch was added first in
                        // defineWindowsFields.
                        updateTabPanel.setSelectedIndex(1);
                        cl.show( cardsPanel, TEXTAREA_VIEWTABS );
                        break;

                    default:
                        updateTextArea.selectAll();
                        updateTextArea.replaceSelection("");
                        updateTextArea.setCaretPosition(0);
                        cl.show( cardsPanel, TEXTAREA_VIEWTEXT );
                        break;
                    }

                    if (columnIndex == TABCOLUMN_ICON) {
                        // Only the x of view column 0 is used, as the left edge from which
                        // mouseManage measures the icon area.
                        Rectangle currentCellPos=newLibTable.getCellRect(rowIndex, 0, false);
                        switch(libTableRow.mouseManage(newLibTable.getMousePosition(), currentCellPos.x)) {
                        case ROW_ACTION_UPDATE:
                            fireTableRowsUpdated(rowIndex, rowIndex);
                            // The old value "" never equals a Boolean, so both events fire on
                            // every selection change, even when the boolean did not change.
                            callerSignal.firePropertyChange("NewObject_AtLeastOneSelected", "", Boolean.valueOf(newLibTableModel.isAtLeastOneSelected()));
                            callerSignal.firePropertyChange("NewObject_AtLeastOneRemoveSelected", "", Boolean.valueOf(newLibTableModel.isAtLeastOneRemoved()));
                            break;

                        case ROW_ACTION_CHANGE_INDENT:
                            // Re-installing the same filter makes the sorter re-evaluate every row
                            // after a header's expanded state changed.
                            newLibTableSorter.setRowFilter(hideFilter);
                            break;

                        default:
                            // Do nothing
                            break;
                        }
                    }
                    // The model index is converted to a view index because getRowColor compares
                    // view rows.
                    selectedRow = newLibTable.convertRowIndexToView(rowIndex);
            }
            return retStatus;
        }

        /**
         * Return true if the row is visible
         * @param rowIndex
         * @return
         */
        public boolean isVisible(Integer rowIndex) {
            boolean visible = true;
            // Indices outside the list count as visible, so hideFilter never hides an unknown row.
            if (rowIndex < newLibModelRowList.size()) {
                visible = newLibModelRowList.get(rowIndex).isVisible();
            }
            return visible;
        }

        /**
         * Collapse or expand the table
         * @param collapse
         */
        public void collapseExpandTableView(boolean collapse)  {
            // The filter is removed before the flags change and installed again afterwards, so
            // visibility is recomputed once for the new states.
            newLibTableSorter.setRowFilter(null);
            for (NewLibTableRow loopNewLibTabRow : newLibModelRowList) {
                if (loopNewLibTabRow.isString()) {
                    loopNewLibTabRow.setDeploy(!collapse);
                }
            }
            newLibTableSorter.setRowFilter(hideFilter);
        }
    }   // NewLibTabModel

    /**
     * Header renderer applying a horizontal alignment to the default header renderer
     */
    private class HeaderAlignmentCellRenderer implements TableCellRenderer {
        private int alignment = SwingConstants.LEFT;   // By default, left
        public HeaderAlignmentCellRenderer( int alignment) {
            this.alignment = alignment;
        }
        @Override
        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Wraps the table header's default renderer, which is shared, so the alignment is set
            // again on every call.
            TableCellRenderer renderer = table.getTableHeader().getDefaultRenderer();
            JLabel label = (JLabel) renderer.getTableCellRendererComponent(table, value,isSelected, hasFocus, row, column);
            label.setHorizontalAlignment(alignment);
            return label;
        }
    }   // HeaderAlignmentCellRenderer

    private class NewLibCellRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // String cells are drawn by this renderer, and version columns (compared by model
            // index) are centered. JLabel and JPanel cells are returned as they are, after being
            // made opaque with the row color so selection highlighting does not blend in.
            Color lineColor=getRowColor(row);
            setBackground(lineColor);   // Prevent mix color
            if( value instanceof String ) {
                setText((String)value);
                if ((table.convertColumnIndexToModel(column) == TABCOLUMN_ACTUAL_VALUE) || (table.convertColumnIndexToModel(column) == TABCOLUMN_NEW_VALUE))
                    setHorizontalAlignment(SwingConstants.CENTER);
                return this;
            } else if (value instanceof JLabel) {
                JLabel label = (JLabel) value;
                label.setOpaque(true);
                label.setBackground(lineColor);
                return label;
            } else if (value instanceof JPanel) {
                JPanel panel = (JPanel) value;
                panel.setOpaque(true);
                panel.setBackground(lineColor);
                return panel;
            }
            return this;
        }

    }   // NewLibCellRenderer

}
