package com.solvalio.bb.docx;

import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.openxml4j.opc.PackagePart;

/**
 * Generic document part that keeps only its package part and parent.
 */
public class RelationshipPart extends POIXMLDocumentPart {

	public RelationshipPart(POIXMLDocumentPart parent, PackagePart part) {
		super(parent, part);
	}
}
