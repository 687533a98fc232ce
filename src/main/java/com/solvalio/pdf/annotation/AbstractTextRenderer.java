/*
 * Renders XFA rich text into a PDF form appearance stream by laying it out with Swing text views
 * and writing each laid-out line as PDF text runs. drawText parses the markup into a styled
 * document through the editor kit, builds a view tree sized to the layout bounds, and hands it to
 * drawView. drawView sets a rotation transform, drawLabelView recurses through the view tree and
 * places each label's baseline, and drawTextRuns splits a label across its font runs. createView
 * does the same setup but returns the view instead of drawing it. Both entry points hold the
 * shared static lock and write the shared rotation field, which adjustBounds and drawView read
 * later, so rotation is set before either is called.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.annotation.xfa.XfaStyleUtil;
import com.solvalio.pdf.PDFException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.LabelView;
import javax.swing.text.Segment;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;

import com.solvalio.pdf.action.TextFieldEditor;
import com.solvalio.pdf.font3.FontEntry;
import com.solvalio.pdf.font3.FontSource;
import com.solvalio.pdf.font3.PdfFontResource;
import com.solvalio.pdf.font3.MultiFontMetrics;
import com.solvalio.pdf.font3.TextRunView;
import com.solvalio.pdf.io.FormXObjectWriter;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.util.LicenseValidator;

/**
 * Base class for rendering different flavors of XFA text
 */
public abstract class AbstractTextRenderer {
	/**
	 * Shared static monitor, so drawText and createView run one at a time across all renderer
	 * instances.
	 */
	static String lock = "";
	private SimpleAttributeSet attributes;
	/**
	 * Resource name of the first font written by drawTextRuns; it is set once and later draws do
	 * not replace it.
	 */
	String fontName;
	/**
	 * Set on every drawText or createView from the shape's cap style; drawView rotates only for 0,
	 * 90, 180 and 270, and any other value draws unrotated.
	 */
	private int rotation;
	private AffineTransform transform;

	public String getFontName() {
		return fontName;
	}

	public AbstractTextRenderer(SimpleAttributeSet attributes) {
		this.attributes = attributes;
	}

	/**
	 * Draw the given text restricted to the given bounds
	 */
	public void drawText(FormXObjectWriter writer, String text, Rectangle2D bounds, Rectangle2D clip, AnnotationShape shape) {
		// The lock also covers the rotation and transform fields, which are overwritten during the
		// call.
		synchronized (lock) {
			ContentStreamWriter contentStream = writer.getContentStream();
			// The /Tx BMC here and the EMC below enclose the field text as marked content, and the
			// saved graphics state keeps the outline clip from reaching later drawing.
			contentStream.writeNameOperator("BMC", new PdfName("Tx"));
			contentStream.saveState();
			contentStream.clipShape(shape.getOutline());

			// The kit is built on the document behind the writer's font resources, so the fonts it
			// resolves belong to the same PDF.
			PdfStyledEditorKit editor = createEditorKit(writer.getFontResources().getResources().getReader(), attributes);
			editor.setApBuild(true);


			XfaFontDocument xfaDoc = null;
			try {
				xfaDoc = (XfaFontDocument) editor.createDefaultDocument();
				// getBytes uses the platform default charset, and empty text skips parsing, which
				// leaves the default document empty.
				byte[] data = XfaConverter.expandSpaceRuns(text).getBytes();
				if (data.length > 0)
					XfaConverter.readXfaInto(new ByteArrayInputStream(data), xfaDoc, 0);
			} catch (Exception e) {
			}
			// The shape is attached before any view is created from the document.
			xfaDoc.setXfaContext(shape);

			Element root = xfaDoc.getDefaultRootElement();
			View view = editor.getViewFactory().create(root);
			// Use the root element as the view's parent
			view.setParent(new NullTextView(root, editor.getViewFactory()));
			// Taken from the cap style counted the opposite way round; it must be set before
			// adjustBounds, which only widens text for rotations that are multiples of 180.
			rotation = StringUtil.toRotation(360 - shape.getCapStyle());

			int joinStyle = shape.getJoinStyle();

			Rectangle2D layoutBounds = adjustBounds(clip, shape);

			// For quarter turns the view's width and height are swapped, so a 200 by 40 frame lays
			// out text 40 wide and 200 tall before it is rotated.
			if (joinStyle % 180 == 0) {
				view.setSize((float) layoutBounds.getWidth(), (float) layoutBounds.getHeight());
			} else {
				view.setSize((float) layoutBounds.getHeight(), (float) layoutBounds.getWidth());
			}

			drawView(writer, view, clip, bounds, shape);

			contentStream.restoreState();
			contentStream.writeOperator("EMC");
		}
	}

	/**
	 * Create a view for the given text restricted to the given bounds
	 */
	public View createView(PDFDocumentBase doc, String text, Rectangle2D bounds, Rectangle2D clip, AnnotationShape shape) {
		synchronized (lock) {
			PdfStyledEditorKit editor = createEditorKit(doc, attributes);
			editor.setApBuild(true);

			XfaFontDocument xfaDoc = null;
			try {
				xfaDoc = (XfaFontDocument) editor.createDefaultDocument();
				byte[] data = XfaConverter.expandSpaceRuns(text).getBytes();
				if (data.length > 0)
					XfaConverter.readXfaInto(new ByteArrayInputStream(data), xfaDoc, 0);
			} catch (Exception e) {
			}
			xfaDoc.setXfaContext(shape);

			Element root = xfaDoc.getDefaultRootElement();
			View view = editor.getViewFactory().create(root);

			// Use the root element as the view's parent
			view.setParent(new NullTextView(root, editor.getViewFactory()));
			rotation = StringUtil.toRotation(360 - shape.getCapStyle());

			int joinStyle = shape.getJoinStyle();
			Rectangle2D layoutBounds = adjustBounds(clip, shape);
			if (joinStyle % 180 == 0) {
				view.setSize((float) layoutBounds.getWidth(), (float) layoutBounds.getHeight());
			} else {
				view.setSize((float) layoutBounds.getHeight(), (float) layoutBounds.getWidth());
			}

			return view;
		}
	}

	/**
	 * Only a single-line text field with a live editor and upright or upside-down text is widened;
	 * every other case returns the input rectangle unchanged.
	 */
	Rectangle2D adjustBounds(Rectangle2D bounds, AnnotationShape shape) {
		if (shape instanceof TextFieldWidget && !((TextFieldWidget) shape).isMultiline() && ((TextFieldWidget) shape).getComponent() != null
				&& ((TextFieldEditor)((TextFieldWidget) shape).getComponent()).getTextComponent() != null && rotation % 180 == 0) {
			Document doc = ((TextFieldEditor)((TextFieldWidget) shape).getComponent()).getTextComponent().getDocument();
			try {
				// Measures the editor's current text, which can differ from the text being drawn;
				// for text 250 wide against content 200 wide, the returned frame is 251 wide so
				// the line is neither wrapped nor cut.
				double width = ((TextFieldWidget) shape).getStringWidth(doc.getText(0, doc.getLength()));
				if (width > ((TextFieldWidget) shape).getContentBounds().getWidth()) {
					bounds = new Rectangle2D.Double(bounds.getX(), bounds.getY(), width + 1, bounds.getHeight());
				}
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
		return bounds;
	}

	/**
	 * Factory hook that subclasses can override to supply another kit.
	 */
	PdfStyledEditorKit createEditorKit(PDFDocumentBase doc, SimpleAttributeSet attributes) {
		return new PdfStyledEditorKit(doc, attributes);
	}

	@SuppressWarnings("unused")
	private void drawRectangle(FormXObjectWriter writer, Rectangle rect, Color color) {
		drawRectangle(writer, rect.getBounds2D(), color);
	}

	/**
	 * Strokes a hairline outline of the rectangle in the given color.
	 */
	private void drawRectangle(FormXObjectWriter writer, Rectangle2D rect, Color color) {
		writer.setStrokeColor(color);
		writer.setLineWidth(0.01f);
		writer.strokeShape(rect);
	}

	/**
	 * Builds a transform that turns the page frame so the text reads along the rotation, and
	 * remaps the bounds into that turned frame.
	 */
	private void drawView(FormXObjectWriter writer, View view, Rectangle2D bounds, Rectangle2D clip, AnnotationShape shape) {
		transform = new AffineTransform();
		switch (rotation) {
		case 0:
			break;
		case 90:
			transform.translate(0, clip.getHeight());
			transform.rotate(Math.toRadians(-90));
			// For 90 degrees x and y trade places and the clip's sides are swapped; with a clip
			// 100 wide, bounds ending at x 70 start 30 from the new origin.
			bounds = new Rectangle2D.Double(bounds.getY(), clip.getWidth() - bounds.getMaxX(), bounds.getHeight(), bounds.getWidth());
			clip = new Rectangle2D.Double(0, 0, clip.getHeight(), clip.getWidth());
			break;
		case 180:
			transform.translate(clip.getWidth(), clip.getHeight());
			transform.rotate(Math.toRadians(-180));
			// For 180 degrees the bounds are mirrored in both axes; with a clip 100 by 50, bounds
			// spanning x 10 to 40 start at x 60.
			bounds = new Rectangle2D.Double(clip.getWidth() - bounds.getMaxX(), clip.getHeight() - bounds.getMaxY(), bounds.getWidth(), bounds.getHeight());
			break;
		case 270:
			transform.translate(clip.getWidth(), 0);
			transform.rotate(Math.toRadians(-270));
			bounds = new Rectangle2D.Double(clip.getHeight() - bounds.getHeight() - bounds.getY(), bounds.getX(), bounds.getHeight(), bounds.getWidth());
			clip = new Rectangle2D.Double(0, 0, clip.getHeight(), clip.getWidth());
			break;
		default:
			break;
		}

		// The transform reaches the content stream only for filled shapes.
		if (shape.isFilled()) {
			writer.transform(transform);
		}

		// Rounds to whole units in place; in the 0 and default cases this rectangle is the
		// caller's own object.
		bounds.setFrame(Math.round(bounds.getX()), Math.round(bounds.getY()), Math.round(bounds.getWidth()), Math.round(bounds.getHeight()));

		if (view.getViewCount() > 0) {
			for (int i = 0; i < view.getViewCount(); i++) {
				Shape layoutSpot = view.getChildAllocation(i, bounds);
				if (layoutSpot != null) {
					// draw each parallel line individually
					drawLabelView(writer, view.getView(i), layoutSpot, clip);
				}
			}
		}
	}

	/**
	 * Draws one view and then its children; allocations stay in the view's top-down coordinates
	 * and are flipped only for drawing.
	 */
	private void drawLabelView(FormXObjectWriter writer, View parellelView, Shape layoutSpot, Rectangle2D clip) {
		Rectangle2D layoutBounds;
		if (layoutSpot instanceof Rectangle2D) {
			layoutBounds = (Rectangle2D) layoutSpot;
		} else {
			layoutBounds = layoutSpot.getBounds2D();
		}
		// Flips y into PDF's bottom-up space within the clip height: with a clip 50 high, an
		// allocation at y 10 and 12 high (max y 22) lands at y 28.
		layoutBounds = new Rectangle2D.Double(layoutBounds.getX(), clip.getHeight() - layoutBounds.getMaxY(), layoutBounds.getWidth(), layoutBounds.getHeight());

		if (parellelView instanceof LabelView) {
			// Label views here are expected to also implement TextRange.
			TextRange label = (TextRange) parellelView;
			Segment seg = label.getText(label.getStartOffset(), label.getEndOffset());
			String text = seg.toString();
			SegmentPool.release(seg);
			// Empty labels and a lone line break draw nothing, but their children are still
			// visited.
			if (!text.isEmpty() && !text.equals("\n")) {
				Font labelFont = label.getFont();
				if (labelFont instanceof TextRunView) {
					TextRunView runView = (TextRunView) labelFont;
					float x = (float) layoutBounds.getX();
					LineMetrics lineMetrics = runView.getViewInfo().getLineMetrics(null, null);
					// use the ascent to write the text
					float y = (float) (layoutBounds.getMaxY() - lineMetrics.getAscent());

					Color textColor = StyleConstants.getForeground(label.getAttributes());

					drawTextRuns(text, textColor, writer, runView, label, x, y);

					// draw underlines and strikethrough
					// trim off newline chars
					String trimmedStr = text.replace("\n", "");
					
					// Decorations span the measured width of the text with line breaks removed,
					// starting at the label's left edge.
					Rectangle2D layoutSpotRenderBound = runView.getViewInfo().getStringBounds(trimmedStr, 0, trimmedStr.length(), null);
					float lineStartX = x;
					float lineEndX = x + (float)layoutSpotRenderBound.getWidth();
					if (StyleConstants.isUnderline(label.getAttributes())) {
						drawUnderline(writer, lineMetrics, lineStartX, lineEndX, y, textColor);
					}
					if (StyleConstants.isStrikeThrough(label.getAttributes())) {
						drawStrikethrough(writer, lineMetrics, lineStartX, lineEndX, y, textColor);
					}
				} else {
					// Any other font ends the method, so that view's children are not drawn.
					System.out.println("ERROR - unexpected font for drawing LabelView");
					return;
				}
			}
		}

		if (parellelView.getViewCount() > 0) {
			for (int i = 0; i < parellelView.getViewCount(); i++) {
				// Children receive the unflipped allocation, so each level flips only once.
				Shape layoutSpot2 = parellelView.getChildAllocation(i, layoutSpot);
				if (layoutSpot2 != null) {
					drawLabelView(writer, parellelView.getView(i), layoutSpot2, clip);
				}
			}
		}
	}

	/**
	 * Font runs follow one another from the label's start offset, each covering as many characters
	 * as its name is long; text from the current offset to the end of the run is drawn with that
	 * run's font.
	 */
	void drawTextRuns(String text, Color textColor, FormXObjectWriter writer, TextRunView runView, TextRange label, float x, float y) {
		MultiFontMetrics runFont = runView.getViewInfo();

		float size = runView.getSize2D();
		
		ContentStreamWriter contentStream = writer.getContentStream();
		// One fill color is set for all runs of the label.
		contentStream.writeFloatsOperator("rg", textColor.getColorComponents(null));

		int labelStart = label.getStartOffset();
		int labelEnd = label.getEndOffset();

		int runStart = labelStart;
		int offset = labelStart;
		int textEnd = labelStart + text.length();

		// With a label at 10 holding "Hello world" and runs of lengths 5 and 6, the first run
		// covers 10 to 15 and draws "Hello", the second covers 15 to 21 and draws " world".
		for (Iterator<FontEntry> iterator = runView.getRuns().iterator(); iterator.hasNext() && offset < labelEnd;) {
			FontEntry run = iterator.next();
			int runEnd = runStart + run.getName().length();
			// output text that intersects with this run
			if (offset >= runStart && offset < runEnd) {
				int drawEnd = Math.min(runEnd, textEnd);
				String substring = text.substring(offset - labelStart, drawEnd - labelStart);

				try {
					substring = substring.replace("\n", "");

					if (!substring.isEmpty()) {
						FontSource fSource = run.getDescriptor();
						PdfFontResource usedFont = ((XfaFontDocument) label.getDocument()).getFontResource(fSource, writer.getFontResources());
						// Without a resource the run's text is skipped and x does not advance;
						// both cursors are moved here because continue skips the update at the end
						// of the loop.
						if (usedFont == null) {
							// no font resource for this run
							offset = drawEnd;
							runStart = runEnd;
							continue;
						}
						Font font = fSource.getFont(size);
						
						ContentStreamWriter.TextRun textRun = contentStream.new TextRun(substring, font);
						// Substitute fonts get two zero bytes per character in place of encoded
						// text.
						if (fSource.isSubstitute()) {
							// substitute fonts get zeroed two-byte text
							int dataSize = substring.length() * 2;
							textRun.encodedText = new byte[dataSize];
							for (int i = 0; i < dataSize; i++) {
								textRun.encodedText[i] = 0;
							}
						} else {
							textRun.encodedText = usedFont.encodeText(substring, false);
						}
						textRun.pointSize = size;
						textRun.xform = new AffineTransform();
						textRun.xform.translate(x, y);

						writer.writeFontResource(usedFont);
						textRun.fontResName = writer.getResourceName(usedFont.getResourceKey());

						if (fontName == null) {
							fontName = textRun.fontResName;
						}

						Element element = label.getElement();
						AttributeSet attrs = element.getAttributes();

						textRun.strokeColor = XfaStyleUtil.getOutlineColor(attrs);
						textRun.textRise = XfaStyleUtil.getBaselineOffset(attrs);
						textRun.charSpacing = XfaStyleUtil.getLetterSpacing(attrs);
						textRun.horizontalScaling = XfaStyleUtil.getHorizontalScale(attrs);
						textRun.wordSpacing = XfaStyleUtil.getWordSpacing(attrs);
						textRun.lineWidth = XfaStyleUtil.getOutlineWidth(attrs);
						
						List<ContentStreamWriter.TextRun> currRuns = new Vector<ContentStreamWriter.TextRun>();
						currRuns.add(textRun);
						// The XFA render mode applies only to this run; the previous mode is
						// restored right after it is written.
						int currTextRenderMode = contentStream.getTextRenderMode();
						if (XfaStyleUtil.getRenderMode(attrs) != null)
							contentStream.setTextRenderMode(XfaStyleUtil.getRenderMode(attrs).intValue());
						contentStream.writeTextRuns(currRuns);
						contentStream.setTextRenderMode(currTextRenderMode);
						
						// increment x by the printed width
						Rectangle2D stringBounds = runFont.getStringBounds(text, offset - labelStart, drawEnd - labelStart, null);
						x = (float) (x + stringBounds.getWidth());
					}
					offset = drawEnd;
				} catch (PDFException e) {
					LicenseValidator.logThrowable(e);
				}
			}
			runStart = runEnd;
		}
	}

	/**
	 * Draws at the metric's underline offset from the baseline y, using the metric thickness as
	 * the line width.
	 */
	private void drawUnderline(FormXObjectWriter writer, LineMetrics lineMetrics, float lineStartX, float lineEndX, float y, Color textColor) {
		// underlines the line of text using the lineMetrics information
		float thickness = lineMetrics.getUnderlineThickness();
		float position = lineMetrics.getUnderlineOffset();
		// A failed stroke is ignored, so the text already written stays in place.
		try {
			writer.setStroke(new BasicStroke(1));
			writer.setStrokeColor(textColor);
			writer.setLineWidth(thickness);
			writer.strokeShape(new Line2D.Float(new Point2D.Float(lineStartX, y + position), new Point2D.Float(lineEndX, y + position)));
		} catch (PDFException e) {
		}
	}

	/**
	 * Same as drawUnderline but uses the strike-through offset and thickness from the line
	 * metrics.
	 */
	private void drawStrikethrough(FormXObjectWriter writer, LineMetrics lineMetrics, float lineStartX, float lineEndX, float y, Color textColor) {
		// strikes through the line of text using the lineMetrics information
		float thickness = lineMetrics.getStrikethroughThickness();
		float position = lineMetrics.getStrikethroughOffset();
		try {
			writer.setStroke(new BasicStroke(1));
			writer.setStrokeColor(textColor);
			writer.setLineWidth(thickness);
			writer.strokeShape(new Line2D.Float(new Point2D.Float(lineStartX, y + position), new Point2D.Float(lineEndX, y + position)));
		} catch (PDFException e) {
		}
	}
}
