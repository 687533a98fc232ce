package com.solvalio.pdf.annotations;

import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.dom.IPDFPage;

import java.awt.geom.Point2D;
import java.util.Date;
import java.util.Vector;

public interface TextMarkupAnnotation extends Annotation {

	/**
	 * Returns the ink text
	 * @return
	 */
	public String getInkText();

	/** The subtype the annotation stands for: its intent (getInkText), or null. */
	public default String getMarkupSubtype() {
		return getInkText();
	}

	/**
	 * Returns the ink paths
	 * @return
	 */
	public Vector<Point2D[]> getInkPaths();

	public void setInkPaths(Vector<Point2D[]> inkPaths);

	public void clearInk();
	
	/**
	 * The result depends on the given page, unlike getInkText, and the call can fail with
	 * PDFPermissionException.
	 */
	public String inkTextFor(IPDFPage ipdfPage) throws PDFPermissionException;

	public void setPlainContents(String contents);

	public void setSubtype(String textSubtype);

	/**
	 * 
	 * @return ink creation date
	 */
	public Date getCreationTime();
}
