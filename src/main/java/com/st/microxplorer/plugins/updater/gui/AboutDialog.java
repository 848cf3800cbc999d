package com.st.microxplorer.plugins.updater.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * About box of the Updater: product name, version and a Close button.
 * The constructor shows the dialog.
 */
public class AboutDialog extends JDialog implements GuiConstants, ActionListener {

	private static final long serialVersionUID = 4126593026153907216L;

	private static final String PRODUCT_NAME = "Updater for STM32Cube";
	private static final String COPYRIGHT = "Copyright (c) STMicroelectronics. All rights reserved.";

	/**
	 * Build and show the dialog
	 * @param caller object that opened the dialog (not notified)
	 * @param parentFrame parent window (may be null)
	 * @param version version to display
	 */
	public AboutDialog(Object caller, Frame parentFrame, String version) {
		super(parentFrame, "About", true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		JPanel mainPanel = new JPanel(new BorderLayout(Field_MediumGapCte, Field_MediumGapCte));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(Border_VMarginCte, Border_HMarginCte, Border_VMarginCte, Border_HMarginCte));

		JLabel iconLabel = new JLabel(new ImageIcon(AboutDialog.class.getResource("update_manager.png")));
		mainPanel.add(iconLabel, BorderLayout.WEST);

		JLabel textLabel = new JLabel("<html><b>" + PRODUCT_NAME + "</b><br><br>Version " + version + "<br><br>" + COPYRIGHT + "</html>");
		mainPanel.add(textLabel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING, 0, 0));
		JButton closeButton = new JButton(Button_CloseCte);
		closeButton.setPreferredSize(new Dimension(Button_WidthCte, Button_HeightCte));
		closeButton.addActionListener(this);
		buttonPanel.add(closeButton);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		setContentPane(mainPanel);
		getRootPane().setDefaultButton(closeButton);
		pack();
		setResizable(false);
		setLocationRelativeTo(parentFrame);
		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		dispose();
	}
}
