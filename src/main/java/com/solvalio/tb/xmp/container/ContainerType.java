package com.solvalio.tb.xmp.container;

import java.util.List;

import org.w3c.dom.Node;

import com.solvalio.tb.h.rdf.XmpMetadata;
import com.solvalio.tb.xmp.model.XmpArray;
import com.solvalio.tb.xmp.model.XmpNode;
import com.solvalio.tb.h.rdf.types.DataType;
import com.solvalio.tb.h.rdf.types.TypeManager;

/**
 * Base for RDF container types: parse builds one XmpArray and fills it with items parsed by
 * itemType, while subclasses only choose how the container's children are walked.
 */
public abstract class ContainerType extends DataType{
	/**
	 * The type of the container's items.
	 */
	protected DataType itemType;
		
	/**
	 * Creates a container for the specified XMP data type.
	 * 
	 * @param itemType The template for all items in the container.
	 * @param name The name of this type.
	 */
	protected ContainerType(DataType itemType, String name) {
		super (name);
		this.itemType = itemType;
	}
	
	@Override
	public XmpNode parse(Node node, final TypeManager manager) throws TypeException, XmpMetadata.XmpException {
		XmpArray array = new XmpArray();
		final List<XmpNode> items = array.getItems();
		
		// Items are appended in the order parseItems visits them, so the array keeps the
		// container's order; an empty container yields an empty array.
		parseItems(node, new NodeHandler() {
			@Override
			public void visit(Node child) throws TypeException, XmpMetadata.XmpException {
				XmpNode xmpNode = itemType.parse(child, manager);
				items.add(xmpNode);
			}
		});
			
		return array;
	}
	
	/**
	 * Parses an RDF array's items.
	 * 
	 * @param node The RDF container containing the container's items.
	 * @param handler The actions to take upon encountering each item encapsulated in the RDF container.
	 */
	protected abstract void parseItems(Node node, NodeHandler handler) throws TypeException, XmpMetadata.XmpException;

}
