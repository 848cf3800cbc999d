package com.st.microxplorer.plugins.updater.util;

import com.st.components.pdscmanager.xml.PdscPackages;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.updater.engine.EngineConstants;
import com.vdurmont.semver4j.Semver;
import com.vdurmont.semver4j.SemverException;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

public final class Utils implements EngineConstants {

    final static Logger log = Logger.getLogger(Utils.class.getName());

    /**
     * Keys are exact CubeMX version strings and are filled only in the static block.
     */
    private static Map<String, String> cubemxToCubeIdeVersion = new HashMap<>();

    /**
     * Hardcoded exception list to mark specific pack as non resolvable
     */
    private final static List<String> EXCEPTION_PACK_LIST;

    /**
     * Patterns matched against the lower-cased os.name system property.
     * No spaces.
     */
    private final static String UPDATER_OS_STRING_LINUX = "linux";
    private final static String UPDATER_OS_STRING_WINDOWS = "win";
    private final static String UPDATER_OS_STRING_MACOS = "mac.*os.*";

    static {
        cubemxToCubeIdeVersion.put("5.2.0", "1.0.0");
        cubemxToCubeIdeVersion.put("5.2.1", "1.0.1");
        cubemxToCubeIdeVersion.put("5.3.0", "1.0.2");
        cubemxToCubeIdeVersion.put("5.4.0", "1.1.0");
        cubemxToCubeIdeVersion.put("5.5.0", "1.2.0");
        cubemxToCubeIdeVersion.put("5.6.0", "1.3.0");
        cubemxToCubeIdeVersion.put("5.6.1", "1.3.1");
        cubemxToCubeIdeVersion.put("6.0.0", "1.4.0");
        cubemxToCubeIdeVersion.put("6.0.1", "1.4.2");
        cubemxToCubeIdeVersion.put("6.1.0", "1.5.0");

        // Fixed-size list, filled once here.
        EXCEPTION_PACK_LIST = Arrays.asList(
                "STMicroelectronics.BlueNRG-MS.1.1.0",
                "STMicroelectronics.X-CUBE-AI.3.4.0",
                "STMicroelectronics.X-CUBE-AI.3.3.0",

                "STMicroelectronics.X-CUBE-BLE1.4.4.0",
                "STMicroelectronics.X-CUBE-BLE1.4.3.0",
                "STMicroelectronics.X-CUBE-BLE1.4.2.0",
                "STMicroelectronics.X-CUBE-BLE1.1.1.0",

                "STMicroelectronics.X-CUBE-MEMS1.6.2.0",
                "STMicroelectronics.X-CUBE-MEMS1.6.1.0",
                "STMicroelectronics.X-CUBE-MEMS1.6.0.1",
                "STMicroelectronics.X-CUBE-MEMS1.6.0.0",
                "STMicroelectronics.X-CUBE-MEMS1.5.2.1",
                "STMicroelectronics.X-CUBE-MEMS1.5.2.0",
                "STMicroelectronics.X-CUBE-MEMS1.5.1.0",

                "STMicroelectronics.X-CUBE-NFC4.1.4.0",
                "STMicroelectronics.X-CUBE-NFC4.1.3.0",

                "STMicroelectronics.X-CUBE-GNSS1.3.0.0"
        );
    }

    /**
     * Not meant to be used.
     */
    private Utils() {
        // Guards against instantiation through reflection as well.
        throw new AssertionError();
    }

    /**
     * Returns an integer value to represent the OS
     * (0 unknown, 1 windows, 2 linux, 3 mac)
     *
     * @return
     */
    public static int getOSType() {
        int osType = 0;

        String osName = System.getProperty("os.name").toLowerCase();
        if (osName.contains(UPDATER_OS_STRING_LINUX)) {
            osType = 2;
        } else if (osName.matches(UPDATER_OS_STRING_MACOS)) {
            osType = 3;
        } else if (osName.contains(UPDATER_OS_STRING_WINDOWS)) {
            osType = 1;
        }
        log.debug("Detected Os type : " + osType);
        return osType;
    }

    public static String getFilenameFromUrl(String urlToParse) {
        String filename;
        try {
            URL url = new URL(urlToParse);
            filename = FilenameUtils.getName(url.getPath());
        } catch (Exception ex) {
            filename = "";
        }
        return filename;
    }

    /**
     * Check if this pack is in the exception list.
     *
     * @param packName
     * @return
     */
    public static boolean isPackInExceptionList(String packName) {
        // The match is exact and case-sensitive against full "vendor.name.version" strings.
        return EXCEPTION_PACK_LIST.contains(packName);
    }

    /**
     * Extract the 'protocol://server/path' part of the given URL
     *
     * @param urlToParse
     * @return
     */
    public static String getFullPathFromUrl(String urlToParse) {
        StringBuilder fullPath = new StringBuilder();
        try {
            URL url = new URL(urlToParse);
            fullPath.append(url.getProtocol());
            fullPath.append("://");
            fullPath.append(url.getAuthority());
            fullPath.append(FilenameUtils.getFullPath(url.getPath()));
        } catch (Exception ex) {
            fullPath = new StringBuilder("");
        }
        return fullPath.toString();
    }

    public static String getCubeIdeVersionFromCubeMXversion(
            String cubeMxVersion) {
        // Only the listed exact version strings map. Anything else gives "", never null.
        String cubeIdeVersion = cubemxToCubeIdeVersion.get(cubeMxVersion);
        if (cubeIdeVersion == null) {
            cubeIdeVersion = "";
        }
        return cubeIdeVersion;
    }

    /**
     * Extracts the filename extension from the given filename
     *
     * @param filename
     * @return
     */
    public static String getFileExtension(String filename) {
        return FilenameUtils.getExtension(filename);
    }

    /**
     * Extracts the filename base name from the given filename
     *
     * @param filename
     * @return
     */
    public static String getBaseName(String filename) {
        return FilenameUtils.getBaseName(filename);
    }

    /**
     * Splits a 'vendor.name.version' pack name into its three parts.
     *
     * @param packName
     * @return vendor, name and version. Null if the name cannot be decoded
     */
    public static String[] decodeThirdPartyName(String packName) {
        int start = 0;
        int stop;
        String[] packNameTab = null;
        // Only the first two dots split the name, so the version keeps its own dots.
        // "STMicroelectronics.X-CUBE-AI.3.4.0" gives vendor "STMicroelectronics", name
        // "X-CUBE-AI", version "3.4.0". Returns null when there are fewer than two dots or a part
        // is empty. packName must not be null.
        stop = packName.indexOf('.');
        if (stop != -1) {
            String vendor = packName.substring(start, stop);
            start = stop + 1;
            stop = packName.indexOf('.', start);
            if (stop != -1) {
                String pack = packName.substring(start, stop);
                start = stop + 1;
                String version = packName.substring(start);
                if (!vendor.isEmpty() && !pack.isEmpty() && !version.isEmpty()) {
                    packNameTab = new String[3];   //NOSONAR three discrete items
                    packNameTab[0] = vendor;
                    packNameTab[1] = pack;
                    packNameTab[2] = version;
                }
            }
        }
        return packNameTab;
    }

    public static String[] decodeCubeFirmwareName(String cubeFirmwareName) {
        String version;
        String series;
        String stm32header;
        int start = 0;
        int stop;
        String[] packNameTab = null;
        stop = cubeFirmwareName.indexOf('_');
        if (stop != -1) {
            stm32header = cubeFirmwareName.substring(start, stop);
            start = stop + 1;
            stop = cubeFirmwareName.indexOf('_', start);
            if (stop != -1) {
                series = cubeFirmwareName.substring(start, stop);
                start = stop + 1;
                version = cubeFirmwareName.substring(start);
                // The header must equal "stm32cube" exactly, case included. The version part keeps
                // any later underscores, so "stm32cube_a_b_c" gives "stm32cube", "a", "b_c".
                if (!stm32header.isEmpty() && stm32header.equals("stm32cube") && !series.isEmpty() && !version.isEmpty()) {
                    packNameTab = new String[3];   //NOSONAR three discrete items
                    packNameTab[0] = stm32header;
                    packNameTab[1] = series;
                    packNameTab[2] = version;
                }
            }
        }
        return packNameTab;
    }

    /**
     * Removes any trailing spaces to the given string
     *
     * @param stringToTrim
     * @return the string without the spaces
     */
    public static String removeTrailingSpaces(String stringToTrim) {
        String trimmedString;
        if (stringToTrim == null) {
            stringToTrim = "";
        }
        final int strLen = stringToTrim.length();
        int index = strLen - 1;
        trimmedString = stringToTrim;
        while (index >= 0 && Character.isWhitespace(stringToTrim.charAt(index))) {
            index--;
        }
        // index points at the last non-whitespace char. Incrementing it makes it the exclusive
        // end. "ab \t" gives end 2 and returns "ab". An all-whitespace string gives end 0 and
        // returns "". Tabs and newlines are trimmed too, leading whitespace is kept, and an
        // untrimmed string comes back as the same instance.
        if ((++index) < strLen) {
            trimmedString = stringToTrim.substring(0, index);
        }
        return trimmedString;
    }

    /**
     * Parse the methods call list to detect the caller classes
     *
     * @return class list. The first item is the caller of the calling method
     */
    public static List<String> getCallerClassesList() {
        List<String> callerList = new ArrayList<>();
        StackTraceElement[] sts
                = Thread.currentThread().getStackTrace();

        // The first three entries are taken to be Thread.getStackTrace, this method and the method
        // that called it, so the list starts with that method's caller. Package prefixes are cut,
        // so "com.x.Foo" becomes "Foo", while a nested "Outer$Inner" stays whole.
        if (sts.length > 3) {
            // Skip the first three stack entries
            for (int index = 3; index < sts.length; index++) {
                StackTraceElement st = sts[index];
                String name = st.getClassName();
                if (!name.isEmpty()) {
                    int pos = name.lastIndexOf('.');
                    if (pos > 0 && pos < name.length() - 1) {
                        name = name.substring(pos + 1);
                    }
                    callerList.add(name);
                }
            }
        }
        return callerList;
    }

    public static String getApplicationSoftwareName(int updType) {
        String softwareName = "";
        switch (updType) {
            case 0:
            case 2:
            case 5:
                softwareName = "STM32CubeMX";
                break;
            case 1:
                softwareName = "STM32CubeUpdater";
                break;
            case 3:
                softwareName = "STMCUFinder";
                break;
            case 4:
                softwareName = "STM8CubeMX";
                break;
            // Unknown types fall back to the same name as 0, 2 and 5.
            default:
                softwareName = "STM32CubeMX";
                break;
        }
        return softwareName;
    }

    /**
     * Static filter to detect folders
     */
    public static final FileFilter FOLDER_FILTER = new FileFilter() {
        @Override
        public boolean accept(File dir) {
            return dir.isDirectory();
        }
    };

    /**
     * Static filter to detect files only (no directory)
     */
    public static final FileFilter FILE_FILTER = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.isFile();
        }
    };

    public static final FilenameFilter PDSC_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            // The suffix test is case-sensitive, so ".PDSC" is not matched.
            return name.endsWith(".pdsc");
        }
    };

    public static final FilenameFilter PDSC_PACKAGE_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            return name.equals("pdscpackage.xml");
        }
    };

    public static final FilenameFilter PACKAGE_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            return name.equals("package.xml");
        }
    };

    /**
     * Delete folder's content from its files and subfolders.
     * No deletion of <i>folderToDelete</i>
     *
     * @param folderToDelete
     */
    public static void deleteRecursiveFolder(File folderToDelete) {
        File[] subForlderList;

        subForlderList = folderToDelete.listFiles(FOLDER_FILTER);
        if (subForlderList != null) {
            for (File subFolder : subForlderList) {
                // A directory must be emptied before it can be deleted, so recursion comes first.
                // Delete results are ignored, so leftovers go unreported. listFiles gives null for
                // a non-directory, and then nothing happens.
                deleteRecursiveFolder(subFolder);
                subFolder.delete();
            }
        }

        File[] filesList = folderToDelete.listFiles(FILE_FILTER);
        if (filesList != null) {
            for (File sourceFile : filesList) {
                sourceFile.delete();
            }
        }
    }


    /**
     * Creates 'targetPath' if folder is missing.
     *
     * @param targetPath
     * @return True if target folder is ok. False otherwise
     */
    public static boolean chekAndCreateFolder(String targetPath) {
        boolean isOk = false;
        if (!targetPath.isEmpty()) {
            File tmpPath = new File(targetPath);
            // An existing plain file at the path gives false rather than being replaced. mkdirs
            // also creates missing parents. An empty path gives false, and a null one throws.
            if (tmpPath.exists()) {
                isOk = tmpPath.isDirectory();
            } else {
                isOk = tmpPath.mkdirs();
            }
        }
        return isOk;
    }

    /**
     * Extract the pdsc file name from the given directory
     *
     * @param folderPath Full path of the local root folder of the pack
     * @return pdsc filename. Empty if not found.
     */
    private static String findPdscFileName(String folderPath) {
        String pdscFileName = "";
        try {
            File folderRoot = new File(folderPath);
            File[] pdscFileList = folderRoot.listFiles(PDSC_FILTER);

            // Exactly one .pdsc file is accepted. Zero or several give "", as does a path that is
            // not a readable directory.
            if (pdscFileList != null && pdscFileList.length == 1) {
                pdscFileName = pdscFileList[0].getAbsolutePath();
            }
        } catch (Exception ex) {
            log.error("Error while searching pdsc file name : " + ex.getMessage());
        }
        return pdscFileName;
    }

    private static boolean isValidPdscName(String filename) {
        boolean valid = false;
        File tmpFile = new File(filename);
        String localFilename = tmpFile.getName();
        int lastDot = localFilename.lastIndexOf('.');
        if (lastDot > -1) {
            String basename = localFilename.substring(0, lastDot);
            String[] parsedBasename = basename.split("\\.", 2);    // 2 parameters expected
            valid = (parsedBasename.length == 2);   // Vendor + name are filled
        }
        return valid;
    }

    /**
     * Extract the name of the vendor from the given directory.
     * Vendor name is usually embedded in the pdsc file name
     *
     * @param pdscFolder the local directory of the pack. Containing the unzipped files
     * @return Vendor name. Empty if not found
     */
    public static final String getPackVendorNameFromPdscDir(String pdscFolder) {

        String vendorName = "";
        String pdscFileName = findPdscFileName(pdscFolder);

        if (!pdscFileName.isEmpty()) {
            File tmpFile = new File(pdscFileName);
            String localFilename = tmpFile.getName();
            int lastDot = localFilename.lastIndexOf('.');
            if (lastDot > -1) {
                String basename = localFilename.substring(0, lastDot);
                // With a limit of 2, only the first dot splits. "Vendor.Pack.pdsc" and
                // "Vendor.Pack.Extra.pdsc" both yield "Vendor". A base name without a dot yields
                // "".
                String[] parsedBasename = basename.split("\\.", 2);    // 2 parameters expected
                if (parsedBasename.length == 2) {   // Vendor + name are filled
                    vendorName = parsedBasename[0];
                }
            }
        }
        return vendorName;
    }

    /**
     * Search and copy the unique pdsc file of the given pack to the archive
     * folder. (with version name)
     * An already archived file with the same name is replaced.
     *
     * @param pdscFolder         Pack local location
     * @param archivePdscPathName Archive pdsc file
     */
    public static final void archivePackPdsc(String pdscFolder, String archivePdscPathName) {
        PdscPackages pdscPackageCopy = new PdscPackages();

        if (!pdscFolder.isEmpty()) {
            String pdscSourceFileName = findPdscFileName(pdscFolder);
            if (!pdscSourceFileName.isEmpty()) {
                FileExtend sourceFile = new FileExtend(pdscSourceFileName);
                if (sourceFile.exists() && sourceFile.isFile()) {
                    // Open the pdsc
                    if (pdscPackageCopy.readFile(pdscSourceFileName, 1)) {
                        // The archive path is joined by plain concatenation, so it must already
                        // end with a separator.
                        String targetPdscFileName = archivePdscPathName
                                + pdscPackageCopy.getPdscFileNameVersionned();
                        if (!targetPdscFileName.isEmpty()) {
                            File targetPdscFile = new File(targetPdscFileName);
                            // An archived file with the same name is deleted before the copy, so
                            // the archive holds the current pdsc. A failed delete is not detected
                            // here.
                            if (targetPdscFile.exists() && targetPdscFile.isFile()) {
                                try {
                                    log.debug("Removing existing archived pdsc");
                                    targetPdscFile.delete();
                                } catch (Exception ex) {
                                    log.warn("Cannot cleanup file " + targetPdscFileName);
                                }
                            }
                            log.debug("copying pdsc in archive directory");
                            sourceFile.copy(targetPdscFileName, null);
                        } else {
                            log.debug("Target pdsc archive name not available");
                        }
                    }
                } else {
                    log.debug("Missing pdsc file in pack root directory");
                }
            } else {
                log.warn("Missing pdsc filename in pack root directory");
            }
        } else {
            log.debug("Missing pdsc folder.");
        }
    }

    /**
     * Compares two pack versions as loose semantic versions, or as plain strings when one is not a version.
     *
     * @return negative, zero or positive as version1 is lower than, equal to or higher than version2
     */
    public static int compareVersion(String version1, String version2) {
        try {
            return new Semver(version1, Semver.SemverType.LOOSE).compareTo(new Semver(version2, Semver.SemverType.LOOSE));
        } catch (SemverException ex) {
            // Used when either side fails to parse. The comparison is then lexicographic, so "10"
            // sorts before "9".
            return version1.compareTo(version2);
        }
    }

    /**
     * Returns a size in Bytes, Kilo bytes, Mega bytes depending on the value of the size.
     * The value is rounded to two digits after the decimal point
     *
     * @param value
     * @return Formatted string depending on the value <br>
     * below 1000: " B" <br>
     * below 1000000: " KB" <br>
     * otherwise: " MB"
     */
    public static String HumanReadableSize(float value) {
        String finalText = "";
        String unit = "B";
        long megaDivider = 1000 * 1000;
        long kiloDivider = 1000;
        final int oneHundred = 100;

        if (value >= megaDivider) {
            // Units are decimal (1000, not 1024). 1536000 gives 1536000*100/1000000 = 153.6,
            // rounded to 154 and divided by 100, so "1.54 MB". Whole values print as float, e.g.
            // 2000000 gives "2.0 MB".
            value = ((float) Math.round(value * oneHundred / megaDivider)) / oneHundred;
            finalText = value + " M" + unit;
        } else if (value >= kiloDivider) {
            value = ((float) Math.round(value * oneHundred / kiloDivider)) / oneHundred;
            finalText = value + " K" + unit;
        } else {
            value = ((float) Math.round(value * oneHundred)) / oneHundred;
            finalText = value + " " + unit;
        }
        return finalText;
    }

    /**
     * Returns the analytics plugin
     *
     * @param updaterType
     * @return plugin object or null if missing
     */
    public static PluginView getAnalyticsPlugin(int updaterType) {
        PluginView plugin = null;
        // Only types 0 and 5 look up the plugin. All other types return null without a lookup.
        if (updaterType == 0
                || updaterType == 5) {
            plugin = PluginManage.getPlugin("AnalyticsPlugin");
        }
        return plugin;
    }

}
