package com.st.microxplorer.plugins.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.plugins.updater.engine.UpdateServerStubRunner;
import com.st.microxplorer.plugins.updater.gui.GuiConstants;
import com.st.microxplorer.plugins.updater.gui.PdscErrorDialog;
import com.st.microxplorer.plugins.updater.gui.UserTpManagerDialog;
import com.st.microxplorer.plugins.updater.util.ParameterSetting;
import com.st.microxplorer.plugins.updater.util.UserPreferencesManager;
import com.st.microxplorer.plugins.updater.xml.indexes.CmsisPackIndexFile;

import java.awt.Component;
import java.awt.Container;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tray program as a user runs it, against the update server stand-in: its start, its tray menu and the dialogs
 * they open. The system tray is Debian's trayer on the display of xvfb-run. The starts that end the JVM run in a
 * child JVM with a home of their own.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StandAloneUpdaterTest {

  /**
   * Dialog titles that the tests wait for through UpdateServerStubRunner.showing.
   */
  private static final String CHECK_UPDATE_MANAGER = "Check Update Manager";
  private static final String SETTINGS = "Updater Settings";

  /**
   * One home for all tests: the ordered tests rely on the ini file, repository and downloads left
   * by earlier ones.
   */
  @TempDir
  static Path home;

  /**
   * The tests point user.home at test homes, and stopTray puts this value back.
   */
  private static String savedHome;
  /**
   * The process that provides the system tray; stopTray destroys it.
   */
  private static Process trayer;
  /**
   * Forward slashes and a trailing slash, the form the settings test expects back from
   * getRepositoryPath.
   */
  private static String repository;

  @BeforeAll
  static void startTray() throws Exception {
    savedHome = System.getProperty("user.home");
    // Standard error is discarded; the tray is then polled every 100 ms and the setup fails after
    // 20 seconds without one.
    trayer = new ProcessBuilder("trayer").redirectError(ProcessBuilder.Redirect.DISCARD).start();
    long end = System.currentTimeMillis() + 20000;
    while (!SystemTray.isSupported()) {
      assertTrue(System.currentTimeMillis() < end, "no system tray");
      Thread.sleep(100);
    }
    repository = home.toString().replace("\\", "/") + "/Repository/";
    // An installed F4 firmware 1.2.0, so the check for updates has newer releases (1.3.0 and
    // 1.2.1) to offer.
    Path f4 = Files.createDirectories(Path.of(repository, "STM32Cube_FW_F4_V1.2.0"));
    Files.writeString(f4.resolve("package.xml"),
        "<Package DBVersion=\"2.0\"><PackDescription Release=\"FW.F4.1.2.0\"/></Package>");
  }

  @AfterAll
  static void stopTray() throws Exception {
    // Disposing every window on the event thread and removing the leftover tray icons comes before
    // destroying the tray process, so nothing still shows when it goes away.
    SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    Arrays.stream(SystemTray.getSystemTray().getTrayIcons()).forEach(SystemTray.getSystemTray()::remove);
    trayer.destroy();
    System.setProperty("user.home", savedHome);
  }

  /**
   * Runs before any tray icon exists in this JVM, so the final count of 0 shows that the refused
   * start added none.
   */
  @Test
  @Order(0)
  void secondStartIsRefusedWhileOneRuns(@TempDir Path other) throws Exception {
    // the first start of that home waits in its Settings, holding the lock
    Process first = startChild(other, StandAloneUpdater.class);
    try {
      long end = System.currentTimeMillis() + 30000;
      // Polls the lock file every 100 ms for up to 30 seconds, until the child process holds it.
      while (!isLocked(other)) {
        assertTrue(System.currentTimeMillis() < end, "first start holds no lock");
        Thread.sleep(100);
      }
      // Points this JVM at the child's home, so the start here meets the lock the child holds.
      System.setProperty("user.home", other.toString());
      // Runs on its own thread, because main blocks in the modal popup until that popup is
      // answered.
      Thread second = start(() -> StandAloneUpdater.main(new String[0]));
      // its popup is modal off the event thread: answered once the start waits in it
      await(() -> second.getState() == Thread.State.WAITING
          && Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && find(w, JOptionPane.class, null) != null));
      assertEquals("STM32Cube Updater is already running and is on Tray.", answerPopup());
      // Once the popup is answered, main has to return within 10 seconds.
      second.join(10000);
      assertFalse(second.isAlive());
      assertEquals(0, SystemTray.getSystemTray().getTrayIcons().length);
    } finally {
      // The child is destroyed even when an assertion fails, so its lock and window do not outlive
      // the test.
      first.destroy();
      first.waitFor();
    }
  }

  /**
   * The shared home has no ini file yet, so main stops in the Settings dialog and returns only
   * after OK.
   */
  @Test
  @Order(1)
  void firstStartOpensTheSettings() throws Exception {
    System.setProperty("user.home", home.toString());
    Thread start = start(() -> StandAloneUpdater.main(new String[0]));
    JDialog settings = UpdateServerStubRunner.showing(SETTINGS);
    // as the README says: the repository, then the update server stand-in as manual proxy, checked
    type(settings, GuiConstants.Label_SettingRepoFolderCte, repository);
    click(settings, GuiConstants.Label_ManualConfigProxyCte);
    type(settings, GuiConstants.Label_ProxyHttpCte, "127.0.0.1");
    type(settings, GuiConstants.Label_ProxyPortCte, String.valueOf(UpdateServerStubRunner.getPort()));
    click(settings, GuiConstants.Button_CheckConnectionCte);
    await(() -> find(settings, JLabel.class, GuiConstants.Info_ConnectionCheckOkCte) != null);
    click(settings, GuiConstants.Button_OkCte);
    start.join(30000);
    assertFalse(start.isAlive());
    // Exactly one icon: choose always takes the first tray icon for every later menu choice.
    assertEquals(1, SystemTray.getSystemTray().getTrayIcons().length);
    assertEquals(2, preferences(home).getProxyConnectionStatus());
  }

  @Test
  @Order(2)
  void settingsRefuseWrongInputsThenSaveToTheIniFile() throws Exception {
    // Each wrong input below leaves the dialog open behind a popup; the input is corrected and OK
    // is clicked again.
    choose("Updater Settings");
    JDialog settings = UpdateServerStubRunner.showing(SETTINGS);
    click(settings, GuiConstants.Label_AutomaticCheckCte);
    type(settings, GuiConstants.Label_IntervalCheckCte, "weekly");
    click(settings, GuiConstants.Button_OkCte);
    assertEquals("The intervals must be numbers of days.", answerPopup());
    type(settings, GuiConstants.Label_IntervalCheckCte, "3");
    // An empty port is refused, even though the host is still filled in.
    type(settings, GuiConstants.Label_ProxyPortCte, "");
    click(settings, GuiConstants.Button_OkCte);
    assertEquals("Please enter a proxy host and a port between 1 and 65535.", answerPopup());
    type(settings, GuiConstants.Label_ProxyPortCte, String.valueOf(UpdateServerStubRunner.getPort()));
    click(settings, GuiConstants.Label_AuthRequiredCte);
    type(settings, GuiConstants.Label_AuthPasswordCte, "secret");
    type(settings, GuiConstants.Label_ConfirmPasswordCte, "secrets");
    click(settings, GuiConstants.Button_OkCte);
    assertEquals("The password and its confirmation do not match.", answerPopup());
    // Unticking authentication again lets the save go through with authentication 0.
    click(settings, GuiConstants.Label_AuthRequiredCte);
    click(settings, GuiConstants.Label_ManualCheckCte);
    click(settings, GuiConstants.Label_KeepAliveCte);
    click(settings, GuiConstants.Button_OkCte);
    // The dialog closing shows that the inputs were accepted, and only then is the ini file read.
    await(() -> !settings.isShowing());

    // Read fresh from disk, so the checks see what the program saved rather than its state in
    // memory.
    UserPreferencesManager saved = preferences(home);
    assertEquals(repository, saved.getRepositoryPath(""));
    assertEquals(0, saved.getCheckUpdateType());
    assertEquals(3, saved.getIntervalDayCheck());
    // the start-up option unticked: the start at logon stays in the tray
    assertTrue(saved.getKeepAlive(false));
    assertEquals(2, saved.getProxyType());
    assertEquals("127.0.0.1:" + UpdateServerStubRunner.getPort(), saved.getProxyHttpHost() + ":" + saved.getProxyHttpPort());
    assertEquals(0, saved.getProxyAuthentication());
  }

  /**
   * Columns 1 and 3 of the table hold the name and version; the expected list has the newest
   * release first.
   */
  @Test
  @Order(3)
  void checkForUpdatesListsTheNewerFirmwaresAndInstallsTheTickedOne() throws Exception {
    choose("Check for Updates");
    JDialog manager = UpdateServerStubRunner.showing(CHECK_UPDATE_MANAGER);
    JTable table = find(manager, JTable.class, null);
    List<String> offered = new ArrayList<>();
    for (int row = 0; row < table.getRowCount(); row++) {
      offered.add(table.getValueAt(row, 1) + " " + table.getValueAt(row, 3));
    }
    assertEquals(List.of("STM32Cube MCU Package for STM32F4 Series 1.3.0", "STM32Cube MCU Package for STM32F4 Series 1.2.1"), offered);
    // Ticks column 0 of the first row, the 1.3.0 release, on the event thread.
    SwingUtilities.invokeAndWait(() -> table.setValueAt(true, 0, 0));
    click(manager, "Install Now");
    // Waits until the updater's download and unzip threads are done before looking for the
    // installed file.
    UpdateServerStubRunner.awaitUpdaterThreads(() -> { });
    assertTrue(new File(repository, "STM32Cube_FW_F4_V1.3.0/Drivers/readme.txt").isFile());
    click(manager, GuiConstants.Button_CloseCte);
  }

  @Test
  @Order(4)
  void fromUrlAddsAUserPackThatTheRefreshLists() throws Exception {
    String url = "http://packs.example/beta/Beta.Board.pdsc";
    choose("Install New Libraries...");
    JDialog manager = UpdateServerStubRunner.showing(GuiConstants.Title_LibManagerCte);
    click(manager, GuiConstants.Button_AddThirdParty);
    JDialog urls = UpdateServerStubRunner.showing(GuiConstants.USERTP_DLG_TITLE);
    click(urls, GuiConstants.Button_AddTPIndexes);
    // The new row is edited on the event thread; stopCellEditing commits the typed URL to the
    // table model.
    SwingUtilities.invokeAndWait(() -> {
      JTable table = find(urls, JTable.class, null);
      ((JTextComponent) table.getEditorComponent()).setText(url);
      table.getCellEditor().stopCellEditing();
    });
    // OK is enabled again once the URL is checked
    await(() -> find(urls, AbstractButton.class, GuiConstants.Button_OkCte).isEnabled());
    click(urls, GuiConstants.Button_OkCte);
    CmsisPackIndexFile userIndex = new CmsisPackIndexFile();
    // Reads the user index file that OK wrote under the home's .stm32cubemx folder.
    assertTrue(userIndex.readFile(home + "/.stm32cubemx/thirdparties/db/userThirdParties.vidx", 65535));
    assertEquals(url, userIndex.getPdscIndexList(false).get(0).getFullUrl());
    // the refresh that follows gives the user's pack a vendor tab
    await(() -> find(manager, JTabbedPane.class, null).indexOfTab("Beta") >= 0);
    // Lets the refresh threads finish before the dialog is closed.
    UpdateServerStubRunner.awaitUpdaterThreads(() -> { });
    click(manager, GuiConstants.Button_CloseCte);
  }

  @Test
  @Order(5)
  void aboutShowsTheVersion() throws Exception {
    choose("About");
    JDialog about = UpdateServerStubRunner.showing("About");
    // The trailing '<' requires the version to end right where the label's text continues, so a
    // label holding 1.2.1 would not match a version 1.2.
    String version = "Version " + StandAloneUpdater.getVersion() + "<";
    assertNotNull(UpdateServerStubRunner.find(about, JLabel.class, label -> String.valueOf(label.getText()).contains(version)));
    click(about, GuiConstants.Button_CloseCte);
    await(() -> !about.isShowing());
  }

  /**
   * The Check Update Manager stays open while Exit is chosen; the refusal popup is answered before
   * the manager is closed.
   */
  @Test
  @Order(6)
  void exitIsRefusedWhileADialogIsOpen() throws Exception {
    choose("Check for Updates");
    JDialog manager = UpdateServerStubRunner.showing(CHECK_UPDATE_MANAGER);
    choose("Exit");
    assertTrue(answerPopup().startsWith("Updater is already in use."));
    click(manager, GuiConstants.Button_CloseCte);
    await(() -> !manager.isShowing());
  }

  @Test
  void exitEndsTheProgramAndReleasesTheLock(@TempDir Path other) throws Exception {
    writeSettings(other, true);
    assertEnds(startChild(other, ExitFromTray.class, "StartWindows"));
    assertFalse(isLocked(other));
  }

  @Test
  void startWindowsExitsWhenNothingIsNew(@TempDir Path other) throws Exception {
    // With the start-up option off, a StartWindows start is expected to end on its own with exit
    // code 0.
    writeSettings(other, false);
    assertEnds(startChild(other, StandAloneUpdater.class, "StartWindows"));
    // after a fresh check of the update server
    assertTrue(new File(other.toFile(), ".stm32cubeup/STMupdaters.xml").isFile());
  }

  @Test
  @Order(7)
  void startWindowsOpensTheCheckUpdateManagerWhenAFreshCheckFindsUpdates() throws Exception {
    // Removing the file from the shared home forces a fresh check of the update server on this
    // start.
    Files.delete(home.resolve(".stm32cubeup/STMupdaters.xml"));
    // Calls the constructor in this JVM on its own thread; the test waits for the manager window
    // and only then joins the thread.
    Thread start = start(() -> new StandAloneUpdater(new String[] { "StartWindows" }));
    JDialog manager = UpdateServerStubRunner.showing(CHECK_UPDATE_MANAGER);
    start.join(30000);
    click(manager, GuiConstants.Button_CloseCte);
  }

  @Test
  void softUpdateReplacesTheSoftwareKeepingHelpAndRestartsIt(@TempDir Path other) throws Exception {
    // the folder named by SoftwarePath, and a downloaded updater in the Linux layout (launcher + .exe)
    Path soft = Files.createDirectories(other.resolve("soft/help")).getParent();
    Files.writeString(soft.resolve("help/manual.pdf"), "help");
    Files.writeString(soft.resolve("old.jar"), "old");
    Files.writeString(soft.resolve("STM32CubeUpdater"), "old");
    Path loaded = other.resolve(".stm32cubeup/loadedSoftware");
    Path launcher = Files.createDirectories(loaded.resolve("intInstall/bin/linux")).resolve("javaLauncher.linux");
    Path marker = other.resolve("restarted");
    // The launcher script writes the marker file when it runs, which is how the restart is
    // detected.
    Files.writeString(launcher, "#!/bin/sh\necho restarted > '" + marker + "'\n");
    Files.writeString(loaded.resolve("STM32CubeUpdater.exe"), "new updater");
    Files.writeString(loaded.resolve("new.jar"), "new");
    UserPreferencesManager prefs = preferences(other);
    // The trailing slash matches the form the program saves for this path.
    prefs.setSoftwarePath(soft + "/");
    prefs.save();

    // The child ends before the restarted launcher has to have run, so the marker is awaited
    // separately below.
    assertEnds(startChild(other, StandAloneUpdater.class, "SoftUpdate", "UP"));
    assertFalse(Files.exists(soft.resolve("old.jar")));
    assertEquals("help", Files.readString(soft.resolve("help/manual.pdf")));
    assertEquals("new", Files.readString(soft.resolve("new.jar")));
    // The launcher file named after the program ends up with the content of the downloaded .exe.
    assertTrue(Files.readString(soft.resolve("STM32CubeUpdater")).endsWith("new updater"));
    await(() -> Files.exists(marker));
    assertEquals(2, preferences(other).getSoftCopyState());
  }

  /**
   * Without intInstall/bin/linux/javaLauncher.linux, the downloaded .exe is expected to be copied
   * under its own name.
   */
  @Test
  void softUpdateWithoutTheLinuxLauncherKeepsTheDownloadedUpdater(@TempDir Path other) throws Exception {
    Path soft = Files.createDirectories(other.resolve("soft"));
    Path loaded = Files.createDirectories(other.resolve(".stm32cubeup/loadedSoftware"));
    Files.writeString(loaded.resolve("STM32CubeUpdater.exe"), "new updater");
    UserPreferencesManager prefs = preferences(other);
    prefs.setSoftwarePath(soft + "/");
    prefs.save();

    assertEnds(startChild(other, StandAloneUpdater.class, "SoftUpdate", "UP"));
    assertEquals("new updater", Files.readString(soft.resolve("STM32CubeUpdater.exe")));
  }

  /**
   * The same dialog is shown twice, so the second pass checks that it opens again after Ok.
   */
  @Test
  void pdscErrorDialogShowsItsErrorsEachTime() throws Exception {
    JFrame parent = new JFrame();
    SwingUtilities.invokeAndWait(() -> parent.setVisible(true));
    PdscErrorDialog dialog = new PdscErrorDialog(parent, null);
    for (String pack : List.of("First.Pack.1.0.0", "Second.Pack.1.0.0")) {
      // as the pdsc check shows them, from a worker thread
      Thread display = start(() -> dialog.displayPdscErrors("not a pack", pack));
      await(dialog::isShowing);
      // Flushes any event still queued, so a pending hide would show up as the dialog no longer
      // showing.
      SwingUtilities.invokeAndWait(() -> { });
      assertTrue(dialog.isShowing(), pack);
      click(dialog, "Ok");
      display.join(10000);
      assertFalse(display.isAlive());
    }
    SwingUtilities.invokeAndWait(parent::dispose);
  }

  /**
   * A check result that arrives after a second URL was added must not mark that second URL as
   * Valid, and New must be enabled again afterwards.
   */
  @Test
  void userPacksDialogGivesACheckResultToTheUrlItChecked() throws Exception {
    String first = "http://packs.example/a/A.pdsc";
    String second = "http://packs.example/b/B.pdsc";
    UserTpManagerDialog urls = new UserTpManagerDialog((PropertyChangeListener) event -> { }, null, null, 1, null);
    JTable table = find(urls, JTable.class, null);
    // the user adds a URL and closes the dialog while it is checked, then opens it again and adds another
    openAndAddUrl(urls, table, first);
    click(urls, GuiConstants.Button_CancelCte);
    await(() -> !urls.isShowing());
    openAndAddUrl(urls, table, second);
    // the first URL is found valid
    urls.propertyChange(new PropertyChangeEvent(this, GuiConstants.USERTP_CHECK_RESULT, "", 1));
    SwingUtilities.invokeAndWait(() -> { });
    for (int row = 0; row < table.getRowCount(); row++) {
      assertFalse(second.equals(table.getValueAt(row, 1)) && "Valid".equals(table.getValueAt(row, 2)), second);
    }
    assertTrue(find(urls, AbstractButton.class, GuiConstants.Button_AddTPIndexes).isEnabled());
    click(urls, GuiConstants.Button_CancelCte);
    await(() -> !urls.isShowing());
  }

  /** opens the user packs dialog, clicks New and enters the URL in the last row */
  private static void openAndAddUrl(UserTpManagerDialog urls, JTable table, String url) throws Exception {
    SwingUtilities.invokeLater(urls::startCheckUserTp);
    await(urls::isShowing);
    click(urls, GuiConstants.Button_AddTPIndexes);
    SwingUtilities.invokeAndWait(() -> table.setValueAt(url, table.getRowCount() - 1, 1));
  }

  /** a choice in the tray menu of this JVM's tray program, as the tray hands it on the event thread */
  static void choose(String label) throws Exception {
    UpdateServerStubRunner.awaitUpdaterThreads(() -> { });
    PopupMenu menu = SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu();
    for (int index = 0; index < menu.getItemCount(); index++) {
      MenuItem item = menu.getItem(index);
      if (label.equals(item.getLabel())) {
        ActionEvent event = new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand());
        for (ActionListener listener : item.getActionListeners()) {
          SwingUtilities.invokeLater(() -> listener.actionPerformed(event));
        }
        return;
      }
    }
    throw new AssertionError("no tray menu item " + label);
  }

  /**
   * Runs blocking entry points off the test thread, so the test can answer their dialogs.
   */
  private static Thread start(Runnable runnable) {
    Thread thread = new Thread(runnable);
    thread.start();
    return thread;
  }

  /** a tray program in a child JVM, in that home, on the display of this one */
  private static Process startChild(Path childHome, Class<?> mainClass, String... args) throws Exception {
    List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
        "-Duser.home=" + childHome, "-cp", System.getProperty("java.class.path"), mainClass.getName()));
    command.addAll(List.of(args));
    return new ProcessBuilder(command).redirectErrorStream(true)
        .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stand-alone-children.log"))).start();
  }

  /**
   * Fails when the child is still running after 60 seconds or exits with a code other than 0.
   */
  private static void assertEnds(Process child) throws Exception {
    assertTrue(child.waitFor(60, TimeUnit.SECONDS), "still running");
    assertEquals(0, child.exitValue());
  }

  /** the settings of a home that was set up before: repository, the manual proxy to the stand-in, start-up option */
  private static void writeSettings(Path childHome, boolean keepAlive) throws Exception {
    UserPreferencesManager prefs = preferences(childHome);
    prefs.setRepositoryPath(childHome.toString().replace("\\", "/") + "/Repository/");
    prefs.setProxyType(2);
    prefs.setProxyHttpHost("127.0.0.1");
    prefs.setProxyHttpPort(UpdateServerStubRunner.getPort());
    prefs.setKeepAlive(keepAlive);
    prefs.save();
  }

  /**
   * Loads home/.stm32cubeup/updater.ini, both to read what a run saved and to write settings
   * before a child starts.
   */
  private static UserPreferencesManager preferences(Path of) throws Exception {
    ParameterSetting ini = new ParameterSetting();
    ini.load(of.toString().replace("\\", "/") + "/.stm32cubeup/updater.ini");
    return new UserPreferencesManager(ini, null);
  }

  /** whether another process holds the single instance lock of that home */
  private static boolean isLocked(Path of) throws Exception {
    Path lockFile = of.resolve(".stm32cubeup/lockupdater.txt");
    if (!Files.exists(lockFile)) {
      return false;
    }
    try (FileChannel channel = FileChannel.open(lockFile, StandardOpenOption.WRITE)) {
      FileLock lock = channel.tryLock();
      if (lock != null) {
        lock.release();
      }
      return lock == null;
    }
  }

  /** the message of the popup that shows next, answered with OK */
  private static String answerPopup() throws Exception {
    List<String> messages = new ArrayList<>();
    await(() -> {
      UpdateServerStubRunner.answerPopups(messages);
      return !messages.isEmpty();
    });
    return messages.get(0);
  }

  /**
   * The condition is evaluated on the event thread, where Swing state is read; the one-element
   * array carries the result out of the lambda. The loop sleeps 50 ms before each check and fails
   * after 30 seconds.
   */
  private static void await(BooleanSupplier condition) throws Exception {
    long end = System.currentTimeMillis() + 30000;
    boolean[] met = new boolean[1];
    while (!met[0]) {
      assertTrue(System.currentTimeMillis() < end, "waited too long");
      Thread.sleep(50);
      SwingUtilities.invokeAndWait(() -> met[0] = condition.getAsBoolean());
    }
  }

  /** a component of that type, with that text when one is given */
  private static <T extends Component> T find(Container in, Class<T> type, String text) {
    return UpdateServerStubRunner.find(in, type, component -> text == null
        || (component instanceof JLabel && text.equals(((JLabel) component).getText()))
        || (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())));
  }

  /** a click on the button or box of that text, as the user's on the event thread (it may open a modal popup) */
  private static void click(Container in, String text) throws Exception {
    AbstractButton button = find(in, AbstractButton.class, text);
    assertNotNull(button, text);
    SwingUtilities.invokeLater(button::doClick);
    SwingUtilities.invokeAndWait(() -> { });
  }

  /** types into the field that follows the label of that text */
  private static void type(Container in, String label, String text) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      JLabel found = find(in, JLabel.class, label);
      assertNotNull(found, label);
      List<Component> siblings = Arrays.asList(found.getParent().getComponents());
      ((JTextComponent) siblings.get(siblings.indexOf(found) + 1)).setText(text);
    });
  }
}
