package com.solvalio.stats;

import com.solvalio.xml.Attributes2;

import java.util.List;

/**
 * The self-referencing type parameter lets children be held and returned as the concrete subclass
 * rather than as plain StatNode.
 */
public abstract class StatNode<T extends StatNode<T>> {
	
	/**
	 * The name of the node.
	 */
	private String name;

	/**
	 * The item count of the node.
	 */
	private int size;
	
	/**
	 * The nodes children.
	 */
	private List<T> children;
	
	/**
	 * Constructor accepting the name and item count of this node.
	 */
	public StatNode(String name, int size){
		this.name = name;
		this.size = size;
	}
	
	/**
	 * Constructor accepting the name and children of this node.
	 * The item count is the sum of the children's counts.
	 * @param children list of children to add.
	 */
	public StatNode(String name, List<T> children){
		this(name, 0);
		// The caller's list is stored as given, so later changes to it show through getChildren.
		this.children = children;
		// The count is summed once here, so later changes to the children or their counts are not
		// reflected unless setSize is called. The list must not be null.
		size = sumSizes(children);
	}
	
	/**
	 * Abstract method to be implemented by subclasses to provide the kind of this stat.
	 * @return Kind of this node.
	 */
	public abstract Attributes2 buildResultNode();
	
	/**
	 * Return the name of the node.
	 * @return Name of the node.
	 */
	public String getName(){
		return name;
	}

	/**
	 * Return the item count of the node.
	 * @return Item count of the node.
	 */
	public int getSize(){
		return size;
	}
	
	/**
	 * Set the item count of the node.
	 * @param s Item count of the node.
	 */
	public void setSize(int s){
		this.size = s;
	}
	
	/**
	 * Return the list of children.
	 * @return List of children.
	 */
	public List<T> getChildren(){
		return children;
	}
	
	/**
	 * Sum the item counts of a list of StatNodes.
	 * @param list List of StatNodes.
	 * @return Total item count of the list of StatNodes.
	 */
	private int sumSizes(List<T> list){
		int s = 0;
		for (StatNode<T> el : list){
			s += el.getSize();
		}
		return s;
	}
	
}
