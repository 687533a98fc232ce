package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.EditableComment;
import com.solvalio.pdf.annotations.FileComment;
import com.solvalio.pdf.annotations.FormField;
import com.solvalio.pdf.annotations.FreeTextAnnotation;
import com.solvalio.pdf.annotations.LinkAnnotation;
import com.solvalio.pdf.annotation.PolyLineAnnotation;
import com.solvalio.pdf.annotations.TextMarkupAnnotation;
import com.solvalio.pdf.action.AnnotationMaps;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.io.ChunkedByteArray;
import com.solvalio.pdf.io.CommentFilter;
import com.solvalio.pdf.io.FileDialogs;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.util.LicenseValidator;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.colorspace.CmykColorSpace;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.rb.g.attachments.DataItem;
import com.solvalio.rb.g.attachments.PageGroup;
import com.solvalio.rb.g.attachments.ReviewStatusRenderer;
import com.solvalio.xml.Attributes2;
import com.solvalio.xml.XmlWriter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.color.ColorSpace;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.AttributedString;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * This class is used to export the comments in a document to text, XML or CSV format.
 *
 */
public class CommentExport {
	public final static String KEY_APPEARANCE = "AP";
	public final static String KEY_WIDTH = "W";
	public final static String KEY_STYLE = "S";
	public final static String KEY_BORDER_COLOR = "BC";
	public final static String KEY_BACKGROUND_COLOR = "BG";
	public final static String KEY_OPACITY = "CA";
	public final static String KEY_ROTATION = "R";
	public final static String KEY_FLAGS = "F";

	/**
	 * US symbols keep "." as the decimal separator in every locale; 2.5 formats as "2.5", 3 as
	 * "3.0", and digits beyond four decimals are rounded.
	 */
	public final static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.0###", new DecimalFormatSymbols(Locale.US));

	// Group number written to the XML "group" attribute, reset for each page
	private static int groupCounter = 0;

    /**
     * Convert array into a color.
     * 
     * @param colArr
     *            the array
     * 
     */
    static Color toColor(PdfArray colArr) throws PDFException {
    	if (colArr != null) {
    		if (colArr.size() == 1) {
    			try {
    				float[] Gr = new float[] { StringUtil.toFloat(colArr.get(0)) };
    				// Gray uses the linear gray color space; a value outside 0 to 1 throws
    				// IllegalArgumentException, which yields black.
    				return new Color(ColorSpace.getInstance(ColorSpace.CS_GRAY), Gr, 1.0f);
    			} catch (IllegalArgumentException iae) {
    				LicenseValidator.debugPrint("Invalid gray component: " + colArr.get(0) + ", return black.");
    				return Color.black;
    			}
    		} else if (colArr.size() == 3) {
    			// RGB and CMYK components are clamped to 0 to 1, whereas the gray value is not
    			// clamped.
    			float r = StringUtil.toFloatInRange(colArr.get(0), 0, 1);
    			float g = StringUtil.toFloatInRange(colArr.get(1), 0, 1);
    			float b = StringUtil.toFloatInRange(colArr.get(2), 0, 1);
    			return new Color(r, g, b);
    		} else if (colArr.size() == 4) {
    			CmykColorSpace cmyk = CmykColorSpace.getInstance();
    			float[] cyanMagentaYellowKeyValues = { StringUtil.toFloatInRange(colArr.get(0), 0, 1), // cyan
    					StringUtil.toFloatInRange(colArr.get(1), 0, 1), // magenta
    					StringUtil.toFloatInRange(colArr.get(2), 0, 1), // yellow
    					StringUtil.toFloatInRange(colArr.get(3), 0, 1) // key
    			};
    			if (cmyk.getColorSpace() != null) {
    				return new Color(cmyk.getColorSpace(), cyanMagentaYellowKeyValues, 1);
    			} else {
    				// Without an ICC CMYK space the colour is converted to RGB directly.
    				int rgb = cmyk.toRgb(cyanMagentaYellowKeyValues);
    				return new Color(rgb);
    			}
    		}
    	}

    	// Arrays with a size other than 1, 3 or 4, and a null array, return null.
    	return null;
    }

    /**
     * Convert a stroke dictionary into a stroke. If the stroke dictionary
     * parameter is null, return a default stroke.
     * 
     * @param border
     *            the stroke dictionary
     * 
     */
    static BasicStroke toStroke(PdfDictionary border) throws PDFException {
        if (border != null) {
            float w = 1;
            if (border.getResolved("W") != null) {
            	// A zero or negative width becomes 0, which draws the thinnest line the device
            	// allows.
            	if (StringUtil.toFloat(border.getResolved("W")) > 0) {
					w = StringUtil.toFloat(border.getResolved("W"));
            	} else {
            		w = 0;
            	}
			}

            // A style that is not a name throws ClassCastException.
            if (border.getResolved("S") != null
                    && ((PdfName) border.getResolved("S")).isNameEqual("D")) {
                PdfArray dash = (PdfArray) border.getResolved("D");

                if (dash != null) {
                    float[] dd = new float[dash.size()];
                    for (int i = 0; i < dash.size(); ++i) {
                        dd[i] = StringUtil.toFloat(dash.get(i));
                    }
                    // A dash array with a zero or negative entry falls back to a solid stroke,
                    // because BasicStroke rejects such arrays.
                    if (PdfConversions.isNonNegativeNonZero(dd)) {
                    	// Dashed borders use butt caps so the gaps keep their given length; solid
                    	// borders below use square caps.
                    	return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dd, 0);
                    }
                }
            }
            
            return new BasicStroke(w, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);

        } else {
            return new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
        }
    }

    /**
     * This method parse the annotation appearance.
     * 
     * @param AP
     *            the dictionary
     * @param fontres
     *            the Font Resource manager
     * @param pageRes
     *            the page resource
     * @return AnnotationMaps the annotation map
     * @throws PDFException
     */
    public static AnnotationMaps buildAppearance(PdfDictionary AP,
    		PageResourceManager fontres, PageResources pageRes) throws PDFException {
    	return buildAppearance(AP, fontres, pageRes, true);
    }

    /**
     * This method parse the annotation appearance.
     * 
     * @param AP
     *            the dictionary
     * @param fontres
     *            the Font Resource manager
     * @param pageRes
     *            the page resource
     * @param doLoad
     *            load the pattern
     * @return AnnotationMaps the annotation map
     * @throws PDFException
     */
    public static AnnotationMaps buildAppearance(PdfDictionary AP,
            PageResourceManager fontres, PageResources pageRes, boolean doLoad) throws PDFException {
        PdfObject n = AP.getResolved("N");
        PdfObject r = AP.getResolved("R");
        PdfObject d = AP.getResolved("D");
        AnnotationMaps aps = null;

		if (n instanceof PdfStream) {
			aps = new AnnotationMaps(appearanceStream((PdfStream) n, fontres, pageRes, doLoad));
		} else if (n instanceof PdfDictionary) {
			Hashtable<String, FormXObject> ht = appearanceStreams((PdfDictionary) n, fontres, pageRes, doLoad);
			aps = new AnnotationMaps(ht);
		} else if (r != null || d != null) {
			aps = new AnnotationMaps(null);
		}

        if (r instanceof PdfStream) {
            aps.setRollover(appearanceStream((PdfStream) r, fontres, pageRes, doLoad));
        } else if (r instanceof PdfDictionary) {
            aps.setRollover(appearanceStreams((PdfDictionary) r, fontres, pageRes, doLoad));
        }

        if (d instanceof PdfStream) {
            aps.setDown(appearanceStream((PdfStream) d, fontres, pageRes, doLoad));
        } else if (d instanceof PdfDictionary) {
            aps.setDown(appearanceStreams((PdfDictionary) d, fontres, pageRes, doLoad));
        }

        return aps;
    }

    /**
     * Convert appearance dictionary and return a stream.
     * 
     * @param apStream
     *            the dictionary
     * @param fontres
     *            the Font Resource manager
     * @param pageRes
     *            the page resource
     * @param doLoad
     *            load the pattern
     * @return the pattern
     * @throws PDFException
     */
    private static FormXObject appearanceStream(PdfStream apStream,
	    PageResourceManager fontres, PageResources pageRes, boolean doLoad) throws PDFException {

        if (doLoad) {
        	return fontres.loadPattern((PdfDictionary) apStream, pageRes);
        } else {
        	return new FormXObject(apStream, pageRes, fontres);
        }
    }

    /**
     * Convert appearance dictionary to an hashtable.
     * 
     * @param AP
     *            the dictionary
     * @param fontres
     *            the Font Resource manager
     * @param pageRes
     *            the page resource
     * @param doLoad
     *            load the pattern
     */
    private static Hashtable<String, FormXObject> appearanceStreams(
            PdfDictionary AP, PageResourceManager fontres, PageResources pageRes, boolean doLoad) throws PDFException {
        Hashtable<String, FormXObject> h = new Hashtable<String, FormXObject>();
        Enumeration<String> eu = AP.getKeys();

        while (eu.hasMoreElements()) {
            String key = eu.nextElement();
            PdfObject stream = AP.getResolved(key);

            if (stream instanceof PdfStream) {
                if (doLoad) {
                    h.put(key, fontres.loadPattern((PdfDictionary) stream, pageRes));
                } else {
                    h.put(key, new FormXObject((PdfStream) stream, pageRes, fontres));
                }
            }
        }

        // An empty table becomes null, so callers treat an appearance dictionary with no streams
        // like a missing one.
        return !h.isEmpty() ? h : null;
    }

	/**
	 * Add a color attribute.
	 * 
	 * @param a
	 *            The attributes
	 * @param name
	 *            The attribute name
	 * @param color
	 *            The color
	 */
	static void putColor(Attributes2 a, String name, Color color) {
		// Fully transparent or null colors produce no attribute. Alpha is masked off and the hex
		// is zero-padded to six digits, so pure blue writes "#0000ff".
		if (color != null && color.getAlpha() != 0) {
			String chex = Long.toHexString(color.getRGB() & 0xffffffL);
			while (chex.length() < 6) {
				chex = "0" + chex;
			}

			a.setAttribute(name, "#" + chex);
		}
	}

	/**
	 * Add a number array.
	 * 
	 * @param a
	 *            The attributes
	 * @param name
	 *            The attribute name
	 * @param array
	 *            The number array
	 * @throws PDFException
	 */
	static void putNumberArray(Attributes2 a, String name, PdfArray array) throws PDFException {
		if (array.size() >= 1) {
			String r = CommentExport.DECIMAL_FORMAT.format(StringUtil.toDouble(array.get(0)));
			for (int i = 1; i < array.size(); i++) {
				r += "," + CommentExport.DECIMAL_FORMAT.format(StringUtil.toDouble(array.get(i)));
			}
			a.setAttribute(name, r);
		}
	}

	/**
	 * Add a child element holding the given text.
	 * 
	 * @param a
	 *            The attributes
	 * @param name
	 *            The element name
	 * @param text
	 *            The text
	 */
	static void putTextElement(Attributes2 a, String name, String text) {
		Attributes2 e = new Attributes2(name);
		e.setText(text);
		a.addChild(e);
	}

	/**
	 * Create border style dictionary from a style name and a width
	 * 
	 * @param dash
	 *            the style name {solid, dash}
	 * @param width
	 *            a number in a text format
	 * @return the dictionary
	 */
	static PdfDictionary createBorderStyle(Object dash, Object width) {
		if (dash == null && width == null) {
			return null;
		}

		PdfDictionary ps = new PdfDictionary();
		// Any style other than "dash", including null, becomes solid; a missing width defaults to
		// 1.
		if (dash != null && StringUtil.matchesValue(dash, "dash")) {
			ps.putEntry("S", new PdfName("D"));
		} else {
			ps.putEntry("S", new PdfName("S"));
		}

		if (width == null) {
			ps.putEntry("W", new PdfNumber(1.0));
		} else {
			ps.putEntry("W", new PdfNumber(StringUtil.toDouble(width)));
		}

		return ps;
	}

	/**
	 * Create border style dictionary from a style name, a width and a dash
	 * pattern
	 * 
	 * @param dash
	 *            the style name {solid, dash}
	 * @param width
	 *            a number in a text format
	 * @param textPattern
	 *            a comma separated dash pattern
	 * @return the dictionary
	 */
	public static PdfDictionary createBorderStyle(Object dash, Object width, Object textPattern) {
		PdfDictionary ps = createBorderStyle(dash, width);
		if (ps != null && textPattern instanceof String && !StringUtil.isEmpty(textPattern)) {
			PdfArray ar = new PdfArray();
			String[] ptn = ((String) textPattern).split(",");

			for (int i = 0; i < ptn.length; i++) {
				try {
					// Dash entries that do not parse as integers are dropped, and the rest are
					// kept in their order.
					ar.add(new PdfNumber2(StringUtil.toInt((Object) ptn[i])));
				} catch (Exception ex) {
					if (LicenseValidator.isDebugEnabled()) {
						ex.printStackTrace();
					}
				}
			}

			ps.putEntry("D", ar);
		}

		return ps;
	}

	/**
	 * Convert hexadecimal color to array
	 * 
	 * @param color
	 *            the color
	 * @return the color as array
	 */
	static PdfArray hexColorArray(String color) {
		Color c = Color.black;

		if (color != null && color.startsWith("#")) {
			// The hex digits are read as an RGB value with no alpha; "#ff8000" gives 1.0, 0.50196
			// and 0.0. A malformed value throws NumberFormatException.
			c = new Color(Integer.parseInt(color.substring(1), 16));
		}

		PdfArray a = new PdfArray();
		a.add(new PdfNumber(c.getRed() / 255.));
		a.add(new PdfNumber(c.getGreen() / 255.));
		a.add(new PdfNumber(c.getBlue() / 255.));

		return a;
	}

	/**
	 * Convert a string into PdfNumber2 flags
	 * 
	 * @param flagStr
	 *            the flags as string
	 * @return PdfNumber2 the flags
	 */
	static PdfNumber2 flagsFromString(String flagStr) {
		int flags = 0;

		if (flagStr != null) {
			// Each keyword is found by substring search, so words embedded in others also count.
			// The bits used are hidden 2, print 4, nozoom 8, norotate 16, readonly 64 and locked
			// 128; "print,locked" gives 132.
			if (flagStr.indexOf("hidden") >= 0) {
				flags |= 2;
			}
			if (flagStr.indexOf("print") >= 0) {
				flags |= 4;
			}
			if (flagStr.indexOf("norotate") >= 0) {
				flags |= 0x10;
			}
			if (flagStr.indexOf("nozoom") >= 0) {
				flags |= 8;
			}
			if (flagStr.indexOf("readonly") >= 0) {
				flags |= 0x40;
			}
			if (flagStr.indexOf("locked") >= 0) {
				flags |= 0x80;
			}
		}

		return new PdfNumber2(flags);
	}

	/**
	 * Return the flags as string
	 * 
	 * @param a
	 *            the annotation
	 * @return String the flags in text format
	 */
	static String flagsToString(PdfAnnotation a) {
		// Flag names are joined with commas in a fixed order, which flagsFromString can read back.
		String flagStr = "";

		if (a.isHidden()) {
			if (StringUtil.isEmpty((Object) flagStr)) {
				flagStr = "hidden";
			} else {
				flagStr += ",hidden";
			}
		}

		if (a.isPrintable()) {
			if (StringUtil.isEmpty((Object) flagStr)) {
				flagStr = "print";
			} else {
				flagStr += ",print";
			}
		}

		if (a.isNoZoom()) {
			if (StringUtil.isEmpty((Object) flagStr)) {
				flagStr = "nozoom";
			} else {
				flagStr += ",nozoom";
			}
		}

		if (a.isNoRotate()) {
			if (StringUtil.isEmpty((Object) flagStr)) {
				flagStr = "norotate";
			} else {
				flagStr += ",norotate";
			}
		}

		if (a.isReadOnly()) {
			if (StringUtil.isEmpty((Object) flagStr)) {
				flagStr = "readonly";
			} else {
				flagStr += ",readonly";
			}
		}

		if (a.isLocked()) {
			if (StringUtil.isEmpty((Object) flagStr)) {
				flagStr = "locked";
			} else {
				flagStr += ",locked";
			}
		}

		return flagStr;
	}

	/**
	 * Return the border style.
	 * @param bs
	 *            A PdfDictionary to represent the annotation border
	 * @return The name of the Border style. {dash, solid}
	 * @throws PDFException 
	 */
	static String borderStyleName(PdfDictionary bs) throws PDFException {
		PdfName s = (PdfName) bs.getResolved("S");
		if (s != null && StringUtil.matchesValue(s, "D")) {
			return "dash";
		}

		return "solid";
	}

	
	/**
	 * Parse array of numbers
	 * 
	 * @param v
	 *            The numbers, separated by comma or semicolon
	 * @return the numbers as array
	 */
	static PdfArray parseNumberList(String v) {
		StringTokenizer stk = new StringTokenizer(v, ",;");
		PdfArray a = new PdfArray();

		while (stk.hasMoreElements()) {
			double d = StringUtil.toDouble(stk.nextToken());
			a.add(new PdfNumber(d));
		}

		return a;
	}

	/**
	 * Parse numbers seperated by space or comma.
	 * 
	 * @param v
	 *            the numbers as text
	 * @return the numbers as array
	 */
	static PdfArray parseSpacedNumbers(String v) {
		PdfArray a = new PdfArray();

		if (v != null) {
			StringTokenizer stk = new StringTokenizer(v, ", ");
			if (stk != null) {
				while (stk.hasMoreElements()) {
					a.add(new PdfNumber(StringUtil.toDouble(stk.nextElement())));
				}
			}
		}

		return a;
	}

	/**
	 * Return the page in Kids of the Pages dictionary.
	 * 
	 * @param root
	 *            The root document
	 * @param pgnum
	 *            the page number
	 * @return PdfObject the page object
	 * @throws PDFException
	 */
	static PdfObject getKidPage(PdfDictionary root, int pgnum) throws PDFException {
		PdfDictionary pages = (PdfDictionary) root.getResolved("Pages");
		PdfArray t = (PdfArray) pages.getResolved("Kids");

		if (t == null || t.size() < 1) {
			return null;
		}

		// An out-of-range page number falls back to the first kid instead of failing. Only the top
		// level of Kids is looked at, so with nested page tree nodes the result may be an
		// intermediate node.
		if (pgnum < 0 || pgnum >= t.size()) {
			return t.get(0);
		}

		return t.get(pgnum);
	}

	/**
	 * Transform a string of the type pointx,pointy into java.awt.geom.Point2D.
	 * 
	 * @param point
	 *            the point as string
	 * @return java.awt.geom.Point2D the transformed point
	 */
	static Point2D parsePoint(String point) {
		if (point != null) {
			// With no comma, substring gets -1 and throws; the catch turns this into a null
			// return.
			int c = point.indexOf(",");
			try {
				double px = StringUtil.toDouble(point.substring(0, c).trim());
				double py = StringUtil.toDouble(point.substring(c + 1).trim());
				return new Point2D.Double(px, py);
			} catch (Exception e) {
				if (LicenseValidator.isDebugEnabled()) {
					e.printStackTrace();
				}
				return null;
			}
		}

		return null;
	}

	/**
	 * Write the InkList attribute in the element.
	 * 
	 * @param m
	 *            Mark up container
	 * @param a
	 *            A PdfDictionary to represent the annotation
	 * @throws PDFException
	 */
	static void writeInkList(Attributes2 m, PdfDictionary a) throws PDFException {
		Attributes2 inklist = new Attributes2("inklist");
		m.addChild(inklist);

		// The inklist element is added even when there is no InkList entry, so the output always
		// contains it, possibly empty.
		PdfArray gesture = (PdfArray) a.getResolved("InkList");
		if (gesture != null && gesture.size() > 0) {
			for (int j = 0; j < gesture.size(); j++) {
				PdfArray a2 = (PdfArray) gesture.get(j);

				StringBuffer s = new StringBuffer("");
				// Points are read in x,y pairs; an odd trailing number is ignored. Pairs are
				// joined with ";", so [1 2 3 4] becomes "1.0,2.0;3.0,4.0".
				for (int i = 0; i < a2.size() - 1; i += 2) {
					float px = StringUtil.toFloat(a2.get(i));
					float py = StringUtil.toFloat(a2.get(i + 1));
					s.append(CommentExport.DECIMAL_FORMAT.format(px) + "," + CommentExport.DECIMAL_FORMAT.format(py));
					if (i != a2.size() - 2) {
						s.append(";");
					}
				}
				putTextElement(inklist, "gesture", s.toString());
			}
		}
	}

	/**
	 * Write the array color
	 * 
	 * @param color
	 *            the color
	 * @return PdfArray the color components without the alpha component
	 */
	public static PdfArray colorToArray(Color color) {
		PdfArray ca = new PdfArray();
		float[] cc = color.getComponents(null);

		// The last component is skipped because getComponents returns alpha last; an RGB color
		// yields three numbers.
		for (int i = 0; i < cc.length - 1; ++i) {
			ca.add(new PdfNumber(cc[i]));
		}

		return ca;
	}

	/**
	 * Convert a stroke to PdfDictionary
	 * 
	 * @param stroke
	 *            The stroke
	 * @return PdfDictionary equivalent to the stroke
	 */
	static PdfDictionary strokeToBorder(BasicStroke stroke) {
		return strokeToBorder(stroke, false);
	}

	/**
	 * Convert a stroke to PdfDictionary
	 * 
	 * @param stroke
	 *            The stroke
	 * @param isUnderline
	 *            is this an underline thickness ?
	 * @return PdfDictionary equivalent to the stroke
	 */
	static PdfDictionary strokeToBorder(BasicStroke stroke, boolean isUnderline) {
		PdfDictionary borderStyle = new PdfDictionary();
		borderStyle.putEntry("Subtype", new PdfName("Border"));
		borderStyle.putEntry("W", new PdfNumber(stroke.getLineWidth()));

		if (stroke.getDashArray() != null) {
			borderStyle.putEntry("S", new PdfName("D"));

			PdfArray dashArray = new PdfArray();

			for (int i = 0; i < stroke.getDashArray().length; i++) {
				dashArray.add(new PdfNumber(stroke.getDashArray()[i]));
			}
			borderStyle.putEntry("D", dashArray);
		} else {
			if (isUnderline) {
				borderStyle.putEntry("S", new PdfName("U"));
			} else {
				borderStyle.putEntry("S", new PdfName("S"));
			}
		}

		return borderStyle;
	}

	/**
	 * Create attribute of the type {S-I:S is the name and I is the value} like
	 * string reference.
	 * 
	 * @param sr
	 *            String reference
	 * @param value
	 *            the value
	 * @return the dictionary
	 */
	static PdfDictionary createNamedValueDict(String sr, double value) {
		PdfDictionary pd = new PdfDictionary();
		pd.putEntry("S", new PdfName(sr));
		pd.putEntry("I", new PdfNumber(value));

		return pd;
	}

	/**
	 * Read the data of an embedded stream element into the stream.
	 * 
	 * @param gesture
	 *            the element holding the encoded data
	 * @param ps
	 *            the stream to fill
	 * @throws PDFException 
	 */
	static void readEmbeddedStream(Attributes2 gesture, PdfStream ps) throws PDFException {
		String encoding = gesture.getAttribute("encoding");
		String mode = gesture.getAttribute("mode");

		if (StringUtil.equalsText((Object) mode, (Object) "raw") && StringUtil.equalsText((Object) encoding, (Object) "hex")) {
			String txt = gesture.getText();
			ChunkedByteArray bas = new ChunkedByteArray(512);

			// Hex digits are read in pairs with line breaks skipped. An odd count of hex digits
			// makes substring run past the end and throw, and any other whitespace stops parsing
			// with NumberFormatException.
			for (int i = 0; i < txt.length();) {
				if (txt.charAt(i) == '\n' || txt.charAt(i) == '\r') {
					// skip new line
					i++;
				} else {
					bas.write((byte) Integer.parseInt(txt.substring(i, i + 2), 16));
					i += 2;
				}
			}

			ps.setData(bas.toByteArray());
			String filter = gesture.getAttribute("filter");
			if (filter != null) {
				//tokenize if there's more than one filter
				StringTokenizer tokens = new StringTokenizer(filter, ",");
				PdfArray filters = new PdfArray();
				
				while (tokens.hasMoreTokens()) {
					String filterElem = tokens.nextToken();
					filters.add(new PdfName(filterElem));
				}
				
				// Filter is always written as an array, even for a single name; for "FlateDecode"
				// the entry is [/FlateDecode].
				ps.putEntry("Filter", filters);
			}
		} else if (StringUtil.equalsText((Object) mode, (Object) "filtered") && StringUtil.equalsText((Object) encoding, (Object) "ascii")) {
			// Filtered ASCII data is stored as given using the platform default charset and no
			// Filter entry is added.
			ps.setData(gesture.getText().getBytes());
		} else {
			throw new PDFException("Unsupported mode / encoding combination: " + mode + ", " + encoding);
		}
	}
	
    /**
     * Append the field value into the html buffer.
     * 
     * @param buffer
     *            the output string buffer
     * @param val
     *            the field value
     */
    public static void appendHtmlText(StringBuffer buffer, String val) {
        // Angle brackets are escaped first so comment text cannot inject tags; "&" is not escaped
        // here.
        val = val.replace("<", "&lt;");
        val = val.replace(">", "&gt;");

        // Split the text into a token for each line in the text, using any line terminators:
        Vector<String> v1 = splitText(val, "\r\n");
        Vector<String> v2 = new Vector<String>();
        for (int i = 0; i < v1.size(); i++) {
            v2.addAll(splitText(v1.get(i), "\n"));
        }
        v1 = new Vector<String>();
        for (int i = 0; i < v2.size(); i++) {
            v1.addAll(splitText(v2.get(i), "\r"));
        }

        // Populate the HTML with those lines, delimited with a <br> tag, and
        // wrapped using wrapHtml so that long lines will use several <br>'s
        for (int i = 0; i < v1.size() - 1; i++) {
            buffer.append(wrapHtml(v1.get(i)));
            buffer.append("<br>");
        }
        if (!v1.isEmpty()) {
            buffer.append(wrapHtml(v1.get(v1.size() - 1)));
        }
    }

    /**
     * Splits a string text based on a delimiter.
     * 
     * @param text
     *            the text
     * @param delimiter
     *            the delimiter
     * @return the parts of the text
     */
    private static Vector<String> splitText(String text, String delimiter) {
        Vector<String> v = new Vector<String>();

        int si = 0;
        int ei = text.indexOf(delimiter);
        while (ei != -1) {
            v.add(text.substring(si, ei));
            // Advances by one character past the delimiter start, so a two-character delimiter
            // such as "\r\n" leaves its second character at the start of the next piece;
            // appendHtmlText then splits again on "\n" and "\r" to catch it. A trailing delimiter
            // adds no empty final piece, but consecutive delimiters add empty pieces in between.
            si = ei + 1;
            ei = text.indexOf(delimiter, si);
        }
        if (si < text.length()) {
            v.add(text.substring(si));
        }
        return v;
    }

    /**
     * Wrap the text at word boundaries, inserting a <br> tag wherever a line
     * would exceed 50 characters.
     * 
     * @param val
     *            the text
     */
    public static StringBuffer wrapHtml(String val) {

        int cnt = 0;
        StringTokenizer st = new StringTokenizer(val, " ");
        StringBuffer mbuf = new StringBuffer();
        while (st.hasMoreTokens()) {
            String str = st.nextToken();

            // Words longer than 50 characters are never split. A leading long word is followed by
            // a break but the counter stays 0, so the next word starts a fresh line with no space
            // before it.
            if (cnt + str.length() > 50) {
                if (cnt == 0) {
                    // if first one, let it be long
                    mbuf.append(str);
                    mbuf.append("<br>");
                } else {
                    // Insert the break before the word
                    mbuf.append("<br>");
                    mbuf.append(str);
                    // After a break the new line already holds this word, so the counter restarts
                    // at its length rather than zero.
                    cnt = str.length();
                }
            } else {
                if (cnt > 0) {
                    mbuf.append(' ');
                    cnt++;
                }
                mbuf.append(str);
                cnt += str.length();
            }
        }

        return mbuf;
    }

    /**
     * Export the comments of the whole document as text format
     * 
     * @param pv
     *            the PdfViewerPanel
     */
    public static void exportCommentsText(PdfViewerPanel pv) {
        if (!hasOpenDocument(pv)) {
            return;
        }

        File dest = FileDialogs.showFileDialogByExtensions(pv, FileDialogs.getDocumentBaseName(pv.getDocument()) + " Comment.txt", true, FileDialogs.MODE_SAVE, new String[] { "txt" }, "txt");
        if (dest == null) {
            return;
        }
        
        FileOutputStream stream = null;
        try {
        	stream = new FileOutputStream(dest);
            writeDocumentComments(pv.getDocument(), stream, null);
        } catch (Exception e) {
            e.printStackTrace();
            pv.showError(Messages.bundle.get("ExportComments"), e);
        } finally {
        	if (stream != null) {
        		try {
        			stream.flush();
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
    }

	/**
	 * Export comments as text format
	 * 
	 * @param doc
	 *            the document
	 * @param stream
	 *            the output stream
	 * @param fileName
	 *            the file name
	 * @throws PDFException
	 *             the PDF Exception
	 * @throws IOException
	 *             the IO Exception
	 */
    public static void writeDocumentComments(IPDFDocument doc, OutputStream stream, String fileName) throws PDFException, IOException {
        // The writer is closed at the end, which also closes the caller's stream.
        OutputStreamWriter outw = new OutputStreamWriter(stream, "UTF8");
        DefaultMutableTreeNode root = buildAnnotationTree(doc, null);
        Enumeration<?> e1 = root.children();
        // Get all the children of the Root Node.......ie. the Page Nodes
        while (e1.hasMoreElements()) {
        	writeNode(outw, (DefaultMutableTreeNode) e1.nextElement(), 0, fileName);
        }
        
        outw.flush();
        outw.close();
    }

    /**
	 * Export page comments as text format
	 * 
	 * @param pg
	 *            the page
	 * @param stream
	 *            the output stream
	 * @param fileName
	 *            the file name
	 * @throws PDFException
	 *             the PDF Exception
	 * @throws IOException
	 *             the IO Exception
	 */
    public static void writePageComments(IPDFPage pg, OutputStream stream, String fileName) throws PDFException, IOException {
        OutputStreamWriter outw = new OutputStreamWriter(stream, "UTF8");
        DefaultMutableTreeNode pgNode = buildPageNode(pg);
        
        if (pgNode != null && pgNode.getChildCount() > 0) {
	        // put into root node because writeNode works at the level of children of a root node
	        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	        root.add(pgNode);
	        
	        Enumeration<?> e1 = root.children();
	        while (e1.hasMoreElements()) {
				writeNode(outw, (DefaultMutableTreeNode) e1.nextElement(), 0, fileName);
			}
        }

        outw.flush();
        outw.close();
	}

    /**
     * Write the comments nodes hierarchy to text.
     * 
     * @param out
     *            the output OutputStreamWriter
     * @param node
     *            the DefaultMutableTreeNode
     * @param level
     *            the nodes's level
     * @param fileName
     *            the file name
     * @throws IOException
     *             the IO Exception
     */
    private static void writeNode(OutputStreamWriter out, DefaultMutableTreeNode node, int level, String fileName) throws IOException {
        if (node.getUserObject() instanceof PdfAnnotation) {
            writeAnnotation(out, (PdfAnnotation) node.getUserObject(), level);
        } else if (node.getUserObject() instanceof DataItem) {
            writeAnnotation(out, ((DataItem) node.getUserObject()).getBookmark(), level);
        } else if (node.getUserObject() instanceof PageGroup) {
            writeLine(out, "Group", level);
        } else if (node.getUserObject() instanceof Integer) {
            // When a file name is given it prefixes each page heading, which lets exports of
            // several documents be told apart.
            writeLine(out, (fileName != null ? fileName + " " : "") + "Page " + node.getUserObject(), level);
        }

        // Only nodes that have children raise the indentation level, so a page's annotations are
        // one tab deeper than the page heading.
        if (node.getChildCount() > 0) {
            level++;
        }
        Enumeration<?> e1 = node.children();
        while (e1.hasMoreElements()) {
            writeNode(out, (DefaultMutableTreeNode) e1.nextElement(), level, fileName);
        }

    }

    /**
     * Write the annotation as text
     * 
     * @param out
     *            the OutputStreamWriter
     * @param ann
     *            the annotation
     * @param level
     *            the nodes's level
     * @throws IOException
     *             the IO Exception
     */
    private static void writeAnnotation(OutputStreamWriter out, PdfAnnotation ann, int level) throws IOException {
        String line = ann.getTitle() == null ? "" : ann.getTitle() + " ";
        line += (ann.getModifiedDate() == null ? "" : ann.getModifiedDate()) + " - " + ann.getSubject();
        writeLine(out, line, level);

        if (!StringUtil.isEmpty((Object) ann.getContents())) {
            String trimmedString = "\\r\\n|\\n|\\r";
            // Splits on CRLF, LF or CR so each content line is written on its own indented line;
            // the first line is prefixed with "Note: ".
            String[] contents = ann.getContents().split(trimmedString);
            
            writeLine(out, "Note: " + (contents.length > 0 ? contents[0] : ""), level + 1);
            
            for (int i = 1; i < contents.length; i++) { 
                writeLine(out, contents[i], level + 1);
            }
        }

        if (ann.isMarked()) {
            writeLine(out, "Marked", level + 1);
        }

        Vector<String> reviews = describeReviews(ann);
        for (int i = 0; i < reviews.size(); i++) {
            writeLine(out, reviews.get(i), level + 1);
        }
    }

    /**
     * Write the line to output stream and insert tabs to correspond to the
     * level.
     * 
     * @param out
     *            the OutputStreamWriter
     * @param s
     *            the text
     * @param level
     *            the level
     * @throws IOException
     *             the IO Exception
     */
    private static void writeLine(OutputStreamWriter out, String s, int level) throws IOException {

        for (int i = 0; i < level; i++) {
			out.append("\t");
		}
        out.append(s + "\r\n");

    }

    /**
     * Describe the review status.
     * 
     * @param ann
     *            The PdfAnnotation
     * @return the result
     */
    public static Vector<String> describeReviews(PdfAnnotation ann) {
        Vector<String> results = new Vector<String>();

        Map<String, ? extends Vector<?>> rels = ann.getRelatedMap();
        if (rels == null) {
			return results;
		}
        
        Iterator<String> iter = rels.keySet().iterator();
        while (iter.hasNext()) {
            String status = iter.next();
            // The "Marked" relation is reported through isMarked, so it is skipped here to avoid
            // listing it twice.
            if (status == null || status.equals("Marked")) {
				continue;
			}
            
			Vector<?> a = rels.get(status);
			for (int i = 0; i < a.size(); i++) {
				IconAnnotation ia = (IconAnnotation) a.get(i);
				String str = ReviewStatusRenderer.localize(ia.getState()) + " - " + ia.getTitle() + " " + ia.getModifiedDate();
				results.add(str);
			}
        }

        return results;
    }

    /**
     * Return the review statuses
     * 
     * @param ann
     *            The PdfAnnotation
     * @return The review statuses
     */
    public static Vector<String> reviewStates(PdfAnnotation ann) {
        Vector<String> results = new Vector<String>();

        Map<String, ? extends Vector<?>> rels = ann.getRelatedMap();
        if (rels == null) {
			return results;
		}
        
        Iterator<String> iter = rels.keySet().iterator();
        while (iter.hasNext()) {
			String status = iter.next();
			if (status == null || status.equals("Marked")) {
				continue;
			}
			
			Vector<?> a = rels.get(status);
			for (int i = 0; i < a.size(); i++) {
				IconAnnotation ia = (IconAnnotation) a.get(i);
				results.add(ReviewStatusRenderer.localize(ia.getState()));
			}
        }

        return results;
    }

    /**
     * Export the comments as CSV format and open the CSV file
     * 
     * @param pv
     *            the PdfViewerPanel
     */
    public static void exportCommentsCsv(PdfViewerPanel pv) {

        if (!hasOpenDocument(pv)) {
            return;
        }

        File dest = FileDialogs.showFileDialogByExtensions(pv, FileDialogs.getDocumentBaseName(pv.getDocument()) + " Comments.csv", true, FileDialogs.MODE_SAVE, new String[] { "csv" }, "csv");
        if (dest == null) {
            return;
        }

        FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(dest);
			writeCsvComments(pv.getDocument(), stream, true, null);
		} catch (Exception e) {
			e.printStackTrace();
			pv.showError(Messages.bundle.get("ExportComments"), e);
		} finally {
			if (stream != null) {
				try {
					stream.flush();
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

        // Open the exported file in the default application
		try {
			Desktop.getDesktop().open(dest);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    /**
     * Write the comments as CSV format
     * 
     * @param doc
     *            the document
     * @param os
     *            the output stream
     * @param header
     *            boolean to write header or not
     * @param fileName
     *            the file name
     * @throws PDFException
     *             the PDF Exception
     * @throws IOException
     *             the IO Exception
     */
    public static void writeCsvComments(IPDFDocument doc, OutputStream os, boolean header, String fileName) throws PDFException, IOException {

        OutputStreamWriter ow = new OutputStreamWriter(os, "UTF8");

        if (header) {
            // Byte order mark, so the file is read as Unicode
            ow.write(0xFEFF);

            if (fileName != null) {
                ow.write(Messages.bundle.get("FileName") + ",");
            }

            ow.write(Messages.bundle.get("PageNumber") + "," + Messages.bundle.get("Author") + "," + Messages.bundle.get("Date") + "," + Messages.bundle.get("Subject") + "," + Messages.bundle.get("Type") + "," + Messages.bundle.get("Marked") + "," + Messages.bundle.get("Content"));
        }

        for (int i = 0; i < doc.getPageCount(); i++) {
            IPDFPage pd = doc.getIPage(i);

            Vector<Annotation> annotations = pd.getAnnotations();
            for (Annotation ann : annotations) {
                // CSV leaves out form fields and links but, unlike the text and XML exports, does
                // not apply isExportable, so hidden or skipped comments still appear.
                if (ann instanceof FormField || ann instanceof LinkAnnotation) {
					continue;
				}
                String row = csvRow((PdfAnnotation) ann, i + 1, fileName);
                ow.write(row);
            }

        }

        ow.flush();
        ow.close();
    }

    /**
     * Create a row for this annotation
     * 
     * @param ann
     *            the annotation
     * @param pageNum
     *            the page number
     * @param fileName
     *            the file name
     * @return the CSV row
     */
    private static String csvRow(PdfAnnotation ann, int pageNum, String fileName) {
        // Each row starts with a newline rather than ending with one, so the header line carries
        // no terminator of its own and the file ends without a trailing newline.
        StringBuffer sb = new StringBuffer("\n");

        sb.append(fileName == null ? pageNum : fileName + "," + pageNum);
        sb.append("," + (ann.getTitle() == null ? "" : csvQuote(ann.getTitle())));
        sb.append("," + (ann.getModifiedDate() == null ? "" : ann.getModifiedDate()));
        sb.append("," + (ann.getSubject() == null ? "" : csvQuote(ann.getSubject())));
        sb.append("," + (ann.defaultSubject() == null ? "" : ann.defaultSubject()));
        sb.append("," + ann.isMarked());

        String contents = ann.getContents();
        // Fields containing comma, tab or line breaks are quoted with inner quotes doubled. A
        // field that contains only a quote character is written unquoted; author and subject are
        // quoted the same way, and other fields are never quoted.
        if (contents != null && (contents.contains(",") || contents.contains("\t") || contents.contains("\n") || contents.contains("\r"))) {
            // Quote the field and double any embedded quotes
            contents = contents.replace("\"", "\"\"");
            contents = "\"" + contents + "\"";
        }
        sb.append("," + (contents == null ? "" : contents));
        return sb.toString();
    }

    private static String csvQuote(String s) {
        if (s.contains(",") || s.contains("\t") || s.contains("\n") || s.contains("\r")) {
            return "\"" + s.replace("\"", "\"\"") + "\"";
        }
        return s;
    }

    public static void addCommentsElement(IPDFDocument doc, String fileName, Attributes2 a) {
        a.addChild(buildCommentsElement(doc, fileName));
    }

    /**
     * Build the comment node.
     * 
     * @param doc
     *            the document
     * @param fileName
     *            the file name
     * @return the comment's node
     */
    private static Attributes2 buildCommentsElement(IPDFDocument doc, String fileName) {
        Attributes2 c = new Attributes2("comments");

        if (!StringUtil.isEmpty((Object) fileName)) {
			c.setAttribute("documentName", fileName);
		}

        DefaultMutableTreeNode root = buildAnnotationTree(doc, null);
        if (root == null || root.children() == null) {
			return c;
		}

        Enumeration<?> children = root.children();
        while (children.hasMoreElements()) {
            DefaultMutableTreeNode pageNode = (DefaultMutableTreeNode) children.nextElement();
            Attributes2 p = new Attributes2("page");
            p.setAttribute("pageNumber", pageNode.getUserObject());
            c.addChild(p);

            // The group counter is static and shared across calls, so it is reset per page; group
            // numbers therefore restart at 1 on every page and are only unique within one page
            // element. Concurrent exports would share this counter.
            groupCounter = 0;
            addNodeComments(pageNode, p);
        }

        return c;
    }

    /**
     * Create an XML representation of all annotations in the document
     * 
     * @param doc
     *            PDF Document
     * @param os
     *            any output stream
     * @throws PDFException
     *             the PDF Exception
     * @throws IOException
     *             the IO Exception
     */
    public static void writeXmlComments(IPDFDocument doc, OutputStream os) throws PDFException, IOException {
        Attributes2 c = buildCommentsElement(doc, null);
        XmlWriter w = new XmlWriter(os);
        w.write(c, true);
    }

    /**
     * Export the XML representation of all annotations in the document.
     * 
     * @param pv
     *            The PdfViewerPanel
     */
    public static void exportCommentsXml(PdfViewerPanel pv) {
        if (!hasOpenDocument(pv)) {
            return;
        }

        File dest = FileDialogs.showFileDialogByExtensions(pv, FileDialogs.getDocumentBaseName(pv.getDocument()) + " Comments.xml", true, FileDialogs.MODE_SAVE, new String[] { "xml" }, "xml");
        if (dest == null) {
            return;
        }
        
        FileOutputStream stream = null;
        try {
        	stream = new FileOutputStream(dest);
            writeXmlComments(pv.getDocument(), stream);
        } catch (Exception e) {
            e.printStackTrace();
            pv.showError(Messages.bundle.get("ExportComments"), e);
        } finally {
			if (stream != null) {
				try {
					stream.flush();
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        }
    }

    /**
     * Private function for use in building XML representation of document
     * annotations
     * 
     * @param node
     *            any javax.swing.tree.TreeNode representing an annotation / page
     * @param c
     *            parent element
     */
    private static void addNodeComments(DefaultMutableTreeNode node, Attributes2 c) {

        if (node.getUserObject() instanceof PdfAnnotation) {
            addCommentElement((PdfAnnotation) node.getUserObject(), c);
        } else if (node.getUserObject() instanceof DataItem) {
            addCommentElement(((DataItem) node.getUserObject()).getBookmark(), c);
        } else if (node.getUserObject() instanceof PageGroup) {
            // Counting happens before the group's children are visited, so every reply under this
            // group gets the number just assigned here.
            groupCounter++;
        }

        Enumeration<?> children = node.children();
        while (children.hasMoreElements()) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) children.nextElement();
            addNodeComments(n, c);
        }

    }

    /**
     * Private function for use in building XML representation of document
     * annotations
     * 
     * @param ann
     *            the annotation
     * @param c
     *            the parent element
     */
    private static void addCommentElement(PdfAnnotation ann, Attributes2 c) {
        Attributes2 a = new Attributes2("comment");
        if (ann.getTitle() != null) {
            a.setAttribute("author", ann.getTitle());
        }
        a.setAttribute("date", ann.getModifiedDate());
        a.setAttribute("subject", ann.getSubject());
        a.setAttribute("type", ann.getSubtypeName());
        a.setAttribute("marked", Boolean.valueOf(ann.isMarked()));

        if (!StringUtil.isEmpty((Object) ann.getContents())) {
            // Strips control characters other than tab (0x09), line feed (0x0A) and carriage
            // return (0x0D) before the text goes into an XML attribute, since the others are not
            // allowed in XML 1.0 text; line breaks and tabs are kept.
            String contentStr = ann.getContents().replaceAll("[\\p{Cntrl}&&[^\\x09\\x0A\\x0D]]", "");
            a.setAttribute("contents", contentStr);
        }

        Vector<Attributes2> reviews = buildReviewElements(ann);
        for (int i = 0; i < reviews.size(); i++) {
            a.addChild(reviews.get(i));
        }

        if (ann.hasReplies()) {
            // Only annotations with replies carry a group attribute; its value is the number of
            // the last group node met so far on this page, or "group 0" if none has been seen yet.
            a.setAttribute("group", "group " + groupCounter);
        }

        c.addChild(a);
    }

    /**
     * Private function for use in building XML representation of document
     * annotations
     * 
     * @param ann
     *            the annotation
     * @return the review elements
     */
    private static Vector<Attributes2> buildReviewElements(PdfAnnotation ann) {
        Vector<Attributes2> results = new Vector<Attributes2>();

        Map<String, ? extends Vector<?>> rels = ann.getRelatedMap();
        if (rels == null) {
			return results;
		}
        
        Iterator<String> iter = rels.keySet().iterator();
        while (iter.hasNext()) {
            String status = iter.next();
            if (status == null || status.equals("Marked")) {
				continue;
			}
			
			Vector<?> a = rels.get(status);
			for (int i = 0; i < a.size(); i++) {
				IconAnnotation ia = (IconAnnotation) a.get(i);
				Attributes2 ra = new Attributes2("review");
				ra.setAttribute("author", ia.getTitle());
				ra.setAttribute("date", ia.getModifiedDate());
				ra.setAttribute("state", ReviewStatusRenderer.localize(ia.getState()));
				results.add(ra);
			}
        }

        return results;
    }

    private static boolean hasOpenDocument(PdfViewerPanel pv) {
        if (pv.getDocument() == null) {
            MessageDialog2.showWarning(pv, Messages.bundle.get("NoDocumentOpen"));
            return false;
        }

        return true;
    }

    /**
     * Build a tree structure of the annotations in the document, grouped by
     * page, with replies nested beneath the parent annotation.
     * 
     * @param doc
     *            the document
     * @param filter
     *            the progress listener, may be null
     * @return the root node of the tree
     */
    public static DefaultMutableTreeNode buildAnnotationTree(IPDFDocument doc, CommentFilter filter) {
        if (filter != null) {
			filter.update(0, "Loading annotations...");
		}
        
        DefaultMutableTreeNode parentNode = new DefaultMutableTreeNode();

        for (int i = 0; i < doc.getPageCount(); i++) {
            if (filter != null) {
				// Progress is reported in percent after each page; for 4 pages the values are 25,
				// 50, 75 and 100. Integer arithmetic means a document with 3 pages reports 33, 66
				// and 100.
				filter.update(100 * (i + 1) / doc.getPageCount());
			}

            IPDFPage pd = doc.getIPage(i);
            DefaultMutableTreeNode pageNode = buildPageNode(pd);
            // Pages with no exportable annotations are left out of the tree, so the page numbers
            // in the tree can have gaps.
            if (pageNode != null && pageNode.getChildCount() > 0) {
                parentNode.add(pageNode);
            }
        }

        return parentNode;
    }

    private static DefaultMutableTreeNode buildPageNode(IPDFPage pd) {
        try {
            Vector<Annotation> annotations = pd.getAnnotations();
            if (annotations != null && annotations.size() > 0) {
                // The page node holds the 1-based page number as an Integer; writeNode and the XML
                // pageNumber attribute both depend on this type.
                DefaultMutableTreeNode pageNode = new DefaultMutableTreeNode(Integer.valueOf(pd.getPageIndex() + 1));

                for (int j = 0; j < annotations.size(); j++) {
                    PdfAnnotation ann = (PdfAnnotation) annotations.get(j);
                    if (!isExportable(ann)) {
						continue;
					}
                    
                    DefaultMutableTreeNode annNode;
                    if (ann.isGrouped() || ann.getReplyTo() != null) {
                        // A grouped annotation is placed in its group when it is a group member or
                        // the group head; a reply is skipped here and is listed under the
                        // annotation it answers by addReplies instead.
                        if (ann.isReplyGroup() || ann.getReplyTo() == null) {
							addGroupedNode(ann, pageNode);
						}
                    } else {
                        annNode = new DefaultMutableTreeNode(ann);
                        addReplies(annNode);
                        pageNode.add(annNode);
                    }
                }

                return pageNode;
            }
        } catch (PDFException e) {
            LicenseValidator.logThrowable(e);
        }

        return null;

    }

    /**
     * Add the reply nodes to the parent
     * 
     * @param parentNode
     *            the parent node
     */
    public static void addReplies(DefaultMutableTreeNode parentNode) {
        addReplyNodes(parentNode);
    }

    /**
     * Add the linked annotations and the replies (not group members) of the
     * node's annotation as child nodes, recursively.
     * 
     * @param parentNode
     *            the parent node
     */
    private static void addReplyNodes(DefaultMutableTreeNode parentNode) {
        PdfAnnotation ann = null;
        if (parentNode.getUserObject() instanceof PdfAnnotation) {
            ann = (PdfAnnotation) parentNode.getUserObject();
        } else if (parentNode.getUserObject() instanceof DataItem) {
            ann = ((DataItem) parentNode.getUserObject()).getBookmark();
        }

        if (ann == null) {
			return;
		}
        
        // Replies read from a file are in getReplies, which also holds the members of a group.
        Vector<PdfAnnotation> linked = new Vector<PdfAnnotation>(ann.getLinked());
        for (PdfAnnotation reply : ann.getReplies()) {
            if (reply.isReply()) {
				linked.add(reply);
			}
        }
        // Recurses over linked annotations with no visited set, so a cycle in the linked lists
        // would recurse without end.
        for (int i = 0; i < linked.size(); i++) {
            DefaultMutableTreeNode linkedNode = new DefaultMutableTreeNode(new DataItem(linked.get(i)));
            parentNode.add(linkedNode);
            addReplyNodes(linkedNode);
        }
    }

    /**
     * Add the annotation to the group node of its reply parent, creating the
     * group node when it doesn't exist yet.
     * 
     * @param ann
     *            the annotation
     * @param pageNode
     *            the page node
     */
    private static void addGroupedNode(PdfAnnotation ann, DefaultMutableTreeNode pageNode) {
        // Replies group under the annotation they answer; a top-level annotation becomes its own
        // group parent.
        PageGroup group = new PageGroup(ann.getReplyTo() != null ? ann.getReplyTo() : ann);

        Enumeration<?> groups = pageNode.children();
        while (groups.hasMoreElements()) {
            DefaultMutableTreeNode groupNode = (DefaultMutableTreeNode) groups.nextElement();
            // Matching relies on PageGroup.equals, so two groups built from the same reply parent
            // merge into one node rather than producing duplicates.
            if (groupNode.getUserObject() instanceof PageGroup && ((PageGroup) groupNode.getUserObject()).equals(group)) {
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(ann);
                groupNode.add(node);
                addReplies(node);
                return;
            }
        }

        // Group with this annotation as the group parent doesn't exist yet,
        // so create it.
        DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode(group) {
            @Override
            public void insert(MutableTreeNode child, int index) {
                // A child whose annotation is the group's page object is always moved to the
                // front, so the group parent is listed before its replies whatever order they were
                // added in.
                if (((DefaultMutableTreeNode) child).getUserObject() == group.getPage()) {
					super.insert(child, 0);
				} else {
					super.insert(child, index);
				}
            }
        };

        pageNode.add(groupNode);
        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(ann);
        addReplies(childNode);
        groupNode.add(childNode);
    }

    /**
     * Determine if the annotation should be exported with the comments.
     * 
     * @param ann
     *            The PdfAnnotation
     * @return true to export it, false to not.
     */
    public static boolean isExportable(PdfAnnotation ann) {
        if (ann == null) {
			return false;
		}
        
        // Comment items that support replies are left out of the export, as are simple
        // annotations, hidden or skipped ones, links and field widgets.
        if (ann instanceof CommentItem && ann.supportsReply()) {
			return false;
		}
        
        if (ann instanceof SimpleAnnotation) {
			return false;
		}
        
        if (ann.isHidden() || ann.isNoView() || ann instanceof LinkAnnotation || ann instanceof FieldWidget) {
			return false;
		}

        return true;
    }

    /**
     * Export the document highlighted text to a txt file.
     * 
     * @param pv
     *            The PdfViewerPanel
     */
    public static void exportHighlightedText(PdfViewerPanel pv) {
        if (!hasOpenDocument(pv)) {
            return;
        }

        String fileName = FileDialogs.getDocumentBaseName(pv.getDocument()) + " " + Messages.bundle.get("HighlightedText");
        File dest = FileDialogs.showFileDialogByExtensions(pv, fileName + ".txt", true, FileDialogs.MODE_SAVE, new String[] { "txt" }, "txt");
        if (dest == null) {
            return;
        }
        try {
            // The stream is handed to writeHighlightedText, which closes it through its writer; if
            // that throws first, the file stream is left open.
            writeHighlightedText(pv.getDocument(), new FileOutputStream(dest));
        } catch (Exception e) {
            e.printStackTrace();
            MessageDialog2.showErrorWithException(pv, "Export Highlighted Text", "", e);
        }
    }

    /**
     * Write the highlighted text
     * 
     * @param doc
     *            the PDF document
     * @param os
     *            the OutputStream
     * @throws PDFException
     *             the PDF Exception
     * @throws IOException
     *             the IO Exception
     */
    private static void writeHighlightedText(IPDFDocument doc, OutputStream os) throws PDFException, IOException {

        OutputStreamWriter ow = new OutputStreamWriter(os, "UTF8");
        boolean pageHeading = false;
        int pageCount = doc.getPageCount();
        for (int i = 0; i < pageCount; i++) {
            IPDFPage pd = doc.getIPage(i);

            Vector<Annotation> annotations = pd.getAnnotations();
            // A page heading is written for any page with annotations, even when none of them
            // yields highlighted text; pages after the first are preceded by a blank line.
            if (annotations.size() > 0) {
                if (pageHeading) {
					ow.write("\n");
				}
                ow.write("***** " + Messages.bundle.get("Page").toUpperCase() + " " + (i + 1) + " *****\n");

                pageHeading = true;
            }

            for (Annotation ann : annotations) {
                if (ann instanceof CommentItem) {
                    CommentItem ca = (CommentItem) ann;
                    // Only comment items whose highlight mode is 0 contribute text.
                    if (ca.getSubtypeCode() == CommentItem.HIGHLIGHT) {
                        ow.write(ca.inkTextFor(doc.getIPage(i)) + "\n");
                    }
                }
            }
        }

        ow.flush();
        ow.close();
    }

    /**
     * Return the annotation text
     * 
     * @param ann
     *            the annotation
     * @return String the annotation text
     */
    public static String getAnnotationText(Annotation ann) {
        if (ann instanceof EditableComment) {
            return ((EditableComment) ann).getLineText() == null ? ann.defaultSubject() : ((EditableComment) ann).getLineText();
        } else if (ann instanceof FileComment) {
            return ((FileComment) ann).getFileText() == null ? ann.defaultSubject() : ((FileComment) ann).getFileText();
        } else if (ann instanceof PolyLineAnnotation) {
            return ((PolyLineAnnotation) ann).getIntent() == null ? ann.defaultSubject() : ((PolyLineAnnotation) ann).getIntent();
        } else if (ann instanceof FreeTextAnnotation) {
            return ((FreeTextAnnotation) ann).getText() == null ? ann.defaultSubject() : ((FreeTextAnnotation) ann).getText();
        } else if (ann instanceof TextMarkupAnnotation) {
            return ((TextMarkupAnnotation) ann).getInkText() == null ? ann.defaultSubject() : ((TextMarkupAnnotation) ann).getInkText();
        } else {
            return ann.defaultSubject();
        }
    }

    /**
     * This methods builds the lines that will be displayed and that will wrap
     * following the specified page format.
     * 
     * @param pg
     *            The print graphics
     * @param pf
     *            The page format
     * @param text
     *            the content
     * 
     * @return vector of text lines
     */
    public static Vector<Vector<TextLine>> layoutText(Graphics pg, PageFormat pf, String text) {
        Vector<Vector<TextLine>> pages = new Vector<Vector<TextLine>>();
        Vector<TextLine> page = new Vector<TextLine>();

        Font f = new Font("Helvetica", Font.PLAIN, 12);
        pg.setFont(f);

        FontMetrics fm = pg.getFontMetrics();
        // Number of whole text lines that fit vertically; for an imageable height of 648 and a
        // line height of 15 this is 43.
        int nbLines = (int) pf.getImageableHeight() / fm.getHeight();
        int lineInPageCount = 0;
        Point location = new Point((int) pf.getImageableX(), (int) pf.getImageableY());
        int y = (int) location.getY() + fm.getHeight();

        // Break the text in paragraphs.
        StringTokenizer stk = new StringTokenizer(text, "\r\n");
        while (stk.hasMoreTokens()) {
            String para = stk.nextToken();

            // Count the number of tabs that start the paragraph
            int tab = 0;
            while (para.startsWith("\t", tab)) {
				tab++;
			}
            // Each leading tab indents by eight space widths.
            int x = (int) location.getX() + tab * fm.stringWidth(" ") * 8;

            AttributedString text2 = new AttributedString(para);
            text2.addAttribute(TextAttribute.FONT, f, 0, para.length());
            LineBreakMeasurer measurer = new LineBreakMeasurer(text2.getIterator(), ((Graphics2D) pg).getFontRenderContext());

            int iEnd = 0;
            while (iEnd < para.length()) {
                // The available width shrinks by the tab indent so indented lines still end at the
                // right edge of the imageable area.
                iEnd = measurer.nextOffset((float) (pf.getImageableX() + pf.getImageableWidth() - x));
                String s = para.substring(measurer.getPosition(), iEnd);
                page.add(new TextLine(s, x, y));
                lineInPageCount++;
                measurer.setPosition(iEnd);
                y += fm.getHeight();
                // Keep filling the page until it is full or the text ends
                if (lineInPageCount < nbLines && (stk.hasMoreTokens() || iEnd < para.length())) {
					continue;
				}
                pages.add(page);
                page = new Vector<TextLine>();
                lineInPageCount = 0;
                y = (int) location.getY() + fm.getHeight();
            }
        }

        return pages;

    }

    public static class TextLine {

        private TextLine(String s, int x, int y) {
            text = s;
            this.x = x;
            this.y = y;
        }

        public String text;
        public int x;
        public int y;
    }
}
