package com.solvalio.viewer;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TextSelection;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Selection access for the viewer's text-select tool.
 */
public interface TextSelector {
	public void setSelection(TextSelection textSelection);
	public TextSelection getSelection();

	/**
	 * Returns the {@link TextSelection} that was last selected prior to the current one
	 */
	TextSelection getLastSelection();

	/**
	 * Enables or disables the selection tool.
	 * @param enabled
	 */
	public void setEnabled(boolean enabled);
	
	/**
	 * @return if the select tool is enabled.
	 */
	public boolean getEnabled();
	
	/**
	 * Creates a new text selection between the specified start and end points.
	 * @param phStartPos
	 * @param phEndPos
	 * @throws PDFException 
	 */
	public TextSelection selectBetween(Point2D phStartPos, Point2D phEndPos) throws PDFException;

	/**
	 * Creates a new text selection representing the specified page
	 * rectangle.
	 * @param selectionRect 
	 */
	public TextSelection selectArea(Rectangle2D selectionRect) throws PDFException ;

	public void setInvertColors(boolean invertColors);

	public boolean isInvertColors();
}
