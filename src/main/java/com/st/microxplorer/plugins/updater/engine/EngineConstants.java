package com.st.microxplorer.plugins.updater.engine;

/**
 * Engine texts: the message appended after a file name for each download status
 * (UpdtXmlConstants.DownloadStatus_*) and each delete status (UpdtXmlConstants.DELETE_STATUS_*).
 */
public interface EngineConstants {

	String[] DownLoadSentenceListCte = {
		"",											// 0 none
		"",											// 1 finished
		" : Problem during Unzip of File",			// 2 bad unzip
		" : Bad MD5 checksum",						// 3 bad MD5
		" : Problem during Download of File",		// 4 bad load
		" : Error during Access to HTTP Server",	// 5 cannot access
		" : Missing dependency for this package",	// 6 no dependency
		"",											// 7 unzip only
		"",											// 8 download done
		" : Cannot save downloaded File",			// 9 bad rename
		" : User Cancel Download",					// 10 user cancel
		" : HTTP Problem, invalid URL",				// 11 invalid url
		" : Problem, file not found on Server",		// 12 url not found
		" : Proxy authentication required",			// 13 proxy authentication
		" : Problem, Http timeout",					// 14 timeout
		" : Error HTTP Service temporary unavailable",	// 15 unavailable
		" : HTTP gateway error",					// 16 gateway error
		" : Cannot write File",						// 17 write error
		" : Problem, Http access forbidden",		// 18 access forbidden
		" : Unknown host server name",				// 19 unknown host
		" : License agreement not accepted",		// 20 license denied
		" : Unzip attempted beyond top-level directory",	// 21 unzip write out
		" : Pack pdsc schema check failed"			// 22 pdsc check failed
	};

	String[] DeleteSentenceListCte = {
		"",												// 0 ok
		" : Pack is in use in the current project",	// 1 in use
		" : Folder is locked and cannot be deleted"		// 2 locked
	};
}
