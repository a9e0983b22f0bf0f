/*
 * One node of the parsed tree, holding its names, namespace, directly contained text, attributes
 * and children in document order. The child list is created on the first addSubElement, and
 * lookups return an empty list or null while there are no children. Name lookups compare against
 * getElementName, the local or prefix-stripped name, never against qualifiedName.
 */
package sinfo.common.fastxml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sinfo.common.util.StringUtil;

public class XmlElement {
	private String elementName;

	private String namespaceURI;

	private String qualifiedName;

	private List<XmlElement> subElements;

	private String text;

	private Map<String, String> attributes = new HashMap<String, String>();

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public String getNamespaceURI() {
		return namespaceURI;
	}

	public void setNamespaceURI(String namespaceURI) {
		this.namespaceURI = namespaceURI;
	}

	public String getQualifiedName() {
		return qualifiedName;
	}

	public void setQualifiedName(String qName) {
		this.qualifiedName = qName;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Returns an immutable empty list when there are no children; otherwise it returns the live
	 * list, so adding through it changes the tree.
	 */
	public List<XmlElement> getSubElements() {
		if (subElements == null) {
			return Collections.emptyList();
		}
		return subElements;
	}

	public void addSubElement(XmlElement subEle) {
		if (subElements == null) {
			subElements = new ArrayList<XmlElement>();
		}
		subElements.add(subEle);
	}

	/**
	 * Builds a new list on each call; every child's getElementName() is dereferenced, so each
	 * child needs a non-null name.
	 */
	public List<XmlElement> getSubELementsWithName(String dataName) {
		List<XmlElement> list = new ArrayList<XmlElement>();
		if (subElements == null) {
			return list;
		}

		for (XmlElement subEle : subElements) {
			if (subEle.getElementName().equals(dataName)) {
				list.add(subEle);
			}
		}
		return list;
	}

	/**
	 * Results follow child order, not argument order, and a child appears once even if its name is
	 * passed twice; with no names the result is empty.
	 */
	public List<XmlElement> getSubElementsWithNames(String... dataNames) {
		List<XmlElement> list = new ArrayList<XmlElement>();
		if (subElements == null) {
			return list;
		}

		for (XmlElement subEle : subElements) {
			String eleName = subEle.getElementName();
			int pos = -1;
			for (int i = 0; i < dataNames.length; i++) {
				if (eleName.equals(dataNames[i])) {
					pos = i;
					break;
				}
			}
			if (pos >= 0) {
				list.add(subEle);
			}
		}
		return list;
	}

	public XmlElement getFirstSubElementWithName(String dataName) {
		if (subElements == null) {
			return null;
		}

		for (XmlElement subEle : subElements) {
			if (subEle.getElementName().equals(dataName)) {
				return subEle;
			}
		}
		return null;
	}

	/**
	 * A child matches only if both its name and its namespace URI agree, with the URIs compared
	 * through StringUtil.equals.
	 */
	public List<XmlElement> getSubELementsWithNameInNamespace(String dataName, String namespaceURI) {
		List<XmlElement> list = new ArrayList<XmlElement>();
		if (subElements == null) {
			return list;
		}

		for (XmlElement subEle : subElements) {
			if (subEle.getElementName().equals(dataName)
					&& StringUtil.equals(subEle.getNamespaceURI(), namespaceURI)) {
				list.add(subEle);
			}
		}
		return list;
	}

	public XmlElement getFirstSubELementWithNameInNamespace(String dataName, String namespaceURI) {
		if (subElements == null) {
			return null;
		}
		for (XmlElement subEle : subElements) {
			if (subEle.getElementName().equals(dataName)
					&& StringUtil.equals(subEle.getNamespaceURI(), namespaceURI)) {
				return subEle;
			}
		}
		return null;
	}

	/**
	 * Setting a name that already exists replaces its value.
	 */
	public void setAttribute(String attrName, String attribute) {
		attributes.put(attrName, attribute);
	}

	public String getAttribute(String attrName) {
		return attributes.get(attrName);
	}

	public boolean hasAttribute(String attrName) {
		return attributes.containsKey(attrName);
	}

	/**
	 * Live key-set view of the HashMap in no fixed order; removing a name from it removes the
	 * attribute.
	 */
	public Set<String> getAllAttributeNames() {
		return attributes.keySet();
	}
}
