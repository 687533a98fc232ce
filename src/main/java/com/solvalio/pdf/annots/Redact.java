package com.solvalio.pdf.annots;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.StrokeStyle.PropertyKey;
import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * A redaction annotation: the area to remove, its overlay text and colors.
 */
public interface Redact extends com.solvalio.pdf.annotations.Annotation {

	public void setFillColor(Color color);

	public Color getFillColor();

	public Shape getRedactShape();

	public Shape getPath();

	public Vector<Point2D[]> getQuadPoints();

	public void setOverlayText(String overlayText);

	public String getOverlayText();

	public void setForeground(Color foreground);

	public Color getForeground();

	public void setJustification(int justification);

	public int getAlignment();

	public void setAlignment(int justification);

	public int getJustification();

	public void setRepeatText(boolean repeat);

	public boolean isRepeatText();

	public String getFontName();

	public float fontSize();

	public void setDefaultFont(String baseFont, float fontSize) throws PDFException;

	public boolean isEditable();

	public boolean isResizable();

	public Vector<PropertyKey> getBaseEntries();
}
