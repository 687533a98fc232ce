package com.solvalio.bb.docx;

import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;

/**
 * Generic document part that keeps only its package part and relationship.
 */
public class RelationshipPart extends POIXMLDocumentPart {

	public RelationshipPart(PackagePart part, PackageRelationship rel) {
		super(part, rel);
	}
}
