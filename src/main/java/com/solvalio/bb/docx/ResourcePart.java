package com.solvalio.bb.docx;

import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.openxml4j.opc.PackagePart;

/**
 * A package part kept only as a raw resource, looked up by relationship id through getOtherPart.
 */
public class ResourcePart extends POIXMLDocumentPart {

	 /**
     *  Construct A ResourcePart from a package part
     *
     * @param pParent the part this part is related from
     * @param pPart the package part holding the data
     */
    public ResourcePart(POIXMLDocumentPart pParent,
            PackagePart pPart) {
        super(pParent, pPart);
    }
}
