package com.solvalio.rb.shading;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.ShapePainter;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

/**
 * Abstract class for storing common shading features. 
 *
 */

public abstract class AbstractShading implements ShapePainter {
	
	/**
	 * Key to Coords array in dictionary
	 */
	protected final static String KEY_COORDS = "Coords";
	
	/**
	 * Key to Domain array in dictionary
	 */
	protected final static String KEY_DOMAIN = "Domain";
	
	/**
	 * Key to Function in dictionary
	 */
	protected final static String KEY_FUNCTION = "Function";
	
	/**
	 * Key to Extend in dictionary
	 */
	protected final static String KEY_EXTEND = "Extend";
	
	/**
	 * 0
	 */
	protected final static int ZERO = 0;
	
	/**
	 * Scratch
	 */
	protected final static int[] scratch = new int[4];
	

	/**
	 * ShadingType of the shading dictionary (1 to 7); 0 for a tiling pattern.
	 */
	protected int shadingType;

	public final int getShadingType() {
		return shadingType;
	}

	//**************************************************************************************************
	// 
	// Implementation for ShapePainter
	//
	//**************************************************************************************************
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void strokeShape(ContentProcessor contentProcessor, Shape shape, AffineTransform inCTM) {
		Stroke stroke = contentProcessor.graphics.getStroke();
		// Strokes are painted by filling the outline of the stroked shape with the current
		// graphics stroke, so dashes and line widths get the shading too.
		fillShape(contentProcessor, stroke.createStrokedShape(shape), inCTM);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void paintGlyphs(ContentProcessor contentProcessor, GlyphVector g, float xr, float yr) {
		Shape gs = g.getOutline(xr, yr);
		// The glyph outline is already placed at xr, yr, so it is painted with the identity
		// transform rather than a CTM.
		fillShape(contentProcessor, gs, ContentProcessor.IDENTITY);
	}

	/**
	 * Returns the default color of this shading pattern.
	 */
	private final static Color DEFAULT_COLOR = new Color(34,34,34);
	@Override
	public Color getColor() {
		return DEFAULT_COLOR;
	}
	
	/**
	 * Invert the transform without throwing the NoninvertibleTransformException 
	 */
	protected AffineTransform invertTransform(AffineTransform transform){
		// A null or singular transform falls back to the identity matrix instead of throwing. A
		// singular one is logged first.
		if (transform != null) {
			try {
				return transform.createInverse();
			} catch (NoninvertibleTransformException e) {
				LicenseValidator.logThrowable(e);
			}
		}
		
		// Return the Identity matrix
		return ContentProcessor.IDENTITY;
	}
}
