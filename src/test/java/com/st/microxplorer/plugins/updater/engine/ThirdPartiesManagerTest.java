/*
 * Checks checkUserThirdPartyUrl, which answers through a UserTp_Result property change. A pdsc URL
 * or a pidx index on the test server gives 1, while a pdsc missing on the server or a .pack URL
 * gives 0.
 */
package com.st.microxplorer.plugins.updater.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.beans.PropertyChangeSupport;
import java.nio.file.Path;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ThirdPartiesManagerTest {

  @TempDir
  Path tmp;

  @Test
  void userUrlsAreCheckedAndAnsweredAsUserTpResult() throws Exception {
    ThirdPartiesManager manager = new ThirdPartiesManager(null,
        UpdateServerStubRunner.preferences(UpdateServerStubRunner.getPort(), tmp.toString()), null);
    BlockingQueue<Object> results = new ArrayBlockingQueue<>(5);
    PropertyChangeSupport signal = new PropertyChangeSupport(this);
    signal.addPropertyChangeListener("UserTp_Result", event -> results.add(event.getNewValue()));

    manager.checkUserThirdPartyUrl("http://packs.example/acme/Acme.Sensors.pdsc", signal, true);
    // Only this poll waits; the later plain polls return null at once, so the test expects those
    // answers to be queued before checkUserThirdPartyUrl returns.
    assertEquals(1, results.poll(10, TimeUnit.SECONDS));
    manager.checkUserThirdPartyUrl("http://release-server.example/packs/index/cubemx.pidx", signal, false);
    assertEquals(1, results.poll());
    manager.checkUserThirdPartyUrl("http://packs.example/acme/Missing.Pack.pdsc", signal, false);
    assertEquals(0, results.poll());
    manager.checkUserThirdPartyUrl("http://packs.example/acme/Acme.Sensors.1.1.0.pack", signal, false);
    assertEquals(0, results.poll());
  }
}
