package com.solvalio.pdf.actions;

/**
 * ActionVisitor interface, part of the visitor design pattern for actions.
 */
public interface ActionVisitor {
	/**
	 * Visits the given action
	 * 
	 * @param action
	 *            action to visit
	 */
	public void visit(Action2 action);

}
