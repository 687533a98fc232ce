/*
 * Inline drawing box that can also carry a file attachment. Its advance and box size come from the
 * drawing, while its ascent and descent split the drawing height around the leading offset. The
 * top and bottom offsets are measured from the font found in the frame's text settings. paint
 * records the device translation before drawing, optionally shifted toward the text top.
 * addAnnotation places the attachment at that recorded point, so it gives a meaningful position
 * only after paint has run.
 */
package com.solvalio.ib.layout2;

import com.solvalio.layout2.LayoutElement2;
import com.solvalio.parts.PartSource;
import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.FileAttachmentAnnotation;
import com.solvalio.pdf.annotation.AnnotationFactory;
import com.solvalio.shapes.DrawingNode;
import com.solvalio.util.LicenseValidator;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.annotation.PdfAnnotation;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.text.AttributedString;

public class AttachmentBox extends LayoutItem
{
	private DrawingNode drawing;
	private PartSource annotationFile;
	/**
	 * When true, paint shifts the drawing vertically relative to the context's text top instead of
	 * drawing it in place.
	 */
	private boolean bottomAligned;
	private float offset;
	/**
	 * Device translation captured at the last paint and used by addAnnotation; both values stay 0
	 * until paint is called.
	 */
	private float originX;
	private float originY;

	public AttachmentBox(LayoutSettings settings, DrawingNode drawing, PartSource annotationFile, boolean bottomAligned, float offset)
	{
		super(settings);
		this.drawing = drawing;
		this.annotationFile = annotationFile;
		this.bottomAligned = bottomAligned;
		this.offset = offset;
	}

	@Override
	public float getLeadingOffset()
	{
		return offset;
	}

	@Override
	public boolean hasContent()
	{
		return false;
	}

	@Override
	public float getAdvance()
	{
		return drawing.getDrawingWidth();
	}

	@Override
	public float getAscent()
	{
		// Example: an offset of -12 with a drawing height of 30 gives ascent 12 and descent 18. An
		// offset of 5 gives ascent 0 and descent 35.
		return Math.max(0, -getLeadingOffset());
	}

	@Override
	public float getDescent()
	{
		return Math.max(0, drawing.getDrawingHeight() + getLeadingOffset());
	}

	@Override
	public float getTopOffset()
	{
		try
		{
			// The font is taken from the attributes at the first character of the frame's text.
			// Missing text or a missing font gives an offset of 0.
			AttributedString s = context.getFrameContext().getSettings().getText();
			if (s == null)
				return 0;

			Font font = (Font) s.getIterator().getAttributes().get(TextAttribute.FONT);
			if (font == null)
				return 0f;

			// The ascent is measured on the sample string "a" with the layout's font render
			// context.
			return font.getLineMetrics("a", getLayoutFontRenderContext()).getAscent();
		}
		catch (OfficeException e)
		{
			// A failure to read the frame settings is printed and treated as a zero offset, so
			// layout continues.
			e.printStackTrace();
		}

		return 0f;
	}

	@Override
	public float getBottomOffset()
	{
		try
		{
			AttributedString s = context.getFrameContext().getSettings().getText();
			if (s == null)
				return 0;

			Font font = (Font) s.getIterator().getAttributes().get(TextAttribute.FONT);
			if (font == null)
				return 0f;

			LineMetrics metrics = font.getLineMetrics("a", getLayoutFontRenderContext());
			// Leading is added to the descent, so the bottom offset also covers the gap before the
			// next line.
			return metrics.getDescent() + metrics.getLeading();
		}
		catch (OfficeException e)
		{
			e.printStackTrace();
		}

		return 0f;
	}

	@Override
	public void accept(ContentVisitor v) throws OfficeException, PDFException
	{
		// Only drawing children that are LayoutElement2 are visited. The box itself is then
		// reported to the visitor as an image run.
		for (DrawingNode node : drawing.getDrawingChildren())
		{
			if (node instanceof LayoutElement2)
			{
				((LayoutElement2) node).accept(v);
			}
		}

		v.visitImageRun(this);
	}

	@Override
	public void paint(Graphics2D g) throws LayoutException
	{
		// remember the device position for the annotation
		originX = (float) g.getTransform().getTranslateX();
		originY = (float) g.getTransform().getTranslateY();

		if (bottomAligned)
		{
			float textTop = context.getTextTop();
			// Example: a text top of 10, a leading offset of -4 and a height of 30 give a shift of
			// 10 + 4 - 30 = -16.
			float offset = textTop - getLeadingOffset() - getHeight();
			AffineTransform hold = g.getTransform();

			g.translate(0, offset);
			drawing.draw(g);
			// Restoring the saved transform keeps the shift from affecting whatever the caller
			// paints next.
			g.setTransform(hold);
		}
		else
			drawing.draw(g);
	}

	@Override
	public float getBoxWidth()
	{
		return (float) drawing.getBounds().getWidth();
	}

	@Override
	public float getBoxHeight()
	{
		return (float) drawing.getBounds().getHeight();
	}

	/**
	 * Adds a file attachment annotation for this box to the given page, placed where the box was
	 * last painted.
	 */
	public void addAnnotation(PdfPage page, AnnotationFactory annotationFactory) throws PDFException
	{
		// Boxes without an attached file add nothing to the page.
		if ( annotationFile == null )
			return;
		
		try
		{
			FileAttachmentAnnotation annotation = annotationFactory.createFileAttachment();

			annotation.setFileName(annotationFile.getName());
			annotation.setFileDescription(annotationFile.getName());
			annotation.setFileStream(annotationFile.openStream());

			Rectangle2D bounds = annotation.getRectangle();
			// The annotation keeps the width and height it reports but is moved to the origin
			// recorded by the last paint.
			annotation.setBounds(new Rectangle2D.Double( originX, originY, bounds.getWidth(), bounds.getHeight() ));

			page.addAnnotation((PdfAnnotation) annotation);
		}
		catch (IOException e)
		{
			// An I/O failure while opening the file stream ends as a PDFException that carries the
			// original cause.
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
			throw new PDFException("failed to add file attachment annotation", e);
		}
	}

	@Override
	public float getLeft()
	{
		return (float) drawing.getBounds().getX();
	}

	@Override
	public float getRight()
	{
		return (float) drawing.getBounds().getY();
	}

}
