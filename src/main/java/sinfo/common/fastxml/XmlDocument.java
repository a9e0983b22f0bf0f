/*
 * Result of a parse: the root element plus any character data reported outside all elements.
 */
package sinfo.common.fastxml;

public class XmlDocument {
	
	private XmlElement rootElement;

	private String text;

	public XmlElement getRootElement() {
		return rootElement;
	}

	public void setRootElement(XmlElement rootElement) {
		this.rootElement = rootElement;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
