package com.st.microxplorer.plugins.updater.engine;

/**
 * Constants of MainUpdater; its busy states (mainStatus) are plain numbers.
 */
public interface UpdaterConstants {
}
