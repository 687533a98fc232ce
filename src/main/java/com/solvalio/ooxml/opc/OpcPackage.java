/*
 * Opens an OOXML package with Apache POI's OPCPackage and hands out its main document part and
 * core-properties part as PackagePart wrappers. Every wrapper created here shares this object's
 * partCache. As a result, related parts reached through them are wrapped once for each POI part
 * and then reused. Failures while opening become SpreadsheetException.
 */
package com.solvalio.ooxml.opc;

import com.solvalio.SpreadsheetException;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageProperties;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.openxml4j.opc.PackageRelationshipCollection;
import com.solvalio.ooxml.packaging.DocumentPackage;
import com.solvalio.ooxml.packaging.PackagePart;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class OpcPackage implements DocumentPackage
{
	private OPCPackage opcPackage;
	/**
	 * Keyed by the POI part and passed to every OpcPackagePart, which fill it as they resolve
	 * related parts.
	 */
	private Map<org.apache.poi.openxml4j.opc.PackagePart, PackagePart> partCache = new HashMap<org.apache.poi.openxml4j.opc.PackagePart, PackagePart>();
	
	public OpcPackage(InputStream is) throws SpreadsheetException{
		try 
		{
			opcPackage = OPCPackage.open(is);
		} catch (InvalidFormatException e) 
		{
			throw new SpreadsheetException("Failed to open OPC pacakge", e);
		} catch (IOException e) 
		{
			throw new SpreadsheetException("Failed to open OPC pacakge", e);
		}
		
		if (opcPackage == null)
		{
			throw new SpreadsheetException("Failed to open OPC package");
		}
	}
	
	@Override
	public PackagePart getMainDocumentPart() throws SpreadsheetException
	{
		// Takes the first officeDocument relationship; a missing one becomes a
		// SpreadsheetException below.
		PackageRelationship officeDocumentRashipmNS = opcPackage.getRelationshipsByType(
				"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument").getRelationship(0);
		if (officeDocumentRashipmNS == null)
			throw new SpreadsheetException("OPC package has no main document relationship");
		org.apache.poi.openxml4j.opc.PackagePart partName = opcPackage.getPart(officeDocumentRashipmNS);
		// Each call builds a fresh wrapper that is not stored in partCache; only the related-part
		// lookups add entries.
		PackagePart p = new OpcPackagePart(partName, partCache);
		
		return p;
	}

	@Override
	public PackagePart getCorePropertiesPart() throws SpreadsheetException 
	{
		PackageRelationshipCollection coreRels = opcPackage.getRelationshipsByType("http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties");
		// Unlike the main part, a missing core-properties relationship is not an error: the size
		// is checked first and null is returned.
		PackageRelationship corePropertiesRel = coreRels.size() > 0 ? coreRels.getRelationship(0) : null;
		
		if (corePropertiesRel == null)
			return null;
		
		org.apache.poi.openxml4j.opc.PackagePart partName = opcPackage.getPart(corePropertiesRel);
		return new OpcPackagePart(partName, partCache);
	}


	/**
	 * The core properties (creator, title, subject, keywords) of the package, or null when they
	 * cannot be read.
	 */
	public PackageProperties getPackageProperties()
	{
		try {
			return opcPackage.getPackageProperties();
		} catch (InvalidFormatException e) {
			return null;
		}
	}
}
