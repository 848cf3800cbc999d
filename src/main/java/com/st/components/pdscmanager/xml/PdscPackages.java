/*
 * Holds the contents of a pack description (.pdsc) file in memory, fills it from an XML file and
 * writes it back out as XML. readFile resets the state, opens the file, and walks the first
 * "package" element's children, sending each section to a private get* reader that adds compliant
 * entries to the matching list. Which sections are read depends on the bit mask kept from the last
 * readFile call. createFile does the reverse: it builds a "package" root and has a series of
 * private add*Node helpers append each section in a fixed order. The getters and setters between
 * them let callers edit that same shared state, and the schema-check methods keep the last checker
 * so its result can be fetched later.
 */
package com.st.components.pdscmanager.xml;

import com.st.components.pdscmanager.xml.apis.Api;
import com.st.components.pdscmanager.xml.boards.Board;
import com.st.components.pdscmanager.xml.common.Description;
import com.st.components.pdscmanager.xml.common.Release;
import com.st.components.pdscmanager.xml.components.Bundle;
import com.st.components.pdscmanager.xml.components.Component;
import com.st.components.pdscmanager.xml.conditions.Condition;
import com.st.components.pdscmanager.xml.devices.Device;
import com.st.components.pdscmanager.xml.examples.Example;
import com.st.components.pdscmanager.xml.generators.Generator;
import com.st.components.pdscmanager.xml.requirements.Language;
import com.st.components.pdscmanager.xml.requirements.Requirements;
import com.st.microxplorer.plugins.updater.util.XmlFileManage;
import com.vdurmont.semver4j.Semver;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PdscPackages implements PdscXmlConstants{

	/**
	 * Matches "major.minor" with an optional ".patch". Group 1 is either the ".patch" part or the
	 * empty alternative, so "1.4" gives an empty group 1 and "1.4.2" gives ".4.2"'s last part
	 * ".2".
	 */
	private static final String SCHEMA_VERSION_PATTERN = "[0-9]+\\.[0-9]+((\\.[0-9]+)|())";

	/**
	 * Taken from the root's schemaVersion attribute on read. It is "" when the attribute is
	 * absent, and isSchemaVersionSupported then reports false.
	 */
	private String m_sSchemaVersion = "";

	/**
	 * Root attributes of the "package" element. readFile reloads them, and createFile writes each
	 * one only when it is non-empty.
	 */
	private String m_sDcore = "";
	private String m_sDvendor = "";
	private String m_sDname = "";
	private String m_sTcompiler = "";

	private String m_sPackVendor = "";//Required
	private String m_sPackName = "";//Required
	private String m_sPackDescription = "";//Required
	private String m_sPackUrl = "";//Required

	/**
	 * Value of the optional "generator" attribute on the "components" element. It is read in
	 * getComponents and written back in addComponentsNode.
	 */
	private String m_sComponentsGenerator = "";//Optional

	private String m_sLicense = "";//Optional

	private String supportContact = "";

	/**
	 * Bit mask that selects which optional sections readFile parses: 0x0004 boards, 0x0008
	 * devices, 0x0010 conditions, 0x0020 components, 0x0040 apis, 0x0080 generators, 0x0100
	 * examples, 0x0200 kits. The default 0xFFFF has all of these bits set.
	 */
	private int m_iTypePdscRead = 0xFFFF;

	private List<String> keywordList;

	/**
	 * Releases in file order. Getters treat index 0 as the latest, and nothing here sorts the
	 * list.
	 */
	private List<Release> m_clReleasesList;

	private List<Description> taxonomyDescriptionList;

	private List<Board> boardsList;

	private List<Device> devicesList;

	private List<Condition> conditionsList;

	/**
	 * Bundles and loose components are kept apart. getComponentList(true) merges them, and
	 * addComponentsNode writes the loose components first, then the bundles.
	 */
	private List<Bundle> bundlesList;
	private List<Component> componentsList;

	private List<Api> apisList;

	private List<Generator> generatorsList;

	private List<Example> examplesList;

	/**
	 * Checker from the most recent checkPdscSchema call, kept so getPdscCheckerResult can report
	 * on that same check.
	 */
	private PdscShemaChecker pdscShemaChecker = null;

	/** Requirements node details */
	private Requirements requirements = null;
	/** Repository node details */
	private Repository repository = null;
	/** Dominate node details */
	private Dominate dominate = null;

	/**
	 * Every list starts empty and requirements starts as an empty object, so later code can use
	 * them without null checks. A null repository or dominate means the section is absent, and the
	 * isDominating and isRepositoryDefined tests rely on that.
	 */
	public PdscPackages(){
		keywordList = new ArrayList<String>();
		m_clReleasesList = new ArrayList<Release>();

		taxonomyDescriptionList = new  ArrayList<Description>();
		boardsList = new  ArrayList<Board>();

		devicesList = new  ArrayList<Device>();
		conditionsList = new  ArrayList<Condition>();
		bundlesList = new ArrayList<Bundle>();
		componentsList = new ArrayList<Component>();
		apisList = new  ArrayList<Api>();
		generatorsList = new  ArrayList<Generator>();
		examplesList = new  ArrayList<Example>();
		requirements = new Requirements();
		repository = null;
		dominate = null;
	}

	/**
	 * Returns true only if the path is non-empty, the XML opens, and a "package" element is found.
	 * iTypeRead is the section bit mask, where 0 is turned into 0xFFFF (read everything).
	 */
	public boolean readFile(String sFilePathName,int iTypeRead) {
		boolean bReturn = false;

		// Scalar fields are reset even when the path is null or empty. The lists and nodes are
		// cleared only once a usable path is given.
		m_sLicense = "";
		m_sSchemaVersion = "";
		m_sPackVendor = "";
		m_sPackName = "";
		m_sPackDescription = "";
		m_sPackUrl = "";
		m_sComponentsGenerator = "";

		m_sDcore = "";
		m_sDvendor = "";
		m_sDname = "";
		m_sTcompiler = "";

		supportContact = "";

		if(sFilePathName != null && !sFilePathName.isEmpty()){
			clearParameters();
			m_iTypePdscRead = iTypeRead;
			if(m_iTypePdscRead==0){
				m_iTypePdscRead = 0xFFFF;
			}

			XmlFileManage clXmlFileManage = new  XmlFileManage();

			// closeXml is called only after a successful openXml. On open failure the state stays
			// cleared and false is returned.
			if(clXmlFileManage.openXml(sFilePathName)){
				bReturn = readFileInformations(clXmlFileManage.getDocument());
				clXmlFileManage.closeXml();
			}
		}

		return bReturn;
	}

	/**
	 * Writes the current state as a new file and returns closeXml's result, or false if the path
	 * is empty or the file cannot be created. iTypeCreate is used only when writing boards.
	 */
	public boolean createFile(String sFilePathName,int iTypeCreate) {
		boolean bRet = false;

		if(sFilePathName != null && !sFilePathName.isEmpty()){
			//TODO: rules: don't write forbiden characters:
			//'/' '\\' '#' '+' '%' '&' '*' ':' '<' '>' '=' '?' ''' '"'
			XmlFileManage clXmlFileManage = new  XmlFileManage();

			bRet = clXmlFileManage.createXml(sFilePathName, "1.0");
			if(bRet){
				clXmlFileManage.setRoot("package", "");

				// The schema attributes are fixed to "1.2" here, whatever m_sSchemaVersion holds
				// from a previous read.
				clXmlFileManage.setSchemaRootAttributes("1.2");

				/////////////////////////////////////////
				//Add root attributes
				/////////////////////////////////////////
				Element clRootElement = clXmlFileManage.getRoot();
				if(!m_sDcore.isEmpty()){
					clRootElement.setAttribute("Dcore", m_sDcore);
				}
				if(!m_sDvendor.isEmpty()){
					clRootElement.setAttribute("Dvendor", m_sDvendor);
				}
				if(!m_sDname.isEmpty()){
					clRootElement.setAttribute("Dname", m_sDname);
				}
				if(!m_sTcompiler.isEmpty()){
					clRootElement.setAttribute("Tcompiler", m_sTcompiler);
				}

				/////////////////////////////////////////
				//Add required informations
				/////////////////////////////////////////
				//Add vendor
				//Add name
				//add description
				//Add url
				addRequiredPackNodes(clXmlFileManage);

				/////////////////////////////////////////
				//Add optional informations
				/////////////////////////////////////////
				//Add license
				//Add supportContact
				addOptionalPackNodes(clXmlFileManage);

				/////////////////////////////////////////
				//Add releases
				/////////////////////////////////////////
				addReleasesNode(clXmlFileManage);

				/////////////////////////////////////////
				//Add keywords
				/////////////////////////////////////////
				addKeywordsNode(clXmlFileManage);

				/////////////////////////////////////////
				//Add taxonomy
				/////////////////////////////////////////
				addTaxonomyNode(clXmlFileManage);


				/////////////////////////////////////////
				//Add repository
				/////////////////////////////////////////
				addRepositoryNode(clXmlFileManage);


				/////////////////////////////////////////
				//Add dominate
				/////////////////////////////////////////
				addDominateNode(clXmlFileManage);


				/////////////////////////////////////////
				//Add requirements
				/////////////////////////////////////////
				addRequirementsNode(clXmlFileManage);

				/////////////////////////////////////////
				//Add apis
				/////////////////////////////////////////
				addApisNode(clXmlFileManage);


				/////////////////////////////////////////
				//Add generators
				/////////////////////////////////////////
				addGeneratorsNode(clXmlFileManage);

				/////////////////////////////////////////
				//Add devices
				/////////////////////////////////////////
				addDevicesNode(clXmlFileManage);

				/////////////////////////////////////////
				//Add boards
				/////////////////////////////////////////
				addBoardsNode(clXmlFileManage,iTypeCreate);


				/////////////////////////////////////////
				//Add conditions
				/////////////////////////////////////////
				addConditionsNode(clXmlFileManage);


				/////////////////////////////////////////
				//Add components
				/////////////////////////////////////////
				addComponentsNode(clXmlFileManage);

				/////////////////////////////////////////
				//Add examples
				/////////////////////////////////////////
				addExamplesNode(clXmlFileManage);

				// The tree must be saved before closing. The return value reflects only the close
				// step.
				clXmlFileManage.saveRoot();
				bRet = clXmlFileManage.closeXml();
			}
		}

		return bRet;
	}

	/**
	 * get the pdsc file name (without version information).
	 * This file name is based on the vendor name and the pack name.<br/>
	 * f.e. 'ST.STM32Cube_HAL.pdsc'
	 * @return pdsc file name.
	 */
	public String getPdscFileName() {
		// For vendor "Vendor" and name "Pack" this returns "Vendor.Pack.pdsc".
		StringBuilder sb = new StringBuilder(getPdscFileBaseName());
		sb.append(".pdsc");
		return sb.toString();
	}

	/**
	 * get the pdsc file name (with version).
	 * This file name is based on the vendor name, the pack name and the latest release version.<br/>
	 * f.e. 'ST.STM32Cube_HAL.1.8.3.pdsc'
	 * @return pdsc file name.
	 */
	public String getPdscFileNameVersionned() {
		// With releases ["1.8.3", "1.8.0"] this gives "Vendor.Pack.1.8.3.pdsc". With no releases
		// the version part is "", which gives "Vendor.Pack..pdsc".
		StringBuilder sb = new StringBuilder(getPdscFileBaseName());
		sb.append(".");
		sb.append(getLatestReleaseVersion());
		sb.append(".pdsc");
		return sb.toString();
	}

	/**
	 * get the pdsc file base name.
	 * This file base name is based on the vendor name and the pack name.<br/>
	 * f.e. 'ST.STM32Cube_HAL'
	 * @return pdsc file base name.
	 */
	private String getPdscFileBaseName() {
		StringBuilder sb = new StringBuilder(getPackVendor());
		sb.append(".");
		sb.append(getPackName());
		return sb.toString();
	}


	/**
	 * check that the given file is a valid pdsc file according to
	 * the XSD file supported by default
	 * @param pdscFilename - pdsc file name to check
	 * @return true if it is valid
	 */
	public boolean checkPdscSchema(String pdscFilename) {
		// Uses PackXsdList.MX_SUPPORTED as the XSD. The checker is kept for getPdscCheckerResult.
		return checkPdscSchema(pdscFilename, PackXsdList.MX_SUPPORTED);
	}

	/**
	 * check that the given file is a valid pdsc file according to
	 * the given XSD file provided.
	 * @param pdscFilename - pdsc file name to check
	 * @param packXsdVersion - xsd file version to use
	 * @return true if it is valid
	 */
	public boolean checkPdscSchema(String pdscFilename,PackXsdList packXsdVersion) {
		boolean result = true;

		// Replaces any earlier checker, so a later getPdscCheckerResult reports only on this file.
		pdscShemaChecker = new PdscShemaChecker(packXsdVersion);
		result = pdscShemaChecker.checkPdscShema(pdscFilename);

		return result;
	}

	/**
	 * Get the result of the pdsc schema check
	 * @return pdsc file check result
	 */
	public PdscSchemaCheckerResult getPdscCheckerResult() {

		// If no check has run yet, a result is built from a freshly constructed checker.
		if(pdscShemaChecker == null){
			pdscShemaChecker = new PdscShemaChecker();
		}

		return new PdscSchemaCheckerResult(pdscShemaChecker);
	}

	/**
	 * <p>Check if the schema version is supported, i.e. not greater
	 * than the latest known schema version</p>
	 *
	 * @return true if it is semantically lower than or equal to the supported version
	 */
	public boolean isSchemaVersionSupported() {
		// Compares against PackXsdList.LATEST rather than the MX_SUPPORTED value used for schema
		// validation.
		return isSchemaVersionSupported(PackXsdList.LATEST);
	}

	/**
	 * <p>Check if the schema version is supported, i.e. not greater
	 * than the given schema version</p>
	 *
	 * @param maxXsdVersion - the maximum schema version to check
	 * @return true if it is semantically lower than or equal to the supported version
	 */
	public boolean isSchemaVersionSupported(PackXsdList maxXsdVersion) {
		// Returns false for an empty version, for text with no "n.n" match, and for any exception
		// while parsing the version. For example, "1.4" becomes "1.4.0" and is then compared with
		// Semver against maxXsdVersion, so equal versions pass.
		boolean checkResult = false;

		String schemaVersion = m_sSchemaVersion;

		if(!schemaVersion.isEmpty()) {
			try {
				String parsedVersion;

				Pattern pattern = Pattern.compile(SCHEMA_VERSION_PATTERN);
				Matcher matcher = pattern.matcher(schemaVersion);

				// find() takes the first match anywhere in the string, so surrounding text is
				// ignored and only the numeric version is used.
				if (matcher.find())
				{
					// Semver needs three parts, so a two-part match gets ".0" appended. A match
					// that already has a patch part is used as-is.
					if (matcher.group(1) != null && !matcher.group(1).isEmpty() ) {
						parsedVersion = matcher.group(0);
					} else {
						parsedVersion = matcher.group(0)+ ".0";
					}

					Semver pdscSchemaVersion = new Semver(parsedVersion);
					Semver maxVersion = new Semver(maxXsdVersion.getSchemaVersion());

					if (!pdscSchemaVersion.isGreaterThan(maxVersion)) {
						checkResult = true;
					}
				}
			} catch (Exception ex) {
				checkResult = false;
			}
		}

		return checkResult;
	}


	public String getSchemaVersion() {
		return m_sSchemaVersion;
	}


	public String getPackVendor() {
		return m_sPackVendor;
	}


	public String getPackLicense() {
		return m_sLicense;
	}
	public void setPackLicense(String license) {
		m_sLicense = license;
	}


	public String getSupportContact() {
		return supportContact;
	}
	public void setSupportContact(String supportContact) {
		this.supportContact = supportContact;
	}


	public void setPackVendor(String sPackVendor) {
		this.m_sPackVendor = sPackVendor;
	}


	public String getPackName() {
		return m_sPackName;
	}
	public void setPackName(String sPackName) {
		this.m_sPackName = sPackName;
	}


	public String getPackDescription() {
		return m_sPackDescription;
	}
	public void setPackDescription(String sPackDescription) {
		this.m_sPackDescription = sPackDescription;
	}


	public String getPackUrl() {
		return m_sPackUrl;
	}
	/**
	 * Ensures a non-empty URL ends with "/". For example, "packs" becomes "packs/", while "" stays
	 * empty. readFile also stores the "url" text through this setter.
	 */
	public void setPackUrl(String sPackUrl) {
		this.m_sPackUrl = sPackUrl;
		if(!this.m_sPackUrl.isEmpty() && !this.m_sPackUrl.endsWith("/")){
			this.m_sPackUrl += "/";
		}
	}


	/**
	 * @return the requirements
	 */
	public Requirements getRequirements() {
		return requirements;
	}

	/**
	 * @param requirements the requirements to set
	 */
	public void setRequirements(Requirements requirements) {
		// A null argument is replaced with an empty Requirements, so the required-package,
		// language and compiler delegates below always have an object to call.
		if(requirements != null) {
			this.requirements = requirements;
		} else {
			this.requirements = new Requirements();
		}
	}

	// return the complete releases list
	public List<Release> getReleaseList() {
		return m_clReleasesList;
	}

	// return the latest release (first one in the list)
	public Release getLatestRelease() {
		Release clRelease = null;

		if(!m_clReleasesList.isEmpty()){
			clRelease = m_clReleasesList.get(0);
		}

		return clRelease;
	}

	// return the latest release version (first one in the list)
	public String getLatestReleaseVersion() {
		String value = "";

		if(!m_clReleasesList.isEmpty()){
			value = m_clReleasesList.get(0).getVersion();
		}

		return value;
	}

	/**
	 * Looks up a root attribute by its XML name. Any other name, including one that exists in the
	 * file but is not stored here, yields "".
	 */
	public String getAttribute(String sAttributeName) {
		String sValue ="";

		switch (sAttributeName) {
		case "schemaVersion":
			sValue = m_sSchemaVersion;
			break;
		case "Dcore":
			sValue = m_sDcore;
			break;
		case "Dvendor":
			sValue = m_sDvendor;
			break;
		case "Dname":
			sValue = m_sDname;
			break;
		case "Tcompiler":
			sValue = m_sTcompiler;
			break;

		default:
			break;
		}

		return sValue;
	}


	/**
	 * @return the Dname
	 */
	public String getPackDname() {
		return m_sDname;
	}
	/**
	 * @param sDname the Dname to set
	 */
	public void setPackDname(String sDname) {
		this.m_sDname = sDname;
	}

	/**
	 * @return the Dcore
	 */
	public String getPackDcore() {
		return m_sDcore;
	}
	/**
	 * @param sDcore the Dcore to set
	 */
	public void setPackDcore(String sDcore) {
		this.m_sDcore = sDcore;
	}

	/**
	 * @return the Dvendor
	 */
	public String getPackDvendor() {
		return m_sDvendor;
	}
	/**
	 * @param sDvendor the Dvendor to set
	 */
	public void setPackDvendor(String sDvendor) {
		this.m_sDvendor = sDvendor;
	}

	/**
	 * @return the Tcompiler
	 */
	public String getPackTcompiler() {
		return m_sTcompiler;
	}
	/**
	 * @param sTcompiler the Tcompiler to set
	 */
	public void setPackTcompiler(String sTcompiler) {
		this.m_sTcompiler = sTcompiler;
	}

	/**
	 * Check if the pack is dominating
	 * @return true if is dominating, false otherwise
	 */
	public boolean isDominating() {
		return (dominate != null);
	}
	/**
	 * Get the dominating information
	 * @return the dominating information
	 */
	public String getDominateInfo() {
		String info = "";

		if(dominate != null) {
			info = dominate.getInfo();
		}

		return info;
	}

	/**
	 * Check if the pack has a repository defined
	 * @return true if repository is defined, false otherwise
	 */
	public boolean isRepositoryDefined() {
		return (repository != null);
	}
	/**
	 * Get the repository type
	 * @return the repository type if defined, "" otherwise
	 */
	public String getRepositoryType() {
		String repoType = "";

		if(repository != null) {
			repoType = repository.getType();
		}

		return repoType;
	}
	/**
	 * Get the repository URI
	 * @return the repository URI if defined, "" otherwise
	 */
	public String getRepositoryUri() {
		String repoUri = "";

		if(repository != null) {
			repoUri = repository.getRepositoryUri();
		}

		return repoUri;
	}


	/**
	 * @return the RequiredPackagesList
	 */
	public List<com.st.components.pdscmanager.xml.requirements.Package> getRequiredPackagesList() {
		return requirements.getPackagesList();
	}
	/**
	 * @param pack the RequiredPackage to add
	 */
	public void addRequiredPackage(com.st.components.pdscmanager.xml.requirements.Package pack) {
		requirements.addToPackageList(pack);
	}
	/**
	 * @param packageList the RequiredPackages to set
	 */
	public void setRequiredPackageList(List<com.st.components.pdscmanager.xml.requirements.Package> packageList) {
		requirements.setPackageList(packageList);
	}

	/**
	 * @return the RequiredLanguagesList
	 */
	public List<Language> getRequiredLanguagesList() {
		return requirements.getLanguagesList();
	}
	/**
	 * @param language the Language to add
	 */
	public void addRequiredLanguage(Language language) {
		requirements.addToLanguageList(language);
	}
	/**
	 * @param languageList the RequiredLanguages to set
	 */
	public void setRequiredLanguageList(List<Language> languageList) {
		requirements.setLanguageList(languageList);
	}

	/**
	 * @return the RequiredCompilersList
	 */
	public List<com.st.components.pdscmanager.xml.requirements.Compiler> getRequiredCompilersList() {
		return requirements.getCompilersList();
	}
	/**
	 * @param compiler the RequiredCompiler to add
	 */
	public void addRequiredCompiler(com.st.components.pdscmanager.xml.requirements.Compiler compiler) {
		requirements.addToCompilerList(compiler);
	}
	/**
	 * @param compilerList the RequiredCompilers to set
	 */
	public void setRequiredCompilerList(List<com.st.components.pdscmanager.xml.requirements.Compiler> compilerList) {
		requirements.setCompilerList(compilerList);
	}

	//Return only base version ended by .0
	public List<Release> getReleaseBaseList() {
		List<Release> clReleaseList = new ArrayList<Release>();

		if(!m_clReleasesList.isEmpty()){
			String sVersion;
			boolean bStartWith0;

			for(Release clRelease : m_clReleasesList){
				sVersion = clRelease.getVersion();
				if(sVersion.endsWith(".0")){
					bStartWith0 = sVersion.startsWith("0.");
					if(!bStartWith0 || (bStartWith0 && clReleaseList.isEmpty())){
						clReleaseList.add(clRelease);
					}
				}
			}

			// When the only release is a patch, a base is made up from it: "1.8.3" becomes a new
			// Release "1.8.0". That Release is not added to m_clReleasesList.
			if(clReleaseList.isEmpty() && m_clReleasesList.size() == 1){
				sVersion = m_clReleasesList.get(0).getVersion();
				sVersion = sVersion.substring(0, sVersion.lastIndexOf('.'))+".0";
				clReleaseList.add(new Release(sVersion));
			}
		}

		return clReleaseList;
	}

	//Return only patch
	public List<Release> getReleasePatchList(Release clReleaseBase) {
		List<Release> clPatchList = new ArrayList<Release>();
		String sBaseVersion = clReleaseBase.getVersion();
		if(!m_clReleasesList.isEmpty() && sBaseVersion.endsWith(".0")){
			sBaseVersion = sBaseVersion.substring(0, sBaseVersion.lastIndexOf('.'));
			String sPatchVersion;
			for(Release clRelease : m_clReleasesList){
				sPatchVersion = clRelease.getVersion();
				//Only patchs are saved (x.x.y where y !=0)
				if(!sPatchVersion.endsWith(".0")){
					sPatchVersion = sPatchVersion.substring(0, sPatchVersion.lastIndexOf('.'));
					if(sBaseVersion.equals(sPatchVersion)){
						clPatchList.add(clRelease);
					}
				}
			}
		}

		return clPatchList;
	}

	/**
	 * Stores the caller's list object itself, so later changes made through either reference are
	 * shared. The other plain list setters below behave the same way.
	 */
	public void setReleaseList(List<Release> clReleaseList) {
		this.m_clReleasesList = clReleaseList;
	}
	public void addToReleaseList(List<Release> clReleaseList) {
		this.m_clReleasesList.addAll(clReleaseList);
	}

	public List<String> getKeywordList() {
		return keywordList;
	}

	/**
	 * Search for all keywords in pack file to construct the family information.
	 * The result format is "XX;YY;ZZ;" where XX, YY and ZZ are the found product families.
	 * If no family was found, empty string is returned.
	 *
	 * @return family information
	 */
	public String searchKeywordFamily() {
		StringBuilder families = new StringBuilder();

		for(String keyword : keywordList) {
			// Only keywords of exactly seven characters that start with "STM32" count. "STM32F4"
			// adds "F4;", while "STM32F4xx" is skipped.
			if(keyword.length() == 7 && keyword.startsWith("STM32")) {
				families.append(keyword.substring(5));
				families.append(";");
			}
		}

		return families.toString();
	}

	public void setKeywordList(List<String> sKeywordList) {
		this.keywordList = sKeywordList;
	}
	/**
	 * Appends without checking for duplicates, unlike addKeyword. Keywords read from a file are
	 * not de-duplicated either.
	 */
	public void addToKeywordList(List<String> sKeywordList) {
		this.keywordList.addAll(sKeywordList);
	}

	/**
	 * Add new keyword to the list
	 * @param keyword to be added
	 * @return true if added to list, false otherwise
	 */
	public boolean addKeyword(String keyword) {
		// Returns false for a null keyword, a null list, or a keyword already present, so the list
		// never gains a duplicate through this method.
		boolean added = false;

		if(keyword != null && keywordList != null) {
			if(!keywordList.contains(keyword)) {
				//add keyword to list if not exist
				added = keywordList.add(keyword);
			}
		}

		return added;
	}

	/**
	 * Check if a keyword was already added to the list
	 * @param keyword to be checked
	 * @return true if keyword exist in the keyword list, false otherwise
	 */
	public boolean isKewordDefined(String keyword) {
		boolean defined = false;

		if(keyword != null && keywordList != null) {
			if(keywordList.contains(keyword)) {
				defined = true;
			}
		}

		return defined;
	}

	public List<Description> getTaxonomyDescriptionList() {
		return taxonomyDescriptionList;
	}
	public void setTaxonomyDescriptionList(List<Description> clDescriptionList) {
		this.taxonomyDescriptionList = clDescriptionList;
	}
	public void addToTaxonomyDescriptionList(List<Description> clDescriptionList) {
		this.taxonomyDescriptionList.addAll(clDescriptionList);
	}

	public List<Board> getBoardList() {
		return boardsList;
	}
	public void setBoardList(List<Board> clBoardList) {
		this.boardsList = clBoardList;
	}
	public void addToBoardList(List<Board> clBoardList) {
		this.boardsList.addAll(clBoardList);
	}

	public List<Device> getDeviceList() {
		return devicesList;
	}
	public void setDeviceList(List<Device> clDeviceList) {
		this.devicesList = clDeviceList;
	}
	public void addToDeviceList(List<Device> clDeviceList) {
		this.devicesList.addAll(clDeviceList);
	}

	public List<Condition> getConditionList() {
		return conditionsList;
	}
	public void setConditionList(List<Condition> clConditionList) {
		this.conditionsList = clConditionList;
	}
	public void addToConditionList(List<Condition> clConditionList) {
		this.conditionsList.addAll(clConditionList);
	}

	public List<Bundle> getBundleList() {
		return bundlesList;
	}
	/**
	 * A null argument becomes an empty list, so the isEmpty calls and loops that use bundlesList
	 * still work.
	 */
	public void setBundleList(List<Bundle> bundlesList) {
		if(bundlesList != null) {
			this.bundlesList = bundlesList;
		} else {
			this.bundlesList = new ArrayList<Bundle>();
		}
	}
	public void addToBundleList(List<Bundle> bundleList) {
		if(bundleList != null) {
			this.bundlesList.addAll(bundleList);
		}
	}

	/**
	 * With bundles included and present, this returns a new list: loose components first, then
	 * each bundle's components in bundle order. Otherwise it returns the stored list itself, so
	 * changes to the result change this object.
	 */
	public List<Component> getComponentList(boolean bIncludeBundles) {
		if(bIncludeBundles && !bundlesList.isEmpty()) {
			List<Component> clComponentList = new ArrayList<Component>();
			clComponentList.addAll(this.componentsList);
			for(Bundle clBundle : bundlesList) {
				clComponentList.addAll(clBundle.getComponentList());
			}
			return clComponentList;
		} else {
			return this.componentsList;
		}

	}
	/**
	 * As with bundles, null is turned into an empty list rather than stored.
	 */
	public void setComponentList(List<Component> componentsList) {
		if(componentsList != null) {
			this.componentsList = componentsList;
		} else {
			this.componentsList = new ArrayList<Component>();
		}
	}
	public void addToComponentList(List<Component> componentsList) {
		if(componentsList != null) {
			this.componentsList.addAll(componentsList);
		}
	}

	public List<Example> getExampleList() {
		return examplesList;
	}
	public void setExampleList(List<Example> examplesList) {
		this.examplesList = examplesList;
	}
	public void addToExampleList(List<Example> examplesList) {
		this.examplesList.addAll(examplesList);
	}
	public void addToExampleList(Example example) {
		this.examplesList.add(example);
	}

	public List<Api> getApiList() {
		return apisList;
	}
	public void setApiList(List<Api> clApiList) {
		this.apisList = clApiList;
	}
	public void addToApiList(List<Api> clApiList) {
		this.apisList.addAll(clApiList);
	}
	public void addToApiList(Api api) {
		this.apisList.add(api);
	}

	public List<Generator> getGeneratorList() {
		return generatorsList;
	}
	public void setGeneratorList(List<Generator> clGeneratorList) {
		this.generatorsList = clGeneratorList;
	}
	public void addToGeneratorList(List<Generator> clGeneratorList) {
		this.generatorsList.addAll(clGeneratorList);
	}
	public void addToGeneratorList(Generator generator) {
		this.generatorsList.add(generator);
	}


	/**
	 * The lists are cleared in place, so callers still holding a list from an earlier getter see
	 * it emptied. Requirements is replaced, and repository and dominate are reset to absent.
	 */
	private void clearParameters() {
		keywordList.clear();
		m_clReleasesList.clear();

		boardsList.clear();
		devicesList.clear();
		conditionsList.clear();
		bundlesList.clear();
		componentsList.clear();
		apisList.clear();
		generatorsList.clear();
		examplesList.clear();

		taxonomyDescriptionList.clear();

		requirements = new Requirements();
		repository = null;
		dominate = null;
	}





	/**
	 * Each optional element is written only when its text is non-empty, so an empty license or
	 * support contact leaves no empty element.
	 */
	private void addOptionalPackNodes(XmlFileManage xmlFileManage) {
		Document document = xmlFileManage.getDocument();
		Node clNodeElement;
		Element clRootElement = xmlFileManage.getRoot();

		if(!m_sLicense.isEmpty()){
			clNodeElement = document.createElement("license");
			clNodeElement.setTextContent(m_sLicense);
			clRootElement.appendChild(clNodeElement);
		}
		if(!getSupportContact().isEmpty()){
			clNodeElement = document.createElement("supportContact");
			clNodeElement.setTextContent(getSupportContact());
			clRootElement.appendChild(clNodeElement);
		}
	}

	/**
	 * The four required elements are always written, even when their text is empty.
	 */
	private void addRequiredPackNodes(XmlFileManage xmlFileManage) {
		Document document = xmlFileManage.getDocument();
		Node clNodeElement;
		Element clRootElement = xmlFileManage.getRoot();

		clNodeElement = document.createElement("vendor");
		clNodeElement.setTextContent(m_sPackVendor);
		clRootElement.appendChild(clNodeElement);

		clNodeElement = document.createElement("name");
		clNodeElement.setTextContent(m_sPackName);
		clRootElement.appendChild(clNodeElement);

		clNodeElement = document.createElement("description");
		clNodeElement.setTextContent(m_sPackDescription);
		clRootElement.appendChild(clNodeElement);

		clNodeElement = document.createElement("url");
		clNodeElement.setTextContent(m_sPackUrl);
		clRootElement.appendChild(clNodeElement);
	}

	/**
	 * Each release builds its own element, in list order, so the written order keeps index 0 as
	 * the latest release.
	 */
	private void addReleasesNode(XmlFileManage xmlFileManage) {
		Document document = xmlFileManage.getDocument();
		Element clNodeElement = document.createElement("releases");

		for(Release clRelease : m_clReleasesList){
			clNodeElement.appendChild(clRelease.addNode(document));
		}

		xmlFileManage.getRoot().appendChild(clNodeElement);
	}

	private void addKeywordsNode(XmlFileManage xmlFileManage) {
		if(!keywordList.isEmpty()){
			Document document = xmlFileManage.getDocument();
			Node clSubNode;
			Element clNodeElement = document.createElement("keywords");

			for(String sKeyword : keywordList){
				clSubNode = document.createElement("keyword");
				clSubNode.setTextContent(sKeyword);
				clNodeElement.appendChild(clSubNode);
			}
			xmlFileManage.getRoot().appendChild(clNodeElement);
		}
	}

	private void addTaxonomyNode(XmlFileManage xmlFileManage) {

		if(!taxonomyDescriptionList.isEmpty()){
			Document document = xmlFileManage.getDocument();
			Element clNodeElement = document.createElement("taxonomy");
			for(Description clTaxonomyDescription : taxonomyDescriptionList){
				clNodeElement.appendChild(clTaxonomyDescription.addNode(document));
			}
			xmlFileManage.getRoot().appendChild(clNodeElement);
		}
	}


	/**
	 * typePdsc is passed through to each board, which decides how to write itself.
	 */
	private void addBoardsNode(XmlFileManage xmlFileManage,int typePdsc) {
		if(!boardsList.isEmpty()){
			Document document = xmlFileManage.getDocument();
			Node clNodeElement = document.createElement("boards");
			for(Board clBoard : boardsList){
				clNodeElement.appendChild(clBoard.addNode(document,typePdsc));
			}
			xmlFileManage.getRoot().appendChild(clNodeElement);
		}
	}

	private void addDevicesNode(XmlFileManage xmlFileManage) {
		if(!devicesList.isEmpty()){
			Document document = xmlFileManage.getDocument();
			Node clNodeElement = document.createElement("devices");
			for(Device clDevice : devicesList){
				clNodeElement.appendChild(clDevice.addNode(document));
			}
			xmlFileManage.getRoot().appendChild(clNodeElement);
		}
	}

	private void addConditionsNode(XmlFileManage xmlFileManage) {
		if(!conditionsList.isEmpty()){
			Document document = xmlFileManage.getDocument();
			Node clNodeElement = document.createElement("conditions");
			for(Condition clCondition : conditionsList){
				clNodeElement.appendChild(clCondition.addNode(document));
			}
			xmlFileManage.getRoot().appendChild(clNodeElement);
		}
	}

	/**
	 * Requirements decides whether it has anything to write. A null node means nothing is
	 * appended.
	 */
	private void addRequirementsNode(XmlFileManage xmlFileManage) {
		Node node = requirements.addNode(xmlFileManage.getDocument());
		if(node != null){
			xmlFileManage.getRoot().appendChild(node);
		}
	}

	private void addDominateNode(XmlFileManage xmlFileManage) {
		if(dominate != null) {
			Node node = dominate.addNode(xmlFileManage.getDocument());
			xmlFileManage.getRoot().appendChild(node);
		}
	}

	private void addRepositoryNode(XmlFileManage xmlFileManage) {
		if(repository != null) {
			Node node = repository.addNode(xmlFileManage.getDocument());
			xmlFileManage.getRoot().appendChild(node);
		}
	}

	private void addComponentsNode(XmlFileManage xmlFileManage) {
		// The section is written if either list is non-empty. Each component and bundle gets the
		// pack vendor, and components are written with the flag false.
		if(!componentsList.isEmpty() || !bundlesList.isEmpty()){
			Document document = xmlFileManage.getDocument();
			Element clNodeElement = document.createElement("components");

			// Optional generator attribute of the components node
			if(!m_sComponentsGenerator.isEmpty()) {
				clNodeElement.setAttribute("generator", m_sComponentsGenerator);
			}

			// Components not belonging to a bundle
			for(Component component : componentsList){
				clNodeElement.appendChild(component.addNode(document,false,m_sPackVendor));
			}

			// Bundles, each one writing its own components
			for(Bundle bundle : bundlesList){
				clNodeElement.appendChild(bundle.addNode(document,m_sPackVendor));
			}
			xmlFileManage.getRoot().appendChild(clNodeElement);
		}
	}

	private void addExamplesNode(XmlFileManage xmlFileManage) {
		if(!examplesList.isEmpty()){
			Document document = xmlFileManage.getDocument();
			Element clNodeElement = document.createElement("examples");
			for(Example clExample : examplesList){

				clNodeElement.appendChild(clExample.addNode(document));
			}
			xmlFileManage.getRoot().appendChild(clNodeElement);
		}
	}

	private void addApisNode(XmlFileManage xmlFileManage) {
		if(!apisList.isEmpty()){
			Document document = xmlFileManage.getDocument();
			Element nodeElement = document.createElement("apis");
			for(Api api : apisList){
				nodeElement.appendChild(api.addNode(document));
			}
			xmlFileManage.getRoot().appendChild(nodeElement);
		}
	}

	private void addGeneratorsNode(XmlFileManage xmlFileManage) {
		if(!generatorsList.isEmpty()){
			Document document = xmlFileManage.getDocument();
			Element nodeElement = document.createElement("generators");
			for(Generator generator : generatorsList){
				nodeElement.appendChild(generator.addNode(document));
			}
			xmlFileManage.getRoot().appendChild(nodeElement);
		}
	}







	/**
	 * getElementsByTagName returns every "package" element in document order, including nested
	 * ones. The flag set at the end of the first pass stops the outer loop, so only the first
	 * element is read. The method returns false only when there is none.
	 */
	private boolean readFileInformations(Document clDocument){
		boolean bJobFinish = false;
		int iIndex = 0;
		NodeList clRootNodeList = clDocument.getElementsByTagName("package");

		while(iIndex<clRootNodeList.getLength() && !bJobFinish){
			Node clNode = clRootNodeList.item(iIndex++);
			NamedNodeMap clNodeMap = clNode.getAttributes();

			if(clNodeMap.getNamedItem("schemaVersion")!=null){
				m_sSchemaVersion = clNodeMap.getNamedItem("schemaVersion").getNodeValue();
			}

			if(clNodeMap.getNamedItem("Dcore")!=null){
				m_sDcore = clNodeMap.getNamedItem("Dcore").getNodeValue();
			}

			if(clNodeMap.getNamedItem("Dvendor")!=null){
				m_sDvendor = clNodeMap.getNamedItem("Dvendor").getNodeValue();
			}

			if(clNodeMap.getNamedItem("Dname")!=null){
				m_sDname = clNodeMap.getNamedItem("Dname").getNodeValue();
			}

			if(clNodeMap.getNamedItem("Tcompiler")!=null){
				m_sTcompiler = clNodeMap.getNamedItem("Tcompiler").getNodeValue();
			}

			// Children are handled in document order. getComponents passes the current
			// m_sPackVendor, so a "vendor" element that appears after "components" leaves the
			// components with the earlier value, which is "" after the reset.
			NodeList clNodeList = clNode.getChildNodes();
			Node clSubNode;
			int iCount = 0;
			while(iCount<clNodeList.getLength() && !bJobFinish){
				clSubNode = clNodeList.item(iCount++);

				// Text nodes and comments have names such as "#text" and fall through to the
				// default branch.
				switch(clSubNode.getNodeName()){
				case "vendor":
					m_sPackVendor = clSubNode.getTextContent();
					break;
				case "name":
					m_sPackName = clSubNode.getTextContent();
					break;
				case "description":
					m_sPackDescription = clSubNode.getTextContent();
					break;
				case "license":
					m_sLicense = clSubNode.getTextContent();
					break;
				case "supportContact":
					setSupportContact(clSubNode.getTextContent());
					break;
				case "url":
					setPackUrl(clSubNode.getTextContent());
					break;

				//Optional parameters
				case "releases":
					// Releases are appended, so several "releases" elements in one package add up.
					// Only releases reporting isCompliant are kept.
					getReleases(clSubNode);
					break;

				case "requirements":
					// Replaces the requirements set by clearParameters with those parsed from the
					// node. A later "requirements" element replaces an earlier one.
					getRequirements(clSubNode);
					break;

				case "repository":
					getRepository(clSubNode);
					break;

				case "dominate":
					getDominate(clSubNode);
					break;

				case "keywords":
					getKeywords(clSubNode);
					break;

				case "taxonomy":
					getTaxonomy(clSubNode);
					break;

				case "boards":
					getBoards(clSubNode);
					break;

				// Kits go into the same boardsList as boards, read as Board objects, but they are
				// controlled by their own mask bit 0x0200 instead of 0x0004.
				case "kits":
					getKits(clSubNode);
					break;

				case "devices":
					getDevices(clSubNode);
					break;

				case "conditions":
					getConditions(clSubNode);
					break;

				case "components":
					getComponents(clSubNode);
					break;

				case "apis":
					getApis(clSubNode);
					break;

				case "generators":
					getGenerators(clSubNode);
					break;

				case "examples":
					getExamples(clSubNode);
					break;

				default :
					break;
				}

			}
			bJobFinish = true;
		}

		return bJobFinish;
	}


	private void getReleases(Node clNode) {
		Node clSubNode;
		NodeList clSubNodeList = clNode.getChildNodes();
		for(int iCount = 0;iCount<clSubNodeList.getLength();iCount++){
			clSubNode = clSubNodeList.item(iCount);

			// Only direct children named "release" are read. Non-compliant entries are dropped
			// silently, and the same pattern is used in the section readers below.
			if(clSubNode.getNodeName().equals("release")){
				Release clRelease = new Release(clSubNode);
				if(clRelease.isCompliant()){
					m_clReleasesList.add(clRelease);
				}
			}
		}
	}

	private void getRequirements(Node requirementsNode) {
		requirements = new Requirements(requirementsNode);
	}

	private void getDominate(Node dominateNode) {
		dominate = new Dominate(dominateNode);
	}

	private void getRepository(Node repositoryNode) {
		repository = new Repository(repositoryNode);
	}

	private void getKeywords(Node clNode) {
		Node clSubNode;
		NodeList clSubNodeList = clNode.getChildNodes();
		for(int iCount = 0;iCount<clSubNodeList.getLength();iCount++){
			clSubNode = clSubNodeList.item(iCount);
			if(clSubNode.getNodeName().equals("keyword")){
				keywordList.add(clSubNode.getTextContent());
			}
		}
	}

	private void getTaxonomy(Node clNode) {
		Node clSubNode;
		NodeList clSubNodeList = clNode.getChildNodes();
		for(int iCount = 0;iCount<clSubNodeList.getLength();iCount++){
			clSubNode = clSubNodeList.item(iCount);
			if(clSubNode.getNodeName().equals("description")){
				Description clTaxonomy = new Description(clSubNode);
				if(clTaxonomy.isCompliant()){
					taxonomyDescriptionList.add(clTaxonomy);
				}
			}
		}
	}

	private void getBoards(Node clNode) {
		// Skipped unless bit 0x0004 is set in the read mask. With the default 0xFFFF, boards are
		// read.
		if((m_iTypePdscRead&0x0004)==0x0004){
			Node clSubNode;
			NodeList clSubNodeList = clNode.getChildNodes();
			for(int iCount = 0;iCount<clSubNodeList.getLength();iCount++){
				clSubNode = clSubNodeList.item(iCount);
				if(clSubNode.getNodeName().equals("board")){
					Board clBoard = new Board(clSubNode);
					if(clBoard.isCompliant()){
						boardsList.add(clBoard);
					}
				}
			}
		}
	}


	private void getKits(Node clNode) {
		if((m_iTypePdscRead&0x0200)==0x0200){
			Node clSubNode;
			NodeList clSubNodeList = clNode.getChildNodes();
			for(int iCount = 0;iCount<clSubNodeList.getLength();iCount++){
				clSubNode = clSubNodeList.item(iCount);
				if(clSubNode.getNodeName().equals("kit")){
					Board clBoard = new Board(clSubNode);
					if(clBoard.isCompliant()){
						boardsList.add(clBoard);
					}
				}
			}
		}
	}

	private void getDevices(Node clNode) {
		if((m_iTypePdscRead&0x0008)==0x0008){
			Node clSubNode;
			NodeList clSubNodeList = clNode.getChildNodes();
			for(int iCount = 0;iCount<clSubNodeList.getLength();iCount++){
				clSubNode = clSubNodeList.item(iCount);
				// Device entries come from "family" children, so each Device here stands for one
				// family element.
				if(clSubNode.getNodeName().equals("family")){
					Device clFamily = new Device(clSubNode);
					if(clFamily.isCompliant()){
						devicesList.add(clFamily);
					}
				}
			}
		}
	}

	private void getConditions(Node clNode) {
		if((m_iTypePdscRead&0x0010)==0x0010){
			Node clSubNode;
			NodeList clSubNodeList = clNode.getChildNodes();
			for(int iCount = 0;iCount<clSubNodeList.getLength();iCount++){
				clSubNode = clSubNodeList.item(iCount);
				if(clSubNode.getNodeName().equals("condition")){
					Condition clCondition = new Condition(clSubNode);
					if(clCondition.isCompliant()){
						conditionsList.add(clCondition);
					}
				}
			}
		}
	}

	private void getComponents(Node clNode) {
		// Both the generator attribute and the child entries are read only when bit 0x0020 is set.
		// Otherwise m_sComponentsGenerator keeps the "" from readFile.
		if((m_iTypePdscRead&0x0020)==0x0020){
			// Components node attributes
			NamedNodeMap clNodeMap = clNode.getAttributes();
			if(clNodeMap.getNamedItem("generator")!=null){
				m_sComponentsGenerator = clNodeMap.getNamedItem("generator").getNodeValue();
			}

			Node clSubNode;
			NodeList clSubNodeList = clNode.getChildNodes();
			for(int iCount = 0;iCount<clSubNodeList.getLength();iCount++){
				clSubNode = clSubNodeList.item(iCount);
				switch(clSubNode.getNodeName()){

				case "bundle":
					// Read then store a reference to the bundles
					Bundle clBundle = new Bundle(clSubNode,m_sPackVendor);
					if(clBundle.isCompliant()){
						bundlesList.add(clBundle);
					}
					break;

				case "component":
					// Read then store a reference to the components
					Component clComponent = new Component(clSubNode,m_sPackVendor);
					if(clComponent.isCompliant()){
						componentsList.add(clComponent);
					}
					break;

				default :
					break;
				}
			}
		}
	}

	private void getApis(Node clNode) {
		if((m_iTypePdscRead&0x0040)==0x0040){
			Node clSubNode;
			NodeList clSubNodeList = clNode.getChildNodes();
			for(int iCount = 0;iCount<clSubNodeList.getLength();iCount++){
				clSubNode = clSubNodeList.item(iCount);
				if(clSubNode.getNodeName().equals("api")){
					Api clApi = new Api(clSubNode);
					if(clApi.isCompliant()){
						apisList.add(clApi);
					}
				}
			}
		}
	}

	private void getGenerators(Node clNode) {
		if((m_iTypePdscRead&0x0080)==0x0080){
			Node clSubNode;
			NodeList clSubNodeList = clNode.getChildNodes();
			for(int iCount = 0;iCount<clSubNodeList.getLength();iCount++){
				clSubNode = clSubNodeList.item(iCount);

				if(clSubNode.getNodeName().equals("generator")){
					Generator clGenerator = new Generator(clSubNode);
					if(clGenerator.isCompliant()){
						generatorsList.add(clGenerator);
					}
				}
			}
		}
	}

	private void getExamples(Node clNode) {
		// Examples need bit 0x0100. For instance, a read mask of 0x0024 loads boards and
		// components, while examples, devices, conditions, apis, generators and kits stay empty.
		if((m_iTypePdscRead&0x0100)==0x0100){
			Node clSubNode;
			NodeList clSubNodeList = clNode.getChildNodes();
			for(int iCount = 0;iCount<clSubNodeList.getLength();iCount++){
				clSubNode = clSubNodeList.item(iCount);
				if(clSubNode.getNodeName().equals("example")){
					Example clExample = new Example(clSubNode);
					if(clExample.isCompliant()){
						examplesList.add(clExample);
					}
				}
			}
		}
	}
}
