package com.solvalio.pdf.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ChunkedByteArray;
import com.solvalio.pdf.io.ObjectCacheEntry;
import com.solvalio.pdf.io.PdfTokenReader;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.errors.PDFErrorHandling;
import com.solvalio.pdf.io2.Lexer;
import com.solvalio.pdf.io2.ObjectReader;
import com.solvalio.pdf.io2.ZipStreamException;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.pdf.content.operator.ClipWindingRule;
import com.solvalio.pdf.content.operator.PathPaintMode;
import com.solvalio.pdf.filter.CcittFaxFilter;
import com.solvalio.pdf.filter.RunLengthInputStream;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PdfFontFactory;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNull2;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.PdfToken;
import com.solvalio.rb.colorspace.CmykColorSpace;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.Colors;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.rb.document.LayerVisibilityChange;
import com.solvalio.render.imaging.PlaceholderImage;
import com.solvalio.rb.shading.Painter;
import com.solvalio.rb.shading.Shading;
import com.solvalio.rb.shading.ShadingFactory;
import com.solvalio.font3.FontBase2;
import com.solvalio.util.LicenseValidator;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.IllegalPathStateException;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.EmptyStackException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * <p>
 * Interprets PDF content streams and passes the resulting graphics and text operations to the abstract methods of
 * this class.
 * </p>
 * <p>
 * The general purpose is to convert only the basic objects needed to properly interpret a content stream such as color
 * and font data into objects that are easier to work with in Java.
 * </p>
 * <p>
 * This base class has all of the graphics and content stream processing logic.
 * Subclasses implement the abstract methods to act on the individual operations.
 * </p>
 */
public abstract class ContentStreamProcessor {
	
	/**
	 * An instance of the page resource store, used to retrieve resources such as fonts and images.
	 */
	protected PageResources resources;
	
	/**
	 * The factory used to create objects representing various page resources for rendering.
	 */
	protected PageResourceManager resourceFactory;

	/**
	 * Holds on to the current graphical path, built up from a combination of graphics commands in the content stream.
	 */
	private GeneralPath currentPath;
	
	/**
	 * Optional content (layer) entries that are currently open.
	 */
	protected Stack<LayerVisibilityChange> optionalContentStack = new Stack<LayerVisibilityChange>();
	
	/**
	 * A cache passed on when loading color spaces and inline images.
	 */
	protected ObjectCacheEntry colorSpaceCache = new ObjectCacheEntry<>();
	
	/**
	 * A matrix stack to keep track of transforms when the q and Q graphics operators are used.
	 */
	private Stack<AffineTransform> matrixStack = new Stack<AffineTransform>();
	
	/**
	 * The current transform matrix being applied to the content stream.
	 */
	protected AffineTransform currentMatrix = new AffineTransform();
	
	/**
	 * Stack used to maintain information on marked content sections being processed in the content stream.
	 */
	private Stack<MarkedContentEntry> markedContentStack = new Stack<MarkedContentEntry>();
	
	/**
	 * List of operators that may change colors.
	 */
	public static final Set<String> colorOperators = new HashSet<String>();
	static {
		colorOperators.add("cs");
		colorOperators.add("CS");
		colorOperators.add("sc");
		colorOperators.add("scn");
		colorOperators.add("SC");
		colorOperators.add("SCN");
		colorOperators.add("g");
		colorOperators.add("G");
		colorOperators.add("rg");
		colorOperators.add("RG");
		colorOperators.add("k");
		colorOperators.add("K");
	}
	
	/**
	 * Used to map the path painting operators to enums representing their associated parameters.
	 */
	private static final Map<String, PathPaintMode> paintOperators;
	static {
		paintOperators = new Hashtable<String, PathPaintMode>();
		paintOperators.put("S", PathPaintMode.STROKE);
		paintOperators.put("s", PathPaintMode.CLOSE_AND_STROKE);
		paintOperators.put("F", PathPaintMode.FILL);
		paintOperators.put("f", PathPaintMode.FILL_NON_ZERO);
		paintOperators.put("f*", PathPaintMode.FILL_EVEN_ODD);
		paintOperators.put("B", PathPaintMode.FILL_AND_STROKE);
		paintOperators.put("B*", PathPaintMode.FILL_AND_STROKE_EVEN_ODD);
		paintOperators.put("b", PathPaintMode.CLOSE_FILL_AND_STROKE);
		paintOperators.put("b*", PathPaintMode.CLOSE_FILL_AND_STROKE_EVEN_ODD);
		// Clip operators share this map with the paint modes. paintCurrentPath tells them apart by
		// checking for ClipWindingRule.
		paintOperators.put("W", ClipWindingRule.nonZero);
		paintOperators.put("W*", ClipWindingRule.evenOdd);
		paintOperators.put("n", PathPaintMode.NO_PAINT);
	}
	
	/**
	 * The path building operators.
	 */
	private static final Set<String> pathOperators;
	static {
		pathOperators = new HashSet<String>();
		pathOperators.add("m");
		pathOperators.add("l");
		pathOperators.add("c");
		pathOperators.add("v");
		pathOperators.add("y");
		pathOperators.add("re");
		pathOperators.add("h");
	}
	
	/**
	 * Graphics state operators.
	 */
	private static final Set<String> graphicsStateOperators;
	static {
		graphicsStateOperators = new HashSet<String>();
		graphicsStateOperators.add("Q");
		graphicsStateOperators.add("q");
		graphicsStateOperators.add("cm");
		graphicsStateOperators.add("w");
		graphicsStateOperators.add("J");
		graphicsStateOperators.add("j");
		graphicsStateOperators.add("M");
		graphicsStateOperators.add("d");
		graphicsStateOperators.add("ri");
		graphicsStateOperators.add("i");
		graphicsStateOperators.add("gs");
	}
	
	/**
	 * Type 3 glyph, compatibility and shading operators.
	 */
	private static final Set<String> type3Operators;
	static {
		type3Operators = new HashSet<String>();
		type3Operators.add("d0");
		type3Operators.add("d1");
		type3Operators.add("BX");
		type3Operators.add("EX");
		type3Operators.add("sh");
	}
	
	/**
	 * Text operators.
	 */
	private static final Set<String> textOperators;
	static {
		textOperators = new HashSet<String>();
		textOperators.add("BT");
		textOperators.add("ET");
		textOperators.add("Td");
		textOperators.add("TD");
		textOperators.add("Tm");
		textOperators.add("T*");
		textOperators.add("Tc");
		textOperators.add("Tw");
		textOperators.add("Tz");
		textOperators.add("TL");
		textOperators.add("Tf");
		textOperators.add("Tr");
		textOperators.add("Ts");
		textOperators.add("Tj");
		textOperators.add("'");
		textOperators.add("\"");
		textOperators.add("TJ");
	}
	
	/**
	 * XObject operators.
	 */
	private static final Set<String> xObjectOperators;
	static {
		xObjectOperators = new HashSet<String>();
		xObjectOperators.add("Do");	
	}

	/**
	 * Marked content operators.
	 */
	private static final Set<String> markedContentOperators;
	static {
		markedContentOperators = new HashSet<String>();
		markedContentOperators.add("BMC");
		markedContentOperators.add("BDC");
		markedContentOperators.add("EMC");
		markedContentOperators.add("DP");
		markedContentOperators.add("MP");
	}
	
	/**
	 * Abbreviated inline image keys and the full key names they are copied to.
	 */
	private static final String INLINE_COLOR_SPACE = "CS";
	private static final String INLINE_BITS_PER_COMPONENT = "BPC";
	private static final String INLINE_DECODE = "D";
	private static final String DECODE = "decode";
	private static final String INLINE_FILTER = "F";
	private static final String INLINE_HEIGHT = "H";
	private static final String INLINE_IMAGE_MASK = "IM";
	private static final String IMAGE_MASK = "ImageMask";
	private static final String INLINE_WIDTH = "W";
	private static final String INLINE_DECODE_PARMS = "DP";
	private static final String DECODE_PARMS = "DecodeParms";
	
	/**
	 * Abstract method used to indicate the start of a marked content section. What is done with the marked content name
	 * is up to the implementing class.
	 * 
	 * @param name
	 */
	protected abstract void beginMarkedContent(String name);
	
	/**
	 * Abstract method used to indicate the start of a marked content section. What is done with the marked content name
	 * is up to the implementing class.
	 * 
	 * @param markedContentName
	 * @param properties
	 */
	protected abstract void beginMarkedContentWithProperties(String markedContentName, PdfObject properties);
	
	/**
	 * Abstract method used to indicate the start of a text section. What is done with the text is up to the implementing class.
	 */
	protected abstract void beginText();
	
	/**
	 * Abstract method used to indicate that the current path should be used as a clip.
	 * 
	 * @param clipPath
	 */
	protected abstract void clipPath(Shape clipPath);
	
	/**
	 * Abstract method used to indicate that the current transform matrix should be concatenated with the provided transform.
	 * 
	 * @param matrix
	 */
	protected abstract void concatenateMatrix(AffineTransform matrix);
	
	/**
	 * Abstract method used to indicate the end of a marked content section.
	 */
	protected abstract void endMarkedContent();
	
	/**
	 * Abstract method used to indicate end of a text section. What is done with the text is up to the implementing
	 * class.
	 */
	protected abstract void endText();
	
	/**
	 * Abstract method used to set the character and word spacing, move to the next line and draw the characters.
	 * 
	 * @param charSpace
	 * @param wordSpace
	 * @param s
	 */
	protected abstract void showTextWithSpacing(double charSpace, double wordSpace, char[] s);
	
	/**
	 * Abstract method used to move to the next line and draw the characters.
	 * 
	 * @param s
	 */
	protected abstract void showTextNextLine(char[] s);
	
	/**
	 * Abstract method used to move the position of the next characters in a text stream.
	 * 
	 * @param x
	 * @param y
	 */
	protected abstract void moveText(double x, double y);
	
	/**
	 * Abstract method used to move to the start of the next text line.
	 */
	protected abstract void nextTextLine();
	
	/**
	 * Abstract method used to draw a form xobject.
	 * 
	 * @param form
	 * @param name
	 */
	protected abstract void drawForm(FormXObject form, String name);
	
	/**
	 * Abstract method used to draw an image from an instance of ImageBase.
	 * 
	 * @param img
	 * @param name
	 * @param op
	 */
	protected abstract void drawImage(ImageBase img, String name, String op);

	/**
	 * Abstract method used to paint a path using the provided paint mode.
	 * 
	 * @param path
	 * @param mode
	 * @throws PDFException
	 */
	protected abstract void paintPath(Shape path, PathPaintMode mode) throws PDFException;

	/**
	 * Abstract method used to draw a shading using the provided shading object.
	 * 
	 * @param shading
	 * @param name Name of the shading as provided by the document
	 */
	protected abstract void drawShading(Shading shading, String name);
	
	/**
	 * Abstract method used to provide EPS data found for PS xobject to the realizing class for further processing as
	 * needed.
	 * 
	 * @param stream
	 */
	protected abstract void drawPostScript(PdfStream stream);
	
	/**
	 * Abstract method used to save the visual attributes of the current graphics object.
	 */
	protected abstract void saveGraphicsState();
	
	/**
	 * Abstract method used to restore the visual attributes of the current graphics object.
	 */
	protected abstract void restoreGraphicsState();
	
	/**
	 * Abstract method used to set the color used to stroke or fill a path, text, etc.
	 * 
	 * @param comp
	 * @param setStroke
	 * @param clearPaint
	 * @param cmd
	 */
	protected abstract void setColor(float[] comp, boolean setStroke, boolean clearPaint, String cmd);
	
	/**
	 * Abstract method used to set a colorspace to be used with a path or text. It is also possible that extra data
	 * should be saved in the implementing class as needed.
	 * 
	 * @param colorspace
	 * @param colorSpaceObject
	 * @param isStroke
	 */
	protected abstract void setColorSpace(ColorConverter colorspace, PdfObject colorSpaceObject, boolean isStroke);
	
	/**
	 * Abstract method used to set the stroke or fill color in the provided colorspace. Generally, this involves using
	 * the colorspace to convert the color components to a Color instance used by the graphics object.
	 * 
	 * @param comp
	 * @param colorspace
	 * @param isStroke
	 * @param cmd
	 */
	protected abstract void setColorInSpace(float[] comp, ColorConverter colorspace, boolean isStroke, String cmd);
	
	/**
	 * Abstract method used to set the dash phase and dash pattern in the current graphics object.
	 * 
	 * @param phase
	 * @param array
	 * @param adjustEndpoints
	 * @throws PDFException 
	 */
	protected abstract void setLineDash(float phase, PdfArray array, boolean adjustEndpoints) throws PDFException;
	
	/**
	 * Abstract method used to set the flatness of lines in the graphics object.
	 * 
	 * @param flatness
	 */
	protected abstract void setFlatness(double flatness);
	
	/**
	 * Abstract method used to set the font used in the next drawing operations.
	 * 
	 * @param font
	 * @param name
	 */
	protected abstract void setFont(FontBase2 font, String name);
	
	/**
	 * Abstract method used in Type 3 glyph drawing. It is used to set the bounding box of the glyph in the font.
	 * 
	 * @param advWidth
	 * @param box
	 */
	protected abstract void setType3GlyphBox(double advWidth, Rectangle2D box);
	
	/**
	 * Abstract method used in Type 3 glyph drawing. It is used to set the width of the glyph in the font.
	 * 
	 * @param w
	 */
	protected abstract void setType3GlyphWidth(double w);
	
	/**
	 * Abstract method used in text drawing. It is used to set the start coordinates for the next group of characters
	 * and the text leading.
	 * 
	 * @param startx
	 * @param starty
	 */
	protected abstract void moveTextSetLeading(double startx, double starty);
	
	/**
	 * Abstract method used to set the line cap style used in the graphics object.
	 * 
	 * @param lineCap
	 */
	protected abstract void setLineCap(int lineCap);
	
	/**
	 * Abstract method used to set the line join style used in the graphics object.
	 * 
	 * @param lineJoin
	 */
	protected abstract void setLineJoin(int lineJoin);
	
	/**
	 * Abstract method used to set the line width used in the graphics object.
	 * 
	 * @param lineWidth
	 */
	protected abstract void setLineWidth(float lineWidth);
	
	/**
	 * Abstract method used to set the miter limit used in the graphics object.
	 * 
	 * @param miterLimit
	 */
	protected abstract void setMiterLimit(float miterLimit);
	
	/**
	 * Abstract method used to set a pattern color used in the graphics object.
	 * 
	 * @param pattern
	 * @param setStroke
	 * @param cmd
	 * @param patternName 
	 */
	protected abstract void setPatternColor(ShapePainter pattern, boolean setStroke, String cmd, String patternName);
	
	/**
	 * Abstract method used to set a pattern color used in the graphics object and the provided color components.
	 * 
	 * @param pattern
	 * @param comps
	 * @param setStroke
	 * @param cmd
	 */
	protected abstract void setPatternColorWithComponents(Painter pattern, float[] comps, boolean setStroke, String cmd);
	
	/**
	 * Abstract method used to set the rendering intent used in the graphics object.
	 * 
	 * @param intentName
	 */
	protected abstract void setRenderingIntent(PdfName intentName);
	
	/**
	 * Abstract method used to set the character spacing used in the graphics object.
	 * 
	 * @param charSpace
	 */
	protected abstract void setCharSpacing(double charSpace);
	
	/**
	 * Abstract method used to set a horizontal scaling value used in drawing characters.
	 */
	protected abstract void setHorizontalScaling(double scale);
	
	/**
	 * Abstract method used to set a text leading offset value used in drawing characters.
	 * 
	 * @param textLeading
	 */
	protected abstract void setTextLeading(double textLeading);
	
	/**
	 * Abstract method used to set a text matrix value used in drawing characters.
	 * 
	 * @param trans
	 */
	protected abstract void setTextMatrix(AffineTransform trans);
	
	/**
	 * Abstract method used to set the text rendering mode used in the graphics object.
	 * 
	 * @param trMode
	 */
	protected abstract void setTextRenderMode(int trMode);
	
	/**
	 * Abstract method used to set the text rise offset used in the graphics object.
	 * 
	 * @param trRise
	 */
	protected abstract void setTextRise(double trRise);
	
	/**
	 * Abstract method used to set the word spacing used in the graphics object.
	 * 
	 * @param wordSpace
	 */
	protected abstract void setWordSpacing(double wordSpace);
	
	/**
	 * Abstract method used to draw a series of characters.
	 * 
	 * @param s
	 */
	protected abstract void showText(char[] s);
	
	/**
	 * Abstract method used to draw a series of elements found in a PdfArray.
	 * 
	 * @param array
	 */
	protected abstract void showTextArray(PdfArray array);
	
	/**
	 * Abstract method used to apply an extended graphics state object.
	 * 
	 * @param stack
	 * @throws PDFException
	 */
	protected abstract void applyExtGState(Stack<PdfObject> stack) throws PDFException;
	
	/**
	 * Create a new parser which can call/return a variety of graphics related calls.
	 * 
	 * @param resources
	 * @param resourceFactory
	 */
	public ContentStreamProcessor(PageResources resources, PageResourceManager resourceFactory) {
		this.resources = resources;
		this.resourceFactory = resourceFactory;
	}

	/**
	 * General function to append graphical objects to a GeneralPath.
	 * 
	 * @param cmd
	 * @param stack
	 */
	private void buildPath(PdfToken cmd, Stack<PdfObject> stack) throws PDFException {
		
		// If initial command is a close path with no proceeding path, return.
		if (currentPath == null) {
			// A close-path operator with no open path is ignored, so no empty path is created.
			if (cmd.isStringEqual("h")) {
				return;
			}

			// Create a new path object.
			currentPath = new GeneralPath();
		}
		
		
		float x, y, h, w;
		try {
			
			// Moves the current point.
			if (cmd.isStringEqual("m")) {
				y = StringUtil.toFloat(stack.pop());
				x = StringUtil.toFloat(stack.pop());
				currentPath.moveTo(x, y);
			} 
			
			// Line command.
			else if (cmd.isStringEqual("l")) {
				y = StringUtil.toFloat(stack.pop());
				x = StringUtil.toFloat(stack.pop());
				currentPath.lineTo(x, y);
			} 
			
			// Curve commands.
			else if (cmd.isStringEqual("c")) {
				float x3, x2, x1, y3, y2, y1;
				y3 = StringUtil.toFloat(stack.pop());
				x3 = StringUtil.toFloat(stack.pop());
				y2 = StringUtil.toFloat(stack.pop());
				x2 = StringUtil.toFloat(stack.pop());
				y1 = StringUtil.toFloat(stack.pop());
				x1 = StringUtil.toFloat(stack.pop());
				currentPath.curveTo(x1, y1, x2, y2, x3, y3);
			} else if (cmd.isStringEqual("v")) {
				float x3, x2, y3, y2;
				y3 = StringUtil.toFloat(stack.pop());
				x3 = StringUtil.toFloat(stack.pop());
				y2 = StringUtil.toFloat(stack.pop());
				x2 = StringUtil.toFloat(stack.pop());
				
				// getCurrentPoint returns null when the path has no point yet; that case is turned
				// into the path-state exception logged below rather than a null pointer failure.
				try {
					currentPath.curveTo((float) currentPath.getCurrentPoint().getX(), (float) currentPath.getCurrentPoint().getY(), x2, y2, x3, y3);
				} catch (NullPointerException e) {
					throw new IllegalPathStateException("No current point is defined in path construction.");
				}
			} 
			
			// Curve command with point two of the curve used as the end point.
			else if (cmd.isStringEqual("y")) {
				float x3, x2, y3, y2;
				y3 = StringUtil.toFloat(stack.pop());
				x3 = StringUtil.toFloat(stack.pop());
				y2 = StringUtil.toFloat(stack.pop());
				x2 = StringUtil.toFloat(stack.pop());
				// The second control point is the end point, which is what distinguishes y from v.
				currentPath.curveTo(x2, y2, x3, y3, x3, y3);
			} 
			
			// Special command that means close the current path.
			else if (cmd.isStringEqual("h")) {
				currentPath.closePath();
			} 
			
			// Re command builds a rectangle path.
			else if (cmd.isStringEqual("re")) {
				h = StringUtil.toFloat(stack.pop());
				w = StringUtil.toFloat(stack.pop());
				y = StringUtil.toFloat(stack.pop());
				x = StringUtil.toFloat(stack.pop());
				currentPath.moveTo(x, y);
				currentPath.lineTo(x + w, y);
				currentPath.lineTo(x + w, y + h);
				currentPath.lineTo(x, y + h);
				currentPath.closePath();
			} else {
				throw new PDFException("Unrecognized path command: " + cmd.getValue());
			}
		} catch (IllegalPathStateException e) {
			// Log and ignore invalid path construction.
			LicenseValidator.debugPrint(e.getMessage());
		}
	}
	
	/**
	 * Utility method that pops objects from the stack until a '[' token is encountered, all objects pushed into the
	 * array are placed into an instance of PdfArray.
	 * 
	 * @param stack
	 * @return
	 */
	private PdfArray popArray(Stack<PdfObject> stack) {
		PdfArray p = new PdfArray();
		while (stack.size() > 0) {
			PdfObject o = stack.pop();
			// Elements are inserted at index 0 so that their stream order is preserved while
			// popping. A missing "[" means the whole stack is consumed.
			if (o.isStringEqual("[")) {
				break;
			}
			p.insert(o, 0);
		}
		return p;
	}
	
	/**
	 * Base function used to decide how to handle a particular operator.
	 * 
	 * @param operator
	 * @param stack
	 */
	protected void processOperator(PdfToken operator, Stack<PdfObject> stack) throws PDFException {
		String cmd = operator.getValue();

		Object cmdObj = null;
		
		// The operator sets are checked in order and each dispatch returns; a name present in two
		// sets, such as W, is handled by the first matching set only.
		if (graphicsStateOperators.contains(cmd)) {
			processGraphicsOperator(operator, stack);
			return;
		}

		// Process a path operator by building a drawing path.
		if (pathOperators.contains(cmd)) {
			buildPath(operator, stack);
			return;
		}

		// Process a path painting operator, drawing and/or filling the path.
		PathPaintMode pm;
		if ((pm = paintOperators.get(cmd)) != null) {
			paintCurrentPath(pm, stack);
			return;
		}
		
		// Process color setting operators.
		if (colorOperators.contains(cmd)) {
			processColorOperator(operator, stack);
			return;
		}
		
		// Process text operators.
		if (textOperators.contains(cmd)) {
			processTextOperator(operator, stack);
			return;
		}
		
		// Process XObject operators.
		if (xObjectOperators.contains(cmd)) {
			processXObjectOperator(operator, stack);
			return;
		}
		
		if (type3Operators.contains(cmd)) {
			processType3Operator(operator, stack);
			return;
		}
		
		if (markedContentOperators.contains(cmd)) {
			processMarkedContentOperator(operator, stack);
			return;
		}
		
		if (operator.isStringEqual("%%EOF")) {
			return;
		}
		
		// This branch is reached only for tokens that match no known operator but contain a 'q',
		// such as "qBT". The token is split before the q, or right after it when the q comes
		// first, and each part is processed again. A part that still matches nothing ends with an
		// UnrecognizedCommandException.
		if (operator.getValue().contains("q")) {
			/*
			 * A q operator is merged into another token: split the token at the q and process both parts.
			 */
			String v = operator.getValue();
			int indexOfQ = v.indexOf("q");
			// Without this, a leading q would give an empty first part and the same whole token as
			// the second part, recursing without end.
			if (indexOfQ == 0) {
				indexOfQ = 1; // a leading q is split off on its own
			}
			processOperator(new PdfToken(v.substring(0, indexOfQ)), stack);
			processOperator(new PdfToken(v.substring(indexOfQ, v.length())), stack);
		} else {
			throw new UnrecognizedCommandException("Unrecognized command: " + operator.getValue());
		}
	}

	/**
	 * Basic function used to pop objects from the stack until an open dictionary ('<<') token is found.
	 * 
	 * @param stack
	 * @return
	 * @throws PDFException 
	 */
	private PdfDictionary popDictionary(Stack<PdfObject> stack) throws PDFException {
		PdfDictionary dictionary = new PdfDictionary();
		
		while (stack.size() > 0) {
			
			// Pop the value
			PdfObject o = stack.pop();
			
			// Stop at the start of the dictionary.
			if (o.isStringEqual("<<")) {
				break;
			}
			
			// Dictionary value - get the key (which should always be available)
			PdfObject k = stack.pop();
			if (k instanceof PdfName) {
				// When a key appears twice, the entry read later in the stream is kept, because
				// pairs are popped from the end.
				if (dictionary.getResolvedExact(((PdfName) k).getName()) == null) {
					dictionary.putEntry(((PdfName) k).getName(), o);
				}
			} else {
				if (k.isStringEqual("<<")) {
					return dictionary;
				}
				throw new PDFException("Invalid dictionary entry.");
			}
		}
		
		return dictionary;
	}
	
	/**
	 * Collects inline image data up to a whitespace-delimited end sequence. If skipEndSequence is given, it is searched
	 * for first and kept in the data before the end sequence is searched for.
	 */
	private ChunkedByteArray scanInlineData(PdfTokenReader r, String defaultEndSequence, String skipEndSequence, boolean requireWhitespace, boolean appendEndMarker) throws IOException {
		// With a skip sequence, the first match only switches the search over to the default end
		// sequence and is not checked for trailing whitespace. Without one, every match of the
		// default sequence must be followed by whitespace other than a null byte, or by end of
		// input.
		boolean validateAfter = false;
		String searchString = skipEndSequence;
		if (searchString == null) {
			searchString = defaultEndSequence;
			validateAfter = true;
		}
		
		int matchIndex = 0;
		ChunkedByteArray buffer = new ChunkedByteArray(512);
		int c = r.read();
		
		while (c != -1) {
			// Character class 1 is whitespace
			if (requireWhitespace && Lexer.CHAR_TYPE[c] == 1) {
				c = r.read();
				continue;
			}
			
			buffer.write((byte) c);
			
			if (c == searchString.charAt(matchIndex)) {
				matchIndex++;
				if (matchIndex == searchString.length()) {
					// For ASCII85 data a '>' is written after the '~' so the data ends in "~>",
					// and a '>' already present in the input is consumed so it is not written
					// twice.
					if (appendEndMarker) {
						if (r.peek() == '>') {
							// If there is a doubled '>' end marker then just skip it
							r.read();
						}
						
						buffer.write((byte) '>');
						appendEndMarker = false;
					}

					if (validateAfter) {
						int next = r.peek();
						if (next == -1) {
							break;
						}
						if (Lexer.CHAR_TYPE[next] == 1 && next != 0) {
							break;
						}
						// After a rejected match the current byte may begin a new match, so the
						// index restarts at 1 rather than 0.
						if (c == searchString.charAt(0)) {
							matchIndex = 1;
						} else {
							matchIndex = 0;
						}
					} else {
						validateAfter = true;
						searchString = defaultEndSequence;
						matchIndex = 0;
					}
				}
			} else if (c == searchString.charAt(0)) {
				matchIndex = 1;
			} else {
				matchIndex = 0;
			}

			c = r.read();
		}

		return buffer;
	}
	
	/**
	 * Function used to handle color setting operators, using the values of the stack as required.
	 * 
	 * @param cmd
	 * @param stack
	 */
	private void processColorOperator(PdfToken cmd, Stack<PdfObject> stack) throws PDFException {
		if (cmd.isStringEqual("rg") || cmd.isStringEqual("RG")) {
			float[] comp = new float[3];
			
			// RGB and gray components are clamped to the range 0 to 1, while CMYK components are
			// passed through unchanged.
			comp[2] = Math.max(0, Math.min(1, StringUtil.toFloat(stack.pop())));
			comp[1] = Math.max(0, Math.min(1, StringUtil.toFloat(stack.pop())));
			comp[0] = Math.max(0, Math.min(1, StringUtil.toFloat(stack.pop())));
			
			// Set the color.
			if (cmd.isStringEqual("rg")) {
				setColorInSpace(comp, com.solvalio.rb.colorspace.PdfNull.getInstance(), false, cmd.getValue());
			} else {
				setColorInSpace(comp, com.solvalio.rb.colorspace.PdfNull.getInstance(), true, cmd.getValue());
			}
		} 
		
		// k, K is use for CMYK colors (device specific).
		else if (cmd.isStringEqual("k") || cmd.isStringEqual("K")) {
			float[] comp = new float[4];

			// 4 components are required for CMYK.
			comp[3] = StringUtil.toFloat(stack.pop());
			comp[2] = StringUtil.toFloat(stack.pop());
			comp[1] = StringUtil.toFloat(stack.pop());
			comp[0] = StringUtil.toFloat(stack.pop());
			
			// Set the color.
			boolean setOnStrokeColor = cmd.isStringEqual("K"); 
			
			setColorInSpace(comp, CmykColorSpace.getInstance(), setOnStrokeColor, cmd.getValue());
		} 
		
		// Gray (device specific).
		else if (cmd.isStringEqual("g") || cmd.isStringEqual("G")) {
			float[] comp = new float[1];
			comp[0] = Math.max(0, Math.min(1, StringUtil.toFloat(stack.pop())));
			
			// Set the color.
			boolean setOnStrokeColor = cmd.isStringEqual("G");

			setColorInSpace(comp, Colors.getInstance(), setOnStrokeColor, cmd.getValue());
		} 
		
		// Sc, SC used for color when color space is not device specific.
		// Also, scn, SCN is used for color when color space is not device specific or pattern.
		else if (cmd.isStringEqual("sc") || cmd.isStringEqual("SC") || cmd.isStringEqual("scn") || cmd.isStringEqual("SCN")) {
			
			// A pattern name may precede the color components for scn and SCN.
			PdfName pn = null;
			// A name on top of the stack is a pattern name. A pattern name that cannot be found
			// falls through to setColor with the components alone.
			if ((cmd.isStringEqual("scn") || cmd.isStringEqual("SCN")) && stack.peek() instanceof PdfName) {
				pn = (PdfName) stack.pop();
			}
			
			// All remaining operands are treated as color components and the stack is cleared, so
			// scn and SCN take a variable number of components.
			float[] comp = new float[stack.size()];
			for (int i = 0; i < stack.size(); i++) {
				comp[i] = StringUtil.toFloat(stack.elementAt(i));
			}
			stack.clear();
			
			// Get the pattern.
			ShapePainter painter = null;
			if (pn != null) {
				PdfDictionary patDict = resources.findPattern(pn.getName());
				if (patDict != null) {

					// Create the Painter object for the pattern resource.
					painter = resourceFactory.loadColorSpace(patDict);
				
					// If we have supplemental color components then we need to update the pattern color.
					if (comp.length > 0 && painter instanceof Painter) {
						if (cmd.isStringEqual("sc") || cmd.isStringEqual("scn")) {
							setPatternColorWithComponents((Painter) painter, comp, false, cmd.getValue());
						} else {
							setPatternColorWithComponents((Painter) painter, comp, true, cmd.getValue());
						}
					}
				}
			}
			
			// Process scn color type.
			boolean clearPaint = cmd.isStringEqual("SCN") || cmd.isStringEqual("scn");
			
			// Process SC color type.
			boolean isStroke = cmd.isStringEqual("SC") || cmd.isStringEqual("SCN");
			
			// If there is a pattern then set the pattern color.
			if (painter != null) {

				// Set the current color to the pattern.
				setPatternColor(painter, isStroke, cmd.getValue(), pn.getName());
			} 
			
			// Else set the color.
			else {
				setColor(comp, isStroke, clearPaint, cmd.getValue());
			}
		} 
		
		// CS sets the stroking color space, cs the non-stroking color space.
		else if (cmd.isStringEqual("CS") || cmd.isStringEqual("cs")) {
			PdfObject colorSpaceName = stack.pop();
			
			ColorConverter space =  resourceFactory.loadAppearanceCached(colorSpaceName, resources, colorSpaceCache);
			if (space == null) {
				throw new PDFException("Missing color space: " + colorSpaceName.toString());
			}

			setColorSpace(space, colorSpaceName, cmd.isStringEqual("CS"));
		} else {
			throw new PDFException("Unsupported color operation: " + cmd);
		}
	}
		
	/**
	 * Function used to handle font and text sizing related operations, using the values of the stack as required.
	 * 
	 * @param stack
	 */
	private void processFontOperator (Stack<PdfObject> stack) throws PDFException {
		float fontSize = StringUtil.toFloat(stack.pop());
		// A non-name operand makes this cast throw ClassCastException, which the content loop does
		// not catch.
		PdfName fontObj = (PdfName) stack.pop();
		PdfDictionary fontDic = resources.findFont(fontObj.getName());
		FontBase2 font;

		// If the pdf specifies a font, then we continue
		if (fontDic != null && fontDic.getResolved("Subtype") != null) {
			font = resourceFactory.layoutTextInFont(fontDic, fontSize, resources, fontObj.getName());
		}
		
		// Otherwise, we substitute an appropriate font
		else {
			font = PdfFontFactory.getStandardFont(fontObj.getName(), fontSize);
			if (font == null) {
				font = PdfFontFactory.createSubstituteFont(fontSize, "Missing Font: " + fontObj, fontObj.getName(), null);
			}
		}

		setFont(font, fontObj.getName());
	}

	/**
	 * Main processing function for the basic graphics state operators: ie q Q cm w J j ... etc.
	 * 
	 * @param cmd
	 * @param stack
	 */
	private void processGraphicsOperator(PdfToken cmd, Stack<PdfObject> stack) throws PDFException {

		// Save the state of the current drawing matrix.
		if (cmd.isStringEqual("q")) {
			this.saveGraphicsState();
			// A copy is pushed because currentMatrix is later changed in place by concatenate.
			this.matrixStack.push(new AffineTransform(currentMatrix));
		}

		// Restore the state of the current drawing matrix.
		else if (cmd.isStringEqual("Q")) {
			
			this.restoreGraphicsState();
			// An unbalanced Q resets the matrix to identity instead of throwing.
			if (this.matrixStack.size() > 0) {
				currentMatrix = this.matrixStack.pop();
			} else {
				currentMatrix = new AffineTransform();
			}
		}
		
		// Apply the transform matrix to the drawing matrix.
		else if (cmd.isStringEqual("cm")) {
			double f, e, d, c, b, a;
			f = StringUtil.toDouble(stack.pop());
			e = StringUtil.toDouble(stack.pop());
			d = StringUtil.toDouble(stack.pop());
			c = StringUtil.toDouble(stack.pop());
			b = StringUtil.toDouble(stack.pop());
			a = StringUtil.toDouble(stack.pop());
			AffineTransform m = new AffineTransform(a, b, c, d, e, f);
			
			// The subclass receives the operand matrix on its own, while currentMatrix keeps the
			// product used for q and Q bookkeeping.
			concatenateMatrix(m);
			
			currentMatrix.concatenate(m);
		}
		
		// Set the width of the pen.
		else if (cmd.isStringEqual("w")) {
			this.setLineWidth(StringUtil.toFloat(stack.pop()));
		}
		
		// Set the line cap type.
		else if (cmd.isStringEqual("J")) {
			this.setLineCap(StringUtil.toInt(stack.pop()));
		}
		
		// Set the line join type.
		else if (cmd.isStringEqual("j")) {
			this.setLineJoin(StringUtil.toInt(stack.pop()));
		}
		
		// Set the miter limit.
		else if (cmd.isStringEqual("M")) {
			this.setMiterLimit(StringUtil.toFloat(stack.pop()));
		}
		
		// Set the dash pattern.
		else if (cmd.isStringEqual("d")) {
			// The phase is on top of the stack and the dash array is below it.
			this.setLineDash(StringUtil.toFloat(stack.pop()), (PdfArray) stack.pop(), false);
		}
		
		// Apply an extended graphics state.
		else if (cmd.isStringEqual("gs")) {
			this.applyExtGState(stack);
		}
		
		// Sets the rendering intent.
		else if (cmd.isStringEqual("ri")) {
			this.setRenderingIntent((PdfName) stack.pop());
		}
		
		// Sets the flatness, defaulting to 1 if the operand is not a number.
		else if (cmd.isStringEqual("i")) {
			PdfObject flatnessObj = stack.pop();
			double flatness = 1;
			if (flatnessObj instanceof PdfNumber2 || flatnessObj instanceof PdfNumber) {
				flatness = flatnessObj.getDoubleValue();
			}
			
			this.setFlatness(flatness);
		} else {
			throw new PDFException("Unrecognized command: " + cmd.getValue());
		}
	}

	/**
	 * Private class used to manage information about what optional content is in play. A stack of these items tell us
	 * what child objects we should currently be showing.
	 */
	private class MarkedContentEntry {
		
		private PdfObject tag;
		private PdfObject properties;
		
		private MarkedContentEntry(PdfObject tag, PdfObject properties) {
			this.tag = tag;
			this.properties = properties;
		}
		
		private boolean isOptionalContent() throws PDFException {
			if (this.tag instanceof PdfName && this.tag.isNameEqual("OC")) {
				PdfDictionary layer = null;
				if (this.properties instanceof PdfDictionary) {
					layer = (PdfDictionary) this.properties;
				} else if (this.properties instanceof PdfName) {
					layer = resources.findProperties(((PdfName) this.properties).getName());
				}

				if (layer != null && (StringUtil.isName(layer.getResolved("Type"), "OCG") || StringUtil.isName(layer.getResolved("Type"), "OCMD"))) {
					return true;
				}
			}
			
			return false;
		}
	}
	
	/**
	 * Main processing function for the basic marked content operators: ie BMC, BDC, EMC, DP and MP.
	 * 
	 * @param cmd   PdfToken object with the operator PdfName object
	 * @param stack	Stack of operands for the operator
	 */
	private void processMarkedContentOperator(PdfToken cmd, Stack<PdfObject> stack) throws PDFException {
		if (cmd.isStringEqual("BMC")) {
			// Marked content without properties: the only operand is the tag.
			PdfObject tag = stack.pop();

			beginMarkedContent(tag.getText());
			
			markedContentStack.push(new MarkedContentEntry(tag, null));
		} else if (cmd.isStringEqual("BDC")) {
			// Marked content with properties: the operands are the tag and the properties.
			PdfObject properties = stack.pop();
			PdfObject tag = stack.pop();
			
			// Optional content starts a new layer visibility entry.
			if ("OC".equals(tag.getText())) {
				PdfDictionary ocDict = null;
				if (properties instanceof PdfDictionary) {
					ocDict = (PdfDictionary) properties;
				} else if (properties instanceof PdfName) {
					ocDict = resources.findProperties(((PdfName) properties).getName());
				}
				
				if (ocDict != null) {
					// A layer entry is pushed only when the properties resolve to a dictionary.
					// isOptionalContent additionally requires the OCG or OCMD type, so the two
					// stacks can drift when that type is missing.
					optionalContentStack.push(new LayerVisibilityChange(ocDict, resourceFactory.getCacheStore()));
				}
			}
			
			markedContentStack.push(new MarkedContentEntry(tag, properties));
			
			beginMarkedContentWithProperties(tag.getText(), properties);
		} else if (cmd.isStringEqual("EMC")) {
			// Closing an optional content section also ends its layer visibility entry.
			if (!markedContentStack.isEmpty()) {
				MarkedContentEntry mce = markedContentStack.pop();
				// An optional content entry is popped only when this section opened one; BDC
				// pushes a layer entry under the same OC conditions, though without the Type check
				// done in isOptionalContent.
				if (mce.isOptionalContent() && !optionalContentStack.isEmpty()) {
					optionalContentStack.pop();
				}
			}
			
			endMarkedContent();
		} else if (cmd.isStringEqual("DP")) {
			// Marked content points are ignored: drop the tag and properties.
			stack.pop();
			stack.pop();
		} else if (cmd.isStringEqual("MP")) {
			stack.pop();
		} else {
			throw new PDFException("Unrecognized marked content command: " + cmd.getValue());
		}
	}
	
	/**
	 * Used to process type 3 font related text drawing commands.
	 * 
	 * @param cmd
	 * @param stack
	 */
	private void processType3Operator(PdfToken cmd, Stack<PdfObject> stack) throws PDFException {
		if (cmd.isStringEqual("d0")) {
			// The vertical advance operand is popped and discarded; only the horizontal width is
			// used.
			stack.pop();
			double advWidth = StringUtil.toDouble(stack.pop());
			setType3GlyphWidth(advWidth);
		} else if (cmd.isStringEqual("d1")) {
			double ury = StringUtil.toDouble(stack.pop());
			double urx = StringUtil.toDouble(stack.pop());
			double lly = StringUtil.toDouble(stack.pop());
			double llx = StringUtil.toDouble(stack.pop());
			// As in d0, the vertical advance operand is discarded.
			stack.pop();
			double advWidth = StringUtil.toDouble(stack.pop());
			Rectangle2D r = new Rectangle2D.Double(llx, lly, urx - llx, ury - lly);
			setType3GlyphBox(advWidth, r);
		} else if (cmd.isStringEqual("BX") || cmd.isStringEqual("EX")) {
		} else if (cmd.isStringEqual("sh")) {
			// Paint a shading resource.
			
			PdfName sName = (PdfName) stack.pop();
			PdfDictionary shading = resources.findShading(sName.getName());
			if (shading == null) {
				LicenseValidator.debugPrint("Missing Shading: " + sName.getText());
				return;
			}
			drawShading(ShadingFactory.createShading(shading, resourceFactory, resources), sName.getText());		
		} else {
			throw new PDFException("Unrecognized type 3 command: " + cmd.toString());
		}
	}
	
	/**
	 * Function used to handle painting the current path. Includes the stroking, closing and filling, if needed.
	 * 
	 * @param mode
	 * @param stack
	 */
	private void paintCurrentPath(PathPaintMode mode, Stack<PdfObject> stack) throws PDFException {
		
		/* There is special case in which we draw with no path (clipping).
		 Ex: within a begin clip & end we cn have 'n' only */
		if (currentPath == null) {
			return;
		}
		
		// Clipping operators only record the clip and keep the path, because in content streams a
		// W or W* is followed by a painting operator such as n.
		if (mode instanceof ClipWindingRule) {
			
			currentPath.setWindingRule(mode.windingRule);
			
			clipPath(currentPath);
		} 
		
		// Otherwise, we have detected some drawing to be done.
		else {
			try {
				if (mode != PathPaintMode.NO_PAINT) {
					// Close the path if needed.
					if (mode.closePath) {
						currentPath.closePath();
					}
					
					// Configure the windingRule for filling.
					currentPath.setWindingRule(mode.windingRule);
					
					// Paint the current path.
					paintPath(currentPath, mode);
				}
			} catch (IllegalPathStateException e) {
				// Log and ignore invalid path construction.
				LicenseValidator.debugPrint(e.getMessage());
			}
			
			// Every painting operator, including n, ends the current path, so the next path
			// operator starts a fresh one.
			currentPath = null;
			return;
		}
	}
	
	/**
	 * Function used to handle drawing of text using the current font and text settings.
	 * 
	 * @param cmd
	 * @param stack
	 */
	private void processTextOperator(PdfToken cmd, Stack<PdfObject> stack) throws PDFException {
		// Text token, both start and end tokens are processed based on the type of text command.
		if (cmd.isStringEqual("BT")) {
			beginText();
		} else if (cmd.isStringEqual("ET")) {
			endText();
		} 
		
		// Td text command, move to the start of the next line offset by (tx, ty).
		else if (cmd.isStringEqual("Td")) {
			double ty = StringUtil.toDouble(stack.pop());
			moveText(StringUtil.toDouble(stack.pop()), ty);
		} 
		
		// Move text sets the leading to negative the offset values.
		else if (cmd.isStringEqual("TD")) {
			double ty = StringUtil.toDouble(stack.pop());
			moveTextSetLeading(StringUtil.toDouble(stack.pop()), ty);
		} 
		
		// Tc text command, set character spacing.
		else if (cmd.isStringEqual("Tc")) {
			setCharSpacing(StringUtil.toDouble(stack.pop()));
		} 
		
		// Tw text command, set word spacing.
		else if (cmd.isStringEqual("Tw")) {
			setWordSpacing(StringUtil.toDouble(stack.pop()));
		} 
		
		// Tz, sets the character scale for the text.
		else if (cmd.isStringEqual("Tz")) {
			// Tz is given as a percentage, so 100 becomes a scale of 1.0.
			setHorizontalScaling(StringUtil.toDouble(stack.pop()) / 100.0);
		} 
		
		// TL text command, set line spacing (offset from the last line).
		else if (cmd.isStringEqual("TL")) {
			setTextLeading(StringUtil.toDouble(stack.pop()));
		} 
		
		// Tf text command, set font face and size.
		else if (cmd.isStringEqual("Tf")) {
			processFontOperator(stack);
		} 
		
		// Tr text command, set the text rendering mode (for fill, stroke, fill/stroke and clipping).
		else if (cmd.isStringEqual("Tr")) {
			setTextRenderMode(StringUtil.toInt(stack.pop()));
		} 
		
		// Ts text command, set the rise from the base of the text.
		else if (cmd.isStringEqual("Ts")) {
			setTextRise(StringUtil.toDouble(stack.pop()));
		} 
		
		// Tj str text command, draw str using the current text settings.
		else if (cmd.isStringEqual("Tj")) {
			// Tj with an empty stack is ignored instead of raising an EmptyStackException.
			PdfString pdfContent = stack.isEmpty() ? null : (PdfString) stack.pop();
			if (pdfContent != null) {
				showText(pdfContent.getChars());
			}
		} 
		
		// T* text command, move to the start of the next line.
		else if (cmd.isStringEqual("T*")) {
			nextTextLine();
		} 
		
		// ' str text command, same as T* followed by Tj.
		else if (cmd.isStringEqual("'")) {
			PdfString pdfContent = (PdfString) stack.pop();
			showTextNextLine(pdfContent.getChars());
		} 
		
		// " aw ac str text command, same as setting the word and character spacing followed by '.
		else if (cmd.isStringEqual("\"")) {
			PdfString str = (PdfString) stack.pop();
			// The stack pops in reverse order, so this takes the second operand and hands it on as
			// charSpace. Since the operator order is aw ac str, that value is the character
			// spacing.
			double charSpace = StringUtil.toDouble(stack.pop());
			double wordSpace = StringUtil.toDouble(stack.pop());
			showTextWithSpacing(charSpace, wordSpace, str.getChars());
		} 
		
		// TJ text command, draw the text from the array with independant positioning
		// of all the parts of a text string.
		else if (cmd.isStringEqual("TJ")) {
			showTextArray((PdfArray) stack.pop());
		} 
		
		// Tm text command, set the current text matrix.
		else if (cmd.isStringEqual("Tm")) {
			double f, e, d, c, b, a;
			f = StringUtil.toDouble(stack.pop());
			e = StringUtil.toDouble(stack.pop());
			d = StringUtil.toDouble(stack.pop());
			c = StringUtil.toDouble(stack.pop());
			b = StringUtil.toDouble(stack.pop());
			a = StringUtil.toDouble(stack.pop());
			AffineTransform m = new AffineTransform(a, b, c, d, e, f);
			
			setTextMatrix(m);
		} else {
			throw new PDFException("Unrecognized text command: " + cmd);
		}
	}
	

	

	/**
	 * Graphics draw operator for XObject processing for type Image, Form and PS.
	 * 
	 * @param cmd
	 * @param stack
	 */
	private void processXObjectOperator(PdfToken cmd, Stack<PdfObject> stack) throws PDFException {
		// Object commands have an <Name> attached to them.
		PdfName objName = (PdfName) stack.pop();
		
		PdfDictionary objDict = resources.findXObject(objName.getName());
		if (objDict == null) {
			LicenseValidator.debugPrint("Missing Resource: " + objName.getName());
			return;
		}

		PdfObject subType = objDict.getResolved("Subtype");
		if (subType == null) {
			if (LicenseValidator.isDevEnabled()) {
				throw new PDFException("NULL subtpye for XObject");
			}
		} 
		
		// Load and draw an image, form or PostScript xobject.
		else if (subType.isNameEqual("Image")) {
			ImageBase img = resourceFactory.loadImage((PdfStream)objDict, resources);
			this.drawImage(img, objName.getName(), "Do");
		} else if (subType.isNameEqual("Form")) {
			FormXObject form = resourceFactory.loadPattern(objDict, resources);
			this.drawForm(form, objName.getName());
		} else if (subType.isNameEqual("PS")) {
			PdfStream pdfStream = (PdfStream) objDict;
			this.drawPostScript(pdfStream);
		} else {
			if (LicenseValidator.isDevEnabled()) {
				throw new PDFException("Unsupported XObject type: " + subType);
			}
		}
	}
	
	/**
	 * This function processes a content stream for the tokens Tokens can be Drawing Operators, Logical Structure
	 * Operators, or Compatibility Operators According to the PDF Specs.
	 * 
	 * @param source
	 */
	public void processContentStream(PdfTokenReader source) throws PDFException {
		int failures = 0;
		
		if (source == null) {
			return;
		}

		Stack<PdfObject> stackStack = new Stack<PdfObject>();
		PdfObject object = ObjectReader.readToken(source);
		// Parse objects from the stream, see the content stream section of the PDF specification.
		ObjectLoop:
		while (!(object instanceof PdfNull2)) {
			if (!(object instanceof PdfToken)) {
				stackStack.push(object);
			} else if (object.isStringEqual("[") || object.isStringEqual("<<")) {
				stackStack.push(object);
			} else if (object.isStringEqual("]")) {
				stackStack.push(popArray(stackStack));
			} else if (object.isStringEqual(">>")) {
				stackStack.push(popDictionary(stackStack));
			} else if (object.isStringEqual("BI")) {
				// BI is turned into a "<<" marker so that the image keys pushed before ID can be
				// popped with popDictionary.
				stackStack.push(new PdfToken("<<"));
			} else if (object.isStringEqual("ID")) {
				try {
					PdfStream pds = readInlineImage(stackStack, source);
					this.drawImage(resourceFactory.loadImageCached(pds, resources, colorSpaceCache), null, "ID");
				} catch (Throwable t) {
					if (PDFErrorHandling.isThrowParseException()) {
						if (t instanceof PDFException) {
							throw (PDFException) t;
						} else {
							throw new PDFException("Error creating image: " + t.getMessage(), t);
						}
					} else {
						this.drawImage(PlaceholderImage.create(10, 10), null, "ID");
					}
				}
			} else if (object.isStringEqual("EI")) {
				// Do nothing
			} else if (object.isStringEqual("endstream")) {
				// Stop all processing if an endstream.
				break ObjectLoop;
			} else {
				try {
					processOperator((PdfToken) object, stackStack);
				} catch (UnrecognizedCommandException e) {
					LicenseValidator.debugPrint("Invalid content token: " + object.toString() + ", attempting to continue.");
					// After an unknown operator, its operands are dropped so they do not feed the
					// next operator. An EmptyStackException keeps whatever is left on the stack.
					stackStack.clear();

					// Fail on excessively poorly formed content.
					if (++failures > 24) {
						throw new PDFException("Too many errors in content stream: " + failures);
					}
				} catch (EmptyStackException e) {
					LicenseValidator.debugPrint("Empty stack on path construction, attempting to continue.");

					// Fail on excessively poorly formed content.
					if (++failures > 24) {
						throw new PDFException("Too many errors in content stream: " + failures);
					}
				}
			}
			
			try {
				object = ObjectReader.readToken(source);
			} catch (ZipStreamException e) {
				// Stop parsing if the next object can't be read.
				break ObjectLoop;
			}
		}
	}
	
	/**
	 * Reads Flate compressed inline image data, scanning for a valid EI marker.
	 */
	private byte[] readFlateInlineData(PdfTokenReader r) throws PDFException {
		try {
			boolean crConsumed = skipLineBreak(r);

			int next = r.peek();
			// Whitespace after ID is skipped only when no line break was consumed, so a single
			// separator byte is removed.
			if (Lexer.CHAR_TYPE[next] == 1) {
				if (!crConsumed) {
					r.read(); // consume one trailing whitespace
				}
			}

			ChunkedByteArray buffer = new ChunkedByteArray(512);
			Inflater inflater = new Inflater();
			// The stream is accepted at the first whitespace-delimited EI whose preceding bytes
			// inflate to a complete stream, because compressed bytes may contain "EI" by chance.
			// The same Inflater is fed each rejected segment in turn, so the data is tested as one
			// continuous stream.
			String EI = "EI";
			int matchIndex = 0;
			int prefixLen = 0;
			int c = r.read();

			while (c != -1) {
				buffer.write((byte) c);
				if (c == EI.charAt(matchIndex)) {
					matchIndex++;
					if (matchIndex == EI.length()) {
						// Validate: next char must be the end of data, or whitespace and not null
						int after = r.peek();
						// A byte of 0 counts as whitespace in the lexer table, but it is rejected
						// here so a null byte inside binary data does not end the image.
						boolean isValidEI = (after == -1) || (Lexer.CHAR_TYPE[after] == 1 && after != 0);

						if (isValidEI) {
							// Only the bytes added since the last rejected candidate are passed
							// on; earlier segments are already in the inflater. For example, with
							// a buffer of 120 bytes and prefixLen 50, bytes 50 to 117 are tested.
							byte[] candidate = buffer.copyRange(prefixLen, buffer.size() - EI.length());
							if (testInflate(candidate, inflater)) {
								break;
							}
							// Not valid — reset and continue scanning
							prefixLen += candidate.length;
							matchIndex = 0;
						} else {
							// Not followed by whitespace — reset, re-check for new 'E'
							if (c == EI.charAt(0)) {
								matchIndex = 1;
							} else {
								matchIndex = 0;
							}
						}
					}
				} else if (c == EI.charAt(0)) {
					matchIndex = 1;
				} else {
					matchIndex = 0;
				}
				c = r.read();
			}

			// When no EI passes the inflate test, everything read up to end of input is returned
			// minus two bytes; the trailing two are assumed to be the marker.
			int dataLen = buffer.size() - EI.length();
			if (dataLen <= 0) {
				return new byte[0];
			}
			return buffer.prefix(dataLen);
		} catch (IOException e) {
			throw new PDFException("Error reading file.");
		}
	}

	/**
	 * Reads inline image data up to the end marker, dropping a trailing line break.
	 */
	private byte[] readFilteredInlineData(PdfTokenReader r, String EI, String skipEndPattern, boolean shouldSkipWhitespace, boolean requireWhitespace, boolean appendQuote) throws PDFException {
		try {
			boolean crConsumed = skipLineBreak(r);
			
			int next = r.peek();
			
			if (shouldSkipWhitespace && Lexer.CHAR_TYPE[next] == 1) {
				if (!crConsumed) {
					r.read(); //consume one trailing whitespace
				}
			}
			
			ChunkedByteArray buffer = scanInlineData(r, EI, skipEndPattern, requireWhitespace, appendQuote);

			// The buffer ends with the matched end sequence, which is cut off. For example, 12
			// buffered bytes ending in "\r\nEI" leave a length of 10, and dropping the line break
			// returns 8 bytes.
			int length = buffer.size() - EI.length();
			if (length <= 0) {
				return new byte[0];
			}
			byte tail = buffer.byteAt(length - 1);
			if (tail == '\n') {
				if (length > 1 && buffer.byteAt(length - 2) == '\r') {
					return buffer.prefix(length - 2);
				}
				return buffer.prefix(length - 1);
			}

			if (tail == '\r') {
				return buffer.prefix(length - 1);
			}
			
			return buffer.prefix(length);
		} catch (IOException e) {
			throw new PDFException("Error reading file.");
		}
	}
	
	/**
	 * Inline images, example:
	 * BI
	 * 		/Width 314
	 * 		/Height 149
	 * 		/BitsPerComponent 1
	 * 		/Filter /CCITTFaxDecode
	 * 		/DecodeParms <<
	 * 			/K -1
	 * 			/Columns 314
	 * 			/Rows 149
	 * 		>>
	 * 		/ImageMask true
	 * ID
	 * ose...
	 * EI
	 * 
	 * This method loads values from the stack upto the BI operator, collects the
	 * data from the ID to the EI operator and generates an instance of PdfStream with
	 * the dictionary and binary information needed to generate an image.
	 */
	private PdfStream readInlineImage(Stack<PdfObject> stackStack, PdfTokenReader r) throws PDFException {
		
		// Process the dictionary of objects into a PdfDictionary
		PdfDictionary dictionary = popDictionary(stackStack);
		// Abbreviated keys are copied to their full names; the abbreviated entries stay in the
		// dictionary. DECODE is lowercase, so the D key is copied to "decode", not "Decode".
		copyDictEntry(dictionary, INLINE_COLOR_SPACE, "ColorSpace");
		copyDictEntry(dictionary, INLINE_BITS_PER_COMPONENT, "BitsPerComponent");
		copyDictEntry(dictionary, INLINE_DECODE, DECODE);
		copyDictEntry(dictionary, INLINE_FILTER, "Filter");
		copyDictEntry(dictionary, INLINE_HEIGHT, "Height");
		copyDictEntry(dictionary, INLINE_IMAGE_MASK, IMAGE_MASK);
		copyDictEntry(dictionary, INLINE_WIDTH, "Width");
		copyDictEntry(dictionary, INLINE_DECODE_PARMS, DECODE_PARMS);
		dictionary.putEntry("Subtype", new PdfName("Image"));

		// Gather all the inline image data between the ID and EI operators.
		byte[] imageData;
		PdfObject filter = dictionary.getResolvedExact("Filter");
		if (filter != null) {
			
			// For a filter array only the first filter decides how the end of the data is found.
			if (filter instanceof PdfArray && ((PdfArray) filter).size() > 0) {
				filter = ((PdfArray) filter).get(0);
			}

			if (filter.isNameEqual("FlateDecode") || filter.isNameEqual("Fl")) {
				imageData = readFlateInlineData(r);
			} else if (filter.isNameEqual("RunLengthDecode") || filter.isNameEqual("RL")) {
				imageData = readRunLengthInlineData(r);
			} else if (filter.isNameEqual("DCTDecode") || filter.isNameEqual("DCT")) {
				imageData = readDctInlineData(r);
			} else if (filter.isNameEqual("ccittfaxdecode") || filter.isNameEqual("CCF")) {
				int width  = StringUtil.toIntOrDefault(dictionary.getResolved("Width"), 0);
				int height = StringUtil.toIntOrDefault(dictionary.getResolved("Height"), 0);

				PdfDictionary decodeParams = null;
				PdfObject parms = dictionary.getResolved(DECODE_PARMS);
				if (parms instanceof PdfDictionary) {
					decodeParams = (PdfDictionary) parms;
				} else if (parms instanceof PdfArray) {
					// This reads element 0 without checking the size first, so an empty
					// DecodeParms array is passed to get(0) as is.
					PdfObject first = ((PdfArray) parms).get(0);
					if (first instanceof PdfDictionary) {
						decodeParams = (PdfDictionary) first;
					}
				}

				imageData = readCcittInlineData(r, decodeParams, width, height);
			} else {
				String EI = "EI";
				String skipEndToken = null;
				boolean shouldSkipWhiteSpace = false;
				boolean appendQuote = false;
				boolean requireWhitespace = true;
				
				if (filter.isNameEqual("ASCII85Decode") || filter.isNameEqual("A85")) {
					//ASCII85 end of decoding
					skipEndToken = "~";
					appendQuote = true;
					shouldSkipWhiteSpace = true;
				} else if (filter.isNameEqual("ASCIIHexDecode") || filter.isNameEqual("AHx")) {
					//ASCIIHex end of decoding
					skipEndToken = ">";
					shouldSkipWhiteSpace = true;
				}
				
				// The two booleans are passed in swapped order: requireWhitespace fills the
				// shouldSkipWhitespace parameter and shouldSkipWhiteSpace fills requireWhitespace.
				imageData = readFilteredInlineData(r, EI, skipEndToken, requireWhitespace, shouldSkipWhiteSpace, appendQuote);
			}
		} else {
			imageData = readUnfilteredInlineData(dictionary, r);
		}

		// Compile the inline image data into a stream object
		PdfStream pds = new PdfStream(dictionary);
		pds.setData(imageData);
		
		return pds;
	}
	
	/**
	 * Read DCT-encoded inline image data.
	 */
	private byte[] readDctInlineData(PdfTokenReader r) throws PDFException {
		try {
			// Unlike the other readers, one whitespace byte is also consumed after a line break.
			// The DCT reader then reads the image data itself.
			skipLineBreak(r);
			int first = r.peek();
			if (Lexer.CHAR_TYPE[first] == 1) {
				// Consume one trailing whitespace after line break
				r.read();
			}

			return readJpegData(r);
		} catch (IOException e) {
			throw new PDFException("Error reading inline DCT image", e);
		}
	}
	
	/**
	 * Copies one complete JPEG (SOI up to and including the EOI marker) from the reader. Marker
	 * segments are skipped by their length, so an embedded thumbnail's EOI does not end the image;
	 * in entropy-coded data, stuffed 0xFF00 bytes and restart markers are kept.
	 */
	static byte[] readJpegData(java.io.InputStream r) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		int b = r.read();
		while (b != -1 && b != 0xFF) {
			// Ignore anything before the start-of-image marker
			b = r.read();
		}
		while (b != -1) {
			if (b != 0xFF) {
				out.write(b);
				b = r.read();
				continue;
			}
			int marker = r.read();
			while (marker == 0xFF) {
				// Fill bytes before a marker
				out.write(0xFF);
				marker = r.read();
			}
			if (marker == -1) {
				out.write(0xFF);
				break;
			}
			out.write(0xFF);
			out.write(marker);
			if (marker == 0xD9)
				break; // EOI
			if (marker == 0x00 || (marker >= 0xD0 && marker <= 0xD7) || marker == 0xD8 || marker == 0x01) {
				// Stuffed byte, restart marker, SOI or TEM: no length field
				b = r.read();
				continue;
			}
			// Marker segment with a two-byte length that counts itself
			int hi = r.read();
			int lo = r.read();
			if (hi == -1 || lo == -1)
				break;
			out.write(hi);
			out.write(lo);
			int length = (hi << 8 | lo) - 2;
			for (int i = 0; i < length; i++) {
				int c = r.read();
				if (c == -1)
					return out.toByteArray();
				out.write(c);
			}
			b = r.read();
		}
		return out.toByteArray();
	}

	/**
	 * Read RunLength-encoded inline image data to the end of the encoded data.
	 */
	private byte[] readRunLengthInlineData(PdfTokenReader r) throws PDFException {
		try {
			boolean skipped = skipLineBreak(r);
			int first = r.peek();
			if (!skipped && Lexer.CHAR_TYPE[first] == 1) {
				// Consume one trailing whitespace after line break
				r.read();
			}

			RunLengthInputStream rld = new RunLengthInputStream(r, true);
			while (rld.read() != -1) {
			}
			
			// A '>' right after the run-length data is consumed so that it does not show up as a
			// stray token.
			int c = r.peek();
			if (c == '>') {
				r.read();
			}
			
			byte[] bytes = rld.getRecorded();
			rld.close();
			return bytes;
		} catch (IOException e) {
			throw new PDFException("Error reading inline RL image", e);
		}
	}
	
	/**
	 * Read unfiltered uncompressed inline image data according to the configured dimensions
	 * and color space.
	 */
	private byte[] readUnfilteredInlineData(PdfDictionary dictionary, PdfTokenReader r) throws PDFException {
		int width  = StringUtil.toInt(dictionary.getResolved("Width"));
		int height = StringUtil.toInt(dictionary.getResolved("Height"));
		// Only when both dimensions are 0 does the code fall back to scanning for EI; when only
		// one is 0, the computed size is 0 bytes.
		if (width == 0 && height == 0) {
			// Without dimensions, scan for the EI marker instead
			return readFilteredInlineData(r, "EI", null, true, false, false);
		}

		int bpc = StringUtil.toIntOrDefault(dictionary.getResolved("BitsPerComponent"), 8);

		ColorConverter cc = com.solvalio.rb.colorspace.PdfNull.getInstance();
		PdfObject csObj = dictionary.getResolved("ColorSpace");
		if (csObj != null) {
			cc = resourceFactory.loadAppearanceCached(csObj, resources, colorSpaceCache);
		} else {
			// An image mask without a color space is read as 1-bit gray, overriding any
			// BitsPerComponent that was given.
			boolean isImageMask = StringUtil.toBooleanOrDefault(dictionary.getResolved(IMAGE_MASK), false);
			if (isImageMask) {
				cc = Colors.getInstance();
				bpc = 1;
			}
		}

		// Width and height of 0 have already been handled above, so the check only rejects
		// negative values before the size calculation.
		if (width < 0 || height < 0 || bpc < 0) {
			throw new PDFException("Invalid inline image dimensions.");
		}

		// Calculate the number of bytes in a row of the image
		long dataSize;
		try {
			// The size is computed in long with exact multiplication so that oversized dimensions
			// fail instead of wrapping around. For example, width 314, 1 component, bpc 1 gives
			// 314 bits, (314 + 7) / 8 = 40 bytes per row, and with height 149 that is 5960 bytes.
			long rowBits = Math.multiplyExact(Math.multiplyExact((long) width, (long) cc.getNumComponents()), (long) bpc);
			long rowBytes = (rowBits + 7) / 8;
			dataSize = Math.multiplyExact(rowBytes, (long) height);
		} catch (ArithmeticException e) {
			throw new PDFException("Invalid inline image dimensions.");
		}
		// The array length must fit in an int, so anything larger than Integer.MAX_VALUE is
		// rejected before the cast.
		if (dataSize > Integer.MAX_VALUE) {
			throw new PDFException("Invalid inline image dimensions.");
		}

		// Skip directly to the first pixel of the inline image
		try {
			boolean skipped = skipLineBreak(r);
			int first = r.peek();
			if (!skipped && Lexer.CHAR_TYPE[first] == 1) {
				// Consume one trailing whitespace after line break
				r.read();
			}

			// Exactly dataSize bytes are taken regardless of content, so an "EI" inside the pixel
			// data does not end the image early. After that, skipToEndOfImage consumes the marker
			// itself.
			byte[] imageData = readInlineBytes(r, (int) dataSize);

			// Read the expected amount of data, then skip to the end of the image section.
			skipToEndOfImage(r);
			
			return imageData;
		} catch (IOException e) {
			throw new PDFException("Error reading inline image", e);
		}
	}
	
	/**
	 * Reads the given number of bytes in chunks, so that the buffer only grows as data is actually read.
	 */
	private byte[] readInlineBytes(PdfTokenReader r, int length) throws IOException {
		ChunkedByteArray buffer = new ChunkedByteArray(512);
		// The chunk is capped at 8192 bytes, so a large declared size does not allocate its full
		// length before any data arrives.
		byte[] chunk = new byte[Math.min(length, 8192)];
		int remaining = length;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			// A smaller array is used for the final partial chunk because readFully fills the
			// whole array it is given.
			byte[] part = (n == chunk.length) ? chunk : new byte[n];
			r.readFully(part);
			for (int i = 0; i < n; i++) {
				buffer.write(part[i]);
			}
			remaining -= n;
		}
		return buffer.prefix(length);
	}
	
	/**
	 * Read CCITT fax encoded inline image data using the CcittInputStream.
	 */
	private byte[] readCcittInlineData(PdfTokenReader r, PdfDictionary decodeParams, int width, int height) throws PDFException {
		try {
			skipLineBreak(r);
			int first = r.peek();
			if (Lexer.CHAR_TYPE[first] == 1) {
				// Consume one trailing whitespace after line break
				r.read();
			}

			RecordingInputStream dis = new RecordingInputStream(r);
			
			// The decoder reads just as many bytes as the encoded image needs. CcittInputStream
			// collects those bytes, and they are returned as the raw image data.
			CcittFaxFilter.decode(dis, decodeParams, width, height);

			// Skip to the EI marker.
			String EI = "EI";
			int matchIndex = 0;
			int c = r.read();
			// Unlike the Flate and filtered readers, the first "EI" found ends the scan, with no
			// check for trailing whitespace.
			while (c != -1) {
				if (c == EI.charAt(matchIndex)) {
					matchIndex++;
					if (matchIndex == EI.length()) {
						break;
					}
				} else if (c == EI.charAt(0)) {
					matchIndex = 1;
				} else {
					matchIndex = 0;
				}
				c = r.read();
			}
			
			return dis.recorded.toByteArray();
		} catch (IOException e) {
			throw new PDFException("Error reading inline CCITT image", e);
		}
	}
	
	
	/**
	 * Skips input up to and including the next EI marker.
	 * 
	 * @param r
	 */
	private void skipToEndOfImage(PdfTokenReader r) throws IOException {
		String EI = "EI";
		int matchIndex = 0;
		int c = r.read();
		
		while (c != -1) {
			if (c == EI.charAt(matchIndex)) {
				matchIndex++;
				if (matchIndex == EI.length()) {
					break;
				}
			} else if (c == EI.charAt(0)) {
				matchIndex = 1;
			} else {
				matchIndex = 0;
			}
			c = r.read();
		}
	}
	
	/**
	 * Copies the value stored under an abbreviated key to the full key name, if the abbreviated key is present.
	 * 
	 * @param dictionary
	 * @param originalKey
	 * @param newKey
	 * @throws PDFException
	 */
	private void copyDictEntry(PdfDictionary dictionary, String originalKey, String newKey) throws PDFException {
		if (dictionary.getResolved(originalKey) != null) {
			dictionary.putEntry(newKey, dictionary.getResolved(originalKey));
		}
	}
		
	/**
	 * Skips a single line break (\r, \n, or \r\n) at the current position. 
	 * @return true if a line break was consumed.
	 */
	private boolean skipLineBreak(PdfTokenReader r) throws IOException {
		boolean skipped = false;
		int next = r.peek();

		// Skip a \r followed by a \n according to the spec
		if (next == '\r') {
			skipped = true;
			r.read();
			next = r.peek();
		}
		
		if (next == '\n') {
			skipped = true;
			r.read();
		}
		
		return skipped;
	}

	/**
	 * Feeds the given data to the inflater and returns whether the compressed stream is complete.
	 */
	private boolean testInflate(byte[] data, Inflater inflater) throws PDFException {
		inflater.setInput(data);
		byte[] buf = new byte[4096];
		try {
			int count;
			do {
				count = inflater.inflate(buf, 0, buf.length);
				// An inflate call returning 0 ends the loop, either because the input is used up
				// or because the stream has finished.
				if (count < 0) {
					return false;
				}
			} while (count != 0);
			// A stream that needs a preset dictionary also counts as complete, since the data
			// cannot be checked any further.
			if (!inflater.finished() && !inflater.needsDictionary()) {
				return false;
			}
			return true;
		} catch (DataFormatException e) {
			// A corrupt deflate stream ends the whole inline image read instead of moving on to
			// the next EI.
			throw new PDFException("Data format exception during test inflate", e);
		}
	}
}
