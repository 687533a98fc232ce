/*
 * Declares lookups by resource id for a name, type, path and FontDescriptor, and a string list for
 * an XPath.
 */
package com.solvalio.bb.docx;

import java.util.List;

import com.solvalio.font2.FontDescriptor;

public interface ContentResolver {

	String resolveName(String resourceId);

	String resolveType(String resourceId);

	String resolvePath(String resourceId);

	List<String> listValues(String xPath);

	FontDescriptor resolveResource(String resourceId);

}
