package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.font3.FontBase2;
import com.solvalio.xml.Attributes2;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.pdf.io.ChunkedByteArray;
import com.solvalio.pdf.io.ContentWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Bidi;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.zip.DeflaterOutputStream;

/**
 * Appends PDF content-stream operators to an in-memory buffer; the bytes are Flate-compressed only
 * when the stream is written out.
 */
public class ContentStreamWriter extends PdfContentBase {

	/**
	 * Text render mode values, written as the operand of the Tr operator by writeTextRuns and
	 * writeTextPath.
	 */
	public static final int MODE_FILL = 0;
	public static final int MODE_STROKE = 1;
	public static final int MODE_FILL_STROKE = 2;
	public static final int MODE_INVISIBLE = 3;
	public static final int MODE_FILL_CLIP = 4;
	public static final int MODE_STROKE_CLIP = 5;
	public static final int MODE_FILL_STROKE_CLIP = 6;

	public static final byte NEWLINE = '\n';
	
	private static final byte[] SAVE_STATE_OP = "q\n".getBytes();
	private static final byte[] RESTORE_STATE_OP = "Q\n".getBytes();

	protected int textRenderMode = MODE_FILL;
	
	public ContentStreamWriter(){}
	
	public ContentStreamWriter(PdfDictionary pdfDictionary) {
		super(pdfDictionary);
	}

	/** Appends one number operand. */
	public void writeFloats(double value) {
		PdfNumber.write(this, value);
	}

	/** Appends the values, separated by spaces. */
	public void writeFloats(float[] values) {
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				append(" ");
			PdfNumber.write(this, values[i]);
		}
	}

	/**
	 * Writes the restore state operator
	 */
	public void restoreState() {
		appendBytes(RESTORE_STATE_OP);
	}
	/**
	 * Writes the save state operator
	 */
	public void saveState() {
		appendBytes(SAVE_STATE_OP);
	}

	/**
	 * Inserts the save state operator before the existing content.
	 */
	public void prependSaveState() {
		// A fresh "q" is prepended so that a later restoreState can close a graphics state around
		// everything already written.
		byte[] rawBytes = "q\n".getBytes();

		// Sized to the old content plus two bytes; the whole buffer is copied, so the cost grows
		// with the stream length.
		ChunkedByteArray newData = new ChunkedByteArray(data.size() + rawBytes.length);
		newData.write(rawBytes);
		newData.write(data.toByteArray());
		data = newData;
	}

	/**
	 * Concatenates the given transform to the current transform matrix
	 * @param transform - AffineTransform to concatenate
	 */
	public void concatMatrix(AffineTransform transform) {
		// The PDF matrix order is a b c d e f, which maps to scaleX, shearY, shearX, scaleY,
		// translateX, translateY.
		PdfNumber.write(this,transform.getScaleX());
		append(" ");
		PdfNumber.write(this,transform.getShearY());
		append(" ");
		PdfNumber.write(this,transform.getShearX());
		append(" ");
		PdfNumber.write(this,transform.getScaleY());
		append(" ");
		PdfNumber.write(this,transform.getTranslateX());
		append(" ");
		PdfNumber.write(this,transform.getTranslateY());
		append(" ");
		appendOperator("cm", NEWLINE);
	}

	/**
	 * Same operand order as concatMatrix, but written through writeFloats, with a caller-supplied
	 * operator appended verbatim.
	 */
	public void writeTransform(AffineTransform transform, String commandName) {
		writeFloats(transform.getScaleX());
		append(" ");
		writeFloats(transform.getShearY());
		append(" ");
		writeFloats(transform.getShearX());
		append(" ");
		writeFloats(transform.getScaleY());
		append(" ");
		writeFloats(transform.getTranslateX());
		append(" ");
		writeFloats(transform.getTranslateY());
		append(" ");
		append(commandName);
		append("\n");
	}

	public void writeShapePath(Shape shape, String op) {
		writePath(shape.getPathIterator(null), op);
	}

	public void fillShape(Shape shape) {
		PathIterator pi = shape.getPathIterator(null);
		// Maps the Java winding rule to the PDF fill operator: even-odd gives "f*", anything else
		// gives nonzero "f".
		if (pi.getWindingRule() == GeneralPath.WIND_EVEN_ODD)
			writePath(pi, "f*");
		else
			writePath(pi, "f");
	}
	
	public void clipShape(Shape shape) {
		PathIterator pi = shape.getPathIterator(null);
		if (pi.getWindingRule() == GeneralPath.WIND_EVEN_ODD)
			writePath(pi, "W*");
		else
			writePath(pi, "W");
	}
	/**
	 * Writes the given PathIterator as a PDF path
	 * @param pathIter - PathIterator containing current path
	 * @param terminatingOp - Terminating operation, such as 're','S', etc.
	 */
	public void writePath(PathIterator pathIter, String terminatingOp) {
		// PDF paths need a current point after "h", so a segment that follows a close without its
		// own move-to gets an explicit "m" back to the subpath start.
		boolean needsMove = false;
		double[] segment = new double[6];
		double[] startPoint = new double[2];
		// Start at the origin, so a path that begins with a non-move segment after a close still
		// has a defined point.
		startPoint[1] = startPoint[0] = 0.0;
		double[] current = new double[2];
		while (!pathIter.isDone()) {
			int type = pathIter.currentSegment(segment);
			// If last operation was a close path, we need to add a move-to.
			if (needsMove && type != PathIterator.SEG_MOVETO) {
				PdfNumber.write(this,startPoint[0]);
				append(" ");
				PdfNumber.write(this,startPoint[1]);
				append(" ");
				append("m\n");
			}
			needsMove = false;
			if (type == PathIterator.SEG_MOVETO) {
				PdfNumber.write(this,segment[0]);
				append(" ");
				PdfNumber.write(this,segment[1]);
				append(" ");
				append("m\n");
				startPoint[0] = segment[0];
				startPoint[1] = segment[1];
				current[0] = segment[0];
				current[1] = segment[1];
			} else if (type == PathIterator.SEG_LINETO) {
				PdfNumber.write(this,segment[0]);
				append(" ");
				PdfNumber.write(this,segment[1]);
				append(" ");
				append("l\n");
				current[0] = segment[0];
				current[1] = segment[1];
			} else if (type == PathIterator.SEG_CUBICTO) {
				PdfNumber.write(this,segment[0]);
				append(" ");
				PdfNumber.write(this,segment[1]);
				append(" ");
				PdfNumber.write(this,segment[2]);
				append(" ");
				PdfNumber.write(this,segment[3]);
				append(" ");
				PdfNumber.write(this,segment[4]);
				append(" ");
				PdfNumber.write(this,segment[5]);
				append(" ");
				append("c\n");
				current[0] = segment[4];
				current[1] = segment[5];
			} else if (type == PathIterator.SEG_QUADTO) {
				// A quadratic segment is written as the equal cubic: its control points lie two
				// thirds of the way from each end point to the quadratic control point.
				PdfNumber.write(this,current[0] + 2 * (segment[0] - current[0]) / 3);
				append(" ");
				PdfNumber.write(this,current[1] + 2 * (segment[1] - current[1]) / 3);
				append(" ");
				PdfNumber.write(this,segment[2] + 2 * (segment[0] - segment[2]) / 3);
				append(" ");
				PdfNumber.write(this,segment[3] + 2 * (segment[1] - segment[3]) / 3);
				append(" ");
				PdfNumber.write(this,segment[2]);
				append(" ");
				PdfNumber.write(this,segment[3]);
				append(" ");
				append("c\n");
				current[0] = segment[2];
				current[1] = segment[3];
			} else if (type == PathIterator.SEG_CLOSE) {
				append("h\n");
				needsMove = true;
				current[0] = startPoint[0];
				current[1] = startPoint[1];
			}

			pathIter.next();
		}
		append(terminatingOp + "\n");
		// A clip operator only marks the path; the "n" no-op ends the path without painting it, so
		// the clip takes effect cleanly.
		if (terminatingOp.equals("W*") || terminatingOp.equals("W"))
			append("n\n");
	}

	/**
	 * Sets the PDF dash pattern
	 * @param dashPattern - Pattern of line segments and gaps defining the dash
	 * @param dashOffset - Offset of the dash pattern
	 */
	public void setDashPattern(float[] dashPattern, float dashOffset) {
		// Written as "[d1 d2 ...] offset d".
		PdfArray.writeFloats(this, dashPattern);
		append(" ");
		PdfNumber.write(this, dashOffset);
		append(" ");
		appendOperator("d", NEWLINE);
	}

	/**
	 * Sets the PDF line width
	 * @param width - Width of the line in user space
	 */
	public void setLineWidth(float width) {
		PdfNumber.write(this, width);
		append(" ");
		appendOperator("w", NEWLINE);
	}

	/**
	 * Draws the specified xobject on the page.
	 * @param objName - Name of the xobject
	 */
	public void drawXObject(String objName) {
		PdfName.writeEscaped(this,objName);
		append(" ");
		appendOperator("Do", NEWLINE);
	}

	/**
	 * Begins a marked content section with the tag and property dictionary provided.
	 * @param tag - Name of the tag to begin
	 * @param props - Dictionary containing properties of the marked content section
	 * @throws PDFException
	 */
	public void beginMarkedContent(String tag, PdfObject props) throws PDFException {
		PdfName.writeEscaped(this,tag);
		append(" ");
		// props must be non-null; its own write method produces the operand.
		props.write(this);
		append(" ");
		appendOperator("BDC", NEWLINE);
	}


	/**
	 * Sets the text render mode for subsequent show text operations. One of: MODE_FILL, MODE_STROKE, MODE_FILL_STROKE, MODE_INVISIBLE, MODE_FILL_CLIP, MODE_STROKE_CLIP, MODE_FILL_STROKE_CLIP
	 * @param mode - Text render mode
	 */
	public void setTextRenderMode(int mode) {
		textRenderMode = mode;
	}

	/**
	 * Returns the text render mode in effect for subsequent show text operations. The mode should be one of: MODE_FILL, MODE_STROKE, MODE_FILL_STROKE, MODE_INVISIBLE, MODE_FILL_CLIP, MODE_STROKE_CLIP, MODE_FILL_STROKE_CLIP
	 * @return - Text render mode
	 */
	public int getTextRenderMode() {
		return textRenderMode;
	}
	
	/**
	 * Sets the font to be used for subsequent show text operations.
	 * @param font - PdfFont to be used in subsequent operations
	 * @param fontResKey - Resources key for the font
	 */
	public void setFont(FontBase2 font, String fontResKey) {
		PdfName.writeEscaped(this,fontResKey);
		append(" ");
		// The size comes from the font object, while the resource key names the font in the page
		// resources.
		PdfNumber.write(this,font.getSize());
		append(" ");
		appendOperator("Tf", NEWLINE);
	}

	/**
	 * Sets the text matrix that defines the text space to the transform specified.
	 * @param tm - AffineTransform representing the matrix to set
	 */
	public void setTextMatrix(AffineTransform tm) {
		PdfNumber.write(this,tm.getScaleX());
		append(" ");
		PdfNumber.write(this,tm.getShearY());
		append(" ");
		PdfNumber.write(this,tm.getShearX());
		append(" ");
		PdfNumber.write(this,tm.getScaleY());
		append(" ");
		PdfNumber.write(this,tm.getTranslateX());
		append(" ");
		PdfNumber.write(this,tm.getTranslateY());
		append(" ");
		appendOperator("Tm", NEWLINE);
	}

	/**
	 * Moves the current text position in text space.
	 * @param translateX - Translation in the x direction
	 * @param translateY - Translation in the y direction
	 */
	public void moveText(double translateX, double translateY) {
		PdfNumber.write(this,translateX);
		append(" ");
		PdfNumber.write(this,translateY);
		append(" ");
		appendOperator("Td", NEWLINE);
	}

	/**
	 * Shows chars.
	 * @param chars - Text to be shown
	 */
	public void showText(char[] chars) {
		PdfString.write(this,chars);
		append(" ");
		appendOperator("Tj", NEWLINE);
	}


	/**
	 * Moves to the next line in the text stream, then shows the specified string.
	 * @param chars - Text to be shown.
	 */
	public void moveNextLineShowText(char[] chars) {
		PdfString.write(this,chars);
		append(" ");
		appendOperator("'", NEWLINE);
	}
	
	/**
	 * Moves to the next line using the specified character and word spacing, and renders the tmString
	 * @param tmString - Text to be rendered
	 * @param wordSpacing - Word spacing to set
	 * @param charSpacing - Character spacing to set
	 */
	public void moveNextLineShowTextSpaced(char[] tmString, double wordSpacing, double charSpacing) {
		// The " operator takes word spacing first and character spacing second.
		PdfNumber.write(this,wordSpacing);
		append(" ");
		PdfNumber.write(this,charSpacing);
		append(" ");
		PdfString.write(this,tmString);
		append(" ");
		appendOperator("\"", NEWLINE);
	}

	/**
	 * Draws the text from the provided pdf array on the text stream
	 * @param textArray - Array of text and glyph positioning information
	 * @throws PDFException
	 */
	public void showTextArray(PdfArray textArray) throws PDFException {
		textArray.write(this);
		append(" ");
		appendOperator("TJ", NEWLINE);
	}


	/**
	 * Emits text runs. Runs needing bidi are drawn as glyph outlines, painted as the text render
	 * mode asks, outside any BT/ET block; all other runs share BT blocks that are reopened as needed.
	 */
	public void writeTextRuns(List<TextRun> textStrings) throws PDFException {
		String lastResName = "";
		float lastPointSize = -1;
		boolean writetextBlock = false;
		
		// Tr is a graphics-state operator, so it is written once, before any BT.
		writeIntOperator("Tr", textRenderMode);
		
		for (int i = 0; i < textStrings.size(); i++) {
			TextRun ts = textStrings.get(i);
			
			// The first run must set the matrix, font and size, because later runs inherit them
			// through lastResName and lastPointSize.
			if (i == 0){
				if (ts.xform == null)
					throw new PDFException("TextString[0].xform must not be null.");
				if (ts.fontResName == null || ts.fontResName.length() == 0)
					throw new PDFException("TextString[0].fontResName must not be null or empty.");
				if (ts.pointSize < 0)
					throw new PDFException("TextString[0].pointSize must not be negative.");
			}

			// Requires bidi processing?
			if (ts.text != null && Bidi.requiresBidi(ts.text.toCharArray(), 0, ts.text.length())){
				// Outlines are path operators, which are not allowed inside BT/ET, so any open
				// text block is closed first.
				if (writetextBlock){
					append("ET\n");
					writetextBlock = false;
				}
				
				TextLayout textLayout = new TextLayout(ts.text, ts.font, new FontRenderContext(null, true, true));
				// The y-flip maps Java's downward y onto PDF's upward y; the translation is
				// negated to match, e.g. ty 700 becomes -700 before the flip.
				AffineTransform trans = AffineTransform.getScaleInstance(1, -1);
				trans.translate(ts.xform.getTranslateX(), -ts.xform.getTranslateY());
				Shape bidiShape = textLayout.getOutline(trans);
				// Outlines of any other Shape type are silently not drawn. The outlines are painted
				// as the text render mode asks; invisible text paints none.
				if (bidiShape instanceof GeneralPath && textRenderMode != MODE_INVISIBLE) {
					if (textRenderMode == MODE_STROKE || textRenderMode == MODE_STROKE_CLIP)
						writePath(bidiShape.getPathIterator(null), "S");
					else if (textRenderMode == MODE_FILL_STROKE || textRenderMode == MODE_FILL_STROKE_CLIP)
						writePath(bidiShape.getPathIterator(null), bidiShape.getPathIterator(null).getWindingRule() == GeneralPath.WIND_EVEN_ODD ? "B*" : "B");
					else
						fillShape((GeneralPath) bidiShape);
				}
			}else{
				if (!writetextBlock){
					append("BT\n");
					writetextBlock = true;
				}
				
				boolean isModified = false;
				if (ts.fontResName != null && ts.fontResName.length() > 0) {
					lastResName = ts.fontResName;
					isModified = true;
				}
	
				// A pointSize of zero or less keeps the previous size; after a size-only change,
				// the previous font name is reused.
				if (ts.pointSize > 0) {
					lastPointSize = ts.pointSize;
					isModified = true;
				}
	
				if (isModified)
					append("/" + lastResName + " " + lastPointSize + " " + "Tf" + "\n");
	
				if (ts.xform != null)
					writeTransform(ts.xform, " Tm");
					
				if (ts.textRise != null)
					writeNumberOperator("Ts", ts.textRise);
	
				// Line width and stroke colour are written only as a pair, so a run with only one
				// of them changes neither.
				if (ts.strokeColor != null && ts.lineWidth != null) {
					writeNumberOperator("w", ts.lineWidth);
					// The colour components are written as RGB operands; the operator assumes a
					// three-component colour.
					writeFloatsOperator("RG", ts.strokeColor.getColorComponents(null));
				}
	
				if ( ts.horizontalScaling != null)
					writeNumberOperator("Tz", ts.horizontalScaling*100);
	
				if ( ts.charSpacing != null)
					writeNumberOperator("Tc", ts.charSpacing);
	
				if (ts.wordSpacing != null)
					writeNumberOperator("Tw", ts.wordSpacing);
	
				if ( ts.encodedText != null && ts.encodedText.length != 0) {
					appendBytes(PdfString.encode(ts.encodedText, true, false));
					append(" Tj\n");
				}else
					append("() Tj\n");
			}
		}

		if (writetextBlock)
			append("ET\n");
	}

	/**
	 * Each entry is a Point2D, written as a relative Td move, or a byte[], written as an encoded
	 * string; entries of any other type are skipped.
	 */
	public void writeTextPath(List<Object> textRuns, String fontRes, float fontSize, AffineTransform affine) {
		writeIntOperator("Tr", textRenderMode);
		
		append("BT\n");
		append("/" + fontRes + " " + fontSize + " " + "Tf" + "\n");
		writeTransform(affine, " Tm");
		
		for (Object textRun : textRuns) {
			if (textRun instanceof Point2D) {
				Point2D point = (Point2D) textRun;
				writeNumbersOperator("Td", new double[]{point.getX(), point.getY()});
			} else if (textRun instanceof byte[]) {
				byte[] text = (byte[]) textRun;
				appendBytes(PdfString.encode(text, true, false));
				append(" Tj\n");
			}
		}
		append("ET\n");
	}
	
	/** Writes one number operand and the operator. */
	public void writeOperator(String operator, double operand) {
		writeNumberOperator(operator, operand);
	}

	public void writeOperator(String operator) {
		appendOperator(operator, NEWLINE);
	}

	public void writeNameOperator(String operator, PdfName name) {
		name.write(this);
		append(" ");
		appendOperator(operator, NEWLINE);
	}
	
	public void writeStringOperator(String operator, PdfString str) {
		str.write(this);
		append(" ");
		appendOperator(operator, NEWLINE);
	}

	public void writeNamedDictOperator(String operator, String dictKey, PdfDictionary dict) throws PDFException {
		PdfName.writeEscaped(this,dictKey);
		append(" ");
		dict.write(this);
		append(" ");
		appendOperator(operator, NEWLINE);
	}

	/**
	 * Sets an entry of this stream's own dictionary (such as the Resources of a form being
	 * written); nothing is added to the content.
	 */
	public void writeDictOperator(String key, PdfDictionary dict) {
		putEntry(key, dict);
	}

	public void writeArrayOperator(String operator, PdfArray array) throws PDFException {
		array.write(this);
		append(" ");
		appendOperator(operator, NEWLINE);
	}

	public void writeIntOperator(String operator, int param) {
		writeFloats(param);
		append(" ");
		appendOperator(operator, NEWLINE);
	}
	
	public void writeNumberOperator(String operator, double param0) {
		PdfNumber.write(this,param0);
		append(" ");
		appendOperator(operator, NEWLINE);
	}

	public void writeNumbersOperator(String operator, double[] params) {
		for (int i = 0; i < params.length; i++) {
			PdfNumber.write(this,params[i]);
			append(" ");
		}
		appendOperator(operator, NEWLINE);
	}

	public void writeNumbersAndStringOperator(String op, double[] params, char[] chars) {
		for (int i = 0; i < params.length; i++) {
			PdfNumber.write(this,params[i]);
			append(" ");
		}
		PdfString.write(this,chars);
		append(" ");
		appendOperator(op, NEWLINE);
	}
	
	public void writeFloatsOperator(String operator, float[] params) {
		for (int i = 0; i < params.length; i++) {
			PdfNumber.write(this,params[i]);
			append(" ");
		}
		appendOperator(operator, NEWLINE);
	}

	/**
	 * Writes the given values, each followed by a space, without an operator.
	 * @param values - Values to write
	 */
	public void writeFloatValues(float[] values) {
		for (int i = 0; i < values.length; i++) {
			PdfNumber.write(this,values[i]);
			append(" ");
		}
	}

	
	// 
	// PdfContentBase overrides
	// 
	
	@Override
	public void setContent(byte[] unfilteredData) throws PDFException {
		data = new ChunkedByteArray(unfilteredData);
	}

	@Override
	public InputStream openContentStream() throws PDFException {
		// Read from the uncompressed buffer; compression only happens in writeTo.
		return data.sliceFrom(0);
	}

	@Override
	public PdfObject copy() {
		ContentStreamWriter copy = new ContentStreamWriter();
		copy.setParent((PdfValue) null);
		copy.entries = new Hashtable<String, PdfObject>(entries);
		copy.lowerEntries = new Hashtable<String, PdfObject>(lowerEntries);
		copy.source = source;	
		// The buffer is duplicated for the copy, so appends to one are not seen by the other.
		copy.data = new ChunkedByteArray(512);
		copy.data.write(data.toByteArray());
		return copy;
	}
	
	@Override
	public byte[] getEncodedBytes() throws PDFException {			
		// A stream loaded from a source keeps its encoded bytes; a newly built stream returns its
		// raw buffer.
		if (source != null)
			return super.getEncodedBytes();
		
		return data.toByteArray();
	}
	
	@Override
	public byte[] getRawBytes() throws PDFException {	
		return data.toByteArray();
	}
	
	@Override
	public void writeEncrypted(ContentWriter pdfOut, StandardSecurityHandler encryptor, int num, int gen) throws IOException, PDFException {
		// Compresses on every write; compressContent resets the filter, so the data is flate-encoded once.
		compressContent();
		super.writeEncrypted(pdfOut, encryptor, num, gen);
	}
	
	protected void compressContent() throws IOException {	
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DeflaterOutputStream dos = new DeflaterOutputStream(baos);
		data.writeTo(dos);
		dos.flush();
		// close finishes the deflater; without it the compressed data would be incomplete.
		dos.close();
		try {
			// data holds the unfiltered content, so a filter left by an earlier write is dropped.
			removeEntry("Filter");
			addFilter(baos.toByteArray(),"FlateDecode");
		} catch (PDFException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
	
	@Override
	public Attributes2 toDictionaryEntry(String key) throws PDFException {
		// Newly built content is pushed into the base stream so that the XML form includes the
		// bytes.
		if (source == null)
			super.setContent(data.toByteArray());
		return super.toDictionaryEntry(key);
	}
	
	@Override
	public boolean equalsVisited(PdfObject obj, Set<PdfObject> processedObjs) throws PDFException {
		if (this == obj)
			return true;
		// Equal only when the stream entries match and the raw bytes are identical.
		if (obj instanceof PdfStream){
			if (super.equalsVisited(obj, processedObjs))
				return Arrays.equals(getRawBytes(), ((PdfStream) obj).getRawBytes());
		}
		return false;
	}
	
	@Override
	public boolean equalsValue(PdfObject obj) throws PDFException {
		if (this == obj)
			return true;
		if (obj instanceof PdfStream){
			if (super.equalsValue(obj))
				return Arrays.equals(getRawBytes(), ((PdfStream) obj).getRawBytes());
		}
		return false;
	}
	
	public class TextRun{
		/**
		 * TextMatrix
		 */
		public AffineTransform xform = null;
		
		/**
		 * FontKey
		 */
		public String fontResName = null;
		
		/** 
		 * FontSize
		 */
		public float pointSize = -1;
		
		/**
		 * Content string
		 */
		public byte[] encodedText = null;

		/**
		 * Actual text represented by this text string
		 */
		public String text;

		/**
		 * Font used to lay out the actual text
		 */
		public Font font;

		/**
		 * Text rise in unscaled text units
		 */
		public Double textRise;

		/**
		 * Line width in user units, used for stroke mode
		 */
		public Float lineWidth;

		/**
		 * Color used for stroke mode
		 */
		public Color strokeColor;

		/**
		 * Text horizontal scaling
		 */
		public Double horizontalScaling;
		
		/**
		 * Character spacing (unscaled text units)
		 */
		public Double charSpacing;
		
		/**
		 * Word spacing (unscaled text units)
		 */
		public Double wordSpacing;
		
		public TextRun(){}
		
		public TextRun(String text, Font font){
			this();
			this.text = text;
			this.font = font;
		}
	}
}
