/*
 * Maps each updater setting onto a section and key of the updater.ini content held by
 * ParameterSetting, supplying a default when the key is absent. Integers, longs and booleans are
 * written as strings through setValue and read back through typed getProperty overloads or by
 * parsing. The repository path is the only setting shared with the host preferences: a non-empty
 * host value wins on read, and writes go to both stores. Setters change only the ParameterSetting
 * content, and save then asks it to write the file, while reload re-reads it.
 */
package com.st.microxplorer.plugins.updater.util;

import com.st.microxplorer.plugin.IPluginUserPreferences;
import com.st.microxplorer.plugins.updater.gui.GuiConstants;

import org.apache.log4j.Logger;

/**
 * User preferences of the updater: updater.ini (ParameterSetting) and, inside the
 * host application, the host preferences that own the repository path.
 */
public class UserPreferencesManager {

	static final Logger log = Logger.getLogger(UserPreferencesManager.class.getName());

	/* updater.ini sections */
	private static final String PATH = "Path";
	private static final String SOFTWARE = "Software";
	private static final String RESTART = "ReStart";
	private static final String CHECK = "Check";
	private static final String PROXY = "Proxy";
	private static final String GUI = "Gui";

	/** updater.ini content */
	private ParameterSetting iniFile;
	/** Host application preferences, null for the standalone updater */
	private IPluginUserPreferences extUserPreferences;

	/**
	 * extUserPreferences may be null here and supplied later through setExtUserPreferences; until
	 * then getRepositoryPath and setRepositoryPath use only the ini content.
	 */
	public UserPreferencesManager(ParameterSetting iniFile, IPluginUserPreferences extUserPreferences) {
		this.iniFile = iniFile;
		this.extUserPreferences = extUserPreferences;
	}

	/** Host application preferences supplied after the creation */
	public void setExtUserPreferences(IPluginUserPreferences extUserPreferences) {
		this.extUserPreferences = extUserPreferences;
	}

	/** Write updater.ini */
	public void save() {
		// A failed write is only logged, so callers get no signal that the preferences were not
		// stored.
		if (!iniFile.save()) {
			log.error("Cannot save updater preferences");
		}
	}

	/** Re-read updater.ini (the host preferences are read on each access) */
	public void reload() throws Exception {
		iniFile.reload();
	}

	/**
	 * The Integer default selects ParameterSetting's typed overload, and the result is unboxed to
	 * int; when the key is absent the default comes back, so getSoftwareType with no entry gives
	 * 0.
	 */
	private int getInt(String section, String key, int defaultValue) {
		return iniFile.getProperty(section, key, Integer.valueOf(defaultValue));
	}

	/**
	 * String.valueOf gives forms such as "5", "1700000000000" or "true", which getInt, the Long
	 * getters and getKeepAlive read back.
	 */
	private void setValue(String section, String key, Object value) {
		iniFile.setProperty(section, key, String.valueOf(value));
	}

	/* ---------------- Paths ---------------- */

	public String getUpdaterPath(String defaultValue) {
		return iniFile.getProperty(PATH, "UpdaterPath", defaultValue);
	}

	public void setUpdaterPath(String path) {
		iniFile.setProperty(PATH, "UpdaterPath", path);
	}

	public String getRepositoryPath(String defaultValue) {
		// The ini value, or the default, is only a fallback: a host path such as "C:/Repo"
		// replaces it, while a null or empty host path leaves it in place.
		String path = iniFile.getProperty(PATH, "RepositoryPath", defaultValue);
		if (extUserPreferences != null) {
			String extPath = extUserPreferences.getRepositoryPath();
			if (extPath != null && !extPath.isEmpty()) {
				path = extPath;
			}
		}
		return path;
	}

	public void setRepositoryPath(String path) {
		// Writing to both stores keeps them equal, so the standalone updater and the host see the
		// same repository after a change.
		iniFile.setProperty(PATH, "RepositoryPath", path);
		if (extUserPreferences != null) {
			extUserPreferences.setRepositoryPath(path);
		}
	}

	public String getSoftwarePath(String defaultValue) {
		return iniFile.getProperty(PATH, "SoftwarePath", defaultValue);
	}

	public void setSoftwarePath(String path) {
		iniFile.setProperty(PATH, "SoftwarePath", path);
	}

	public String getLocalPath(String defaultValue) {
		return iniFile.getProperty(PATH, "LocalPath", defaultValue);
	}

	public void setLocalPath(String path) {
		iniFile.setProperty(PATH, "LocalPath", path);
	}

	/* ---------------- Software ---------------- */

	public String getDabaseVersion(String defaultValue) {
		// The getter and setDatabaseVersion share the key DataBaseVersion in the Software section.
		return iniFile.getProperty(SOFTWARE, "DataBaseVersion", defaultValue);
	}

	public void setDatabaseVersion(String version) {
		iniFile.setProperty(SOFTWARE, "DataBaseVersion", version);
	}

	public String getSoftwareVersion() {
		return iniFile.getProperty(SOFTWARE, "SoftwareVersion", "");
	}

	public void setSoftwareVersion(String version) {
		iniFile.setProperty(SOFTWARE, "SoftwareVersion", version);
	}

	public int getSoftwareType() {
		return getInt(SOFTWARE, "SoftwareType", 0);
	}

	public void setSoftwareType(int type) {
		setValue(SOFTWARE, "SoftwareType", type);
	}

	/* ---------------- Restart ---------------- */

	public int getSoftCopyState() {
		return getInt(RESTART, "SoftCopy", 0);
	}

	public void setSoftCopyState(int state) {
		setValue(RESTART, "SoftCopy", state);
	}

	public int getStartResultStatus() {
		return getInt(RESTART, "StartResult", 0);
	}

	public void setStartResultStatus(int status) {
		setValue(RESTART, "StartResult", status);
	}

	/* ---------------- Checks ---------------- */

	public int getCheckUpdateType() {
		// When no value is stored, the check type is 1, unlike most integer settings here, which
		// default to 0.
		return getInt(CHECK, "CheckUpdateType", 1);
	}

	public void setCheckUpdateType(int type) {
		setValue(CHECK, "CheckUpdateType", type);
	}

	public Integer getIntervalDayCheck() {
		// The int from getInt is boxed to Integer, with 5 days when the key is absent.
		return getInt(CHECK, "IntervalDayCheck", 5);
	}

	public void setIntervalDayCheck(int days) {
		setValue(CHECK, "IntervalDayCheck", days);
	}

	public Long getLastCheckDate() {
		// The Long default selects the long overload, giving 0 when no check date was stored; the
		// same holds for the other two date getters.
		return iniFile.getProperty(CHECK, "LastCheckDate", Long.valueOf(0L));
	}

	public void setLastCheckDate(long date) {
		setValue(CHECK, "LastCheckDate", date);
	}

	public Long getLastCheckConnectionDate() {
		return iniFile.getProperty(CHECK, "LastCheckConnectionDate", Long.valueOf(0L));
	}

	public void setLastCheckConnectionDate(long date) {
		setValue(CHECK, "LastCheckConnectionDate", date);
	}

	public Long getDataRefreshLastCheckDate() {
		return iniFile.getProperty(CHECK, "DataRefreshLastCheckDate", Long.valueOf(0L));
	}

	public void setDataRefreshLastCheckDate(long date) {
		setValue(CHECK, "DataRefreshLastCheckDate", date);
	}

	public Integer getDataRefreshInterval() {
		// Seven days is used when no refresh interval is stored.
		return getInt(CHECK, "DataRefreshInterval", 7);
	}

	public void setDataRefreshInterval(int days) {
		setValue(CHECK, "DataRefreshInterval", days);
	}

	public int getDataRefreshType() {
		return getInt(CHECK, "DataRefreshType", 1);
	}

	public void setDataRefreshType(int type) {
		setValue(CHECK, "DataRefreshType", type);
	}

	public boolean getKeepAlive(boolean defaultValue) {
		// Boolean.parseBoolean accepts only "true" in any case, so a stored "yes" or "1" reads as
		// false; an absent key yields defaultValue through its string form.
		return Boolean.parseBoolean(iniFile.getProperty(CHECK, "KeepAlive", String.valueOf(defaultValue)));
	}

	public void setKeepAlive(boolean keepAlive) {
		setValue(CHECK, "KeepAlive", keepAlive);
	}

	/* ---------------- Connection ---------------- */

	/** 0 unknown, 1 failed, 2 OK */
	public int getProxyConnectionStatus() {
		return getInt(PROXY, "ConnectionStatus", 0);
	}

	public void setProxyConnectionStatus(int status) {
		setValue(PROXY, "ConnectionStatus", status);
	}

	/** 0 no proxy, 1 system proxy, 2 manual proxy */
	public int getProxyType() {
		return getInt(PROXY, "ProxyType", 0);
	}

	public void setProxyType(int type) {
		setValue(PROXY, "ProxyType", type);
	}

	public String getProxyHttpHost() {
		return iniFile.getProperty(PROXY, "HttpHost", "");
	}

	public void setProxyHttpHost(String host) {
		iniFile.setProperty(PROXY, "HttpHost", host);
	}

	public int getProxyHttpPort() {
		return getInt(PROXY, "HttpPort", 0);
	}

	public void setProxyHttpPort(int port) {
		setValue(PROXY, "HttpPort", port);
	}

	/** 0 none, 1 required */
	public int getProxyAuthentication() {
		return getInt(PROXY, "Authentication", 0);
	}

	public void setProxyAuthentication(int authentication) {
		setValue(PROXY, "Authentication", authentication);
	}

	public String getProxyLogin() {
		return iniFile.getProperty(PROXY, "Login", "");
	}

	public void setProxyLogin(String login) {
		iniFile.setProperty(PROXY, "Login", login);
	}

	public String getProxyPassword() {
		// The password is read and written only through the crypted property pair, never through
		// setValue, so the two methods must stay paired.
		return iniFile.getCryptedProperty(PROXY, "Password", "");
	}

	public void setProxyPassword(String password) {
		iniFile.setCryptedProperty(PROXY, "Password", password);
	}

	/* ---------------- Windows ---------------- */

	public int getDisplayFWpack() {
		// The default comes from GuiConstants, and this class has no matching setter for the
		// value.
		return getInt(GUI, "DisplayFWpack", GuiConstants.Updater_DisplayMxFwPacksDefault);
	}

	public int getCheckLibWidth() {
		// Window sizes read 0 when nothing was saved.
		return getInt(GUI, "CheckLibWidth", 0);
	}

	public void setCheckLibWidth(int width) {
		setValue(GUI, "CheckLibWidth", width);
	}

	public int getCheckLibHeight() {
		return getInt(GUI, "CheckLibHeight", 0);
	}

	public void setCheckLibHeight(int height) {
		setValue(GUI, "CheckLibHeight", height);
	}

	public int getNewLibWidth() {
		return getInt(GUI, "NewLibWidth", 0);
	}

	public void setNewLibWidth(int width) {
		setValue(GUI, "NewLibWidth", width);
	}

	public int getNewLibHeight() {
		return getInt(GUI, "NewLibHeight", 0);
	}

	public void setNewLibHeight(int height) {
		setValue(GUI, "NewLibHeight", height);
	}
}
