/*
 * Builds a namespace from a collection of nodes by casting each to XmpPropertyDefinition,
 * converting it with toProperty and adding it to the inherited properties; addProperties later
 * adds more the same way.
 */
package com.solvalio.tb.xmp.schema;

import com.solvalio.tb.xmp.model.XmpNode;
import com.solvalio.tb.xmp.model.typed.XmpPropertyDefinition;
import java.util.Collection;

public class ArraySchema extends PdfxIdNamespace {

	public ArraySchema(String namespaceUri, Collection<XmpNode> xmpNodeDefinitions) {
		super(namespaceUri);
		for(XmpPropertyDefinition def : (Collection<XmpPropertyDefinition>) (Collection) xmpNodeDefinitions) {
			properties.addProperty(def.toProperty());
		}
	}

	public void addProperties(Collection<XmpNode> xmpNodeDefinitions) {
		for(XmpPropertyDefinition def : (Collection<XmpPropertyDefinition>) (Collection) xmpNodeDefinitions) {
			properties.addProperty(def.toProperty());
		}
		
	}

}
