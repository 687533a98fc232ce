/*
 * Walks RDF array markup in a DOM tree. For a property node it finds the rdf:Seq, rdf:Bag or
 * rdf:Alt child and passes each rdf:li item to a NodeHandler, rejecting anything else that is not
 * blank text. Two helpers recognise whitespace-only text nodes and read a node's first text child.
 */
package com.solvalio.tb.h.rdf;

import com.solvalio.tb.h.rdf.XmpMetadata.XmpException;
import com.solvalio.tb.h.rdf.types.DataType.TypeException;
import com.solvalio.tb.xmp.container.NodeHandler;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Methods to parse RDF array objects
 */
public class RdfArrays {
	
	public static void parseSeq(Node node, NodeHandler handler) throws TypeException, XmpException {
		parseArray(node, "rdf:Seq", handler);
	}

	public static void parseBag(Node node, NodeHandler handler) throws TypeException, XmpException {
		parseArray(node, "rdf:Bag", handler);
	}

	public static void parseAlt(Node node, NodeHandler handler) throws TypeException, XmpException {
		parseArray(node, "rdf:Alt", handler);
	}
	
	/**
	 * True only for a #text node whose value is null or whitespace; element nodes and non-blank
	 * text give false.
	 */
	public static boolean isEmptyText(Node node) {
		if (node.getNodeName().equals("#text")) {
			if (node.getNodeValue() == null || node.getNodeValue().trim().length() == 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only the first non-blank child is examined. If it is the expected container, its rdf:li
	 * items are visited in order and the method returns. Any other non-blank child throws,
	 * including a container of a different kind. Example: an rdf:Bag passed to parseSeq fails.
	 * With no children, or only blank text, it throws the empty-node error.
	 */
	private static void parseArray(Node node, String type, NodeHandler handler) throws TypeException, XmpException {
		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); ++i) {
			Node cNode = nl.item(i);
			if (cNode.getNodeName().equals(type)) {
				NodeList kids = cNode.getChildNodes();
				for (int j = 0; j < kids.getLength(); ++j) {
					Node kidNode = kids.item(j);
					if (kidNode.getNodeName().equals("rdf:li")) {
						handler.visit(kidNode);
					} else if (!isEmptyText(kidNode)) {
						throw new TypeException("rdf array xml not valid or wrong type: " + type + " expected");
					}
				}
				return;
			} else if (!isEmptyText(cNode)) {
				throw new TypeException("rdf array xml not valid or wrong type: " + type + " expected");
			}
		}
		throw new TypeException("expected " + type + " array type but node is empty");
	}
	
	/**
	 * Returns the first #text child's value untrimmed, so it may be whitespace, or null when there
	 * is no text child.
	 */
	public static String getTextValue(Node node) {
		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); ++i) {
			Node cNode = nl.item(i);
			if (cNode.getNodeName().equals("#text")) {
				return cNode.getNodeValue();
			}
		}
		return null;
	}
}
