package com.solvalio.ooxml.packaging;

import com.solvalio.ob.b.b.b.d.q_2;
import com.solvalio.ob.b.b.b.d.t;

import java.io.IOException;
import java.io.InputStream;

/**
 * Access to a package part's bytes and to the parts it relates to.
 */
public interface PackagePart
{
	InputStream getInputStream() throws IOException;
	PackagePart getRelatedPart(String relName);
	q_2 getRelationship(String relName);
	PackagePart getFirstRelatedPart(String relName);
	t getPartName();
}
