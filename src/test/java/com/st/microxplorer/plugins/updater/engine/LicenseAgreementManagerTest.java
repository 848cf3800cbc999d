/*
 * Checks how LicenseAgreementManager behaves after a cancel: once it has handled a
 * LicenseCheck_Cancel property change, a later license check must answer FALSE to the requester.
 * It must do so without ever calling the acceptance display and without notifying the parent
 * listener. The three lists record what each collaborator received, so the assertions compare them
 * with exact expected contents.
 */
package com.st.microxplorer.plugins.updater.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.plugins.updater.gui.ILicenseAgreementAcceptance;
import com.st.microxplorer.plugins.updater.util.CmsisPacksFileManager;
import com.st.microxplorer.plugins.updater.util.FileExtend;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseAgreementManagerTest {

  @TempDir
  Path tmp;

  private final List<String> asked = new ArrayList<>();
  private final List<String> parentEvents = new ArrayList<>();
  private final List<Object> results = new ArrayList<>();
  private final PropertyChangeListener parent =
      event -> parentEvents.add(event.getPropertyName() + " " + event.getOldValue() + " " + event.getNewValue());
  private final PropertyChangeListener requester = event -> results.add(event.getNewValue());
  private final ILicenseAgreementAcceptance display = (licenseFile, productName, mode) -> {
    // Logs the license file name, product and mode, then accepts only when mode is 0, so an empty
    // log proves no license was shown.
    asked.add(licenseFile.getName() + ", " + productName + ", " + mode);
    return mode == 0;
  };

  private CmsisPacksFileManager acmePack(int acceptMode) {
    CmsisPacksFileManager pack = new CmsisPacksFileManager(UpdateServerStubRunner.preferences(0, tmp.toString()),
        new FileExtend(new File(UpdateServerStubRunner.FILES, "packs.example/acme/Acme.Sensors.1.1.0.pack").getPath(), true));
    // Fails early if the sample pack's pdsc does not validate, so a later failure cannot come from
    // a broken pack.
    assertTrue(pack.isPdscSchemaValid());
    pack.setLicenseAcceptMode(acceptMode);
    return pack;
  }

  @Test
  void cancelledCheckAnswersNotAcceptedWithoutAsking() {
    LicenseAgreementManager manager = new LicenseAgreementManager(parent, display);
    manager.propertyChange(new PropertyChangeEvent(this, "LicenseCheck_Cancel", false, true));
    manager.licenceAcceptanceCheck(4, acmePack(0), requester);

    assertEquals(List.of(), asked);
    assertEquals(List.of(), parentEvents);
    assertEquals(List.of(Boolean.FALSE), results);
  }
}
