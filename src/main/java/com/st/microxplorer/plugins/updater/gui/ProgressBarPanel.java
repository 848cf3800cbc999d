/*
 * Shows up to two labelled progress bars inside a host window and drives them from property change
 * events. Events may come from any thread: propertyChange reposts each one to the Swing event
 * thread, where applyEvent picks a label and bar pair by index and applies the change the event's
 * name asks for. The panel starts with the top bar animating as indeterminate and the bottom pair
 * hidden, so a second bar appears only after a Dialog_SetProgressVisible event for it.
 */
package com.st.microxplorer.plugins.updater.gui;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Progress bars embedded in the host window, used by the background check at application start.
 * It handles the same Dialog_* events as ProgressBarDialog; they come from worker threads.
 */
public class ProgressBarPanel extends JPanel implements GuiConstants, PropertyChangeListener {

	final static Logger log = Logger.getLogger(ProgressBarPanel.class.getName());

	private static final long serialVersionUID = -1740913446278434618L;

	/**
	 * Sizes are scaled through STGuiConst, so on a 144 dpi screen the factor 1.5 gives bars of 300
	 * by 18, while at 96 dpi or headless they stay 200 by 12.
	 */
	private static final int PROGRESS_BAR_WIDTH = STGuiConst.resizeInt(200);
	private static final int PROGRESS_BAR_HEIGHT = STGuiConst.resizeInt(12);

	private List<JLabel> checkingLabelList = new ArrayList<JLabel>();
	private List<JProgressBar> checkingProgressBarList = new ArrayList<JProgressBar>();

	/**
	 * class constructor
	 * @param parent object that created the panel (MainUpdater)
	 */
	public ProgressBarPanel(Object parent) {
		// Zero rows lets the grid add one row per component, so labels and bars stack alternately
		// in a single column.
		super(new GridLayout(0, 1, 0, STGuiConst.resizeInt(1)));
		setBorder(BorderFactory.createEmptyBorder(Field_SmallGapCte, Field_SmallGapCte, Field_SmallGapCte, Field_SmallGapCte));

		for (int counter = 0; counter < 2; counter++) {
			JLabel label = new JLabel(" ");
			add(label);
			checkingLabelList.add(label);

			JProgressBar progressBar = new JProgressBar(0, 100);
			progressBar.setPreferredSize(new Dimension(PROGRESS_BAR_WIDTH, PROGRESS_BAR_HEIGHT));
			add(progressBar);
			checkingProgressBarList.add(progressBar);
		}
		checkingProgressBarList.get(TOP_PROGRESS_BAR).setIndeterminate(true);
		checkingLabelList.get(BOTTOM_PROGRESS_BAR).setVisible(false);
		checkingProgressBarList.get(BOTTOM_PROGRESS_BAR).setVisible(false);
	}

	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				applyEvent(event);
			}
		});
	}

	/**
	 * Apply one progress event (on the EDT)
	 * @param event the event
	 */
	private void applyEvent(PropertyChangeEvent event) {
		int number = 0;
		Object newValue = event.getNewValue();

		// The old value is the bar index, anything else means the first bar
		if (event.getOldValue() instanceof Integer) {
			number = (Integer) event.getOldValue();
		}
		// An index beyond the two pairs is dropped without any change instead of failing on the
		// list lookup.
		if (number >= checkingLabelList.size()) {
			return;
		}
		JLabel label = checkingLabelList.get(number);
		JProgressBar progressBar = checkingProgressBarList.get(number);

		switch (event.getPropertyName()) {
		case "Dialog_SetText":
		case "Dialog_SetErrorText":
			if (newValue instanceof String) {
				boolean error = event.getPropertyName().equals("Dialog_SetErrorText");
				label.setForeground(error ? STGraphicChart.Fuchsia.getColor() : STGraphicChart.BlackFG.getColor());
				label.setText((String) newValue);
				label.setToolTipText((String) newValue);
			}
			break;

		case "Dialog_SetErrorDialog":
		case "Dialog_SetInfoDialog":
			// For the dialog events the old value carries the title, so the bar index above falls
			// back to 0; the selected pair is not used by this case.
			String title = (event.getOldValue() instanceof String) ? (String) event.getOldValue() : "";
			String sentence = (newValue instanceof String) ? (String) newValue : "";
			int type = event.getPropertyName().equals("Dialog_SetErrorDialog") ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE;
			// When the panel is not on screen no dialog is opened and the message only goes to the
			// log as a warning.
			if (isShowing()) {
				JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), sentence, title, type);
			} else {
				log.warn(title + ": " + sentence);
			}
			break;

		case "Dialog_SetInde":
			if (newValue instanceof Boolean) {
				progressBar.setIndeterminate((Boolean) newValue);
			}
			break;

		case "Dialog_SetProgress":
			if (newValue instanceof Integer) {
				// A progress value ends the busy animation, so a bar that started indeterminate
				// switches to a percentage on its first Dialog_SetProgress.
				if (progressBar.isIndeterminate()) {
					progressBar.setIndeterminate(false);
				}
				progressBar.setValue((Integer) newValue);
			}
			break;

		case "Dialog_SetProgressText":
			if (newValue instanceof String) {
				// An empty string turns text painting off, which hides any text previously drawn
				// inside the bar.
				progressBar.setStringPainted(!((String) newValue).isEmpty());
				progressBar.setString((String) newValue);
			}
			break;

		case "Dialog_SetProgressVisible":
			if (newValue instanceof Boolean) {
				label.setVisible((Boolean) newValue);
				progressBar.setVisible((Boolean) newValue);
			}
			break;

		case "Dialog_SetVisible":
			if (newValue instanceof Boolean) {
				setVisible((Boolean) newValue);
			}
			break;

		default:
			break;
		}
	}
}
