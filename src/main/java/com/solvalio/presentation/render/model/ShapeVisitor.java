package com.solvalio.presentation.render.model;

/**
 * Declares a collection of visitors on shapes.
 * 
 *
 */
public interface ShapeVisitor {
	/**
	 * Each visit overload handles one kind of shape in a double dispatch.
	 */
	public void visit(TextShape shape);
	public void visit(GroupShape shape);
	public void visit(ShapeData shape);
	public void visit(GraphicShape frame);
}
