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

	@TempDir
	Path tmp;

	private static String sample() throws Exception {
		return new File(PdscPackagesTest.class.getResource("Acme.Sample.pdsc").toURI()).getAbsolutePath();
	}

	private static PdscPackages read(String path, int type) {
		PdscPackages pdsc = new PdscPackages();
		assertTrue(pdsc.readFile(path, type));
		return pdsc;
	}

	private static void assertSampleValues(PdscPackages pdsc) {
		assertEquals("Acme", pdsc.getPackVendor());
		assertEquals("Sample", pdsc.getPackName());
		assertEquals("http://packs.example.com/acme/", pdsc.getPackUrl());
		assertEquals("Acme.Sample.1.1.0.pdsc", pdsc.getPdscFileNameVersionned());
		assertEquals(2, pdsc.getReleaseList().size());
		assertEquals("1.0.0", pdsc.getReleaseList().get(1).getVersion());
		assertEquals("v1.1.0", pdsc.getLatestRelease().getTag());
		assertEquals("Second release", pdsc.getLatestRelease().getDescription());
		assertEquals("git", pdsc.getRepositoryType());
		assertEquals("https://example.com/acme/sample.git", pdsc.getRepositoryUri());
		assertEquals("F4;", pdsc.searchKeywordFamily());
		List<Package> required = pdsc.getRequiredPackagesList();
		assertEquals(1, required.size());
		assertEquals("ARM CMSIS 5.4.0 5.9.0", required.get(0).getVendor() + " " + required.get(0).getName() + " "
				+ required.get(0).getMininumVersion() + " " + required.get(0).getMaxinumVersion());
	}

	@Test
	void readsSample() throws Exception {
		PdscPackages pdsc = read(sample(), 1);
		assertSampleValues(pdsc);
		assertEquals("1.4", pdsc.getSchemaVersion());
		assertTrue(pdsc.getComponentList(true).isEmpty());
		assertTrue(read(sample(), 0).getComponentList(true).size() == 1);
	}

	@Test
	void createFileWritesWhatIsReadBack() throws Exception {
		String written = tmp.resolve("copy.pdsc").toString();
		assertTrue(read(sample(), 0).createFile(written, 0));
		PdscPackages copy = read(written, 0);
		assertSampleValues(copy);
		assertEquals("1.2", copy.getSchemaVersion());
		assertEquals(1, copy.getComponentList(false).size());
		assertTrue(new PdscPackages().checkPdscSchema(written));
	}

	@Test
	void sampleMatchesSchema() throws Exception {
		PdscPackages pdsc = new PdscPackages();
		assertEquals(0, pdsc.getPdscCheckerResult().getTotalErrorCount());
		assertTrue(pdsc.checkPdscSchema(sample()));
		assertEquals(0, pdsc.getPdscCheckerResult().getTotalErrorCount());
	}

	@Test
	void brokenPdscFailsWithErrorsListed() throws Exception {
		Path noVendor = tmp.resolve("broken.pdsc");
		Files.writeString(noVendor, "<package schemaVersion=\"1.4\"><name>Sample</name>"
				+ "<description>d</description><url>http://x/</url></package>");
		PdscPackages pdsc = new PdscPackages();
		assertFalse(pdsc.checkPdscSchema(noVendor.toString()));
		PdscSchemaCheckerResult result = pdsc.getPdscCheckerResult();
		assertEquals(0, result.getfatalErrorCount());
		assertTrue(result.getErrorCount() > 0 && result.getErrorCount() == result.getErrorList().size());
		assertTrue(result.getErrorList().get(0).contains("vendor") && result.getErrorList().get(0).contains("releases"),
				result.getErrorList().toString());

		Files.writeString(noVendor, "<package><vendor>Acme</vendor>");
		assertFalse(pdsc.checkPdscSchema(noVendor.toString()));
		assertEquals(1, pdsc.getPdscCheckerResult().getfatalErrorCount());
		assertEquals(1, pdsc.getPdscCheckerResult().getTotalErrorCount());
	}

	@Test
	void requiredPackageIsResolvedByVersionInRange() throws Exception {
		Package required = read(sample(), 1).getRequiredPackagesList().get(0);
		assertTrue(required.isResolvedBy("ARM", "CMSIS", "5.4.0"));
		assertTrue(required.isResolvedBy("ARM", "CMSIS", "5.9.0"));
		assertFalse(required.isResolvedBy("ARM", "CMSIS", "5.3.9"));
		assertFalse(required.isResolvedBy("ARM", "CMSIS", "5.9.1"));
		assertFalse(required.isResolvedBy("ARM", "CMSIS_DSP", "5.6.0"));
	}
}
