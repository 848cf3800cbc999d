package com.st.microxplorer.plugins.updater.xml.indexes;

import com.st.microxplorer.plugins.updater.util.XmlFileManage;
import com.st.microxplorer.plugins.updater.xml.indexes.pindexes.Pdsc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A CMSIS pack index: a vendor index (.pidx) or the user's index (.vidx), which can also list other indexes:
 * <pre>
 * &lt;index schemaVersion="1.1.0"&gt;&lt;vendor&gt;..&lt;/vendor&gt;&lt;url&gt;..&lt;/url&gt;&lt;timestamp&gt;2026-01-01T00:00:00&lt;/timestamp&gt;
 *   &lt;vindex&gt;&lt;pidx url="http://host/path/" vendor="Vendor"/&gt;&lt;/vindex&gt;
 *   &lt;pindex&gt;&lt;pdsc url="http://host/path/" vendor="Vendor" name="Name" version="1.0.0"/&gt;&lt;/pindex&gt;
 * &lt;/index&gt;
 * </pre>
 */
public class CmsisPackIndexFile {

	private String vendor = "";
	private String url = "";
	private String timestamp = "";
	private List<String[]> pidxList = new ArrayList<String[]>();	// {url, vendor}
	private List<Pdsc> pdscList = new ArrayList<Pdsc>();

	public CmsisPackIndexFile() {
	}

	/**
	 * Read an index file, replacing the current content.
	 * @param maxEntries the most pidx and pdsc entries read
	 * @return false if the file is missing or unreadable
	 */
	public boolean readFile(String filePathName, int maxEntries) {
		clear();
		XmlFileManage xmlFileManage = new XmlFileManage();
		boolean retStatus = xmlFileManage.openXml(filePathName);
		if (retStatus) {
			NodeList nodeList = xmlFileManage.getDocument().getDocumentElement().getChildNodes();
			for (int index = 0; index < nodeList.getLength(); index++) {
				Node node = nodeList.item(index);
				switch (node.getNodeName()) {
				case "vendor":
					vendor = node.getTextContent().trim();
					break;
				case "url":
					url = node.getTextContent().trim();
					break;
				case "timestamp":
					timestamp = node.getTextContent().trim();
					break;
				case "vindex":
					NodeList pidxNodes = ((Element) node).getElementsByTagName("pidx");
					for (int counter = 0; (counter < pidxNodes.getLength()) && (pidxList.size() < maxEntries); counter++) {
						Element pidx = (Element) pidxNodes.item(counter);
						pidxList.add(new String[] { pidx.getAttribute("url"), pidx.getAttribute("vendor") });
					}
					break;
				case "pindex":
					NodeList pdscNodes = ((Element) node).getElementsByTagName("pdsc");
					for (int counter = 0; (counter < pdscNodes.getLength()) && (pdscList.size() < maxEntries); counter++) {
						pdscList.add(new Pdsc((Element) pdscNodes.item(counter)));
					}
					break;
				default:
					break;
				}
			}
			xmlFileManage.closeXml();
		}
		return retStatus;
	}

	/**
	 * Write the index (the user's .vidx) with the current entries and the current time as timestamp.
	 */
	public boolean createFile(String filePathName) {
		XmlFileManage xmlFileManage = new XmlFileManage();
		boolean retStatus = xmlFileManage.createXml(filePathName, "1.0");
		if (retStatus) {
			Document document = xmlFileManage.getDocument();
			xmlFileManage.setRoot("index", "");
			Element root = xmlFileManage.getRoot();
			root.setAttribute("schemaVersion", "1.1.0");
			timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
			addTextNode(root, "vendor", vendor);
			addTextNode(root, "url", url);
			addTextNode(root, "timestamp", timestamp);
			Element vindex = document.createElement("vindex");
			for (String[] pidx : pidxList) {
				Element element = document.createElement("pidx");
				element.setAttribute("url", pidx[0]);
				element.setAttribute("vendor", pidx[1]);
				vindex.appendChild(element);
			}
			root.appendChild(vindex);
			Element pindex = document.createElement("pindex");
			for (Pdsc pdsc : pdscList) {
				pindex.appendChild(pdsc.addNode(document));
			}
			root.appendChild(pindex);
			xmlFileManage.saveRoot();
			retStatus = xmlFileManage.closeXml();
		}
		return retStatus;
	}

	private static void addTextNode(Element root, String name, String text) {
		if (!text.isEmpty()) {
			Element element = root.getOwnerDocument().createElement(name);
			element.setTextContent(text);
			root.appendChild(element);
		}
	}

	public void clear() {
		vendor = "";
		url = "";
		timestamp = "";
		pidxList.clear();
		pdscList.clear();
	}

	/**
	 * @return the URL of each listed pack index: url + vendor + ".pidx"
	 */
	public List<String> getPackIndexUrlList() {
		List<String> urlList = new ArrayList<String>();
		for (String[] pidx : pidxList) {
			urlList.add((pidx[0].endsWith("/") ? pidx[0] : pidx[0] + "/") + pidx[1] + ".pidx");
		}
		return urlList;
	}

	/**
	 * Add a pack index by its full URL ".../Vendor.pidx".
	 */
	public void addPackIndexUrl(String pidxUrl) {
		int slash = pidxUrl.lastIndexOf('/') + 1;
		pidxList.add(new String[] { pidxUrl.substring(0, slash), pidxUrl.substring(slash).replaceAll("\\.pidx$", "") });
	}

	/**
	 * @param notDeprecatedOnly true to leave out the entries marked deprecated
	 */
	public List<Pdsc> getPdscIndexList(boolean notDeprecatedOnly) {
		List<Pdsc> list = new ArrayList<Pdsc>();
		for (Pdsc pdsc : pdscList) {
			if (!notDeprecatedOnly || !pdsc.isDeprecated()) {
				list.add(pdsc);
			}
		}
		return list;
	}

	public void addPdsc(Pdsc pdsc) {
		pdscList.add(pdsc);
	}

	/**
	 * @return true when the local index is missing or its timestamp is older than the new index's
	 */
	public static boolean isOlderThan(String localFilePathName, String newFilePathName) {
		CmsisPackIndexFile localIndex = new CmsisPackIndexFile();
		CmsisPackIndexFile newIndex = new CmsisPackIndexFile();
		if (!localIndex.readFile(localFilePathName, 0)) {
			return true;
		}
		newIndex.readFile(newFilePathName, 0);
		return localIndex.timestamp.compareTo(newIndex.timestamp) < 0;
	}
}
