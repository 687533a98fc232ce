/*
 * Builds POI document parts for a Word package, checking this package's own DocumentRelation table
 * before POI's Word relations. getDescriptor resolves a relationship type against both tables.
 * createDocumentPart builds parts read from an existing package by calling a relation class's
 * (parent, part) constructor through reflection. newDocumentPart creates new empty parts through a
 * no-argument constructor. All callers share a single instance obtained from getInstance.
 */
package com.solvalio.bb.docx;

import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.ooxml.POIXMLException;
import org.apache.poi.ooxml.POIXMLFactory;
import org.apache.poi.ooxml.POIXMLRelation;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.xwpf.usermodel.XWPFRelation;

public class DocumentPartFactory extends POIXMLFactory {

	/**
	 * One instance is created eagerly when the class loads, and getInstance returns it to every
	 * caller.
	 */
	private final static DocumentPartFactory INSTANCE = new DocumentPartFactory();
	
	public static DocumentPartFactory getInstance () {
		return INSTANCE;
	}

    @Override
    protected POIXMLRelation getDescriptor(String relationshipType) {
        // A type that DocumentRelation knows overrides POI's Word relation for the same type; only
        // types unknown there are looked up in XWPFRelation.
        POIXMLRelation descriptor = DocumentRelation.findRelation(relationshipType);
        return descriptor != null ? descriptor : XWPFRelation.getInstance(relationshipType);
    }

    @Override
    public POIXMLDocumentPart createDocumentPart(POIXMLDocumentPart parent, PackagePart part) {
        // Relations with a class of their own are built here; the others go to POI's Word
        // relations, and an unknown relation type becomes a plain POIXMLDocumentPart.
        PackageRelationship rel = getPackageRelationship(parent, part);
        DocumentRelation descriptor = DocumentRelation.findRelation(rel.getRelationshipType());
        if(descriptor == null || descriptor.getRelationClass() == null){
            return super.createDocumentPart(parent, part);
        } else {
            try {
                // The relation class must declare a (POIXMLDocumentPart, PackagePart)
                // constructor; any reflection failure is rethrown as POIXMLException.
                java.lang.reflect.Constructor<? extends POIXMLDocumentPart> constructor =
                descriptor.getRelationClass().getDeclaredConstructor(POIXMLDocumentPart.class, PackagePart.class);
                return constructor.newInstance(parent, part);
            } catch (Exception e){
                throw new POIXMLException(e);
            }
        }
    }

	/**
	 * Expects a DocumentRelation whose class declares a no-argument constructor; a descriptor of
	 * another kind fails the cast inside the try, and that failure, like any reflection error, is
	 * rethrown as POIXMLException.
	 */
	@Override
	public POIXMLDocumentPart newDocumentPart(POIXMLRelation descriptor) {
        try {
	        java.lang.reflect.Constructor<? extends POIXMLDocumentPart> constructor =
	        ((DocumentRelation) descriptor).getRelationClass().getDeclaredConstructor();
            return constructor.newInstance();
        } catch (Exception e){
            throw new POIXMLException(e);
        }
	}
}
