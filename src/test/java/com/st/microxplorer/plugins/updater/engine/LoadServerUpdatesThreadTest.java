package com.st.microxplorer.plugins.updater.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.plugins.updater.util.UserPreferencesManager;
import com.st.microxplorer.plugins.updater.xml.UpdaterFile;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadServerUpdatesThreadTest {

  @TempDir
  Path home;

  @Test
  void fullUpdateLeavesDefinitionIndexPdscAndThirdPartyFiles() throws Exception {
    String savedHome = System.getProperty("user.home");
    System.setProperty("user.home", home.toString());
    try {
      UserPreferencesManager prefs = UpdateServerStubRunner.preferences(UpdateServerStubRunner.getPort(),
          home.resolve(".stm32cubeup").toString());
      String updaterPath = prefs.getUpdaterPath("");
      prefs.setSoftwareVersion("UP.4.6.0");
      AtomicReference<Object> result = new AtomicReference<>();
      PropertyChangeListener parent = event -> {
        if (event.getPropertyName().equals("LoadResutState")) {
          result.set(event.getNewValue());
        }
      };

      new LoadServerUpdatesThread(parent, prefs, null, 1, null, false, false, null).run();

      assertEquals(Boolean.TRUE, result.get());
      assertTrue(new File(updaterPath + "STMupdaters.xml").isFile());
      assertTrue(new File(updaterPath + "PacksControlFlags.xml").isFile());
      assertTrue(new File(updaterPath + "cubemx.pidx").isFile());
      File thirdParties = home.resolve(".stm32cubemx/thirdparties").toFile();
      assertTrue(new File(thirdParties, "pdsc/Acme.Sensors.pdsc").isFile());
      assertTrue(new File(thirdParties, "pdsc/Widgets.Display.pdsc").isFile());
      UpdaterFile definitions = new UpdaterFile();
      assertTrue(definitions.readFile(new File(thirdParties, "db/updaterThirdParties.xml").getPath()));
      List<String> packs = definitions.getThirdPartyNameList(true);
      assertTrue(packs.contains("Acme.Sensors.1.1.0"), packs.toString());
      assertTrue(packs.contains("Widgets.Display.2.0.0"), packs.toString());
      // a release whose pack is not on the server is left out
      assertFalse(packs.contains("Acme.Sensors.1.0.0"), packs.toString());
    } finally {
      System.setProperty("user.home", savedHome);
    }
  }
}
