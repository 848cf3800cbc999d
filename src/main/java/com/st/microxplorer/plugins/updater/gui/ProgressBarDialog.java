package com.st.microxplorer.plugins.updater.gui;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

/**
 * Progress bar dialog that support multiple progress bars
 */
public class ProgressBarDialog extends JDialog
							implements GuiConstants, ActionListener, PropertyChangeListener {

	/**
	 * class logger
	 */
	final static Logger log = Logger.getLogger(ProgressBarDialog.class.getName());

	private static final long serialVersionUID = -3955943559496940495L;

	private static final int PROGRESS_BAR_DIALOG_WIDTH = STGuiConst.resizeInt(400);
	
	private static final int PROGRESS_BAR_DIALOG_HEIGHT = STGuiConst.resizeInt(220);

	private static final int PROGRESS_BAR_PREF_HEIGHT = 14;

	private static final int TOP = 6;
	private static final int LEFT = 10;
	private static final int BOTTOM = 10;
	private static final int RIGHT = 10;
	
	private Frame parentFrame;
	
	private ArrayList<JLabel> checkingLabelList;

	private ArrayList<JProgressBar> checkingProgressBarList;

	private JButton cancelButton;

	private JButton okButton;

	private PropertyChangeSupport callerSignal;
	
	
	private GridBagConstraints constraints;
	private int rowId;

	/**
	 * class constructor
	 * @param parent object that call this class
	 * @param parentFrame parent windows
	 * @param windowsIcon windows icon to use
	 */
	public ProgressBarDialog(Object parent, Frame parentFrame, Image windowsIcon ) {
		// The dialog starts modeless; the two-argument startProgressBar may make it modal later.
		super(parentFrame,"",false);
		setIconImage(windowsIcon);
		
		this.parentFrame = parentFrame;

		//Initialisation of the checking lists that are used to update the informations on the windows
		checkingLabelList = new ArrayList<JLabel>();
		checkingProgressBarList = new ArrayList<JProgressBar>();
		
		//Saves the parent in order to be able to fires events when pressing on the button of the dialog
		callerSignal =  new PropertyChangeSupport(this);
		// The parent must implement PropertyChangeListener or this cast throws. It gets
		// "Dialog_OkButton" or "Dialog_CancelButton", always with old value false and new value
		// true.
		callerSignal.addPropertyChangeListener((PropertyChangeListener) parent);
		
		//Only buttons can close the panel as it requires to update some variables
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// Field initializers run before the constructor body, so closeWindow is already set here.
		addWindowListener(closeWindow);

		//Define the fields of the windows
		defineWindowsFields();
		
		//Resize the windows and the widgets according to size
		resize();
	}
	
	/**
	 * Initialize the status of the windows when it is started
	 * @param title dialog windows title
	 * @param progressBarTitle first progress bar title
	 */
	public void initProgressBar(String title, String progressBarTitle )
	{
		// Both buttons start disabled, so a window close is ignored until Cancel is enabled by an
		// event.
		if (calledOffEventThread(() -> initProgressBar(title, progressBarTitle))) return;
		setTitle(title);
		setBackground(STGraphicChart.getWhiteBackgroundColor());
		
		//The first progress bar is indeterminate, the second one is hidden
		checkingLabelList.get(TOP_PROGRESS_BAR).setText(progressBarTitle);
		checkingProgressBarList.get(TOP_PROGRESS_BAR).setIndeterminate(true);
		checkingLabelList.get(BOTTOM_PROGRESS_BAR).setVisible(false);
		checkingProgressBarList.get(BOTTOM_PROGRESS_BAR).setVisible(false);
		
		
		//Disabled the buttons
		okButton.setEnabled(false);
		cancelButton.setEnabled(false);		
	}
	
	/**
	 * Initialize the value and then make the windows visible
	 * @param parent component relative to which the dialog is placed
	 * @param title dialog's windows title
	 * @param progressBarTitle first progress bar title
	 */
	public void startProgressBar(Component parent, String title, String progressBarTitle ){
		if (calledOffEventThread(() -> startProgressBar(parent, title, progressBarTitle))) return;

		// This is already on the event thread here, so initProgressBar runs directly.
		initProgressBar(title,progressBarTitle);
		if(parent!=null) setLocationRelativeTo(parent);
		setVisible(true);
		toFront();
	}

	/**
	 * Start the progress dialog
	 * if the "setModal" is true, blocked all other windows that are present
	 * @param parent frame to use to paint the dialog
	 * @param setModal modal type (True = popup,False = dialog)
	 */
	public void startProgressBar(Component parent, boolean setModal){
		if (calledOffEventThread(() -> startProgressBar(parent, setModal))) return;
		
		if(parent!=null) setLocationRelativeTo(parent);
		setModal( setModal );
		// show() does not pass through the setVisible override; that override only matters when
		// hiding.
		show();
	}



	/*
	(non-Javadoc)
	 * @see java.awt.Window#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		// Hiding resets modality and always-on-top, so each show starts modeless unless
		// startProgressBar(Component, boolean) sets it again.
		if( visible == false && isModal() )
			setModal(false);
		
		if( visible == false && isAlwaysOnTop() )
			setAlwaysOnTop(false);
		
		super.setVisible(visible);
	}
	
	/**
	 * Swing components are changed on the event thread only: from another thread, the action runs there and the caller
	 * waits for it (a modal dialog returns once hidden)
	 * @param action the call to make on the event thread
	 * @return true when called from another thread, the action is then done
	 */
	private static boolean calledOffEventThread(Runnable action) {
		// Swing components are touched on the event thread only. On that thread this returns false
		// and the caller goes on. The lambda re-enters the same public method there, so the check
		// passes and the body runs once.
		if (SwingUtilities.isEventDispatchThread()) return false;
		try {
			// This blocks the calling thread until the action ends. For a modal show() or a
			// message dialog, that is until the window is closed.
			SwingUtilities.invokeAndWait(action);
		} catch (InvocationTargetException e) {
			// The cause is logged, and the calling thread gets no exception.
			log.error("Progress bar dialog update failed", e.getCause());
		} catch (InterruptedException e) {
			log.error("Unexpectedly interrupted" + e.getMessage());
			// The interrupt flag is restored. The action may not have run, but true is still
			// returned, so the caller skips its own body.
			Thread.currentThread().interrupt();
		}
		// True means the caller must return without running its own body.
		return true;
	}

	/**
	 * Resize all the fields in order to have the correct size that does not depend on the display
	 */
	public void resize()
	{
		Dimension prefSize;
		
		//General resize
		this.setPreferredSize(new Dimension(PROGRESS_BAR_DIALOG_WIDTH,PROGRESS_BAR_DIALOG_HEIGHT));
		this.setSize(PROGRESS_BAR_DIALOG_WIDTH,PROGRESS_BAR_DIALOG_HEIGHT);
		setLocationRelativeTo(parentFrame);
		setResizable(false);

		//Label size
		prefSize = new Dimension(PROGRESS_BAR_DIALOG_WIDTH,STGuiConst.resizeInt(PROGRESS_BAR_PREF_HEIGHT));
		
		// The bound 2 matches the two label and bar pairs created in defineWindowsFields, which
		// must run before this method.
		for( int counter =  0 ; counter <2 ; counter++ )
		{
			checkingLabelList.get(counter).setMinimumSize(prefSize);
			checkingLabelList.get(counter).setMaximumSize(prefSize);
			checkingLabelList.get(counter).setPreferredSize(prefSize);
		}
	}


	/*
	(non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (calledOffEventThread(() -> propertyChange(event))) return;

		int number = 0 ;
		String title = "";
		String sentence = "";
		
		//To work, it is mandatory to have Field ID that matches the label id array
		if( event.getOldValue() instanceof Integer ) number = (Integer)event.getOldValue();
		
		// The old value picks the row (0 = top pair, 1 = bottom pair), and a non-Integer means row
		// 0. An index of 2 or more drops the whole event, even for events that never use the row.
		if( number < checkingLabelList.size() )
		{
			switch( event.getPropertyName() )
			{
				case "Dialog_SetText":
					if( event.getNewValue() instanceof String )
					{
						JLabel checkLabel = checkingLabelList.get(number);
						checkLabel.setForeground(STGraphicChart.BlackFG.getColor());
						checkLabel.setText((String)event.getNewValue());
						checkLabel.setToolTipText((String)event.getNewValue());
					}
					break;
				
				case "Dialog_SetErrorText":
					if( event.getNewValue() instanceof String )
					{
						JLabel checkLabel = checkingLabelList.get(number);
						checkLabel.setForeground(STGraphicChart.Fuchsia.getColor());
						checkLabel.setText((String)event.getNewValue());
						checkLabel.setToolTipText((String)event.getNewValue());
					}
					break;

				case "Dialog_SetErrorDialog":
					// Here the old value carries the title, not a row, so number stayed 0 and the
					// size check above passed.
					if( event.getOldValue() instanceof String  )
						title = (String)event.getOldValue();
					
					if( event.getNewValue() instanceof String )
						sentence = (String)event.getNewValue();
					
					// This blocks until dismissed. A sender on another thread waits too, through
					// invokeAndWait.
					JOptionPane.showMessageDialog(this, sentence, title, JOptionPane.ERROR_MESSAGE);
					break;
					
				case "Dialog_SetInfoDialog":
					if( event.getOldValue() instanceof String  )
						title = (String)event.getOldValue();
					
					if( event.getNewValue() instanceof String )
						sentence = (String)event.getNewValue();
					
					JOptionPane.showMessageDialog(this, sentence, title, JOptionPane.INFORMATION_MESSAGE );
					break;

				case "Dialog_SetInde":
					if( event.getNewValue() instanceof Boolean )
					{
						JProgressBar progressBar = checkingProgressBarList.get(number);
						progressBar.setIndeterminate((Boolean)event.getNewValue());
					}
					break;
					
				case "Dialog_SetProgress":
					if( event.getNewValue() instanceof Integer )
					{
						JProgressBar progressBar = checkingProgressBarList.get(number);
						progressBar.setMinimumSize(new Dimension(PROGRESS_BAR_DIALOG_WIDTH,STGuiConst.resizeInt(PROGRESS_BAR_PREF_HEIGHT)));
						progressBar.setMaximumSize(new Dimension(PROGRESS_BAR_DIALOG_WIDTH,STGuiConst.resizeInt(PROGRESS_BAR_PREF_HEIGHT)));
						progressBar.setPreferredSize(new Dimension(PROGRESS_BAR_DIALOG_WIDTH,STGuiConst.resizeInt(PROGRESS_BAR_PREF_HEIGHT)));
					
						// An indeterminate bar does not show its value, so it is switched off
						// first. The bar's range is 0 to 100, set in defineWindowsFields.
						if( progressBar.isIndeterminate() ) progressBar.setIndeterminate(false);
						progressBar.setValue((Integer) event.getNewValue());
					}
					break;

					
				case "Dialog_SetProgressText":
					if( event.getNewValue() instanceof String )
					{
						JProgressBar progressBar = checkingProgressBarList.get(number);
						progressBar.setMinimumSize(new Dimension(PROGRESS_BAR_DIALOG_WIDTH,STGuiConst.resizeInt(PROGRESS_BAR_PREF_HEIGHT)));
						progressBar.setMaximumSize(new Dimension(PROGRESS_BAR_DIALOG_WIDTH,STGuiConst.resizeInt(PROGRESS_BAR_PREF_HEIGHT)));
						progressBar.setPreferredSize(new Dimension(PROGRESS_BAR_DIALOG_WIDTH,STGuiConst.resizeInt(PROGRESS_BAR_PREF_HEIGHT)));

						sentence = (String)event.getNewValue();
						// An empty string hides the painted text instead of painting an empty one.
						if( !sentence.isEmpty() )
						{
							if( ! progressBar.isStringPainted() )
								progressBar.setStringPainted(true);
							progressBar.setString( sentence );
						}
						else
							progressBar.setStringPainted(false);
					}
					break;
					
				case "Dialog_SetProgressVisible":
					if( event.getNewValue() instanceof Boolean )
					{
						checkingLabelList.get(number).setVisible((Boolean)event.getNewValue());
						checkingProgressBarList.get(number).setVisible((Boolean)event.getNewValue());
					}
					break;

				case "Dialog_SetOkButton":
					if( event.getNewValue() instanceof Boolean )
					{
						boolean setting = (boolean)event.getNewValue();
						okButton.setEnabled(setting);
						// Enabling OK always disables Cancel and raises the dialog; disabling OK
						// leaves Cancel as it was.
						if( setting )
						{
							cancelButton.setEnabled(false);
							toFront();
						}
					}
					break;
					
				case "Dialog_PressOkButton":
					// This acts like a click on OK whether or not the button is enabled.
					if( event.getNewValue() instanceof Boolean )
						if( (Boolean) event.getNewValue() == true )
						{
							callerSignal.firePropertyChange("Dialog_OkButton", false, true);
							setVisible(false);
						}
					break;
					
				case "Dialog_SetCancelButton":
					if( event.getNewValue() instanceof Boolean )
						cancelButton.setEnabled((Boolean)event.getNewValue());
					break;
					
				case "Dialog_SetVisible":
					// This goes through the overridden setVisible, so hiding also clears modal and
					// always-on-top.
					if( event.getNewValue() instanceof Boolean )
						setVisible((Boolean)event.getNewValue());
					break;
					
				case "Dialog_SetFocus":
					if(this.isVisible())
						toFront();
					break;
					
				default:
					break;
			}
		}
	}
	
  /**
   * Fires the cancel event and hides the dialog when the window is closed while cancel is enabled
   */
  private WindowAdapter closeWindow = new WindowAdapter()
  {
      @Override
	public void windowClosing(WindowEvent event)
      {
    	  // The listener is added before defineWindowsFields creates the buttons, hence the null
    	  // check. A close is ignored while Cancel is disabled.
    	  if( cancelButton!=null )
    	  {
    		  if( cancelButton.isEnabled()  )
    		  {
	      		callerSignal.firePropertyChange("Dialog_CancelButton", false, true);
	      		setVisible(false);
    		  }
    	  }
      }
  };
	
	/*
	(non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed( ActionEvent actionEvent )
	{
		// Manage action generated by the OK and Cancel buttons
		String actionName = actionEvent.getActionCommand();
		log.debug("Action performed : " + actionName);

		//Select the action according to the name of the action command
		switch (actionName){
			case "Cancel":
				callerSignal.firePropertyChange("Dialog_CancelButton", false, true);
				setVisible(false);
				break;
			case "OK":
				callerSignal.firePropertyChange("Dialog_OkButton", false, true);
				setVisible(false);
				break;
			default: break;
		}
	}

	
	/**
	 * Define the fields that will be shown on the windows
	 */
	private void defineWindowsFields(){ 
		GridBagLayout gridLayout;
		
		//Init the top panel grid bag
		gridLayout = new GridBagLayout();
		constraints = new GridBagConstraints();
		rowId = 0;
		// The anchor set here stays for the progress bars, since their branch in setConstraint
		// does not set it.
		constraints.anchor=GridBagConstraints.LINE_START;
		constraints.gridx=0;
		
		// Panel used for all the windows fields
		JPanel topPanel = new JPanel(gridLayout);
		JPanel mainManel = new JPanel( new BorderLayout());
		mainManel.add(topPanel, BorderLayout.PAGE_START);
		
		// There are always exactly two rows of label and bar, indexed by TOP_PROGRESS_BAR and
		// BOTTOM_PROGRESS_BAR. Each setConstraint call takes the next grid row: label 0, bar 1,
		// label 2, bar 3.
		for( int counter = 0 ; counter <2 ; counter++ )
		{
			//Add label dynamic label that display the status
			JLabel label = new JLabel();
			setConstraint(label);
			topPanel.add(label,constraints);
			checkingLabelList.add(label);
	
			//Add progress bar
			constraints.weighty = 0;
			// Constraints are one shared object and are copied at each add, so values set here
			// only affect components added later.
			constraints.insets = new Insets(STGuiConst.resizeInt(1), 0, 0, 0);
			JProgressBar progressBar = new JProgressBar();
			progressBar.setMinimum(0);
			progressBar.setMaximum(100);
			setConstraint(progressBar);
			topPanel.add(progressBar,constraints);
	
			constraints.weighty = 0;
			// These insets apply to the next label, leaving a gap between the two pairs. The first
			// label keeps the default zero insets.
			constraints.insets = new Insets(STGuiConst.resizeInt(8), 0, 0, 0);
			checkingProgressBarList.add(progressBar);
		}
		
		//Panel used for displaying buttons
		JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING,0,0));
		bottomPanel.setBorder(BorderFactory.createEmptyBorder());
		
		//OK button
		okButton = new JButton();
		okButton.setText("OK");
		okButton.setSize(new Dimension(Button_WidthCte,Button_HeightCte));
		okButton.setPreferredSize(new Dimension(Button_WidthCte,Button_HeightCte));
		okButton.setActionCommand("OK");
		okButton.addActionListener(this);
		okButton.setEnabled(false);
		bottomPanel.add(okButton);
		
		// Adds space between buttons 
		bottomPanel.add(Box.createRigidArea(new Dimension(STGuiConst.resizeInt(20), 0)));
		
		cancelButton = new JButton();
		cancelButton.setText("Cancel");
		cancelButton.setSize(new Dimension(Button_WidthCte,Button_HeightCte));
		cancelButton.setPreferredSize(new Dimension(Button_WidthCte,Button_HeightCte));
		cancelButton.setActionCommand("Cancel");
		cancelButton.addActionListener(this);
		cancelButton.setEnabled(false);
		bottomPanel.add(cancelButton);
		
		//Adds the bottom panel and the main panel
		mainManel.setBorder(BorderFactory.createEmptyBorder(TOP, LEFT, BOTTOM, RIGHT));
		mainManel.add(bottomPanel, BorderLayout.PAGE_END);
		add( mainManel, BorderLayout.CENTER  );
		
		//Reset the second progress bar as it is not always used
		checkingLabelList.get(BOTTOM_PROGRESS_BAR).setVisible(false);
		checkingProgressBarList.get(BOTTOM_PROGRESS_BAR).setVisible(false);
	}

	
	/**
	 * Allows to set all the constraint according to the description of the label object
	 * @param componentType object on which the constraint is applied
	 */
	public void setConstraint(Component componentType){
	
		if(componentType instanceof JTextArea){
			constraints.gridy=rowId;
			constraints.anchor=GridBagConstraints.LINE_START;
			constraints.weightx=0;
			constraints.ipady=0;
		}
	
		if(componentType instanceof JLabel){
			constraints.gridy=rowId;
			constraints.anchor=GridBagConstraints.LINE_START;
			constraints.weightx=0;
			constraints.ipady=STGuiConst.resizeInt(PROGRESS_BAR_PREF_HEIGHT);
		}
		
		// The fill set here is never reset, so the second label is also added with horizontal
		// fill.
		if(componentType instanceof JProgressBar){
			constraints.gridy=rowId;
			constraints.fill=GridBagConstraints.HORIZONTAL;
			constraints.weightx=1;
			constraints.ipady=STGuiConst.resizeInt(PROGRESS_BAR_PREF_HEIGHT);
		}
		
		// Every call moves to a new row, so each component gets its own row. Calling this without
		// adding the component leaves an empty row.
		rowId=rowId+1;
	}

}
