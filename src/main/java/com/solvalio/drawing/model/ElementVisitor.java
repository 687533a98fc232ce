/*
 * Visitor with one overload for each element kind: container, group, text and image.
 */
package com.solvalio.drawing.model;

public interface ElementVisitor {

	void visit(ContainerElement element);

	void visit(GroupElement e);

	void visit(TextElement e);

	void visit(ImageElement e);
}
