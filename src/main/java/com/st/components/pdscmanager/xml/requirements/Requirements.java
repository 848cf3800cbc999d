/*
 * Reads a pdsc requirements element into lists of Package, Compiler and Language objects, lets
 * callers add to or replace those lists, and rebuilds the element from them. The constructor walks
 * two levels of children. addNode writes one group element per non-empty list, always in the order
 * packages, compilers, languages.
 */
package com.st.components.pdscmanager.xml.requirements;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** pdsc &lt;requirements&gt; with its &lt;packages&gt;, &lt;compilers&gt; and &lt;languages&gt;. */
public class Requirements {

	private List<Package> packagesList = new ArrayList<Package>();
	private List<Compiler> compilersList = new ArrayList<Compiler>();
	private List<Language> languagesList = new ArrayList<Language>();

	public Requirements() {}

	/**
	 * Each key joins the group name and the child name, so only a package under packages, a
	 * compiler under compilers or a language under languages is collected; a package directly
	 * under languages gives "languages/package" and is dropped, as is a text node giving
	 * "packages/#text".
	 */
	public Requirements(Node node) {
		NodeList groupList = node.getChildNodes();
		for (int group = 0; group < groupList.getLength(); group++) {
			NodeList subNodeList = groupList.item(group).getChildNodes();
			for (int count = 0; count < subNodeList.getLength(); count++) {
				Node subNode = subNodeList.item(count);
				switch (groupList.item(group).getNodeName() + "/" + subNode.getNodeName()) {
				case "packages/package":
					packagesList.add(new Package(subNode));
					break;
				case "compilers/compiler":
					compilersList.add(new Compiler(subNode));
					break;
				case "languages/language":
					languagesList.add(new Language(subNode));
					break;
				default:
					break;
				}
			}
		}
	}

	public List<Package> getPackagesList() {
		return packagesList;
	}

	public void addToPackageList(Package pack) {
		packagesList.add(pack);
	}

	/**
	 * Stores the caller's list reference itself, so later changes the caller makes to that list
	 * show here and in addNode; the same holds for the other two setters.
	 */
	public void setPackageList(List<Package> packageList) {
		packagesList = packageList;
	}

	public List<Language> getLanguagesList() {
		return languagesList;
	}

	public void addToLanguageList(Language language) {
		languagesList.add(language);
	}

	public void setLanguageList(List<Language> languageList) {
		languagesList = languageList;
	}

	public List<Compiler> getCompilersList() {
		return compilersList;
	}

	public void addToCompilerList(Compiler compiler) {
		compilersList.add(compiler);
	}

	public void setCompilerList(List<Compiler> compilerList) {
		compilersList = compilerList;
	}

	/** @return the &lt;requirements&gt; element, null when there is no requirement */
	public Node addNode(Document document) {
		// Gives null instead of an empty requirements element when all three lists are empty.
		if (packagesList.isEmpty() && compilersList.isEmpty() && languagesList.isEmpty()) {
			return null;
		}
		Element element = document.createElement("requirements");
		if (!packagesList.isEmpty()) {
			Element group = document.createElement("packages");
			for (Package pack : packagesList) group.appendChild(pack.addNode(document));
			element.appendChild(group);
		}
		if (!compilersList.isEmpty()) {
			Element group = document.createElement("compilers");
			for (Compiler compiler : compilersList) group.appendChild(compiler.addNode(document));
			element.appendChild(group);
		}
		if (!languagesList.isEmpty()) {
			Element group = document.createElement("languages");
			for (Language language : languagesList) group.appendChild(language.addNode(document));
			element.appendChild(group);
		}
		return element;
	}
}
