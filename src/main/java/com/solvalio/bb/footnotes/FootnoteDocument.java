/*
 * Reads a footnotes XML part into an Attributes2 tree and, on request, finds the child footnote
 * element whose id attribute equals a key, ignoring case. It wraps that element in a
 * FootnoteParagraphs container. The style context and table format given to the constructor are
 * passed unchanged to each container, which shares the parsed tree through a child
 * XmlNamespaceScope.
 */
package com.solvalio.bb.footnotes;

import com.solvalio.bb.docx.DocumentContext;
import com.solvalio.bb.elements.ElementContainer;
import com.solvalio.bb.elements.ElementContainerFactory;
import com.solvalio.bb.table.model.TableFormat;
import com.solvalio.font2.XmlNamespaceScope;
import com.solvalio.xml.Attributes2;
import com.solvalio.xml.XmlParseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

public class FootnoteDocument implements ElementContainerFactory {

	XmlNamespaceScope document;
	private DocumentContext styles;
	private TableFormat settings;

	public FootnoteDocument(InputStream inputStream, DocumentContext styles, TableFormat settings) throws XmlParseException, IOException {
	    Attributes2 doc = new Attributes2();
	    doc.read(inputStream);
		document = new XmlNamespaceScope(doc);
		this.styles = styles;
		this.settings = settings;
	}
	
	
	@Override
	public ElementContainer getContainer(String key) {
		// Only direct children of the root are scanned. Each match builds a new
		// FootnoteParagraphs, and null is returned when none matches.
		for (Attributes2 n : document.node.getChildren()) {
				if (matchesFootnote(n, key)) {
					return new FootnoteParagraphs(new XmlNamespaceScope(n, document), styles, settings);
				}
		}
		return null;
	}

	
	// only the first attribute ending in ":id" is compared
	private boolean matchesFootnote(Attributes2 n, String key) {
		if (n.getName().endsWith(":footnote")) {
			Enumeration<String> names = n.getAttributeNames();
			while (names.hasMoreElements()) {
				String a = names.nextElement();
				if (a.endsWith(":id")) {
					Object o2 = n.getAttribute(a);
					if (o2 instanceof String) {
						if (((String) o2).equalsIgnoreCase(key)) {
							return true;
						}
					}
					return false;
				}
			}
		}
		return false;		
	}
}
