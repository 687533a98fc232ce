package com.solvalio.pdfWeb.svg;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.GotoAction;
import com.solvalio.pdf.actions.UriAction;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.EditableComment;
import com.solvalio.pdf.annotations.FileComment;
import com.solvalio.pdf.annotations.FormField;
import com.solvalio.pdf.annotations.FreeTextAnnotation;
import com.solvalio.pdf.annotations.Measurable;
import com.solvalio.pdf.annotation.PolyLineAnnotation;
import com.solvalio.pdf.annotations.TextMarkupAnnotation;
import com.solvalio.pdf.annotation.CommentItem;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.annotation.IconAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.SignatureField;
import com.solvalio.pdf.annotation.TextFieldWidget;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.form.field.SignatureWidget;
import com.solvalio.pdf.io.StringUtils;
import com.solvalio.pdfWeb.SVGOptions;
import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.rb.document.PageCoordinates;
import com.solvalio.util.LicenseValidator;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Writes a page's annotations and form fields into SVG, and gathers the fonts and internal link
 * targets that writing needs. All methods are static; per-page state lives in the FontRegistry,
 * LinkRegistry and clip counter passed in.
 */
public class AnnotationSvgWriter {
	

	/**
	 * A null type list in the options means no filtering. Fields are matched on field type, other
	 * annotations on their subtype name, where "AnyShape" admits any Measurable and "AnyMarkup"
	 * any TextMarkupAnnotation.
	 */
	private static boolean shouldDisplay(Annotation a, SVGOptions options){
		// Check if we should display field.
		if (a instanceof FormField){
			Vector fieldTypes = options.getDisplayFieldTypes();
			if (fieldTypes != null && !fieldTypes.contains(((FormField) a).getField().getFieldType()))
				return false;
		} else {
			Vector annotTypes = options.getDisplayAnnotationTypes();
			if (annotTypes != null) {
				if (!annotTypes.contains(getSubtypeName(a))) {
					if (!(a instanceof Measurable && annotTypes.contains("AnyShape"))
							&& !(a instanceof TextMarkupAnnotation && annotTypes.contains("AnyMarkup"))) {
						return false;
					}
				}
			}
		}
		
		return true;
	}

	/**
	 * Prefers the more specific subtype reported by the comment interfaces and falls back to the
	 * plain PDF subtype when that value is null. The checks run in order, so an object
	 * implementing several interfaces takes the first match.
	 */
	private static String getSubtypeName(Annotation a) {
		if (a instanceof EditableComment && (((EditableComment) a).getCommentSubtype() == null)) {
			return a.getPdfSubtype();
		} else if (a instanceof EditableComment) {
			return ((EditableComment) a).getCommentSubtype();
		} else if (a instanceof FileComment && (((FileComment) a).getFileSubtype() == null)) {
			return a.getPdfSubtype();
		} else if (a instanceof FileComment) {
			return ((FileComment) a).getFileSubtype();
		} else if (a instanceof PolyLineAnnotation && (((PolyLineAnnotation) a).getLineSubtype() == null)) {
			return a.getPdfSubtype();
		} else if (a instanceof PolyLineAnnotation) {
			return ((PolyLineAnnotation) a).getLineSubtype();
		} else if (a instanceof FreeTextAnnotation && (((FreeTextAnnotation) a).getFreeTextSubtype() == null)) {
			return a.getPdfSubtype();
		} else if (a instanceof FreeTextAnnotation) {
			return ((FreeTextAnnotation) a).getFreeTextSubtype();
		} else if (a instanceof TextMarkupAnnotation && (((TextMarkupAnnotation) a).getMarkupSubtype() == null)) {
			return a.getPdfSubtype();
		} else if (a instanceof TextMarkupAnnotation) {
			return ((TextMarkupAnnotation) a).getMarkupSubtype();
		} else {
			return a.getPdfSubtype();
		}
	}

	/**
	 * Scan the page for annotations and load up any form
	 * XObjects found in them.  This makes sure any used
	 * fonts are included in our font list for the page.
	 * @param fonts - The font list for the page to populate.
	 * @param page - The page to process.
	 * @throws PDFException - There was a problem pulling in annotations.
	 */
	public static void scanAnnotationFonts(FontRegistry fonts, IPDFPage page) throws PDFException {
		Vector annots = page.getAnnotations();
		
		// No annotations means no fonts to add; both null and an empty list return here.
		if (annots == null || annots.size() <= 0)
			return;
		
		for (int i = 0; i < annots.size(); ++i){
			PdfAnnotation a = (PdfAnnotation) annots.get(i);
			
			// See if we can write out an Appearance Stream
			FormXObject fx = a.getAppearanceForm();
			if (fx == null)
				continue;

			List<ContentOperator> ao = fx.getOperators();
			
			// Any failure while adding fonts, runtime errors included, is rethrown as a
			// PDFException so callers deal with a single exception type.
			try {
				fonts.collect(ao, true);
			} catch (Throwable t) {
				throw new PDFException("Scanning annotations for font information.", t);
			}
		}
	}

	/**
	 * Records all GoTo link targets within this page
	 * so internal links can be processed when writing
	 * this page into SVG.  This calculates the local
	 * IDs that are used to write the SVG, so it is vital
	 * to call this once per page before writing out the
	 * page into SVG.
	 * @param page - The page whose links to examine.
	 * @param links - The LinkRegistry to store the results in.
	 * @throws PDFException - The goto targets could not be found.
	 */
	public static void recordLinkTargets(IPDFPage page, LinkRegistry links) throws PDFException {
		Vector annots = page.getAnnotations();
		if (annots == null)
			return;

		for (int i = 0; i < annots.size(); ++i){
			PdfAnnotation a = (PdfAnnotation) annots.get(i);
			
			if (!(a instanceof LinkAnnotation)){
				continue;
			}
			
			LinkAnnotation laTmp = (LinkAnnotation) a;
			// the link's actions were loaded with the annotation
			
			List na = laTmp.getActions();
			if (na == null)
				continue;
			
			// Only the first GoTo action that resolves is recorded for each link; later actions on
			// the same link are ignored.
			for (int j = 0; na != null && j < na.size(); ++j){
				if (!(na.get(j) instanceof GotoAction))
					continue;
				
				GotoAction ta = (GotoAction) na.get(j);
				
				// Resolves to {page index, x, y}, or null when neither a destination page nor a
				// known named destination exists.
				int[] dest = resolveDestination(ta, (PDFDocumentBase) page.getIDocument());
				
				if (dest == null)
					continue;
				
				// Record this target for the destination page so we can handle internal links.
				links.addTarget(dest[0], dest[1], dest[2]);
				
				break;
			}
		}
	}

	/**
	 * Write out the markup for the annotations on this page.
	 * @param page The page whose annotations should be written out.
	 * @param options The options specifying which annotations should be displayed.
	 * @param os The object to write markup into.
	 * @param fonts This lists all fonts in this page for later use in the fonts section.
	 * @throws PDFException
	 * @throws IOException
	 */
	public static void writeAnnotations(IPDFPage page, SVGOptions options, Writer os, FontRegistry fonts, LinkRegistry links, AtomicInteger clipCounter)
			throws PDFException, IOException {
		boolean displayAnnotations = options.getDisplayAnnotations();
		boolean displayFields = options.getDisplayFields();
		if (!displayAnnotations && !displayFields)
			return;

		// Pull in annotations from this page if they're set to be displayed.
		Vector annots = page.getAnnotations();
		if (annots == null)
			return;
		
		// Don't write a wrapper if we're not going to render anything.
		boolean writeRendered = false;
		
		// This pre-scan only decides whether the wrapper group is needed. It applies the same
		// tests as the writing loop, so an empty group is never emitted.
		for (int i = 0; i < annots.size(); ++i){
			PdfAnnotation a = (PdfAnnotation) annots.get(i);
			
			if (a instanceof FieldWidget && displayFields && shouldDisplay(a, options)){
				writeRendered = true;
				break;
			}
			
			if (displayAnnotations && shouldDisplay(a, options)){
				writeRendered = true;
				break;
			}
		}

		if (!writeRendered){
			return;
		}
		
		// Assumes getExtraOption returns non-null for "Readable". "Readable" only adds tabs and
		// CRLF line breaks and does not change the markup itself.
		boolean htmlMode = options.getExtraOption("Readable").toLowerCase().equals("true");
		if (htmlMode)
			os.write("\t\t");
		
		// Write out wrapper for entire annotation layer
		os.write("<g id=\"solvalio_annotations_p" + page.getPageIndex() + "\" class=\"solvalio_annotations\">");
		if (htmlMode)
			os.write("\r\n");

		for (int i = 0; i < annots.size(); ++i){
			PdfAnnotation a = (PdfAnnotation) annots.get(i);
			
			if (a instanceof FieldWidget){
				if (!displayFields || !shouldDisplay(a, options)){  // field not shown
					continue;
				}
			}
			
			// Check if we should skip this annotation
			if (!(a instanceof FieldWidget) && (!displayAnnotations || !shouldDisplay(a, options)))
				continue;

			Rectangle2D r = a.getRectangle();
			FormXObject ap = a.getAppearanceForm();
			
			// Determine the transformation to move us into the correct spot
			// on the page.
			AffineTransform rot = new AffineTransform();
			rot.translate(r.getX(), r.getY());
			AffineTransform scaltrans = new AffineTransform(1, 0, 0, -1, 0, r.getHeight());
			rot.concatenate(scaltrans);
			
			// Becomes the SVG title tooltip. The parts are joined with ", ", and the icon name is
			// added with " - ".
			String name = "";			
			// If in debug mode, given some more info on the annotation
			if (LicenseValidator.isDebugMode()){
				name += "[" + a.getObjectLabel() + " / " + a.getClass().getSimpleName();
				if (ap == null){
					name += " (no AS)]";
				} else {
					name += " (has AS)]";
				}
			}
			
			if (a.getTitle() != null){
				String sep = getSeparator( name );
				name += sep + StringUtils.escapeXml(String.valueOf(a.getTitle())); 
			}
			
			if (a.getModifiedDate() != null){
				String sep = getSeparator(name);
				name += sep + StringUtils.escapeXml(a.getModifiedDate().toString());
			}
			
			String iconName = a.getIconName();
			
			// Icons for PdfAnnotation
			if (!(a instanceof IconAnnotation) && iconName != null && iconName.length() > 0) {
				name += " - " + StringUtils.escapeXml(iconName);
			}
						
			// Links are drawn as their border outline instead of their appearance stream, and are
			// wrapped in an anchor when an action resolves.
			if (a instanceof LinkAnnotation){
				
				///////////////////////////////
				// Text Links
								
				LinkAnnotation linkA = (LinkAnnotation) a;
				// the link's actions were loaded with the annotation
				
				boolean writeLink = false;
				
				List na = linkA.getActions();
				// The first GoTo that resolves to a registered target, or the first non-empty URI,
				// opens the anchor and stops the loop. Unresolved GoTos fall through to later
				// actions.
				for (int j = 0; na != null && j < na.size(); ++j) {
					if (na.get(j) instanceof GotoAction) {
						GotoAction ta = (GotoAction) na.get(j);

						// When GoTo links are disabled, the GoTo is skipped and a later URI action
						// may still produce the anchor.
						if (!options.isDisableGoToPageLinks()) {
							int[] dest = resolveDestination(ta, (PDFDocumentBase) page.getIDocument());
							
							// We don't know how to service this request
							if (dest == null){
								continue;
							} else {  // otherwise write the link
								// Targets must already have been registered through
								// recordLinkTargets, otherwise the lookup fails and no anchor is
								// written.
								LinkTarget lt = links.findTarget(dest[0], dest[1], dest[2]);
								
								if (lt == null){
									continue;
								} else {	
									if (htmlMode)
										os.write("\t\t\t");
									os.write("<a xlink:href=\"#" + lt.getId() + "\">");
									if (htmlMode)
										os.write("\r\n");

								}
							}
							writeLink = true;
							break;
						}
					} else if( na.get( j ) instanceof UriAction ) {
						UriAction ua = ( UriAction ) na.get( j );
						String uri = ua.getUri();
						if( uri != null && uri.length() > 0 ) {
							// Remove invalid character at end of the uri
							if( uri.charAt( uri.length() - 1 ) == '\0' ) {
								uri = uri.substring( 0, uri.length() - 1 );
							}
							
							// Without an http or https scheme, https is added
							if( !uri.startsWith( "https://" ) && !uri.startsWith( "http://" ) ) {
								uri = "https://" + uri;
							}
							if (htmlMode)
								os.write("\t\t    ");
							
							os.write( "<a href=\"" + StringUtils.escapeXml(uri) + "\" target=\"_blank\">" );
							
							if (htmlMode)
								os.write("\r\n");
							
							writeLink = true;
							break;
						}
					}
				}
				
				
				// Extract the border for this link.
				BasicStroke bs = linkA.getStroke();
				
				if (htmlMode)
					os.write("\t\t\t");
				// Tag this annotation with an ID so action targets can find it.
				os.write("<g id=\"" + a.getElementId() + "\"" + SvgUtils.transformAttr(rot) + ">");
				if (htmlMode)
					os.write("\r\n");
				
				if (htmlMode)
					os.write("\t\t\t\t");

				// Write annotation name first so users see it.
				if (name.length() > 0){
					os.write( "<title>" + name + "</title>" );
				}

				if (htmlMode)
					os.write("\r\n");

				if (htmlMode)
					os.write("\t\t\t    ");

				os.write( "<path" );
				
				// Get the shape for the path.  Write just the path line + stroke so link
				//	is visible.
				Shape s = linkA.getBorderShape();
				
				// Flips the border shape into the group's y-down space, using the link rectangle's
				// height in the same way as rot.
				AffineTransform at = new AffineTransform( 1, 0, 0, -1, 0, linkA.getRectangle().getHeight() );
				s = at.createTransformedShape( s );

				double sw = linkA.getBorderWidth();
				
				// A zero border width still writes a transparent stroke of width 1.
				if (sw == 0){
					os.write(" stroke=\"black\" stroke-opacity=\"0\" stroke-width=\"" + 1 + "\"");
				} else {				
					// The SVG defaults are stroke width 1, butt cap, miter join and miter limit 4,
					// so only values that differ from these are written.
					if (sw != 1){  // write non-default widths
						os.write(" stroke-width=\"" + SvgUtils.PRECISE_FORMAT.format( sw ) + "\"");
					}
					// This branch reads bs without a null check; the null case is handled below,
					// only when the path data is written.
					switch (bs.getEndCap()){
					case BasicStroke.CAP_ROUND:
						os.write(" stroke-linecap=\"round\""); break;
					case BasicStroke.CAP_SQUARE:
						os.write(" stroke-linecap=\"square\""); break;
					}
					
					switch (bs.getLineJoin()){
					case BasicStroke.JOIN_ROUND:
						os.write(" stroke-linejoin=\"round\""); break;
					case BasicStroke.JOIN_BEVEL:
						os.write(" stroke-linejoin=\"bevel\""); break;
					}
					
					if (!(s instanceof Rectangle2D) && bs.getLineJoin() == BasicStroke.JOIN_MITER){
						float ml = bs.getMiterLimit();
						if (ml != 4 && ml != 0)
							os.write(" stroke-miterlimit=\"" + SvgUtils.PRECISE_FORMAT.format(ml) + "\"");
					}
					
					float[] dashes = bs.getDashArray();  // write dash pattern information if present.
					if (dashes != null && dashes.length > 0){
						os.write(" stroke-dasharray=\"");

						boolean first = true;
						for(float f: dashes){
							if (first){
								first = false;
							} else
								os.write(" ");
							os.write(SvgUtils.PRECISE_FORMAT.format(f));
						}
						
						os.write("\"");
						
						if (bs.getDashPhase() != 0)
							os.write(" stroke-dashoffset=\"" + SvgUtils.PRECISE_FORMAT.format(bs.getDashPhase()) + "\"");
					}
					
					os.write(" stroke=\"" + SvgUtils.colorHex(linkA.getColor()) + "\"");
					
				}
				
				
				// The transparent fill keeps the whole link area clickable.
				os.write(" fill=\"black\" fill-opacity=\"0\"");
				
				if (bs != null) {
					SvgUtils.writePathData(os, s, false);
				}
				else {
					// Without a border stroke, write the annotation rectangle so people know there's a link here
					Rectangle2D.Double newRect = new Rectangle2D.Double( 0.5, 0.5, r.getWidth(), r.getHeight() );
					SvgUtils.writePathData(os, newRect, false);
				}
				
				
				os.write( "/>" );
				os.write("</g>");
				
				if (htmlMode)
					os.write("\r\n");
				
				// The closing tag must match the opening anchor, which was written only when
				// writeLink is set.
				if (writeLink){
					if (htmlMode)
						os.write("\t\t    ");
					os.write("</a>");
					if (htmlMode)
						os.write("\r\n");
				}
				continue;
			}
			
			// Write out the annotation appearance rather than the annotation itself.
			if (ap != null){

				// Maps the appearance BBox onto the annotation rectangle. Both deltas are min
				// minus max, so their signs cancel in the ratio. For example, a 10-wide BBox on a
				// 20-wide rectangle gives wscale = -20 / -10 = 2.
				Rectangle2D bbox = ap.getBBox();
				
				// Check for edge case: zero-height or width annotations will cause pathological scaling
				double widBBoxTmp = bbox.getMinX() - bbox.getMaxX();
				double htBBoxTmp = bbox.getMinY() - bbox.getMaxY();
				
				double wid = r.getMinX() - r.getMaxX();
				double ht = r.getMinY() - r.getMaxY();
				
				// A degenerate BBox or rectangle would divide by zero or scale to nothing, so the
				// annotation is skipped without writing anything.
				if (Math.abs( widBBoxTmp ) < 1e-16 || Math.abs( htBBoxTmp ) < 1e-16 ) {
					continue;
				}
				else if( Math.abs( wid ) <= 1e-16 || Math.abs( ht ) <= 1e-16 ) {
					continue;
				}
				

				// Get the scale needed to get this annotation to the correct height and width.
				double wscale = wid / widBBoxTmp;
				double hscale = ht / htBBoxTmp;
				
				// The order matters: page placement first, then the scale to fit the rectangle,
				// then the appearance's own matrix.
				AffineTransform scal = new AffineTransform(rot);
				scal.scale(wscale, hscale);
				
				AffineTransform t = ap.getMatrix();
				scal.concatenate(t);

				if (htmlMode)
					os.write("\t\t    ");
				os.write("<g id=\"" + a.getElementId() + "\"" + SvgUtils.transformAttr(scal) + ">");

				if (name.length() > 0){
					os.write(" <title>" + name + "</title>");
				}
				
				if (htmlMode)
					os.write("\r\n");
					
				
				// Clip the appearance to its shape
				Shape clipShape = ap.getBBox();
				// The clip path is written before the group that references its id.
				String clipId = writeClipPath(options, os, clipCounter, clipShape, page.getPageIndex());

				if (htmlMode)
					os.write("\t\t      ");

				// Highlight appearances are blended with multiply.
				if (a instanceof CommentItem && ((CommentItem) a).getSubtype().equals( "Highlight" )) {
					os.write("<g clip-path=\"url(#" + clipId + ")\" style=\"mix-blend-mode: multiply;\">");
				} else {
					os.write("<g clip-path=\"url(#" + clipId + ")\">");
				}
								
				if (htmlMode)
					os.write("\r\n");
				
				
				int pageNum = page.getPageIndex();
				boolean i470Compat = DocumentUtils.needsWatermark((PDFDocumentBase) page.getIDocument());
				SvgContentWriter scw = new SvgContentWriter(pageNum, ap.getBBox(), os, clipCounter, fonts, options, Integer.toString(pageNum), i470Compat);
				scw.renderItems(ap.getOperators());
				
				// Add the signature verification mark when requested.
				if ( a instanceof SignatureField && options.isRenderSignatureVerify() ) {
					SignatureWidget sw = ( SignatureWidget ) ( ( SignatureField ) a ).getField();
					if( sw.getValidity() != null ) {
						scw.drawSignature( sw.getValidity(), a.getRectangle().getHeight() );
					}
				}
				
				if (htmlMode)
					os.write("\t\t    ");
				
				// Closes the clip group and the annotation group.
				os.write("</g></g>");
				if (htmlMode)
					os.write("\r\n");
			} else if (a instanceof TextFieldWidget) {
				UnsupportedFeatureLog.log( UnsupportedFeatureLog.LEVEL_BASIC, a.getSubtype() + " annotation without Appearance Stream." );
			}
			else {
				UnsupportedFeatureLog.log( UnsupportedFeatureLog.LEVEL_BASIC, a.getSubtype() + " annotation without Appearance Stream." );
			}			
		}
		
		if (htmlMode)
			os.write("\t\t");
		
		os.write("</g>");

		if (htmlMode)
			os.write("\r\n");
	}
	
	
	/**
	 * Returns ", " only when something already precedes the new part.
	 */
	private static String getSeparator( String str ) {
		String separator = "";
		
		if( str.length() > 0 ) {
			separator = ", ";
		}
		
		return separator;
	}	

	/**
	 * Increments the shared counter and returns an id such as "clip3-7" (page 3, count 7). The
	 * page index keeps ids apart when several pages share one document.
	 */
	private static String writeClipPath(SVGOptions options, Writer os, AtomicInteger clipCounter, Shape clipShape, int pageNum)
			throws IOException, PDFException {
		Boolean htmlMode = options.getExtraOption("Readable").toLowerCase().equals("true");

		// Write out the clipping path for this annotation
		clipCounter.getAndIncrement();
		String clipId = pageNum + "-" + clipCounter.get();
		if (htmlMode)
			os.write("\t\t      ");
		os.write("<clipPath id=\"clip" + clipId + "\">");
		
		os.write("<path");

		SvgUtils.writePathData(os, clipShape, false);

		os.write("/>");
		os.write("</clipPath>");


		if (htmlMode)
			os.write("\r\n");
		clipId = "clip" + clipId;
		return clipId;
	}

	/**
	 * Returns {page index, x, y} or null. A named destination with a nonzero zoom resolves to the
	 * page origin (0, 0).
	 */
	private static int[] resolveDestination(GotoAction ta, PDFDocumentBase doc) throws PDFException 
	{
		IPDFPage dp = ta.getPage();  // Get the destination page, maybe null
		
		// We can service requests to local pages
		if (dp != null){
			return new int[]{dp.getPageIndex(), ta.getLeft(), ta.getTop()};
		} else {
			String name = ta.getDestinationName();

			if (name == null)
				return null;

			PageCoordinates pageCoords = doc.getNamedDestination( name );
			if (pageCoords == null)
				return null;
			
			if (pageCoords.getZoom() == 0){
				return new int[]{pageCoords.getPage().getPageIndex(), (int) pageCoords.getX(), pageCoords.getY()};
			} else {
				return new int[]{pageCoords.getPage().getPageIndex(), 0, 0};
			}
		}
	}
	

}
