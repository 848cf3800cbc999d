/*
 * Opens HTTP(S) connections through the proxy chosen in the user preferences. It reads a file size
 * with HEAD, or downloads a file to disk while computing its MD5 and firing progress events. HTTP
 * codes and exceptions become the numeric statuses listed below, plus a message from GuiConstants.
 * Each public call resets errorMessage, and readHttpFile also resets lastMD5 and hashPossible, so
 * those getters describe only the latest call.
 */
package com.st.microxplorer.plugins.updater.engine;

import com.st.microxplorer.plugins.updater.gui.GuiConstants;
import com.st.microxplorer.plugins.updater.util.UserPreferencesManager;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.log4j.Logger;

/**
 * HTTP access to the update and pack servers with the user's connection parameters.
 * readHttpFile codes: 10 ok, 1 not found, 2 proxy authentication, 3 download failure, 4 invalid url,
 * 5 unknown service, 6 unknown host, 7 unknown protocol, 8 connect timeout, 9 user cancel, 11 connection error,
 * 12 write error, 13 service unavailable, 14 gateway error, 15 read timeout, 16 http timeout, 17 forbidden.
 */
public class ServerAccessManage implements GuiConstants, EngineConstants {
  static final Logger log = Logger.getLogger(ServerAccessManage.class.getName());

  private UserPreferencesManager userPreferencesMgr;
  /**
   * Values in milliseconds, applied to each connection in openConnection; setHttpTimeOut affects
   * only connections opened afterwards.
   */
  private int connectTimeOut = 15000;
  private int readTimeOut = 30000;
  /**
   * Reset nowhere in this class, so after stopReadHttpFile every later readHttpFile of this
   * instance ends with status 9.
   */
  private volatile boolean stopRead = false;
  private String errorMessage = "";
  private String lastMD5 = "";
  private boolean hashPossible = false;

  public ServerAccessManage(UserPreferencesManager userPreferencesManager) {
    this.userPreferencesMgr = userPreferencesManager;
  }

  public void setHttpTimeOut(int connectTimeOut, int readTimeOut) {
    this.connectTimeOut = connectTimeOut;
    this.readTimeOut = readTimeOut;
  }

  /** cancel the current and next downloads (called from another thread) */
  public void stopReadHttpFile() {
    stopRead = true;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public boolean getHashPossible() {
    return hashPossible;
  }

  public String getLastMD5() {
    return lastMD5;
  }

  /**
   * size of a file on the server
   * @param fileUrl file url
   * @return size, -1 if unknown, -2 on error (see getErrorMessage)
   */
  public long getHttpFileSize(String fileUrl) {
    // Starts at -2, so an exception or a non-2xx answer returns -2; a 2xx answer without
    // Content-Length gives -1 from getContentLengthLong.
    long size = -2;
    errorMessage = "";
    HttpURLConnection connection = null;
    try {
      connection = openConnection(fileUrl);
      connection.setRequestMethod("HEAD");
      int status = getStatus(connection.getResponseCode());
      if (status == 10) {
        size = connection.getContentLengthLong();
      } else {
        setErrorMessage(status, connection.getResponseCode());
      }
    } catch (Exception ex) {
      // A plain IOException here falls back to status 11, a connection error.
      setErrorMessage(getStatus(ex, 11), 0);
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
    log.debug("Size of " + fileUrl + " : " + size);
    return size;
  }

  /**
   * download a file
   * @param fileUrl file url
   * @param localFileName target file path name (parent folder exists)
   * @param expectedSizeBytes size used for the progress when the server does not give it
   * @param progressBarSignal progress bar signal, may be null
   * @return 10 when done, else an error code
   */
  public int readHttpFile(String fileUrl, String localFileName, float expectedSizeBytes,
      PropertyChangeSupport progressBarSignal) {
    int status;
    int httpCode = 0;
    errorMessage = "";
    lastMD5 = "";
    hashPossible = false;
    File localFile = new File(localFileName);
    HttpURLConnection connection = null;
    // status given to an I/O error: connection, then transfer, then local write
    int ioStatus = 11;
    boolean fileOpened = false;
    try {
      connection = openConnection(fileUrl);
      httpCode = connection.getResponseCode();
      status = getStatus(httpCode);
      if (status == 10) {
        ioStatus = 3;
        if (progressBarSignal != null) {
          progressBarSignal.firePropertyChange("Dialog_SetText", TOP_PROGRESS_BAR, "Download File " + localFile.getName());
          progressBarSignal.firePropertyChange("Dialog_SetProgress", TOP_PROGRESS_BAR, 0);
        }
        long total = connection.getContentLengthLong();
        // When the server gives no length, the caller's estimate is used; if that is also 0 or
        // less, total stays at or below 0 and no progress event fires.
        if (total <= 0) {
          total = (long) expectedSizeBytes;
        }
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[8192];
        long read = 0;
        int percent = 0;
        try (InputStream in = connection.getInputStream()) {
          // Set to 12 just before the local file is created, so failing to open it counts as a
          // write error; it returns to 3 once the file is open, so read failures count as a
          // download failure.
          ioStatus = 12;
          try (OutputStream out = new FileOutputStream(localFile)) {
            // Marks that this call created the file, so a failed or cancelled download deletes it
            // below; if opening the file fails, any existing file is left untouched.
            fileOpened = true;
            ioStatus = 3;
            int count;
            // stopRead is tested before each read of up to 8192 bytes, so a cancel ends the loop
            // at the next block and leaves a partial file, which is deleted below.
            while (!stopRead && (count = in.read(buffer)) != -1) {
              ioStatus = 12;
              out.write(buffer, 0, count);
              ioStatus = 3;
              digest.update(buffer, 0, count);
              read += count;
              // Fires only when the integer percentage changes, capped at 100 for a too-small
              // estimate; with total 1000000, 8192 bytes give 819200/1000000 = 0 and no event,
              // while 16384 bytes give 1 and an event.
              if (progressBarSignal != null && total > 0 && Math.min(100, read * 100 / total) != percent) {
                percent = (int) Math.min(100, read * 100 / total);
                progressBarSignal.firePropertyChange("Dialog_SetProgress", TOP_PROGRESS_BAR, percent);
              }
            }
          }
        }
        // The hash is kept only for a complete download; after a cancel, lastMD5 stays "" and
        // hashPossible stays false.
        if (!stopRead) {
          lastMD5 = md5ToString(digest.digest());
          hashPossible = true;
        }
      }
      // Tested whatever the HTTP outcome, so a cancel also replaces a non-2xx status with 9.
      if (stopRead) {
        status = 9;
      }
    } catch (Exception ex) {
      // After a cancel, any exception reports 9 instead of its mapped status.
      status = stopRead ? 9 : getStatus(ex, ioStatus);
      log.debug("Download error " + fileUrl + " : " + ex);
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
    if (status != 10) {
      setErrorMessage(status, httpCode);
      // Deletes only a file this call created, so a partial download does not stay on disk.
      if (fileOpened && !localFile.delete()) {
        log.warn("Cannot delete " + localFileName);
      }
    }
    log.debug("Download " + fileUrl + " status " + status);
    return status;
  }

  /**
   * set the proxy and authentication of the user preferences on the whole Java connection interface
   */
  public void applyProxySettingsAndAuthentication() {
    int proxyType = userPreferencesMgr.getProxyType();
    String[] protocols = { "http", "https" };
    for (String protocol : protocols) {
      // Type 2 copies the manual proxy host and port into the JVM-wide http and https properties;
      // every other type clears them, and only type 1 turns on system proxies.
      if (proxyType == 2) {
        System.setProperty(protocol + ".proxyHost", userPreferencesMgr.getProxyHttpHost());
        System.setProperty(protocol + ".proxyPort", String.valueOf(userPreferencesMgr.getProxyHttpPort()));
      } else {
        System.clearProperty(protocol + ".proxyHost");
        System.clearProperty(protocol + ".proxyPort");
      }
    }
    System.setProperty("java.net.useSystemProxies", String.valueOf(proxyType == 1));
    if (proxyType != 0 && userPreferencesMgr.getProxyAuthentication() == 1) {
      final String login = userPreferencesMgr.getProxyLogin();
      final String password = userPreferencesMgr.getProxyPassword();
      // Replaces the process-wide default Authenticator. It answers only proxy challenges and
      // returns null to servers, and it keeps the login and password read now, so preference
      // changes need another call.
      Authenticator.setDefault(new Authenticator() {
        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
          if (getRequestorType() == RequestorType.PROXY) {
            return new PasswordAuthentication(login, password.toCharArray());
          }
          return null;
        }
      });
    } else {
      // Removes any default Authenticator, including one set by other code.
      Authenticator.setDefault(null);
    }
  }

  /**
   * set back the default TLS context for https connections
   * @throws Exception if no TLS context is available
   */
  public void setSSLContext() throws Exception {
    SSLContext sslContext = SSLContext.getInstance("TLS");
    // Null key managers, trust managers and random source make the context use the JVM defaults;
    // its factory becomes the default for all later HttpsURLConnection objects.
    sslContext.init(null, null, null);
    HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
  }

  private HttpURLConnection openConnection(String fileUrl) throws IOException {
    URL url = new URL(fileUrl);
    Proxy proxy = Proxy.NO_PROXY;
    switch (userPreferencesMgr.getProxyType()) {
      case 1:
        try {
          // Takes the default ProxySelector's first choice for this URL; if the URL is not a valid
          // URI, the connection stays direct.
          List<Proxy> proxies = ProxySelector.getDefault().select(new URI(fileUrl));
          if (!proxies.isEmpty()) {
            proxy = proxies.get(0);
          }
        } catch (Exception ex) {
          log.warn("No system proxy for " + fileUrl);
        }
        break;
      case 2:
        proxy = new Proxy(Proxy.Type.HTTP,
            new InetSocketAddress(userPreferencesMgr.getProxyHttpHost(), userPreferencesMgr.getProxyHttpPort()));
        break;
      default:
        break;
    }
    // The cast throws ClassCastException for a URL whose connection is not HTTP, which getStatus
    // maps to 7.
    HttpURLConnection connection = (HttpURLConnection) url.openConnection(proxy);
    connection.setConnectTimeout(connectTimeOut);
    connection.setReadTimeout(readTimeOut);
    // Besides the Authenticator, each connection gets a Basic Proxy-Authorization header with
    // "login:password" encoded as UTF-8 in Base64.
    if (userPreferencesMgr.getProxyType() != 0 && userPreferencesMgr.getProxyAuthentication() == 1) {
      String credentials = userPreferencesMgr.getProxyLogin() + ":" + userPreferencesMgr.getProxyPassword();
      connection.setRequestProperty("Proxy-Authorization",
          "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
    }
    return connection;
  }

  private static int getStatus(int httpCode) {
    int status;
    // Any 2xx code is success (10); codes not listed below map to 3, for example 500 gives 3 and
    // 504 gives 16.
    if (httpCode >= 200 && httpCode < 300) {
      status = 10;
    } else {
      switch (httpCode) {
        case 404:
          status = 1;
          break;
        case 407:
          status = 2;
          break;
        case 403:
          status = 17;
          break;
        case 408:
        case 504:
          status = 16;
          break;
        case 502:
          status = 14;
          break;
        case 503:
          status = 13;
          break;
        default:
          status = 3;
          break;
      }
    }
    return status;
  }

  private static int getStatus(Exception ex, int ioStatus) {
    int status;
    if (ex instanceof MalformedURLException) {
      // String.valueOf turns a null message into "null"; an unknown-protocol message gives 7, and
      // any other malformed URL gives 4.
      status = String.valueOf(ex.getMessage()).startsWith("unknown protocol") ? 7 : 4;
    } else if (ex instanceof ClassCastException) {
      // not an http(s) url
      status = 7;
    } else if (ex instanceof UnknownHostException) {
      status = 6;
    } else if (ex instanceof UnknownServiceException) {
      status = 5;
    } else if (ex instanceof SocketTimeoutException) {
      // Only the word "connect" in the message tells a connect timeout (8) from a read timeout
      // (15).
      status = String.valueOf(ex.getMessage()).contains("connect") ? 8 : 15;
    } else if (ex instanceof IOException) {
      // Tested after the more specific IOException subclasses above, so only other I/O failures
      // take the status the caller passes in.
      status = ioStatus;
    } else {
      status = 3;
    }
    return status;
  }

  /**
   * Status 3 and any unlisted value use the default branch, which adds the HTTP code when
   * non-zero; for example 500 gives the download-failure text followed by " (HTTP 500)". Status 14
   * appends the bare code instead.
   */
  private void setErrorMessage(int status, int httpCode) {
    switch (status) {
      case 1:
        errorMessage = Error_FileHttpNotFoundCte;
        break;
      case 2:
        errorMessage = Error_HttpProxyAuthenticationCte;
        break;
      case 4:
        errorMessage = Error_HttpInvalidURLCte;
        break;
      case 5:
        errorMessage = Error_HttpUnknownServiceCte;
        break;
      case 6:
        errorMessage = Error_HttpUnknownHostCte;
        break;
      case 7:
        errorMessage = Error_HttpUnknownProtocolCte;
        break;
      case 8:
      case 15:
      case 16:
        errorMessage = Error_FileHttpTimeOutCte;
        break;
      case 9:
        errorMessage = Error_FilesLoadUserCancelCte;
        break;
      case 11:
        errorMessage = Error_FilesLoadServerAccessCte;
        break;
      case 12:
        errorMessage = Error_FilesLoadSaveFailCte;
        break;
      case 13:
        errorMessage = Error_HttpServiceUnavailableCte;
        break;
      case 14:
        errorMessage = Error_FilesLoadServerConnexionCte + httpCode;
        break;
      case 17:
        errorMessage = Error_FileHttpForbiddenCte;
        break;
      default:
        errorMessage = Error_FilesLoadDownloadFailCte + (httpCode != 0 ? " (HTTP " + httpCode + ")" : "");
        break;
    }
  }

  private static String md5ToString(byte[] hash) {
    StringBuilder md5 = new StringBuilder();
    for (byte b : hash) {
      // Each byte gives two lowercase hex digits, and a negative byte prints as its unsigned
      // value, so a 16-byte MD5 gives 32 characters.
      md5.append(String.format("%02x", b));
    }
    return md5.toString();
  }
}
