package com.solvalio.bb.footnotes;

import com.solvalio.bb.docx.DocumentContext;
import com.solvalio.bb.elements.ElementContainer;
import com.solvalio.bb.paragraph.Paragraph2;
import com.solvalio.bb.table.model.TableFormat;
import com.solvalio.font2.XmlNamespaceScope;
import com.solvalio.xml.Attributes2;
import com.solvalio.layout.ParagraphNode;
import com.solvalio.layout.StyledNode;
import com.solvalio.office.OfficeException;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.apache.xmlbeans.XmlBeans;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * Holds the paragraphs of one footnote element. On the first getChildren call, each direct child
 * whose name ends in ":p" is serialized, reparsed as an XMLBeans CTP and wrapped in a Paragraph2
 * that receives this container, the style context and the table format. The list is built once and
 * cached in paragraphs, so later calls return the same list.
 */
public class FootnoteParagraphs implements ElementContainer, StyledNode {
	
	private List<ParagraphNode> paragraphs;
	private XmlNamespaceScope document;
	private DocumentContext fontStyles;
	private TableFormat settings;

	public FootnoteParagraphs(XmlNamespaceScope document, DocumentContext fontStyles, TableFormat settings) {
		this.document = document;
		this.fontStyles = fontStyles;
		this.settings = settings;
	}

	@Override
	public List<? extends ParagraphNode> getChildren() {
		if (paragraphs == null) {
			paragraphs = new ArrayList<ParagraphNode>();
			List<Attributes2> nodes = document.node.getChildren();
			for (Attributes2 p : nodes) {
				if (p.getName().endsWith(":p")) {
					XmlNamespaceScope body = new XmlNamespaceScope(p, document);
					// The paragraph is written whole, declaring the namespaces it inherits, so it
					// parses on its own.
					for (Map.Entry<String, String> ns : body.getInheritedOnlyNamespaces().entrySet())
						p.setAttribute("xmlns:" + ns.getKey(), ns.getValue());
					// The xmlns attributes were set on the shared node p itself, so they stay in
					// the tree after this call.
					String xml = p.toString();
					try {
						// parse the paragraph element as a CTP fragment
						XmlObject parse = XmlBeans.getContextTypeLoader().parse(xml.replace("<w:p ", "<xml-fragment ").replace("</w:p>", "</xml-fragment>"), CTP.type, null);
						if (parse instanceof CTP) {
							try {
								Paragraph2 paragraph = new Paragraph2(fontStyles, this, (CTP) parse, settings, false);
								paragraphs.add(paragraph);
							} catch (OfficeException e) {
								LicenseValidator.rethrowIfDev(new RuntimeException(e));
							}
						}
					} catch (XmlException e) {
						// A paragraph that fails to parse or to build is left out of the list,
						// once the error has gone to rethrowIfDev and that call returns.
						LicenseValidator.rethrowIfDev(new RuntimeException(e));
					}
				}
			}
		}

		return paragraphs;
	}

	@Override
	public Color getBackgroundColor() throws OfficeException {
		// Footnote content has no background colour.
		return null;
	}

}
