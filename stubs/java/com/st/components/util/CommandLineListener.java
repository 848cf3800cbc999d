// Stand-in for the STM32CubeMX host API (not part of STM32CubeMX): the host command line, as the Updater plug-in uses it.
package com.st.components.util;

public interface CommandLineListener {
	/**
	 * @param args the words typed after the command
	 * @return the command's result
	 */
	boolean onCommandEntered(String[] args);
}
