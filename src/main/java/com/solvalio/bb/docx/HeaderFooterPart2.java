/*
 * Represents a header or footer part of a Word package and serves as the DocumentContext for its
 * content. The constructor parses the XML through the subclass's readHeaderFooter, and
 * onDocumentRead then sorts the related parts into maps keyed by relationship id, so that picture,
 * hyperlink, embedded and chart lookups can be answered. getChildren builds the block list lazily
 * on its first call. Styles, settings, footnotes and custom XML are delegated to the owning
 * WordDocument2, so these need the parent to be set.
 */
package com.solvalio.bb.docx;

import com.solvalio.layout.StyledNode;
import com.solvalio.bb.elements.ElementContainerFactory;
import com.solvalio.bb.paragraph.ParagraphGroup;
import com.solvalio.bb.paragraph.Paragraph2;
import com.solvalio.bb.text.LineSpacing;
import com.solvalio.layout.ImageSource;
import com.solvalio.layout.ParagraphNode;
import com.solvalio.layout.Visibility;
import com.solvalio.office.OfficeException;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHdrFtr;
import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.ooxml.POIXMLException;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.xwpf.usermodel.XWPFHyperlink;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import org.apache.poi.xwpf.usermodel.XWPFRelation;
import com.solvalio.word.styles.StyleSheet2;
import com.solvalio.font2.Alignment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

public abstract class HeaderFooterPart2 extends POIXMLDocumentPart implements DocumentContext, StyledNode {
	protected CTHdrFtr headerFooter;
	/**
	 * This stays null until the first getChildren call; after that it holds either the built
	 * blocks or an empty list.
	 */
	protected List<ParagraphNode> blocks;
	protected Map<String, ImageSource> pictures = new HashMap<String, ImageSource>();
	protected WordDocument2 documentPart;
	/**
	 * Each header or footer has its own DocumentState instance, returned by getDocumentState.
	 */
	private DocumentState numbering = new DocumentState();
	protected Map<String, XWPFHyperlink> hyperlinks = new HashMap<String, XWPFHyperlink>();
	protected Map<String, RelationshipPart> shapes = new HashMap<String, RelationshipPart>();
	protected Map<String, ResourcePart> charts = new HashMap<String, ResourcePart>();
	/**
	 * Makes sure roundNumericValues runs at most once, whether it happens in the constructor or
	 * later in setParent.
	 */
	private boolean headerFooterInitialized = false;
	
	public HeaderFooterPart2(POIXMLDocumentPart parent, PackagePart part)
			throws StyleParseException {
		super(parent, part);
		// The parent may not yet be a WordDocument2 here; in that case the cast fails, and
		// setParent can supply the document later.
		documentPart = (WordDocument2) getParent();
        try {
			headerFooter = readHeaderFooter(getPackagePart().getInputStream());
			// Numeric values are rounded only when the owning document validates; otherwise the
			// flag stays false, so setParent can still round them.
			if (documentPart != null && documentPart.isValidating()) {
				Alignment.roundNumericValues(headerFooter);
				headerFooterInitialized = true;
			}
		} catch (XmlException e) {
			throw new StyleParseException("Failed to read Header/Footer object from Package part's input stream.");
		} catch (IOException e) {
			throw new StyleParseException("Failed to read Header/Footer object from Package part's input stream.");
		}
	}
	
	public WordDocument2 getDocumentPart() {
		return documentPart;
	}
	
	@Override
	protected void onDocumentRead() {
		readHyperlinks();
		List<POIXMLDocumentPart> rels = getRelations();
		for (POIXMLDocumentPart p: rels) {
			if (p instanceof XWPFPictureData) {
		        // Each related part is stored by its relationship id; related parts of any other
		        // type are ignored.
		        pictures.put(getRelationId(p), new PictureSection((XWPFPictureData) p, documentPart.getIndex(), documentPart.getFrame()));
			} else if (p instanceof RelationshipPart) {
				shapes.put(getRelationId(p), (RelationshipPart) p);
			} else if (p instanceof ResourcePart) {
				charts.put(getRelationId(p), (ResourcePart) p);
			}
		}
	}
	
	private void readHyperlinks() {
		try {
			// Hyperlinks are external relationships rather than document parts, so they are read
			// from the package relationships instead of getRelations.
			for (PackageRelationship pr: getPackagePart().getRelationshipsByType(XWPFRelation.HYPERLINK.getRelation())) {
				XWPFHyperlink hyperlink = new XWPFHyperlink(pr.getId(), pr.getTargetURI().toString());
				hyperlinks.put(hyperlink.getId(), hyperlink);
			}
		} catch (InvalidFormatException e) {
			throw new POIXMLException(e);
		}
	}
	
	@Override
	public List<ParagraphNode> getChildren() {
		if (blocks == null) {
			try {
				buildBlocks(headerFooter, documentPart.getStyleDefinitions(), this);
			} catch (OfficeException e) {
				e.printStackTrace();
				// The stored empty list stops later calls from retrying a build that failed.
				blocks = Collections.<ParagraphNode>emptyList();
			}
		}
		
		return blocks;
	}
	
	// Consecutive paragraphs with equal, non-zero tab settings are grouped together
	private void buildBlocks(CTHdrFtr headerFooter, StyleSheet2 styleDefs, DocumentContext parentStory) throws OfficeException {
		// buildContent runs before blocks is assigned, so if it throws, blocks is still null and
		// getChildren stores an empty list.
		Iterator<ParagraphNode> nodes = ContentBuilder.buildContent(headerFooter, styleDefs.getDefaultTableStyle(), parentStory, this,false).iterator();
		blocks = new ArrayList<ParagraphNode>();
		List<Paragraph2> tabGroup = null;
		Paragraph2 prev = null;
		while (nodes.hasNext()) {
			ParagraphNode block = nodes.next();
			if (block instanceof Paragraph2) {
				Paragraph2 p = (Paragraph2) block;
				
				LineSpacing tabs = p.getTabs();
				// Only paragraphs whose tab spacing has a non-zero value or minimum join a group;
				// any other paragraph ends the open group and is added on its own.
				if (tabs != null && (tabs.getValue() != 0 || tabs.getMinimum() != 0)) {
					// prev is updated only when a group starts, so each paragraph is compared with
					// the first paragraph of the current group. For example, paragraphs A and B
					// with equal tabs followed by C without tabs give Group(A, B) and then C.
					if (tabGroup == null || !prev.getTabs().sameAs(tabs)) {
						if (tabGroup != null && !tabGroup.isEmpty()) {
							blocks.add(new ParagraphGroup(tabGroup));
						}
						tabGroup = new ArrayList<Paragraph2>();
						// A single paragraph with tabs still becomes a ParagraphGroup of one when
						// the group is flushed.
						tabGroup.add(p);
						prev = p;
					} else {
						tabGroup.add(p);
					}
				} else {
					if (tabGroup != null && !tabGroup.isEmpty()) {
						blocks.add(new ParagraphGroup(tabGroup));
					}
					blocks.add(p);
					prev = null;
					tabGroup = null;
				}
			} else {
				// A non-paragraph block such as a table ends any open group, and the group is
				// added before that block so the order is kept.
				if (tabGroup != null && !tabGroup.isEmpty()) {
					blocks.add(new ParagraphGroup(tabGroup));
				}
				prev = null;
				tabGroup = null;
				blocks.add(block);
			}
		}
		// The loop adds a group only when the next block breaks it, so a group still open at the
		// end is added here.
		if (tabGroup != null && !tabGroup.isEmpty()) {
			blocks.add(new ParagraphGroup(tabGroup));
		}
	}
	
	protected abstract CTHdrFtr readHeaderFooter(InputStream input) throws XmlException, IOException;

	@Override
	public DocumentState getDocumentState() {
		return numbering;
	}
	
	@Override
	public ImageSource getPictureData(String relationshipId)
			throws WordDocument2.WordDocumentException {
		// Unlike the hyperlink, embedded and chart lookups, which return null, a missing picture
		// throws an exception.
		ImageSource pict = pictures.get(relationshipId);
		if (pict == null) {
			throw new WordDocument2.WordDocumentException("Relationship target not found");
		}
		return pict;
	}

	@Override
	public XWPFHyperlink getHyperlink(String relation) {
		return hyperlinks.get(relation);
	}

	@Override
	public StyleSheet2 getStyleDefinitions() {
		return documentPart.getStyleDefinitions();
	}

	protected void setParent(POIXMLDocumentPart parent) {
		if (parent instanceof WordDocument2) {
			documentPart = (WordDocument2) parent;
	        
			// setParent repeats the rounding that the constructor skips when no validating
			// document was available at that point.
			if (!headerFooterInitialized && documentPart != null && documentPart.isValidating()) {
				Alignment.roundNumericValues(headerFooter);
		        headerFooterInitialized = true;
			}
		}
	}

	@Override
	public ContentResolver getDataSourcePart() {
		return documentPart.getDataSourcePart();
	}

	@Override
	public XmlObject getCustomXml(String id) {
		return documentPart.getCustomXml(id);
	}

	@Override
	public String getGlossaryText(String name) {
		return documentPart.getGlossaryText(name);
	}

	@Override
	public RelationshipPart getEmbeddedPart(String relationshipId) {
		return shapes.get(relationshipId);
	}

	@Override
	public ResourcePart getOtherPart(String relationshipId) {
		return charts.get(relationshipId);
	}
	
	@Override
	public ElementContainerFactory getFootnotes() {
		return documentPart.getFootnotes();
	}
	@Override
	public Visibility getDocumentSettings() {
		return documentPart.getDocumentSettings();
	}
}
