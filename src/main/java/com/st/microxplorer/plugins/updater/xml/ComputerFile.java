/*
 * Records what the updater finds installed on the computer: one software entry, plus lists of
 * databases, firmware, snippets and third-party packs. This state is either loaded from a
 * "Computer" XML document by readFile or rebuilt by the check…Versions methods. Those methods scan
 * folders for package descriptors, keep the entries of the wanted type, and sort each list in
 * reverse of its elements' natural ordering. createFile writes the same state back as XML. The
 * lookup and check methods match release and patch names against the lists, and checkUpdate
 * compares them with an UpdaterFile's repository lists to build update flags. The lists are plain
 * ArrayLists shared by every method, and several getters return the lists themselves.
 */
package com.st.microxplorer.plugins.updater.xml;

import com.st.components.pdscmanager.xml.PdscPackages;
import com.st.components.pdscmanager.xml.PdscXmlConstants;
import com.st.microxplorer.plugins.updater.engine.EngineConstants;
import com.st.microxplorer.plugins.updater.util.Utils;
import com.st.microxplorer.plugins.updater.util.XmlFileManage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is used to manage main static informations used by up dater application
 *
 */
public class ComputerFile implements UpdtXmlConstants, EngineConstants, PdscXmlConstants
{
    static final Logger log = Logger.getLogger(ComputerFile.class.getName());
    
    /**
     * Deepest level below the repository root that checkThirdPartyVersions descends to. The root
     * is depth 0, so a vendor/name/version layout puts the version folder at depth 3, the last
     * level examined.
     */
    private static final int MAX_SCAN_DEPTH = 3;

    // <editor-fold desc="Private Data">    
    private Software software;
    /**
     * Set by checkDataBaseVersions to a DB package found in the built-in folder. While it is null,
     * the default-database getters fall back to "" or 0.
     */
    private DataBase defaultDataBase;
    /**
     * The four lists are filled by readFile or by the matching scan methods, and written out in
     * the same groups by createFile.
     */
    private List<DataBase> dataBaseList = new ArrayList<>();
    private List<Firmware> firmwareList = new ArrayList<>();
    private List<PackComponent> snippetList = new ArrayList<>();
    private List<PackComponent> thirdPartyList = new ArrayList<>();
    /**
     * Starts empty. checkDataBaseVersions fills it with a built-in release name only while it is
     * still empty, so a name set earlier through setCurrentDataBaseName is kept.
     */
    private String currentDataBaseName;
    // </editor-fold>

    public ComputerFile()
    {
        software = null;
        defaultDataBase = null;
        currentDataBaseName = "";
    }

    // <editor-fold desc="Main Methods">    
    public boolean readFile(String filePathName)
    {
        boolean retStatus = false;

        if ((filePathName != null) && (!filePathName.isEmpty()))
        {
            // Software and all four lists are reset before parsing, so the loaded document
            // replaces the current state instead of adding to it. defaultDataBase and
            // currentDataBaseName are left as they were.
            software = null;

            dataBaseList.clear();
            firmwareList.clear();
            snippetList.clear();
            thirdPartyList.clear();
        
            XmlFileManage xmlFileManage = new XmlFileManage();

            // Returns false for a null or empty path or when the file cannot be opened, and
            // closeXml is only called after a successful open. Once opened, readFileInformations
            // always reports true, so a document without usable entries still succeeds, leaving
            // empty lists.
            if (xmlFileManage.openXml(filePathName))
            {
                retStatus = readFileInformations(xmlFileManage.getDocument());
                xmlFileManage.closeXml();
            }
        }

        return retStatus;
    }
    
    public boolean createFile(String filePathName)
    {
        boolean retStatus = false;

        if ((filePathName != null) && (!filePathName.isEmpty()))
        {
            XmlFileManage xmlFileManage = new XmlFileManage();
            
            retStatus = xmlFileManage.createXml(filePathName,"1.0");
            
            if (retStatus)
            {
                // The root element is "Computer", the tag readFileInformations looks for. Child
                // groups are appended in the order software, databases, firmware, snippets, third
                // parties.
                xmlFileManage.setRoot("Computer","");
                xmlFileManage.setRootAttributes("","",ComputerDbVersion_Cte);
                
                // Software (MicroXplorer)
                if (software != null)
                {
                    Node node = software.addNode(xmlFileManage.getDocument());
                    xmlFileManage.getRoot().appendChild(node);
                }
                
                // DataBase list
                addDatabaseNodes(xmlFileManage);
                
                // Firmware list
                addFirmwareNodes(xmlFileManage);
                
                // Snippet list
                addSnippetNodes(xmlFileManage);
                
                // 3rd parties  list
                addThirdPartyNodes(xmlFileManage);
                
                // Save root document (adds differences to document)
                xmlFileManage.saveRoot();
                
                // The method's result becomes the close status, so a failure while closing reports
                // false even though every node was built.
                retStatus = xmlFileManage.closeXml();
            }
        }

        return retStatus;
    }
    // </editor-fold>      
    
    // <editor-fold desc="Software management Methods">   
    public Software getSoftware() 
    {
        return software;
    }

    public void setSoftware(Software software) 
    {
        this.software = software;
    }
    
    public String getCurrentSoftwareVersion()
    {
        // An empty string stands for "no software entry", so callers can compare versions without
        // a null check.
        String softVersion;
        
        if (software != null)
        {
            softVersion = software.getReleaseVersion();
        }
        else
        {
            softVersion = "";
        }
        
        return softVersion;
    }
    // </editor-fold>   
    
    // <editor-fold desc="dataBase management Methods">   
    public String getDefaultDataBaseRelease() 
    {
        // Gives "" until a default database is known; getDefaultDataBaseName below returns the
        // same release name.
        String defRelease = "";

        if (defaultDataBase != null)
        {
            defRelease = defaultDataBase.getReleaseName();
        }

        return defRelease;
    }

    public long getDefaultDataBaseReleaseNumber()
    {
        // Returns 0 while no default database is known.
        long defReleaseNumber = 0;

        if (defaultDataBase != null)
        {
            defReleaseNumber = defaultDataBase.getReleaseNumber();
        }

        return defReleaseNumber;
    }

    public void setCurrentDataBaseName(String currentReleaseName)
    {
        currentDataBaseName = currentReleaseName;
    }

    public String getCurrentDataBaseName()
    {
        return currentDataBaseName;
    }
    
    public String getDefaultDataBaseName()
    {
        String defDbName = "";

        if (defaultDataBase != null)
        {
            defDbName = defaultDataBase.getReleaseName();
        }

        return defDbName;
    }
    // </editor-fold>  
    
    // <editor-fold desc="Firmware management Methods">   
    public int sizeOfFirmwareList()
    {
        return firmwareList.size();
    }

    public void sortFirmwareList()
    {
        // Sorts by the reverse of Firmware's natural ordering. checkFirmwareVersions calls this
        // after filling the list, so index 0 then holds the entry that compares highest.
        Collections.sort(firmwareList,Collections.reverseOrder());
    }

    public void addFirmware(Firmware firmware)
    {
        firmwareList.add(firmware);
    }

    public Firmware getFirmware(int index) 
    {
        // An out-of-range index gives null instead of throwing.
        if ((index >= 0) && (index < firmwareList.size()))
        {
            return  firmwareList.get(index);
        }
        else
        {
            return null;
        }
    }
    
    public Firmware getFirmwareLegacy(String release)
    {
        // Returns the first entry in list order whose release name or patch name equals release,
        // without the base-release pairing that getFirmware(String) applies. Returns null when
        // none matches.
        Firmware firmware = null;
        
        for (int index = 0; (index < firmwareList.size()) && (firmware == null); index++)
        {
            if (    (firmwareList.get(index).getReleaseName().equals(release))
                 || (firmwareList.get(index).getPatchName().equals(release)))
            {
                firmware = firmwareList.get(index);
            }
        }
        
        return firmware;
    }

    public Firmware getFirmware(String release)
    {
        Firmware retFirmware = null;
        int index = 0;
        int fwListSize = firmwareList.size();
        
        // An empty release matches nothing and returns null; a null release throws on isEmpty.
        if (!release.isEmpty())
        {
            // Base release: last version digit replaced by 0
            int stringPos = release.lastIndexOf('.');

            String releaseOnly;
            
            try
            {
                // Example: "5.2.3" gives stringPos 3 and releaseOnly "5.2.0". For "5.2.3RC1" the
                // "RC1" tail after the last dot is appended, giving "5.2.0RC1". With no dot,
                // stringPos is -1 and substring throws, which the catch turns into an empty
                // releaseOnly.
                releaseOnly = release.substring(0, stringPos) + ".0";
                
                // Check RC mention
                String rcSuffix = release.substring(stringPos);
                stringPos = rcSuffix.lastIndexOf("RC");
                if (stringPos != -1)
                {
                    releaseOnly = releaseOnly + rcSuffix.substring(stringPos);
                }      
            }
            catch (Exception e)
            {
                releaseOnly = "";
            }
            

            while ((index < fwListSize) && (retFirmware == null))
            {
                Firmware loopFirmware = firmwareList.get(index);
                // Matches an unpatched entry named exactly release, or a patched entry whose base
                // release is releaseOnly and whose patch name is the full release. So "5.2.3"
                // finds release "5.2.0" patched to "5.2.3", while "5.2.0" finds an unpatched
                // "5.2.0".
                String releaseName = loopFirmware.getReleaseName();
                String patchName = loopFirmware.getPatchName();
                // Compare release AND patch
                if (    ((releaseName.equals(release)) && (patchName.isEmpty()))
                     || ((releaseName.equals(releaseOnly)) && (patchName.equals(release))))
                {
                    retFirmware = loopFirmware;
                }
                index++;
            }
        }
        
        return retFirmware;
    }

    public Firmware getFirmware(Firmware firmware)
    {
        Firmware foundFirmware = null;
        int index = 0;
        
        // Requires an exact match on both release and patch names. A null argument, or no matching
        // entry, gives null.
        if (firmware != null)
        {
            String releaseName = firmware.getReleaseName();
            String patchName = firmware.getPatchName();

            while ((index < firmwareList.size()) && (foundFirmware == null))
            {
                if (    (firmwareList.get(index).getReleaseName().equals(releaseName)  )
                     && (firmwareList.get(index).getPatchName().equals(patchName)    ) )
                {
                    foundFirmware = firmwareList.get(index);
                }

                index++;
            }
        }
        
        return foundFirmware;
    }

    public int checkFirmwareRelease(String searchRelease, boolean oldDownloadMode)
    {
        int index = 0;
        int retValue = 0;
        
        // Base release: last version digit replaced by 0
        int stringPos = searchRelease.lastIndexOf('.');

        // searchRelease must contain a dot. With none, stringPos is -1 and substring throws
        // StringIndexOutOfBoundsException, because here, unlike in getFirmware(String), nothing
        // catches it. The RC tail handling is the same as in getFirmware(String).
        String releaseOnly = searchRelease.substring(0, stringPos) + ".0";

        // Check RC mention
        String rcSuffix = searchRelease.substring(stringPos);
        stringPos = rcSuffix.lastIndexOf("RC");
        if (stringPos != -1)
        {
            releaseOnly = releaseOnly + rcSuffix.substring(stringPos);
        }

        int listSize = firmwareList.size();

        // Returns 0 when nothing matches. Returns 1 when an entry is exactly searchRelease, either
        // an unpatched release of that name or a matching patch name. Returns 2, only in
        // oldDownloadMode, when an entry of the same base release carries a patch whose extracted
        // number is higher. The loop stops at the first non-zero result, so list order decides
        // between 1 and 2.
        while ((index < listSize) && (retValue == 0))
        {
            // Check Release and Patch
            Firmware loopFirmware = firmwareList.get(index);
            String releaseName = loopFirmware.getReleaseName();
            String patchName = loopFirmware.getPatchName();

            if (   ((patchName.isEmpty()) && (releaseName.equals(searchRelease)) )
                 || (patchName.equals(searchRelease)))
            {
                retValue = 1;
            }
            else if (     (oldDownloadMode)
                       && (releaseName.equals(releaseOnly))
                       && (FileInformation.extractNumber(patchName) > FileInformation.extractNumber(searchRelease)))
            {
                // Example: in oldDownloadMode, searching "5.2.3" against an installed "5.2.0"
                // patched to "5.2.4" gives 2, provided extractNumber ranks "5.2.4" above "5.2.3".
                retValue = 2;
            }

            index++;
        }
        
        return retValue;
    }
 
    public boolean checkFirmwarePrereqRelease(String searchRelease)
    {
        int index = 0;
        boolean prerequisiteOk = false;

        // Base release: last version digit replaced by 0
        int stringPos = searchRelease.lastIndexOf('.');

        // Same dot precondition and RC handling as checkFirmwareRelease.
        String releaseOnly = searchRelease.substring(0, stringPos) + ".0";

        // Check RC mention
        String rcSuffix = searchRelease.substring(stringPos);
        stringPos = rcSuffix.lastIndexOf("RC");
        if (stringPos != -1)
        {
            releaseOnly = releaseOnly + rcSuffix.substring(stringPos);
        }

        // Short release case is always true
        if (searchRelease.equals(releaseOnly))
        {
            // A base release such as "5.2.0" needs no prerequisite, so it passes without looking
            // at the list.
            prerequisiteOk = true;
        }
        else
        {
            int listSize = firmwareList.size();

            // For a patch such as "5.2.3", the prerequisite is any installed "5.2.0" entry that is
            // unpatched or whose patch has a lower extracted number than "5.2.3". An empty list
            // gives false.
            while ((index < listSize) && (prerequisiteOk == false))
            {
                // Check Release and Patch
                Firmware loopFirmware = firmwareList.get(index);
                String releaseName = loopFirmware.getReleaseName();
                String patchName = loopFirmware.getPatchName();

                // Same release AND short patch or lower patch
                if (   ((releaseName.equals(releaseOnly)) && (patchName.isEmpty()))
                    || ((releaseName.equals(releaseOnly))  && (FileInformation.extractNumber(patchName) < FileInformation.extractNumber(searchRelease))))
                {
                    prerequisiteOk = true;
                }

                index++;
            }
        }
        return prerequisiteOk;
    }    

    public List<Firmware> getFirmwareList()
    {
        // Returns the live list, so a caller's additions or removals change this object and what
        // createFile writes.
        return firmwareList;
    }
    
    public Firmware latestReleaseFirmware(String familly)
    {
        Firmware firmware = null;
        // Starting from Long.MIN_VALUE lets any release number win the first comparison. The
        // strict > keeps the earliest entry on ties, and null is returned when no entry has this
        // family.
        long release = Long.MIN_VALUE;
        
        for (Firmware firmwareLoop:firmwareList)
        {
            if (     (firmwareLoop.getFamily().equals(familly)) 
                  && (firmwareLoop.getReleaseNumber() > release)
               )
            {
                firmware = firmwareLoop;
                release = firmware.getReleaseNumber();
            }
        }
        
        return firmware;
    }
    
    public void checkFirmwareVersions(String repositoryPathName)
    {
        log.debug("checkFirmwareVersions ");
        if (log.isTraceEnabled()) { log.trace("Repository : " + repositoryPathName); }
        
        // One PackageFile object is reused for every package file read below.
        PackageFile currPackage = new PackageFile();
        // Clearing first makes the scan a full rebuild. If the repository folder is missing, the
        // list ends up empty and is still sorted.
        firmwareList.clear();
        
        File folderRoot = new File(repositoryPathName);

        if (folderRoot.exists() && folderRoot.isDirectory())
        {
            // Look for pack folders in repository root
            File[] folderList = folderRoot.listFiles(Utils.FOLDER_FILTER);
            // Only one folder level is searched: package files directly inside each immediate
            // subfolder of the repository. Files in the root itself, or deeper down, are not read.
            if (folderList != null)
            {
                for (File subFolder : folderList)
                {
                    // The subfolder, not the package file, becomes the firmware's install path.
                    String fwInstallPath = subFolder.getAbsolutePath();
                    
                    File[] packageList = subFolder.listFiles(Utils.PACKAGE_FILTER);
                    if (packageList != null)
                    {
                        for (File packageFile : packageList)
                        {
                            currPackage.readFile(packageFile.getAbsolutePath());
                            if (currPackage.getPackageType().equals("FW"))
                            {
                                PackDescription packDescription = currPackage.getPackDescription();
                                
                                long fwReleaseVersion = packDescription.getReleaseNumber();
                                long fwpatchVersion = packDescription.getPatchNumber();
                                
                                // A release or patch number of -1 in the pack description excludes
                                // the package; the skip is only logged.
                                if ((fwReleaseVersion != -1)&&(fwpatchVersion != -1))
                                {
                                    addFirmware(new Firmware(packDescription,fwInstallPath));
                                }
                                else
                                {
                                    log.debug("Invalid Firmware version.");
                                }
                            }
                        }
                    }
                }
            }
        }
        
        sortFirmwareList();
    }
    // </editor-fold>    
    
    // <editor-fold desc="Snippet management Methods">   
    public int sizeOfSnippetList()
    {
        return snippetList.size();
    }

    public void sortSnippetList()
    {
        // Reverse natural ordering, as for firmware; checkSnippetVersions calls this after each
        // rescan.
        Collections.sort(snippetList,Collections.reverseOrder());
    }

    public void addSnippet(PackComponent snippet)
    {
        snippetList.add(snippet);
    }

    public PackComponent getSnippet(int index) 
    {
        if ((index >= 0) && (index < snippetList.size()))
        {
            return  snippetList.get(index);
        }
        else
        {
            return null;
        }
    }
    
    public PackComponent getSnippet(String release)
    {
        // First snippet in list order whose release or patch name equals release; null when none
        // does.
        PackComponent snippet = null;

        for (int index = 0; (index < snippetList.size()) && (snippet == null); index++)
        {
            if (    (snippetList.get(index).getReleaseName().equals(release))
                 || (snippetList.get(index).getPatchName().equals(release)))
            {
                snippet = snippetList.get(index);
            }
        }

        return snippet;
    }

    public int checkSnippetRelease(String searchRelease)
    {
        // Unlike the firmware checks, no RC suffix is carried into releaseOnly, and a
        // searchRelease without a dot makes substring throw.
        int retValue = 0;

        // Base release: last version digit replaced by 0
        String releaseOnly = searchRelease.substring(0, searchRelease.lastIndexOf('.')) + ".0";

        int index = 0;

        // Returns 1 when a snippet's release or patch name equals searchRelease. Returns 2 when a
        // snippet of the same base release has a higher extracted patch number, with no mode
        // switch as in the firmware check. Otherwise returns 0. The first non-zero result ends the
        // loop.
        while ((index < snippetList.size()) && (retValue == 0))
        {
            // Check Release and Patch (long or short)
            String releaseName = snippetList.get(index).getReleaseName();
            String patchName = snippetList.get(index).getPatchName();

            if (   (releaseName.equals(searchRelease))
                || (patchName.equals(searchRelease)))
            {
                retValue = 1;
            }
            else if (      (releaseName.equals(releaseOnly))
                        && (FileInformation.extractNumber(patchName) > FileInformation.extractNumber(searchRelease)))
            {
                retValue = 2;
            }

            index++;
        }

        return retValue;
    }
    
    public List<PackComponent> getSnippetList()
    {
        return snippetList;
    }
    
    public PackComponent latestReleaseSnippet(String familly)
    {
        PackComponent snippet = null;
        // Highest release number within the family, earliest on ties, null when the family is
        // absent.
        long release = Long.MIN_VALUE;
        
        for (PackComponent snippetLoop:snippetList)
        {
            if (     (snippetLoop.getFamily().equals(familly)) 
                  && (snippetLoop.getReleaseNumber() > release)
               )
            {
                snippet = snippetLoop;
                release = snippet.getReleaseNumber();
            }
        }
        
        return snippet;
    }
    
    public void checkSnippetVersions(String repositoryPathName)
    {
        // Same one-level folder layout as checkFirmwareVersions, keeping "SP" packages. No install
        // path is recorded and the version numbers are not validated.
        PackageFile currPackage = new PackageFile();
        snippetList.clear();
        
        File folderRoot = new File(repositoryPathName);

        if (folderRoot.exists() && folderRoot.isDirectory())
        {
            File[] folderList = folderRoot.listFiles(Utils.FOLDER_FILTER);
            if (folderList != null)
            {
                for (File subFolder : folderList)
                {
                    File[] packageList = subFolder.listFiles(Utils.PACKAGE_FILTER);
                    if (packageList != null)
                    {
                        for (File packageFile : packageList)
                        {
                            currPackage.readFile(packageFile.getAbsolutePath());
                            if (currPackage.getPackageType().equals("SP"))
                            {
                                addSnippet(new PackComponent(currPackage.getPackDescription()));
                            }
                        }
                    }
                }
            }
        }
        
        sortSnippetList();
    }
    // </editor-fold>      

    // <editor-fold desc="3rd parties management Methods"> 
    public int sizeOfThirdPartyList()
    {
        return thirdPartyList.size();
    }

    public void sortThirdPartyList()
    {
        // Reverse natural ordering; checkThirdPartyVersions applies it once the recursive scan
        // finishes.
        Collections.sort(thirdPartyList,Collections.reverseOrder());
    }

    public void addThirdParty(PackComponent thirdParty)
    {
        thirdPartyList.add(thirdParty);
    }

    public PackComponent getThirdParty(int index) 
    {
        if ((index >= 0) && (index < thirdPartyList.size()))
        {
            return  thirdPartyList.get(index);
        }
        else
        {
            return null;
        }
    }
    
    public PackComponent getSolvingPack(PackageDependency packageDependency)
    {
        PackComponent solvingPack = null;
        
        // Returns the first pack in list order that the dependency reports as resolved by its
        // vendor, name and release version. After a scan, that is the matching pack that sorts
        // first. Returns null if none matches.
        for (PackComponent loopPack : thirdPartyList)
        {
            if (packageDependency.isResolvedBy(loopPack.getPackVendor(),loopPack.getPackName(),loopPack.getReleaseVersion()))
            {
                solvingPack = loopPack;
                break;
            }
        }
        
        return solvingPack;
    }

    public PackComponent getThirdParty(PackComponent packComponent)
    {
        PackComponent thirdParty = null;
        int index = 0;

        // The release must equal the candidate's release or patch name. Name and vendor act as
        // wildcards when empty on either side, so a query with empty name and vendor matches the
        // first pack of that release from any vendor.
        if (packComponent != null)
        {
            String name = packComponent.getPackName();
            String vendor = packComponent.getPackVendor();
            String release = packComponent.getReleaseName();
            
            while ((index < thirdPartyList.size()) && (thirdParty == null))
            {
                PackComponent packLoop = thirdPartyList.get(index);

                if (   (packLoop.getReleaseName().equals(release))
                         || (packLoop.getPatchName().equals(release)) )
                {
                    String packName = packLoop.getPackName();
                    String packVendor = packLoop.getPackVendor();
                    
                    if (    (packName.isEmpty() || name.isEmpty() || packName.equals(name)  )
                         && (packVendor.isEmpty() || vendor.isEmpty() || packVendor.equals(vendor)) )
                    {
                        thirdParty = packLoop;
                    }
                }

                index++;
            }
        }

        return thirdParty;
    }

    public int checkThirdPartyRelease(String searchVendor, String searchName, String searchRelease)
    {
        int retValue = 0;
        int listSize = thirdPartyList.size();

        // Vendor and name must match exactly, and a null searchVendor throws. The installed
        // version is the patch name when one is set, otherwise the release name. Returns 1 on a
        // match and 0 otherwise; there is no 2 result as in the firmware and snippet checks.
        for (int index = 0; (index < listSize) && (retValue == 0); index++)
        {
            PackComponent packComponent = thirdPartyList.get(index);

            if (    (searchVendor.equals(packComponent.getPackVendor()))
                 && (searchName.equals(packComponent.getPackName()) ))
            {
                String release = packComponent.getPatchName();

                if (release.isEmpty())
                {
                    release = packComponent.getReleaseName();
                }

                if (searchRelease.equals(release))
                {
                    retValue = 1;
                }
            }
        }

        return retValue;
    }

    public List<PackComponent> getThirdPartyPackList(String vendor) 
    {
        List<PackComponent> packList = new ArrayList<>();

        for(PackComponent pack:thirdPartyList)
        {
            String packVendor = pack.getPackVendor();
            
            // An empty vendor selects every pack. The returned list is new, but it holds the same
            // PackComponent objects as thirdPartyList.
            if ((vendor.isEmpty()) || (vendor.equals(packVendor)))
            {
                packList.add(pack);
            }
        }    

        return packList;
    }

    public List<String> getThirdPartyNameList() 
    {
        List<String> thirdPartyNameList = new ArrayList<>();

        for(PackComponent pack:thirdPartyList)
        {
            thirdPartyNameList.add(pack.getDisplayableName());
        }    

        return thirdPartyNameList;
    }

    public void checkThirdPartyVersions(String thirdPartiesRepositoryPathName)
    {
        // The list is cleared once here because the recursive overload only appends; sorting runs
        // after the whole tree is scanned.
        thirdPartyList.clear();
        
        checkThirdPartyVersions(thirdPartiesRepositoryPathName,0);
        
        sortThirdPartyList();
    }
    
    private void checkThirdPartyVersions(String repositoryPathName,int depth)
    {
        File      folderRoot;
        boolean   found = false;
        
        folderRoot = new File(repositoryPathName);
        
        if (folderRoot.exists()) 
        {
            if (folderRoot.isDirectory())
            {                  
                // Search for package file or pdsc package file
                File[] fileList = folderRoot.listFiles(Utils.PDSC_PACKAGE_FILTER);
                // If the folder holds a file matched by Utils.PDSC_PACKAGE_FILTER, the else branch
                // handles it. Only when there is none are files matched by Utils.PDSC_FILTER
                // considered.
                if ((fileList == null) || (fileList.length == 0))
                {
                    fileList = folderRoot.listFiles(Utils.PDSC_FILTER);
                    if ((fileList != null) && (fileList.length != 0))
                    {
                        String tpInstallPath = folderRoot.getAbsolutePath();
                        
                        PdscPackages pdscPack = new PdscPackages();
                        
                        // Only the first file returned by listFiles is read. listFiles gives no
                        // ordering guarantee, so with several matching files the choice depends on
                        // the file system.
                        pdscPack.readFile(fileList[0].getAbsolutePath(),2);
                        
                        PackComponent packComponent;
                        
                        try
                        {
                            // If the constructor rejects the descriptor with
                            // IllegalArgumentException, the folder counts as not found, so its
                            // subfolders are still scanned.
                            packComponent = new PackComponent(pdscPack,null,null);
                        }
                        catch (IllegalArgumentException ex)
                        {
                            packComponent = null;
                        }
                        
                        // The folder path must end in the pack's vendor, name and release. On a
                        // mismatch a warning is logged and found stays false, so the scan
                        // continues into subfolders.
                        if (packComponent != null)
                        {
                            // Check pack installation directory compatibility
                            if (checkPackInstallationDirectory(tpInstallPath,packComponent))
                            {
                                packComponent.setPackageType("TP");
                                packComponent.setInstallPath(tpInstallPath);
        
                                addThirdParty(packComponent);
                                found = true;
                                
                                // Save third party pack list in xml file
                                UpdaterFile updaterFile = new UpdaterFile();
                                // Writes a file named pdscpackage.xml next to the .pdsc file,
                                // holding only this pack, through UpdaterFile.createFile.
                                updaterFile.addThirdParty(packComponent);
                                updaterFile.createFile(fileList[0].getParent() + "/" + "pdscpackage.xml");
                            }
                            else
                            {
                                log.warn("Pack skipped since not installed in expected folder : " + tpInstallPath);
                            }
                        }
                    }
                }
                else
                {
                    String tpInstallPath = folderRoot.getAbsolutePath();
                    
                    UpdaterFile updaterFile = new UpdaterFile();
                    // An unreadable descriptor leaves found false. Otherwise found becomes true as
                    // soon as the descriptor lists any third-party pack, even if the directory
                    // check below rejects it, so a rejected pack still stops descent into
                    // subfolders. Only the first listed pack is used.
                    if (updaterFile.readFile(fileList[0].getAbsolutePath()))
                    {
                        found = !updaterFile.getThirdPartyList().isEmpty();
                        
                        if (found)
                        {
                            PackComponent packComponent = updaterFile.getThirdPartyList().get(0);
                            
                            // Check pack installation directory compatibility
                            if (checkPackInstallationDirectory(tpInstallPath,packComponent))
                            {
                                packComponent.setPackageType("TP");
                                packComponent.setInstallPath(tpInstallPath);
        
                                addThirdParty(packComponent);
                            }
                            else
                            {
                                log.warn("Pack skipped since not installed in expected folder : " + tpInstallPath);
                            }
                        }
                    }
                }
                
                // If no third party pack found in repository root, look for sub folders
                if ((found == false) && (depth < MAX_SCAN_DEPTH))
                {
                    // Recursion happens only when nothing was found in this folder and depth is
                    // below MAX_SCAN_DEPTH. Example: root at 0, vendor at 1, name at 2, version at
                    // 3, and the depth-3 folder is examined but not descended.
                    fileList = folderRoot.listFiles(Utils.FOLDER_FILTER);
                    if (fileList != null)
                    {
                        for (File subFolder : fileList)
                        {
                            checkThirdPartyVersions(subFolder.getAbsolutePath(),depth+1);
                        }
                    }
                }
            }
        }
    }
    // </editor-fold>   
    
    // <editor-fold desc="DataBase management Methods">   
    public int sizeOfDataBaseList()
    {
        return dataBaseList.size();
    }

    public void sortDataBaseList()
    {
        // Reverse natural ordering, applied once both database sources have been read.
        Collections.sort(dataBaseList, Collections.reverseOrder());
    }

    public void addDataBase(DataBase dataBase)
    {
        dataBaseList.add(dataBase);
    }

    public DataBase getDataBase(int index) 
    {
        if ((index >= 0) && (index < dataBaseList.size()))
        {
            return  dataBaseList.get(index);
        }
        else
        {
            return null;
        }
    }
    
    public DataBase getDataBase(String release)
    {
        DataBase dataBase = null;
        
        // Matches on release name only, first match in list order; patch names are not consulted.
        for (int index = 0; (index < dataBaseList.size()) && (dataBase == null); index++)
        {
            if (dataBaseList.get(index).getReleaseName().equals(release))
            {
                dataBase = dataBaseList.get(index);
            }
        }

        return dataBase;
    }
    
    public void checkDataBaseVersions(String defaultPath,String userDbRootPath)
    {
        PackageFile currPackage = new PackageFile();
        // The list is rebuilt, but defaultDataBase is not reset, so it keeps an earlier value when
        // the built-in folder holds no DB package.
        dataBaseList.clear();
        
        // Look first in built in DB root dir
        File folderRoot = new File(defaultPath);

        if (folderRoot.exists() && folderRoot.isDirectory())
        {
            // Add all database package present in package folder
            File[] packageList = folderRoot.listFiles(Utils.PACKAGE_FILTER);
            // Built-in packages sit directly in defaultPath. Each DB package found there replaces
            // defaultDataBase, so with several the last one listed becomes the default.
            // currentDataBaseName takes the first one found, and only when it is still empty.
            if (packageList != null)
            {
                for (File packageFile : packageList)
                {
                    currPackage.readFile(packageFile.getAbsolutePath());
                    
                    if (currPackage.getPackageType().equals("DB"))
                    {
                        defaultDataBase = new DataBase(currPackage.getPackDescription());
                        
                        dataBaseList.add(defaultDataBase);
                        
                        if (currentDataBaseName.isEmpty())
                        {
                            currentDataBaseName = defaultDataBase.getReleaseName();
                        }
                    }
                }
            }
        }
        
        // Look second in application databases root dir
        folderRoot = new File(userDbRootPath);

        if (folderRoot.exists() && folderRoot.isDirectory())
        {
            // Look for version folders in repository root
            File[] folderList = folderRoot.listFiles(Utils.FOLDER_FILTER);
            // User databases are expected two folder levels down, as
            // userDbRootPath/version/subfolder, with the package files inside subfolder. These
            // never change the default database or currentDataBaseName.
            if (folderList != null)
            {
                for (File versionFolder : folderList)
                {
                    // Look for database folders in version folder
                    File[] subFolderList = versionFolder.listFiles(Utils.FOLDER_FILTER);
                    if (subFolderList != null)
                    {
                        for (File subFolder : subFolderList)
                        {
                            // Add all database package present in package folder
                            File[] packageList = subFolder.listFiles(Utils.PACKAGE_FILTER);
                            if (packageList != null)
                            {
                                for (File currFile : packageList)
                                {
                                    currPackage.readFile(currFile.getAbsolutePath());
                                    if (currPackage.getPackageType().equals("DB"))
                                    {                                        
                                        dataBaseList.add(new DataBase(currPackage.getPackDescription()));
                                    }
                                }
                            }                            
                        }
                    }
                }
            }
        }
        
        // Sorting covers both sources together, so the built-in default need not end up at index
        // 0.
        sortDataBaseList();
    }
    // </editor-fold>    
    
    public int checkUpdate(UpdaterFile packages)
    {
        // Software contributes whatever bits Software.checkUpdate returns, OR'd in unchanged.
        // Firmware contributes only 4 and 0x20, and only when the flagged update is missing from
        // firmwareList. Third parties contribute only 8, and only when the update is missing from
        // thirdPartyList.
        int retSoft = 0;
        int retFirmware = 0;
        int retThirdParties = 0;
        
        // Software
        if (software != null)
        {
            // Each entry's clearCheckUpdate is called before it is compared against the repository
            // lists again.
            software.clearCheckUpdate();

            for(Software softwareLoop:packages.getSoftwareList())
            {
                retSoft |= software.checkUpdate(softwareLoop);
            }
        }
        
        // Firmwares
        for (Firmware firmware:firmwareList)
        {
            firmware.clearCheckUpdate();
            
            int checkValue = 0;
            
            // Each installed firmware is compared with every repository firmware and the results
            // are OR'd, so a flag raised by any repository entry counts.
            for (Firmware firmwareLoop:packages.getFirmwareList())
            {
                checkValue |= firmware.checkUpdate(firmwareLoop);
            }
            
            // Release update flagged but upper release is not in repository
            if (    ((checkValue & 4) == 4)
                 && (!searchReleaseFirmware(firmware.getReleaseUpdate())))
            {
                // Example: checkValue 0x24, with neither the release update nor the patch update
                // present in firmwareList, adds both 4 and 0x20. If the release update is already
                // installed, only 0x20 remains.
                retFirmware |= 4;
            }
            
            // Patch update flagged but patch is not in repository
            if (    ((checkValue & 0x20) == 0x20)
                 && (!searchPatchFirmware(firmware.getPatchUpdate())))
            {
                retFirmware |= 0x20;
            }
        }
        
        // Third parties
        List<PackComponent> updaterTPList = packages.getThirdPartyList();
        int updaterTPListSize = updaterTPList.size();
        for (PackComponent tpPack:thirdPartyList)
        {
            tpPack.clearCheckUpdate();
            int checkValue = 0;
            
            int index = 0;
            // Here the repository scan stops at the first non-zero comparison, unlike the firmware
            // loop, which compares against every entry.
            while ((index < updaterTPListSize) && (checkValue == 0))
            {
                PackComponent packLoop = updaterTPList.get(index);
                checkValue |= tpPack.checkUpdate(packLoop);
                index++;
            }
            
            // Update flagged : check update is not in repository
            if (    ((checkValue & 8) == 8)
                 && (getThirdParty(tpPack.getReleaseUpdateComponent()) == null))
            {
                // Bit 8 survives only when getThirdParty finds no installed pack matching the
                // proposed update component.
                retThirdParties |= 8;
            }
        }

        return retSoft | retFirmware | retThirdParties;
    }
    
    public List<String> getUndefinedThirdPatiesInstallPathList(UpdaterFile packages)
    {
        List<String> undefinedThirdPartiesPathList = new ArrayList<>();
        
        // Collects the install paths of third-party packs for which the UpdaterFile's
        // isThirdPartyPackExist returns false.
        for (PackComponent tpPack:thirdPartyList)
        {
            // Check that pack is referenced in package list
            if (packages.isThirdPartyPackExist(tpPack) == false)
            {
                // If not, add it to undefined list
                undefinedThirdPartiesPathList.add(tpPack.getInstallPath());
                log.debug("Third party pack is installed but not referenced: " + tpPack.getDisplayableName());
            }
        }
        
        return undefinedThirdPartiesPathList;
    }
    
    private static boolean checkPackInstallationDirectory(String installedDir, PackComponent packComponent)
    {
        boolean installOk = false;
        
        try
        {
            // Example: "/repo/VendorA/PackB/1.0.0" yields version "1.0.0", name "PackB" and vendor
            // "VendorA". All three must be non-empty and equal the pack's release name, name and
            // vendor. A path too short to have both parents fails.
            File toCheck = new File(installedDir);
            String packVersion = toCheck.getName();
            toCheck = toCheck.getParentFile();
            if (toCheck != null)
            {
                String packName = toCheck.getName();
                toCheck = toCheck.getParentFile();

                if (toCheck != null)
                {
                    String packVendor = toCheck.getName();

                    if (    (!packVendor.isEmpty())
                         && (!packName.isEmpty())
                         && (!packVersion.isEmpty())
                         && (packVendor.equals(packComponent.getPackVendor()))
                         && (packName.equals(packComponent.getPackName()))
                         && (packVersion.equals(packComponent.getReleaseName()))    )
                    {
                        installOk = true;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any exception is logged and the result stays false.
            log.error("error while parsing pack installation directory " + ex.getMessage());
            if (log.isTraceEnabled()) { ex.printStackTrace(); }
        }
        
        log.debug("Pack is matching installation directory : " + installOk);
        
        return installOk;
    }
    
    private boolean searchReleaseFirmware(String release)
    {
        boolean retStatus = false;
        int index = 0;
        
        // Linear scan of firmwareList by release name; a null release throws on equals.
        while ((retStatus == false) && (index < firmwareList.size()))
        {
            if (release.equals(firmwareList.get(index++).getReleaseName()))
            {
                retStatus = true;
            }
        }
        
        return retStatus;        
    }
    
    private boolean searchPatchFirmware(String patch)
    {
        boolean retStatus = false;
        int index = 0;
        
        while ((retStatus == false) && (index < firmwareList.size()))
        {
            // Compares patch names only, so an empty patch argument matches any unpatched entry.
            if (patch.equals(firmwareList.get(index++).getPatchName()))
            {
                retStatus = true;
            }
        }
        
        return retStatus;        
    }

    // <editor-fold desc="File management protected Methods">    
    private void addDatabaseNodes(XmlFileManage xmlFileManage)
    {
        // DataBase list
        for (DataBase dataBase:dataBaseList)
        {
            // Entries are appended in current list order, so the sorts done by the scans decide
            // the written order.
            Node node = dataBase.addNode(xmlFileManage.getDocument());
            xmlFileManage.getRoot().appendChild(node);
        }
    }
    
    private void addFirmwareNodes(XmlFileManage xmlFileManage)
    {
        // Firmware list
        for (Firmware firmware:firmwareList)
        {
            Node node = firmware.addNode(xmlFileManage.getDocument());
            xmlFileManage.getRoot().appendChild(node);
        }
    }
    
    private void addSnippetNodes(XmlFileManage xmlFileManage)
    {
        // Snippet list
        for (PackComponent snippet:snippetList)
        {
            Node node = snippet.addNode(xmlFileManage.getDocument());
            xmlFileManage.getRoot().appendChild(node);
        }
    }
    
    private void addThirdPartyNodes(XmlFileManage xmlFileManage)
    {
        // 3rd parties list
        for (PackComponent thirdParty:thirdPartyList)
        {
            Node node = thirdParty.addNode(xmlFileManage.getDocument());
            xmlFileManage.getRoot().appendChild(node);
        }
    }
    
    private boolean readFileInformations(Document document) 
    {
        Node node;
        NodeList rootNodeList;
        NodeList nodeList;

        // Every "Computer" element in the document is processed, and only its direct children are
        // examined. Text nodes and unknown tags fall through to default.
        rootNodeList = document.getElementsByTagName("Computer");

        // Browse root nodes
        for (int index = 0; index < rootNodeList.getLength(); index++) 
        {
            node = rootNodeList.item(index);
            nodeList = node.getChildNodes();

            // Browse child groups (Software, DataBase, Firmware, Snippet, Third Party)
            for (int counter = 0; counter < nodeList.getLength(); counter++) 
            {
                node = nodeList.item(counter);
                String nodeName = node.getNodeName();

                switch (nodeName) 
                {
                    case "Software":
                        // Entries whose isCompliant returns false are dropped. With several
                        // compliant Software nodes, the last one wins.
                        Software currSoftware = new Software(node);
                        if (currSoftware.isCompliant())
                        {
                            software = currSoftware;
                        }
                        break;

                    case "DataBase":
                        DataBase dataBase = new DataBase(node);
                        if (dataBase.isCompliant())
                        {
                            dataBaseList.add(dataBase);
                        }
                        break;

                    case "Firmware":
                        Firmware firmware = new Firmware(node);
                        if (firmware.isCompliant())
                        {
                            firmwareList.add(firmware);
                        }
                        break;

                    case "Snippet":
                        PackComponent packComponent = new PackComponent(node);
                        if (packComponent.isCompliant())
                        {
                            snippetList.add(packComponent);
                        }
                        break;

                    case "ThirdParty":
                        packComponent = new PackComponent(node);
                        if (packComponent.isCompliant())
                        {
                            thirdPartyList.add(packComponent);
                        }
                        break;
                        
                    default :
                        break;
                }
            }
        }

        // Always true, so readFile's result reflects only the path and open checks.
        return true;
    }
    // </editor-fold>      
}
