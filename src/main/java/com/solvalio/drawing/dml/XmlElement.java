/*
 * Wraps an Attributes2 node and resolves namespaced names through xmlns declarations on the node
 * and its ancestors, reached by the parent link. Children are wrapped on demand with this node as
 * parent, so lookups can climb the chain. The map built in loadPrefixes goes from namespace URI to
 * declared prefix. toBytes and parseDocument serialise a subtree and re-add every inherited
 * declaration, so it parses on its own as a namespace-aware DOM.
 */
package com.solvalio.drawing.dml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.solvalio.xml.Attributes2;
import com.solvalio.util.LicenseValidator;

public class XmlElement {

	private Attributes2 element;
	/**
	 * Keyed by namespace URI, with the declared prefix as value, filled only from this node's own
	 * xmlns attributes.
	 */
	private Map<String, String> prefixes = new HashMap<String, String>();
	private XmlElement parent = null;
	
	public XmlElement(Attributes2 element) {
		this.element = element;
		loadPrefixes();
	}
	
	public XmlElement(Attributes2 element, XmlElement parent) {
		this(element);
		this.parent = parent;
	}
	
	/**
	 * Given a namespace URI, it returns the nearest declared prefix. It checks this node first and
	 * then the ancestors, so an inner declaration shadows an outer one.
	 */
	private String resolveUri(String prefix) {
		String uri = prefixes.get(prefix);
		if (uri == null && parent != null) {
			uri = parent.resolveUri(prefix);
		}
		
		return uri;
	}
	
	
	
	private void loadPrefixes() {
		Enumeration e = element.attributeNames();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			String[] parts = name.split(":"); //$NON-NLS-1$
			if (parts.length == 2 && "xmlns".equals(parts[0])) { //$NON-NLS-1$
				String uri = element.getAttribute(name);
				// Only prefixed declarations such as xmlns:a are kept; a default xmlns with no
				// colon splits into one part and is ignored.
				prefixes.put(uri, parts[1]);
			}
		}
	}
	
	public String getNamespacedText(String namespace, String localName) {
		String uri = resolveUri(namespace);
		if (uri == null) {
			return null;
		}
		
		// Attributes are matched by their literal qualified name, so the prefix actually used in
		// the source must be one declared for that URI.
		return element.getAttribute(uri + ":" + localName); //$NON-NLS-1$
	}
	
	public List<XmlElement> getChildren(String namespace, String localName) {
		List<XmlElement> list = new ArrayList<XmlElement>();
		String uri = resolveUri(namespace);
		if (uri != null) {
			for (Attributes2 e : element.getChildrenByName(uri + ":" + localName)) {  //$NON-NLS-1$
				list.add(new XmlElement(e, this));
			}
		} else {
			for (Attributes2 e : element.getChildrenByLocalName(localName)) { 
				XmlElement el = new XmlElement(e, this);
				String namespaceUri = el.resolveUri(namespace);
				if (e.getName().equals(namespaceUri + ":" + localName)) { //$NON-NLS-1$
					list.add(el);
				}
			}
		}
		
		return list;
	}
	
	public String getAttribute(String name) {
		return element.getAttribute(name);
	}
	
	public List<XmlElement> getChildren() {
		List<XmlElement> list = new ArrayList<XmlElement>();
		for (Attributes2 e : element.getChildren()) {
			list.add(new XmlElement(e, this));
		}
		
		return list;
	}

	public String getLocalName() {
		String s = element.getName();
		int i = s.indexOf(':');
		if (i >= 0) {
			return s.substring(i + 1);
		}
		return s;
	}

	public Attributes2 getElement() {
		return element;
	}
	
	public byte[] toBytes(String namespace) {
		// Ancestors are merged first and this node last, so the nearest declaration of a URI wins.
		Map<String, String> prefixes = collectPrefixes();
		Attributes2 e = new Attributes2();
		e.parseText(element.toString());
		for (String uri : prefixes.keySet()) {
			String prefix = prefixes.get(uri);
			e.setAttribute("xmlns:" + prefix, uri); //$NON-NLS-1$
		}
		
		String localName = e.getLocalName();
		String prefix = prefixes.get(namespace);
		// The root is renamed to the prefix bound to the given namespace, replacing whatever
		// prefix it had.
		e.setName(prefix + ':' + localName);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			e.write(bos, false);
			e.toString(); // return value unused
			return bos.toByteArray();
		} catch (IOException e1) {
			// If rethrowIfDev returns, the caller gets null bytes.
			LicenseValidator.rethrowIfDev(new RuntimeException(e1));
			return null;
		}
	}
	
	private Map<String, String> collectPrefixes() {
		Map<String, String> result = null;
		if (parent != null) {
			result = parent.collectPrefixes();
		} else {
			result = new HashMap<String, String>();
		}
		// putAll runs after the parent's map is fetched, so this node's entries override inherited
		// ones for the same URI.
		result.putAll(prefixes);
		return result;
	}

	public Document parseDocument(String namespace) {
		byte[] data = this.toBytes(namespace);
		
		Document document = null;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		ByteArrayInputStream is = new ByteArrayInputStream(data);
		
		try {
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			InputSource doc = new InputSource();
			doc.setByteStream(is);
			doc.setEncoding("UTF-8"); //$NON-NLS-1$
			// Every external entity resolves to empty input, so parsing never fetches DTDs or
			// other external resources.
			docBuilder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
					return new InputSource(new StringReader("")); //$NON-NLS-1$
				}
			});
			// A parse failure leaves document null; PresentationReader checks for that before
			// unmarshalling.
			document = docBuilder.parse(doc);
		} catch (ParserConfigurationException | SAXException | IOException e) {
		}
		
		return document;
	}
	
	public void setNamespacedText(String namespace, String localName) {
		String point = resolveUri(namespace);
		// This renames the wrapped node in place, so the change is seen by every holder of the
		// same Attributes2.
		element.setName(point + ':' + localName);
	}
}
