/*
 * A modal Swing dialog that lists the schema check issues of a pack description file, or a single
 * message, under the pack's name. The constructors build three panels once: an icon with the pack
 * name and a header, a read-only text area in a scroll pane, and an Ok button. Each
 * displayPdscErrors call replaces the text, sets the name label, packs the dialog and shows it on
 * the event dispatch thread. The Ok button and the window's close box both go through
 * makeDialogNotVisible, which resets the repeat-show guard that makeDialogVisible installs.
 */
package com.st.microxplorer.plugins.updater.gui;

import com.st.components.pdscmanager.xml.PdscSchemaCheckerResult;
import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

public class PdscErrorDialog extends JDialog implements ActionListener,GuiConstants, PropertyChangeListener, IPdscErrorDisplay{

	/**
	 * Logger 
	 */
	private final static Logger LOGGER = Logger.getLogger(PdscErrorDialog.class.getName());
	
	private final static boolean COLOR_DEBUG=false;
	private final static String DLG_PDSC_ERRORS_HEADER="Pack description file ( pdsc ) contains the following issue(s) : ";
	private final static String DLG_PDSC_ERRORS_NEWLINE= "\n\r";
	private final static String DLG_PDSC_ERRORS_FATAL=" Fatals: ";
	private final static String DLG_PDSC_ERRORS_ERROR=" Errors: ";
	private final static String DLG_PDSC_ERRORS_WARNING=" Warnings:";
	private final static String DLG_PDSC_ERRORS_DASH=" - ";
	private final static String DLG_PDSC_NOERRORS_FOUND=" No Pdsc schema issues detected.";
	
	private final static String DLG_PDSC_TITLE="Pdsc schema issues";
	private final static String BUTTON_OK="Ok";
	//Pack name label 
	private JLabel packLabelName=new JLabel(" ");
	/**
	 * Counts componentShown events since the last makeDialogNotVisible, which resets it to zero; a
	 * value above 1 closes the dialog.
	 */
	private volatile int showcount = 0;

	/**
	 * Owner given to the constructor; the display methods center the dialog on it, and
	 * makeDialogVisible shows the dialog only while this component is visible.
	 */
	Component parentComponent;
	/**
	 * Both display overloads overwrite the whole content of this area, so it holds only the latest
	 * result.
	 */
	JTextArea listTextArea=new JTextArea();

	public PdscErrorDialog(JDialog parentDialog,Image windowsIcon) {
		super(parentDialog,DLG_PDSC_TITLE,true);
		initDialog(parentDialog,windowsIcon);
	}

	public PdscErrorDialog(Frame parentFrame,Image windowsIcon) {
		super(parentFrame,DLG_PDSC_TITLE,true);
		initDialog(parentFrame,windowsIcon);
	}

	/**
	 * Packs before any result is set, so the first display pack resizes to real content. Minimum
	 * size comes from the GuiConstants width and height, so later packs never shrink below it.
	 * With DO_NOTHING_ON_CLOSE, the title-bar close runs through the window listener and gets the
	 * same cleanup as Ok.
	 */
	private void initDialog(Component parentComponent,Image windowsIcon){
		if (windowsIcon!=null)
			this.setIconImage(windowsIcon);

		this.parentComponent = parentComponent;
		setMinimumSize(new Dimension(PDSC_ERROR_WIDTH,PDSC_ERROR_HEIGHT));
		defineWindowsFields();
		pack();

		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				LOGGER.debug("Windows Closed");
				makeDialogNotVisible();
			}
		});	

	}

	private JPanel buildNorthPanel() {

		final ImageIcon issueIcon=new ImageIcon(IconsList.ConfigIssue.getImage(STGuiConst.resizeInt(40)));
		int xPos = 0,yPos = 0 ;//Position in the grid
		JPanel northPanel=new JPanel();
		northPanel.setLayout( new GridBagLayout() );
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = yPos;
		gridBagConstraints.gridx = xPos;
		// The icon spans two rows so it sits beside both the pack name (row 0) and the header (row
		// 1), which share column 1.
		gridBagConstraints.gridheight=2;
		gridBagConstraints.insets = new Insets( 5, 5, 5, 5 );
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.weightx = 0.0; // default size
		gridBagConstraints.anchor=GridBagConstraints.BASELINE_LEADING;
		northPanel.add(new JLabel(issueIcon),gridBagConstraints);
		xPos++;
		gridBagConstraints.gridheight=1;
		gridBagConstraints.gridx = xPos;
		gridBagConstraints.gridy = yPos;
		northPanel.add(packLabelName,gridBagConstraints);
		yPos++;
		gridBagConstraints.gridx = xPos;
		gridBagConstraints.gridy = yPos;
		northPanel.add(new JLabel(DLG_PDSC_ERRORS_HEADER),gridBagConstraints);
		xPos++;
		gridBagConstraints.gridx = xPos;
		gridBagConstraints.gridy = yPos;
		// Glue in column 2 takes all spare width, keeping the labels pinned to the left instead of
		// centered.
		gridBagConstraints.weightx = 1.0; // stretch the label
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		northPanel.add(Box.createHorizontalGlue(),gridBagConstraints);

		return(northPanel);
	}

	private JPanel buildSouthPanel() {
		JPanel southPanel = new JPanel();
		southPanel.setLayout( new GridBagLayout() );
		JPanel buttonPanel = new JPanel();
		// One row, two columns, but only the Ok button is added.
		buttonPanel.setLayout( new GridLayout( 1, 2, 5, 5 ) );
		final GridBagConstraints gridConstraints = new GridBagConstraints();
		int index = 0;

		gridConstraints.gridy = 0;
		gridConstraints.gridx = index;
		gridConstraints.insets = new Insets( 5, 5, 5, 5 );
		gridConstraints.anchor = GridBagConstraints.CENTER;
		gridConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridConstraints.weightx = 1;
		// Glue in column 0 with weight 1 absorbs the free width, pushing the button panel in
		// column 1 to the right edge.
		southPanel.add(Box.createHorizontalGlue(),gridConstraints);

		JButton okButton = new JButton();
		okButton.setText(BUTTON_OK);
		okButton.setActionCommand(BUTTON_OK);
		okButton.addActionListener(this);
		okButton.setEnabled(true);
		buttonPanel.add( okButton );

		// Add OK button
		index++;
		gridConstraints.gridx = index;
		gridConstraints.fill = GridBagConstraints.NONE;
		gridConstraints.weightx = 0;
		southPanel.add( buttonPanel, gridConstraints );

		return( southPanel );
	}

	private void defineWindowsFields(){

		// A BorderLayout on the layered pane lets it act as a plain content pane: header north,
		// text center, button south.
		final JLayeredPane layerPanel = new JLayeredPane(); //Original Layer panel
		layerPanel.setLayout(new BorderLayout());
		layerPanel.add(buildNorthPanel(),BorderLayout.NORTH);
		layerPanel.add(buildPdscErrorPanel(),BorderLayout.CENTER);
		layerPanel.add(buildSouthPanel(),BorderLayout.SOUTH);
		this.validate();
		setContentPane(layerPanel);

	}

	private JPanel buildPdscErrorPanel() {
		JPanel pdscErrorPanel=new JPanel();
		
		pdscErrorPanel.setLayout(new BoxLayout(pdscErrorPanel,BoxLayout.Y_AXIS));
		listTextArea.setFont(this.getFont());
		listTextArea.setLineWrap( false );
		listTextArea.setWrapStyleWord( false );
		listTextArea.setEditable( false );
		// A fully transparent color plus setOpaque(false) lets the panel background show through;
		// a null highlighter means selections draw no highlight.
		listTextArea.setBackground(new Color(0,0,0,0)); 
		listTextArea.setOpaque(false);
		listTextArea.setHighlighter(null);
		// Same replace-all idiom the display methods use; it seeds the area with one space and
		// puts the caret at the start.
		listTextArea.selectAll();
		listTextArea.replaceSelection(" ");
		listTextArea.setCaretPosition(0);
		
		final STScrollPane scrolledText = new STScrollPane(listTextArea);
		scrolledText.setBorder(new EmptyBorder(0, 0, 0, 0));
		scrolledText.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrolledText.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Sets the initial 800x80 viewport; longer or wider text brings in scroll bars instead of
		// growing the dialog.
		scrolledText.setPreferredSize(new Dimension(800,80));
		scrolledText.setAlignmentX(Component.LEFT_ALIGNMENT);
		pdscErrorPanel.add(scrolledText);
		//need to add this label to be sure the scrollPane is on top of the textField 
		pdscErrorPanel.add(new JLabel(" "));
		

		return pdscErrorPanel;
	}


	/**
	 * display Errors,Warnings in a dialog
	 * @param pdscSchemaCheckerResult
	 * @param packName
	 */
	@Override
	public void displayPdscErrors(PdscSchemaCheckerResult pdscSchemaCheckerResult, String packName){
				// Sections come in the order fatal, error, warning, and an empty category adds
				// nothing. Example: 1 fatal "f" and 2 warnings "w1", "w2" give " Fatals: ", " -
				// f", a blank line, " Warnings:", " - w1", " - w2", a blank line, each line ended
				// by "\n\r". A null result or a zero total shows the no-issues line instead.
				StringBuilder packErrorList=new StringBuilder();
				if (pdscSchemaCheckerResult != null && pdscSchemaCheckerResult.getTotalErrorCount() > 0) {
					packErrorList.append(buildFatalErrorsList(pdscSchemaCheckerResult));
					packErrorList.append(buildErrorsList(pdscSchemaCheckerResult));
					packErrorList.append(buildWarningsErrorsList(pdscSchemaCheckerResult));
				} else {
					packErrorList.append(DLG_PDSC_NOERRORS_FOUND);
					packErrorList.append(DLG_PDSC_ERRORS_NEWLINE);
				}
	
				// Swaps the whole text, then moves the caret to 0 so the scroll pane shows the top
				// of the list.
				listTextArea.selectAll();
				listTextArea.replaceSelection(packErrorList.toString());
				listTextArea.setCaretPosition(0);
				packLabelName.setText(packName);
				if (parentComponent!=null){
					this.setLocationRelativeTo(parentComponent);
				}
				 // Repacks so the dialog fits the new text and label, still bounded below by the
				 // minimum size.
				 pack();	
				 this.toFront();
				// Because the dialog is modal, showing it blocks this call until the dialog is
				// hidden or disposed.
				makeDialogVisibleInEvtDispatcher();
	}

	@Override
	public void displayPdscErrors(String errorMesage, String packName) { 
		StringBuilder packErrorList=new StringBuilder();
		// A non-empty message is framed by newline separators; a null or empty one shows the
		// no-issues line. The remaining steps match the result overload.
		if (errorMesage != null && !errorMesage.isEmpty()) {
			packErrorList.append(DLG_PDSC_ERRORS_NEWLINE);
			packErrorList.append(errorMesage);
			packErrorList.append(DLG_PDSC_ERRORS_NEWLINE);
		} else {
			packErrorList.append(DLG_PDSC_ERRORS_NEWLINE);
			packErrorList.append(DLG_PDSC_NOERRORS_FOUND);
			packErrorList.append(DLG_PDSC_ERRORS_NEWLINE);
		}

		listTextArea.selectAll();
		listTextArea.replaceSelection(packErrorList.toString());
		listTextArea.setCaretPosition(0);
		packLabelName.setText(packName);
		if (parentComponent!=null){
			this.setLocationRelativeTo(parentComponent);
		}

		pack();	

		this.toFront();
		makeDialogVisibleInEvtDispatcher();

	}

	/**
	 * Returns an empty builder when the count is 0. Otherwise it emits the header line, one " -
	 * item" line per entry and a blank line. buildErrorsList and buildFatalErrorsList follow the
	 * same pattern.
	 */
	private StringBuilder buildWarningsErrorsList(PdscSchemaCheckerResult pdscSchemaCheckerResult) {
		StringBuilder warningsErrorList=new StringBuilder();
		if (pdscSchemaCheckerResult.getWarningCount()>0) {
			warningsErrorList.append(DLG_PDSC_ERRORS_WARNING);
			warningsErrorList.append(DLG_PDSC_ERRORS_NEWLINE);
			for (String pdscError:pdscSchemaCheckerResult.getWarningList()){
				warningsErrorList.append(DLG_PDSC_ERRORS_DASH);
				warningsErrorList.append(pdscError);
				warningsErrorList.append(DLG_PDSC_ERRORS_NEWLINE);
			}
			warningsErrorList.append(DLG_PDSC_ERRORS_NEWLINE);
		}
		return warningsErrorList;
	}

	private StringBuilder buildErrorsList(PdscSchemaCheckerResult pdscSchemaCheckerResult) {
		StringBuilder errorsList=new StringBuilder();
		if (pdscSchemaCheckerResult.getErrorCount()>0) {
			errorsList.append(DLG_PDSC_ERRORS_ERROR);
			errorsList.append((DLG_PDSC_ERRORS_NEWLINE));
			for (String pdscError:pdscSchemaCheckerResult.getErrorList()){
				errorsList.append(DLG_PDSC_ERRORS_DASH);
				errorsList.append(pdscError);
				errorsList.append(DLG_PDSC_ERRORS_NEWLINE);
			}
			errorsList.append(DLG_PDSC_ERRORS_NEWLINE);
		}
		return errorsList;
	}

	private StringBuilder buildFatalErrorsList(PdscSchemaCheckerResult pdscSchemaCheckerResult) {
		StringBuilder fatalErrorList=new StringBuilder();
		if (pdscSchemaCheckerResult.getfatalErrorCount()>0) {
			fatalErrorList.append(DLG_PDSC_ERRORS_FATAL);
			fatalErrorList.append((DLG_PDSC_ERRORS_NEWLINE));
			for (String pdscfatal:pdscSchemaCheckerResult.getFatalErrorList()){
				fatalErrorList.append(DLG_PDSC_ERRORS_DASH);
				fatalErrorList.append(pdscfatal);
				fatalErrorList.append(DLG_PDSC_ERRORS_NEWLINE);
			}
			fatalErrorList.append(DLG_PDSC_ERRORS_NEWLINE);
		}
		return fatalErrorList;
	}

	/**
	 * Handle Event
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		final String eventAction=event.getActionCommand();
		// Only the Ok command is handled; any other command is just logged at debug level.
		switch (eventAction){
		case BUTTON_OK:
			makeDialogNotVisible();
			break;
		default:
			LOGGER.debug("Unhandled actionEvent "+eventAction);
			break;
		}//end Switch
	}

	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		// Only the "PDSC_Dialog_SetFocus" property is acted on, and only while the dialog is
		// visible; other property names fall through with no effect.
		switch (event.getPropertyName()) {
		case "PDSC_Dialog_SetFocus":
			LOGGER.debug("Pdsc error getfocus event");
			if(this.isVisible()) this.toFront();
			break;
		}//end Switch     		
	}

	// Closes the dialog if it is shown again while already displayed
	private ComponentAdapter componentAdapter = new ComponentAdapter() {
		// Fires on each transition from hidden to shown. The first show after a reset brings the
		// count to 1 and is kept. A second show before any close brings it to 2, which exceeds 1
		// and closes the dialog.
		public void componentShown(ComponentEvent e) {
			
			showcount ++;
			
			if (showcount > 1) {
				LOGGER.debug("Close unexpected dialog");
				makeDialogNotVisible();
			}
			
		}
	};
	
	/**
	 *  make the dialog visible from the event dispatch thread
	 */
	private void makeDialogVisibleInEvtDispatcher() {
		LOGGER.debug("PDSC Error setVisible");

		try {
			// Off the event dispatch thread, invokeAndWait makes the caller wait until the modal
			// dialog closes. Any exception from the hand-off, such as an interrupt, is only
			// logged, and the dialog may then not appear.
			if (!SwingUtilities.isEventDispatchThread()) {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						makeDialogVisible();
					}
				});		
			} else {
				makeDialogVisible();
			}
		} catch (Exception ex) {
			LOGGER.debug("Unexpected exception in setVisible" + ex.getMessage());
		}
				
	}
	
	private void makeDialogVisible() {
		// If the parent is hidden, nothing happens: no listener is added and the dialog stays
		// invisible.
		if (parentComponent.isVisible()) {
			LOGGER.debug("Parent is visible");
			// The listener is attached just before showing, so this show's componentShown is
			// counted as the first.
			addComponentListener(componentAdapter);
			this.setVisible(true);
			
		}
	}


	private void makeDialogNotVisible() {
		// The listener is removed and the counter zeroed before hiding, so the next
		// makeDialogVisible starts again from 0. Dispose after hiding releases the window's native
		// resources.
		this.removeComponentListener(componentAdapter);
		showcount = 0;
		this.setVisible(false);
		this.dispose();
	}

}
