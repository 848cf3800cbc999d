/*
 * Exercises ServerAccessManage through a manual proxy, which is either the local test server or a
 * closed port. Each test checks the return code and the getErrorMessage text for one failure: a
 * file absent on the server, a download cancelled from its progress events, and a proxy nobody
 * listens on.
 */
package com.st.microxplorer.plugins.updater.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.plugins.updater.util.UserPreferencesManager;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerAccessManageTest {

  private static final String FIRMWARE = "release-server.example/packs/resource/firmware/stm32cube_fw_f4_v130.zip";

  @TempDir
  Path tmp;

  private UserPreferencesManager manualProxy(int port) {
    return UpdateServerStubRunner.preferences(port, tmp.toString());
  }

  @Test
  void missingFileGivesNotFoundCodeAndMessage() throws Exception {
    ServerAccessManage access = new ServerAccessManage(manualProxy(UpdateServerStubRunner.getPort()));
    File target = tmp.resolve("missing.zip").toFile();

    assertEquals(1, access.readHttpFile("http://release-server.example/missing.zip", target.getPath(), 0.0f, null));
    assertEquals("Problem, file not found on Server", access.getErrorMessage());
    assertFalse(target.exists());
    assertEquals(-2, access.getHttpFileSize("http://release-server.example/missing.zip"));
  }

  @Test
  void cancelledDownloadGivesCode9AndNoFile() throws Exception {
    final ServerAccessManage access = new ServerAccessManage(manualProxy(UpdateServerStubRunner.getPort()));
    PropertyChangeSupport progress = new PropertyChangeSupport(this);
    // Stops the download from inside its own progress callback, so it is cancelled at the first
    // progress report.
    progress.addPropertyChangeListener(event -> access.stopReadHttpFile());
    File target = tmp.resolve("fw.zip").toFile();

    assertEquals(9, access.readHttpFile("http://" + FIRMWARE, target.getPath(), 0.0f, progress));
    assertEquals("User Cancel Download", access.getErrorMessage());
    assertFalse(target.exists());
    assertFalse(access.getHashPossible());
  }

  @Test
  void unreachableProxyGivesMinus2() throws Exception {
    int closedPort;
    // Binding port 0 gets a free port, and closing the socket at once leaves a port nothing
    // listens on, so connecting to the proxy fails.
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    ServerAccessManage access = new ServerAccessManage(manualProxy(closedPort));

    assertEquals(-2, access.getHttpFileSize("http://release-server.example/packs/resource/utility/updaters.zip"));
    assertTrue(access.getErrorMessage().startsWith("Error during Access to HTTP Server."));
  }
}
