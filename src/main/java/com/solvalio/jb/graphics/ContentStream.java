package com.solvalio.jb.graphics;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.blend.BlendComposite;
import com.solvalio.pdf.blend.MultiplyBlend;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.PdfValue;
import com.solvalio.pdf.io.ChunkedByteArray;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.graphics.PdfPage;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

/**
 * Buffers content operators in memory and remembers the last paint, alpha and blend mode written,
 * so repeated state operators are skipped.
 */
public class ContentStream extends ContentStreamWriter {

	public Paint fillPaint;

	private Composite composite = AlphaComposite.SrcOver;

	private double fillAlpha = 1;

	public Paint strokePaint;

	private double strokeAlpha = 1;

	private String blendMode = null;

	private String appliedBlendMode = null;

	public Area clip;

	/**
	 * This vector contains names of XObjects which will be rendered by this
	 * stream.
	 */
	private Vector<String> xObjectNames;

	private static final Color defaultFill = Color.black;

	private static final Color defaultStroke = Color.black;

	private static final byte[] RESTORE_OPERATOR;

	static {
		RESTORE_OPERATOR = "\nQ\n".getBytes(); //$NON-NLS-1$
	}

	public ContentStream() {
		super();
		initialize();
	}

	public ContentStream(PdfDictionary dict) {
		super(dict);
		initialize();
	}

	private void initialize() {
		// The buffer always starts with both colours set to black and then "q". Every later
		// operator runs inside that saved state, which the trailing "Q" from getRawBytes and
		// compressContent closes.
		data = new ChunkedByteArray(512);
		strokePaint = defaultStroke;
		data.write("0.0 0.0 0.0 rg\n".getBytes()); //$NON-NLS-1$

		fillPaint = defaultFill;
		data.write("0.0 0.0 0.0 RG\n".getBytes()); //$NON-NLS-1$

		data.write("q\n".getBytes()); //$NON-NLS-1$
	}

	public void reset() {
		// "Q" drops every state change since the last save and "q" saves again. The fields are
		// then reset to match the restored black, opaque defaults.
		writeString("Q q\n"); //$NON-NLS-1$

		fillPaint = defaultFill;
		strokePaint = defaultStroke;
		textRenderMode = 0;
		fillAlpha = 1;
		strokeAlpha = 1;
		appliedBlendMode = null;
	}

	@Override
	public byte[] getRawBytes() throws PDFException {
		// Appends only the closing "Q". The XObject "Do" operators are added by compressContent
		// alone.
		return data.concatWith(RESTORE_OPERATOR);
	}

	@Override
	public InputStream openContentStream() throws PDFException {
		// Yields the buffered bytes without the closing "Q".
		return data.sliceFrom(0);
	}

	@Override
	public void setContent(byte[] content) throws PDFException {
		data = new ChunkedByteArray(content);
	}

	@Override
	protected void compressContent() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DeflaterOutputStream dos = new DeflaterOutputStream(bos);

		data.writeTo(dos);

		// The restore is written before the "Do" operators, so each XObject is drawn outside the
		// stream's saved graphics state.
		dos.write(RESTORE_OPERATOR); // return graphics state

		if (xObjectNames != null) {
			// add Do operator to run xobjects' content
			for (int i = 0; i < xObjectNames.size(); i++) {
				// Every name added is written, including duplicates, in the order it was added.
				dos.write(new StringBuilder().append('/').append(xObjectNames.get(i)).append(" Do\n").toString().getBytes()); //$NON-NLS-1$
			}
		}

		dos.flush();
		dos.close();
		setEncodedData(bos.toByteArray(), "FlateDecode"); //$NON-NLS-1$
	}

	/**
	 * The offset is added to all six slots whatever the segment type; slots a segment does not use
	 * are never written. For example, a line to (10, 20) with dx 5 and dy -2 writes 15 and 18
	 * followed by "l".
	 */
	public void writePath(PathIterator path, double dx, double dy, String painter) {
		boolean noPoint = false;
		double coords[] = new double[6];
		double start[] = new double[] { 0, 0 };
		double cur[] = new double[] { 0, 0 };
		while (!path.isDone()) {
			int type = path.currentSegment(coords);
			coords[0] += dx;
			coords[1] += dy;
			coords[2] += dx;
			coords[3] += dy;
			coords[4] += dx;
			coords[5] += dy;

			// After "h", a segment other than a moveto gets an explicit moveto back to the last
			// subpath start.
			if (noPoint && type != PathIterator.SEG_MOVETO) {
				writeNumber(start[0]);
				writeString(" "); //$NON-NLS-1$
				writeNumber(start[1]);
				writeString(" m\n"); //$NON-NLS-1$
			}
			noPoint = false;
			if (type == PathIterator.SEG_MOVETO) {
				writeNumber(coords[0]);
				writeString(" "); //$NON-NLS-1$
				writeNumber(coords[1]);
				writeString(" m\n"); //$NON-NLS-1$
				start[0] = coords[0];
				start[1] = coords[1];
				cur[0] = coords[0];
				cur[1] = coords[1];
			} else if (type == PathIterator.SEG_LINETO) {
				writeNumber(coords[0]);
				writeString(" "); //$NON-NLS-1$
				writeNumber(coords[1]);
				writeString(" l\n"); //$NON-NLS-1$
				cur[0] = coords[0];
				cur[1] = coords[1];
			} else if (type == PathIterator.SEG_CUBICTO) {
				writeNumber(coords[0]);
				writeString(" "); //$NON-NLS-1$
				writeNumber(coords[1]);
				writeString(" "); //$NON-NLS-1$
				writeNumber(coords[2]);
				writeString(" "); //$NON-NLS-1$
				writeNumber(coords[3]);
				writeString(" "); //$NON-NLS-1$
				writeNumber(coords[4]);
				writeString(" "); //$NON-NLS-1$
				writeNumber(coords[5]);
				writeString(" c\n"); //$NON-NLS-1$
				cur[0] = coords[4];
				cur[1] = coords[5];
			} else if (type == PathIterator.SEG_QUADTO) {
				writeNumber(cur[0] + 2 * (coords[0] - cur[0]) / 3);
				writeString(" "); //$NON-NLS-1$
				writeNumber(cur[1] + 2 * (coords[1] - cur[1]) / 3);
				writeString(" "); //$NON-NLS-1$
				writeNumber(coords[2] + 2 * (coords[0] - coords[2]) / 3);
				writeString(" "); //$NON-NLS-1$
				writeNumber(coords[3] + 2 * (coords[1] - coords[3]) / 3);
				writeString(" "); //$NON-NLS-1$
				writeNumber(coords[2]);
				writeString(" "); //$NON-NLS-1$
				writeNumber(coords[3]);
				writeString(" c\n"); //$NON-NLS-1$
				cur[0] = coords[2];
				cur[1] = coords[3];
			} else if (type == PathIterator.SEG_CLOSE) {
				writeString("h\n"); //$NON-NLS-1$
				noPoint = true;
				cur[0] = start[0];
				cur[1] = start[1];
			}
			path.next();
		}
		// The painter is written verbatim after the path, followed by a newline.
		writeString(new StringBuilder().append(painter).append('\n').toString());
	}

	public void applyFillPaint(Paint paint, PdfPage page) throws PDFException {

		// Alpha is written first, so any "gs" operator comes before the colour operator.
		applyAlpha(paint, strokePaint, page);

		if (!samePaint(paint, fillPaint)) {
			if (paint instanceof GradientPaint) {
				String patternName = page.addGradientPattern((GradientPaint) paint);
				writeString("/Pattern CS\n"); //$NON-NLS-1$
				writeString("/"); //$NON-NLS-1$
				writeString(patternName);
				writeString(" SCN\n"); //$NON-NLS-1$
			} else if (paint instanceof Color) {
				writeColor((Color) paint, "RG"); //$NON-NLS-1$
			} else {
				// Paints that are neither a Color nor a GradientPaint are written as black.
				writeColor(defaultFill, "RG"); //$NON-NLS-1$
			}
			fillPaint = paint;
		}
	}

	private double alphaOf(Paint paint) {
		// Color alpha 0..255 becomes 0..1, e.g. 128 gives about 0.502. Every other paint counts as
		// opaque.
		return paint instanceof Color ? ((Color) paint).getAlpha() / 255d : 1;
	}

	private void applyAlpha(Paint fill, Paint stroke, PdfPage res) throws PDFException {

		double strokeAlphaToSet = alphaOf(stroke);
		double fillAlphaToSet = alphaOf(fill);

		// Only a SRC_OVER AlphaComposite scales the alpha. For example, paint alpha 128 with
		// composite alpha 0.5 gives about 0.251.
		if (composite != null && composite instanceof AlphaComposite
				&& ((AlphaComposite) composite).getRule() == AlphaComposite.SRC_OVER) {
			fillAlphaToSet *= ((AlphaComposite) composite).getAlpha();
			strokeAlphaToSet *= ((AlphaComposite) composite).getAlpha();
		}

		// A new ExtGState is requested only when a value differs exactly from the last one
		// written.
		if (fillAlpha != fillAlphaToSet || strokeAlpha != strokeAlphaToSet
				|| !StringUtil.isEqual(appliedBlendMode, blendMode)) {

			String gsName = res.addExtGState(fillAlphaToSet, strokeAlphaToSet, blendMode);

			writeString("/"); //$NON-NLS-1$
			writeString(gsName);
			writeString(" gs\n"); //$NON-NLS-1$

			fillAlpha = fillAlphaToSet;
			strokeAlpha = strokeAlphaToSet;
			appliedBlendMode = blendMode;
		}
	}

	public void applyStrokePaint(Paint paint, PdfPage page) throws PDFException {

		applyAlpha(fillPaint, paint, page);

		// A stroke that is still the defaultStroke instance is always rewritten, even when it
		// equals the new paint.
		if (!samePaint(paint, strokePaint) || strokePaint == defaultStroke) {
			if (paint instanceof GradientPaint) {
				String patternName = page.addGradientPattern((GradientPaint) paint);
				writeString("/Pattern cs\n"); //$NON-NLS-1$
				writeString("/"); //$NON-NLS-1$
				writeString(patternName);
				writeString(" scn\n"); //$NON-NLS-1$
			} else if (paint instanceof Color)
				writeColor((Color) paint, "rg"); //$NON-NLS-1$
			else
				writeColor(defaultStroke, "rg"); //$NON-NLS-1$

			strokePaint = paint;
		}
	}

	/**
	 * textRenderMode 3 and values outside 0..5 apply no paint.
	 */
	public void applyPaint(Paint paint, PdfPage page) throws PDFException {
		// paint modes that set the rg colour, then those that set the RG colour
		if (textRenderMode == 0 || textRenderMode == 2 || textRenderMode == 4 || textRenderMode == 5)
			applyStrokePaint(paint, page);

		if (textRenderMode == 1 || textRenderMode == 2 || textRenderMode == 5)
			applyFillPaint(paint, page);
	}

	private void writeColor(Color paint, String operator) {
		// Each 0..255 channel is scaled to 0..1, e.g. (255, 128, 0) gives 1.0, about 0.502 and
		// 0.0. Alpha is handled by applyAlpha.
		writeNumber(paint.getRed() / 255.0);
		writeString(" "); //$NON-NLS-1$
		writeNumber(paint.getGreen() / 255.0);
		writeString(" "); //$NON-NLS-1$
		writeNumber(paint.getBlue() / 255.0);
		writeString(" "); //$NON-NLS-1$
		writeString(operator);
		writeString("\n"); //$NON-NLS-1$
	}

	public void addXObject(String xobject) {
		if (xObjectNames == null)
			xObjectNames = new Vector<String>();

		xObjectNames.add(xobject);
	}

	private boolean samePaint(Paint p1, Paint p2) {
		// GradientPaint has no value equality of its own, so gradients are compared field by
		// field.
		if (p1 instanceof GradientPaint && p2 instanceof GradientPaint) {
			return PaintUtil.sameGradient((GradientPaint) p1, (GradientPaint) p2);
		}
		return p1.equals(p2);
	}

	/**
	 * Sets the blend mode used for the next ExtGState written by this stream;
	 * null selects Normal.
	 */
	public void setBlendMode(String blendModeToSet, PdfPage page) throws PDFException {
		if (blendModeToSet == null) {
			blendModeToSet = "Normal"; //$NON-NLS-1$
		}
		// This takes effect at the next applyAlpha call, because it then differs from the mode
		// last written.
		blendMode = blendModeToSet;
	}

	/**
	 * PDF blend mode names in the order of their numbers for setBlendMode(int).
	 */
	private static final String[] BLEND_MODE_NAMES = { "Normal", "Multiply", "Screen", "Overlay", "Darken", "Lighten", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"ColorDodge", "ColorBurn", "HardLight", "SoftLight", "Difference", "Exclusion", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"Hue", "Saturation", "Color", "Luminosity" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/**
	 * Sets the blend mode by its number (0 Normal, 1 Multiply, 2 Screen, ... in the order of the
	 * PDF blend modes); a number out of range selects Normal. Like setBlendMode(String, PdfPage),
	 * it takes effect at the next ExtGState written.
	 */
	public void setBlendMode(int blendModeToSet) {
		if (blendModeToSet < 0 || blendModeToSet >= BLEND_MODE_NAMES.length) {
			blendMode = BLEND_MODE_NAMES[0];
		} else {
			blendMode = BLEND_MODE_NAMES[blendModeToSet];
		}
	}

	/**
	 * Shows the text with the current font and fill paint (Tj operator); the fill paint and alpha
	 * are written first, with their ExtGState added to the page resources.
	 */
	public void showText(String txt, PdfPage page) throws PDFException {
		applyFillPaint(fillPaint, page);
		writeStringOperator("Tj", new PdfString(txt)); //$NON-NLS-1$
	}

	/**
	 * Gets the number of operators written to this stream after its initial state (one per
	 * operator line).
	 */
	public int getOpCount() {
		int lines = 0;
		int size = data.size();
		for (int i = 0; i < size; i++) {
			if (data.byteAt(i) == '\n') {
				lines++;
			}
		}
		// initialize writes three lines: the stroke colour, the fill colour and "q"
		return Math.max(0, lines - 3);
	}

	/**
	 * Sets the composite whose alpha scales the fill and stroke alpha; a
	 * multiply blend composite also selects the Multiply blend mode.
	 */
	public void setComposite(Composite c) {
		composite = c;

		// Any other composite leaves the current blend mode unchanged.
		if (composite instanceof BlendComposite) {
			if (((BlendComposite) composite).getBlendFunction() instanceof MultiplyBlend) {
				blendMode = "Multiply"; //$NON-NLS-1$
			}
		}
	}

	public Composite getComposite() {
		return composite;
	}

	@Override
	public PdfObject copy() {
		ContentStream copy = new ContentStream();

		// appliedBlendMode is not copied, so the copy's first applyAlpha writes an ExtGState
		// whenever blendMode is set.
		copy.setOwner((PdfValue) null);

		copy.lowerEntries = new Hashtable<>(lowerEntries);
		copy.entries = new Hashtable<>(entries);
		copy.source = source;

		copy.fillPaint = fillPaint;
		copy.fillAlpha = fillAlpha;
		copy.composite = composite;
		copy.strokePaint = strokePaint;
		copy.strokeAlpha = strokeAlpha;
		copy.blendMode = blendMode;
		copy.clip = clip;

		if (xObjectNames != null) {
			copy.xObjectNames = new Vector<String>(xObjectNames);
		}

		byte[] bytes = new byte[data.size()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = data.byteAt(i);
		}
		copy.data = new ChunkedByteArray(bytes);

		return copy;
	}
}
