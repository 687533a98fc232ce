/*
 * Wraps a POI package part as a PackagePart and forwards its stream and relationship lookups to
 * it. Related parts are resolved through POI and memoised in the map shared with the owning
 * OpcPackage, so repeated lookups of the same target return the same wrapper. getRelatedPart turns
 * POI format errors into IllegalArgumentException, while getFirstRelatedPart prints them and
 * returns null.
 */
package com.solvalio.ooxml.opc;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.openxml4j.opc.PackageRelationshipCollection;
import com.solvalio.ooxml.packaging.PackagePart;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class OpcPackagePart implements PackagePart
{
	private org.apache.poi.openxml4j.opc.PackagePart partName;
	private Map<org.apache.poi.openxml4j.opc.PackagePart, PackagePart> partCache;
	
	/**
	 * Package-private, so wrappers are created only in this package; the cache map is held, not
	 * copied.
	 */
	OpcPackagePart(org.apache.poi.openxml4j.opc.PackagePart partName, Map<org.apache.poi.openxml4j.opc.PackagePart, PackagePart> partCache)
	{
		this.partName = partName;
		this.partCache = partCache;
	}
	
	@Override
	public InputStream getInputStream() throws IOException
	{
		return partName.getInputStream();
	}

	@Override
	public PackagePart getRelatedPart(String relName)
	{
		// Here relName is a relationship id, whereas getFirstRelatedPart looks relationships up by
		// type.
		PackageRelationship r = partName.getRelationship(relName);
		org.apache.poi.openxml4j.opc.PackagePart relatedPartName;
		try {
			relatedPartName = partName.getRelatedPart(r);
		} catch (InvalidFormatException e) {
			throw new IllegalArgumentException(e);
		}
		PackagePart p = partCache.get(relatedPartName);
		if (p == null)
		{
			p = new OpcPackagePart(relatedPartName, partCache);
			partCache.put(relatedPartName, p);
		}
		return p;
	}

	@Override
	public PackagePart getFirstRelatedPart(String relName)
	{
		try {
			PackageRelationshipCollection officeDocumentRashipmNS = partName.getRelationshipsByType(relName);
			// When no relationship of that type exists, null is returned instead of an error.
			if (officeDocumentRashipmNS.size() <= 0)
				return null;
			PackageRelationship r = officeDocumentRashipmNS.getRelationship(0);
			org.apache.poi.openxml4j.opc.PackagePart relatedPartName = partName.getRelatedPart(r);
			PackagePart p = partCache.get(relatedPartName);
			if (p == null)
			{
				p = new OpcPackagePart(relatedPartName, partCache);
				partCache.put(relatedPartName, p);
			}
			return p;
		} catch (InvalidFormatException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public org.apache.poi.openxml4j.opc.PackagePart getPartName()
	{
		return partName;
	}

	@Override
	public PackageRelationship getRelationship(String relName) 
	{
		return partName.getRelationship(relName);
	}

}
