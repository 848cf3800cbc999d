package com.st.microxplorer.plugins.updater;

/**
 * Child JVM of StandAloneUpdaterTest: starts the tray program as its main does, then chooses Exit in its tray menu.
 */
public final class ExitFromTray {

  private ExitFromTray() {
  }

  public static void main(String[] args) throws Exception {
    StandAloneUpdater.main(args);
    StandAloneUpdaterTest.choose("Exit");
  }
}
