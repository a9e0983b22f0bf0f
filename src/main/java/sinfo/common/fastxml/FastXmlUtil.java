/*
 * Parses XML with a SAX parser into a light XmlDocument/XmlElement tree. Each fastLoadXmlStream
 * overload sets namespace handling and turns off external entities, then drives a new
 * FastSimpleSaxHandler. The handler keeps a stack of open elements: it attaches each new element
 * to the one on top, or makes it the root, and gathers character data until the matching end tag.
 * Configuration, parse and I/O failures, including parser warnings, are rethrown as a
 * SystemException with ComponentCode_Global and ERR_UNKNOWN.
 */
package sinfo.common.fastxml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

import sinfo.common.exceptions.CommonErrors;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StringUtil;

public class FastXmlUtil {
	public static XmlElement getRootElement(XmlDocument xmlDoc) {
		return xmlDoc.getRootElement();
	}

	public static String getTextContents(XmlElement xmlEle) {
		return xmlEle.getText();
	}

	/**
	 * The document is built during sp.parse; on any failure an exception is thrown and the partly
	 * built tree is dropped.
	 */
	public static XmlDocument fastLoadXmlStream(InputStream in, boolean namespaceAware) throws SystemException {
		SAXParserFactory spf = null;

		spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(namespaceAware);
		FastSimpleSaxHandler simpleHandler = new FastSimpleSaxHandler();

		try {
			// With namespaces off, prefixed names come only as qName, and namespace-prefixes keeps
			// xmlns declarations as ordinary attributes; with namespaces on, local names and URIs
			// are reported and xmlns attributes are left out.
			if (!namespaceAware) {
				spf.setFeature("http://xml.org/sax/features/namespaces", false);
				spf.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
			} else {
				spf.setFeature("http://xml.org/sax/features/namespaces", true);
				spf.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
			}
			// do not resolve external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser sp = spf.newSAXParser();
			sp.parse(in, simpleHandler);
		} catch (ParserConfigurationException e) {
			throw new SystemException(CommonErrors.ComponentCode_Global, CommonErrors.SystemErrorDomain,
					CommonErrors.ERR_UNKNOWN, e.getLocalizedMessage(), e);
		} catch (SAXException e) {
			throw new SystemException(CommonErrors.ComponentCode_Global, CommonErrors.SystemErrorDomain,
					CommonErrors.ERR_UNKNOWN, e.getLocalizedMessage(), e);
		} catch (IOException e) {
			throw new SystemException(CommonErrors.ComponentCode_Global, CommonErrors.SystemErrorDomain,
					CommonErrors.ERR_UNKNOWN, e.getLocalizedMessage(), e);
		}
		XmlDocument doc = simpleHandler.xmlDoc;
		return doc;
	}

	/**
	 * Behaves like the InputStream overload; an InputSource lets the caller also give a character
	 * stream, an encoding or a system id.
	 */
	public static XmlDocument fastLoadXmlStream(InputSource in, boolean namespaceAware) throws SystemException {
		SAXParserFactory spf = null;

		spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(namespaceAware);
		FastSimpleSaxHandler simpleHandler = new FastSimpleSaxHandler();

		try {
			if (!namespaceAware) {
				spf.setFeature("http://xml.org/sax/features/namespaces", false);
				spf.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
			} else {
				spf.setFeature("http://xml.org/sax/features/namespaces", true);
				spf.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
			}
			// do not resolve external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser sp = spf.newSAXParser();
			sp.parse(in, simpleHandler);
		} catch (ParserConfigurationException e) {
			throw new SystemException(CommonErrors.ComponentCode_Global, CommonErrors.SystemErrorDomain,
					CommonErrors.ERR_UNKNOWN, e.getLocalizedMessage(), e);
		} catch (SAXException e) {
			throw new SystemException(CommonErrors.ComponentCode_Global, CommonErrors.SystemErrorDomain,
					CommonErrors.ERR_UNKNOWN, e.getLocalizedMessage(), e);
		} catch (IOException e) {
			throw new SystemException(CommonErrors.ComponentCode_Global, CommonErrors.SystemErrorDomain,
					CommonErrors.ERR_UNKNOWN, e.getLocalizedMessage(), e);
		}
		XmlDocument doc = simpleHandler.xmlDoc;
		return doc;
	}
	/**
	 * Holds the state of a single parse: xmlDoc is created in startDocument, and the stack holds
	 * the chain of elements open at the current point.
	 */
	private static class FastSimpleSaxHandler extends DefaultHandler2 {
		private XmlDocument xmlDoc;

		/**
		 * Character data reported while no element is open; it is copied to the document text at
		 * endDocument, and that text stays null if there was none.
		 */
		private StringBuilder sbDocText;

		/**
		 * Pairs an open element with its text buffer, which is created only once that element
		 * receives characters.
		 */
		private static class ElementInfo {
			private XmlElement ele;
			private StringBuilder sbText;
		};

		private List<ElementInfo> stack = new ArrayList<ElementInfo>();

		public FastSimpleSaxHandler() {
		}

		@Override
		public void characters(char[] buf, int offset, int len) throws SAXException {
			// Text goes only to the innermost open element, and pieces split by child elements are
			// joined: <a>x<b>y</b>z</a> gives a the text "xz" and b the text "y". An element with
			// no character data keeps null text, not "".
			if (stack.isEmpty()) {
				if (sbDocText == null) {
					sbDocText = new StringBuilder();
				}
				sbDocText.append(buf, offset, len);
			} else {
				ElementInfo ei = stack.get(stack.size() - 1);
				if (ei.sbText == null) {
					ei.sbText = new StringBuilder();
				}
				ei.sbText.append(buf, offset, len);
			}
		}

		@Override
		public void endDocument() throws SAXException {
			if (sbDocText != null) {
				xmlDoc.setText(sbDocText.toString());
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// The guard keeps an unmatched end event from removing anything; popping makes the
			// parent the target for the text that follows.
			if (!stack.isEmpty()) {
				ElementInfo ei = stack.get(stack.size() - 1);
				if (ei.sbText != null) {
					ei.ele.setText(ei.sbText.toString());
				}
				stack.remove(stack.size() - 1);
			}
		}

		/**
		 * Delegates to the default handler, which does nothing, so whitespace the parser reports
		 * as ignorable is never stored.
		 */
		@Override
		public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
			super.ignorableWhitespace(ch, start, length);
		}

		@Override
		public void startDocument() {
			this.xmlDoc = new XmlDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			XmlElement ele = new XmlElement();

			// When localName is empty, as with namespaces off, the name falls back to qName with
			// its prefix cut: ns:item becomes item, while qualifiedName keeps ns:item.
			ele.setElementName(localName);
			ele.setNamespaceURI(uri);
			ele.setQualifiedName(qName);
			if (StringUtil.isEmptyIgnoreNull(localName)) {
				ele.setElementName(getUnqualifiedName(qName));
			}
			for (int i = 0; i < attributes.getLength(); i++) {
				String value = attributes.getValue(i);
				// The attribute-name fallback keeps the full qName, prefix included, and
				// attributes that end with the same name overwrite each other, so the last one
				// wins.
				String attrName = attributes.getLocalName(i);

				if (StringUtil.isEmptyIgnoreNull(attrName)) {
					attrName = attributes.getQName(i);
				}
				ele.setAttribute(attrName, value);
			}
			ElementInfo newEI = new ElementInfo();
			newEI.ele = ele;
			// The first element opened becomes the root; each later one is appended as the last
			// child of the innermost open element, which keeps document order.
			if (stack.isEmpty()) {
				xmlDoc.setRootElement(ele);
			} else {
				ElementInfo parent = stack.get(stack.size() - 1);
				parent.ele.addSubElement(ele);
			}
			stack.add(newEI);
		}

		/**
		 * Prints the position and message, then rethrows, ending the parse; fatalError also prints
		 * the stack trace.
		 */
		@Override
		public void error(SAXParseException e) throws SAXException {
			System.err.append("ERROR near line ").append(String.valueOf(e.getLineNumber()));
			System.err.append(", col ").append(String.valueOf(e.getColumnNumber()));
			System.err.append(": ").append(e.getLocalizedMessage());
			System.err.println();
			throw e;
		}

		@Override
		public void fatalError(SAXParseException e) throws SAXException {
			System.err.append("FATAL ERROR near line ").append(String.valueOf(e.getLineNumber()));
			System.err.append(", col ").append(String.valueOf(e.getColumnNumber()));
			System.err.append(": ").append(e.getLocalizedMessage());
			System.err.println();
			e.printStackTrace();
			throw e;
		}

		/**
		 * Rethrowing means even a warning aborts the parse and reaches the caller as a
		 * SystemException.
		 */
		@Override
		public void warning(SAXParseException e) throws SAXException {
			System.err.append("WARNING near line ").append(String.valueOf(e.getLineNumber()));
			System.err.append(", col ").append(String.valueOf(e.getColumnNumber()));
			System.err.append(": ").append(e.getLocalizedMessage());
			System.err.println();
			throw e;
		}
	};
	
    /**
     * Cuts at the first colon only, so a:b:c gives b:c; null gives "", and a name without a colon
     * is returned unchanged.
     */
    public static String getUnqualifiedName(String qualifiedName) {
        if (qualifiedName==null){
            return "";
        }
        int idx= qualifiedName.indexOf(':');
        if (idx>=0){
            return qualifiedName.substring(idx+1);
        }
        return qualifiedName;
   }
}
