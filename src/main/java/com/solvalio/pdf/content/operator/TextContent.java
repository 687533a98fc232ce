/*
 * Describes text-drawing operators: their characters, a font check, glyph metrics, widths, path
 * and an equivalent operator list for given text parameters, plus a copy that stays a TextContent.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.GlyphSource;
import com.solvalio.font.embed.EncodedText;

import java.util.List;

public interface TextContent extends ConditionalOperator {
	public boolean contains(FontBase2 font);

	public void setState(GraphicsParams state);
	public GlyphSource getMetrics(GraphicsParams state);

	public void setChars(char[] chars);
	public char[] getChars();
	public double[] getWidths(GraphicsParams state);
	
	public List<ContentOperator> getOperators(GraphicsParams state);
	
	// return the EncodedText for this text using the params given 
	public EncodedText getPath(GraphicsParams params) throws PDFException;

	public void clear();
	
	/**
	 * Narrows the return type so copies can be used as TextContent without a cast.
	 */
	@Override
	public TextContent copy();
}
