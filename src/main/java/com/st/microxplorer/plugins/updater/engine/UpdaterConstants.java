package com.st.microxplorer.plugins.updater.engine;

/**
 * Busy states of MainUpdater (mainStatus).
 */
public interface UpdaterConstants {

	int MainStatus_NoneCte = 0;
	int MainStatus_CheckUpdateCte = 1;
	int MainStatus_NewLibraryCte = 2;
	int MainStatus_SettingsCte = 3;
	int MainStatus_DirectLoadCte = 4;
	int MainStatus_LoadUrlFilesCte = 5;
	int MainStatus_ProxySettingsCte = 6;
	int MainStatus_SslContextCte = 7;
	int MainStatus_FirmwareCheckCte = 8;
	int MainStatus_ManifestCte = 9;
	int MainStatus_ThirdPartyCte = 10;
	int MainStatus_ConnectionCheckCte = 11;
	int MainStatus_DirectDeleteCte = 12;
	int MainStatus_LocalLoadCte = 13;
	int MainStatus_RefreshCte = 14;
	int MainStatus_SizeQueryCte = 15;
}
