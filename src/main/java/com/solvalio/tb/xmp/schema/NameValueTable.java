package com.solvalio.tb.xmp.schema;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Static lookup from a type name to its type-name string, built once from
 * PdfaSchemaRegistry.getSchemas().
 */
public class NameValueTable {
	private static final Map<String, String> table = buildTable();
	private static Map<String, String> buildTable() {
		Map<String, String> ret = new HashMap<String, String>();
		// The raw cast is unchecked. An element that is not an XmpSchema fails with
		// ClassCastException inside the loop, not at this line.
		Collection<XmpSchema> propertyDefinitions = (Collection<XmpSchema>) (Collection) PdfaSchemaRegistry.getSchemas();
		for(XmpSchema pd : propertyDefinitions) {
			String name = pd.getPrefix();
			// Names must be unique and non-null. Any violation aborts class initialization, so the
			// first use of the class fails with ExceptionInInitializerError.
			if(pd.getUri() == null || name == null || ret.containsKey(name)) {
				throw new RuntimeException("Programmer Malfunction");
			}
			ret.put(pd.getPrefix(), pd.getUri());
		}
		return ret;
	}
	public static Map<String, String> getTable() {
		// Read-only view of the shared table. Attempts to modify it throw
		// UnsupportedOperationException.
		return Collections.unmodifiableMap(table);
	}
}
