package com.st.microxplorer.plugins.updater.engine;

import com.st.microxplorer.plugins.updater.gui.GuiConstants;

import java.beans.PropertyChangeSupport;

import org.apache.log4j.Logger;

/**
 * This class defines a thread checking a user third party url.
 */
public class CheckThirdPartiesThread extends Thread implements GuiConstants, EngineConstants {

  static final Logger log = Logger.getLogger(CheckThirdPartiesThread.class.getName());

  /** signal to send notification to the gui. */
  private PropertyChangeSupport notificationSignal;

  /** url to get the pack list and then to check its validity. */
  private String thirdPartyUrl;

  private ThirdPartiesManager thirdPartiesManager;

  /**
   * Creator: Construct the current instance with data to be used in its run method.
   *
   * @param thirdPartiesManager reference on the thirdPartiesManager.
   * @param url                 Url where list shall be searched.
   * @param notificationSignal  Error signal to parent.
   */
  public CheckThirdPartiesThread(final ThirdPartiesManager thirdPartiesManager, final String url,
      final PropertyChangeSupport notificationSignal) {
    super("updater-check-thirdparties");
    this.notificationSignal = notificationSignal;
    this.thirdPartyUrl = url;
    this.thirdPartiesManager = thirdPartiesManager;
  }

  @Override
  public void run() {

    try {
      log.debug("Starting CheckThirdParties Thread");
      // Errors are expected to be reported through notificationSignal by the manager. Only
      // unexpected exceptions reach the catch below.
      thirdPartiesManager.checkUserThirdPartyUrl(thirdPartyUrl, notificationSignal, false);
      log.info("End of CheckThirdParties Thread");

    } catch (Exception ex) {
      // On an exception, listeners still get a "UserTp_Result" event with value 0. Old "" and new
      // 0 differ, so it always fires. Nothing is sent when no signal was given.
      if (notificationSignal != null) {
        notificationSignal.firePropertyChange("UserTp_Result", "", Integer.valueOf(0));
      }
      log.error("Unexpected exception CheckThirdParty Thread" + ex.getMessage());
      ex.printStackTrace();
    }

  }
}
