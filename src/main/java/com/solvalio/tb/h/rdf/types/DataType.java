/*
 * Base for XMP value types: each carries a fixed name and parses a DOM node into an XmpNode,
 * reporting malformed input through the nested TypeException.
 */
package com.solvalio.tb.h.rdf.types;

import com.solvalio.tb.h.rdf.XmpMetadata.XmpException;
import com.solvalio.tb.xmp.model.XmpNode;

import org.w3c.dom.Node;

abstract public class DataType {

	public static class TypeException extends java.lang.Exception {
		public TypeException(String msg) {
			super(msg);
		}
	}

	private final String name;

	protected DataType(String name) {
		this.name = name;
	}

	abstract public XmpNode parse(Node nodeVal, TypeManager typeManager) throws TypeException, XmpException;

	public final String getName() {
		return name;
	}

}
