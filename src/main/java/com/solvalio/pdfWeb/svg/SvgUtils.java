/*
 * Static helpers shared by the SVG writer. They produce the XML declaration, font identifiers,
 * transform attributes, path data, color strings and stroke widths. They also copy SVGOptions to
 * and from an Attributes2 settings record keyed by the constants below. Numbers are written
 * through two US-locale DecimalFormats, so the output always uses '.' as the decimal separator
 * whatever the default locale is.
 */
package com.solvalio.pdfWeb.svg;

import com.solvalio.xml.Attributes2;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.content.render.PaintSpec;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdfWeb.SVGOptions;
import com.solvalio.font3.FontBase2;
import com.solvalio.rb.colorspace.CalGrayColorSpace;
import com.solvalio.rb.colorspace.CmykColorSpace;
import com.solvalio.rb.colorspace.Colors;
import com.solvalio.rb.colorspace.DeviceNColorSpace;
import com.solvalio.rb.colorspace.IccBasedColorSpace;
import com.solvalio.rb.colorspace.CalRGBColorSpace;
import com.solvalio.rb.colorspace.LabColor;
import com.solvalio.rb.colorspace.LookupColorSpace;
import com.solvalio.rb.colorspace.PatternColorSpace;
import com.solvalio.rb.colorspace.PdfNull;
import com.solvalio.rb.colorspace.SeparationColorSpace;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SvgUtils {
	/**
	 * Keys shared by toSettings and fromSettings. Renaming one changes what is written and what
	 * can be read back.
	 */
	public static final String SVG_OPTIONS_KEY = "SVGOptions";
	public static final String MIN_STROKE_KEY = "minStroke";
	public static final String DISPLAY_FIELDS_KEY = "displayFields";
	public static final String DISPLAY_ANNOTATIONS_KEY = "displayAnnotations";
	public static final String ENFORCE_EXTRACT_KEY = "enforceExtract";
	public static final String SHOW_BORDER_KEY = "showBorder";
	public static final String SIGNATURE_VERIFICATION_KEY = "signatureVerification";
	public static final String COMPRESS_IMAGES_KEY = "compressImages";
	public static final String JPEG_QUALITY_KEY = "jpegQuality";

	/**
	 * Up to four fraction digits with trailing zeros dropped, e.g. 1.23456 becomes "1.2346" and
	 * 2.0 becomes "2". SHORT_FORMAT keeps up to two.
	 */
	public static DecimalFormat PRECISE_FORMAT = new DecimalFormat("#.####", new DecimalFormatSymbols(Locale.US));
	public static DecimalFormat SHORT_FORMAT = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));

	/**
	 * Upper-case encoding names that xmlHeader accepts after mapping Java's names to XML ones.
	 */
	private static List<String> SUPPORTED_ENCODINGS = Arrays.asList(
			"UTF-8", "UTF-16", "UCS-2", "UCS-4", "ISO-10646-UCS-2",	"UNICODE-1-1-UTF-8", "UNICODE-2-0-UTF-16", "UNICODE-2-0-UTF-8" );

	/**
	 * A writer that is not an OutputStreamWriter is declared as UTF-8. Otherwise Java's encoding
	 * name is upper-cased and mapped, e.g. "UTF8" to "UTF-8" and "UnicodeBigUnmarked" to
	 * "ISO-10646-UCS-2". Any name outside the list, such as "CP1252", throws
	 * IllegalArgumentException.
	 */
	public static String xmlHeader(Writer writer) throws IllegalArgumentException {
		String encoding = "UTF-8";
		if (writer instanceof OutputStreamWriter) {
			encoding = ((OutputStreamWriter)writer).getEncoding().toUpperCase();
			if (encoding.equals("UTF8")) {
				encoding = "UTF-8";
			} else if (encoding.equals("UNICODEBIGUNMARKED")) {
				encoding = "ISO-10646-UCS-2";
			} else if (encoding.equals("UTF-32")) {
				encoding = "UCS-4";
			}
			
			if (!SUPPORTED_ENCODINGS.contains(encoding)) {
				throw new IllegalArgumentException("Unsupported encoding " + encoding);
			}
			
		}
		
		return String.format("<?xml version='1.0' encoding='%s'?>", encoding);
	}

	/**
	 * Creates a unique font identifier for the given font.
	 */
	public static String fontResourceName (FontBase2 font) {
		// A font without a reference is identified by its name alone. Otherwise the reference
		// number is appended, e.g. "Arial~12". Two fonts with the same name but different
		// references thus get different ids.
		if (font.getReference() == null) {
			return font.getName();
		}
		
		return String.format("%s~%d", font.getName(), font.getReference().getNumber());
	}
	
	/**
	 * A pure translation is written in the shorter translate(tx ty) form. Anything else becomes
	 * matrix(a b c d e f) in SVG order: scaleX, shearY, shearX, scaleY, translateX, translateY.
	 */
	public static String transformAttr (AffineTransform transform) throws IOException {
		if (transform.getScaleX() == 1 &&
			transform.getShearY() == 0 &&
			transform.getShearX() == 0 &&
			transform.getScaleY() == 1) {
			return " transform=\"translate(" + PRECISE_FORMAT.format(transform.getTranslateX()) + " " + PRECISE_FORMAT.format(transform.getTranslateY()) + ")\"";
		}

		return " transform=\"matrix(" + PRECISE_FORMAT.format(transform.getScaleX()) + " " + 
										PRECISE_FORMAT.format(transform.getShearY()) + " " + 
										PRECISE_FORMAT.format(transform.getShearX()) + " " + 
										PRECISE_FORMAT.format(transform.getScaleY()) + " " + 
										PRECISE_FORMAT.format(transform.getTranslateX()) + " " + 
										PRECISE_FORMAT.format(transform.getTranslateY()) + ")\"";
		
	}
	
	/**
	 * Same output as transformAttr but under a caller-chosen attribute name, which is inserted
	 * without escaping.
	 */
	public static String namedTransformAttr(String name, AffineTransform transform) throws IOException
	{
		if (transform.getScaleX() == 1 &&
			transform.getShearY() == 0 &&
			transform.getShearX() == 0 &&
			transform.getScaleY() == 1) 
		{
			return " " + name + "=\"translate(" + PRECISE_FORMAT.format(transform.getTranslateX()) + " " + PRECISE_FORMAT.format(transform.getTranslateY()) + ")\"";
		}

		return " " + name + "=\"matrix(" + PRECISE_FORMAT.format(transform.getScaleX()) + " " + 
										PRECISE_FORMAT.format(transform.getShearY()) + " " + 
										PRECISE_FORMAT.format(transform.getShearX()) + " " + 
										PRECISE_FORMAT.format(transform.getScaleY()) + " " + 
										PRECISE_FORMAT.format(transform.getTranslateX()) + " " + 
										PRECISE_FORMAT.format(transform.getTranslateY()) + ")\"";
	}

	public static boolean isWhitespace (char c) {
		// Only these four ASCII characters count, unlike Character.isWhitespace.
		return c == ' ' || c == '\t' || c == '\r' || c == '\n';
	}
	
	/**
	 * Handles shapes that should be ignored entirely by the SVG renderer.
	 * 
	 * @return True if the given shape is null or has zero width and should be ignored
	 */
	public static boolean isEmptyShape (Shape shape) {
		if (shape == null) return true;
		// Only the width is tested. A horizontal line with zero height is still kept.
		if (shape.getBounds2D().getWidth() == 0) return true;
		return false;
	}
	
	/**
	 * Writes a d attribute from the shape's segments with no transform applied. After a close
	 * segment that is not followed by a move, it re-emits M at the last move point before the next
	 * segment. Thus "M 0 0 L 10 0 z L 10 10" is written as "M 0 0 L 10 0 z M 0 0 L 10 10".
	 */
	public static void writePathData (Writer writer, Shape shape, boolean closePath) throws IOException {
		double coords [] = new double [6];
		double [] moveTo = new double [2];
		// If a path begins without a move, the repeated point after a close falls back to the
		// origin.
		moveTo[0] = 0F;
		moveTo[1] = 0F;
		boolean prevOpenContour = false;
		
		writer.write(" d=\"");

		PathIterator pathIterator = shape.getPathIterator(null);
		while (!pathIterator.isDone()) {
			int type = pathIterator.currentSegment(coords);
			if (prevOpenContour && type != PathIterator.SEG_MOVETO) {
				writer.write("M " + PRECISE_FORMAT.format(moveTo[0]) + " " + PRECISE_FORMAT.format(moveTo[1]) + " ");
			}
			prevOpenContour = false;
			
			if (type == PathIterator.SEG_MOVETO) {
				writer.write("M " + PRECISE_FORMAT.format(coords[0]) + " " + PRECISE_FORMAT.format(coords[1]) + " ");
				moveTo[0] = coords[0];
				moveTo[1] = coords[1];
			} else if (type == PathIterator.SEG_LINETO) {
				writer.write("L " + PRECISE_FORMAT.format(coords[0]) + " " + PRECISE_FORMAT.format(coords[1]) + " ");
			} else if (type == PathIterator.SEG_CUBICTO) {
				writer.write("C " + PRECISE_FORMAT.format(coords[0]) + " " + PRECISE_FORMAT.format(coords[1]) + " " + 
									PRECISE_FORMAT.format(coords[2]) + " " + PRECISE_FORMAT.format(coords[3]) + " " + 
									PRECISE_FORMAT.format(coords[4]) + " " + PRECISE_FORMAT.format(coords[5]) + " ");
			} else if (type == PathIterator.SEG_QUADTO) {
				writer.write("Q " + PRECISE_FORMAT.format(coords[0]) + " " + PRECISE_FORMAT.format(coords[1]) + " " + 
									PRECISE_FORMAT.format(coords[2]) + " " + PRECISE_FORMAT.format(coords[3]) + " ");
			} else if (type == PathIterator.SEG_CLOSE) {
				writer.write("z ");
				// Marks that the last segment was a close. The check at the top of the loop uses
				// it for the next segment, and the closing check after the loop uses it at the
				// end.
				prevOpenContour = true;
			}
			pathIterator.next();
		}
		
		// A trailing z is added only when closePath is set and the path did not already end with a
		// close. An empty shape with closePath yields d=" z ".
		if (!prevOpenContour && closePath) {
			writer.write("z ");
		}
		
		writer.write("\"");	
	}
		
	/**
	 * For the listed color-space types, the components are converted with toRgb and written as six
	 * hex digits. These are shortened to three when each channel's two digits match, e.g. ff3300
	 * becomes "#f30". Pattern spaces get a fixed "#222", and any other type keeps "#000".
	 */
	public static String paintColor(PaintSpec paint, float [] comps) {	
		String color = "#000";
		if (paint.color instanceof PdfNull ||
			paint.color instanceof Colors ||
			paint.color instanceof CmykColorSpace ||
			paint.color instanceof CalRGBColorSpace ||
			paint.color instanceof CalGrayColorSpace ||
			paint.color instanceof LabColor ||
			paint.color instanceof IccBasedColorSpace ||
			paint.color instanceof SeparationColorSpace ||
			paint.color instanceof DeviceNColorSpace ||
			paint.color instanceof LookupColorSpace) {
			int rgb = paint.color.toRgb(comps);
			// The shortening check below reads six characters, so each toHex result must be two
			// digits.
			color = StringUtil.toHex((rgb >> 16) & 0xFF) + StringUtil.toHex((rgb >> 8) & 0xFF) + StringUtil.toHex (rgb & 0xFF);
			if (color.charAt(0) == color.charAt(1) && color.charAt(2) == color.charAt(3) && color.charAt(4) == color.charAt(5)) {
				color = "" + color.charAt(0) + color.charAt(2) + color.charAt(4);
			}			
			color = '#' + color;
		} else if (paint.color instanceof PatternColorSpace) {
			color = "#222";
		}	
		
		return color;
	}
	
	public static String colorHex (Color color) {
		// Only the red, green and blue bytes are used and alpha is dropped, e.g. opaque white
		// gives "#fff".
		int rgb = color.getRGB();
		String colorCode = StringUtil.toHex((rgb >> 16) & 0xFF) + StringUtil.toHex((rgb >> 8) & 0xFF) + StringUtil.toHex (rgb & 0xFF);
		if (colorCode.charAt(0) == colorCode.charAt(1) && colorCode.charAt(2) == colorCode.charAt(3) && colorCode.charAt(4) == colorCode.charAt(5)) {
			colorCode = "" + colorCode.charAt(0) + colorCode.charAt(2) + colorCode.charAt(4);
		}	

		return '#' + colorCode;		
	}

	/**
	 * Takes the part after the last platform separator, falling back to '/' only when that
	 * separator is absent, and normalizes it. For example, "docs/a.pdf" on a '\' platform yields
	 * the normalized "a.pdf".
	 */
	public static String fileBaseName(String filename) {
		int slashIndex = filename.lastIndexOf(File.separator);
		if (slashIndex == -1) {
			slashIndex = filename.lastIndexOf("/");
		}
		if (slashIndex == -1) {
			return StringUtil.normalizeName(filename);
		}
		
		return StringUtil.normalizeName(filename.substring(slashIndex + 1));
	}

	public static String strokeWidth(GraphicsState gs, float minStrokeWidth) {
		return scaledStrokeWidth(gs, false, minStrokeWidth);
	}
	
	/**
	 * Starts from the line width, or 1 when there is no stroke. It multiplies by the mean of the
	 * absolute scaleX and scaleY of the graphics transform, but only when a stroke exists. It then
	 * multiplies by the image transform's scale when scaleToContent is set. Only those diagonal
	 * entries are read. Example: width 2 with scales 3 and -1 gives 2 * (3+1)/2 = 4.
	 */
	public static String scaledStrokeWidth (GraphicsState gs, boolean scaleToContent, float minStrokeWidth) {
		float strokeWidth = 1f;
		double xs;
		double ys;
		
		if (gs.stroke == null) {
			if (scaleToContent) {
				xs = Math.abs(gs.imageParams.getTransform().getScaleX());
				ys = Math.abs(gs.imageParams.getTransform().getScaleY());
				if (xs == ys) {
					strokeWidth *= xs;
				} else {
					strokeWidth *= (xs + ys) / 2.0;
				}
			}
		} else {
			strokeWidth = gs.stroke.getLineWidth();

			xs = Math.abs(gs.transform.getScaleX());
			ys = Math.abs(gs.transform.getScaleY());
			if (xs == ys) {
				strokeWidth *= xs;
			} else {
				strokeWidth *= (xs + ys) / 2.0;
			}	
			
			if (scaleToContent) {
				xs = Math.abs(gs.imageParams.getTransform().getScaleX());
				ys = Math.abs(gs.imageParams.getTransform().getScaleY());
				if (xs == ys) {
					strokeWidth *= xs;
				} else {
					strokeWidth *= (xs + ys) / 2.0;
				}
			}
		}
		
		// The minimum is applied after all scaling, so it is in output units. With a minimum of
		// 0.5 and a computed 0.2, the result is "0.5".
		strokeWidth = Math.max(strokeWidth, minStrokeWidth);
		return PRECISE_FORMAT.format(strokeWidth);
	}
	
	public static Attributes2 toSettings(SVGOptions opts) {
		// The record is named by SVG_OPTIONS_KEY, and each option is stored under its matching key
		// constant.
		Attributes2 settings = new Attributes2(SVG_OPTIONS_KEY);

		settings.put(MIN_STROKE_KEY, opts.getMinStrokeWidth());
		settings.put(DISPLAY_ANNOTATIONS_KEY, opts.getDisplayAnnotations());
		settings.put(DISPLAY_FIELDS_KEY, opts.getDisplayFields());
		settings.put(ENFORCE_EXTRACT_KEY, opts.isEnforceExtractPermission());
		settings.put(SHOW_BORDER_KEY, opts.getPageBorder());
		settings.put(SIGNATURE_VERIFICATION_KEY, opts.isRenderSignatureVerify());
		settings.put(COMPRESS_IMAGES_KEY, opts.getJPEGCompression());
		settings.put(JPEG_QUALITY_KEY, opts.getJPEGQuality());

		return settings;

	}

	/**
	 * Starts from a fresh SVGOptions, so null settings return plain defaults. Each missing or
	 * unreadable key falls back to that option's default value. Booleans are read by matching the
	 * strings "true" and "false".
	 */
	public static SVGOptions fromSettings(Attributes2 settings) {
		SVGOptions options = new SVGOptions();
		
		if (settings != null) {
			options.setMinStrokeWidth((float) settings.getDouble(MIN_STROKE_KEY, options.getMinStrokeWidth()));
			options.setDisplayAnnotations(settings.getBoolean(DISPLAY_ANNOTATIONS_KEY, "true", "false", options.getDisplayAnnotations()));
			options.setDisplayFields(settings.getBoolean(DISPLAY_FIELDS_KEY, "true", "false", options.getDisplayFields()));
			options.setEnforceExtractPermission(settings.getBoolean(ENFORCE_EXTRACT_KEY, "true", "false", options.isEnforceExtractPermission()));
			options.setPageBorder(settings.getBoolean(SHOW_BORDER_KEY, "true", "false", options.getPageBorder()));
			options.setRenderSignatureVerification(settings.getBoolean(SIGNATURE_VERIFICATION_KEY, "true", "false", options.isRenderSignatureVerify()));
			// The compressImages key maps to the JPEG compression flag.
			options.setJPEGCompression(settings.getBoolean(COMPRESS_IMAGES_KEY, "true", "false", options.getJPEGCompression()));
			options.setJPEGQuality(settings.getDouble(JPEG_QUALITY_KEY, options.getJPEGQuality()));
		}
		
		return options;
	}
}
