package com.st.microxplorer.plugins.updater.engine;

import com.st.microxplorer.plugins.updater.util.ParameterSetting;
import com.st.microxplorer.plugins.updater.util.UserPreferencesManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Runs the update server stand-in (stubs/server/UpdateServerStub.java) once for the test JVM, in a child JVM
 * on a free port of 127.0.0.1, serving stubs/server/files.
 */
public final class UpdateServerStubRunner {

  public static final File FILES = new File("stubs/server/files");

  /**
   * 0 means not started; getPort is synchronized so the child process starts once per JVM.
   */
  private static int port = 0;

  private UpdateServerStubRunner() {
  }

  public static synchronized int getPort() throws IOException {
    if (port == 0) {
      // Port 0 lets the child pick a free port and print it on its first stdout line; stderr is
      // discarded so an unread pipe cannot fill and block it.
      final Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
          "stubs/server/UpdateServerStub.java", "0", FILES.getPath()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
      // The child ends with the test JVM.
      Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
      String line = reader.readLine();
      // null means the child exited before printing anything.
      if (line == null || !line.contains("127.0.0.1:")) {
        process.destroy();
        throw new IOException("update server stand-in did not start: " + line);
      }
      port = Integer.parseInt(line.replaceAll(".*127\\.0\\.0\\.1:(\\d+).*", "$1"));
    }
    return port;
  }

  /** user preferences with the manual proxy 127.0.0.1:port and the given updater folder */
  public static UserPreferencesManager preferences(int proxyPort, String updaterPath) {
    UserPreferencesManager prefs = new UserPreferencesManager(new ParameterSetting(), null);
    prefs.setProxyType(2);
    prefs.setProxyHttpHost("127.0.0.1");
    prefs.setProxyHttpPort(proxyPort);
    // Forward slashes and a trailing slash, the form the tests give their other folders in.
    prefs.setUpdaterPath(updaterPath.replace("\\", "/") + "/");
    return prefs;
  }

  /** the showing dialog of that title, waited for */
  public static JDialog showing(String title) throws InterruptedException {
    // Polls every 50 ms for up to 20 s.
    long end = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < end) {
      for (Window window : Window.getWindows()) {
        if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
          return (JDialog) window;
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError(title + " not shown");
  }

  /**
   * waits for the updater threads to end, running the check on the event thread meanwhile; idle once no thread runs
   * before and after the events they left on the event thread, which may start the next one
   */
  public static void awaitUpdaterThreads(Runnable check) throws Exception {
    long end = System.currentTimeMillis() + 30000;
    // Threads are checked before and after check runs, since an event it handles can start the
    // next updater thread; the loop ends only when both see none, and fails after 30 s.
    for (boolean busy = true; busy; ) {
      busy = updaterThreadRuns();
      SwingUtilities.invokeAndWait(check);
      busy = busy || updaterThreadRuns();
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("updater still busy");
      }
      Thread.sleep(50);
    }
  }

  /** on the event thread: answers with OK the message popups that show, keeping their messages */
  public static void answerPopups(List<String> messages) {
    for (Window window : Window.getWindows()) {
      // setValue on the pane closes the dialog JOptionPane made for it.
      JOptionPane pane = window instanceof JDialog && window.isShowing() ? find(window, JOptionPane.class, p -> true) : null;
      if (pane != null) {
        messages.add(String.valueOf(pane.getMessage()));
        pane.setValue(JOptionPane.OK_OPTION);
      }
    }
  }

  private static boolean updaterThreadRuns() {
    // Updater threads are recognised only by the "updater-" name prefix.
    return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("updater-") && t.isAlive());
  }

  /** first component of a type, inside a window, that passes the test */
  public static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
    // Depth-first in component order; null when nothing matches.
    for (Component child : container.getComponents()) {
      T found = type.isInstance(child) && test.test(type.cast(child)) ? type.cast(child)
          : child instanceof Container ? find((Container) child, type, test) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
