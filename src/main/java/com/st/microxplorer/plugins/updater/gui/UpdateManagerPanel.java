/*
 * Builds the table of installed items with an available update and a notes pane under it.
 * startCheckUpdate lets ComputerFile compare itself with the server file, then turns software, MCU
 * package and pack results, filtered by kind, into rows. Each row holds its target object, an
 * update bit, a download type and the cell texts. addRow drops rows outside the mask for the
 * application type and duplicates, and ORs the bits of kept rows into updateStatus. The table
 * model reads the shared row list, and ticking column 0 sends Update_AtLeastOneSelected to the
 * parent. Selecting a row shows its release note, and getSelectedList marks the ticked targets for
 * the install step.
 */
package com.st.microxplorer.plugins.updater.gui;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.updater.util.UserPreferencesManager;
import com.st.microxplorer.plugins.updater.util.Utils;
import com.st.microxplorer.plugins.updater.xml.ComputerFile;
import com.st.microxplorer.plugins.updater.xml.Firmware;
import com.st.microxplorer.plugins.updater.xml.Note;
import com.st.microxplorer.plugins.updater.xml.PackComponent;
import com.st.microxplorer.plugins.updater.xml.Software;
import com.st.microxplorer.plugins.updater.xml.UpdaterFile;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

/**
 * List of the installed items that have an update (release or patch), shown in the Check Update Manager.
 * The user ticks the items to install; the parent gets Update_AtLeastOneSelected on each change.
 */
public class UpdateManagerPanel extends JPanel implements GuiConstants {

	final static Logger log = Logger.getLogger(UpdateManagerPanel.class.getName());

	private static final long serialVersionUID = 7853960247425109186L;

	private static final String[] COLUMN_NAMES = { "", "Description", "Installed Version", "Available Version", "Update", "Size" };
	private static final String NO_NOTE = "No Technical Informations available";

	/**
	 * Kind filter: "SW", "FW", "TP", or empty for all kinds.
	 */
	private String typeFilter;
	/**
	 * Chooses the display mask and the software name shown in the rows.
	 */
	private int updaterType;
	/**
	 * OR of the update bits of the listed rows; reset by each check.
	 */
	private int updateStatus = 0;
	/**
	 * Passed to getUpdaterPath on each check; the result is the base folder of the release note
	 * pages.
	 */
	private String updaterPathName = "";
	/**
	 * Shared by the builders, the table model and getSelectedList; a row's index is its model row.
	 */
	private List<UpdateRow> rowList = new ArrayList<UpdateRow>();

	private PropertyChangeSupport callerSignal;
	private UpdateTableModel tableModel;
	private JTable updateTable;
	private JEditorPane detailsEditor;

	/**
	 * class constructor
	 * @param parent listener of the selection events (UpdateManagerDialog)
	 * @param typeFilter "SW", "FW", "TP" or "" for all
	 * @param updaterType type of application using the updater
	 */
	public UpdateManagerPanel(Object parent, String typeFilter, int updaterType) {
		super(new GridBagLayout());
		this.typeFilter = typeFilter;
		this.updaterType = updaterType;

		callerSignal = new PropertyChangeSupport(this);
		// The parent is cast to PropertyChangeListener, so any other type fails here with
		// ClassCastException.
		callerSignal.addPropertyChangeListener((PropertyChangeListener) parent);

		tableModel = new UpdateTableModel();
		updateTable = new JTable(tableModel);
		updateTable.setRowHeight(Field_HeightCte);
		updateTable.setShowVerticalLines(false);
		updateTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		updateTable.setSelectionBackground(STGraphicChart.LightBlueForGenericBoxes.getColor());
		updateTable.getTableHeader().setReorderingAllowed(false);
		// Column 0 holds only the tick box, so its width is capped.
		updateTable.getColumnModel().getColumn(0).setMaxWidth(Icon_WidthCte * 3);
		updateTable.getColumnModel().getColumn(1).setPreferredWidth(Field_LargeWidthCte * 2);
		updateTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				// Intermediate events are skipped while the selection is still changing, so a note
				// loads once per choice.
				if (!event.getValueIsAdjusting()) {
					showDetails(updateTable.getSelectedRow());
				}
			}
		});
		STScrollPane tableView = new STScrollPane(updateTable);
		tableView.setBorder(new EtchedBorder());

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(0, 5, 0, 5);
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		// Weights of 70 and 30 share extra height between the table and the notes pane in that
		// ratio.
		c.weighty = 70;
		add(tableView, c);

		JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		labelPanel.add(new JLabel(Label_TechnicalDescriptionCte));
		c.gridy = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0;
		add(labelPanel, c);

		detailsEditor = new JEditorPane();
		detailsEditor.setEditable(false);
		STScrollPane detailsView = new STScrollPane(detailsEditor);
		detailsView.setBorder(new EtchedBorder());
		detailsView.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		detailsView.setPreferredSize(new Dimension(Field_LargeWidthCte, Field_HeightCte * 3));
		JPanel detailsPanel = new JPanel(new BorderLayout());
		detailsPanel.add(detailsView, BorderLayout.CENTER);
		c.gridy = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 30;
		add(detailsPanel, c);
	}

	/**
	 * Compare the installed items with the server definition and fill the list
	 * @param userPreferencesMgr user preferences
	 * @param computerFile installed items
	 * @param updaterFile server definition
	 */
	public void startCheckUpdate(UserPreferencesManager userPreferencesMgr, ComputerFile computerFile, UpdaterFile updaterFile) {
		updaterPathName = userPreferencesMgr.getUpdaterPath(updaterPathName);
		// A repeated check starts from an empty list and no update bits.
		rowList.clear();
		updateStatus = 0;

		// Must run before the builders, which read the update bits and update targets that this
		// call sets on the installed items.
		computerFile.checkUpdate(updaterFile);

		// An empty filter adds all three kinds; for example "FW" adds only MCU package rows.
		if (typeFilter.isEmpty() || typeFilter.equals("SW")) {
			// A soft copy state of 1 means a downloaded software is waiting, so no software row is
			// offered.
			addSoftwareRows(computerFile.getSoftware(), userPreferencesMgr.getSoftCopyState() == 1);
		}
		if (typeFilter.isEmpty() || typeFilter.equals("FW")) {
			addFirmwareRows(computerFile);
		}
		if (typeFilter.isEmpty() || typeFilter.equals("TP")) {
			addThirdPartyRows(computerFile);
		}

		tableModel.fireTableDataChanged();
		// The old selection index is no longer valid after the refill, so the notes pane is
		// cleared.
		showDetails(-1);
	}

	/**
	 * @return the update bits of the listed items (0x01/0x10 software, 0x04/0x20 MCU package, 0x08 packs)
	 */
	public int getUpdateStatus() {
		return updateStatus;
	}

	/**
	 * @return the ticked items, marked for update with their download type
	 */
	public List<Object> getSelectedList() {
		// As a side effect, each ticked target gets the selected flag and the row's download type;
		// unticked targets are not reset here.
		List<Object> selectedList = new ArrayList<Object>();
		for (UpdateRow row : rowList) {
			if (row.selected) {
				if (row.target instanceof Firmware) {
					((Firmware) row.target).setSelectedForUpdate(true);
					((Firmware) row.target).setDownloadType(row.downloadType);
				} else if (row.target instanceof PackComponent) {
					((PackComponent) row.target).setSelectedForUpdate(true);
					((PackComponent) row.target).setDownloadType(row.downloadType);
				} else if (row.target instanceof Software) {
					((Software) row.target).setSelectedForUpdate(true);
					((Software) row.target).setDownloadType(row.downloadType);
				}
				selectedList.add(row.target);
			}
		}
		return selectedList;
	}

	/**
	 * Mask of the update bits shown for this kind of application (same as the dialog title)
	 */
	private int getDisplayMask() {
		// Types 2 and 5 keep 0x6c, so MCU package release (0x04) and patch (0x20) and packs (0x08)
		// are shown; types 3 and 4 keep software release (0x01) and patch (0x10); any other type
		// keeps all bits. For example, a firmware row with bit 0x04 under type 3 gives 0x04 & 0x11
		// = 0 and is dropped.
		switch (updaterType) {
		case 2:
		case 5:
			return 0x6c;
		case 3:
		case 4:
			return 0x11;
		default:
			return 0xff;
		}
	}

	private void addRow(UpdateRow row) {
		// A masked row is neither listed nor added to updateStatus.
		if ((row.statusBit & getDisplayMask()) == 0) {
			return;
		}
		for (UpdateRow existing : rowList) {
			// Duplicates are found by the same target object and the same download type, so two
			// installed entries that point to one update target give a single row.
			if (existing.target == row.target && existing.downloadType == row.downloadType) {
				return;
			}
		}
		rowList.add(row);
		updateStatus |= row.statusBit;
	}

	private void addSoftwareRows(Software software, boolean softwareDownloadWait) {
		// Nothing to propose while a downloaded software waits for its installation
		if (software == null || softwareDownloadWait) {
			return;
		}
		String name = Utils.getApplicationSoftwareName(updaterType);
		// The installed column shows the patch version when a patch is installed, else the release
		// version.
		String installed = software.getPatchName().isEmpty() ? software.getReleaseVersion() : software.getPatchVersion();
		// A release update takes precedence; a patch row is built only when the release bit is
		// clear. Download type 1 marks a release and 2 a patch.
		if ((software.getCheckUpdate() & 0x01) != 0) {
			Software target = software.getReleaseUpdateSoftware();
			addRow(new UpdateRow(target, 0x01, 1, name, installed, target.getReleaseVersion(), "Release", target.getReleaseSize(), target.getNote()));
		} else if ((software.getCheckUpdate() & 0x10) != 0) {
			Software target = software.getPatchUpdateSoftware();
			addRow(new UpdateRow(target, 0x10, 2, name, installed, target.getPatchVersion(), "Patch", target.getPatchSize(), target.getNote()));
		}
	}

	private void addFirmwareRows(ComputerFile computerFile) {
		List<Firmware> installedList = computerFile.getFirmwareList();
		for (Firmware firmware : installedList) {
			String name = Comment_PackTypeFwPackageLeadingCte + firmware.getFamily() + Comment_PackTypeFwPackageTrailingCte;
			String installed = firmware.getPatchName().isEmpty() ? firmware.getReleaseVersion() : firmware.getPatchVersion();

			// Unlike software, one firmware can give both a release row and a patch row.
			if ((firmware.getCheckUpdate() & 0x04) != 0) {
				Firmware target = firmware.getReleaseUpdateFirmware();
				// The release is skipped when another installed entry already has that release
				// name; the empty patch name turns off the patch comparison.
				if (!isFirmwareInstalled(installedList, target.getReleaseName(), "")) {
					// A release target that carries a patch gets download type 3 and shows its
					// patch version as available; otherwise it gets type 1 and its release
					// version.
					boolean withPatch = !target.getPatchName().isEmpty();
					addRow(new UpdateRow(target, 0x04, withPatch ? 3 : 1, name, installed,
							withPatch ? target.getPatchVersion() : target.getReleaseVersion(), "Release", target.getReleaseSize(), target.getNote()));
				}
			}
			if ((firmware.getCheckUpdate() & 0x20) != 0) {
				Firmware target = firmware.getPatchUpdateFirmware();
				// The patch is skipped when any installed entry already has that patch name.
				if (!isFirmwareInstalled(installedList, "", target.getPatchName())) {
					addRow(new UpdateRow(target, 0x20, 2, name, installed, target.getPatchVersion(), "Patch", target.getPatchSize(), target.getNote()));
				}
			}
		}
	}

	private boolean isFirmwareInstalled(List<Firmware> installedList, String releaseName, String patchName) {
		for (Firmware firmware : installedList) {
			if ((!releaseName.isEmpty() && releaseName.equals(firmware.getReleaseName()))
					|| (!patchName.isEmpty() && patchName.equals(firmware.getPatchName()))) {
				return true;
			}
		}
		return false;
	}

	private void addThirdPartyRows(ComputerFile computerFile) {
		for (int index = 0; index < computerFile.sizeOfThirdPartyList(); index++) {
			PackComponent pack = computerFile.getThirdParty(index);
			if ((pack.getCheckUpdate() & 0x08) != 0) {
				PackComponent target = pack.getReleaseUpdateComponent();
				// The update is skipped when its target pack is already in the installed list.
				if (computerFile.getThirdParty(target) == null) {
					String installed = pack.getPatchName().isEmpty() ? pack.getReleaseVersion() : pack.getPatchVersion();
					// A pack target with a patch gets download type 2 and shows the patch version
					// and size, while its kind stays "Release".
					boolean withPatch = !target.getPatchName().isEmpty();
					addRow(new UpdateRow(target, 0x08, withPatch ? 2 : 1, target.getPackVendor() + "." + target.getPackName(), installed,
							withPatch ? target.getPatchVersion() : target.getReleaseVersion(), "Release",
							withPatch ? target.getPatchSize() : target.getReleaseSize(), target.getNote()));
				}
			}
		}
	}

	/**
	 * Show the release notes of a row: the html page when it was downloaded, else its name
	 * @param viewRow selected table row, -1 for none
	 */
	private void showDetails(int viewRow) {
		// Content type and text are reset each time, so a page shown for the previous row does not
		// remain.
		detailsEditor.setContentType("text/plain");
		detailsEditor.setText("");
		// -1, sent after a refill or when nothing is selected, leaves the pane empty.
		if (viewRow < 0 || viewRow >= rowList.size()) {
			return;
		}
		// Maps the view index to a model index; the two are the same when the table has no row
		// sorter.
		UpdateRow row = rowList.get(updateTable.convertRowIndexToModel(viewRow));
		String noteName = "";
		if (row.note != null) {
			// A patch row uses its patch note when one is named and falls back to the release note
			// otherwise.
			noteName = row.kind.equals("Patch") && !row.note.getPatch().isEmpty() ? row.note.getPatch() : row.note.getRelease();
		}
		if (noteName.isEmpty()) {
			detailsEditor.setText(NO_NOTE);
			return;
		}
		// For example, updaterPathName "/u" and note "n.html" give "/u/html/n.html".
		File noteFile = new File(updaterPathName + "/html/" + noteName);
		try {
			// A note that was not downloaded shows only its name, and a failure in setPage logs
			// the error and also shows the name.
			if (noteFile.isFile()) {
				detailsEditor.setPage(noteFile.toURI().toURL());
			} else {
				detailsEditor.setText(noteName);
			}
		} catch (Exception ex) {
			log.error("Technical Note display Error : " + ex.getMessage());
			detailsEditor.setText(noteName);
		}
	}

	/**
	 * One item that can be updated
	 */
	private static class UpdateRow {
		/**
		 * The Firmware, PackComponent or Software object that getSelectedList marks for update.
		 */
		private Object target;
		private int statusBit;
		/**
		 * Values set by the builders: 1 release, 2 patch or pack with patch, 3 firmware release
		 * that carries a patch.
		 */
		private int downloadType;
		private String[] cells;
		private String kind;
		private Note note;
		private boolean selected = false;

		private UpdateRow(Object target, int statusBit, int downloadType, String name, String installed, String available,
				String kind, String size, Note note) {
			this.target = target;
			this.statusBit = statusBit;
			this.downloadType = downloadType;
			this.kind = kind;
			this.note = note;
			// Same order as COLUMN_NAMES after the tick column.
			this.cells = new String[] { name, installed, available, kind, size };
		}
	}

	private class UpdateTableModel extends AbstractTableModel {

		private static final long serialVersionUID = -4718436285390726413L;

		@Override
		public int getRowCount() {
			return rowList.size();
		}

		@Override
		public int getColumnCount() {
			return COLUMN_NAMES.length;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return column == 0 ? Boolean.class : String.class;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Only the tick column can be edited, and only while the panel is enabled.
			return column == 0 && UpdateManagerPanel.this.isEnabled();
		}

		@Override
		public Object getValueAt(int row, int column) {
			UpdateRow updateRow = rowList.get(row);
			// Column 0 returns the tick state, and column n returns cells[n - 1].
			return column == 0 ? Boolean.valueOf(updateRow.selected) : updateRow.cells[column - 1];
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			if (column == 0 && value instanceof Boolean) {
				rowList.get(row).selected = (Boolean) value;
				fireTableCellUpdated(row, column);
				// Every row is scanned, so unticking one row still reports true while another
				// stays ticked.
				boolean atLeastOne = false;
				for (UpdateRow updateRow : rowList) {
					atLeastOne |= updateRow.selected;
				}
				// The old value "" never equals a Boolean, so the event is sent on every tick
				// change.
				callerSignal.firePropertyChange("Update_AtLeastOneSelected", "", Boolean.valueOf(atLeastOne));
			}
		}
	}
}
