/*
 * Records a content stream as a list of operator objects: each callback from the processor appends
 * one matching ContentOperator to operations, in call order. Text, image, form, path and shading
 * callbacks also capture the current optional-content stack as an array, so each recorded draw
 * keeps its layer visibility. An extended graphics state is expanded into its individual settings,
 * which are bundled into one ExtGStateOperator. Setting a font with a negative scale marks the
 * list, and getOperations then passes it once through ContentFlipper before handing it out.
 */
package com.solvalio.pdf.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.AlphaOperator;
import com.solvalio.pdf.content.operator.BeginMarkedContentOperator;
import com.solvalio.pdf.content.operator.BeginTextOperator;
import com.solvalio.pdf.content.operator.CharSpacingOperator;
import com.solvalio.pdf.content.operator.ClipPathOperator;
import com.solvalio.pdf.content.operator.ColorOperator3;
import com.solvalio.pdf.content.operator.ColorOperator2;
import com.solvalio.pdf.content.operator.ColorSpaceOperator;
import com.solvalio.pdf.content.operator.ColorSpaceOperator2;
import com.solvalio.pdf.content.operator.ColorTransform;
import com.solvalio.pdf.content.operator.ConcatMatrixOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.DashOperator;
import com.solvalio.pdf.content.operator.EndMarkedContentOperator;
import com.solvalio.pdf.content.operator.EndTextOperator;
import com.solvalio.pdf.content.operator.ExtGStateOperator;
import com.solvalio.pdf.content.operator.FlatnessOperator;
import com.solvalio.pdf.content.operator.FontOperator;
import com.solvalio.pdf.content.operator.HalftoneOperator;
import com.solvalio.pdf.content.operator.HorizontalScalingOperator;
import com.solvalio.pdf.content.operator.LineCapOperator;
import com.solvalio.pdf.content.operator.LineJoinOperator;
import com.solvalio.pdf.content.operator.MarkedContentOperator;
import com.solvalio.pdf.content.operator.MiterLimitOperator;
import com.solvalio.pdf.content.operator.MoveTextOperator;
import com.solvalio.pdf.content.operator.MoveTextOperator2;
import com.solvalio.pdf.content.operator.NextLineOperator;
import com.solvalio.pdf.content.operator.PathPaintOperator;
import com.solvalio.pdf.content.operator.PatternColorOperator;
import com.solvalio.pdf.content.operator.XObjectOperator3;
import com.solvalio.pdf.content.operator.RenderingIntentOperator;
import com.solvalio.pdf.content.operator.RestoreStateOperator;
import com.solvalio.pdf.content.operator.SaveStateOperator;
import com.solvalio.pdf.content.operator.ShadingOperator;
import com.solvalio.pdf.content.operator.ShowTextOperator;
import com.solvalio.pdf.content.operator.ShowTextSpacingOperator;
import com.solvalio.pdf.content.operator.SoftMaskDef;
import com.solvalio.pdf.content.operator.StrokeStyle;
import com.solvalio.pdf.content.operator.TextArrayOperator;
import com.solvalio.pdf.content.operator.TextLeadingOperator;
import com.solvalio.pdf.content.operator.TextMatrixOperator;
import com.solvalio.pdf.content.operator.TextRenderModeOperator;
import com.solvalio.pdf.content.operator.TextRiseOperator;
import com.solvalio.pdf.content.operator.TextShowOperator;
import com.solvalio.pdf.content.operator.TransferFunctionOperator;
import com.solvalio.pdf.content.operator.TransparencyGroup;
import com.solvalio.pdf.content.operator.Type3GlyphOperator;
import com.solvalio.pdf.content.operator.WordSpacingOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.content.operator.XObjectOperator2;
import com.solvalio.pdf.content.operator.PathPaintMode;
import com.solvalio.pdf.blend.BlendState;
import com.solvalio.pdf.blend.SoftMask;
import com.solvalio.font3.FontBase2;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.rb.document.LayerVisibilityChange;
import com.solvalio.rb.shading.Painter;
import com.solvalio.rb.shading.Shading;
import com.solvalio.rb.function.PDFFunction;
import com.solvalio.util.LicenseValidator;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

@SuppressWarnings({"deprecation"})
public class OperationRecorder extends ContentStreamProcessor {
	/**
	 * Holds the list of recorded content stream operations.
	 */
	protected SafeVector<ContentOperator> operations = new SafeVector<ContentOperator>();
	// Set by setFont when a font's scale is below zero, and cleared by getOperations after the
	// list has gone through ContentFlipper.
	private boolean transparencyPending = false;

	public OperationRecorder(PageResources res, PageResourceManager fontMgr, PdfDictionary defaultDict) {
		super(res, fontMgr);
	}

	// BMC is recorded as a MarkedContentOperator, while the form with properties uses
	// BeginMarkedContentOperator and keeps the property object.
	@Override
	protected void beginMarkedContent(String tag) {
		operations.add(new MarkedContentOperator(tag));
	}

	@Override
	protected void beginMarkedContentWithProperties(String tag, PdfObject pdfobject) {
		operations.add(new BeginMarkedContentOperator(tag, pdfobject));
	}

	@Override
	protected void clipPath(Shape s) {
		operations.add(new ClipPathOperator(s));
	}

	@Override
	protected void concatenateMatrix(AffineTransform at) {
		operations.add(new ConcatMatrixOperator(at));
	}

	@Override
	protected void endMarkedContent() {
		operations.add(new EndMarkedContentOperator());
	}

	@Override
	protected void endText() {
		operations.add(new EndTextOperator());
	}

	// When a font with a negative scale was set, the list is adjusted once before it is handed out.
	public SafeVector<ContentOperator> getOperations() {
		
		// The list is replaced by what flipContent returns, and the flag is cleared so a second
		// call returns the same list without another pass. A negative-scale font recorded later
		// sets the flag again, and the next call then passes the whole list through once more.
		if (transparencyPending) {
			this.operations = ContentFlipper.flipContent(operations);
			transparencyPending = false;
		}
			
		
		return operations;
	}
	
	@Override
	protected void showTextWithSpacing(double wordSpacing, double charSpacing, char[] encodedText) {
		operations.add(new ShowTextSpacingOperator(encodedText, toArgArray(optionalContentStack), wordSpacing, charSpacing));
	}

	// Recorded operators get null rather than an empty array when no optional content is active;
	// otherwise they get the entries in stack order, bottom first.
	private LayerVisibilityChange[] toArgArray(Stack<LayerVisibilityChange> stack) {
		return stack.size() == 0? null : stack.toArray(new LayerVisibilityChange[stack.size()]);
	}

	@Override
	protected void showTextNextLine(char[] encodedText) {
		operations.add(new ShowTextOperator(encodedText, toArgArray(optionalContentStack)));
	}

	@Override
	protected void moveText(double tx, double ty) {
		operations.add(new MoveTextOperator(tx, ty));
	}

	@Override
	protected void nextTextLine() {
		operations.add(new NextLineOperator());
	}

	@Override
	protected void drawForm(FormXObject form, String inlineName) {
		operations.add(new XObjectOperator(form, inlineName, toArgArray(optionalContentStack)));
	}

	@Override
	protected void drawImage(ImageBase image, String name, String colorSpace) {
		operations.add(new XObjectOperator2(image, toArgArray(optionalContentStack), name, colorSpace));
	}

	@Override
	protected void paintPath(Shape s, PathPaintMode pathMode) throws PDFException {
		operations.add(new PathPaintOperator(s, pathMode, toArgArray(optionalContentStack)));
	}

	@Override
	protected void drawShading(Shading s, String sshName) {
		operations.add(new ShadingOperator(s, sshName, toArgArray(optionalContentStack)));
	}

	// Unlike the other drawing callbacks, this one captures no optional-content stack.
	@Override
	protected void drawPostScript(PdfStream stream) {
		operations.add(new XObjectOperator3(stream));
	}

	@Override
	protected void saveGraphicsState() {
		operations.add(new SaveStateOperator());
	}

	@Override
	protected void restoreGraphicsState() {
		operations.add(new RestoreStateOperator());
	}

	@Override
	protected void setColor(float[] c, boolean stroke, boolean isPdfSpace, String colorSpaceName) {
		operations.add(new ColorOperator2(c, stroke, isPdfSpace, colorSpaceName));
	}

	@Override
	protected void setColorSpace(ColorConverter cs, PdfObject initialColorParams, boolean isStroke) {
		operations.add(new ColorSpaceOperator(cs, initialColorParams, isStroke));
	}

	@Override
	protected void setColorInSpace(float[] c, ColorConverter cs, boolean stroke, String colorName) {
		operations.add(new ColorOperator3(c, cs, stroke, colorName));
	}

	// Each entry is resolved and converted to a float. When PdfConversions.isNonNegativeNonZero
	// accepts the values, the pattern and offset are recorded; otherwise a DashOperator with a
	// null pattern and offset 0 is recorded. An empty array gives a zero-length pattern that goes
	// through the same check.
	@Override
	protected void setLineDash(float dashOffset, PdfArray dashArray, boolean failOnInvalid) throws PDFException {
		float dash[] = new float[dashArray.getSize()];
		for (int i = 0; i < dashArray.getSize(); i++) {
			dash[i] = StringUtil.toFloat(dashArray.getResolved(i));
		}

		if (PdfConversions.isNonNegativeNonZero(dash)) {
			operations.add(new DashOperator(dash, dashOffset));
		} else {
			operations.add(new DashOperator(null, 0));
		}
	}

	@Override
	protected void setFlatness(double flatness) {
		operations.add(new FlatnessOperator(flatness));
	}

	@Override
	protected void setFont(FontBase2 f, String size) {
		// Only the sign of the scale is checked; the font is recorded either way, and the flag
		// only takes effect later, in getOperations.
		if (f.getScale() < 0)
			transparencyPending = true;
		
		operations.add(new FontOperator(f, size));
	}

	// Both Type 3 glyph callbacks record a Type3GlyphOperator; the width-only form below carries
	// no box.
	@Override
	protected void setType3GlyphBox(double wx, Rectangle2D bbox) {
		operations.add(new Type3GlyphOperator(wx, bbox));
	}

	@Override
	protected void setType3GlyphWidth(double wx) {
		operations.add(new Type3GlyphOperator(wx));
	}

	@Override
	protected void moveTextSetLeading(double tx, double ty) {
		operations.add(new MoveTextOperator2(tx, ty));
	}

	// Values 0 and 1 pass through unchanged; any other value, such as 5 or -1, is recorded as 2.
	@Override
	protected void setLineCap(int lineCap) {
		if (lineCap == 0) {
			operations.add(new LineCapOperator(0));
		} else if (lineCap == 1) {
			operations.add(new LineCapOperator(1));
		} else {
			operations.add(new LineCapOperator(2));
		}
	}

	@Override
	protected void setLineJoin(int lineJoin) {
		operations.add(new LineJoinOperator(lineJoin));
	}

	@Override
	protected void setLineWidth(float lineWidth) {
		operations.add(new StrokeStyle(lineWidth));
	}

	@Override
	protected void setMiterLimit(float miterLimit) {
		operations.add(new MiterLimitOperator(miterLimit));
	}

	@Override
	protected void setPatternColor(ShapePainter p, boolean isStroke, String colorName, String patternReference) {
		operations.add(new PatternColorOperator(p, isStroke, colorName, patternReference));
	}

	@Override
	protected void setPatternColorWithComponents(Painter p, float[] c, boolean stroke, String patternReference) {
		operations.add(new ColorSpaceOperator2(p, c, stroke, patternReference));
	}

	@Override
	protected void setRenderingIntent(PdfName intent) {
		operations.add(new RenderingIntentOperator(intent));
	}

	@Override
	protected void setCharSpacing(double charSpacing) {
		operations.add(new CharSpacingOperator(charSpacing));
	}

	@Override
	protected void setHorizontalScaling(double scale) {
		operations.add(new HorizontalScalingOperator(scale));
	}

	@Override
	protected void setTextLeading(double leading) {
		operations.add(new TextLeadingOperator(leading));
	}

	@Override
	protected void setTextMatrix(AffineTransform matrixTm) {
		operations.add(new TextMatrixOperator(matrixTm));
	}

	@Override
	protected void setTextRenderMode(int mode) {
		operations.add(new TextRenderModeOperator(mode));
	}

	@Override
	protected void setTextRise(double textRise) {
		operations.add(new TextRiseOperator(textRise));
	}

	@Override
	protected void setWordSpacing(double wordSpacing) {
		operations.add(new WordSpacingOperator(wordSpacing));
	}

	@Override
	protected void showText(char[] encodedText) {
		operations.add(new TextShowOperator(encodedText, toArgArray(optionalContentStack)));
	}

	@Override
	protected void showTextArray(PdfArray textArray) {
		operations.add(new TextArrayOperator(textArray, toArgArray(optionalContentStack)));
	}

	@Override
	protected void beginText() {
		operations.add(new BeginTextOperator());
	}

	@SuppressWarnings("unused")
	@Override
	protected void applyExtGState(Stack<PdfObject> operands) throws PDFException {
		// The top operand must be a name: anything else fails the cast, and an empty stack throws
		// EmptyStackException.
		PdfName dictName = (PdfName) operands.pop();
		PdfDictionary extGState = resources.findExtGState(dictName.getName());

		// A missing dictionary throws only when LicenseValidator.isDevEnabled() is true; otherwise
		// the message is printed and nothing is recorded for this operator.
		if (extGState == null) {
			String errorMessage = "Missing Extended Graphic State Dictionary: " + dictName.getName();
			if (LicenseValidator.isDevEnabled())
				throw new PDFException(errorMessage);
			else 
				LicenseValidator.debugPrint(errorMessage);
			
			return;
		}

		// Settings are collected here and recorded as a single ExtGStateOperator at the end, with
		// the overprint entry first and the rest in the dictionary's key order.
		Vector<ContentOperator> tempOperators = new Vector<ContentOperator>();

		PdfObject objOP = extGState.getResolvedExact("OP");
		PdfObject objop = extGState.getResolvedExact("op");
		// op falls back to the value of OP, and OP falls back to false. With only OP true present,
		// both become true; with only op true present, OP is false and op is true.
		boolean hasOverprintSetting = objOP != null || objop != null;
		if (hasOverprintSetting) {
			boolean OP = StringUtil.toBoolean(objOP, false);
			boolean op = StringUtil.toBoolean(objop, OP);
			tempOperators.add(new ColorTransform(op, OP));
		}

		// Keys with an empty branch are recognised but produce no operator; OP and op land there
		// because they were handled above the loop.
		for (Enumeration<?> eKeys = extGState.getKeys(); eKeys.hasMoreElements();) {
			String key = (String) eKeys.nextElement();
			if (StringUtil.isEqual("LW", key)) {
				tempOperators.add(new StrokeStyle(StringUtil.toFloat(extGState.getResolvedExact(key))));
			} else if (StringUtil.isEqual("LC", key)) {
				tempOperators.add(new LineCapOperator(StringUtil.toInt(extGState.getResolvedExact(key))));
			} else if (StringUtil.isEqual("LJ", key)) {
				tempOperators.add(new LineJoinOperator(StringUtil.toInt(extGState.getResolvedExact(key))));
			} else if (StringUtil.isEqual("ML", key)) {
				tempOperators.add(new MiterLimitOperator(StringUtil.toFloat(extGState.getResolvedExact(key))));
			} else if (StringUtil.isEqual("D", key)) {
				// Known entries without an operator of their own are skipped silently
			} else if (StringUtil.isEqual("RI", key)) {
			} else if (StringUtil.isEqual("OP", key) || StringUtil.isEqual("op", key)) {
			} else if (StringUtil.isEqual("OPM", key)) {
			} else if (StringUtil.isEqual("Font", key)) {
			} else if (StringUtil.isEqual("BG", key) || StringUtil.isEqual("BG2", key)) {
			} else if (StringUtil.isEqual("UCR", key) || StringUtil.isEqual("UCR2", key)) {
			} else if (StringUtil.isEqual("TR", key) || StringUtil.isEqual("TR2", key)) {
				// A transfer entry fills four function slots. An array supplies up to its first
				// four entries by position and leaves slots null when it is shorter, while a
				// single dictionary or name is shared by all four slots. Any other value records
				// nothing for this key.
				PdfObject objTR = extGState.getResolvedExact(key);

				PDFFunction transferFunctions[] = new PDFFunction[4];
				if (objTR instanceof PdfArray) {
					for (int fIdx = 0; fIdx < transferFunctions.length && fIdx < ((PdfArray) objTR).getSize(); fIdx++) {
						// Entries are passed unresolved, through getRaw, together with their slot
						// index.
						transferFunctions[fIdx] = resourceFactory.loadFont(((PdfArray) objTR).getRaw(fIdx), fIdx);
					}

					tempOperators.add(new TransferFunctionOperator(key, transferFunctions));
				} else if (objTR instanceof PdfDictionary) {
					PDFFunction function = resourceFactory.loadFont(objTR, 0);

					transferFunctions[3] = transferFunctions[2] = transferFunctions[1] = transferFunctions[0] = function;

					tempOperators.add(new TransferFunctionOperator(key, transferFunctions));
				} else if (objTR instanceof PdfName) {
					PDFFunction function = resourceFactory.loadFont(objTR, 0);

					transferFunctions[3] = transferFunctions[2] = transferFunctions[1] = transferFunctions[0] = function;

					tempOperators.add(new TransferFunctionOperator(key, transferFunctions));
				}
			} else if (StringUtil.isEqual("HT", key)) {
				// For a dictionary, an operator is recorded only when HalftoneName is present,
				// carrying its text and HalftoneType as an int; any value that is not a dictionary
				// records HalftoneOperator(null).
				PdfObject objHT = extGState.getResolvedExact("HT");
				if (objHT instanceof PdfDictionary) {
					int fHalfType = StringUtil.toInt((((PdfDictionary) objHT).getResolved("HalftoneType")));
					String name = null;
					if ((((PdfDictionary) objHT).getResolved("HalftoneName")) != null) {
						PdfObject ht1 = ((PdfDictionary) objHT).getResolved("HalftoneName");
						name = ht1.getText();
						tempOperators.add(new HalftoneOperator(new HalftoneOperator.HalftoneSettings(fHalfType, name)));
					}
				} else {
					tempOperators.add(new HalftoneOperator(null));
				}
			} else if (StringUtil.isEqual("HT2", key)) {
			} else if (StringUtil.isEqual("FL", key)) {
			} else if (StringUtil.isEqual("SM", key)) {
			} else if (StringUtil.isEqual("SA", key)) {
			} else if (StringUtil.isEqual("BM", key)) {
				// A single name is used as given. For an array, the first name that
				// BlendState.isBlendModeSupported accepts wins, and Normal is used when none does;
				// for example, [/Foo /Multiply /Screen] gives Multiply when Foo is rejected. Each
				// array element is cast to a name.
				PdfObject objBM = extGState.getResolvedExact(key);
				if (objBM instanceof PdfName) {
					tempOperators.add(new TransparencyGroup(objBM.toString()));
				} else if (objBM instanceof PdfArray) {
					boolean didOne = false;
					for (int i = 0; i < ((PdfArray) objBM).getSize(); i++) {
						if (BlendState.isBlendModeSupported(((PdfName) ((PdfArray) objBM).getResolved(i)).toString())) {
							tempOperators.add(new TransparencyGroup(((PdfName) ((PdfArray) objBM).getResolved(i)).toString()));
							didOne = true;
							break;
						}
					}

					if (!didOne) {
						tempOperators.add(new TransparencyGroup("Normal"));
					}
				}
			} else if (StringUtil.isEqual("SMask", key)) {
				// SMask Dict

				PdfObject orig = extGState.getResolvedExact(key);
				// The name None records a SoftMaskDef with no mask; a dictionary becomes a
				// SoftMask built with the resource factory and page resources; any other value
				// records nothing.
				if (orig.isNameEqual("None")) {
					tempOperators.add(new SoftMaskDef(null));
				} else if (orig instanceof PdfDictionary) {
					PdfDictionary dictSMAS = (PdfDictionary) orig;
					SoftMask softMask = new SoftMask(dictSMAS, resourceFactory, resources);
					tempOperators.add(new SoftMaskDef(softMask));
				}

			} else if (StringUtil.areEqual("CA", key)) {
				// The second argument is true for CA and false for ca.
				float alpha = StringUtil.toFloat(extGState.getResolvedExact(key));
				tempOperators.add(new AlphaOperator(alpha, true));
			} else if (StringUtil.areEqual("ca", key)) {
				float alpha = StringUtil.toFloat(extGState.getResolvedExact(key));
				tempOperators.add(new AlphaOperator(alpha, false));
			} else if (StringUtil.isEqual("AIS", key)) {
			} else if (StringUtil.isEqual("TK", key)) {
			} else if (StringUtil.isEqual("Type", key)) {
			} else if (StringUtil.isEqual("Name", key)) {
			} else if (StringUtil.isEqual("UseBlackPtComp", key)) {
			} else {
				// Unknown keys only produce a developer message and do not stop the loop.
				LicenseValidator.devPrint("Unrecognized extended graphic state entry: " + key);
			}
		}

		// Recorded even when no entry produced an operator, so each applied state still appears in
		// the list under its name.
		operations.add(new ExtGStateOperator(dictName.toString(), tempOperators));
	}
	
	
}
