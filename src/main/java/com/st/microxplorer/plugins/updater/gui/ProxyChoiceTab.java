/*
 * Builds the connection settings panel in three stacked sections: a proxy type choice with host
 * and port, proxy authentication with login and two password fields, and a Check Connection button
 * with a status label. loadSettings copies the preferences into the widgets and saveSettings
 * validates the widgets and writes them back, so a caller loads before showing and saves on
 * confirm. The three radios and the authentication box all call actionPerformed, which recomputes
 * which text fields are enabled. The Check Connection button is wired only to the outside
 * listener, and setTabEnabled locks the whole tab while that check runs.
 */
package com.st.microxplorer.plugins.updater.gui;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.updater.util.UserPreferencesManager;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * "Connection Parameters" tab of the Updater settings: proxy type, manual proxy, authentication
 * and the Check Connection button (handled by the listener given at construction).
 */
public class ProxyChoiceTab extends JPanel implements GuiConstants, ActionListener {

	private static final long serialVersionUID = 2206514384913532874L;

	private JRadioButton noProxyButton;
	private JRadioButton systemProxyButton;
	private JRadioButton manualProxyButton;
	private JTextField hostField;
	private JTextField portField;
	private JCheckBox authCheckBox;
	private JTextField loginField;
	private JPasswordField passwordField;
	private JPasswordField confirmField;
	private JButton checkConnectionButton;
	private JLabel statusLabel;

	/**
	 * class constructor
	 * @param checkConnectionListener listener of the Check Connection button
	 */
	public ProxyChoiceTab(ActionListener checkConnectionListener) {
		super(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(Border_VMarginCte, Border_HMarginCte, Border_VMarginCte, Border_HMarginCte));

		// Outer constraints put one section per row in a single column, each stretched to the full
		// width; c.gridy is advanced between sections.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.anchor = GridBagConstraints.FIRST_LINE_START;

		// Proxy type
		JPanel typePanel = new JPanel(new GridBagLayout());
		typePanel.setBorder(BorderFactory.createTitledBorder(Label_ProxyServerTypeCte));
		ButtonGroup group = new ButtonGroup();
		// Rows 0 to 2 of the type panel; the shared ButtonGroup lets only one proxy type be
		// selected at a time.
		noProxyButton = addRadio(typePanel, group, Label_NoProxyCte, 0);
		systemProxyButton = addRadio(typePanel, group, Label_SystemProxyCte, 1);
		manualProxyButton = addRadio(typePanel, group, Label_ManualConfigProxyCte, 2);

		hostField = new JTextField();
		portField = new JTextField(5);
		// The host and port share row 3, below the radios; the label is indented by
		// Field_BigGapCte, and r is reused while gridx moves through columns 1 to 3, with only the
		// host field taking spare width.
		GridBagConstraints r = rowConstraints(3);
		r.insets = new Insets(0, Field_BigGapCte, Field_SmallGapCte, 0);
		typePanel.add(new JLabel(Label_ProxyHttpCte), r);
		r.gridx = 1;
		r.weightx = 1;
		r.insets = new Insets(0, Field_SmallGapCte, Field_SmallGapCte, 0);
		typePanel.add(hostField, r);
		r.gridx = 2;
		r.weightx = 0;
		typePanel.add(new JLabel(Label_ProxyPortCte), r);
		r.gridx = 3;
		typePanel.add(portField, r);
		add(typePanel, c);

		// Authentication
		c.gridy++;
		JPanel authPanel = new JPanel(new GridBagLayout());
		authPanel.setBorder(BorderFactory.createTitledBorder(Label_ProxyAuthCte));
		authCheckBox = new JCheckBox(Label_AuthRequiredCte);
		authCheckBox.addActionListener(this);
		GridBagConstraints a = rowConstraints(0);
		// The checkbox spans both the label column and the field column of the rows below.
		a.gridwidth = 2;
		authPanel.add(authCheckBox, a);
		loginField = new JTextField();
		passwordField = new JPasswordField();
		confirmField = new JPasswordField();
		addField(authPanel, Label_AuthLogginCte, loginField, 1);
		addField(authPanel, Label_AuthPasswordCte, passwordField, 2);
		addField(authPanel, Label_ConfirmPasswordCte, confirmField, 3);
		add(authPanel, c);

		// Check connection
		c.gridy++;
		// Only this last row has vertical weight, so extra height goes below the sections and they
		// stay packed at the top.
		c.weighty = 1;
		JPanel checkPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, Field_MediumGapCte, Field_MediumGapCte));
		checkConnectionButton = new JButton(Button_CheckConnectionCte);
		// The outside listener receives Button_CheckConnectionCte as the event's action command.
		checkConnectionButton.setActionCommand(Button_CheckConnectionCte);
		checkConnectionButton.addActionListener(checkConnectionListener);
		checkPanel.add(checkConnectionButton);
		// A single space, rather than empty text, keeps the label's line height before any status
		// is shown.
		statusLabel = new JLabel(" ");
		checkPanel.add(statusLabel);
		add(checkPanel, c);
	}

	/**
	 * Fresh constraints for one row at column 0, left aligned and filled horizontally; callers
	 * then change gridx, weightx and insets for the later cells.
	 */
	private GridBagConstraints rowConstraints(int row) {
		GridBagConstraints r = new GridBagConstraints();
		r.gridx = 0;
		r.gridy = row;
		r.anchor = GridBagConstraints.LINE_START;
		r.fill = GridBagConstraints.HORIZONTAL;
		return r;
	}

	private JRadioButton addRadio(JPanel panel, ButtonGroup group, String text, int row) {
		JRadioButton button = new JRadioButton(text);
		button.addActionListener(this);
		group.add(button);
		GridBagConstraints r = rowConstraints(row);
		// A width of 4 makes the radio span the label, host, port label and port columns used by
		// row 3.
		r.gridwidth = 4;
		panel.add(button, r);
		return button;
	}

	/**
	 * Puts an indented label in column 0 and the field in column 1, and the field takes the spare
	 * width.
	 */
	private void addField(JPanel panel, String text, JComponent field, int row) {
		GridBagConstraints r = rowConstraints(row);
		r.insets = new Insets(0, Field_BigGapCte, Field_SmallGapCte, Field_SmallGapCte);
		panel.add(new JLabel(text), r);
		r.gridx = 1;
		r.weightx = 1;
		r.insets = new Insets(0, 0, Field_SmallGapCte, 0);
		panel.add(field, r);
	}

	/**
	 * Fill the fields from the preferences
	 * @param prefs user preferences
	 */
	public void loadSettings(UserPreferencesManager prefs) {
		// Proxy type 1 selects system, 2 selects manual, and any other stored value, including 0,
		// selects no proxy.
		switch (prefs.getProxyType()) {
		case 1:
			systemProxyButton.setSelected(true);
			break;
		case 2:
			manualProxyButton.setSelected(true);
			break;
		default:
			noProxyButton.setSelected(true);
			break;
		}
		hostField.setText(prefs.getProxyHttpHost());
		int port = prefs.getProxyHttpPort();
		// A port of 0 or less is shown as an empty field.
		portField.setText(port > 0 ? Integer.toString(port) : "");
		authCheckBox.setSelected(prefs.getProxyAuthentication() == 1);
		loginField.setText(prefs.getProxyLogin());
		passwordField.setText(prefs.getProxyPassword());
		// The confirmation is filled with the same stored password, so saving without edits passes
		// the match check.
		confirmField.setText(prefs.getProxyPassword());
		setConnectionStatus(prefs.getProxyConnectionStatus());
		// Needed here because setSelected on the radios and the checkbox sends no action event, so
		// actionPerformed does not run.
		updateFieldsState();
	}

	/**
	 * Check the fields and write them to the preferences (not saved to file)
	 * @param prefs user preferences
	 * @return false (after telling the user) when a field is invalid
	 */
	public boolean saveSettings(UserPreferencesManager prefs) {
		// Uses the same 0, 1, 2 encoding that loadSettings reads.
		int proxyType = manualProxyButton.isSelected() ? 2 : (systemProxyButton.isSelected() ? 1 : 0);
		int port = 0;
		String portText = portField.getText().trim();

		if (proxyType == 2) {
			try {
				port = Integer.parseInt(portText);
			} catch (NumberFormatException ex) {
				// Non-numeric text becomes -1 so the range check below rejects it; for example
				// "80a" fails while "8080" passes.
				port = -1;
			}
			// Returning early leaves the preferences untouched.
			if (hostField.getText().trim().isEmpty() || port <= 0 || port > 65535) {
				JOptionPane.showMessageDialog(this, "Please enter a proxy host and a port between 1 and 65535.", TabName_ConnectionParametersCte, JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else if (!portText.isEmpty()) {
			try {
				// For a type other than manual the port is not range checked, and text that is not
				// a number is stored as 0.
				port = Integer.parseInt(portText);
			} catch (NumberFormatException ex) {
				port = 0;
			}
		}

		char[] password = passwordField.getPassword();
		// Passwords are compared only when authentication is ticked; Arrays.equals compares the
		// characters, and two empty fields match.
		if (authCheckBox.isSelected() && !Arrays.equals(password, confirmField.getPassword())) {
			JOptionPane.showMessageDialog(this, "The password and its confirmation do not match.", TabName_ConnectionParametersCte, JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Nothing is written until both checks have passed; host and login are trimmed, and the
		// password is stored as typed even when authentication is off.
		prefs.setProxyType(proxyType);
		prefs.setProxyHttpHost(hostField.getText().trim());
		prefs.setProxyHttpPort(port);
		prefs.setProxyAuthentication(authCheckBox.isSelected() ? 1 : 0);
		prefs.setProxyLogin(loginField.getText().trim());
		prefs.setProxyPassword(new String(password));
		return true;
	}

	/**
	 * Show the connection status: 0 unknown, 1 failed, 2 OK, -1 check on going
	 * @param status connection status
	 */
	public void setConnectionStatus(int status) {
		// -1 shows the check in progress and 2 shows success, both in black; 1 shows the HTTP
		// error in fuchsia; any other value blanks the text without changing the color.
		switch (status) {
		case -1:
			statusLabel.setForeground(STGraphicChart.BlackFG.getColor());
			statusLabel.setText(Info_ConnectionCheckOnGoingCte);
			break;
		case 1:
			statusLabel.setForeground(STGraphicChart.Fuchsia.getColor());
			statusLabel.setText(Error_HttpConnectionCte);
			break;
		case 2:
			statusLabel.setForeground(STGraphicChart.BlackFG.getColor());
			statusLabel.setText(Info_ConnectionCheckOkCte);
			break;
		default:
			statusLabel.setText(" ");
			break;
		}
	}

	/**
	 * Enable or disable the whole tab (disabled while a connection check is running)
	 * @param enabled new state
	 */
	public void setTabEnabled(boolean enabled) {
		noProxyButton.setEnabled(enabled);
		systemProxyButton.setEnabled(enabled);
		manualProxyButton.setEnabled(enabled);
		authCheckBox.setEnabled(enabled);
		checkConnectionButton.setEnabled(enabled);
		// On enable, the text fields follow the current selections instead of all being switched
		// on; on disable, all of them are switched off.
		if (enabled) {
			updateFieldsState();
		} else {
			hostField.setEnabled(false);
			portField.setEnabled(false);
			loginField.setEnabled(false);
			passwordField.setEnabled(false);
			confirmField.setEnabled(false);
		}
	}

	/**
	 * The host and port are enabled only for a manual proxy, and the login and password fields
	 * only while authentication is ticked; the two rules are independent.
	 */
	private void updateFieldsState() {
		boolean manual = manualProxyButton.isSelected();
		boolean auth = authCheckBox.isSelected();
		hostField.setEnabled(manual);
		portField.setEnabled(manual);
		loginField.setEnabled(auth);
		passwordField.setEnabled(auth);
		confirmField.setEnabled(auth);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		updateFieldsState();
	}
}
