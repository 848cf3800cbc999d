/*
 * Lets the user edit a list of third party pack URLs in a table, checks each newly entered URL one
 * at a time and saves the accepted ones. Rows live in rowList, which the inner table model reads
 * and writes directly; checkedRow marks the single row waiting for a check result and, while set,
 * blocks editing, New, OK and Paste. setRowUrl fires USERTP_CHECK_ENTRY to the caller, and
 * propertyChange takes the numeric result from another thread and applies it on the Swing thread.
 * startCheckUserTp loads the saved list and shows the modal dialog; OK writes the file only when
 * something changed.
 */
package com.st.microxplorer.plugins.updater.gui;

import com.st.microxplorer.plugins.updater.xml.UpdaterFile;
import com.st.microxplorer.plugins.updater.xml.indexes.CmsisPackIndexFile;
import com.st.microxplorer.plugins.updater.xml.indexes.pindexes.Pdsc;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

/**
 * "User Defined Packs Manager": the user's list of pack index (.pidx) and pack description (.pdsc) URLs.
 * Each new URL is checked through UserTp_Check / UserTp_Result; OK writes the list to the user's .vidx file
 * and sends UserTp_Modified when it changed.
 */
public class UserTpManagerDialog extends JDialog implements GuiConstants, PropertyChangeListener {

	final static Logger log = Logger.getLogger(UserTpManagerDialog.class.getName());

	private static final long serialVersionUID = -2360815794720315418L;

	/**
	 * Folder of the user's index, with backslashes turned into forward slashes so plain string
	 * concatenation builds a consistent path.
	 */
	private final String userVidxPath = System.getProperty("user.home").replace("\\", "/") + "/.stm32cubemx/thirdparties/db/";
	private static final String USER_VIDX_FILE = "userThirdParties.vidx";

	/**
	 * Negative statuses are local states (placeholder, loaded from file, check pending); 0, 1 and
	 * 2 are the values a check returns and are stored as received.
	 */
	private static final int STATUS_NEW = -3;
	private static final int STATUS_SAVED = -2;
	private static final int STATUS_CHECKING = -1;
	private static final int STATUS_INVALID = 0;
	private static final int STATUS_VALID = 1;
	private static final int STATUS_SCHEMA = 2;

	private static final String[] COLUMN_NAMES = { "", "Url", "Status" };

	private UpdaterFile updaterFile;
	private PropertyChangeSupport callerSignal;
	private List<UrlRow> rowList = new ArrayList<UrlRow>();
	/**
	 * Only one check runs at a time: this is the row awaiting its result, null when idle.
	 */
	private UrlRow checkedRow = null;
	/**
	 * Set when a URL changes or a non-placeholder row is removed; OK writes the file only when
	 * this is true.
	 */
	private boolean modified = false;

	private UrlTableModel tableModel;
	private JTable urlTable;
	private JButton newButton;
	private JButton removeButton;
	private JButton okButton;

	/**
	 * class constructor
	 * @param caller listener of the dialog's events (NewLibManagerDialog)
	 * @param parentFrame parent window (may be null)
	 * @param windowsIcon windows icon
	 * @param updaterType type of application using the updater
	 * @param updaterFile server definition, for the URLs that ST already lists
	 */
	public UserTpManagerDialog(Object caller, Frame parentFrame, Image windowsIcon, int updaterType, UpdaterFile updaterFile) {
		super(parentFrame, USERTP_DLG_TITLE, true);
		setIconImage(windowsIcon);
		this.updaterFile = updaterFile;

		callerSignal = new PropertyChangeSupport(this);
		// The caller must be a PropertyChangeListener or this cast throws; it receives the check
		// requests and the modified notice.
		callerSignal.addPropertyChangeListener((PropertyChangeListener) caller);

		// Window closing is routed to closeDialog so that an open cell edit is cancelled before
		// hiding.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				closeDialog();
			}
		});

		tableModel = new UrlTableModel();
		urlTable = new JTable(tableModel);
		urlTable.setRowHeight(Field_HeightCte);
		urlTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		urlTable.getTableHeader().setReorderingAllowed(false);
		urlTable.getColumnModel().getColumn(0).setMaxWidth(Icon_WidthCte * 3);
		urlTable.getColumnModel().getColumn(1).setPreferredWidth(Combo_WidthCte * 2);
		urlTable.getColumnModel().getColumn(2).setPreferredWidth(Field_LargeWidthCte * 2);
		urlTable.addMouseListener(popupListener);
		STScrollPane tableView = new STScrollPane(urlTable);

		JPanel westPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, Field_SmallGapCte, 0));
		newButton = createButton(Button_AddTPIndexes, ToolTips_AddTPIndexes, newListener);
		westPanel.add(newButton);
		removeButton = createButton(Button_RemoveSelected, ToolTips_RemoveSelected, removeListener);
		westPanel.add(removeButton);

		JPanel eastPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING, Field_SmallGapCte, 0));
		okButton = createButton(Button_OkCte, null, okListener);
		eastPanel.add(okButton);
		eastPanel.add(createButton(Button_CancelCte, null, new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				closeDialog();
			}
		}));

		JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.setBorder(BorderFactory.createEmptyBorder(Field_MediumGapCte, 0, 0, 0));
		southPanel.add(westPanel, BorderLayout.WEST);
		southPanel.add(eastPanel, BorderLayout.EAST);

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(Border_VMarginCte, Border_HMarginCte, Border_VMarginCte, Border_HMarginCte));
		mainPanel.add(tableView, BorderLayout.CENTER);
		mainPanel.add(southPanel, BorderLayout.SOUTH);
		setContentPane(mainPanel);
		setSize(UpdaterSettings_Width * 3 / 2, UpdaterSettings_Height);
		setLocationRelativeTo(parentFrame);
	}

	private JButton createButton(String text, String toolTip, ActionListener listener) {
		JButton button = new JButton(text);
		button.setToolTipText(toolTip);
		button.setPreferredSize(new Dimension(Button_WidthCte, Button_HeightCte));
		button.addActionListener(listener);
		return button;
	}

	/**
	 * Load the user's list and show the dialog (modal)
	 */
	public void startCheckUserTp() {
		rowList.clear();
		modified = false;
		CmsisPackIndexFile userIndex = new CmsisPackIndexFile();
		// When the file cannot be read the list simply starts empty; loaded rows get STATUS_SAVED,
		// so they are kept on save without being checked again, index URLs first and pdsc URLs
		// after.
		if (userIndex.readFile(userVidxPath + USER_VIDX_FILE, 65535)) {
			for (String url : userIndex.getPackIndexUrlList()) {
				rowList.add(new UrlRow(url, STATUS_SAVED));
			}
			for (Pdsc pdsc : userIndex.getPdscIndexList(false)) {
				rowList.add(new UrlRow(pdsc.getFullUrl(), STATUS_SAVED));
			}
		}
		tableModel.fireTableDataChanged();
		updateButtons();
		// The dialog is modal, so this call blocks until OK or Cancel hides it.
		setVisible(true);
	}

	/**
	 * Result of a URL check (UserTp_Result, new value: 0 invalid, 1 valid, 2 unsupported pdsc schema); comes from a worker thread.
	 */
	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		if (event.getPropertyName().equals(USERTP_CHECK_RESULT) && event.getNewValue() instanceof Integer) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// A result arriving with no pending row is ignored; otherwise the raw number
					// becomes the status, so 2 shows the unsupported schema text.
					if (checkedRow != null) {
						checkedRow.status = (Integer) event.getNewValue();
						checkedRow = null;
						tableModel.fireTableDataChanged();
						updateButtons();
					}
				}
			});
		}
	}

	private void updateButtons() {
		boolean idle = (checkedRow == null);
		boolean removeSelected = false;
		// Remove is enabled only when the dialog is idle and at least one row is ticked.
		for (UrlRow row : rowList) {
			removeSelected |= row.removeSelected;
		}
		newButton.setEnabled(idle);
		okButton.setEnabled(idle);
		removeButton.setEnabled(idle && removeSelected);
	}

	/**
	 * Set the URL of a row and ask for its check
	 */
	private void setRowUrl(UrlRow row, String url) {
		url = url.trim();
		// Blank, unchanged or concurrent entries do nothing, and the row keeps its previous URL
		// because it is only updated further down.
		if (url.isEmpty() || url.equals(row.url) || checkedRow != null) {
			return;
		}
		// Comparison is exact after trimming, so URLs differing only in letter case count as
		// distinct.
		for (UrlRow other : rowList) {
			if (other != row && other.url.equals(url)) {
				JOptionPane.showMessageDialog(this, "This URL is already in the list.", USERTP_DLG_TITLE, JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		// URLs already present in the server definition's third party index list are refused as
		// well.
		if (updaterFile != null && updaterFile.getThirdPartyIndexUrlList().contains(url)) {
			JOptionPane.showMessageDialog(this, "This URL is already defined by STMicroelectronics.", USERTP_DLG_TITLE, JOptionPane.ERROR_MESSAGE);
			return;
		}
		row.url = url;
		row.status = STATUS_CHECKING;
		modified = true;
		// checkedRow is set before the request is fired, so the result, whenever it arrives, is
		// applied to this row.
		checkedRow = row;
		tableModel.fireTableDataChanged();
		updateButtons();
		callerSignal.firePropertyChange(USERTP_CHECK_ENTRY, "", url);
	}

	/**
	 * Hide the dialog without saving
	 */
	private void closeDialog() {
		if (urlTable.isEditing()) {
			urlTable.getCellEditor().cancelCellEditing();
		}
		// a check still running keeps its row: the next opening waits for its result
		setVisible(false);
	}

	/**
	 * Write the user's index file
	 * @return false if the file cannot be written
	 */
	private boolean saveUserIndex() {
		CmsisPackIndexFile userIndex = new CmsisPackIndexFile();
		for (UrlRow row : rowList) {
			// Only loaded rows and rows checked valid are written; placeholder and still-checking
			// rows are dropped, and invalid rows never get here because OK refuses them.
			if (row.status == STATUS_SAVED || row.status == STATUS_VALID) {
				// The type is chosen by extension: a name ending in .pidx, in any letter case, is
				// an index URL; anything else becomes a Pdsc entry built from the full URL.
				if (row.url.toLowerCase().endsWith(".pidx")) {
					userIndex.addPackIndexUrl(row.url);
				} else {
					userIndex.addPdsc(new Pdsc(row.url, ""));
				}
			}
		}
		new File(userVidxPath).mkdirs();
		return userIndex.createFile(userVidxPath + USER_VIDX_FILE);
	}

	private ActionListener newListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			// The new row holds placeholder text with STATUS_NEW; it is never saved, and removing
			// it does not mark the list modified.
			rowList.add(new UrlRow(ADD_USER_THIRDPARTY, STATUS_NEW));
			int row = rowList.size() - 1;
			tableModel.fireTableRowsInserted(row, row);
			// Editing starts at once on the URL column with the placeholder selected, so typing
			// replaces it.
			urlTable.editCellAt(row, 1);
			if (urlTable.getEditorComponent() instanceof JTextField) {
				((JTextField) urlTable.getEditorComponent()).selectAll();
				urlTable.getEditorComponent().requestFocusInWindow();
			}
		}
	};

	private ActionListener removeListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			// Rows are gathered first and removed afterwards, since removing inside the for-each
			// loop would throw ConcurrentModificationException.
			List<UrlRow> removedList = new ArrayList<UrlRow>();
			for (UrlRow row : rowList) {
				if (row.removeSelected) {
					removedList.add(row);
					// Removing only placeholder rows leaves modified unchanged, so the file is not
					// rewritten for them.
					modified |= (row.status != STATUS_NEW);
				}
			}
			rowList.removeAll(removedList);
			tableModel.fireTableDataChanged();
			updateButtons();
		}
	};

	private ActionListener okListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			if (urlTable.isEditing()) {
				// Committing the edit goes through setValueAt and setRowUrl, which may start a
				// check; OK then stops and has to be pressed again once the result is in.
				urlTable.getCellEditor().stopCellEditing();
				if (checkedRow != null) {
					return; // the edited URL is being checked
				}
			}
			for (UrlRow row : rowList) {
				if (row.status == STATUS_INVALID || row.status == STATUS_SCHEMA) {
					JOptionPane.showMessageDialog(UserTpManagerDialog.this, "Please correct or remove the invalid URLs.", USERTP_DLG_TITLE, JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			// Nothing changed: the dialog closes without writing and no USERTP_MODIFIED is sent.
			if (!modified) {
				setVisible(false);
			} else if (saveUserIndex()) {
				setVisible(false);
				// Sent only after a successful write; false to true are different values, so
				// PropertyChangeSupport always delivers it.
				callerSignal.firePropertyChange(USERTP_MODIFIED, false, true);
			} else {
				JOptionPane.showMessageDialog(UserTpManagerDialog.this, "Cannot write " + userVidxPath + USER_VIDX_FILE, USERTP_DLG_TITLE, JOptionPane.ERROR_MESSAGE);
			}
		}
	};

	/**
	 * Right click menu: copy or paste the URL of the row under the mouse
	 */
	private MouseAdapter popupListener = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent event) {
			showPopup(event);
		}

		@Override
		public void mouseReleased(MouseEvent event) {
			showPopup(event);
		}

		// isPopupTrigger is tested on both press and release because platforms raise the popup on
		// different ones.
		private void showPopup(MouseEvent event) {
			final int row = urlTable.rowAtPoint(event.getPoint());
			if (!event.isPopupTrigger() || row < 0) {
				return;
			}
			// The clicked row is selected and its index captured, so Copy and Paste act on that
			// row wherever the mouse goes next.
			urlTable.setRowSelectionInterval(row, row);
			JPopupMenu popup = new JPopupMenu();
			JMenuItem copyItem = new JMenuItem(USERTP_COPY);
			copyItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(rowList.get(row).url), null);
				}
			});
			popup.add(copyItem);
			JMenuItem pasteItem = new JMenuItem(USERTP_PASTE);
			// Paste is disabled while a check is pending, matching the guard in setRowUrl.
			pasteItem.setEnabled(checkedRow == null);
			pasteItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
						setRowUrl(rowList.get(row), text);
					} catch (Exception ex) {
						log.debug("Nothing to paste: " + ex.getMessage());
					}
				}
			});
			popup.add(pasteItem);
			popup.show(urlTable, event.getX(), event.getY());
		}
	};

	private static class UrlRow {
		private String url;
		private int status;
		private boolean removeSelected = false;

		private UrlRow(String url, int status) {
			this.url = url;
			this.status = status;
		}

		/**
		 * New and saved rows fall to the default case and show an empty status.
		 */
		private String getStatusText() {
			switch (status) {
			case STATUS_CHECKING:
				return "Checking ...";
			case STATUS_INVALID:
				return USERTP_INVALID_URL_ENTRY;
			case STATUS_VALID:
				return "Valid";
			case STATUS_SCHEMA:
				return USERTP_INVALID_PDSC_SCHEMA;
			default:
				return "";
			}
		}
	}

	private class UrlTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 4413893962618032071L;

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
			// Declaring Boolean makes JTable draw and edit column 0 as a check box.
			return column == 0 ? Boolean.class : String.class;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Neither the tick box nor the URL can be edited while a check is pending.
			return (column == 0 || column == 1) && checkedRow == null;
		}

		@Override
		public Object getValueAt(int row, int column) {
			UrlRow urlRow = rowList.get(row);
			switch (column) {
			case 0:
				return Boolean.valueOf(urlRow.removeSelected);
			case 1:
				return urlRow.url;
			default:
				return urlRow.getStatusText();
			}
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			if (column == 0 && value instanceof Boolean) {
				rowList.get(row).removeSelected = (Boolean) value;
				updateButtons();
			} else if (column == 1 && value instanceof String) {
				// The URL goes through setRowUrl, so a refused value leaves the row's URL as it
				// was.
				setRowUrl(rowList.get(row), (String) value);
			}
		}
	}
}
