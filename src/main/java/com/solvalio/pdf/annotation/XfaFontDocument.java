package com.solvalio.pdf.annotation;

import com.solvalio.pdf.annotation.xfa.XfaStyleUtil;
import com.solvalio.pdf.FontSettings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.action.WidgetComponent;
import com.solvalio.pdf.font2.OpenTypeFont;
import com.solvalio.pdf.font2.OpenTypeFont2;
import com.solvalio.pdf.font3.AppearanceState;
import com.solvalio.pdf.font3.FontEmbedder;
import com.solvalio.pdf.font3.FontRegistry;
import com.solvalio.pdf.font3.FontSource;
import com.solvalio.pdf.font3.PdfFontResource;
import com.solvalio.pdf.font3.TextRunView;
import com.solvalio.pdf.io.FontFamilyUtil;
import com.solvalio.pdf.io.FontUtils;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.font3.StandardFont;
import com.solvalio.util.LicenseValidator;

import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.undo.UndoableEdit;

/**
 * A styled document supporting the XFA "text" layout model. It also tracks which fonts are used to render
 * each run of text.
 */
public class XfaFontDocument extends DefaultStyledDocument {

	private static final String XFA_CONTEXT_KEY = "XFACONTEXT";
	public static final String APP_BUILD_KEY = "APBUILD";

	public static final String VALIGN_PROPERTY = "text-valign";
	public static final String VALIGN_TOP = "top";
	public static final String VALIGN_MIDDLE = "middle";
	public static final String VALIGN_BOTTOM = "bottom";

	private boolean enforceLimits;

	private FontRegistry fontProvider;

	private static Class<?> qsfntlyClass = null;
	private static String LOCK = "";
	private static Set<Integer> warnedChars = new HashSet<Integer>();

	/**
	 * Load the QSFNTLY library class by reflection on first use.
	 */
	private static void loadSfntly() throws PDFException {

		// Loading is guarded by one shared lock so concurrent first calls resolve the class only
		// once; after success later calls skip the lookup.
		synchronized (LOCK) {

			// If the class has not yet been loaded, load & save it...
			if (qsfntlyClass == null) {
				try {
					qsfntlyClass = Class.forName("com.solvalio.sfntly.QSfntly");
				} catch (ClassNotFoundException cex) {
					String message = "ERROR - Requires qsfntly.jar file in class path or build with qsfntly classes.";
					throw new PDFException(message);
				} catch (Exception ex) {
					throw new PDFException("ERROR - Finding QSFNTLY classes: " + ex.getMessage());
				}
			}
		}

	}

	public XfaFontDocument(FontRegistry fr) {

		fontProvider = fr;

		setDocumentFilter(new ContextFilter(this));
	}

	public FontRegistry getFontProvider() {
		return fontProvider;
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		
		if (str != null) {
			super.insertString(offs, str, a);
		}
	}

	private int getMaxLength() {
		// Returns -1 when the context is not a text field, which the caller treats as unlimited.
		return getProperty(XFA_CONTEXT_KEY) instanceof TextFieldWidget ? ((TextFieldWidget) getProperty(XFA_CONTEXT_KEY)).getMaxLength() : -1;
	}

	String filterInput(int offs, String str) throws BadLocationException {
		
		// With enforceLimits off, text passes unchanged and no length, width or script checks run.
		if( !enforceLimits ) {
			return str;
		}
		
		// A max length of 0 or less, or a context that is not a TextFieldWidget (-1), means no
		// length limit.
		if (getMaxLength() >= 1) {
			if (getLength() >= getMaxLength()) {
				Toolkit.getDefaultToolkit().beep();
				return null;
			} else if (getLength() + str.length() > getMaxLength()) {
				str = str.substring(0, getMaxLength() - getLength());
			}
		}

		if (getProperty(XFA_CONTEXT_KEY) instanceof TextFieldWidget) {

			StringBuffer buff = new StringBuffer(getText(0, getLength()));
			buff.insert(offs, str);

			if (((TextFieldWidget) getProperty(XFA_CONTEXT_KEY)).isAutoFontSize()) {
				((TextFieldWidget) getProperty(XFA_CONTEXT_KEY)).fitFontSize(buff.toString());
			} 

			if (((TextFieldWidget) getProperty(XFA_CONTEXT_KEY)).isFileSelect()) {
				if (((TextFieldWidget) getProperty(XFA_CONTEXT_KEY)).isMultiline()) {

					TextFieldWidget tfw = ((TextFieldWidget) getProperty(XFA_CONTEXT_KEY));
					// In the multiline case the limit is a height: the content height normally, or
					// the content width when the field is rotated by 90 or 270 degrees.
					double maxWidth = tfw.getContentBounds().getHeight();

					if (tfw.getRotation() % 180 != 0) {
						maxWidth = tfw.getContentBounds().getWidth();
					}

					AbstractTextRenderer at = new TextViewBuilder(tfw.createTextAttributes());

					String sText = buff.toString();
					// The layout engine takes XFA rich text, so plain text, or any text when the
					// editor state is off, is wrapped with the field's style before layout.
					if (!tfw.getTextField().isRichText() || !XfaConverter.looksLikeXfa(sText)) {
						sText = XfaConverter.wrapTextAsXfa(sText, tfw.buildStyleString(buff.toString()));
					}

					View v = at.createView((PDFDocumentBase) tfw.getTextField().getForm().getDocument(), sText, tfw.getBounds(),
							tfw.getContentBounds(), tfw);

					int nNumOfElements = 0;
					for (int i = 0; i < v.getViewCount(); i++) {
						nNumOfElements += v.getView(i).getViewCount();
					}
					float height = v.getMinimumSpan(View.Y_AXIS);

					// Drop trailing characters until the laid-out text fits the available height
					while (nNumOfElements > 1 && height > maxWidth && str.length() > 0) {
						Toolkit.getDefaultToolkit().beep();
						
						str = str.substring(0, str.length() - 1);
						StringBuffer buffNew = new StringBuffer(getText(0, getLength()));
						buffNew.insert(offs, str);

						sText = buffNew.toString();
						if (!tfw.getTextField().isRichText() || !XfaConverter.looksLikeXfa(sText)) {
							sText = XfaConverter.wrapTextAsXfa(sText, tfw.buildStyleString(buffNew.toString()));
						}

						v = at.createView((PDFDocumentBase) tfw.getTextField().getForm().getDocument(), sText, tfw.getBounds(),
								tfw.getContentBounds(), tfw);

						nNumOfElements = 0;
						for (int i = 0; i < v.getViewCount(); i++) {
							nNumOfElements += v.getView(i).getViewCount();
						}
						height = v.getMinimumSpan(View.Y_AXIS);
					}
				} else {
					double maxWidth = ((TextFieldWidget) getProperty(XFA_CONTEXT_KEY)).getContentBounds().getWidth();

					if (((TextFieldWidget) getProperty(XFA_CONTEXT_KEY)).getRotation() % 180 != 0) {
						maxWidth = ((TextFieldWidget) getProperty(XFA_CONTEXT_KEY)).getBounds().getHeight();
					}

					// The 0.001 tolerance keeps text that exactly fills the width, give or take
					// floating-point rounding, from being rejected.
					if (((TextFieldWidget) getProperty(XFA_CONTEXT_KEY)).getStringWidth(buff.toString()) > maxWidth + 0.001) {
						Toolkit.getDefaultToolkit().beep();
						// When the field already has content, an overflowing insert is refused
						// whole; only an insert into an empty field is truncated to fit.
						if (getLength() != 0) {
							return null;
						}

						// If length is zero, and we're adding a big string, filter the result down to something that fits.
						for (int x = str.length() - 1; x > 0; x--) {
							str = str.substring(0, x);

							if (((TextFieldWidget) getProperty(XFA_CONTEXT_KEY)).getStringWidth(str) < maxWidth) {
								break;
							}
						}

					}
				}
			}
			
			// run the value script
			str = ((WidgetComponent)((TextFieldWidget) getProperty(XFA_CONTEXT_KEY)).getComponent()).runValueScript(str, getText(0, getLength()), offs);
		}

		return str;
		
	}

	/**
	 * Our cache of loaded fonts - lazily created.
	 */
	private Map<OpenTypeFont, java.awt.Font> fontCache;
	private Map<OpenTypeFont2, java.awt.Font> rsrcFontCache;

	public java.awt.Font loadFont(OpenTypeFont ff) {

		if (fontCache == null) {
			fontCache = new HashMap<OpenTypeFont, java.awt.Font>();
		}

		if (fontCache.containsKey(ff)) {
			return fontCache.get(ff);
		}

		java.awt.Font font = null;
		InputStream istr = null;
		try {

			// An index of -1 means a standalone font file read directly; any other index selects a
			// face inside a collection, which is extracted through QSfntly into bytes that
			// createFont can read.
			if (ff.getFontIndex() == -1) {
				istr = new FileInputStream(ff.getFilePath());
			} else {
				loadSfntly();
				Object font2 = null;
				try {
					font2 = qsfntlyClass.getMethod("loadFont", String.class, Integer.class, Boolean.class).invoke(qsfntlyClass, ff.getFilePath(),
							ff.getFontIndex(), true);
				} catch (Exception ex) {
					throw new PDFException(ex.getMessage());
				}

				byte[] data = (byte[]) qsfntlyClass.getMethod("saveFontToStream", Object.class).invoke(qsfntlyClass, font2);

				istr = new ByteArrayInputStream(data);
			}

			// On any failure null is returned and nothing is cached, so the next call with the
			// same font tries loading again.
			font = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, istr);
			istr.close();

		} catch (Exception ex) {
			System.out.printf("Error loading w/createFont():  %s - %s\n  File = %s\n", ex.getClass().getSimpleName(), ex.getMessage(), ff.getFilePath());
			return null;
		}

		// Successful loads are cached per font key for the life of this document.
		fontCache.put(ff, font);

		return font;
	}

	public java.awt.Font loadResourceFont(OpenTypeFont2 or) {
		if (rsrcFontCache == null) {
			rsrcFontCache = new HashMap<OpenTypeFont2, java.awt.Font>();
		}

		if (rsrcFontCache.containsKey(or)) {
			return rsrcFontCache.get(or);
		}

		java.awt.Font font = null;
		InputStream istr = null;
		try {
			// Resource paths are resolved relative to FontEmbedder's class loader.
			istr = FontEmbedder.class.getResourceAsStream(or.getResourceName());
			font = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, istr);
			istr.close();

		} catch (Exception ex) {
			System.out.printf("Error loading JavaResource font w/createFont():  %s - %s\n  Res = %s\n", ex.getClass().getSimpleName(), ex.getMessage(),
					or.getResourceName(), or.getFaceIndex());
			return null;
		}

		rsrcFontCache.put(or, font);

		return font;
	}

	/**
	 * A "run" of the document, where the font is constant for the characters between the start & end points. This is a half-open range.
	 */
	public class FontRun {
		public int start;
		public int end;
		public FontSource font;
		public AttributeSet attributes;

		public FontRun(int s, int e, FontSource fs, AttributeSet at) {
			start = s;
			end = e;
			font = fs;
			attributes = at;
		}
	}

	private List<FontRun> runs = null;

	/**
	 * Return the run list, computing it on first use.
	 * 
	 * @return List<FontRun>
	 */
	public List<FontRun> getRuns() {

		if (runs == null) {
			computeRuns("getRunList()/on-demand");
		}

		return runs;
	}

	/**
	 * Recompute all the FontRun objects. This will go and assign fonts to them, which is a rather expensive operation.
	 */
	public void computeRuns(String sDebugTag) {

		long lSeconds = System.currentTimeMillis();
		// runs is replaced before the early returns, so an empty document or one holding only a
		// newline leaves an empty list rather than null, and getRuns does not recompute it.
		runs = new ArrayList<FontRun>();

		String docText = "";
		try {
			// Reads up to the end position, so the text includes the trailing newline that
			// getLength() omits.
			docText = getText(0, getEndPosition().getOffset());
		} catch (BadLocationException ble) {
		}
		if (docText.isEmpty() || docText.equals("\n")) {
			return;
		}

		// Select blocks, which we'll further prune into more run's later, based on font.
		List<String> words = new ArrayList<String>();
		String currWord = "";
		MutableAttributeSet currAs = null;
		final int START = 0;
		final int SPACE = 1;
		final int WORD = 2;
		int state = START;
		for (int x = 0; x < docText.length(); x++) {
			char ch = docText.charAt(x);

			// Get attribute set for the character at the current offset.
			AttributeSet thisAs = getCharacterElement(x).getAttributes();

			switch (state) {
			case START:

				// First character - start either a word or a space block
				currAs = copyFontAttributes(thisAs);
				currWord += ch;

				if (Character.isWhitespace(ch)) {
					state = SPACE;
				} else {
					state = WORD;
				}
				break;

			case WORD:

				if (Character.isWhitespace(ch)) {

					// Last format was WORD, and there was a change. Save the current word, start collecting a new space.
					words.add(currWord);
					state = SPACE;
					currWord = ch + "";
					currAs = copyFontAttributes(thisAs);

				} else if (!thisAs.containsAttributes(currAs)) {

					// Last format was WORD, and the font attributes changed. Save the current word, start collecting a new word.
					words.add(currWord);
					currWord = ch + "";
					currAs = copyFontAttributes(thisAs);

				} else {
					// Last format was WORD, and there was no change - so continue word processing.
					currWord += ch;
				}
				break;

			case SPACE:

				if (Character.isWhitespace(ch)) {

					// Last format was Space, and there's no change. Continue collecting currentWord.
					currWord += ch;

				} else {

					// Last format was Space, but there is a change. Save the current space, start collecting a new word.
					words.add(currWord);
					state = WORD;
					currWord = ch + "";
					currAs = copyFontAttributes(thisAs);
				}
				break;
			}

		}
 
		// Save any trailing word/space we may have
		if (state > START)
			words.add(currWord);

		// For each word, scan for new fonts/run breaks.
		int cdx = 0;
		int start = 0;
		FontSource lastFont = null;
		for (String word : words) {

			// Calculate the start and end on the document are for our word
			start = cdx;
			int end = cdx + word.length();
			cdx = end;

			String strippedWord = word.replace("\n", "");
			AttributeSet wordAs = getCharacterElement(start).getAttributes();

			// Blocks made only of newlines get a run with no font; lastFont is reset so the next
			// word never merges across them.
			if (strippedWord.length() == 0) {
				runs.add(new FontRun(start, end, null, wordAs));
				lastFont = null;
			} else {

				FontSource fRef = null;

				// Step 1:  Look for a font matching the word's family and style that covers all of its characters.
				String family = StyleConstants.getFontFamily(wordAs);
				boolean isItalic = StyleConstants.isItalic(wordAs);
				boolean isBold = StyleConstants.isBold(wordAs);
				Set<Character> unicodes = new HashSet<Character>();
				for (int l = 0; l < strippedWord.length(); l++) {
					unicodes.add(strippedWord.charAt(l));
				}

				fRef = fontProvider.findFont(unicodes, family, isBold, isItalic);

				if (fRef != null) {

					// See if we can die early/more efficiently.
					if (lastFont != null && lastFont.equals(fRef)) {
						FontRun tr = runs.get(runs.size() - 1);
						tr.end += word.length();
						continue;
					}

					// Found one - Save the word, and on to the next word...
					runs.add(new FontRun(start, end, fRef, wordAs));
					lastFont = fRef;
					continue;
				}

				if(FontFamilyUtil.isSubstituteFamily(family)) {
					String substitute = FontFamilyUtil.getSubstituteFamily(family);
					FontSource substituteRef = fontProvider.findFont(unicodes, substitute, isBold, isItalic);
					
					if (substituteRef != null) {

						// See if we can die early/more efficiently.
						if (lastFont != null && lastFont.equals(substituteRef)) {
							FontRun tr = runs.get(runs.size() - 1);
							tr.end += word.length();
							continue;
						}

						// Found one - Save the word, and on to the next word...
						runs.add(new FontRun(start, end, substituteRef, wordAs));
						lastFont = substituteRef;
						continue;
					}
				}
				
				// Step 2:  See if we have any fonts that might work.
				List<FontSource> lf = fontProvider.listFonts(unicodes);
				if (lf != null && lf.size() > 0) {

					FontSource listRef = null;

					// We have a list of fonts that will fully encapsulate the unicodes of the word. Look for a family/style match.
					List<String> sffl = FontSettings.getSubFontFamilyList();

					// See if we have a Family/Bold/Italic match
					for (String name : sffl) {
						if (listRef == null) {
							for (FontSource f : lf) {
								if (f.getFamilyName().equals(name) && f.isBold() == isBold && f.isItalic() == isItalic) {
									listRef = f;
									break;
								}
							}
						}
						if (listRef != null)
							break;
					}

					// See if we have a Family/Bold | Family/Italic match
					for (String name : sffl) {
						if (listRef == null) {
							for (FontSource f : lf) {
								if (f.getFamilyName().equals(name) && (f.isBold() == isBold || f.isItalic() == isItalic)) {
									listRef = f;
									break;
								}
							}
						}
						if (listRef != null)
							break;
					}

					// See if we have a Family match
					for (String name : sffl) {
						if (listRef == null) {
							for (FontSource f : lf) {
								if (f.getFamilyName().equals(name)) {
									listRef = f;
									break;
								}
							}
						}
						if (listRef != null)
							break;
					}

					// See if we have a style match
					if (listRef == null) {
						for (FontSource f : lf) {
							if (f.isBold() == isBold && f.isItalic() == isItalic) {
								listRef = f;
								break;
							}
						}
					}

					// See if we have a partial style match
					if (listRef == null) {
						for (FontSource f : lf) {
							if (f.isBold() == isBold || f.isItalic() == isItalic) {
								listRef = f;
								break;
							}
						}
					}

					// Take any/the first
					if (listRef == null) {
						for (FontSource f : lf) {
							if ((f.getLocalFont() != null && !f.getLocalFont().isSupported()))
								continue;

							listRef = f;
							break;
						}
					}

					// We found at least ONE font that would work. Take it, and then go create run's
					if (listRef != null) {

						if (listRef.isLocal() && !listRef.getLocalFont().isSupported()) {
							assert false;
						}

						// See if we can die early/more efficiently.
						if (lastFont != null && lastFont.equals(listRef)) {
							FontRun tr = runs.get(runs.size() - 1);
							tr.end += word.length();
							continue;
						}

						// Found one - Save the word, and on to the next word...
						runs.add(new FontRun(start, end, listRef, wordAs));
						lastFont = listRef;
						continue;
					}
				}

				// If we're here, no single font covers the whole word. Find a working font for each character.
				for (int c = 0; c < word.length(); c++) {

					char ch = word.charAt(c);
					FontSource charFont = null;

					// Reuse the word's font if it has the character.
					if (fRef != null && fRef.getUnicodes().contains(ch)) {
						charFont = fRef;
					} else {

						// Favor font's with matching families, too (so you don't mix arial and times new roman on accident, for example)
						List<FontSource> charFonts = fontProvider.listFontsForChar(ch);

						if (charFonts.size() > 0) {

							// FAMILY/STYLE PASSES
							// Favor font's with a family name match. Pass 1 means both style and family matched.
							for (FontSource f : charFonts) {
								String fName = f.getFamilyName();
								if (fName == null)
									continue;

								if (fName.equals(family) && f.isBold() == isBold && f.isItalic() == isItalic) {
									charFont = f;
									break;
								}
							}

							// Family name match with a partial style match
							if (charFont == null) {
								for (FontSource f : charFonts) {
									String fName = f.getFamilyName();
									if (fName == null)
										continue;

									if (fName.equals(family) && (f.isBold() == isBold || f.isItalic() == isItalic)) {
										charFont = f;
										break;
									}
								}
							}

							// FAMILY PASSES
							// Favor font's with a family name match
							if (charFont == null) {
								for (FontSource f : charFonts) {
									String fName = f.getFamilyName();
									if (fName == null)
										continue;

									if (fName.equals(family)) {
										charFont = f;
										break;
									}
								}
							}

						}

						// SUBSTITUTE FAMILIES
						// If there are fonts for this character, but we did not find a style match, loop through our preferred families list and look
						// for a family match.
						if (charFont == null && charFonts.size() > 0) {

							List<String> sffl = FontSettings.getSubFontFamilyList();

							// Look for a sub font family with the same style attributes
							if (charFont == null) {
								for (String name : sffl) {
									for (FontSource f : charFonts) {
										if (name.equals(f.getFamilyName()) && f.isBold() == isBold && f.isItalic() == isItalic) {
											charFont = f;
											break;
										}
									}
									if (charFont != null)
										break;
								}
							}

							// Look for a sub font family with a partially matching style
							if (charFont == null) {
								for (String name : sffl) {
									for (FontSource f : charFonts) {
										if (name.equals(f.getFamilyName()) && (f.isBold() == isBold || f.isItalic() == isItalic)) {
											charFont = f;
											break;
										}
									}
									if (charFont != null)
										break;
								}
							}

							// Look for a sub font family. There's a good chance this is not going to fully match styling, but at least its the
							// preferred typeface.
							if (charFont == null) {
								for (String name : sffl) {
									for (FontSource f : charFonts) {
										if (name.equals(f.getFamilyName())) {
											charFont = f;
											break;
										}
									}
									if (charFont != null)
										break;
								}

							}

							// Take any/the first
							if (charFont == null) {
								for (FontSource f : charFonts) {
									if ((f.getLocalFont() != null && !f.getLocalFont().isSupported()))
										continue;

									charFont = f;
									break;
								}
							}

						}

						// Last resort: fall back to the bundled utility font.
						if (charFont == null) {

							// Characters that no available font covers are assigned the bundled
							// utility font.
							charFont = new FontSource("/fonts/qutil.ttf", -1);

							// In dev mode, warn once per character that no font was found for it.
							if (LicenseValidator.isDevEnabled()) {

								Integer iCh = (int) ch;
								// warnedChars is static, so each character is reported at most
								// once per JVM; the set is not synchronized.
								if (!warnedChars.contains(iCh)) {
									warnedChars.add(iCh);
									if (LicenseValidator.isDebugEnabled()) {
										System.out.printf("WARNING:  selectFonts() - no font found for character U+%04X\n", (int) ch);
									}
								}
							}
						}
					}

					if (charFont.isLocal() && !charFont.getLocalFont().isSupported()) {
						assert false;
					}

					// See if we can die early/more efficiently.
					if (lastFont != null && lastFont.equals(charFont)) {
						FontRun tr = runs.get(runs.size() - 1);
						tr.end += 1;
						continue;
					}

					// Create one 1-character long run for each character we need.
					AttributeSet as = getCharacterElement(start + c).getAttributes();
					runs.add(new FontRun(start + c, start + c + 1, charFont, as));
					lastFont = charFont;
				}
			}
		}

		if (LicenseValidator.isDevEnabled()) {
			FontUtils.printElapsedIfOver(lSeconds, "selectFonts() - " + sDebugTag, 100);
		}

	}

	public TextRunView createRunView(TextRange r) {

		AttributeSet as = getCharacterElement(r.getStartOffset()).getAttributes();
		return new TextRunView(this, r, as);

	}

	/**
	 * Get the run font of a text range: the one the range caches from createRunView.
	 */
	public TextRunView getRunFont(TextRange r) {
		return (TextRunView) r.getFont();
	}

	void printRuns() {

		if (runs.size() == 0) {
			return;
		}

		System.out.println("DocFontRun List");
		System.out.println(  "---------------");

		for (FontRun run : runs) {

			// Get substring range for this font run
			String runText = null;
			try {
				runText = getText(run.start, run.end - run.start);
				System.out.printf("     [%3d,%3d] '%s' :  (%s)\n", run.start, run.end, XfaConverter.escapeControlChars(runText),  XfaConverter.describeAttributes(
						copyFontAttributes(run.attributes)));

				if (run.font == null)
					System.out.printf("                             --> No Font\n");
				else
					System.out.printf("                             --> %s (%s)\n", run.font.getFontName(), run.font.getSourceType());
			} catch (BadLocationException ble) {
				assert (false);
			}
		}

	}

	/**
	 * Debug method
	 */
	void printFontMap() {

		//
		// Print a font/unicode map
		//

		if (runs.size() == 0) {
			return;
		}

		System.out.println("Display Font Map");
		System.out.println("----------------");

		Map<FontSource, EmbeddedFontInfo> fontMap = new HashMap<FontSource, EmbeddedFontInfo>();

		for (FontRun run : runs) {

			if (run.font == null)
				continue;

			// Get substring range for this font run
			String runText = null;
			try {
				runText = getText(run.start, run.end - run.start);
			} catch (BadLocationException e1) {
				break;
			}

			EmbeddedFontInfo efi = null;
			boolean newEfi = false;

			if (fontMap.containsKey(run.font)) {
				efi = fontMap.get(run.font);
			} else {
				efi = new EmbeddedFontInfo();
				efi.chars = new HashSet<Integer>();
				efi.resource = run.font.getDocFont();
				newEfi = true;
			}

			for (int i = 0; i < runText.length(); i++) {
				char ch = runText.charAt(i);
				if (ch == '\n')
					continue;
				efi.chars.add((int) ch);
			}

			if (newEfi && efi.chars.size() > 0) {
				fontMap.put(run.font, efi);
			}
		}

		StringBuilder sb1 = new StringBuilder(" ");
		StringBuilder sb2 = new StringBuilder(" ");
		List<FontSource> list = new ArrayList<FontSource>();

		for (int i = 0; i < getLength(); i++) {

			String ds = null;
			try {
				ds = getText(i, 1);
			} catch (BadLocationException e) {
				assert (false);
			}

			char ch = ds.charAt(0);
			sb1.append(" ");

			if (ch < 33) {
				sb1.append((char) (ch + 0x2400));
			} else {
				sb1.append(ch);
			}

			int idx = -1;
			for (FontRun run : runs) {
				if (run.font == null)
					continue;

				if (i >= run.start && i < run.end) {

					if (!list.contains(run.font))
						list.add(run.font);

					idx = list.indexOf(run.font);
					break;
				}
			}

			sb2.append(" ");
			if (idx == -1) {
				if (ch == '\n') {
					sb2.append("*");
				} else {
					sb2.append("X");
				}
			} else {
				sb2.append(Integer.toString(idx, 16));
			}

			if (ch == '\n') {
				System.out.printf("%s\n", sb1.toString());
				System.out.printf("%s\n\n", sb2.toString());
				sb1 = new StringBuilder(" ");
				sb2 = new StringBuilder(" ");
			}

		}

		if (sb1.length() > 1) {
			System.out.printf("%s\n", sb1.toString());
			System.out.printf("%s\n\n", sb2.toString());
		}

		for (int i = 0; i < list.size(); i++) {
			FontSource font = list.get(i);
			if (font == null) {
				assert (false);
			}

			if (font.isLocal()) {

				OpenTypeFont otf = font.getLocalFont();
				System.out.printf("  %2x. Loc:  %s\n", i, otf.getFullName());

			} else if (font.isStandard14()) {

				StandardFont f2 = font.getStd14Font();
				System.out.printf("  %2x. Std:  %s\n", i, f2.getStandardName());

			} else if (font.isDocument()) {

				PdfFontResource pdfFont = font.getDocFont();
				try {
					System.out.printf("  %2x. DOC:  %s  [%d,%d]\n", i, pdfFont.getBaseFontName(), pdfFont.getDescriptor().getEngine().getCharSet().getBounds(), pdfFont
							.getDescriptor().getAscent());
				} catch (PDFException e) {
					System.out.printf("  %2x. DOC:  {{PDFException calling FontResource.getBaseName()}}\n", i);
					e.printStackTrace();
				}
			}

			// Lookup in efi structure
			EmbeddedFontInfo efi = fontMap.get(font);

			System.out.printf("         ");
			if (efi == null)
				System.out.println("*NONE*");
			else
				FontUtils.printUnicodeSet(efi.chars, true);
		}

		System.out.println();

	}

	class EmbeddedFontInfo {
		public PdfFontResource resource;
		public Set<Integer> chars;
	}

	/**
	 * Copies only font attributes, excluding foreground and background colour, so colour changes
	 * never split runs or affect font matching.
	 */
	private MutableAttributeSet copyFontAttributes(AttributeSet setA) {
		MutableAttributeSet result = new SimpleAttributeSet();

		Enumeration<?> e = setA.getAttributeNames();
		while (e.hasMoreElements()) {
			Object name = e.nextElement();
			Object value = setA.getAttribute(name);

			if (name instanceof AttributeSet.FontAttribute && name != StyleConstants.CharacterConstants.Foreground
					&& name != StyleConstants.CharacterConstants.Background) {
				result.addAttribute(name, value);
			}
		}
		return result;
	}

	private Map<FontSource, EmbeddedFontInfo> embeddedFonts = null;

	/**
	 * Groups characters by font across all runs and embeds each non-document font once with
	 * exactly those characters; newline-only sets are never added.
	 */
	private void buildEmbeddedFonts(FontEmbedder embedder) {

		embeddedFonts = new HashMap<FontSource, EmbeddedFontInfo>();

		for (FontRun run : runs) {

			if (run.font == null)
				continue;

			// Get substring range for this font run
			String textOfFontRun = null;
			try {
				textOfFontRun = getText(run.start, run.end - run.start);
			} catch (BadLocationException e1) {
				break;
			}

			EmbeddedFontInfo efi = null;
			boolean isNewEfi = false;

			if (embeddedFonts.containsKey(run.font)) {
				efi = embeddedFonts.get(run.font);
			} else {
				efi = new EmbeddedFontInfo();
				efi.chars = new HashSet<Integer>();
				efi.resource = run.font.getDocFont();
				isNewEfi = true;
			}

			for (int i = 0; i < textOfFontRun.length(); i++) {
				char ch = textOfFontRun.charAt(i);
				if (ch == '\n')
					continue;
				efi.chars.add((int) ch);
			}

			if (isNewEfi && efi.chars.size() > 0) {
				embeddedFonts.put(run.font, efi);
			}
		}

		// Create actual PDF font objects in the document
		for (FontSource fr : embeddedFonts.keySet()) {
			EmbeddedFontInfo efi = embeddedFonts.get(fr);

			Set<Character> secharSet = new HashSet<Character>();
			for (int ch : efi.chars) {
				secharSet.add((char) ch);
			}

			// Fonts that already have a document resource are reused and not embedded again.
			if (efi.resource != null)
				continue;

			if (fr.isLocal()) {

				OpenTypeFont otf = fr.getLocalFont();

				AppearanceState as = new AppearanceState();
				as.setLabel(FontEmbedder.charSetString(secharSet));
				as.setLevel(AppearanceState.LEVEL_HIGH);
				as.setActive(true);
				as.setVisible(false);

				// Mark as inactive & locked
				if (otf.isLoaded()) {
					as.setActive(false);
					as.setLocked(true);
				}

				try {

					efi.resource = embedder.embedFont(otf.getFilePath(), otf.getFontIndex(), as, secharSet);

					if (efi.resource == null && LicenseValidator.isDebugEnabled()) {
						System.out.printf("ERROR - Creating embedded font for %s\n", otf.getFilePath());
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} else if (fr.isApplication()) {

				AppearanceState as = new AppearanceState();
				as.setLabel(FontEmbedder.charSetString(secharSet));
				as.setLevel(AppearanceState.LEVEL_HIGH);
				as.setActive(true);
				as.setVisible(false);

				// Mark substitute fonts as inactive & locked
				if (fr.isSubstitute()) {
					as.setActive(false);
					as.setLocked(true);
				}

				try {

					efi.resource = embedder.embedFontFromResource(fr.getAppName(), fr.getAppIndex(), as, null);

					if (efi.resource == null && LicenseValidator.isDebugEnabled()) {
						System.out.printf("ERROR - Creating embedded font for %s\n", fr.getAppName());
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} else if (fr.isStandard14()) {

				StandardFont sf = fr.getStd14Font();

				int stdIndex = FontEmbedder.standardFontIndex(sf.getBaseFontName());
				String secharString = FontEmbedder.charSetString(secharSet);

				try {

					efi.resource = embedder.getStandardFont(stdIndex, secharString);

				} catch (Exception ex) {
					LicenseValidator.logThrowable(ex);
				}

			}
		}
	}

	void printSaveMap() {

		//
		// Print a font/unicode map
		//

		System.out.println("Font Save Map");
		System.out.println("-------------");

		for (FontSource fr : embeddedFonts.keySet()) {

			EmbeddedFontInfo efi = embeddedFonts.get(fr);

			if (fr.isLocal()) {

				OpenTypeFont otf = fr.getLocalFont();
				System.out.printf("  Loc:  %-30s", otf.getFamilyName());

			} else if (fr.isStandard14()) {

				StandardFont f2 = fr.getStd14Font();
				System.out.printf("  Std:  %-30s", f2.getStandardName());

			} else if (fr.isDocument()) {

				PdfFontResource pdfFont = fr.getDocFont();
				try {
					System.out.printf("  DOC:  %-30s", pdfFont.getBaseFontName());
				} catch (PDFException e) {
					// skip the name
				}
			}

			try {
				System.out.printf(" =  %s w/", efi.resource.getBaseFontName());
			} catch (PDFException e) {
				// skip the name
			}
			FontUtils.printUnicodeSet(efi.chars, true);
		}
	}

	/**
	 * Document fonts are returned directly; the embedded-font map is built once on first use and
	 * is not rebuilt if runs change later.
	 */
	public PdfFontResource getFontResource(FontSource fRef, FontEmbedder embedder) {

		if (fRef.isDocument()) {
			return fRef.getDocFont();
		}

		if (embeddedFonts == null) {
			buildEmbeddedFonts(embedder);
		}

		// efi is null for a font that appears in no run or whose runs hold only newlines, so fRef
		// must come from the current runs.
		EmbeddedFontInfo efi = embeddedFonts.get(fRef);
		if (efi.resource == null) {
			System.out.printf("XfaRtDocument.getFontResource() - fRef = '%s', returning NULL\n", fRef.getFontName());
		}

		return efi.resource;
	}

	public String getDefaultValign() {
		return VALIGN_TOP;
	}

	public AnnotationShape getXfaContext() {
		return (AnnotationShape) getProperty(XFA_CONTEXT_KEY);
	}
	
	public void setXfaContext( AnnotationShape ashape ) {
		putProperty(XFA_CONTEXT_KEY, ashape);
	}

	private class ContextFilter extends DocumentFilter {

		private XfaFontDocument xfaDoc = null;

		/**
		 * The filter keeps the document reference because it works on the document's content
		 * directly, bypassing the FilterBypass.
		 */
		public ContextFilter(XfaFontDocument xfaRtDocument) {
			xfaDoc = xfaRtDocument;
		}

		@Override
		public void remove(DocumentFilter.FilterBypass fb, int offset, int length) throws BadLocationException {
			removeRange(offset, length);
		}

		@Override
		public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String string, AttributeSet attr) throws BadLocationException {
			// A replace is a removal followed by a filtered insert; if the insert is rejected, the
			// removal still stands.
			removeRange(offset, length);
			insertText(offset, string, attr);
		}

		@Override
		public void insertString(DocumentFilter.FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
			insertText(offset, string, attr);
		}

		void removeRange(int offs, int len) throws BadLocationException {

			if (len <= 0) {
				return;
			}

			// The end position includes the document's implicit trailing newline, so a range may
			// reach one past getLength(); a negative offset or a range past that end throws before
			// any event is created.
			if (offs < 0 || (offs + len) > getEndPosition().getOffset()) {
				throw new BadLocationException("Invalid remove", offs + len);
			}

			DefaultDocumentEvent chng = new DefaultDocumentEvent(offs, len, DocumentEvent.EventType.REMOVE);

			// determine what attributes we need
			Element e = xfaDoc.getDefaultRootElement();
			while (!e.isLeaf()) {
				int index = e.getElementIndex(offs);
				e = e.getElement(index);
			}
			AttributeSet attr = e.getAttributes();
			// The leaf at the removal offset is sampled before the content changes, because after
			// removal that element may no longer exist at this offset.
			boolean isComposedTextElement = (attr != null && attr.isDefined(StyleConstants.ComposedTextAttribute));

			// removeUpdate must run while the removed text is still in the content so the element
			// structure can be adjusted; postRemoveUpdate runs after the content removal, and
			// listeners are notified only after chng.end().
			removeUpdate(chng);

			UndoableEdit u = xfaDoc.getContent().remove(offs, len);
			if (u != null) {
				chng.addEdit(u);
			}
			postRemoveUpdate(chng);
			chng.end();
			fireRemoveUpdate(chng);
			// Mark this model as changed.
			if (u != null && !isComposedTextElement) {
				fireUndoableEditUpdate(new UndoableEditEvent(this, chng));
			}
		}

		private void insertText(int offs, String str, AttributeSet a) throws BadLocationException {

			if (str == null || str.length() == 0) {
				return;
			}

			AbstractDocument.Content c = xfaDoc.getContent();

			// insertString on the document routes through this filter, so both insertString paths
			// call filterInput; filterInput may shorten the text or return null, and null or empty
			// inserts nothing and fires no events.
			str = filterInput(offs, str);

			if (str != null && str.length() != 0) {

				// The content is changed before the event is built and insertUpdate applies
				// attributes, because insertUpdate reads the newly inserted characters from the
				// content.
				UndoableEdit u = c.insertString(offs, str);
				DefaultDocumentEvent e = new DefaultDocumentEvent(offs, str.length(), DocumentEvent.EventType.INSERT);

				if (u != null) {
					e.addEdit(u);
				}

				insertUpdate(e, a);
				e.end();
				fireInsertUpdate(e);

				// Mark this model as changed.
				if ((u != null) && (a == null || !a.isDefined(StyleConstants.ComposedTextAttribute))) {
					fireUndoableEditUpdate(new UndoableEditEvent(this, e));
				}
			}
		}
	}

	public void setEnforceLimits(boolean enforceLimits) {
		this.enforceLimits = enforceLimits;
	}

}
