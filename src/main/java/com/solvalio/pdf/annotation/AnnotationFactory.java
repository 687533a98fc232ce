/*
 * Builds annotation objects for one document: the constructor reads the document's layer context
 * once, and every create method hands that same PageResourceManager to the annotation class it
 * instantiates. Most methods are one-line delegations to a constructor. A few do more: the
 * text-and-colour stamp overload forwards a default size of 100, the sized overload turns that
 * size into a scale, and the typewriter method presets text on a new Annotation. The only state is
 * that single field, so after construction the methods can be called in any order.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.RectAnnotation;
import com.solvalio.pdf.annotations.DocumentInfo2;
import com.solvalio.pdf.annotations.Editable;
import com.solvalio.pdf.annotations.EditableComment;
import com.solvalio.pdf.annotations.FileAttachmentAnnotation;
import com.solvalio.pdf.annotations.FileComment;
import com.solvalio.pdf.annotations.FreeTextAnnotation;
import com.solvalio.pdf.annotations.LockableAnnotation;
import com.solvalio.pdf.annotations.PathPoints;
import com.solvalio.pdf.annotations.TextMarkupAnnotation;
import com.solvalio.pdf.annotations.TextAnnotation;
import com.solvalio.pdf.annots.IStampAnnotation;
import com.solvalio.pdf.annots.impl.StampAnnotation;
import com.solvalio.pdf.render.RenderSettings;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.rb.document.PDFDocumentBase;

import java.awt.Color;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

/**
 * Default implementation of {@link DocumentInfo2}.
 *
 * Delegates every {@code create*} call to the corresponding annotation class
 * in this package, supplying the document's {@link PageResourceManager}.
 */
public class AnnotationFactory implements DocumentInfo2 {

	/**
	 * Shared by every annotation this factory builds; it is assigned only in the constructor, so
	 * all results use the document's resource manager as it was at that point.
	 */
	private PageResourceManager layerContext;

	/**
	 * Creates an annotation factory backed by the given document.
	 *
	 * @param document the document whose resource manager will be
	 *                 assigned to every annotation produced by this factory
	 */
	public AnnotationFactory(PDFDocumentBase document) {
		// A null document throws NullPointerException here, before any annotation can be created.
		this.layerContext = document.getLayerContext();
	}

	/** {@inheritDoc} */
	@Override
	public FreeTextAnnotation createFreeText(String author) {
		return new Annotation(author, layerContext);
	}

	/** {@inheritDoc} */
	@Override
	public com.solvalio.pdf.annotations.CircleAnnotation createCircle(String author) {
		return new CircleAnnotation(author, layerContext);
	}

	/** {@inheritDoc} */
	@Override
	public RectAnnotation createCallout(String author) {
		return new CalloutAnnotation(author, layerContext);
	}

	/** {@inheritDoc} */
	@Override
	public FileAttachmentAnnotation createFileAttachment(byte[] attachment, String fileName, Date modDate, Date creationDate, String mimeType) throws IOException, PDFException {
		// Any IOException or PDFException from the LinkAnnotation2 constructor reaches the caller
		// unchanged; this overload takes the content as a byte array together with its name, dates
		// and MIME type.
		return new LinkAnnotation2(attachment, fileName, modDate, creationDate, mimeType, layerContext);
	}
	
	/** {@inheritDoc} */
	@Override
	public FileAttachmentAnnotation createFileAttachment(File attachment, String mimeType) throws IOException, PDFException {
		// The File overload passes only the file and MIME type, so LinkAnnotation2 itself supplies
		// the name and dates.
		return new LinkAnnotation2(attachment, mimeType, layerContext);
	}

	/** {@inheritDoc} */
	@Override
	public FileAttachmentAnnotation createFileAttachment(InputStream attachment, String fileName, Date modDate, Date creationDate, String mimeType) throws IOException, PDFException {
		// Same as the byte-array overload, except the content arrives as an InputStream.
		return new LinkAnnotation2(attachment, fileName, modDate, creationDate, mimeType, layerContext);
	}

	/** {@inheritDoc} */
	@Override
	public FileAttachmentAnnotation createFileAttachment() {
		// Passes the literal 0 with no content, unlike the other attachment overloads; nothing
		// here sets a name or a MIME type.
		return new LinkAnnotation2(0, layerContext);
	}

	/** {@inheritDoc} */
	@Override
	public Editable createInk(String author, List<PathPoints> paths) {
		return new InkAnnotation(author, paths, layerContext);
	}

	/** {@inheritDoc} */
	@Override
	public EditableComment createEditableComment(String title, double owidth, double oheight, double x, double y) {
		// Calls the same constructor as the overload below with a null starter text, so the two
		// differ only in that argument.
		return new TextContentAnnotation(title, owidth, oheight, x, y, null, layerContext);
	}

	/** {@inheritDoc} */
	@Override
	public EditableComment createEditableComment(String title, double owidth, double oheight, double x, double y, String starterText) {
		return new TextContentAnnotation(title, owidth, oheight, x, y, starterText, layerContext);
	}

	/** {@inheritDoc} */
	@Override
	public com.solvalio.pdf.annotations.LinkAnnotation createLink() {
		// Like the empty attachment, the link gets the literal 0 as its first constructor
		// argument.
		return new LinkAnnotation(0, layerContext);
	}

	/** {@inheritDoc} */
	@Override
	public TextMarkupAnnotation createTextMarkup(String author, Vector<Point2D[]> quadPoints, String markupType) {
		// The fourth constructor argument is always the empty string; callers cannot set it
		// through this factory.
		return new CommentItem(author, quadPoints, markupType, "", layerContext);
	}

	/** {@inheritDoc} */
	@Override
	public FileComment createPolygon(String author, PathPoints path, String polygonType) {
		return new PolygonAnnotation(author, path, polygonType, layerContext);
	}

	/** {@inheritDoc} */
	@Override
	public com.solvalio.pdf.annotations.PolyLineAnnotation createPolyLine(String author, PathPoints path, String polyType) {
		return new PolyLineAnnotation(author, path, polyType, layerContext);
	}

	/** {@inheritDoc} */
	@Override
	public LockableAnnotation createPopup(boolean isOpen) {
		return new PopupAnnotation(isOpen, layerContext);
	}


	/** {@inheritDoc} */
	@Override
	public IStampAnnotation createStamp(Image stamp, RenderSettings style) {
		return new StampAnnotation(stamp, layerContext, style);
	}
	
	/** {@inheritDoc} */
	@Override
	public IStampAnnotation createStamp(String text, Color textColor) {
		// A default size of 100 reaches the overload below as a scale of 1.0.
		return createStamp(text, textColor, 100);
	}
	
	/**
	 * The text stamp overload that takes an explicit size.
	 */
	@Override
	public IStampAnnotation createStamp(String text, Color textColor, double size) {
		StampAnnotation stamp = new StampAnnotation(text, textColor, layerContext);
		// Size is read as a percentage of the stamp's natural size: 150 gives a scale of 1.5, 50
		// gives 0.5, and 0 gives a scale of 0.
		stamp.setScale(size / 100.0);
		
		return stamp;
	}

	/** {@inheritDoc} */
	@Override
	public IStampAnnotation createStamp(IPDFPage page) throws PDFException {
		return new StampAnnotation(page, layerContext);
	}


	/** {@inheritDoc} */
	@Override
	public com.solvalio.pdf.annotations.SoundAnnotation createSound(AudioFormat format, byte[] bytes) {
		return new SoundAnnotation(format, bytes, layerContext);
	}

	/** {@inheritDoc} */
	@Override
	public com.solvalio.pdf.annotations.SoundAnnotation createSound(AudioInputStream stream) throws IOException {
		return new SoundAnnotation(stream, layerContext);
	}

	/** {@inheritDoc} */
	@Override
	public com.solvalio.pdf.annotations.SquareAnnotation createSquare(String author) {
		return new SquareAnnotation(author, layerContext);
	}

	/** {@inheritDoc} */
	@Override
	public TextAnnotation createTextAnnotation(String author, boolean open, String text) {
		return new IconAnnotation(author, open, text, layerContext);
	}
	
	/** {@inheritDoc} */
	@Override
	public com.solvalio.pdf.annotations.PolygonAnnotation createRedact (String author) {
		// Returns the one-argument RedactAnnotation, which has no quad points.
		return new RedactAnnotation (author, layerContext);
	}
	
	/** {@inheritDoc} */
	@Override
	public com.solvalio.pdf.annotations.PolygonAnnotation createRedact (String author, Vector<Point2D[]> quadPoints) {
		// The constructor argument order differs from the factory signature: layerContext comes
		// before quadPoints.
		return new RedactAnnotation (author, layerContext, quadPoints);
	}
	
	/** {@inheritDoc} */
	@Override
	public FreeTextAnnotation createTypewriter(String author) {
		FreeTextAnnotation comment = new Annotation(author, layerContext);
		// The only difference from createFreeText is this preset text, which is set after
		// construction on the same Annotation type.
		comment.setText("FreeTextTypewriter");
		return comment;
	}
}
