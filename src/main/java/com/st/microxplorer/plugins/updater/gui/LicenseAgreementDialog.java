/*
 * Shows a modal dialog that asks the user to accept a license file and returns the choice as a
 * boolean. The constructors build three areas: a header, a center with two cards, and
 * Finish/Cancel buttons. One card shows the license in a read-only editor; the other shows a link
 * that opens the file with the desktop's default handler. isLicenseAgreementAccepted first resets
 * the selection to refusal and loads .txt or .rtf files into the editor. The mode then either
 * decides at once or shows the dialog and blocks until it is hidden. The radio buttons, the Finish
 * button's enabled state and the stored license file are shared between that call and the handlers
 * that close the dialog.
 */
package com.st.microxplorer.plugins.updater.gui;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.updater.engine.EngineConstants;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.EditorKit;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

import org.apache.log4j.Logger;

public class LicenseAgreementDialog extends JDialog 
  implements ActionListener, GuiConstants, ILicenseAgreementAcceptance, PropertyChangeListener, EngineConstants {

  private static final long serialVersionUID = 7687357116674705009L;

  private static final Logger LOGGER = Logger.getLogger(LicenseAgreementDialog.class.getName());

  private static final boolean COLOR_DEBUG= false;
  
  private static final String BUTTON_CANCEL = "Cancel";
  private static final String BUTTON_FINISH = "Finish";

  /**
   * Labels of the two mutually exclusive radio buttons. The selected one is read back as the
   * dialog's answer.
   */
  private static final String RADIO_ACCEPT_LABEL = "I accept the terms of this license agreement"; 
  private static final String RADIO_DENY_LABEL = "I do not accept the terms of this license agreement"; 

  /**
   * Action commands matched in actionPerformed to enable or disable Finish.
   */
  private static final String RADIO_ACCEPT_CMD = "I_ACCEPT"; 
  private static final String RADIO_DENY_CMD = "I_DENY"; 
  
  private static final String LICENSE_DIALOG_TITLE_LABEL = "License Agreement";
  private static final String LICENSE_READ_CAREFULLY_LABEL = "Please read and accept the following agreement carefully to finish the installation:";
  private static final String LICENSE_CLICK_HERE_LABEL = "Click here to open the license agreement";

  /**
   * Card names in cardsPanel: the editor view for loaded text, and the clickable link for other
   * files or failed loads.
   */
  private static final String LICENSE_VIEW_INTERNAL = "INT";
  private static final String LICENSE_VIEW_EXTERNAL = "EXT";

  private JRadioButton iAcceptRadioButton;
  private JRadioButton iDontAcceptRadioButton;
  private JLabel titleLabel;

  /**
   * Created once and reused, so its tooltip is cleared on each isLicenseAgreementAccepted call and
   * set again only for unsupported file types.
   */
  private JLabel externalLinkLabel = new JLabel(" ");

  private RTFEditorKit rtfEditor = new RTFEditorKit();
  private StyledEditorKit styledEditor = new StyledEditorKit();
  private EditorKit defaultEditor;
  /**
   * Counts componentShown events for the guard adapter. It is only ever incremented in this class.
   */
  private volatile int showcount = 0;

  private JButton finishButton;
  private JEditorPane editorPane;
  private JPanel cardsPanel;

  /**
   * Set by each isLicenseAgreementAccepted call and later read by the external-viewer link when it
   * is clicked.
   */
  private File licenseFile = null;

  /**
   * Owner passed to the constructor. It is used to centre the dialog and, in makeDialogVisible, to
   * decide whether the dialog may be shown at all.
   */
  private Component parentComponent = null; 

  /**
   * Enable licence agreement dialog as a child of a JDialog 
   * @param parentDialog
   * @param windowsIcon
   */
  public LicenseAgreementDialog(JDialog parentDialog, Image windowsIcon) {
    // The third argument makes the dialog modal, so setVisible(true) blocks until the dialog is
    // hidden.
    super(parentDialog, "Licensing Agreement", true);
    initDialog(parentDialog, windowsIcon);
  }

  public LicenseAgreementDialog(Frame parentFrame, Image windowsIcon) {
    super(parentFrame, "Licensing Agreement", true);
    initDialog(parentFrame, windowsIcon);
  }

  /**
   * Builds all components before pack() so the packed size covers them. The minimum size keeps the
   * dialog from shrinking below the constants from GuiConstants.
   */
  private void initDialog(Component parentComponent, Image windowsIcon) {
    if (windowsIcon != null)
      setIconImage(windowsIcon);
    this.parentComponent = parentComponent;
    setMinimumSize(new Dimension(LICENSEAGREEMENT_WIDTH,LICENSEAGREEMENT_HEIGHT));
    defineWindowsFields();
    pack();
    // Closing from the title bar does nothing by default. The listener below instead forces the
    // refusal radio and hides the dialog, so closing counts as not accepting.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        LOGGER.debug("Windows Closed");
        iDontAcceptRadioButton.setSelected(true);
        makeDialogNotVisible();
      }
    });
  }


  @Override
  public boolean isLicenseAgreementAccepted(File licenseFileToDisplay, String licensedProductName, int acceptMode) {
    boolean licenseDisplayableInDialog = false;
    boolean licenseAvailable = false;
    boolean isAccepted = false;
    iDontAcceptRadioButton.setSelected(true);
    finishButton.setEnabled(false);
    titleLabel.setText(getHeaderTitleText(licensedProductName));
    licenseFile = licenseFileToDisplay;
    externalLinkLabel.setToolTipText(null);
    if (licenseFile != null && licenseFile.exists() && licenseFile.isFile()) {
      licenseAvailable = true;
      licenseDisplayableInDialog = isLicenseDiplayableInDialog();
    } else {
      LOGGER.error("Invalid license file");
    }
    if (licenseAvailable) {
      isAccepted = performLicenseAcceptance(acceptMode, licenseDisplayableInDialog);
    } else {
      isAccepted = true;
    }
    return isAccepted;
  }

  /**
   * The extension check is case-insensitive, so "LICENSE.RTF" goes to the RTF kit. A .txt file
   * uses the styled kit and is read with the platform default charset. Any exception while opening
   * or reading returns false, so the caller shows the link card. For other extensions, the file's
   * absolute path becomes the link's tooltip.
   */
  private boolean isLicenseDiplayableInDialog() {
    boolean licenseDisplayable = false;
    String licenseFilename = licenseFile.getName().toLowerCase();
    if (licenseFilename.endsWith(".txt") || licenseFilename.endsWith(".rtf")) {
      try (FileInputStream fis = new FileInputStream(licenseFile)) {
        try (InputStreamReader isr = new InputStreamReader(fis)) {
          try (BufferedReader br = new BufferedReader(isr)) {
            if (licenseFilename.endsWith(".txt")) {
              // The editor kit must be set before read(), because the kit decides how the stream
              // is parsed into the document.
              editorPane.setEditorKit(styledEditor);
            } else {
              editorPane.setEditorKit(rtfEditor);
            }
            editorPane.read(br, "License file reader");
            licenseDisplayable = true;
          }
        }
      } catch (Exception ex) {
        LOGGER.error("Error while loading license file");
        LOGGER.debug(ex.getMessage());
      }
    }else {
      LOGGER.debug("Unsupported license file type. Using external viewver tool");
      externalLinkLabel.setToolTipText(licenseFile.getAbsolutePath());
    }
    return licenseDisplayable;
  }

  /**
   * Mode 0 accepts and mode 1 refuses without showing anything, and any value other than 0, 1 or 2
   * refuses. Mode 2 picks the card from licenseLoaded, shows the dialog and, once it is hidden,
   * returns whether the accept radio is still selected.
   */
  private boolean performLicenseAcceptance(int acceptMode, boolean licenseLoaded) {
    boolean isAccepted;
    switch (acceptMode) {
    case 0:
      isAccepted = true;
      break;
    case 1:
      isAccepted = false;
      break;
    case 2:
      CardLayout cl = (CardLayout)(cardsPanel.getLayout());
      if (licenseLoaded) {
        cl.show(cardsPanel, LICENSE_VIEW_INTERNAL);
      } else {
        cl.show(cardsPanel, LICENSE_VIEW_EXTERNAL);
      }
      if (parentComponent != null) {
        setLocationRelativeTo(parentComponent);
      }
      toFront();

      LOGGER.debug("License acceptance setVisible");
      try {
        // When called off the event thread, invokeAndWait runs the modal setVisible on the event
        // thread and blocks the caller until the dialog is closed. This is what makes the radio
        // button safe to read afterwards.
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
        LOGGER.debug("Unexpected exception in setVisible"+ ex.getMessage());
      }
      // Only Finish closes the dialog while accept is selected. Cancel and the title-bar close
      // both force refusal. If the parent was not visible, nothing was shown and the refusal set
      // at the start is returned.
      isAccepted = iAcceptRadioButton.isSelected();
      LOGGER.debug("License dialog returns: "+isAccepted);
      break;
    default:
      isAccepted = false;
      break;
    }
    return isAccepted;
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {
    switch (event.getPropertyName()) {
    case "Lic_Dialog_SetFocus":
      LOGGER.debug("License getfocus event");
      if (isVisible())
        toFront();
      break;
    default:
      break;
    }
  }


  private void defineWindowsFields() {
    // A layered pane with a BorderLayout serves as the content pane: the header goes north, the
    // license view and radios in the centre, and the buttons south.
    JLayeredPane layerPanel = new JLayeredPane();
    layerPanel.setLayout(new BorderLayout());
    layerPanel.add(defineNorthPanel(), BorderLayout.NORTH);
    layerPanel.add(defineLicensePanel(), BorderLayout.CENTER);
    layerPanel.add(defineSouthPanel(), BorderLayout.SOUTH);
    validate();
    setContentPane(layerPanel);
  }


  /**
   * Each radio sits in its own left-aligned FlowLayout row with no vertical gap, stacked
   * vertically. The ButtonGroup ensures that selecting one deselects the other.
   */
  private JPanel createAgreementSelectionSubPanel() {
    JPanel panel = new JPanel();
    FlowLayout fl;
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.setBorder(BorderFactory.createEmptyBorder());
    panel.setAlignmentX(LEFT_ALIGNMENT);

    ButtonGroup buttonGroup = new ButtonGroup();

    JPanel tmpPanel = new JPanel();
    fl = new FlowLayout(FlowLayout.LEFT);
    fl.setVgap(0);
    tmpPanel.setLayout(fl);
    tmpPanel.setAlignmentX(LEFT_ALIGNMENT);

    iAcceptRadioButton = new JRadioButton(RADIO_ACCEPT_LABEL);
    iAcceptRadioButton.setActionCommand(RADIO_ACCEPT_CMD);
    iAcceptRadioButton.addActionListener(this);
    iAcceptRadioButton.setAlignmentX(LEFT_ALIGNMENT);
    tmpPanel.add(iAcceptRadioButton);
    buttonGroup.add(iAcceptRadioButton);
    panel.add(tmpPanel);

    tmpPanel = new JPanel();
    fl = new FlowLayout(FlowLayout.LEFT);
    fl.setVgap(0);
    tmpPanel.setLayout(fl);
    tmpPanel.setAlignmentX(LEFT_ALIGNMENT);

    iDontAcceptRadioButton = new JRadioButton(RADIO_DENY_LABEL);
    iDontAcceptRadioButton.setActionCommand(RADIO_DENY_CMD);
    iDontAcceptRadioButton.addActionListener(this);
    iDontAcceptRadioButton.setAlignmentX(LEFT_ALIGNMENT);
    tmpPanel.add(iDontAcceptRadioButton);
    buttonGroup.add(iDontAcceptRadioButton);
    panel.add(tmpPanel);

    return panel;
  }


  /**
   * For product "Foo" this yields "<html><b>Foo License Agreement</b><br><br>" followed by the
   * read-carefully sentence. The html prefix makes the JLabel render bold text and line breaks.
   */
  private String getHeaderTitleText(String productName) {
    String headerTitle = "<html><b>" +
        productName +" " +
        LICENSE_DIALOG_TITLE_LABEL +
        "</b><br><br>" +
        LICENSE_READ_CAREFULLY_LABEL +
        "</html>";
    return headerTitle;
  }


  private JPanel defineNorthPanel() {
    int xPos = 0;
    JPanel northPanel = new JPanel();
    northPanel.setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints = new GridBagConstraints();

    /*********************************
     * Main panel
     *********************************/
    gridBagConstraints.gridy = 0;

    // Space
    gridBagConstraints.gridx = xPos;
    // No component is added at column 0. These insets, the absence of fill, zero weight and the
    // centred anchor carry over to the title placed at column 1.
    gridBagConstraints.insets = new Insets(5,5,5,5);
    gridBagConstraints.fill= GridBagConstraints.NONE;
    gridBagConstraints.weightx=0;
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    xPos++;

    // Title 1st line
    gridBagConstraints.gridx = xPos;
    titleLabel = new JLabel();
    titleLabel.setText(getHeaderTitleText(" "));
    northPanel.add(titleLabel,gridBagConstraints);
    xPos++;

    // Space
    gridBagConstraints.gridx = xPos;
    // Horizontal glue with weight 1 takes all spare width, which keeps the title at its preferred
    // size on the left.
    gridBagConstraints.weightx=1;
    gridBagConstraints.fill= GridBagConstraints.HORIZONTAL;
    northPanel.add(Box.createHorizontalGlue(), gridBagConstraints);

    return northPanel;
  }

  private JPanel defineExternalLicensePanel() {

    JPanel externalLicensePanel = new JPanel();
    externalLicensePanel.setLayout(new BoxLayout(externalLicensePanel, BoxLayout.Y_AXIS));
    externalLicensePanel.add(Box.createVerticalGlue());  // Add space on top
    JLabel lbl = getExternalLicenseLinkLabel();
    lbl.setAlignmentX(0.5f);
    externalLicensePanel.add(lbl);
    externalLicensePanel.add(Box.createVerticalGlue()); // Add space at bottom

    return externalLicensePanel;
  }

  /**
   * The mouse listener is attached each time this method runs. It runs once, from
   * defineExternalLicensePanel during construction.
   */
  private JLabel getExternalLicenseLinkLabel() {

    externalLinkLabel.setText(LICENSE_CLICK_HERE_LABEL);
    externalLinkLabel.setForeground(STGraphicChart.LightBlue.getColor());
    externalLinkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    externalLinkLabel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        LOGGER.debug("Display license in external tool thru desktop ");
        displayLicenceInExternalTool();             
      }
    });
    return externalLinkLabel;
  }

  /**
   * Asks the desktop to browse the file URI, which opens it with the system's default handler.
   * Nothing happens if the Desktop API is unsupported or no file is set, and an IOException is
   * only logged.
   */
  private void displayLicenceInExternalTool() {
    if (Desktop.isDesktopSupported()) {
      if (licenseFile != null) {
        try {
          Desktop.getDesktop().browse(licenseFile.toURI());
        } catch (IOException ex) {
          LOGGER.error("Error while trying to display license file: " + ex.getMessage());
          if (LOGGER.isDebugEnabled())
            ex.printStackTrace();
        }

      }
    }
  }



  /**
   *  Return the dialog panel
   */
  private JPanel defineLicensePanel() {
    JPanel licensePanel = new JPanel();
    licensePanel.setLayout(new GridBagLayout());
    GridBagConstraints gridConstraints = new GridBagConstraints();

    gridConstraints.insets = new Insets(5,5,5,5);

    JPanel licenseTextPanel = new JPanel();
    licenseTextPanel.setLayout(new BoxLayout(licenseTextPanel, BoxLayout.Y_AXIS));

    // The pane starts with the RTF kit and a single-space document, with the caret at the start
    // and editing disabled. It therefore shows nothing until a license is read into it.
    editorPane = new JEditorPane();
    // Keeps the pane's original kit before the RTF kit replaces it.
    defaultEditor = editorPane.getEditorKit();
    editorPane.setFont(getFont());
    editorPane.setEditorKit(rtfEditor);
    editorPane.setHighlighter(null);
    editorPane.selectAll();

    editorPane.replaceSelection(" "); 
    editorPane.setCaretPosition(0);
    editorPane.setEditable(false);

    STScrollPane scrolledText = new STScrollPane(editorPane);
    scrolledText.setBorder(BorderFactory.createEtchedBorder());
    scrolledText.setVerticalScrollBarPolicy ( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
    scrolledText.setHorizontalScrollBarPolicy ( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
    scrolledText.setPreferredSize(new Dimension(100,80));
    scrolledText.setAlignmentX(LEFT_ALIGNMENT);

    licenseTextPanel.add(scrolledText);

    CardLayout cl = new CardLayout();
    cardsPanel = new JPanel(cl);
    cardsPanel.add(licenseTextPanel, LICENSE_VIEW_INTERNAL);
    cardsPanel.add(defineExternalLicensePanel(), LICENSE_VIEW_EXTERNAL);

    // The editor card is the initial view. performLicenseAcceptance switches cards before each
    // display.
    cl.show(cardsPanel, LICENSE_VIEW_INTERNAL);

    /************************************
     * Main panel
     *************************************/
    gridConstraints.gridx = 0;
    gridConstraints.gridy = 0;
    // The card panel fills both directions and takes the vertical spare space. The radio row below
    // has weighty 0, so it keeps its own height.
    gridConstraints.fill = GridBagConstraints.BOTH;
    gridConstraints.weightx=0.5;
    gridConstraints.weighty=0.5;
    licensePanel.add(cardsPanel,gridConstraints);

    gridConstraints.gridy = 1;
    gridConstraints.fill= GridBagConstraints.HORIZONTAL;
    gridConstraints.weightx=0.5;
    gridConstraints.weighty=0;

    licensePanel.add(createAgreementSelectionSubPanel(), gridConstraints);

    return licensePanel;
  }

  private JPanel defineSouthPanel() {
    int index=0;
    JPanel southPanel = new JPanel();
    southPanel.setLayout(new GridBagLayout());
    JPanel buttonPanel = new JPanel();
    // One row with two cells gives the Finish and Cancel buttons equal width with a 5-pixel gap.
    buttonPanel.setLayout(new GridLayout (1,2,5,5));

    /************************************
     * Space
     *************************************/
    GridBagConstraints gridConstraints = new GridBagConstraints ();

    gridConstraints.gridy=0;
    gridConstraints.gridx =index;  
    gridConstraints.insets = new Insets(5,5,5,5);
    gridConstraints.anchor = GridBagConstraints.CENTER;
    gridConstraints.fill= GridBagConstraints.HORIZONTAL;
    gridConstraints.weightx=1;
    // Glue in column 0 with weight 1 absorbs the extra width, pushing the button panel to the
    // right edge.
    southPanel.add(Box.createHorizontalGlue(), gridConstraints);


    /************************************
     * Finish button 
     *************************************/
    finishButton= new JButton();
    finishButton.setText(BUTTON_FINISH);
    finishButton.setActionCommand(BUTTON_FINISH);
    finishButton.addActionListener(this);
    // Finish starts disabled and is enabled only by selecting the accept radio.
    finishButton.setEnabled(false);
    buttonPanel.add(finishButton);

    /************************************
     * Cancel button 
     *************************************/
    JButton button = new JButton();
    button.setText(BUTTON_CANCEL);
    button.setActionCommand(BUTTON_CANCEL);
    button.addActionListener(this);
    buttonPanel.add(button);

    // Buttons next to the glue
    index++;
    gridConstraints.gridx =index; 
    gridConstraints.fill= GridBagConstraints.NONE;
    gridConstraints.weightx=0;
    southPanel.add(buttonPanel, gridConstraints);

    return southPanel;
  }

  /***
   * 
   * Manage Finish/Cancel button and Radio selection of the dialog 
   * 
   * @param actionEvent
   */

  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    // Radio commands only toggle Finish. Finish hides the dialog and leaves accept selected, which
    // becomes the result. Cancel first forces refusal, so the result is false.
    String eventAction= actionEvent.getActionCommand();
    switch (eventAction) {
    case RADIO_ACCEPT_CMD:
      finishButton.setEnabled(true);
      break;

    case RADIO_DENY_CMD:
      finishButton.setEnabled(false);
      break;

    case BUTTON_FINISH:

      makeDialogNotVisible();
      break;
    case BUTTON_CANCEL:
      iDontAcceptRadioButton.setSelected(true);
      makeDialogNotVisible();
      break;
    default:
      LOGGER.debug("Unhandled actionEvent " +eventAction);
      break;
    }
  }

  /**
   * If the dialog is shown a second time on this instance, showcount exceeds 1 and it is hidden
   * and disposed immediately. The counter is never reset here, so any show after the first is
   * undone.
   */
  private ComponentAdapter componentAdapter  = new ComponentAdapter() {
    @Override
    public void componentShown(ComponentEvent e) {
      showcount ++;
      if (showcount > 1) {
        LOGGER.debug("Close unexpected dialog");
        makeDialogNotVisible();
      }
    }
  };

  /**
   * Does nothing when the owner is not visible, so the blocked caller returns at once with the
   * refusal selected earlier. If the owner is visible, the guard is registered before the blocking
   * modal setVisible.
   */
  private void makeDialogVisible() {
    if (parentComponent.isVisible()) {
      LOGGER.debug("Parent is visible");
      //Add componentAdapter as a guard: the dialog is closed again if it is shown more than once
      addComponentListener(componentAdapter);
      this.setVisible(true);
    }

  }
  /**
   * Removes the guard added by makeDialogVisible, then hides the dialog. Hiding ends the modal
   * setVisible call and releases the waiting caller. dispose then frees the window's native
   * resources.
   */
  private void makeDialogNotVisible() {
    removeComponentListener(componentAdapter);
    this.setVisible(false);
    this.dispose();
  }

}
