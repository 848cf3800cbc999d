/*
 * Exercises PdscPackages against a bundled sample pdsc and against files written to a temporary
 * folder. It covers reading with types 1 and 0, schema checking with error and fatal-error counts,
 * refusal of an external entity, and inclusive version-range resolution of a required package.
 */
package com.st.components.pdscmanager.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.components.pdscmanager.xml.requirements.Package;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdscPackagesTest {

	/**
	 * JUnit gives each test a fresh folder, so files written by one test are not seen by another.
	 */
	@TempDir
	Path tmp;

	private static String sample() throws Exception {
		// The resource sits beside the test class; going through the URI to a File yields a
		// file-system path that readFile and checkPdscSchema accept.
		return new File(PdscPackagesTest.class.getResource("Acme.Sample.pdsc").toURI()).getAbsolutePath();
	}

	/**
	 * Asserting the read here makes a failed read stop the test at this call rather than at a
	 * later getter.
	 */
	private static PdscPackages read(String path, int type) {
		PdscPackages pdsc = new PdscPackages();
		assertTrue(pdsc.readFile(path, type));
		return pdsc;
	}

	@Test
	void readsSampleAsTheUpdaterDoes() throws Exception {
		// the pack index refresh reads with type 1: the newest release names the copy, components are skipped
		PdscPackages pdsc = read(sample(), 1);
		// The copy name joins vendor, name and the newest release, 1.1.0, so it must change with
		// the sample's latest release.
		assertEquals("Acme.Sample.1.1.0.pdsc", pdsc.getPdscFileNameVersionned());
		assertEquals("Second release", pdsc.getLatestRelease().getDescription());
		assertEquals("F4;", pdsc.searchKeywordFamily());
		List<Package> required = pdsc.getRequiredPackagesList();
		assertEquals(1, required.size());
		assertEquals("ARM CMSIS 5.4.0 5.9.0", required.get(0).getVendor() + " " + required.get(0).getName() + " "
				+ required.get(0).getMininumVersion() + " " + required.get(0).getMaxinumVersion());
		assertTrue(pdsc.getComponentList(true).isEmpty());
		// The same file read with type 0 gives one component, which shows the empty list above
		// comes from type 1 and not from the sample.
		assertEquals(1, read(sample(), 0).getComponentList(true).size());
	}

	@Test
	void sampleMatchesSchema() throws Exception {
		PdscPackages pdsc = new PdscPackages();
		assertTrue(pdsc.checkPdscSchema(sample()));
		assertEquals(0, pdsc.getPdscCheckerResult().getTotalErrorCount());
	}

	@Test
	void brokenPdscFailsWithErrorsListed() throws Exception {
		Path noVendor = tmp.resolve("broken.pdsc");
		// This file is well formed but lacks vendor and releases, so the errors are ordinary, not
		// fatal, and the first one names both.
		Files.writeString(noVendor, "<package schemaVersion=\"1.4\"><name>Sample</name>"
				+ "<description>d</description><url>http://x/</url></package>");
		PdscPackages pdsc = new PdscPackages();
		assertFalse(pdsc.checkPdscSchema(noVendor.toString()));
		PdscSchemaCheckerResult result = pdsc.getPdscCheckerResult();
		assertEquals(0, result.getfatalErrorCount());
		assertTrue(result.getErrorCount() > 0 && result.getErrorCount() == result.getErrorList().size());
		assertTrue(result.getErrorList().get(0).contains("vendor") && result.getErrorList().get(0).contains("releases"),
				result.getErrorList().toString());

		// Truncated XML cannot be parsed, giving one fatal error that the total also counts.
		Files.writeString(noVendor, "<package><vendor>Acme</vendor>");
		assertFalse(pdsc.checkPdscSchema(noVendor.toString()));
		assertEquals(1, pdsc.getPdscCheckerResult().getfatalErrorCount());
		assertEquals(1, pdsc.getPdscCheckerResult().getTotalErrorCount());
	}

	@Test
	void schemaCheckReadsNoExternalEntity() throws Exception {
		Files.writeString(tmp.resolve("vendor.txt"), "Acme");
		Path pdsc = tmp.resolve("Acme.Sample.pdsc");
		Files.writeString(pdsc, "<!DOCTYPE package [<!ENTITY vendor SYSTEM \"vendor.txt\">]>\n"
				+ "<package schemaVersion=\"1.4\"><vendor>&vendor;</vendor><name>Sample</name><description>d</description>"
				+ "<url>http://x/</url><releases><release version=\"1.0.0\">r</release></releases></package>");

		PdscPackages checker = new PdscPackages();
		// The check fails with one fatal error rather than substituting the file content "Acme",
		// so the entity is never read.
		assertFalse(checker.checkPdscSchema(pdsc.toString()));
		assertEquals(1, checker.getPdscCheckerResult().getfatalErrorCount());
	}

	@Test
	void requiredPackageIsResolvedByVersionInRange() throws Exception {
		Package required = read(sample(), 1).getRequiredPackagesList().get(0);
		// Both bounds are inclusive: 5.4.0 and 5.9.0 resolve, 5.3.9 and 5.9.1 do not, and a
		// different name fails even inside the range.
		assertTrue(required.isResolvedBy("ARM", "CMSIS", "5.4.0"));
		assertTrue(required.isResolvedBy("ARM", "CMSIS", "5.9.0"));
		assertFalse(required.isResolvedBy("ARM", "CMSIS", "5.3.9"));
		assertFalse(required.isResolvedBy("ARM", "CMSIS", "5.9.1"));
		assertFalse(required.isResolvedBy("ARM", "CMSIS_DSP", "5.6.0"));
	}
}
