package com.st.microxplorer.plugins.updater.xml;

import com.st.microxplorer.plugins.updater.engine.EngineConstants;
import com.st.microxplorer.plugins.updater.xml.manifest.ManifestRelease;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* DataBase.java
* Purpose: manage database information
*/

public class DataBase extends PackDescription implements Comparable, UpdtXmlConstants,EngineConstants{
    /** logger */
    static final Logger log= Logger.getLogger(DataBase.class.getName());
    /** database must be selected to check the updates if it has been selected */
    private boolean	                     selectedForUpdate   = false;
    /** allows knowing if the database has been found */
    private int                          checkPresence       = 0;
    /** allows to know of a new version of the software is available for this database */
    private int		                     checkUpdate         = 0;
    /** allow to know the type of downloads to perform */
    private int                          downloadType        = 0;
    /** List of firmware releases */
    private List<String>                 firmwareReleaseList = null ;
    /** List of manifest packages */
    private List<ManifestRelease>        manifestReleaseList = null ;
    /** pointer on a more recent database */
    private DataBase                     releaseDataBase     = null;

    public DataBase(String release, String patch ) {
        super(release, patch );
        firmwareReleaseList   = new ArrayList<String>();
        manifestReleaseList   = new ArrayList<ManifestRelease>();
    }

    public DataBase( PackDescription packDescription ) {
        super(packDescription);
        firmwareReleaseList   = new ArrayList<String>();
        manifestReleaseList   = new ArrayList<ManifestRelease>();
    }

    /**
     * Reads a serialized DataBase element child by child. Children with other names are ignored,
     * and the lists stay empty when no matching child exists.
     */
    public DataBase( Node node ){
        firmwareReleaseList   = new ArrayList<String>();
        manifestReleaseList   = new ArrayList<ManifestRelease>();
        Node      subNode      = null;
        String    subNodeName  = null;
        String    releaseName  = "";
        NodeList  subNodeList  = null;
        NamedNodeMap subNodeMap = null;
        subNodeList = node.getChildNodes();
        for( int counter = 0; counter < subNodeList.getLength(); counter++ ){
            subNode     = subNodeList.item( counter );
            subNodeName = subNode.getNodeName();
            // A FirmwareRelease without a Release attribute, or with an empty one, is skipped
            // rather than stored as an empty name.
            if( subNodeName.equals( "FirmwareRelease" )){
                subNodeMap = subNode.getAttributes();
                if(subNodeMap.getNamedItem( "Release" ) != null ){
                    releaseName = subNodeMap.getNamedItem( "Release" ).getNodeValue();
                    if(!releaseName.isEmpty()){
                       firmwareReleaseList.add(releaseName);
                    }
                }
            }
            // Pack fields come from the nested PackDescription child, so they stay at their
            // defaults if that child is absent.
            if( subNodeName.equals( "PackDescription" )){
                super.getNode( subNode );
            }
            if( subNodeName.equals( "Manifest" )){
                ManifestRelease manifestRelease = new ManifestRelease(subNode);
                // Manifest entries that fail validation are dropped, so getManifestRelease never
                // sees them.
                if(manifestRelease.isValid()){
                    manifestReleaseList.add(manifestRelease);
                }else{
                    log.debug("Database manifest entry rejected as invalid");
                }
            }
        }
    }

    /**
     * Check if the database are present in a FW release
     * @param  databaseToCheck database to search
     * @return true if present
     */
    public boolean checkPresence(DataBase databaseToCheck) {
        boolean retStatus = false;

        if(databaseToCheck != null){
              if(isSameRelease(databaseToCheck)) {
                  // The flag is sticky: a later non-matching check does not clear it, only
                  // resetCheckPresence does.
                  checkPresence = 1;
                  retStatus = true;
               }
        }
        return retStatus;
    }

    /**
     * Get the status of the presence of this database
     * @return status
     */
    public int getCheckPresence() {
        return checkPresence;
    }

    /**
     * Reset the status of the presence of this database
     */
    public void resetCheckPresence() {
        checkPresence = 0;
    }

    /**
     * compare this database with another object
     * @param  object database to compare
     * @return the comparison result, -1 if the object is not a database
     */
    @Override
    public int compareTo(Object object) {
        int retValue = -1;

        // Any non-DataBase object, including null, compares as -1 whatever its value.
        if((object instanceof DataBase)){
            DataBase dataBase = (DataBase)object;
            retValue = compareTo( dataBase );
        }
        return retValue;
    }

    /**
     * check new database version
     * @param  databaseToCheck pointer to the candidate database
     * @return current update state
     */
    public int checkUpdate(DataBase databaseToCheck) {
        // Only the first newer candidate is kept. Once releaseDataBase is set, later candidates
        // are ignored even if they are newer, until clearCheckUpdate runs. Candidates with the
        // same release or a lower or equal release number leave the state unchanged.
        if(databaseToCheck != null){
            if(!isSameRelease(databaseToCheck)) {
               if( releaseDataBase == null ) {
                    if( databaseToCheck.getReleaseNumber() > this.getReleaseNumber()) {
                        // The flag is OR-ed in, so any other bits already in checkUpdate are
                        // preserved.
                        checkUpdate |= 0x2;
                        releaseDataBase = databaseToCheck;
                    }
               }
            }
         }
        return checkUpdate;
    }

    /**
     * Get the current update state
     * @return current update state
     */
    public int getCheckUpdate() {
        return checkUpdate;
    }

    /**
     * Clear the update check status :
     * reset the status and reset the pointer to the more recent database
     */
    public void clearCheckUpdate() {
       checkUpdate = 0;
       releaseDataBase = null;
   }

    /**
     * Set the selected for update flag
     * @param flag the selected for update flag
     */
    public void setSelectedForUpdate(boolean flag) {
        selectedForUpdate = flag;
    }

    /**
     * test if the current database is a candidate for an update
     * return true if database is selected for update (checkbox checked)
     * @return the selected for update flag
     */
    public boolean isSelectedForUpdate() {
      return selectedForUpdate;
    }

    /**
     * check if the file is linked to the firmware
     * @param  firmwareToCheck the firmware description file.
     * @return true if present
     */
    public boolean checkFirmware(Firmware firmwareToCheck ) {
        // The name must match a stored release exactly, and the argument must not be null.
        return firmwareReleaseList.contains(firmwareToCheck.getReleaseName()) ;
    }

    /**
     * Set the download type
     * @param downloadType the download type
     */
    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    /**
     * Get the download type
     * @return the download type
     */
    public int getDownLoadType() {
        return downloadType;
    }

    /**
     * return the release file name
     * @return the zip file name to be downloaded
     */
    public String getReleaseFileName(){
        // The emptiness test uses the release name, but the file name is built from the release
        // version with its dots removed. For example, version 4.27.0 gives stm32cube_db_v4270.zip.
        if(!getReleaseName().isEmpty()){
            return ("stm32cube_db_v" + getReleaseVersion().replace( "." ,  "" ) + ".zip");
        }else{
            return "";
        }
    }

    /**
     * get the size of the list of firmware releases
     * @return the number of firmware releases
     */
   public int sizeOfFirmwareList() {
       return firmwareReleaseList.size();
   }

   /**
     * get the firmware release name from the index
     * @param index the index in the database
     * @return the firmware release name
     */
  public String getFirmwareName(int index) {
      String firmwareRelease = "";
      // An index out of range yields an empty string instead of an exception.
      if((index >= 0)&&(index < firmwareReleaseList.size())){
          firmwareRelease = firmwareReleaseList.get(index);
      }
      return firmwareRelease;
  }

   /**
     *
     * @return the list of firmware releases
     */
   public List<String> getFirmwareNameList() {
       // This is the live list, so changes made through it also change what addNode writes.
       return firmwareReleaseList;
   }
   /**
     * add a firmware release
     * @param FirmwareName the firmware release name
     * @return true if the list has been changed
     */
   public boolean addFirmwareName(String FirmwareName) {
       // Duplicates are not checked, so the same release can be listed and serialized twice.
       return firmwareReleaseList.add(FirmwareName);
   }

   /**
    * get the index of the firmware
    * @param release
    * @return index in the database list.
    */
  public int indexOfFirmwareName(String release) {
      return firmwareReleaseList.indexOf(release);
  }


  /**
   * Give the release number of the manifest from the family
   * @param family
   * @return  the release number of the manifest
   */
 public String getManifestRelease(String family) {
     String manifestRelease = "";
     int size = manifestReleaseList.size();
     // The first entry whose family matches and whose release is non-empty wins. The result is
     // empty when no family matches.
     for(int index = 0; (index < size) && (manifestRelease.isEmpty()); index++) {
         if(manifestReleaseList.get(index).getFamily().equals(family))
           manifestRelease  = manifestReleaseList.get(index).getRelease();
     }
     log.debug("Searched manifest release: " + manifestRelease);
     return manifestRelease;
 }


    /**
     * dump method : generate an XML node from the contents
     * @param    document  the XML document
     * @return   the generated node
     */
    @Override
    public Node addNode(Document  document){
       // Children are written in the order pack description, firmware releases, then manifests.
       // The Node constructor reads the same element names back.
       Element DataBaseElement =document.createElement("DataBase");

       DataBaseElement.appendChild(super.addNode(document));

       for(String sName: firmwareReleaseList){
          Element firmwareReleaseElement = document.createElement( "FirmwareRelease" );
          firmwareReleaseElement.setAttribute( "Release" , sName );
          DataBaseElement.appendChild(firmwareReleaseElement);
       }

       for(ManifestRelease manifestRelease: manifestReleaseList){
         DataBaseElement.appendChild(  manifestRelease.addNode( document ));
       }
       // The element is appended to the document itself, so under DOM rules the document must not
       // already have a root element.
       Node DataBaseNode = document.appendChild( DataBaseElement );
       return DataBaseNode;
    }
}
