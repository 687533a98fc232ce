package com.solvalio.tb.pdfx.checks;

import com.solvalio.db.document.model.PageEntry;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ShapePainter;
import com.solvalio.pdf.content.operator.AbstractTextOperator;
import com.solvalio.pdf.content.operator.ConditionalOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.PathPaintOperator;
import com.solvalio.pdf.content.operator.PatternColorOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.content.operator.XObjectOperator2;
import com.solvalio.pdf.content.render.ContentStreamProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.rb.colorspace.CmykColorSpace;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.ColorSpaceBase;
import com.solvalio.rb.colorspace.Colors;
import com.solvalio.rb.colorspace.ComponentColorSpace;
import com.solvalio.rb.colorspace.PdfNull;
import com.solvalio.rb.colorspace.SeparationColorSpace;
import com.solvalio.rb.colorspace.DeviceNColorSpace;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.font3.GlyphSource;
import com.solvalio.rb.shading.Painter;
import com.solvalio.tb.pdfua.FormTransforms;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PageInfo;
import com.solvalio.tb.parser.PdfaDocument;

import java.awt.Shape;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Performs a step in the PDF/X compliance check.
 * Specifically, this check verifies that the colors used by the document are
 * consistent with the color space used for the output intent. 
 */
public class OutputIntentColorCheck implements ComplianceCheck {
	/**
	 * Name of the standard we are checking for.
	 */
	private String standardName;
	
	/**
	 * Label used for reported color problems.
	 */
	private String colorsLabel;
	
	/**
	 * A new check for output intent colors in a PDF/X file.
	 * @param standardName Name of the standard being checked.
	 */
	public OutputIntentColorCheck(String standardName) {
		this.standardName = standardName;
		colorsLabel = standardName + " Colors";
	}
	
	@Override
	public String getDescription() {
		return "Verify that colors are used in compliance with " + standardName;
	}

	@Override
	public void check(PdfaDocument doc, ErrorHandler report) throws PDFException, ConformanceException {
		// Void matches none of the checked color classes, so without a usable output profile only
		// default color spaces or bare ColorSpaceBase values pass isCompliantColor.
		Class<?> colorClass = Void.class;
		ICC_Profile profile = getOutputProfile(doc);
		// Only an output-class profile selects an allowed color family; any other profile class
		// leaves the Void placeholder in place.
		if (profile != null && profile.getProfileClass() == ICC_Profile.CLASS_OUTPUT) {
			switch (profile.getColorSpaceType()) {
			case ColorSpace.TYPE_CMYK:
				colorClass = CmykColorSpace.class;
				break;
			case ColorSpace.TYPE_RGB:
				colorClass = PdfNull.class;
				break;
			case ColorSpace.TYPE_GRAY:
				// Gray output intents map to the Colors class, which isCompliantColor treats as
				// the gray family.
				colorClass = Colors.class;
				break;
			}
		}

		// check compliance on all pages
		for (int i = 0; i < doc.pages.size(); ++i) {
			PageInfo page = doc.pages.get(i);
			// Flips the y axis so reported rectangles use a top-left origin; for a 792 pt page, y
			// = 0 maps to y = 792.
			AffineTransform flip = new AffineTransform(1.0, 0.0, 0.0, -1.0, 0.0, page.getPageHeight());
			List<ContentOperator> ops = page.page.getContents(true);
			// Page numbers in the report are one-based, so index 0 is reported as page 1.
			new ColorUsageScanner(colorClass, ops, page.pageResources, doc, report, i + 1, flip).run();
		}
	}

	/**
	 * Returns the ICC profile used as an output profile of the document.  
	 * @param doc Source document.
	 * @return ICC profile used as an output profile of the document or null if none found.
	 * @throws PDFException 
	 */
	private ICC_Profile getOutputProfile(PdfaDocument doc) throws PDFException {
		PdfObject obj = doc.catalog.getResolved("OutputIntents");
		if (!(obj instanceof PdfArray)) {
			return null;
		}
		PdfArray array = (PdfArray)obj;
		
		PdfDictionary intent = null;
		for (int i = 0; i < array.size(); ++i) {
			// Assumes every array element is a dictionary; a non-dictionary entry fails on the
			// cast or on the lookup.
			PdfDictionary dic = array.getDictionary(i);
			PdfName subType = (PdfName)dic.getResolved("S");
			// The first GTS_PDFX intent wins, and the subtype name is matched without regard to
			// case.
			if (subType != null && subType.getName().equalsIgnoreCase("GTS_PDFX")) {
				intent = dic;
				break;
			}
		}
		if (intent == null) {
			return null;
		}
		
		obj = intent.getResolved("DestOutputProfile");
		if (obj instanceof PdfStream) {
			PdfStream stream = (PdfStream)obj;
			try {
				return ICC_Profile.getInstance(stream.getDecodedData());
			} catch (IllegalArgumentException e) {
				// An unreadable profile counts as having no profile rather than failing the check.
				return null;
			}
		}
		return null;
	}
	
	
	/**
	 * Scans content operators, including form XObjects and patterns, and reports colors
	 * that are not compatible with the output intent defined for the document.
	 */
	private class ColorUsageScanner extends ContentStreamProcessor {
		/**
		 * Content step to scan.
		 */
		private List<ContentOperator> elements;
		
		/**
		 * Current resources for the step.
		 */
		private PageResources resources;

		/**
		 * Current resource manager for the step.
		 */
		private PageResourceManager resourceManager;

		/**
		 * Source document being scanned.
		 */
		private PdfaDocument document;

		/**
		 * Index of the page being scanned.
		 */
		private int pageIndex;

		/**
		 * Scan results will be reported here.
		 */
		private ErrorHandler report;
		
		/**
		 * Whether DefaultCMYK is defined; used for CMYK colors.
		 */
		private boolean defaultCmykFirst;

		/**
		 * Map used to map from pattern painters to reports for their content.
		 */
		private Map<Painter, ErrorHandler> reportsByColor = new HashMap<Painter, ErrorHandler>();

		/**
		 * Color class we want to allow.
		 */
		private Class<?> colorClass;

		/**
		 * Whether DefaultRGB has been set.
		 */
		private boolean defaultRgbSet;

		/**
		 * Whether DefaultCMYK is defined; used for gray colors.
		 */
		private boolean defaultCmykSecond;
		
		/**
		 * Create a new color usage scanner step.
		 * @param colorClass A class of color space to allow.
		 * @param elements Content elements to scan over.
		 * @param resources Page resources associated with the step.
		 * @param doc Source document.
		 * @param report Report for handling problems.
		 * @param pageIndex Page index being scanned, for reporting purposes.
		 * @param flip Page flip transform.
		 * @throws PDFException 
		 */
		public ColorUsageScanner(Class<?> colorClass, List<ContentOperator> elements, PageResources resources, PdfaDocument doc, ErrorHandler report, int pageIndex, AffineTransform flip) throws PDFException {
			super(new GraphicsState());
			// Starts from the caller's transform so that bounds inside nested forms and patterns
			// stay in page space.
			graphicsState.transform.concatenate(flip);
			this.colorClass = colorClass;
			this.elements = elements;
			this.resources = resources;
			this.resourceManager = doc.sourceDocument.getResourceManager();
			this.document = doc;
			this.pageIndex = pageIndex;
			this.report = report;
			// Both CMYK flags read the same resource; defaultCmykFirst governs CMYK colors and
			// defaultCmykSecond governs gray.
			defaultCmykFirst = isDefaultSpace("DefaultCMYK");
			defaultRgbSet = isDefaultSpace("DefaultRGB");
			defaultCmykSecond = isDefaultSpace("DefaultCMYK");
		}

		/**
		 * Execute the step scanner.
		 * @throws PDFException 
		 */
		public void run() throws PDFException {
			processOperators(elements);
		}
		
		/**
		 * Returns whether specified default color space is defined 
		 * @param key key of color space to retrieve.
		 * @return true if the default color space exists; false otherwise.
		 * @throws PDFException 
		 */
		private boolean isDefaultSpace(String key) throws PDFException {
			PdfObject obj = resources.findColorSpace(key);
			if (obj == null) {
				return false;
			}
			// A default entry counts only if it loads as a real color space; a key that is present
			// but cannot be loaded does not.
			return resourceManager.loadAppearance(obj.resolve(), resources) instanceof ColorSpaceBase;
		}

		@Override
		protected void processPaint(ConditionalOperator op) throws PDFException {
			if (op instanceof PathPaintOperator) {
				checkPath((PathPaintOperator)op);
			} else if (op instanceof XObjectOperator2) {
				checkImageColorSpace((XObjectOperator2)op);
			} else if (op instanceof AbstractTextOperator) {
				checkText((AbstractTextOperator)op);
			}
		}

		@Override
		protected void processOther(ContentOperator op) throws PDFException {
			if (op instanceof PatternColorOperator) {
				// Each pattern is scanned when it is set as a color, so the paint checks can later
				// merge its stored report.
				processImage((PatternColorOperator)op);
			}
		}

		/**
		 * Process a pattern color operator.  The content of a pattern is scanned once into
		 * its own report, which is merged into the page report wherever the pattern is painted.
		 * @param op Pattern color operator. 
		 * @throws PDFException 
		 */
		private void processImage(PatternColorOperator op) throws PDFException {
			ShapePainter pt = op.getPattern();
			// The map lookup ensures each pattern's content is scanned only once per scanner
			// instance.
			if (!(pt instanceof Painter) ||  reportsByColor.get(pt) != null) {
				return;
			}
			ErrorHandler rpt = new ErrorHandler((ProcessDocument) report.getDocument(), report.getProfile(), report.getListener());
			Painter painter = (Painter)pt;
			// Uses a private report so the pattern's problems can be copied onto every shape or
			// text run that paints with it.
			new ColorUsageScanner(colorClass, painter.getChildren(), painter.getResources(), document, rpt, pageIndex, graphicsState.transform).run();
			reportsByColor.put((Painter)pt, rpt);
		}

		/**
		 * Verify that the fill or stroke colors used in the text are compatible with the output color.
		 * @param op Text showing operator.
		 */
		private void checkText(AbstractTextOperator op) {
			ColorConverter c = null;
			// The fill and stroke branches each overwrite c, so when both modes are on only the
			// stroke color space is checked.
			if (graphicsState.imageParams.isFillMode()) {
				c = graphicsState.strokePaint.color;
				if (graphicsState.fillColorSpace instanceof Painter) {
					// The state keeps the fill color space in strokePaint and the stroke one in
					// fillPaint (see ColorSpaceOperator.applyTo); the pattern slots are not crossed.
					ErrorHandler rpt = reportsByColor.get(graphicsState.fillColorSpace);
					if (rpt != null) {
						Rectangle2D r = getTextBounds(op);
						for (com.solvalio.db.document.PageInfo pi : rpt.getPages()) {
							report.addMessageAt(pi.getName(), pi.getDescription(), pageIndex, r);
						}
					}
				}
			}
			if (graphicsState.imageParams.isStrokeMode()) {
				c = graphicsState.fillPaint.color;
				if (graphicsState.strokeColorSpace instanceof Painter) {
					ErrorHandler rpt = reportsByColor.get(graphicsState.strokeColorSpace);
					if (rpt != null) {
						Rectangle2D r = getTextBounds(op);
						for (com.solvalio.db.document.PageInfo pi : rpt.getPages()) {
							report.addMessageAt(pi.getName(), pi.getDescription(), pageIndex, r);
						}
					}
				}
			}
			if (c != null && !isCompliantColor(c)) {
				report.addResult(new PageEntry(
						colorsLabel, 
						c.getName() + " used in text color not compatible with Output Intent.", 
						pageIndex, 
						getTextBounds(op),
						true));
			}
		}

		/**
		 * Returns bounding box for the text showing operator.
		 * @param op Text showing operator.
		 * @return bounding box for the text showing operator.
		 */
		private Rectangle2D getTextBounds(AbstractTextOperator op) {
			GlyphSource gs = op.getMetrics(graphicsState.imageParams);
			AffineTransform matrix = FormTransforms.buildTransform(graphicsState);
			AffineTransform transform = new AffineTransform(graphicsState.transform);
			transform.concatenate(matrix);
			// The outline goes through text space and then page space, so the bounds are in the
			// same flipped coordinates as the paths.
			return transform.createTransformedShape(gs.getBounds()).getBounds2D();
		}

		/**
		 * Verify that the image color space used by an image is compatible
		 * with the output intent.
		 * @param op Image operator.
		 */
		private void checkImageColorSpace(XObjectOperator2 op) {
			ColorConverter cs = op.getXObject().getColorSpace();
			// Reported with a unit-square bounds and a false final flag, unlike the color
			// violations, which pass true.
			if (cs == null) {
				report.addResult(new PageEntry(
						colorsLabel,
						"Image Color Space object is missing.",
						pageIndex,
						graphicsState.transform.createTransformedShape(new Rectangle2D.Double(0, 0, 1, 1)).getBounds2D(),
						false));
				return;
			}
			
			if (isCompliantColor(cs)) {
				return;
			}
			
			// Images occupy the unit square in user space, so transforming it gives the image's
			// area on the page.
			Rectangle2D r = graphicsState.transform.createTransformedShape(new Rectangle2D.Double(0, 0, 1, 1)).getBounds2D();
			report.addResult(new PageEntry(
					colorsLabel,
					cs.getName() + " used in shape fill color not compatible with Output Intent.",
					pageIndex,
					r,
					true));
		}

		/**
		 * Verify that the fill and stroke colors of a path are compatible with the output intent color.
		 * @param op Path operator.
		 */
		private void checkPath(PathPaintOperator op) {
			Shape shape = op.getShape();
			Rectangle2D r = graphicsState.transform.createTransformedShape(shape).getBounds2D();
			if (op.isFill()) {
				// strokePaint holds the fill color space (see ColorSpaceOperator.applyTo).
				ColorConverter c = graphicsState.strokePaint.color;
				if (!isCompliantColor(c)) {
					report.addResult(new PageEntry(
							colorsLabel, 
							c.getName() + " used in shape fill color not compatible with Output Intent.", 
							pageIndex, 
							r, 
							true));
				}
				if (graphicsState.fillColorSpace instanceof Painter) {
					ErrorHandler rpt = reportsByColor.get(graphicsState.fillColorSpace);
					if (rpt != null) {
						for (com.solvalio.db.document.PageInfo pi : rpt.getPages()) {
							report.addMessageAt(pi.getName(), pi.getDescription(), pageIndex, r);
						}
					}
				}
			}
			
			if (op.isStroke()) {
				ColorConverter c = graphicsState.fillPaint.color;
				if (!isCompliantColor(c)) {
					report.addResult(new PageEntry(
							colorsLabel, 
							c.getName() + " used in shape stroke color not compatible with Output Intent.", 
							pageIndex, 
							r, 
							true));
				}
				if (graphicsState.strokeColorSpace instanceof Painter) {
					ErrorHandler rpt = reportsByColor.get(graphicsState.strokeColorSpace);
					if (rpt != null) {
						for (com.solvalio.db.document.PageInfo pi : rpt.getPages()) {
							report.addMessageAt(pi.getName(), pi.getDescription(), pageIndex, r);
						}
					} 
				}
			}

			return;
		}

		/**
		 * Returns whether the specified color is compliant with the output intent.
		 * @param cs Color space object to check for.
		 * @return Whether the specified color is compliant with the output intent.
		 */
		private boolean isCompliantColor(ColorConverter cs) {
			if (cs instanceof Colors) {
				// gray is acceptable if CMYK is the default or is specifically requested in the color class 
				if (defaultCmykSecond || colorClass.isAssignableFrom(CmykColorSpace.class)) {
					return true;
				}
				return false;
			}
			if (cs instanceof CmykColorSpace) {
				// CMYK is acceptable if CMYK is the default or is specifically requested in the color class 
				if (defaultCmykFirst || colorClass.isAssignableFrom(CmykColorSpace.class)) {
					return true;
				} 
			}
			if (cs instanceof PdfNull) {
				// RGB is acceptable if defined in the default color spaces or is specifically requested in the color class 
				if (defaultRgbSet || colorClass.isAssignableFrom(PdfNull.class)) {
					return true;
				}
			}
			if (cs instanceof SeparationColorSpace || cs instanceof DeviceNColorSpace) {
				ColorConverter altSpace = cs instanceof SeparationColorSpace ? ((SeparationColorSpace) cs).getAlternateSpace()
						: ((DeviceNColorSpace) cs).getAlternateSpace();
				// Separation or DeviceN spaces without an alternate space are accepted.
				if (altSpace == null) {
					return true;
				}
				return isCompliantColor(altSpace);
			}
			if (cs instanceof ComponentColorSpace) {
				ComponentColorSpace icc = (ComponentColorSpace)cs;
				// ICC-based spaces are judged by their alternate space.
				return isCompliantColor(icc.getDelegate());
			}
			// any other color space base is not relevant for checking
			return cs instanceof ColorSpaceBase;
		}

		/**
		 * Recursively scan a form XObject.
		 * @param op Form XObject operator.
		 * @throws PDFException 
		 */
		@Override
		protected void processShading(XObjectOperator op) throws PDFException {
			FormXObject xob = op.getXObject();
			List<ContentOperator> elements = xob.getOperators();
			// Form content is written into the same report, so its problems appear directly on
			// this page.
			new ColorUsageScanner(colorClass, elements, xob.getResources(), document, report, pageIndex, graphicsState.transform).run();
		}
	}
}
