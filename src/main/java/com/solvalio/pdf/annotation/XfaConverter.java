package com.solvalio.pdf.annotation;

import com.solvalio.pdf.annotation.xfa.CompositeBox;
import com.solvalio.pdf.annotation.xfa.XfaStyleUtil;
import com.solvalio.xml.Attributes2;
import com.solvalio.pdf.version.ProductVersionPrinter5;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io.StringUtils;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * <p>Converts between a flat text format with XHTML tags and 
 * XFA format.</p>
 * 
 * <p>A basic example of the XHTML dialect is:</p>
 * {@code
 * <?xml version="1.0"?><body style="font-size: 12.0pt; text-align: left; 
 *   color: #000000; font-weight: normal; font-style: normal; 
 *   font-family: Helvetica; font-stretch: normal">
 *  <p dir="ltr" style="font-size: 12.0pt">Text String</p></body>}
 */
public class XfaConverter {

	/**
	 * Tag that represent a run of spaces. This tag stores spaces that may
	 * be represented by a set of non-breaking spaces.
	 */
	private static final String SPACE_RUN_OPEN = "<span style=\"xfa-spacerun:yes\">"; //$NON-NLS-1$

	/**
	 * Parse the XML.
	 * 
	 * @param is
	 *            XML source to parse.
	 * @param doc
	 *            Document destination of the parsed information. Doc must be
	 *            compatible with XfaRtDocument.
	 * @param offset
	 *            Offset in doc to insert parsed information into.
	 * @throws java.io.IOException
	 *            if the stream or the document is not usable.
	 * @throws javax.swing.text.BadLocationException
	 *            if the offset lies outside the document.
	 */
	public static void readXfaInto(InputStream is, Document doc, int offset) throws IOException, BadLocationException {
		if (is == null)
			throw new IOException("Reader not set"); //$NON-NLS-1$

		if (doc == null)
			throw new IOException("Doc not set"); //$NON-NLS-1$

		if (!(doc instanceof XfaFontDocument))
			throw new IOException("Document not instance of XfaRtDocument"); //$NON-NLS-1$

		// Offsets past the document end or below zero are rejected before anything is changed.
		if (offset > doc.getEndPosition().getOffset())
			throw new BadLocationException("Bad position", offset); //$NON-NLS-1$
		if (offset < 0)
			throw new BadLocationException("Bad position", offset); //$NON-NLS-1$

		try {
			XfaFontDocument xfaDoc = (XfaFontDocument) doc;
			RichTextHandler docHandler = new RichTextHandler(xfaDoc);

			/*
			 * Set document default attributes.
			 */
			SimpleAttributeSet at = new SimpleAttributeSet();
			StyleConstants.setFontFamily(at, "Helvetica"); //$NON-NLS-1$
			XfaStyleUtil.setFontSize(at, 12.0F);
			StyleConstants.setBold(at, false);
			StyleConstants.setItalic(at, false);
			StyleConstants.setStrikeThrough(at, false);
			StyleConstants.setUnderline(at, false);
			StyleConstants.setForeground(at, Color.BLACK);
			StyleConstants.setAlignment(at, 0);
			StyleConstants.setBidiLevel(at, 0);
			// Defaults replace every existing character and paragraph attribute before parsing, so
			// parsed styles are applied on top of a known base.
			xfaDoc.setCharacterAttributes(0, doc.getLength(), at, true);
			xfaDoc.setParagraphAttributes(0, doc.getLength(), at, true);
			xfaDoc.putProperty("text-valign", xfaDoc.getDefaultValign()); //$NON-NLS-1$

			// Set a default style from the context.
			AnnotationShape context = xfaDoc.getXfaContext();
			if (context != null)
				docHandler.applyStyles(XfaStyleUtil.parse(context.getFontName(), null, null));

			// Set up the parser, without resolving external entities
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			xmlReader.setContentHandler(docHandler);

			// The whole stream is read as text and parsed on top of the defaults set above.
			if (is != null) {
				InputStream bais = is;
				Scanner scanner = new Scanner(bais);
				// The \A delimiter makes next() return the whole stream as one token; an empty
				// stream gives "".
				scanner.useDelimiter("\\A"); //$NON-NLS-1$
				String xmlString = scanner.hasNext() ? scanner.next() : ""; //$NON-NLS-1$
				scanner.close();

				// See if we have characters past the end of the doc and, if so, trim it.
				int pos = xmlString.lastIndexOf('>');
				if (pos != xmlString.length() - 1) {
					xmlString = xmlString.substring(0, pos+1);
				}
				StringReader str = new StringReader(xmlString);
				xmlReader.parse(new InputSource(str));
			}

		} catch (Throwable e) {
			LicenseValidator.logThrowable(e);
		}
	}

	/**
	 * Parse XFA into a flat text string.
	 * 
	 * @param xfa
	 *            Get the flat text from XFA.
	 * @return Text parsed from the XFA.
	 */
	public static String xfaToFlat(String xfa) {
		// Null or empty input, and any parse failure, return null rather than an empty string.
		if (StringUtil.isNullOrEmpty(xfa))
			return null;
		// Text that is not XFA, such as the text of an editor in flat text mode, is flat already.
		if (!looksLikeXfa(xfa))
			return xfa;

		try {
			CompositeBox b = new CompositeBox();
			// Set up the parser, without resolving external entities
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			xmlReader.setContentHandler(b);

			// See if we have characters past the end of the doc and, if so, trim it.
			int pos = xfa.lastIndexOf('>');
			if (pos != xfa.length()-1) {
				xfa = xfa.substring(0, pos+1);
			}
			StringReader str = new StringReader(xfa);
			xmlReader.parse(new InputSource(str));

			return b.getText();
		} catch (Throwable t) {
			LicenseValidator.debugPrint("XFAToFlat() - Exception: " + t.getMessage());  //$NON-NLS-1$
			LicenseValidator.debugPrint("   XFA = '" + StringUtils.escapeXml(xfa) + "'");  //$NON-NLS-1$ //$NON-NLS-2$
		}

		return null;
	}

	/**
	 * Return whether string seems to be XFA.
	 * 
	 * @param s
	 *            String that may contain XFA.
	 * @return whether string seems to be XFA.
	 */
	public static boolean looksLikeXfa(String s) {
		// A cheap text test: an XML declaration or a closing body tag is enough to treat the
		// string as XFA.
		if (s == null)
			return false;

		if (s.contains("<?xml")) //$NON-NLS-1$
			return true;

		if (s.contains("</body>")) //$NON-NLS-1$
			return true;

		return false;
	}

	/** Default XHTML style. */
	public static final String DEFAULT_STYLE = "font-size:12.0pt;text-align:left;color:#000000;font-weight:normal;font-style:normal;font-family:Helvetica,sans-serif;font-stretch:normal";

	/**
	 * Namespace to include in XFA to define the XFA namespace. More can be appened after.
	 */
	public static final String XFA_NAMESPACES = "xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:xfa=\"http://www.xfa.org/schema/xfa-data/1.0/\" xfa:APIVersion=\"Acme:" + ProductVersionPrinter5.FULL_VERSION + "\" xfa:spec=\"2.0.2\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Build XFA from a simple text string.
	 * 
	 * @param s
	 *            Text to wrap.
	 * @param style
	 *            Style for the body and the span; the default style is used when empty.
	 * @return XFA built from the string.
	 */
	public static String wrapTextAsXfa(String s, String style) {
		// The given style goes both on the body and on the single span; when it is empty the span
		// gets only the Helvetica family.
		String xfa = "<?xml version=\"1.0\"?>" + "<body " + XFA_NAMESPACES + //$NON-NLS-1$ //$NON-NLS-2$
				" style=\""; //$NON-NLS-1$
		if (StringUtil.isNullOrEmpty(style)) {
			xfa += DEFAULT_STYLE + "\">" + "<p dir=\"ltr\"><span style=\""; //$NON-NLS-1$ //$NON-NLS-2$
			xfa += "font-family:Helvetica\">"; //$NON-NLS-1$
		} else {
			String s2 = style;
			xfa += s2 + "\">" + "<p dir=\"ltr\"><span style=\""; //$NON-NLS-1$ //$NON-NLS-2$
			xfa += s2 + "\">"; //$NON-NLS-1$
		}
		// The text is escaped so markup characters in it are not read as tags.
		xfa += StringUtils.escapeText(s);
		xfa += "</span></p></body>"; //$NON-NLS-1$

		return xfa;
	}

	/**
	 * Export the xml to XHTML/XFA
	 * 
	 * @param wtr
	 *            Destination for the xml
	 * @param doc
	 *            Source document.
	 * @param offset
	 *            Start offset; only used to check the range.
	 * @param len
	 *            Length; the text of each element is cut off at this position.
	 * @throws java.io.IOException
	 *            if writing fails.
	 * @throws javax.swing.text.BadLocationException
	 *            if the range lies outside the document.
	 */
	public static void writeXfa(Writer wtr, Document doc, int offset, int len) throws IOException, BadLocationException {
		// Only the range is checked against offset; the output always starts at the document's
		// first element.
		if (offset < 0 || offset + len > doc.getEndPosition().getOffset())
			throw new BadLocationException("XfaRtConvert.writeXFA", offset + len); //$NON-NLS-1$

		// If document is of length 0, we have an empty value and we need to return something.
		if (doc.getLength() == 0) {
			wtr.append("<?xml version=\"1.0\"?>");  //$NON-NLS-1$
			wtr.append("<body xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:xfa=\"http://www.xfa.org/schema/xfa-data/1.0/\"");  //$NON-NLS-1$
			wtr.append(" xfa:APIVersion=\"Acme:12.1.0\" xfa:spec=\"2.0.2\"");  //$NON-NLS-1$
			wtr.append(" style=\"font-size:12.0pt;text-align:left;color:#000000;font-weight:normal;font-style:normal;font-family:Helvetica,sans-serif;font-stretch:normal\">");  //$NON-NLS-1$
			wtr.append("<p dir=\"ltr\"><span style=\"font-family:Helvetica\"></span></p></body>");  //$NON-NLS-1$

			wtr.flush();
			return;
		}

		/*
		 * Keep a set of all the unique fonts used.
		 */
		Set<String> fonts = new HashSet<String>();

		wtr.append("<?xml version=\"1.0\"?>");  //$NON-NLS-1$
		wtr.append("<body xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:xfa=\"http://www.xfa.org/schema/xfa-data/1.0/\"");  //$NON-NLS-1$
		wtr.append(" xfa:APIVersion=\"Acme:12.1.0\" xfa:spec=\"2.0.2\"");  //$NON-NLS-1$
		String valign = (String) doc.getProperty("text-valign"); //$NON-NLS-1$
		// Only middle and bottom are written; any other value, or none, leaves the top-aligned
		// default.
		if (valign != null && (valign.equals("middle") || valign.equals("bottom"))) { //$NON-NLS-1$ //$NON-NLS-2$
			wtr.append(" style=\"font-size:12.0pt;text-valign:" + valign + ";text-align:left;color:#000000;font-weight:normal;font-style:normal;font-family:Helvetica,sans-serif;font-stretch:normal\">");  //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			wtr.append(" style=\"font-size:12.0pt;text-align:left;color:#000000;font-weight:normal;font-style:normal;font-family:Helvetica,sans-serif;font-stretch:normal\">");  //$NON-NLS-1$
		}

		Element root = doc.getDefaultRootElement();
		for (int p = 0; p < root.getElementCount(); p++) {
			Element paragraph = root.getElement(p);
			int justification = StyleConstants.getAlignment(paragraph.getAttributes());
			boolean opened = false;

			if (paragraph.getElementCount() > 0) {
				// Iterate through the paragraph, converting all the leaf
				// elements.
				ElementIterator iterator = new ElementIterator(paragraph);
				iterator.first();
				Element element = null;
				do {
					element = iterator.next();
					// The element starting at the document end holds only the implicit final
					// newline and is skipped.
					if (element == null || element.getStartOffset() == doc.getLength())
						continue;

					try {
						// Each leaf is cut at len, treated as an absolute end offset; leaves that
						// start past len produce an empty or invalid range and are skipped.
						int endOffset = Math.min(element.getEndOffset(), len);
						String s = doc.getText(element.getStartOffset(), endOffset - element.getStartOffset());

						if (s.isEmpty()) {
							continue;
						}

						// The paragraph tag is opened only once a leaf has text, so empty
						// paragraphs write nothing.
						if (!opened) {
							wtr.append("<p>"); //$NON-NLS-1$
							opened = true;
						}

						AttributeSet at = element.getAttributes();
						String attrs = ""; //$NON-NLS-1$

						String font = StyleConstants.getFontFamily(at);
						// Fonts are gathered but nothing below reads the set.
						fonts.add(font);
						attrs += "font-family:" + StringUtils.escapeText(font); //$NON-NLS-1$
						attrs += ";font-weight:" + (StyleConstants.isBold(at) ? "bold" : "normal"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						attrs += ";font-style:" + (StyleConstants.isItalic(at) ? "italic" : "normal"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						attrs += ";font-size:" + Float.toString(XfaStyleUtil.getFontSize(at)) + "pt"; //$NON-NLS-1$ //$NON-NLS-2$
						Color color = StyleConstants.getForeground(at);
						// Color is written as six uppercase hex digits, e.g. red 255, green 128,
						// blue 0 gives #FF8000.
						attrs += ";color:#" + String.format("%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue()); //$NON-NLS-1$ //$NON-NLS-2$

						// Justification.
						switch (justification) {
						// Any unknown alignment, including justified, is written as left.
						default:
						case StyleConstants.ALIGN_LEFT:
							attrs += ";text-align:left";  //$NON-NLS-1$
							break;
						case StyleConstants.ALIGN_CENTER:
							attrs += ";text-align:center";  //$NON-NLS-1$
							break;
						case StyleConstants.ALIGN_RIGHT:
							attrs += ";text-align:right";  //$NON-NLS-1$
							break;
						}

						String decoration = ""; //$NON-NLS-1$
						if (StyleConstants.isUnderline(at))
							decoration += "underline"; //$NON-NLS-1$
						// Underline and strike-through share one text-decoration value, separated
						// by a space when both are set.
						if (StyleConstants.isStrikeThrough(at)) {
							// If already a value, add a space.
							if (decoration.length() > 0)
								decoration += " ";  //$NON-NLS-1$

							decoration += "line-through"; //$NON-NLS-1$
						}

						if (!decoration.isEmpty())
							attrs += ";text-decoration:" + decoration;  //$NON-NLS-1$

						Color c = XfaStyleUtil.getBackgroundColor(at);
						if (c != null) {
							attrs += ";" + XfaStyleUtil.BACKGROUND_KEY + ":#" + String.format("%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						}

						Double d = XfaStyleUtil.getSpaceAbove(at);
						if (d != null)
							attrs += ";" + XfaStyleUtil.SPACE_ABOVE_KEY + ":" + String.format(java.util.Locale.ROOT, "%.1fpt", d); //$NON-NLS-1$ //$NON-NLS-2$
						d = XfaStyleUtil.getSpaceBelow(at);
						if (d != null)
							attrs += ";" + XfaStyleUtil.SPACE_BELOW_KEY + ":" + String.format(java.util.Locale.ROOT, "%.1fpt", d); //$NON-NLS-1$ //$NON-NLS-2$
						d = XfaStyleUtil.getLineHeight(at);
						if (d != null)
							attrs += ";" + XfaStyleUtil.LINE_HEIGHT_KEY + ":" + String.format(java.util.Locale.ROOT, "%.1f", d); //$NON-NLS-1$ //$NON-NLS-2$
						d = XfaStyleUtil.getLeftIndent(at);
						if (d != null)
							attrs += ";" + XfaStyleUtil.LEFT_INDENT_KEY + ":" + String.format(java.util.Locale.ROOT, "%.1fpt", d); //$NON-NLS-1$ //$NON-NLS-2$
						Double f = XfaStyleUtil.getLetterSpacing(at);
						if (f != null)
							attrs += ";" + XfaStyleUtil.LETTER_SPACING_KEY + ":" + String.format(java.util.Locale.ROOT, "%.1fpt", f); //$NON-NLS-1$ //$NON-NLS-2$

						Integer in = XfaStyleUtil.getMaxLines(at);
						if (in != null) 
							attrs += ";" + XfaStyleUtil.MAX_LINES_KEY + ":" + in;  //$NON-NLS-1$ //$NON-NLS-2$

						wtr.append("<span style=\"" + attrs + "\">" + StringUtils.escapeText(s) + "</span>");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					} catch (BadLocationException e) {
					}
				} while (element != null);

				if (opened)
					wtr.append("</p>"); //$NON-NLS-1$

			}
		}
		wtr.append("</body>");  //$NON-NLS-1$

		wtr.flush();
	}

	/**
	 * Parse the BODY element and attributes for information.
	 * 
	 * @param xfa
	 *            XFA to parse.
	 * @return The parsed body element, or null if the XFA is empty or cannot be parsed.
	 */
	public static Attributes2 parseBodyElement(String xfa) {
		if (StringUtil.isNullOrEmpty(xfa))
			return null;

		try {
			Attributes2 body = new Attributes2();
			// Any failure while parsing is printed to stdout and null is returned.
			body.parse(xfa);

			return body;
		} catch (Throwable t) {
			System.out.println("XFAConvert.getBodyElement() - Exception: " + t.getMessage());  //$NON-NLS-1$
			System.out.println("   XFA = '" + StringUtils.escapeXml(xfa) + "'");  //$NON-NLS-1$ //$NON-NLS-2$

		}

		return null;
	}

	/**
	 * Returns a copy with each control character below 0x20 shown as its hex code in brackets,
	 * e.g. a newline becomes [0A]; throws on null.
	 */
	public static String escapeControlChars(String s) {
		String es = ""; //$NON-NLS-1$
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch >= 0 && ch <= 0x1F) {
				es += String.format("[%02X]", (int) ch); //$NON-NLS-1$
			} else
				es += ch;
		}

		return es;
	}

	/**
	 * Dump the document information to stdout
	 * 
	 * @param description
	 *            Optional description
	 * @param doc
	 *            Document to dump.
	 */
	public static void dumpDocument(String description, Document doc) {
		System.out.printf("\n  %s - DUMP Document:\n", description); //$NON-NLS-1$

		String valign = (String) doc.getProperty("text-valign"); //$NON-NLS-1$
		System.out.printf("  Vertical alignment: %s\n", valign); //$NON-NLS-1$

		// Walks every element of the document, branches and leaves alike, printing its text and
		// attributes.
		ElementIterator iterator = new ElementIterator(doc);
		iterator.first();
		Element element = null;
		do {
			element = iterator.next();
			if (element == null)
				continue;

			try {
				String name = element.toString().replace("\n", ""); //$NON-NLS-1$ //$NON-NLS-2$
				String s = doc.getText(element.getStartOffset(), element.getEndOffset() - element.getStartOffset());
				System.out.printf("  %s :   '%s'\n", name, escapeControlChars(s)); //$NON-NLS-1$

				dumpAttributes(element.getAttributes());

			} catch (BadLocationException e) {
			}
		} while (element != null);
	}

	/**
	 * Prints one line of key = value pairs, or a marker when the set is empty; a null value
	 * throws.
	 */
	public static void dumpAttributes(AttributeSet at) {
		if (at.getAttributeCount() == 0) {
			System.out.println("     * No attributes *");  //$NON-NLS-1$
			return;
		}
		System.out.printf("     "); //$NON-NLS-1$
		Enumeration<?> e = at.getAttributeNames();
		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			Object value = at.getAttribute(key);
			System.out.printf("%s = %s, ", key.toString(), value.toString()); //$NON-NLS-1$
		}
		System.out.println();
	}

	/**
	 * Describe the attributes of an AttributeSet.
	 * 
	 * @param at
	 *            Attributes to describe.
	 * @return A string describing the attributes
	 */
	public static String describeAttributes(AttributeSet at) {
		// Returns comma-separated key=value pairs, or a marker when the set is empty.
		if (at.getAttributeCount() == 0)
			return "* No attributes *"; //$NON-NLS-1$

		String s = ""; //$NON-NLS-1$
		Enumeration<?> e = at.getAttributeNames();
		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			Object value = at.getAttribute(key);
			if (!s.isEmpty())
				s += ", "; //$NON-NLS-1$
			s += String.format("%s=%s", key.toString(), value.toString()); //$NON-NLS-1$
		}

		return s;
	}

	/**
	 * Non-breaking space entity used inside space runs.
	 */
	private static final String NBSP_ENTITY = "&#160;"; //$NON-NLS-1$
	private static final String SPAN_CLOSE = "</span>"; //$NON-NLS-1$

	/**
	 * Replace space run spans in the XHTML/XFA with plain spaces, and
	 * non-breaking spaces (0xA0, 0x2007, 0x202F) with plain spaces.
	 * 
	 * @param s
	 *            XHTML/XFA string, may be null.
	 * @return The string with space runs expanded.
	 */
	public static String expandSpaceRuns(String s) {
		// Each pass removes the first space-run span, so the loop ends once none are left.
		while (s != null && s.contains(SPACE_RUN_OPEN)) {
			int pos = s.indexOf(SPACE_RUN_OPEN);
			// If the span has no matching close tag, nextClose is -1 and the substring calls below
			// throw.
			int nextClose = s.indexOf(SPAN_CLOSE, pos);
			String pre = s.substring(0, pos);
			// The space count is the span's inner length divided by the entity length, rounded up,
			// so the trailing plain space that compactSpaceRuns adds counts as one more: two
			// entities plus a space (13 chars / 6) give 3 spaces.
			int nSpaces = (int) Math.ceil((nextClose - pos - SPACE_RUN_OPEN.length()) / (1f * NBSP_ENTITY.length()));
			for (int i = 0; i < nSpaces; i++) {
				pre += " "; //$NON-NLS-1$
			}

			// Skip the SPAN_CLOSE
			s = pre + s.substring(nextClose + SPAN_CLOSE.length());
		}

		if (s != null) {
			// Non-breaking space, figure space and narrow no-break space are all turned into
			// ordinary spaces.
			char space1 = 160;
			char space2 = 0x2007;
			char space3 = 0x202f;
			s = s.replace(space1, ' ');
			s = s.replace(space2, ' ');
			s = s.replace(space3, ' ');
		}
		return s;
	}

	/**
	 * Replace runs of spaces in the text of span elements with
	 * xfa-spacerun spans made of &#160; entities.
	 *
	 * @param s
	 *            XHTML/XFA string.
	 * @return The string with space runs compacted.
	 */
	public static String compactSpaceRuns(String s) {
		String compacted = ""; //$NON-NLS-1$

		// Throws NullPointerException on null input; with no </span> the input is returned
		// unchanged.
		while (s.contains(SPAN_CLOSE)) {
			// Everything up to the last '>' before the next </span> is kept as is; only the text
			// directly before that close tag is rewritten, so text before a nested open tag is
			// never compacted.
			String s1 = compacted + s.substring(0, s.lastIndexOf(">", s.indexOf(SPAN_CLOSE)) + 1); //$NON-NLS-1$
			String allSpaces = s.substring(s.lastIndexOf(">", s.indexOf(SPAN_CLOSE)) + 1, s.indexOf(SPAN_CLOSE)); //$NON-NLS-1$

			// Returning delimiters as tokens lets each space be counted one at a time while words
			// pass through unchanged.
			StringTokenizer tk = new StringTokenizer(allSpaces, " ", true); //$NON-NLS-1$

			String replacement = ""; //$NON-NLS-1$
			int countSpaces = 0;

			while (tk.hasMoreTokens()) {
				String token = tk.nextToken();

				if (StringUtil.areEqual(token, " ")) { //$NON-NLS-1$
					countSpaces++;
				} else {
					// A lone space between words stays plain; a run of n spaces becomes n-1 &#160;
					// entities plus one plain space inside a space-run span, e.g. three spaces
					// give two entities and a space.
					if (countSpaces == 1)
						replacement += " "; //$NON-NLS-1$
					else if (countSpaces > 1) {
						replacement += SPACE_RUN_OPEN;
						for (int i = 0; i < countSpaces - 1; i++) {
							replacement += NBSP_ENTITY;
						}
						replacement += " "; //$NON-NLS-1$
						replacement += SPAN_CLOSE;
					}
					replacement += token;
					countSpaces = 0;
				}
			}
			// Trailing spaces after the last word are still wrapped, but a single trailing space
			// becomes one &#160; with no plain space, so it survives as a non-breaking space; a
			// run of n (n > 1) becomes n-1 entities plus one plain space.
			if (countSpaces > 0) {
				replacement += SPACE_RUN_OPEN;
				for (int i = 0; i < (countSpaces == 1 ? countSpaces : countSpaces - 1); i++)
					replacement += NBSP_ENTITY;

				replacement += (countSpaces > 1 ? " " : "") + SPAN_CLOSE;  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
			}

			// The close tag consumed from the input is added back after the replacement, and
			// scanning resumes just past it.
			compacted = s1 + replacement + SPAN_CLOSE; //$NON-NLS-1$

			s = s.substring(s.indexOf(SPAN_CLOSE) + SPAN_CLOSE.length());
		}
		compacted += s;

		return compacted;
	}

	/**
	 * Attempts to correct XFA/XML strings that do not properly escape inner quotes.
	 *
	 * xxx = "XFA contains unescaped "inner quotes" " should be escaped to xxx = "XFA contains unescaped 'inner quotes' ".
	 *
	 * @param str String with unescaped inner quotes.
	 * @return Attempt at converting those inner quotes to single quotes.
	 */
	public static String quoteAttributes(String str) {
		String strRet = str;

		int beforeEq = -1;

		int q1 = -1;
		int q2 = -1;
		int qCount = 0;

		// Each '=' starts a new attribute; when the value after the previous '=' held more than
		// two quotes, every quote between its first and last quote is turned into a single quote.
		for (int i = 0; i < str.length(); i++) {
			// replaceQuotes keeps the length, so index i stays valid in strRet while the loop
			// walks str.
			if (strRet.charAt(i) == '=') {
				if (beforeEq != -1) {
					if (qCount > 2) {
						strRet = replaceQuotes(strRet, q1, q2);
					}
				}
				beforeEq = i;
				qCount = 0;
				q1 = -1;
				q2 = -1;
			} else if (strRet.charAt(i) == '"') {
				qCount++;
				if (q1 == -1) {
					q1 = i;
				} else {
					q2 = i;
				}
			}
		}

		// The last attribute has no following '=' to trigger its check, so it is checked here.
		if (beforeEq != -1) {
			if (qCount > 2) {
				strRet = replaceQuotes(strRet, q1, q2);
			}
		}
		return strRet;
	}

	/**
	 * Keeps the quotes at q1 and q2 and swaps only the ones between them; the string length does
	 * not change.
	 */
	private static String replaceQuotes(String str, int q1, int q2) {
		String content = str.substring(q1 + 1, q2);
		content = content.replace('"', '\'');

		return str.substring(0, q1 + 1) + content + str.substring(q2);
	}

}
