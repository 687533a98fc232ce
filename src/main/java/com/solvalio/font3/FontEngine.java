/*
 * Declares everything a font object needs from its rendering back end. That covers drawing and
 * measuring char arrays, per-char widths and outlines, ascent, descent and line height, and glyph
 * layouts for text or raw code arrays. It also covers cmap identifiers and queries about which
 * codes are mapped. FontBase2 forwards most of its public calls straight to these methods, so a
 * change here affects every font type. derive produces a new engine for a given parent font,
 * encoding and size, as CidFont and VerticalFont use it. setEncoding lets a font swap its encoding
 * after creation, and FontBase2.setEncoding calls it after updating its own field.
 */
package com.solvalio.font3;

import com.solvalio.font.embed.TextEncoding;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdf.layout.GlyphRun;
import com.solvalio.pdf.objects.PdfArray;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

public interface FontEngine {

	public abstract boolean canEncodeString( String text );

	/**
	 * VerticalFont returns the advance of the drawn run and restores the graphics transform before
	 * returning.
	 */
	public abstract double drawGlyphs( char[] text,
			ContentProcessor contentProcessor, Stroke stroke,
			AffineTransform textMatrix );

	public abstract double measureGlyphs( char[] text, GraphicsParams p );

	public abstract float getSize();

	public abstract int getWritingMode();

	/**
	 * Return the advance width of the specified char
	 * 
	 * @param c
	 * @return advance width for char
	 */
	public abstract double getCharWidth( char c );

	public abstract String getPostScriptName();

	public abstract int getFontFlags();

	public abstract void setEncoding( TextEncoding encoding );

	public abstract AffineTransform transformPath( AffineTransform textMatrix );

	public abstract double getLineHeight();

	public abstract double getAscent();

	public abstract double getDescent();

	/**
	 * The result is a separate engine; CidFont's private constructor stores it as the derived
	 * font's engine.
	 */
	public abstract FontEngine derive( FontBase2 parent,
			TextEncoding encoding, float size );

	public abstract GlyphSource layoutGlyphs( GraphicsParams p,
			FontRenderContext fc, char[] text );

	public abstract GlyphSource layoutCodes( GraphicsParams p, FontRenderContext fc, PdfArray codes );

	public abstract GlyphRun getGlyphPositions( char[] text,
			GraphicsParams fontMatrix );

	public abstract double getWidthByCode( int code );

	public abstract Shape getGlyphOutline( char c );

	public abstract int getUnitsPerEm();

	public abstract boolean isMappedCode( int charCode );

	public abstract int getCodeCount();

	public abstract boolean hasCodeMapping( int charCode );

	public abstract boolean canDisplay( char c );

	public abstract int getCmapPlatformId();

	public abstract int getCmapEncodingId();

	public abstract boolean isVertical();

	public abstract FontDescriptor getCharSet();

	public abstract String getProgramFontName();

	public abstract String getFamilyName();

	public abstract boolean isCollectionFont();
}
