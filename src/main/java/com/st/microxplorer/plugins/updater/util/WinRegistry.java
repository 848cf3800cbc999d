package com.st.microxplorer.plugins.updater.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Windows registry access through the reg command (only used when Utils.getOSType() == 1).
 */
public final class WinRegistry {

	/** Uninstall key of STM32CubeMX */
	private static final String MX_UNINSTALL_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\STM32CubeMX";

	private WinRegistry() {
	}

	/**
	 * Read a string value of the registry
	 *
	 * @param key full key name (HKEY_LOCAL_MACHINE\...)
	 * @param valueName name of the value
	 * @return the value, null if absent
	 */
	public static String readValue(String key, String valueName) throws IOException, InterruptedException {
		String value = null;
		Process process = new ProcessBuilder("reg", "query", key, "/v", valueName).redirectErrorStream(true).start();

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				int typeIndex = line.indexOf("REG_");
				if (line.startsWith(valueName) && typeIndex > 0) {
					int valueIndex = line.indexOf(' ', typeIndex);
					value = (valueIndex > 0) ? line.substring(valueIndex).trim() : "";
				}
			}
		}
		if (process.waitFor() != 0) {
			value = null;
		}
		return value;
	}

	/**
	 * Write the STM32CubeMX version shown by the Windows uninstaller
	 *
	 * @param version version such as "6.8.0"
	 */
	public static void setMXVersion(String version) throws IOException, InterruptedException {
		Process process = new ProcessBuilder("reg", "add", MX_UNINSTALL_KEY, "/v", "DisplayVersion", "/t", "REG_SZ", "/d",
				version, "/f").redirectErrorStream(true).start();
		process.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
		if (process.waitFor() != 0) {
			throw new IOException("Cannot write registry key " + MX_UNINSTALL_KEY);
		}
	}
}
