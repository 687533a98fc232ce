package com.solvalio.pdf.form.field;

import com.solvalio.xml.Attributes2;
import com.solvalio.pdf.annotation.XfaConverter;

import java.util.Vector;

/**
 * One node of the XFA data tree, built recursively from an XML element when constructed.
 */
public class FieldNode {
	/**
	 * The parent node
	 */
	private FieldNode parent;

	/**
	 * The list of child nodes.
	 */
	private Vector<FieldNode> children;

	/**
	 * The dictionary this node represents.
	 */
	private Attributes2 dict;
	
	/**
	 * The name of this node.
	 */
	private String name;
	
	/**
	 * The value if one exists.
	 */
	private String value;
	
	/**
	 * Whether this node has been matched.
	 */
	private boolean matched;
	
	/**
	 * Create a new field node given a dict and the
	 * parent node
	 * @param dict
	 * @param parent
	 */
	public FieldNode(Attributes2 dict, FieldNode parent) {
		this.parent = parent;
		children = createChildren(dict);
		
		this.dict = dict;
		
		name = dict.getName();
		value = dict.getValue();
	}

	private Vector<FieldNode> createChildren(Attributes2 fieldElement) {
		Vector<FieldNode> children = new Vector<FieldNode>();
		
		Vector childElements = fieldElement.getChildren();
		
		for (int i = 0; i < childElements.size(); ++i) {
			Attributes2 child = (Attributes2) childElements.get(i);
			FieldNode fieldChild = new FieldNode(child, this);
			children.add(fieldChild);
		}
		
		return children;
	}
	
	
	public Attributes2 getDict(){
		return dict;
	}
	
	/**
	 * Get the list of children resolved from the dict
	 * @return the child nodes
	 */
	public Vector<FieldNode> getChildren() {
		return children;
	}
	
	public String getName(){
		return name;
	}
	
	public String getValue(){
		return value;
	}
	
	public String getPath(){
		// Dotted path from the root, e.g. "form1.page.name"; unnamed nodes add an empty segment.
		StringBuffer buffer = new StringBuffer(parent != null ? parent.getPath() + "." : "");
		buffer.append(name != null ? name : "");
		
		return buffer.toString();
	}

	public boolean isRepeatable() {
		// A single child that looks like XFA content counts as the node's value rather than
		// repeating data.
		if(children.size() == 1 && XfaConverter.looksLikeXfa(children.get(0).getDict().toString())){
			return false;
		} else if(children.size() > 0) {
			// Any node with children counts as repeatable, which FieldBinder uses to match it only
			// to subforms.
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public String toString(){
		return getName() + " = " + getValue();
	}

	public FieldNode findChild(String path) {
		
		for(int i = 0; i < children.size(); ++i){
			FieldNode child = children.get(i);
			
			// Child name lookups ignore case and throw if a child has no name.
			if(child.getName().equalsIgnoreCase(path)){
				return child;
			}
		}
		
		return null;
	}

	public Vector<FieldNode> findChildren(String path) {
		Vector<FieldNode> matches = new Vector<FieldNode>();
		
		for(int i = 0; i < children.size(); ++i){
			FieldNode child = children.get(i);
			
			if(child.getName().equalsIgnoreCase(path)){
				matches.add(child);
			}
		}
		
		return matches;
	}

	public FieldNode getChild(int index) {
		return children.get(index);
	}
	
	public void setMatched(boolean matched){
		this.matched = matched;
	}
	
	public boolean isMatched(){
		return matched;
	}
}
