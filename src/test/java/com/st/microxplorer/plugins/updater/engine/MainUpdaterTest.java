/*
 * Drives the packages manager end to end. openPackagesManager points user.home at a temporary
 * folder, writes updater.ini with a manual HTTP proxy on the local test server, builds a
 * MainUpdater and opens its library dialog. Each test then fires the dialog's property change
 * events through press. It waits with awaitIdle until no thread named updater-something runs,
 * answering message popups meanwhile. The updater, repository path and popup log are static, so
 * every test works on the one dialog and repository. closeWindows presses Close, disposes all
 * windows and restores user.home.
 */
package com.st.microxplorer.plugins.updater.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.plugins.updater.gui.NewLibManagerDialog;
import com.st.microxplorer.plugins.updater.util.ParameterSetting;
import com.st.microxplorer.plugins.updater.util.UserPreferencesManager;
import com.st.microxplorer.plugins.updater.xml.ComputerFile;
import com.st.microxplorer.plugins.updater.xml.Firmware;
import com.st.microxplorer.plugins.updater.xml.PackComponent;
import com.st.microxplorer.plugins.updater.xml.PackDescription;
import com.st.microxplorer.plugins.updater.xml.UpdaterFile;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tray program's packages manager (type 1 MainUpdater, Install New Libraries) against the update server
 * stand-in: the test presses the manager's buttons by firing to MainUpdater the events NewLibManagerDialog fires,
 * with the objects its rows hold. Opens windows: run under a display (xvfb-run).
 */
class MainUpdaterTest {

  @TempDir
  static Path home;

  private static String savedHome;
  private static MainUpdater updater;
  private static String repository;
  /**
   * Messages of the popups awaitIdle answered; only the local file test clears and reads it.
   */
  private static final List<String> popups = new ArrayList<>();

  @BeforeAll
  static void openPackagesManager() throws Exception {
    savedHome = System.getProperty("user.home");
    System.setProperty("user.home", home.toString());
    // Forward slashes and a trailing slash, since the tests build paths by appending names such as
    // Packs/ to it.
    repository = home.toString().replace("\\", "/") + "/Repository/";
    ParameterSetting ini = new ParameterSetting();
    ini.load(home.toString().replace("\\", "/") + "/.stm32cubeup/updater.ini");
    UserPreferencesManager prefs = new UserPreferencesManager(ini, null);
    prefs.setRepositoryPath(repository);
    prefs.setProxyType(2);
    prefs.setProxyHttpHost("127.0.0.1");
    prefs.setProxyHttpPort(UpdateServerStubRunner.getPort());
    prefs.save();

    // as StandAloneUpdater.main, then its "Install New Libraries..." menu item
    updater = new MainUpdater(null, 1, "UP.4.6.0", home.toString(), "", false, null);
    // Waits before opening the dialog, letting any threads the constructor started finish first.
    awaitIdle();
    updater.installNewLibraries(null, "", 2);
    awaitIdle();
    assertTrue(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof NewLibManagerDialog && w.isShowing()));
  }

  @AfterAll
  static void closeWindows() throws Exception {
    if (updater != null) {
      // Presses Close the way the dialog would, before every window is disposed on the event
      // thread.
      press("Updater_CloseButton", true);
    }
    SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    // Restores the real home so later test classes in the same JVM do not write into the temporary
    // one.
    System.setProperty("user.home", savedHome);
  }

  @Test
  void firmwareInstalledThenRemoved() throws Exception {
    Firmware firmware = server().getFirmware("FW.F4.1.3.0");
    firmware.setDownloadType(1);
    install(firmware, 0);
    File installed = new File(repository, "STM32Cube_FW_F4_V1.3.0");
    assertTrue(new File(installed, "Drivers/readme.txt").isFile());
    paintManager(); // now with the row of an installed firmware

    // A fresh scan of the repository supplies the installed firmware object that the Remove event
    // carries.
    ComputerFile computer = new ComputerFile();
    computer.checkFirmwareVersions(repository);
    press("Updater_RemoveButton", new ArrayList<Object>(List.of(computer.getFirmware("FW.F4.1.3.0"))));
    awaitIdle();
    assertFalse(installed.exists());
  }

  @Test
  void packInstalledOnlyWhenLicenseAcceptedThenRemoved() throws Exception {
    File installed = new File(repository, "Packs/Acme/Sensors/1.1.0");
    // Mode 1 refuses the license, so the install must leave the pack folder absent or empty.
    install(serverPack("Acme", "Sensors", "1.1.0"), 1);
    String[] left = installed.list();
    // list() is null when the folder does not exist; either that or an empty folder passes.
    assertTrue(left == null || left.length == 0, Arrays.toString(left));

    install(serverPack("Acme", "Sensors", "1.1.0"), 0);
    assertTrue(new File(installed, "Include/sensors.h").isFile());

    ComputerFile computer = new ComputerFile();
    computer.checkThirdPartyVersions(repository + "Packs/");
    press("Updater_RemoveButton",
        new ArrayList<Object>(List.of(computer.getThirdParty(serverPack("Acme", "Sensors", "1.1.0")))));
    awaitIdle();
    assertFalse(installed.exists());
  }

  @Test
  void localPackInstalledAndOtherExtensionRefused(@TempDir Path downloads) throws Exception {
    popups.clear();
    // a pack that no index lists: its pdsc is archived by the install alone
    Path pack = UpdateServerStubRunner.FILES.toPath().resolve("packs.example/beta/Beta.Board.1.0.0.pack");
    // Same content under a .rar name, so the only difference from the later install is the
    // extension; the one popup must report it.
    Path renamed = Files.copy(pack, downloads.resolve("Beta.Board.1.0.0.rar"));
    press("Updater_LocalFileButton", renamed.toString());
    awaitIdle();
    assertEquals(1, popups.size(), popups.toString());
    assertTrue(popups.get(0).startsWith("Invalid file extension"), popups.get(0));
    File installed = new File(repository, "Packs/Beta/Board/1.0.0");
    assertFalse(installed.exists());

    press("Updater_LocalFileButton", Files.copy(pack, downloads.resolve(pack.getFileName())).toString());
    awaitIdle();
    // Still one popup: installing the valid pack adds none.
    assertEquals(1, popups.size(), popups.toString());
    assertTrue(new File(installed, "Include/board.h").isFile());
    assertTrue(new File(home.toFile(), ".stm32cubemx/thirdparties/pdsc/Beta.Board.1.0.0.pdsc").isFile());
  }

  @Test
  void downloadLockedByAnotherUpdaterLeavesThisOneIdle(@TempDir Path downloads) throws Exception {
    // A second MainUpdater on the same home, checked while another updater holds the download
    // lock.
    MainUpdater other = new MainUpdater(null, 1, "UP.4.6.0", home.toString(), "", false, null);
    awaitIdle();
    // a plug-in on the same repository, downloading: it holds the download lock
    Path plugin = Files.createDirectories(home.resolve(".stm32cubemx/plugins/updater"));
    ParameterSetting ini = new ParameterSetting();
    ini.load(plugin.resolve("updater.ini").toString());
    new UserPreferencesManager(ini, null).setRepositoryPath(repository);
    ini.save();
    // FileChannel.lock holds an exclusive lock on lockdownload.txt for the whole try block and
    // releases it when the channel closes.
    try (FileChannel channel = FileChannel.open(plugin.resolve("lockdownload.txt"), StandardOpenOption.CREATE,
        StandardOpenOption.WRITE); FileLock lock = channel.lock()) {
      // With the lock held both entry points must refuse: performRefresh returns 9 and neither
      // call leaves the updater working.
      assertEquals(9, other.performRefresh(true));
      assertFalse(other.isWorking());
      assertFalse(other.directLoadLocalFile(downloads.resolve("Widgets.Display.2.0.0.pack").toString(), 0));
      assertFalse(other.isWorking());
    } finally {
      // Removes the plug-in's updater.ini so later tests see no plug-in on this repository; the
      // unlocked lock file stays.
      Files.delete(plugin.resolve("updater.ini"));
    }
  }

  /** the server packages as the manager's rows hold them (CheckServerUpdateThread reads the same files) */
  private static UpdaterFile server() {
    UpdaterFile server = new UpdaterFile();
    // Both reads are asserted, so a missing file fails here rather than as a null pack later.
    assertTrue(server.readFile(home + "/.stm32cubeup/STMupdaters.xml"));
    UpdaterFile thirdParties = new UpdaterFile();
    assertTrue(thirdParties.readFile(home + "/.stm32cubemx/thirdparties/db/updaterThirdParties.xml"));
    // After the merge, lookups by vendor, name and version also find third party packs.
    server.addThirdPartyList(thirdParties.getThirdPartyList());
    return server;
  }

  private static PackComponent serverPack(String vendor, String name, String version) {
    PackComponent pack = server().getThirdParty(vendor, name, version);
    pack.setDownloadType(1);
    return pack;
  }

  /** Install Now with the row selected; the license mode 0 accepts, 1 refuses */
  private static void install(PackDescription selected, int licenseAcceptMode) throws Exception {
    selected.setLicenseAcceptMode(licenseAcceptMode);
    press("Updater_InstallButton", new ArrayList<Object>(List.of(selected)));
    awaitIdle();
  }

  /** Expand All, then paints the packages manager as the screen does */
  private static void paintManager() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      Window manager = Arrays.stream(Window.getWindows()).filter(w -> w instanceof NewLibManagerDialog && w.isShowing())
          .findFirst().get();
      // Expands every row so painting covers the installed firmware row too.
      UpdateServerStubRunner.find(manager, JButton.class, b -> "Expand All".equals(b.getToolTipText())).doClick();
      // Paints into an offscreen image of the dialog's size, so the row renderers run as on
      // screen.
      manager.paint(new BufferedImage(manager.getWidth(), manager.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
    });
  }

  /** a button of the packages manager: its event to MainUpdater, on the event thread */
  private static void press(String event, Object value) throws Exception {
    // invokeAndWait runs the event on the event thread and returns only after propertyChange has
    // returned.
    SwingUtilities.invokeAndWait(() -> updater.propertyChange(new PropertyChangeEvent(new Object(), event, false, value)));
  }

  /** waits for the updater threads to end, answering with OK the message popups they open (kept in popups) */
  private static void awaitIdle() throws Exception {
    UpdateServerStubRunner.awaitUpdaterThreads(() -> UpdateServerStubRunner.answerPopups(popups));
  }
}
