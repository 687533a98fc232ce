package com.solvalio.presentation.render.model;

/**
 * Describes a shape whose behavior is polymorphic on its kind.
 *
 */
public interface Shape2 {
	/**
	 * Calls the visit overload that matches this shape's kind.
	 */
	public void accept(ShapeVisitor visitor);
}
