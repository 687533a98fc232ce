/*
 * Abstracts one package part: its content stream, relationship lookups by name, its related parts,
 * and the underlying POI part.
 */
package com.solvalio.ooxml.packaging;

import org.apache.poi.openxml4j.opc.PackageRelationship;

import java.io.IOException;
import java.io.InputStream;

public interface PackagePart
{
	InputStream getInputStream() throws IOException;
	PackagePart getRelatedPart(String relName);
	PackageRelationship getRelationship(String relName);
	PackagePart getFirstRelatedPart(String relName);
	org.apache.poi.openxml4j.opc.PackagePart getPartName();
}
