/*
 * Counts operations from a content stream processor's callbacks while tracking a nesting depth
 * alongside the count. Every drawing, text, color and state callback goes to countOperation, which
 * adds to the count only when depth is zero and then raises depth to one. As a result, a run of
 * operators outside any saved state counts once. Save raises depth and restore lowers it, and a
 * restore that arrives at depth zero is counted instead. Both totals start at zero and are never
 * reset, so one instance serves one pass, read afterwards through getOpCount and getDepth.
 */
package com.solvalio.pdf.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.PathPaintMode;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.font3.FontBase2;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.rb.shading.Painter;
import com.solvalio.rb.shading.Shading;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Stack;

@SuppressWarnings("deprecation")
public class OperationCounter extends ContentStreamProcessor
{
	private int opCount = 0;
	/**
	 * Raised by each save and by each counted operation, lowered by each restore that finds it
	 * above zero; it never goes below zero.
	 */
	private int depth = 0;

	/**
	 * True until the first callback of any kind; countOperation, save and restore all set it to
	 * false.
	 */
	private boolean atStart = true;
	
	/**
	 * Example: for q cm Do Q f, the save takes depth to 1, and cm and Do find depth 1 and add
	 * nothing. Q returns depth to 0, then f is counted, leaving opCount 1 and depth 1. The first
	 * branch fires only on the very first callback, when depth is still 0, and counts it just as
	 * the second branch would.
	 */
	private void countOperation() {
		if (atStart) {
			opCount++;
			depth++;
			atStart = false;
		} else if (depth == 0) {
			opCount++;
			depth++;
		}
	}
	
	@Override
	protected void saveGraphicsState() {
		atStart = false;
		depth++;
	}

	/**
	 * A restore with no open level is counted as an operation rather than taking depth below zero;
	 * for a lone Q, opCount becomes 1 and depth stays 0.
	 */
	@Override
	protected void restoreGraphicsState() {
		atStart = false;
		if (depth == 0) {
			opCount++;
		} else {
			depth--;
		}
	}

	public OperationCounter(PageResources res, PageResourceManager fontMgr) {
		super(res, fontMgr);
	}
	
	/**
	 * This and every override after it do nothing but call countOperation, so which operator fired
	 * never changes the tally, only when it fired relative to the depth.
	 */
	@Override
	protected void beginMarkedContent(String tag) {
		countOperation();
	}

	@Override
	protected void beginMarkedContentWithProperties(String tag, PdfObject pdfobject) {
		countOperation();
	}

	@Override
	protected void beginText() {
		countOperation();
	}

	@Override
	protected void clipPath(Shape s) {
		countOperation();
	}

	@Override
	protected void concatenateMatrix(AffineTransform at) {
		countOperation();
	}

	@Override
	protected void endMarkedContent() {
		countOperation();
	}

	@Override
	protected void endText() {
		countOperation();
	}

	@Override
	protected void showTextWithSpacing(double arg0, double arg1, char[] arg2) {
		countOperation();
	}

	@Override
	protected void showTextNextLine(char[] encodedText) {
		countOperation();
	}

	@Override
	protected void moveText(double tx, double ty) {
		countOperation();
	}

	@Override
	protected void nextTextLine() {
		countOperation();
	}

	@Override
	protected void drawForm(FormXObject form, String inlineName) {
		countOperation();
	}

	@Override
	protected void drawImage(ImageBase image, String name, String colorSpace) {
		countOperation();
	}

	@Override
	protected void paintPath(Shape s, PathPaintMode pathMode) throws PDFException {
		countOperation();
	}

	@Override
	protected void drawShading(Shading s, String sshName) {
		countOperation();
	}

	@Override
	protected void drawPostScript(PdfStream stream) {
		countOperation();
	}

	@Override
	protected void setColor(float[] c, boolean stroke, boolean isPdfSpace, String colorSpaceName) {
		countOperation();
	}

	@Override
	protected void setColorSpace(ColorConverter cs, PdfObject initialColorParams, boolean isStroke) {
		countOperation();
	}

	@Override
	protected void setColorInSpace(float[] c, ColorConverter cs, boolean stroke, String colorName) {
		countOperation();
	}

	@Override
	protected void setLineDash(float dashOffset, PdfArray dashArray, boolean failOnInvalid) throws PDFException {
		countOperation();
	}

	@Override
	protected void setFlatness(double flatness) {
		countOperation();
	}

	@Override
	protected void setFont(FontBase2 f, String size) {
		countOperation();
	}

	@Override
	protected void setType3GlyphBox(double wx, Rectangle2D bbox) {
		countOperation();
	}

	@Override
	protected void setType3GlyphWidth(double wx) {
		countOperation();
	}

	@Override
	protected void moveTextSetLeading(double tx, double ty) {
		countOperation();
	}

	@Override
	protected void setLineCap(int lineCap) {
		countOperation();
	}

	@Override
	protected void setLineJoin(int lineJoin) {
		countOperation();
	}

	@Override
	protected void setLineWidth(float lineWidth) {
		countOperation();
	}

	@Override
	protected void setMiterLimit(float miterLimit) {
		countOperation();
	}

	@Override
	protected void setPatternColor(ShapePainter p, boolean isStroke, String colorName, String patternReference) {
		countOperation();
	}

	@Override
	protected void setPatternColorWithComponents(Painter p, float[] c, boolean stroke, String patternReference) {
		countOperation();
	}

	@Override
	protected void setRenderingIntent(PdfName intent) {
		countOperation();
	}

	@Override
	protected void setCharSpacing(double charSpacing) {
		countOperation();
	}

	@Override
	protected void setHorizontalScaling(double scale) {
		countOperation();
	}

	@Override
	protected void setTextLeading(double leading) {
		countOperation();
	}

	@Override
	protected void setTextMatrix(AffineTransform matrixTm) {
		countOperation();
	}

	@Override
	protected void setTextRenderMode(int mode) {
		countOperation();
	}

	@Override
	protected void setTextRise(double textRise) {
		countOperation();
	}

	@Override
	protected void setWordSpacing(double wordSpacing) {
		countOperation();
	}

	@Override
	protected void showText(char[] encodedText) {
		countOperation();
	}

	@Override
	protected void showTextArray(PdfArray textArray) {
		countOperation();
	}
	
	@Override
	protected void applyExtGState(Stack<PdfObject> operands) throws PDFException {
		countOperation();
	}
	
	/**
	 * Nonzero after a pass when a counted operator or an unmatched save left a level open.
	 */
	public int getDepth() {
		return depth;
	}
	
	public int getOpCount() {
		return opCount;
	}
}
