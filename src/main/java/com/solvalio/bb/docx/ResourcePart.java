package com.solvalio.bb.docx;

import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;

/**
 * A package part kept only as a raw resource, looked up by relationship id through getOtherPart.
 */
public class ResourcePart extends POIXMLDocumentPart {

	 /**
     *  Construct A ResourcePart from a package part
     *
     * @param pPart the package part holding the data
     * @param pRelationship the package relationship of the part
     */
    public ResourcePart(PackagePart pPart,
            PackageRelationship pRelationship) {
        super(pPart, pRelationship);
    }
}
