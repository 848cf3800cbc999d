package com.st.microxplorer.plugins.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.components.util.CommandLineManager;
import com.st.microxplorer.plugin.IPluginApplicationInformation;
import com.st.microxplorer.plugin.IPluginUserPreferences;
import com.st.microxplorer.plugin.IPluginUserPreferencesChange;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugins.updater.engine.UpdateServerStubRunner;
import com.st.microxplorer.plugins.updater.util.ParameterSetting;
import com.st.microxplorer.plugins.updater.util.UserPreferencesManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plug-in in the host stand-in (PluginManage joins it as STM32CubeMX does), against the update server stand-in:
 * its Help menu, its task API and its swmgr commands. Opens windows: run under a display (xvfb-run).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UpdaterTest {

  /**
   * Display name of the firmware that the tasks and swmgr commands use.
   */
  private static final String FW = "STM32Cube FW_F4 V1.3.0";

  /**
   * Shared home; user.home points at it during the tests, and the preferences test switches it
   * back to this path.
   */
  @TempDir
  static Path home;

  private static String savedHome;
  /**
   * The single plug-in instance that task asks, and the host frame it was joined to.
   */
  private static Updater updater;
  private static JFrame frame;
  /**
   * The repository the plug-in reports at start, before any test changes it.
   */
  private static String repository;

  @BeforeAll
  static void startInHost() throws Exception {
    savedHome = System.getProperty("user.home");
    System.setProperty("user.home", home.toString());
    writeProxySettings(home);

    updater = new Updater();
    frame = PluginManage.startPluginView(updater);
    awaitIdle();
    repository = (String) task(3, null);
  }

  @AfterAll
  static void closeHost() throws Exception {
    SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    System.setProperty("user.home", savedHome);
  }

  @Test
  @Order(0)
  void startUpCheckRanInTheProgressPanel() throws Exception {
    // The panel of task 37 has to sit inside the host frame, hold a non-blank label and be hidden
    // by now.
    Component panel = (Component) task(37, null);
    assertTrue(SwingUtilities.isDescendingFrom(panel, frame));
    // the check wrote its steps in the panel, which hides at the end
    assertNotNull(UpdateServerStubRunner.find((Container) panel, JLabel.class, label -> label.getText() != null && !label.getText().isBlank()));
    assertFalse(panel.isVisible());
    assertEquals(false, task(40, null));
  }

  @Test
  void helpMenuAndDialogTaskOpenTheDialogs() throws Exception {
    // The entries of the frame's first menu, in menu order; each one opens its dialog, which is
    // closed again.
    List<JMenuItem> items = Arrays.stream(frame.getJMenuBar().getMenu(0).getMenuComponents())
        .filter(JMenuItem.class::isInstance).map(JMenuItem.class::cast).collect(Collectors.toList());
    assertEquals(List.of("Check for Updates", "Manage embedded software packages ", "Updater Settings ..."),
        items.stream().map(JMenuItem::getText).collect(Collectors.toList()));
    close(open(items.get(0)::doClick, "Check Update Manager"), "Close");
    close(open(items.get(1)::doClick, "Embedded Software Packages Manager"), "Close");
    close(open(items.get(2)::doClick, "Updater Settings"), "Cancel");

    AtomicReference<Object> opened = new AtomicReference<>();
    // Task 6 runs on the event thread and blocks in the modal Settings dialog, so opened is set
    // only after Cancel, and the check waits for that.
    JDialog settings = open(() -> opened.set(updater.getSpecificTask(6, null)), "Updater Settings");
    JTabbedPane tabs = UpdateServerStubRunner.find(settings, JTabbedPane.class, pane -> true);
    assertEquals("Connection Parameters", tabs.getTitleAt(tabs.getSelectedIndex()));
    close(settings, "Cancel");
    assertEquals(true, opened.get());
  }

  @Test
  void firmwareTasks() throws Exception {
    // Tasks 1 and 2 give the same list for F4, with the newest release first.
    assertEquals(List.of(FW, "STM32Cube FW_F4 V1.2.1", "STM32Cube FW_F4 V1.2.0"), task(1, "F4"));
    assertEquals(task(1, "F4"), task(2, "F4"));
    assertEquals(0, task(4, FW));
    assertEquals(3, task(45, "STM32Cube FW_F9 V1.0.0"));
    assertEquals("STM32Cube_FW_F4_V1.3.0", task(13, FW));
    assertEquals(List.of(10, "1.0 KB"), task(41, FW));
  }

  @Test
  void databaseTasks() throws Exception {
    assertEquals("DB.6.0.130", task(9, null));
    assertEquals(true, task(11, null));
    assertEquals(List.of(1, "DB.6.0.130"), task(7, new ArrayList<Object>(List.of(FW, "DB.6.0.130", "MX.6.13.0"))));
    // Three empty strings get the same answer as the explicit firmware, database and version.
    assertEquals(List.of(1, "DB.6.0.130"), task(7, new ArrayList<Object>(List.of("", "", ""))));
    assertEquals(true, task(10, "DB.6.0.130"));
  }

  @Test
  void dataRefreshTasks() throws Exception {
    assertEquals(10, task(32, 2));
    assertEquals(2, task(16, null));
    // Task 19 answers true after task 20 was given the epoch and false after it was given the
    // current time.
    assertEquals(true, task(20, new Date(0)));
    assertEquals(true, task(19, null));
    assertEquals(true, task(20, new Date()));
    assertEquals(false, task(19, null));
    assertEquals(10, task(44, false));
  }

  @Test
  void manifestTasks() throws Exception {
    // the sample database DB.6.0.130 uses manifest F4.Platform.1.0 for the F4 family
    assertEquals(List.of(1, "F4.Platform.1.0"), task(33, "F4"));
    assertEquals(List.of(1, "F4.Platform.1.0"), task(34, "F4"));
    assertEquals(List.of(1, Map.of("STM32Cube_FW_F4", "V1.3.0")), task(35, "F4.Platform.1.0"));
    assertEquals(List.of(1, "F4.Platform.1.0"), task(36, new ArrayList<Object>(List.of("F4", "DB.6.0.130"))));
    assertEquals(List.of(0), task(36, new ArrayList<Object>(List.of("L4", "DB.6.0.130"))));
    assertEquals(List.of(10, "1.5.0"), task(43, "6.1.0"));
  }

  @Test
  void folderTasks() throws Exception {
    // The starting repository is STM32Cube/Repository under the home.
    assertEquals(new File(home.toFile(), "STM32Cube/Repository"), new File(repository));
    assertEquals(new File(home.toFile(), ".stm32cubemx"), new File((String) task(15, null)));
    assertEquals(new File(repository, "Packs"), new File((String) task(23, null)));
    assertTrue(new File((String) task(17, 0)).isDirectory());
  }

  @Test
  void connectionTasks() throws Exception {
    assertEquals(10, task(31, true));
    assertEquals(true, task(8, null));
    assertEquals(10, task(28, null));
    assertEquals(10, task(30, null));
  }

  @Test
  void urlDownloadTask(@TempDir Path downloads) throws Exception {
    // Each entry pairs a URL with an empty string; the file is saved in the given folder, whose
    // path ends with a slash, under the last segment of the URL.
    List<List<String>> urls = List.of(List.of("http://release-server.example/packs/index/cubemx.pidx", ""));
    assertEquals(List.of(1), task(12, new ArrayList<Object>(List.of(false, false, 0, downloads + "/", urls))));
    assertTrue(downloads.resolve("cubemx.pidx").toFile().isFile());
  }

  @Test
  void thirdPartyTasks() throws Exception {
    // A pack that does not exist gets 23 from task 21 and 3 from task 25.
    assertEquals(0, task(21, "Acme.Sensors.1.1.0"));
    assertEquals(23, task(21, "No.Such.1.0.0"));
    assertEquals(Set.of("Acme.Sensors.1.1.0", "Widgets.Display.2.0.0"), ((Map<?, ?>) task(22, true)).keySet());
    List<String> packs = new ArrayList<>(List.of("Acme.Sensors.1.1.0", "Widgets.Display.2.0.0"));
    assertEquals(List.of(), task(26, packs));
    assertEquals(Map.of("Widgets.Display.2.0.0", "V2"), task(27, packs));
    assertEquals(10, ((List<?>) task(38, "Acme.Sensors.1.1.0")).get(0));
    assertEquals(List.of(10, "882.0 B"), task(42, "Acme.Sensors.1.1.0"));
    Map<?, ?> status = (Map<?, ?>) ((List<?>) task(46, null)).get(1);
    assertEquals(false, ((Map<?, ?>) status.get("Acme.Sensors.1.1.0")).get("installed"));
    assertEquals(3, task(25, "No.Such.1.0.0"));
  }

  @Test
  void unknownTaskAndBadArgumentAnswerTheirErrorCodes() throws Exception {
    // An unknown task number answers 9; a parameter of the wrong type gets 9 in the shape of the
    // normal result.
    assertEquals(9, task(99, null));
    assertEquals(List.of(9), task(41, 5));
    assertEquals(List.of(9, ""), task(7, "DB.6.0.130"));
  }

  @Test
  @Order(1)
  void swmgrInstall(@TempDir Path downloads) throws Exception {
    assertEquals(true, run("swmgr install stm32cube_f4_1.3.0 accept"));
    assertEquals(1, task(4, FW));

    File acme = new File(repository, "Packs/Acme/Sensors/1.1.0");
    // deny refuses the licence, so nothing is unpacked; accept then installs into
    // Packs/vendor/name/version.
    assertEquals(false, run("swmgr install Acme.Sensors.1.1.0 deny"));
    assertFalse(new File(acme, "Include/sensors.h").exists());
    assertEquals(true, run("swmgr install Acme.Sensors.1.1.0 accept"));
    assertTrue(new File(acme, "Include/sensors.h").isFile());
    assertEquals(acme, new File((String) task(24, "Acme.Sensors.1.1.0")));

    Path pack = Files.copy(UpdateServerStubRunner.FILES.toPath().resolve("packs.example/widgets/Widgets.Display.2.0.0.pack"),
        downloads.resolve("Widgets.Display.2.0.0.pack"));
    assertEquals(true, run("swmgr install " + pack + " accept"));
    assertEquals(1, task(21, "Widgets.Display.2.0.0"));
  }

  @Test
  @Order(2)
  void swmgrRemove() throws Exception {
    assertEquals(true, run("swmgr remove stm32cube_f4_1.3.0"));
    assertFalse(new File(repository, "STM32Cube_FW_F4_V1.3.0").exists());
    assertEquals(true, run("swmgr remove Acme.Sensors.1.1.0"));
    assertFalse(new File(repository, "Packs/Acme/Sensors/1.1.0").exists());
  }

  @Test
  void swmgrRefresh() throws Exception {
    File definitions = new File(home.toFile(), ".stm32cubemx/plugins/updater/STMupdaters.xml");
    // Deleted first, so the file found afterwards proves that refresh wrote it again.
    assertTrue(definitions.delete());
    assertEquals(true, run("swmgr refresh"));
    assertTrue(definitions.isFile());
  }

  @Test
  void swmgrSetRepository(@TempDir Path other) throws Exception {
    try {
      assertEquals(true, run("swmgr set repository " + other));
      assertEquals(other.toFile(), new File((String) task(3, null)));
      assertEquals(false, run("swmgr set repository " + other.resolve("missing")));
      assertEquals(other.toFile(), new File((String) task(3, null)));
    } finally {
      run("swmgr set repository " + repository);
    }
  }

  @Test
  void swmgrConnectionCheckAndStatus() throws Exception {
    assertEquals(true, run("swmgr connection check"));
    assertEquals(true, run("swmgr connection status"));
  }

  @Test
  void preferencesHandedAfterTheApplicationInformationReachTheUpdater(@TempDir Path otherHome, @TempDir Path hostRepository)
      throws Exception {
    List<IPluginUserPreferencesChange> notified = new ArrayList<>();
    IPluginUserPreferences hostPreferences = new IPluginUserPreferences() {
      public String getRepositoryPath() {
        return hostRepository.toString();
      }

      public void setRepositoryPath(String path) {
      }

      public void setUserPreferenceChangeNotification(IPluginUserPreferencesChange listener) {
        notified.add(listener);
      }
    };
    // a host that hands its application information first, then its preferences
    Updater second = new Updater() {
      @Override
      public void setUserPreferencesHandler(IPluginUserPreferences none) {
      }

      @Override
      public void setApplicationInformation(IPluginApplicationInformation information) {
        super.setApplicationInformation(information);
        super.setUserPreferencesHandler(hostPreferences);
      }
    };
    // A home of its own, so this second plug-in writes nothing into the shared home; it is
    // restored to the shared home, not to the saved one.
    System.setProperty("user.home", otherHome.toString());
    try {
      writeProxySettings(otherHome);
      JFrame secondFrame = PluginManage.startPluginView(second);
      UpdateServerStubRunner.awaitUpdaterThreads(() -> { });
      assertEquals(List.of(second), notified);
      assertEquals(hostRepository.toFile(), new File((String) second.getSpecificTask(3, null)));
      SwingUtilities.invokeAndWait(secondFrame::dispose);
    } finally {
      System.setProperty("user.home", home.toString());
    }
  }

  /** the manual proxy to the update server stand-in in the plug-in settings of that home */
  private static void writeProxySettings(Path of) throws Exception {
    ParameterSetting ini = new ParameterSetting();
    ini.load(of + "/.stm32cubemx/plugins/updater/updater.ini");
    UserPreferencesManager prefs = new UserPreferencesManager(ini, null);
    prefs.setProxyType(2);
    prefs.setProxyHttpHost("127.0.0.1");
    prefs.setProxyHttpPort(UpdateServerStubRunner.getPort());
    prefs.save();
  }

  /** a task asked by the host once the plug-in is idle */
  private static Object task(int number, Object parameter) throws Exception {
    awaitIdle();
    return updater.getSpecificTask(number, parameter);
  }

  /** a command typed in the host, which runs it once the plug-in is idle */
  private static Boolean run(String command) throws Exception {
    awaitIdle();
    return CommandLineManager.runCommand(command);
  }

  /** runs the opener on the event thread and waits for the dialog of that title */
  private static JDialog open(Runnable opener, String title) throws Exception {
    SwingUtilities.invokeLater(opener);
    return UpdateServerStubRunner.showing(title);
  }

  private static void close(JDialog dialog, String button) throws Exception {
    JButton found = UpdateServerStubRunner.find(dialog, JButton.class, b -> button.equals(b.getText()));
    assertNotNull(found, button);
    // The click runs on the event thread; awaitIdle then waits for any work that closing started.
    SwingUtilities.invokeAndWait(found::doClick);
    awaitIdle();
  }

  /**
   * Polls isBusy every 50 ms for up to 30 seconds, flushes the event queue, and fails with the
   * plug-in's busy text when it is still busy.
   */
  private static void awaitIdle() throws Exception {
    long end = System.currentTimeMillis() + 30000;
    while (updater.isBusy() && System.currentTimeMillis() < end) {
      Thread.sleep(50);
    }
    SwingUtilities.invokeAndWait(() -> { });
    assertFalse(updater.isBusy(), updater::getBusyText);
  }
}
