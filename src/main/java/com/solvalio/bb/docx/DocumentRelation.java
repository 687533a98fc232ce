package com.solvalio.bb.docx;

import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.ooxml.POIXMLRelation;
import org.apache.poi.xwpf.usermodel.XWPFRelation;

import java.util.HashMap;
import java.util.Map;

/**
 * The relations of a Word package that this reader looks at, each with the part class built for
 * it. Parts of the own classes have a (POIXMLDocumentPart parent, PackagePart part) constructor;
 * relations whose class is null are built by POI's own Word relations.
 */
public final class DocumentRelation extends POIXMLRelation {

	/**
	 * Declared before the constants because their constructors fill it; static fields initialise
	 * in textual order, so a later declaration would still be null when the constants are built.
	 */
	private static final Map<String, DocumentRelation> RELATIONS = new HashMap<String, DocumentRelation>();

	/**
	 * A null class keeps the relation out of RELATIONS, so findRelation returns null for it and
	 * POI's Word relation builds the part.
	 */
	public static final DocumentRelation STYLES = new DocumentRelation(XWPFRelation.STYLES, null);

	public static final DocumentRelation NUMBERING = new DocumentRelation(XWPFRelation.NUMBERING, null);

	/**
	 * Built as a HeaderFooterPart, which reads its part as a footer document; the document keeps
	 * these in its headerParts list and maps them by relation id to the footer content.
	 */
	public static final DocumentRelation HEADER = new DocumentRelation(XWPFRelation.FOOTER, HeaderFooterPart.class);

	/**
	 * Built as a HeaderPart, which reads its part as a header document (see HEADER).
	 */
	public static final DocumentRelation FOOTER = new DocumentRelation(XWPFRelation.HEADER, HeaderPart.class);

	public static final DocumentRelation SETTINGS = new DocumentRelation(XWPFRelation.SETTINGS, null);

	public static final DocumentRelation THEME = new DocumentRelation(XWPFRelation.THEME, null);

	/**
	 * The font table, read by FontTable2 and used as the document's ContentResolver.
	 */
	public static final DocumentRelation DATA_SOURCE = new DocumentRelation(XWPFRelation.FONT_TABLE, FontTable2.class);

	/**
	 * POI replaces the "#" in the default file name with the part index, e.g. oleObject1.bin.
	 */
	public static final DocumentRelation OLE_OBJECT = new DocumentRelation(
			"application/vnd.openxmlformats-officedocument.oleObject",
			"http://schemas.openxmlformats.org/officeDocument/2006/relationships/oleObject",
			"/word/embeddings/oleObject#.bin", RelationshipPart.class);

	public static final DocumentRelation PACKAGE = new DocumentRelation(
			"application/vnd.openxmlformats-officedocument.package",
			"http://schemas.openxmlformats.org/officeDocument/2006/relationships/package",
			"/word/embeddings/package#.bin", RelationshipPart.class);

	public static final DocumentRelation CHART = new DocumentRelation(
			XWPFRelation.CHART.getContentType(), XWPFRelation.CHART.getRelation(),
			XWPFRelation.CHART.getDefaultFileName(), ResourcePart.class);

	private final Class<? extends POIXMLDocumentPart> relationClass;

	private DocumentRelation(POIXMLRelation base, Class<? extends POIXMLDocumentPart> cls) {
		this(base.getContentType(), base.getRelation(), base.getDefaultFileName(), cls);
	}

	private DocumentRelation(String type, String rel, String defaultName, Class<? extends POIXMLDocumentPart> cls) {
		super(type, rel, defaultName);
		relationClass = cls;
		// Only relations with their own class are registered; a second relation with the same type
		// would replace the first in the map.
		if (cls != null) {
			RELATIONS.put(rel, this);
		}
	}

	/**
	 * The part class built for this relation, or null when POI's own Word relation builds it.
	 */
	public Class<? extends POIXMLDocumentPart> getRelationClass() {
		return relationClass;
	}

	/**
	 * The relation with its own part class for the given relationship type, or null.
	 */
	public static DocumentRelation findRelation(String rel) {
		// The key is the relationship type URI, not the content type.
		return RELATIONS.get(rel);
	}
}
