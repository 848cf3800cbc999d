/*
 * Models one updatable pack, either third-party ("TP") or "SP", on top of PackDescription. It can
 * be built from a PDSC package entry, from an updater XML node or as a copy, and addNode writes it
 * back to XML. checkPresence, checkUpdate and compareTo branch on the package type first: TP packs
 * match on vendor, name and version, and SP packs match on family and release or patch numbers.
 * checkPresence and checkUpdate store their outcome in fields and in
 * releaseComponent/patchComponent, which stay set until resetCheckPresence or clearCheckUpdate is
 * called. CubeMX compatibility is computed only in initFlagList, after the pack control flags are
 * loaded, because it reads the MXVersion flag from them.
 */
package com.st.microxplorer.plugins.updater.xml;

import com.st.components.pdscmanager.xml.PdscPackages;
import com.st.components.pdscmanager.xml.common.Release;
import com.st.microxplorer.plugins.updater.engine.EngineConstants;
import com.st.microxplorer.plugins.updater.xml.packcontrol.FlagList;
import com.st.microxplorer.plugins.updater.xml.packcontrol.PackControlFlags;
import com.vdurmont.semver4j.Semver;
import com.vdurmont.semver4j.SemverException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PackComponent extends PackDescription implements Comparable, UpdtXmlConstants, EngineConstants {

    /**
     * Changed only through setSelectedForUpdate and carried over by the copy constructor.
     */
    private boolean selectedForUpdate = false;
    /**
     * 0 when no match was recorded, 1 for a TP match or an SP match with a different patch, 2 for
     * an SP match with the same release and patch; only resetCheckPresence brings it back to 0.
     */
    private int checkPresence = 0;
    /**
     * Bit mask ORed by checkUpdate: 8 for a newer TP version, 4 for a newer SP release, 0x20 for a
     * newer SP patch; cleared only by clearCheckUpdate.
     */
    private int checkUpdate = 0;

    /**
     * Stored and returned as given; no code here interprets its value.
     */
    private int downloadType = 0;

    /**
     * Update candidates recorded by checkUpdate; the getReleaseUpdate* and getPatchUpdate*
     * accessors read from these.
     */
    private PackComponent releaseComponent = null;
    private PackComponent patchComponent = null;

    /**
     * Bounds taken from the MXVersion flag by checkCubeMXCompatibility; an empty string means that
     * bound was not given.
     */
    private String mxCompatibleMinVersion = "";
    private String mxCompatibleMaxVersion = "";
    /**
     * False until checkCubeMXCompatibility runs, so isCubeMXCompatible reports false for a pack
     * that never went through initFlagList.
     */
    private boolean mxCompatible = false;

    /**
     * Fallback used when a minimum bound or the current CubeMX version is empty or rejected by
     * Semver.
     */
    private static final String NULL_VERSION = "0.0.0";

    private String deprecated = "";
    private String replacement = "";
    private String releaseDate = "";

    private String packRepositoryDescription = "";
    private String packRepositoryType = "";
    private String packRepositoryTag = "";

    /**
     * Dependencies come from the PDSC requirements, from an existing updater entry, or from a
     * PackDependencies XML node, depending on the constructor.
     */
    private List<PackageDependency> packageDependencyList = new ArrayList<>();
    /**
     * Filled by callers through addMissingDependency and emptied by resetMissingDependenciesList.
     */
    private List<PackageDependency> missingPackageDependencyList = new ArrayList<>();

    /**
     * Looked up by vendor, name and version in setFlagList; while null, every flag query reports
     * undefined, disabled or an empty value.
     */
    private FlagList flagList = null;

    /**
     * The family is derived from the release name here (see setFamily); the other constructors
     * leave it to the superclass.
     */
    public PackComponent(String release, String patch) {
        super(release, patch);
        setFamily();
    }

    public PackComponent(String release, String patch, Note note) {
        super(release, patch, note);
    }

    public PackComponent(PackDescription packDescription) {
        super(packDescription);
    }

    /**
     * Builds a pack from a PDSC package entry and one of its releases. The latest release supplies
     * the deprecation data and decides where the dependencies come from.
     */
    public PackComponent(PdscPackages pdscpack, Release release, UpdaterFile updaterPackage) {
        super(pdscpack, release);

        String pdscReleaseVersion = "";
        String currentReleaseVersion = "";

        // The latest release supplies deprecation data and the version that decides where
        // dependencies come from.
        Release lastRelease = pdscpack.getLatestRelease();
        if (lastRelease != null) {
            deprecated = lastRelease.getDeprecated();
            replacement = lastRelease.getReplacement();
            pdscReleaseVersion = lastRelease.getVersion();
        }

        // With a null release, no tag, date or dependencies are set and the current version stays
        // empty, so the note gets no version line.
        if (release != null) {
            packRepositoryTag = release.getTag();
            releaseDate = release.getDate();
            currentReleaseVersion = release.getVersion();

            // When the given release is the latest one, the PDSC requirements describe it; older
            // releases reuse the dependencies already stored for this pack in updaterPackage.
            if (pdscReleaseVersion.equals(currentReleaseVersion)) {
                setPackDependenciesFromPdsc(pdscpack);
            } else {
                setPackDependenciesFromExistingEntry(updaterPackage);
            }
        }

        // Repository fields and dependencies must be set before buildNoteDetails, which reads them
        // to compose the release note.
        packRepositoryType = pdscpack.getRepositoryType();
        packRepositoryDescription = pdscpack.getRepositoryUri();

        buildNoteDetails(currentReleaseVersion, pdscpack);
    }

    /**
     * Rewrites the note's release text in this order: version line, date line, required packs,
     * repository information, the original release text under a heading, and processor and
     * compiler restrictions. Each part is skipped when its source is empty, and nothing happens
     * when there is no note. The text is replaced in place, so a second call would repeat the
     * added sections.
     */
    private void buildNoteDetails(String currentVersion, PdscPackages pdscPack) {
        if (getNote() != null) {
            StringBuilder releaseNoteBuilder = new StringBuilder();
            if (!currentVersion.isEmpty()) {
                releaseNoteBuilder.append("Release version : ");
                releaseNoteBuilder.append(currentVersion);
                releaseNoteBuilder.append("\n");
            }

            if (!releaseDate.isEmpty()) {
                releaseNoteBuilder.append("Release date : ");
                releaseNoteBuilder.append(releaseDate);
                releaseNoteBuilder.append("\n");
            }

            releaseNoteBuilder.append(buildPackDependenciesText());
            releaseNoteBuilder.append(buildPackSCMText());

            if (!getNote().getRelease().isEmpty()) {
                releaseNoteBuilder.append("\nRelease information :\n");
                releaseNoteBuilder.append(getNote().getRelease());
            }

            releaseNoteBuilder.append(buildPackRestrictionsText(pdscPack));

            getNote().setRelease(releaseNoteBuilder.toString());
        }
    }

    /**
     * Adds one line per non-empty PDSC restriction. The heading is inserted only after at least
     * one line was written, so a pack without restrictions contributes an empty builder.
     */
    private StringBuilder buildPackRestrictionsText(PdscPackages pdscPack) {

        StringBuilder restrictionsText = new StringBuilder();

        if (!pdscPack.getPackDcore().isEmpty()) {
            restrictionsText.append("    - Restricted to processor core: ");
            restrictionsText.append(pdscPack.getPackDcore());
            restrictionsText.append("\n");
        }

        if (!pdscPack.getPackDvendor().isEmpty()) {
            restrictionsText.append("    - Restricted to processor vendor: ");
            restrictionsText.append(pdscPack.getPackDvendor());
            restrictionsText.append("\n");
        }

        if (!pdscPack.getPackDname().isEmpty()) {
            restrictionsText.append("    - Restricted to processor name matching: ");
            restrictionsText.append(pdscPack.getPackDname());
            restrictionsText.append("\n");
        }

        if (!pdscPack.getPackTcompiler().isEmpty()) {
            restrictionsText.append("    - Restricted to compiler toolchain: ");
            restrictionsText.append(pdscPack.getPackTcompiler());
            restrictionsText.append("\n");
        }

        if (restrictionsText.length() > 0) {
            restrictionsText.insert(0, "\n\nPack Restrictions :\n");
            restrictionsText.append("\n");
        }

        return restrictionsText;
    }

    /**
     * Lists each dependency name under one heading; an empty dependency list yields an empty
     * builder.
     */
    private StringBuilder buildPackDependenciesText() {
        StringBuilder dependenciesText = new StringBuilder();
        if (!packageDependencyList.isEmpty()) {
            dependenciesText.append("\nThe following packs are required :\n");
            for (PackageDependency packDep : packageDependencyList) {
                dependenciesText.append("    - ");
                dependenciesText.append(packDep.getDependencyName());
                dependenciesText.append("\n");
            }
        }

        return dependenciesText;
    }

    /**
     * Descriptor and tag lines appear only under a non-empty repository type; without a type the
     * section is empty even when a descriptor or tag is set.
     */
    private StringBuilder buildPackSCMText() {
        StringBuilder scmText = new StringBuilder();
        if (!packRepositoryType.isEmpty()) {
            scmText.append("\nSource code repository information :\n");
            scmText.append("    - Repository type: ");
            scmText.append(packRepositoryType);
            scmText.append("\n");

            if (!packRepositoryDescription.isEmpty()) {
                scmText.append("    - Repository descriptor: ");
                scmText.append(packRepositoryDescription);
                scmText.append("\n");
            }

            if (!packRepositoryTag.isEmpty()) {
                scmText.append("    - Tag name: ");
                scmText.append(packRepositoryTag);
                scmText.append("\n");
            }
        }

        return scmText;
    }

    /**
     * Each dependency is copied into a new PackageDependency so that this pack does not share
     * entries with the existing one. Nothing is added when updaterPackage is null or holds no
     * matching third-party entry.
     */
    private void setPackDependenciesFromExistingEntry(UpdaterFile updaterPackage) {
        if (updaterPackage != null) {
            PackComponent existingPack = updaterPackage.getThirdParty(this);
            if (existingPack != null) {
                for (PackageDependency packDep : existingPack.packageDependencyList) {
                    packageDependencyList.add(new PackageDependency(packDep));
                }
            }
        }
    }

    private void setPackDependenciesFromPdsc(PdscPackages pdscpack) {
        for (com.st.components.pdscmanager.xml.requirements.Package packDep : pdscpack.getRequiredPackagesList()) {
            packageDependencyList.add(new PackageDependency(packDep));
        }
    }

    /**
     * Release and patch candidates and dependencies are copied recursively into new objects.
     * flagList is assigned by reference, so the copy shares the same FlagList instance. The
     * missing-dependency list is not copied and starts empty.
     */
    public PackComponent(PackComponent component) {
        super(component);

        selectedForUpdate = component.selectedForUpdate;
        checkPresence = component.checkPresence;
        checkUpdate = component.checkUpdate;
        downloadType = component.downloadType;
        flagList = component.flagList;

        deprecated = component.deprecated;
        replacement = component.replacement;
        releaseDate = component.releaseDate;

        mxCompatible = component.mxCompatible;
        mxCompatibleMaxVersion = component.mxCompatibleMaxVersion;
        mxCompatibleMinVersion = component.mxCompatibleMinVersion;

        packRepositoryDescription = component.packRepositoryDescription;
        packRepositoryTag = component.packRepositoryTag;
        packRepositoryType = component.packRepositoryType;

        if (component.releaseComponent != null) {
            releaseComponent = new PackComponent(component.releaseComponent);
        }

        if (component.patchComponent != null) {
            patchComponent = new PackComponent(component.patchComponent);
        }

        for (PackageDependency packDep : component.packageDependencyList) {
            packageDependencyList.add(new PackageDependency(packDep));
        }

    }

    /**
     * Reads a ThirdParty-style element: the Name, Vendor, Deprecated, Replacement and ReleaseDate
     * attributes, then the PackDescription, ShortDescription, PackDependencies and SCM children in
     * any order. This mirrors what addNode writes for a TP pack.
     */
    public PackComponent(Node node) {
        NamedNodeMap nodeMap = node.getAttributes();

        if (nodeMap.getNamedItem("Name") != null) {
            setPackName(nodeMap.getNamedItem("Name").getNodeValue());
        }

        if (nodeMap.getNamedItem("Vendor") != null) {
            setPackVendor(nodeMap.getNamedItem("Vendor").getNodeValue());
        }

        if (nodeMap.getNamedItem("Deprecated") != null) {
            setPackDeprecated(nodeMap.getNamedItem("Deprecated").getNodeValue());
        }

        if (nodeMap.getNamedItem("Replacement") != null) {
            setPackReplacement(nodeMap.getNamedItem("Replacement").getNodeValue());
        }

        if (nodeMap.getNamedItem("ReleaseDate") != null) {
            setPackReleaseDate(nodeMap.getNamedItem("ReleaseDate").getNodeValue());
        }

        NodeList subNodeList = node.getChildNodes();
        int listSize = subNodeList.getLength();

        for (int counter = 0; counter < listSize; counter++) {
            Node subNode = subNodeList.item(counter);
            // Children with other names, including whitespace text nodes reported as "#text",
            // match no case and are ignored.
            switch (subNode.getNodeName()) {
                case "PackDescription":
                    super.getNode(subNode);
                    break;
                case "ShortDescription":
                    super.setPackLabel(subNode.getTextContent());
                    break;
                case "PackDependencies":
                    setPackDependencies(subNode);
                    break;
                case "SCM":
                    setPackSCM(subNode);
                    break;
            }
        }
    }

    /**
     * Beyond what the superclass constructor takes from the node, vendor and category, only
     * PackDescription children are read here.
     */
    public PackComponent(Node node, String vendor, String category) {
        super(node, vendor, category);

        NodeList subNodeList = node.getChildNodes();
        int listSize = subNodeList.getLength();

        for (int counter = 0; counter < listSize; counter++) {
            Node subNode = subNodeList.item(counter);
            switch (subNode.getNodeName()) {
                case "PackDescription": {
                    super.getNode(subNode);
                }
            }
        }
    }

    /**
     * For TP packs the release name is returned unchanged instead of going through the
     * superclass's version derivation.
     */
    @Override
    public String getReleaseVersion() {
        // In case of 3rd Party, release name is sufficient
        if (getPackageType().equals("TP")) {
            return getReleaseName();
        }
        return super.getReleaseVersion();
    }

    /**
     * Mirrors getReleaseVersion: TP packs return the patch name as it is.
     */
    @Override
    public String getPatchVersion() {
        // In case of 3rd Party, patch name is sufficient
        if (getPackageType().equals("TP")) {
            return getPatchName();
        }

        return super.getPatchVersion();
    }

    /**
     * Add package dependency to the list of missing packs
     *
     * @param packDependency pack dependency
     */
    public void addMissingDependency(PackageDependency packDependency) {
        // Null dependencies are dropped, so hasMissingDependencies counts only real entries.
        if (packDependency != null) {
            missingPackageDependencyList.add(packDependency);
        }
    }

    /**
     * The MXVersion flag holds "min:max" and an empty flag means compatible. Missing or unparsable
     * bounds widen to 0.0.0 and 99.99.99. Example: flag "5.0.0:6.2.0" with current "6.1.0-RC2"
     * parses 6.1.0, which lies inside the range, so mxCompatible becomes true; current "6.3.0"
     * would leave it false.
     */
    private void checkCubeMXCompatibility(String cubeMXVersion) {
        String flagValue = getFlagValue("MXVersion");

        // Reset first so that a repeated call does not keep bounds or a result from an earlier
        // flag list.
        mxCompatibleMinVersion = "";
        mxCompatibleMaxVersion = "";
        mxCompatible = false;

        if (flagValue.isEmpty()) {
            mxCompatible = true;
        } else {
            // A limit of 2 keeps everything after the first colon in the max part; a flag without
            // a colon sets only the minimum, e.g. "5.0.0" leaves the maximum at 99.99.99.
            String[] versionSplit = flagValue.split(":", 2);
            if (versionSplit != null) {
                if (versionSplit.length > 0) {
                    mxCompatibleMinVersion = versionSplit[0];
                }

                if (versionSplit.length > 1) {
                    mxCompatibleMaxVersion = versionSplit[1];
                }
            }

            Semver minVersion;

            if (mxCompatibleMinVersion.isEmpty()) {
                minVersion = new Semver(NULL_VERSION);
            } else {
                try {
                    minVersion = new Semver(mxCompatibleMinVersion);
                } catch (SemverException ex) {
                    minVersion = new Semver(NULL_VERSION);
                }
            }

            Semver maxVersion;

            if (mxCompatibleMaxVersion.isEmpty()) {
                maxVersion = new Semver("99.99.99");
            } else {
                try {
                    maxVersion = new Semver(mxCompatibleMaxVersion);
                } catch (SemverException ex) {
                    maxVersion = new Semver("99.99.99");
                }
            }

            Semver semCubeMxVersion;

            if (cubeMXVersion.isEmpty()) {
                semCubeMxVersion = new Semver(NULL_VERSION);
            } else {
                try {
                    //Strip any suffix starting at '-' before parsing with Semver
                    int ind =  cubeMXVersion.indexOf("-");
                    // ind > 0 leaves a version that starts with '-' untouched, so it is parsed
                    // whole and falls back to 0.0.0 if Semver rejects it.
                    if(ind >0) {
                    	cubeMXVersion = cubeMXVersion.substring(0, ind );
                    }
                    semCubeMxVersion = new Semver(cubeMXVersion);
                } catch (SemverException ex) {
                    semCubeMxVersion = new Semver(NULL_VERSION);
                }
            }
            // Both bounds are inclusive: a version equal to the minimum or maximum counts as
            // compatible.
            if (!semCubeMxVersion.isLowerThan(minVersion) && !semCubeMxVersion.isGreaterThan(maxVersion)) {
                mxCompatible = true;
            }
        }
    }

    public boolean isCubeMXCompatible() {
        return mxCompatible;
    }

    public String getMxCompatibelMinVersion() {
        return mxCompatibleMinVersion;
    }

    public String getMxCompatibelMaxVersion() {
        return mxCompatibleMaxVersion;
    }

    public List<PackageDependency> getPackageDependencyList() {
        return packageDependencyList;
    }

    public boolean hasDependencies() {
        return !packageDependencyList.isEmpty();
    }

    public boolean hasMissingDependencies() {
        return !missingPackageDependencyList.isEmpty();
    }

    public List<PackageDependency> getMissingPackageDependencyList() {
        return missingPackageDependencyList;
    }

    /**
     * Check if component is present in this class.
     *
     * @param component checked component
     * @return true if component is present, false otherwise
     */
    public boolean checkPresence(PackComponent component) {
        boolean retStatus = false;
        int compValue = -1;

        String packType = getPackageType();
        if ((component != null) && packType.equals(component.getPackageType())) {
            // For TP packs the version is the full patch name, or the release name when no patch
            // name exists, compared as exact text rather than as semver.
            if (packType.equals("TP")) {
                //For third party, we compare vendor, pack name and version
                compValue = getPackVendor().compareTo(component.getPackVendor());
                if (compValue == 0) {
                    compValue = getPackName().compareTo(component.getPackName());

                    if (compValue == 0) {
                        //For third party, we compare full package name, not only release or patch
                        String version = getPatchName();
                        if (version.isEmpty()) {
                            version = getReleaseName();
                        }

                        String otherVersion = component.getPatchName();
                        if (otherVersion.isEmpty()) {
                            otherVersion = component.getReleaseName();
                        }

                        compValue = version.compareTo(otherVersion);
                    }
                }

                // A failed comparison leaves checkPresence at whatever an earlier call stored;
                // only a match writes it.
                if (compValue == 0) {
                    retStatus = true;
                    checkPresence = 1;
                }
            } else if (packType.equals("SP")) {
                // The SP path relies on isSameRelease and isSameReleasePatch and does not compare
                // families here, unlike checkUpdate.
                if (isSameRelease(component)) {
                    if (isSameReleasePatch(component)) {
                        //Same release and patch versions for the specified family
                        checkPresence = 2;
                    } else {
                        //Same release and different patch version for the specified family
                        checkPresence = 1;
                    }
                    retStatus = true;
                }
            }
        }
        return retStatus;
    }

    public int getCheckPresence() {
        return checkPresence;
    }

    public void resetCheckPresence() {
        checkPresence = 0;
    }

    public void resetMissingDependenciesList() {
        missingPackageDependencyList.clear();
    }

    /**
     * Returns -1 when the argument is not a PackComponent, when the package types differ, or when
     * the type is neither TP nor SP. TP packs order by vendor, then name, then version through
     * comparethirdPartyVersion; SP packs of different families order by family name.
     */
    @Override
    public int compareTo(Object object) {
        int retValue = -1;

        String packType = getPackageType();

        if (object instanceof PackComponent) {
            PackComponent packComponent = (PackComponent) object;

            String packCompType = packComponent.getPackageType();

            if (packType.equals("TP")) {

                if (packCompType.equals("TP")) {
                    //Compare vendor, name and version

                    retValue = getPackVendor().compareTo(packComponent.getPackVendor());

                    if (retValue == 0) {
                        retValue = getPackName().compareTo(packComponent.getPackName());
                        if (retValue == 0) {
                            //For third party, we compare full package name, not only release or patch
                            String version = getPatchName();
                            if (version.isEmpty()) {
                                version = getReleaseName();
                            }

                            String otherVersion = packComponent.getPatchName();
                            if (otherVersion.isEmpty()) {
                                otherVersion = packComponent.getReleaseName();
                            }

                            retValue = comparethirdPartyVersion(version, otherVersion);
                        }
                    }
                }
            } else if (packType.equals("SP")) {
                if (packCompType.equals("SP")) {
                    if (getFamily().equals(packComponent.getFamily())) {
                        retValue = compareTo(packComponent);
                    } else {
                        retValue = getFamily().compareTo(packComponent.getFamily());
                    }
                }
            }
        }

        return retValue;
    }

    /**
     * Compares as semver when both strings parse, so "1.10.0" sorts after "1.9.0". When either
     * string fails to parse, plain string order applies, in which "1.10" sorts before "1.9".
     */
    private static int comparethirdPartyVersion(String version1, String version2) {
        int compareVersion = 0;
        com.vdurmont.semver4j.Semver semver1 = null;
        com.vdurmont.semver4j.Semver semver2 = null;
        // Falls back to plain string comparison when a version is not valid semver
        try {

            semver1 = new com.vdurmont.semver4j.Semver(version1);
            semver2 = new com.vdurmont.semver4j.Semver(version2);
            compareVersion = semver1.compareTo(semver2);

        } catch (SemverException ex) {
            compareVersion = version1.compareTo(version2);
        }

        return compareVersion;
    }

    /**
     * Checks whether component is a newer version of this pack and, if so,
     * records it as the release or patch update.
     *
     * @param component candidate component
     * @return the accumulated update flags
     */
    public int checkUpdate(PackComponent component) {
        int compValue = -1;
        String packType = getPackageType();

        if ((component != null) && packType.equals(component.getPackageType())) {
            // Only a strictly newer version of the same vendor and name counts as an update; equal
            // or older versions change nothing.
            if (packType.equals("TP")) {
                //For third party, we compare vendor, pack name and version
                compValue = getPackVendor().compareTo(component.getPackVendor());
                if (compValue == 0) {
                    compValue = getPackName().compareTo(component.getPackName());

                    if (compValue == 0) {

                        String version = getPatchName();
                        if (version.isEmpty()) {
                            version = getReleaseName();
                        }

                        String otherVersion = component.getPatchName();
                        if (otherVersion.isEmpty()) {
                            otherVersion = component.getReleaseName();
                        }
                        
                        // Every newer TP candidate overwrites releaseComponent, so after several
                        // calls it holds the last newer candidate passed in, not necessarily the
                        // newest one.
                        if(comparethirdPartyVersion(version, otherVersion) < 0) {
                        	checkUpdate |= 8;
                            releaseComponent = component;
                        }
                    }
                }
            } else if (packType.equals("SP")) {

                // For SP packs, a candidate with the same release is a patch update only if its
                // patch number is higher; otherwise a higher release number makes it a release
                // update. The first qualifying candidate of each kind is kept until
                // clearCheckUpdate.
                if (getFamily().equals(component.getFamily())) {

                    if (isSameRelease(component)) {
                        if (patchComponent == null) {
                            if (component.getPatchNumber() > getPatchNumber()) {
                                checkUpdate |= 0x20;
                                patchComponent = component;
                            }
                        }
                    } else {
                        if (releaseComponent == null) {
                            if (component.getReleaseNumber() > getReleaseNumber()) {
                                checkUpdate |= 4;
                                releaseComponent = component;
                            }
                        }
                    }

                }
            }
        }

        // Returns the accumulated mask, including bits set by earlier calls.
        return checkUpdate;
    }

    public int getCheckUpdate() {
        return checkUpdate;
    }

    /**
     * Clears the mask together with both candidates, so the release and patch accessors see no
     * update afterwards.
     */
    public void clearCheckUpdate() {
        checkUpdate = 0;
        releaseComponent = null;
        patchComponent = null;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public int getDownLoadType() {
        return downloadType;
    }

    @Override
    public String getFamily() {
        return super.getFamily();
    }

    public String getReleaseFileName() {
        String sReleaseFileName = "";
        //Get file name from Url. Priority to complete url, only if empty, we build file name from package type, family and release version
        if (!getReleaseFileUrl().isEmpty()) {
            sReleaseFileName = getReleaseFileUrl();
            // The last path segment becomes the name, e.g. ".../dir/pack.zip" gives "pack.zip";
            // without any '/', lastIndexOf returns -1 and the whole URL is kept.
            sReleaseFileName = sReleaseFileName.substring(sReleaseFileName.lastIndexOf('/') + 1);    //File name from URL
        } else if (!getReleaseName().isEmpty()) {
            // Built from lower-cased type and family plus the release version without dots, e.g.
            // type "SP", family "F4", version "1.2.0" give "stm32cube_sp_f4_v120.zip"; empty when
            // both URL and release name are empty.
            sReleaseFileName = "stm32cube_" + getPackageType().toLowerCase() + "_" + getFamily().toLowerCase() + "_v" + getReleaseVersion().replace(".", "") + ".zip";
        }
        return sReleaseFileName;
    }

    /**
     * TP packs show vendor.name.version, e.g. vendor "V", name "P", version "1.0.0" give
     * "V.P.1.0.0"; SP packs show the patch name or else the release name; any other type yields an
     * empty string.
     */
    @Override
    public String getDisplayableName() {
        String displayableName;

        String packType = getPackageType();
        if (packType.equals("TP")) {
            String version = getPatchName();
            if (version.isEmpty()) {
                version = getReleaseName();
            }
            StringBuilder sb = new StringBuilder(getPackVendor());
            sb.append(".").append(getPackName());
            sb.append(".").append(version);
            displayableName = sb.toString();

        } else if (packType.equals("SP")) {
            displayableName = getPatchName();
            if (displayableName.isEmpty()) {
                displayableName = getReleaseName();
            }
        } else {
            displayableName = "";
        }

        return displayableName;
    }

    /**
     * Uses the same version choice as elsewhere, the patch name or else the release name. A null
     * argument leaves the current flagList as it is.
     */
    public void setFlagList(PackControlFlags packControlFlags) {

        if (packControlFlags != null) {
            String version = getPatchName();
            if (version.isEmpty()) {
                version = getReleaseName();
            }

            flagList = packControlFlags.getFlagList(getPackVendor(), getPackName(), version);

        }
    }

    /**
     * Set flag list and process mxversion flag for cube mx compatibility
     *
     * @param packControlFlags pack control flags
     * @param cubeMXVersion current CubeMX version
     */
    public void initFlagList(PackControlFlags packControlFlags, String cubeMXVersion) {
        // The flags must be loaded first, because the compatibility check reads MXVersion through
        // getFlagValue.
        setFlagList(packControlFlags);
        checkCubeMXCompatibility(cubeMXVersion);
    }

    /**
     * All three flag queries return a default (false or empty) when no flag list has been loaded.
     */
    public boolean isFlagDefined(String flagName) {
        boolean flagDefined = false;
        if (flagList != null) {
            flagDefined = flagList.isFlagDefined(flagName);
        }
        return flagDefined;
    }

    public boolean isFlagEnabled(String flagName) {
        boolean flagEnabled = false;
        if (flagList != null) {
            flagEnabled = flagList.isFlagEnabled(flagName);
        }
        return flagEnabled;
    }

    public String getFlagValue(String flagName) {
        String flagValue = "";
        if (flagList != null) {
            flagValue = flagList.getFlagValue(flagName);
        }
        return flagValue;
    }

//****************************************************************************
//**************************************************************************** 
//************* Methodes pour la gestion des nouvelles version
//**************************************************************************** 
//**************************************************************************** 
    public String getReleaseUpdate() {
        // The release-update accessors read releaseComponent directly, so they need a prior
        // checkUpdate that recorded a release update.
        return releaseComponent.getReleaseName();
    }

    public String getReleaseUpdateSize() {
        return releaseComponent.getReleaseSize();
    }

    public PackComponent getReleaseUpdateComponent() {
        return releaseComponent;
    }

    public FileInformation getReleaseUpdateFileInformation() {
        return releaseComponent.getReleaseFileInformation();
    }

    public Note getReleaseUpdateNote() {
        return releaseComponent.getNote();
    }

    public String getPatchFileName() {
        String patchFileName = "";
        //Get file name from Url. Priority to complete url, only if empty, we build file name from package type, family and patch version
        if (!getPatchFileUrl().isEmpty()) {
            patchFileName = getPatchFileUrl();
            patchFileName = patchFileName.substring(patchFileName.lastIndexOf('/') + 1);    //File name from URL
        } else if (!getPatchName().isEmpty()) {
            // Same scheme as getReleaseFileName, using the patch URL or the patch version, e.g.
            // patch version "1.2.1" gives "..._v121.zip".
            patchFileName = "stm32cube_" + getPackageType().toLowerCase() + "_" + getFamily().toLowerCase() + "_v" + getPatchVersion().replace(".", "") + ".zip";
        }
        return patchFileName;
    }

    public boolean isSameReleasePatch(PackComponent packComponent) {
        boolean retStatus = false;
        // && binds tighter than ||: non-TP packs go straight to the superclass check, while TP
        // packs must also match vendor and name first.
        if ((packComponent != null) && (!getPackageType().equals("TP") || getPackVendor().equals(packComponent.getPackVendor())
                && getPackName().equals(packComponent.getPackName()))) {
            retStatus = super.isSameReleasePatch(packComponent);
        }
        return retStatus;
    }

    public String getPatchUpdate() {
        // Unlike the release accessors, the patch accessors return an empty string or null when no
        // patch update was recorded.
        String retValue = "";
        if (patchComponent != null) {
            retValue = patchComponent.getPatchName();
        }
        return retValue;
    }

    public String getPatchUpdateSize() {
        String retValue = "";
        if (patchComponent != null) {
            retValue = patchComponent.getPatchSize();
        }
        return retValue;
    }

    public PackComponent getPatchUpdateComponent() {
        return patchComponent;
    }

    public Note getPatchUpdateNote() {
        Note note = null;
        if (patchComponent != null) {
            note = patchComponent.getNote();
        }
        return note;
    }

    public FileInformation getPatchUpdateFileInformation() {
        if (patchComponent != null) {
            return patchComponent.getPatchFileInformation();
        }

        return null;
    }

    public void setSelectedForUpdate(boolean bSelectedForUpdate) {
        selectedForUpdate = bSelectedForUpdate;
    }

    public boolean isSelectedForUpdate() {
        return selectedForUpdate;
    }

    public String getPackRepositoryTag() {
        return packRepositoryTag;
    }

    public void setPackRepositoryTag(String packRepositoryTag) {
        this.packRepositoryTag = packRepositoryTag;
    }

    public String getPackRepositoryDescription() {
        return packRepositoryDescription;
    }

    public void setPackRepositoryDescription(String packRepositoryDescription) {
        this.packRepositoryDescription = packRepositoryDescription;
    }

    public String getPackRepositoryType() {
        return packRepositoryType;
    }

    public void setPackRepositoryType(String packRepositoryType) {
        this.packRepositoryType = packRepositoryType;
    }

    public String getPackDeprecated() {
        return deprecated;
    }

    public void setPackDeprecated(String deprecated) {
        this.deprecated = deprecated;
    }

    public void setPackReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getPackReleaseDate() {
        return releaseDate;
    }

    public String getPackReplacement() {
        return replacement;
    }

    public void setPackReplacement(String replacement) {
        this.replacement = replacement;
    }

    /**
     * SP packs become a Snippet element and TP packs a ThirdParty element with attributes; any
     * other type creates nothing and returns null. Children are written as ShortDescription, SCM,
     * the superclass node, then PackDependencies, which the Node constructor reads back. The
     * element is appended directly to the document.
     */
    @Override
    public Node addNode(Document document) {

        Node node = null;
        String elementName = "";
        switch (getPackageType()) {
            case "SP":
                elementName = "Snippet";
                break;
                
            case "TP":
                elementName = "ThirdParty";
                break;
        }

        if (!elementName.isEmpty()) {
            Element nodeElement = document.createElement(elementName);

            // Attributes are written only for ThirdParty elements and only when non-empty,
            // matching the optional attributes the Node constructor reads.
            if (elementName.equals("ThirdParty")) {
                if (!getPackName().isEmpty()) {
                    nodeElement.setAttribute("Name", getPackName());
                }

                if (!getPackVendor().isEmpty()) {
                    nodeElement.setAttribute("Vendor", getPackVendor());
                }

                if (!getPackDeprecated().isEmpty()) {
                    nodeElement.setAttribute("Deprecated", getPackDeprecated());
                }

                if (!getPackReplacement().isEmpty()) {
                    nodeElement.setAttribute("Replacement", getPackReplacement());
                }

                if (!getPackReleaseDate().isEmpty()) {
                    nodeElement.setAttribute("ReleaseDate", getPackReleaseDate());
                }
            }

            if (!getPackLabel().isEmpty()) {
                Node subNode = document.createElement("ShortDescription");
                subNode.setTextContent(getPackLabel());
                nodeElement.appendChild(subNode);
            }

            if (!packRepositoryType.isEmpty()) {
                Element subElement = document.createElement("SCM");
                subElement.setAttribute("type", packRepositoryType);
                if (!packRepositoryTag.isEmpty()) {
                    subElement.setAttribute("tag", packRepositoryTag);
                }
                // The descriptor becomes the SCM element's text, which setPackSCM reads back
                // through getTextContent.
                subElement.setTextContent(packRepositoryDescription);

                nodeElement.appendChild(subElement);
            }
            
            Node subNode = super.addNode(document);
            nodeElement.appendChild(subNode);

            // The PackDependencies element is omitted when there are no dependencies, so reading
            // it back leaves the list empty as before.
            if (!packageDependencyList.isEmpty()) {
                subNode = addPackDependenciesNode(document);
                nodeElement.appendChild(subNode);
            }

            node = document.appendChild(nodeElement);
        }

        return node;
    }

    private Node addPackDependenciesNode(Document document) {
        Element elementNode = document.createElement("PackDependencies");
        for (PackageDependency packDep : packageDependencyList) {
            elementNode.appendChild(packDep.addNode(document));
        }
        return elementNode;
    }

    /**
     * The type and tag attributes are optional; the descriptor is always replaced by the element's
     * text, which may be empty.
     */
    private void setPackSCM(Node packSCMNode) {
        NamedNodeMap nodeMap = packSCMNode.getAttributes();

        if (nodeMap.getNamedItem("type") != null) {
            setPackRepositoryType(nodeMap.getNamedItem("type").getNodeValue());
        }

        if (nodeMap.getNamedItem("tag") != null) {
            setPackRepositoryTag(nodeMap.getNamedItem("tag").getNodeValue());
        }

        setPackRepositoryDescription(packSCMNode.getTextContent());
    }

    /**
     * Only children named "package" become dependencies; text nodes and other elements are
     * ignored. New entries are appended after any dependencies already in the list.
     */
    private void setPackDependencies(Node packDependenciesNode) {

        NodeList subNodeList = packDependenciesNode.getChildNodes();
        int subNodeListSize = subNodeList.getLength();

        for (int counter = 0; counter < subNodeListSize; counter++) {
            Node subNode = subNodeList.item(counter);
            String subNodeName = subNode.getNodeName();
            if (subNodeName.equals("package")) {
                PackageDependency packDep = new PackageDependency(subNode);
                packageDependencyList.add(packDep);

            }
        }
    }

    /**
     * Only a release name with exactly five dot-separated parts sets the family, taken from its
     * second part; e.g. "X.F4.V1.2.0" gives "F4". Any other release name leaves the family
     * unchanged.
     */
    private void setFamily() {
        String release = getReleaseName();
        if (!release.isEmpty()) {
            String[] releaseList = getReleaseName().split("\\.");
            if (releaseList.length == 5) {
                super.setFamily(releaseList[1]);
            }
        }
    }
}
