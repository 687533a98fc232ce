package com.solvalio.shapes;

import com.solvalio.word.reader.shape.ShapeType;

import java.awt.Shape;

/**
 * Not one shape type maps to a shape yet.
 */
public class ShapeProvider
{
	/**
	 * No shape is provided for any type; always returns null.
	 */
	public Shape createShape( ShapeType shape )
	{
		return null;
	}
}
