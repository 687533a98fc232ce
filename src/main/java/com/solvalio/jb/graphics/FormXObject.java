/*
 * Wraps a page-like drawing surface as a PDF form XObject. The constructors size the surface to a
 * bounding box, replace the inherited dictionary with a ContentStream, and fill in the Type,
 * Subtype, FormType and BBox entries. getFormStream hands that same ContentStream back to the
 * superclass, and releaseSource frees the wrapped source page. applyRotation adds a Matrix entry
 * that turns the content in quarter turns.
 */
package com.solvalio.jb.graphics;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class FormXObject extends PdfPage {
	private PdfPage source;
	/**
	 * Set only by the four-argument constructors; the PdfArray constructor leaves it false.
	 */
	private boolean ownsSource;

	public FormXObject(ProcessDocument drawDoc, PdfPage source, Rectangle2D bbox) throws PDFException {
		this(drawDoc, source, bbox, true);
	}

	public FormXObject(ProcessDocument drawDoc, PdfPage source, Rectangle2D bbox, boolean ownsSource) throws PDFException {
		super(drawDoc, bbox.getWidth(), bbox.getHeight());
		this.source = source;
		this.bounds = bbox;
		this.ownsSource = ownsSource;
		// Wrapping the inherited dictionary in a ContentStream is what lets getFormStream cast it
		// back without failing.
		this.dictionary = new ContentStream(dictionary);
		dictionary.set("Type", new PdfName("XObject"));
		dictionary.set("Subtype", new PdfName("Form"));
		dictionary.set("FormType", new PdfNumber2(1));
		// BBox is written as [x y x+w y+h], so a box at (10, 20) of size 100 by 50 becomes [10 20
		// 110 70].
		PdfArray BBox = new PdfArray();
		BBox.add(new PdfNumber(bbox.getX()));
		BBox.add(new PdfNumber(bbox.getY()));
		BBox.add(new PdfNumber(bbox.getX() + bbox.getWidth()));
		BBox.add(new PdfNumber(bbox.getY() + bbox.getHeight()));
		dictionary.set("BBox", BBox);
	}

	public FormXObject(ProcessDocument drawDoc, PdfPage source, PdfArray bbox) throws PDFException {
		super(drawDoc, PdfConversions.toRectangle(bbox).getWidth(), PdfConversions.toRectangle(bbox).getHeight());
		this.source = source;
		this.bounds = PdfConversions.toRectangle(bbox);
		this.dictionary = new ContentStream(dictionary);
		dictionary.set("Type", new PdfName("XObject"));
		dictionary.set("Subtype", new PdfName("Form"));
		dictionary.set("FormType", new PdfNumber2(1));
		dictionary.set("BBox", bbox);
	}

	public PdfDictionary getFormDictionary() {
		return dictionary;
	}

	@Override
	protected ContentStream getFormStream() throws PDFException {
		return (ContentStream) dictionary;
	}

	@Override
	protected void releaseSource() {
		if (source != null)
			ImagePlacer.release(source);
	}

	/**
	 * Rotates the form's content by the given degrees (normalised to 0, 90, 180 or 270) through
	 * the form's Matrix, counterclockwise, so that the rotated bounding box keeps its lower left
	 * corner at the bounding box origin.
	 */
	public void applyRotation(int degrees) {
		// Maps any angle into 0..359 and then down to a quarter turn, so -90 becomes 270 and 135
		// becomes 90.
		int r = ((degrees % 360) + 360) % 360;
		r = (r / 90) * 90;
		double x = bounds.getX();
		double y = bounds.getY();
		double w = bounds.getWidth();
		double h = bounds.getHeight();
		AffineTransform t = new AffineTransform();
		// The transform moves the box origin to zero, rotates, then shifts by the rotated extent.
		// For r = 90 with a box at (0, 0) of 100 by 50, the matrix is [0 1 -1 0 50 0], which maps
		// the box onto x 0..50, y 0..100.
		t.translate(x, y);
		if (r == 90) {
			t.translate(h, 0);
		} else if (r == 180) {
			t.translate(w, h);
		} else if (r == 270) {
			t.translate(0, w);
		}
		t.rotate(Math.toRadians(r));
		t.translate(-x, -y);
		PdfArray matrix = new PdfArray();
		// Rounding the four linear terms removes tiny errors such as cos 90° not being exactly
		// zero; the translation terms are kept as computed.
		matrix.add(new PdfNumber(Math.rint(t.getScaleX())));
		matrix.add(new PdfNumber(Math.rint(t.getShearY())));
		matrix.add(new PdfNumber(Math.rint(t.getShearX())));
		matrix.add(new PdfNumber(Math.rint(t.getScaleY())));
		matrix.add(new PdfNumber(t.getTranslateX()));
		matrix.add(new PdfNumber(t.getTranslateY()));
		dictionary.set("Matrix", matrix);
	}

	public boolean getOwnsSource() {
		return ownsSource;
	}

	public String resolveString(PdfReference ref, String text) throws PDFException {
		return getResourceManager().nameFormPreferred(ref, text);
	}
}
