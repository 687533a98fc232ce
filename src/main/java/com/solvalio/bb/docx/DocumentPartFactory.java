package com.solvalio.bb.docx;

import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.ooxml.POIXMLException;
import org.apache.poi.ooxml.POIXMLFactory;
import org.apache.poi.ooxml.POIXMLRelation;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;

/**
 * Builds package parts by reflection from the relation type, using the single shared instance.
 */
public class DocumentPartFactory extends POIXMLFactory {

	private final static DocumentPartFactory INSTANCE = new DocumentPartFactory();
	
	public static DocumentPartFactory getInstance () {
		return INSTANCE;
	}

    @Override
    public POIXMLDocumentPart createDocumentPart(PackageRelationship rel, PackagePart part) {
        // An unknown relation type, or one with no class, becomes a plain POIXMLDocumentPart
        // instead of failing.
        POIXMLRelation descriptor = RelationTypes.findRelation(rel.getRelationshipType());
        if(descriptor == null || descriptor.getRelationClass() == null){
            return new POIXMLDocumentPart(part, rel);
        } else {
            try {
                // The relation class must declare a (PackagePart, PackageRelationship)
                // constructor; any reflection failure is rethrown as POIXMLException.
                java.lang.reflect.Constructor<? extends POIXMLDocumentPart> constructor =
                descriptor.getRelationClass().getDeclaredConstructor(PackagePart.class, PackageRelationship.class);
                return constructor.newInstance(part, rel);
            } catch (Exception e){
                throw new POIXMLException(e);
            }
        }
    }

	@Override
	public POIXMLDocumentPart newDocumentPart(POIXMLRelation descriptor) {
        try {
	        // Needs a no-argument constructor; a null descriptor or class also ends in
	        // POIXMLException.
	        java.lang.reflect.Constructor<? extends POIXMLDocumentPart> constructor =
	        descriptor.getRelationClass().getDeclaredConstructor();
            return constructor.newInstance();
        } catch (Exception e){
            throw new POIXMLException(e);
        }
	}
}
