package com.st.microxplorer.plugins.updater.xml;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Describes one downloadable file and where it goes. Size is held as text such as "12.5 MB", and
 * the version and number are derived from the name.
 */
public class FileInformation implements UpdtXmlConstants {
    /** logger */
    static final Logger log = Logger.getLogger(FileInformation.class.getName());
    /** dot char */
    private static final char CHAR_DOT = '.';
    /** protected members*/
    protected String     name         = "";
    protected String     size         = "";
    protected String     md5Value     = "";
    /** file name without the path  */
    private String       fileName               = "";
    /** PC path */
    private String       computerPath           = "";
    /**  name used to rename the downloaded file */
    private String       renameFileName         = "";
    /**  unzip folder name (name of the created folder after unzip)*/
    private String       unzipFolderName        = "";
    /**  root folder name (name of the external patch sub folder)*/
    private String       rootFolderName         = "";
    /** server that contains the file to download */
    private String       serverUrl              = "";
    /** true if this is a software patch */
    private boolean      softwareFile           = false;
    /** file info type */
    private int          fileInfoType           = 0;
    /** license Accept mode */
    private int          licenseAcceptMode      = 2;
    /** download status */
    private int          downloadStatus         = 0;
    /** dependency information */
    private FileInformation   dependencyFileInfo = null;
    private FileInformation   childFileInfo      = null;
    /** display name of the file */
    private String displayableName = "";
    private int downloadMode               = 0;

    /** file url  */
    protected String     fileUrl                = "";

    public FileInformation() {
        super();
    }

    public FileInformation(String fileName) {
        super();
        this.name = fileName;
    }


    public FileInformation(String nameFile, String sizeFile,String MD5File) {
        super();
        this.name = nameFile;
        this.size = sizeFile;
        this.md5Value = MD5File;
    }

    public void setName(String name) {
       this.name = name;
    }

    public String getName() {
       return name;
    }

    public String getVersion() {
        return extractVersion(name);
    }

    public long getNumber() {
        return extractNumber(name);
    }

    public void setSize(String fileSize) {
        size = fileSize;
    }

    /**
     * Stores the formatted text, truncated to two decimals, so getSizeBytes may not return the
     * exact value that was set.
     */
    public void setSizeBytes(long fileSize) {
        size =  extractFileSize(fileSize);
    }

    public String getSize() {
       return size;
    }

    public float getSizeBytes() {
       return extractFileSize(size);
    }

    public void setMD5(String md5Value) {
        this.md5Value = md5Value;
    }

    public String getMD5() {
       return md5Value;
    }

   public void setFileUrl(String fileUrl) {
       this.fileUrl = fileUrl;
   }

   public String getFileUrl() {
      return fileUrl;
   }


   public void setSoftwareFile(boolean softFile) {
     softwareFile = softFile;
   }

   public boolean isSoftwareFile() {
      return softwareFile;
   }


   /**
     * @param licenseAcceptMode the licenseAcceptMode to set
     */
    public void setLicenseAcceptMode(int licenseAcceptMode) {
        this.licenseAcceptMode = licenseAcceptMode;
    }

    /**
     * @return the licenseAcceptMode
     */
    public int getLicenseAcceptMode() {
        return licenseAcceptMode;
    }

    /**
     *
     * @return the item Type
     */
    public int getFileInfoType() {
        return fileInfoType;
    }

    /**
     *
     * @param type the Item type
     */

    public void setFileInfoType(int type) {
        this.fileInfoType = type;
    }


   /**
   *
   * @param fileName the fileName
   */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    /**
     *
     * @return the File Name
     */

    public String getFileName() {
        return fileName;
    }

    /**
    *
    * @param name the File name to set
    */
   public void setRenameFileName(String name) {
       this.renameFileName = name;
   }


   /**
    *
    * @return the renameFileName
    */

   public String getRenameFileName() {
       return renameFileName;
   }


   public void setUnzipFolderName(String name) {
       unzipFolderName = name;
   }

   public String getUnzipFolderName() {
       return unzipFolderName;
   }


   public String getRootFolderName() {
       return rootFolderName;
   }

   public void setRootFolderName(String name) {
    rootFolderName = name;
}

   /**
    *
    * @param path the computer path to set
    */
   public void setComputerPath(String path) {
       this.computerPath = path;
   }



   /**
    *
    * @return the computer Path computer path
    */

   public String getComputerPath() {
       return computerPath;
   }


   /**
    *
    * @return the path of the file on the PC
    */

   public String getComputerPathFileName() {
       // A slash is always inserted, and the rename name takes precedence over fileName. For
       // example, path C:/dl with rename a.zip gives C:/dl/a.zip.
       String sPathFileName = computerPath  + "/";

       if(!renameFileName.isEmpty()) {
          sPathFileName  += renameFileName;
       }else {
          sPathFileName  += fileName;
       }

       return sPathFileName;
   }


   /**
    * @param url the server url to set
    */
   public void setServerUrl(String url) {
       this.serverUrl = url;
   }

   /**
   *
   * @return the server url
   */
 public String getServerUrl() {
     return serverUrl;
 }

 /**
  *
  * @return the url of the file on the server
  */

 public String getServerUrlFileName() {
     String urlFileName = "";
     String separator = "";
      // An explicit fileUrl is used verbatim. Otherwise a slash is added only when serverUrl lacks
      // a trailing one.
      if(!fileUrl.isEmpty()){
        urlFileName = fileUrl;
      }else {
         if(!serverUrl.endsWith("/")) {
            separator = "/";
         }

         urlFileName = serverUrl + separator + fileName;
     }

     return urlFileName;
 }

/**
 * set the download status for that item
 */

 public void setDownloadStatus(int downLoadStatus){
     this.downloadStatus = downLoadStatus;
 }


 public int getDownloadStatus(){
     return this.downloadStatus ;
 }

 public void setDependencyFileInfo(FileInformation dependency){
     this.dependencyFileInfo = dependency;
 }

 public FileInformation getDependencyFileInfo(){
     return this.dependencyFileInfo ;
 }
/**
 *
 * @param name the displayable name
 */
 public void setDisplayableName(String name){
     // A null name is ignored and the previous displayable name is kept.
     if(name != null)
        this.displayableName = name;
 }

/**
*
* @return the displayable name
*/
public String getDisplayableName(){
     return this.displayableName ;
 }

/**
 * Save the reference on the child file info
 * @param fileInfo: the child file information
 */

 public void setChildFileInfo(FileInformation fileInfo){
      this.childFileInfo = fileInfo;
  }

 public FileInformation getChildFileInfo(){
    return childFileInfo;
 }

 /**
  * extract version information from string
  * @param stringVersion input string
  * @return extracted version
  */
 public static String extractVersion(String stringVersion) {
     // Returns the text after the third-last dot, or the whole string when it has fewer than three
     // dots. For example, pack.1.2.3 gives 1.2.3. A null input throws.
     String     numericVersion = "";
     int        index = 0;
     index = stringVersion.lastIndexOf(CHAR_DOT);
     if( index != -1 ){
         index = stringVersion.lastIndexOf(CHAR_DOT, index - 1);
     }
     if( index != -1 ){
         index = stringVersion.lastIndexOf(CHAR_DOT, index - 1);
     }
     if( index != -1 ){
         numericVersion = stringVersion.substring(index + 1);
     }
     else{
         numericVersion = stringVersion;
     }

     return numericVersion;
}

 public void setDownloadMode(int downloadMode) {
       this.downloadMode = downloadMode;
 }

 public int getDownLoadMode(){
       return downloadMode;
  }


/**
  * extract number information from string
  * @param stringVersion input string
  * @return extracted number
  */
 public static long extractNumber(String stringVersion) {
     // The last dot-separated segment is the patch, the one before it the minor, and the one
     // before that the major. The major is only counted when a dot precedes it: pack.1.2.3 gives
     // MajorShiftCte*1 + MinorShiftCte*2 + PatchShiftCte*3. A string without a dot gives 0, and
     // any parse failure, including null, gives -1.
     long       version = 0;
     String     extension = "";
     try{
        int index = stringVersion.lastIndexOf(CHAR_DOT);
        if( index != -1 ){
            String     patchName = stringVersion.substring(index + 1);
            int endIndex = index;
            Pattern pattern = null;
            Matcher matcher = null;
            /** search if an alphabetical character is associated to the patch version */
            pattern = Pattern.compile(FileVersion_AlphaVersionExtensionsPattern);

            matcher = pattern.matcher(patchName);
            // The alpha pattern is tried first, and group 2 of the match is taken as the suffix
            // text.
            if( matcher.find() ){
               /** alpha character version */
               extension = matcher.group(2);
               version = FileVersion_AlphaShiftCte;
            } else{
                if(patchName.contains("-B")) {
                    extension = "-B";
                    version = FileVersion_BetaShiftCte;
                }else if(patchName.contains("-RC")) {
                    extension = "-RC";
                    version = FileVersion_ReleaseShiftCte;
                }else if(patchName.contains("RC")) {
                    extension = "RC";
                    version = FileVersion_ReleaseShiftCte;
                }
            }
            // The suffix adds its shift constant plus the number that follows it. For example,
            // 3-RC4 adds ReleaseShiftCte + 4 + PatchShiftCte*3. A suffix with no number after it
            // makes the parse fail, giving -1.
            if(!extension.isEmpty()){
               index = patchName.indexOf(extension);
               // A trailing -SNAPSHOT is cut off before the suffix number is parsed.
               int tempIndex = patchName.indexOf("-SNAPSHOT", index);
               if(tempIndex != -1){
                  patchName = patchName.substring(0,tempIndex);
               }
               version += new Long(patchName.substring(index + extension.length()));
               patchName = patchName.substring(0,index);
            }
            version += FileVersion_PatchShiftCte*(new Long(patchName));

            index = stringVersion.lastIndexOf(CHAR_DOT, endIndex - 1);
            if( index != -1 ){
                String     ver = stringVersion.substring(index + 1, endIndex);
                version += FileVersion_MinorShiftCte*(new Long(ver));
                endIndex = index;
                index = stringVersion.lastIndexOf(CHAR_DOT, index - 1);
                if( index != -1 ){
                    ver = stringVersion.substring(index + 1, endIndex);
                    version += FileVersion_MajorShiftCte*(new Long(ver));

                }
            }
        }
     } catch(Exception ex ){
            version = -1;
            log.error("Error extracting version from : " + stringVersion + " " + ex.getMessage());
            if(log.isTraceEnabled()){
               ex.printStackTrace();
            }

    }
    return version;
}



 /**
  * extract file size in Byte from string
  * @param stringSize input string size
  * @return file size
  */
 private  static float extractFileSize(String stringSize){
    // The character just before the first 'B' selects the unit: K is 1000 and M is 1000000, both
    // decimal. Anything else leaves the value in bytes. When there is no 'B' past position 1, the
    // whole string is read as megabytes. For example, "12.5 MB" gives 12500000 and "3" gives
    // 3000000.
    int unit = 1;
    float size = 0;
    if(!stringSize.isEmpty()){
       int index = stringSize.indexOf('B');
       if( index > 1 ){
         String stringUnit = stringSize.substring(index-1, index);
         if(stringUnit.equals("K")){
             unit = 1000;
             index--;
         }else  if(stringUnit.equals("M")){
             unit = 1000000;
             index--;
         }
       }else{
          /* default unit is MB */
          unit = 1000000;
          /* take all the string */
          index = stringSize.length();
       }
       // Float.valueOf tolerates the space before the unit. Unparseable text, such as "5B", is
       // logged and yields 0.
       try{
          size = Float.valueOf(stringSize.substring(0, index)) * unit;
       } catch (NumberFormatException clException) {
          log.error("Bad File Size : " + stringSize);
       }
    }
    return size;
 }


 /**
  * Formats bytes with decimal units and strict thresholds, so exactly 1000000 gives "1000.00 KB".
  * Decimals are truncated, not rounded: 1234567 gives "1.23 MB" and 512 gives "512 B". Zero or a
  * negative size gives an empty string.
  */
 private String extractFileSize( long lSize ){
    int      iUnit = 1000000;
    String sUnit;
    String sSize = "";

    if( lSize > 0 ){
       if( lSize > iUnit ){
           sUnit = "MB";
       }
       else{
	       iUnit = 1000;
	       if( lSize > iUnit ){
	           sUnit = "KB";
	       }
	       else{
	           iUnit = 1;
	           sUnit = "B";
	       }
	   }
	   sSize = String.valueOf((int)(lSize/iUnit));
	   if( iUnit != 1 ){
	       /* two decimals, keeping the leading zero */
	       sSize += "." + String.format("%02d", (int)((lSize % iUnit)/(iUnit / 100)));
	   }
       sSize += " " + sUnit;
	}
    return sSize;
}
}
