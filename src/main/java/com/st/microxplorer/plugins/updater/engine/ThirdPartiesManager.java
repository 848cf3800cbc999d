package com.st.microxplorer.plugins.updater.engine;

import com.st.components.pdscmanager.xml.PdscPackages;
import com.st.microxplorer.plugins.updater.gui.GuiConstants;
import com.st.microxplorer.plugins.updater.util.UserPreferencesManager;
import com.st.microxplorer.plugins.updater.util.Utils;
import com.st.microxplorer.plugins.updater.xml.indexes.CmsisPackIndexFile;

import java.beans.PropertyChangeSupport;
import java.io.File;

import org.apache.log4j.Logger;

/**
 * Checks the user defined third party urls (pack index .pidx or pack description .pdsc).
 * "UserTp_Result" values: 0 invalid url, unreachable or unreadable file, 1 valid, 2 unsupported pdsc schema.
 */
public class ThirdPartiesManager implements GuiConstants, EngineConstants {

  static final Logger log = Logger.getLogger(ThirdPartiesManager.class.getName());

  private UserPreferencesManager userPreferencesMgr;
  private PropertyChangeSupport progressBarSignal;

  public ThirdPartiesManager(Object parent, UserPreferencesManager userPreferencesManager,
      PropertyChangeSupport progressBarSignal) {
    this.userPreferencesMgr = userPreferencesManager;
    this.progressBarSignal = progressBarSignal;
  }

  /**
   * check a user third party url and send the result as "UserTp_Result" on the result signal
   * @param url pidx or pdsc url
   * @param resultSignal signal receiving the result
   * @param runInThread run the check in a CheckThirdPartiesThread
   */
  public void checkUserThirdPartyUrl(String url, PropertyChangeSupport resultSignal, boolean runInThread) {
    if (runInThread) {
      new CheckThirdPartiesThread(this, url, resultSignal).start();
    } else {
      int result = checkUrl(url);
      log.debug("User third party url " + url + " check result: " + result);
      if (resultSignal != null) {
        resultSignal.firePropertyChange("UserTp_Result", "", Integer.valueOf(result));
      }
    }
  }

  private int checkUrl(String url) {
    int result = 0;
    String fileName = Utils.getFilenameFromUrl(url);
    String lowerName = fileName.toLowerCase();
    if ((url.startsWith("http://") || url.startsWith("https://"))
        && (lowerName.endsWith(".pidx") || lowerName.endsWith(".pdsc"))) {
      String tempPathName = userPreferencesMgr.getUpdaterPath("") + "temp/";
      Utils.chekAndCreateFolder(tempPathName);
      File tmpFile = new File(tempPathName + fileName);
      ServerAccessManage serverAccess = new ServerAccessManage(userPreferencesMgr);
      if (serverAccess.readHttpFile(url, tmpFile.getPath(), 0.0f, progressBarSignal) == 10) {
        if (lowerName.endsWith(".pidx")) {
          if (new CmsisPackIndexFile().readFile(tmpFile.getPath(), 65535)) {
            result = 1;
          }
        } else {
          PdscPackages pdscPackage = new PdscPackages();
          if (!pdscPackage.checkPdscSchema(tmpFile.getPath())) {
            result = 2;
          } else if (pdscPackage.readFile(tmpFile.getPath(), 1)) {
            result = 1;
          }
        }
        if (!tmpFile.delete()) {
          log.warn("Cannot cleanup " + tmpFile.getPath());
        }
      } else {
        log.debug("Cannot download " + url + ": " + serverAccess.getErrorMessage());
      }
    }
    return result;
  }
}
