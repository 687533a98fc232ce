/*
 * Converts laid-out pages to PDF through a fixed order of passes over one page list. The first
 * pass records positions in a shared PageBuffer and can build bookmarks. An optional pass collects
 * glyphs and embeds fonts, and then the drawing pass visits and paints each page. Queued draw
 * items are drawn last, with the positions gathered earlier, and a final pass adds annotations.
 * Every pass recomputes page numbers the same way. resolveFonts gives each glyph mapping an
 * encoding from its own font file or from the configured fallback font.
 */
package com.solvalio.layout2;

import com.solvalio.font2.FontResolver;
import com.solvalio.font2.NestedIterator;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.layout.Element2;
import com.solvalio.layout.SectionContainer;
import com.solvalio.office.OfficeConvertOptions;
import com.solvalio.office.OfficeException;
import com.solvalio.office.WordConvertOptions;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.AnnotationFactory;
import com.solvalio.pdf.font2.OpenTypeFont;
import com.solvalio.pdf.font3.AppearanceState;
import com.solvalio.pdf.font3.FontEmbedder;
import com.solvalio.pdf.font3.PdfFontResource;
import com.solvalio.util.LicenseValidator;

import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs layout and drawing code for an input document.
 */
public class WordConverter {

	/**
	 * Lays out <code>frame</code> and draws its pages into <code>pages</code>.
	 */
	public static void convert(SectionContainer frame, ProcessDocument pages, WordConvertOptions wco) throws PDFException, OfficeException {
		// Layout runs once. Every later pass works on this page list, and its size becomes the
		// buffer's page count.
		PageFlow flow = new PageFlow(frame, pages);
		List<Page> documentPages = flow.layout().getPages();

		PageBuffer buffer = new PageBuffer(documentPages.size());
		PositionVisitor pv = new PositionVisitor(buffer);

		// Create bookmarks if requested
		BookmarkBuilder builder = null;
		// builder stays null when bookmarks are not requested, and the per-page check below relies
		// on that.
		if (wco.createBookmarksForHeadings()) {
			Bookmark root = pages.createOutlines();
			builder = new BookmarkBuilder(root);
		}

		// Track page numbering across section breaks
		Element2 previousSection = null;
		// Numbering continues from page to page. It restarts only when the outer section object
		// changes (compared by identity) and that section declares a start number.
		int currentPageNumber = 1;

		for (Page document : documentPages) {
			Element2 nextSection = document.getOuterSection();
			if (nextSection != previousSection) {
				previousSection = nextSection;

				if (previousSection.hasPageNumberStart()) {
					currentPageNumber = previousSection.getPageNumberStart();
					// An EVEN_PAGE break raises an odd start by one, and an ODD_PAGE break raises
					// an even start. For example, start 3 with EVEN_PAGE gives 4, and start 4 with
					// ODD_PAGE gives 5.
					if (previousSection.getSectionBreak() == Element2.SectionBreak.EVEN_PAGE
							&& ((currentPageNumber & 1) == 1)) {
						currentPageNumber += 1;
					} else if (previousSection.getSectionBreak() == Element2.SectionBreak.ODD_PAGE
							&& ((currentPageNumber & 1) == 0)) {
						currentPageNumber += 1;
					}
				}
			}

			PdfPage p = document.getRenderer();
			buffer.setPage(p);
			// Post-increment: this page gets the current number and the next page gets one more.
			buffer.setPageNumber(currentPageNumber++);
			NestedIterator nit = new NestedIterator(document);

			// Every nested element is visited with PositionVisitor, which holds the buffer.
			// flushDrawItems later passes the buffer's registered entries to each drawable.
			while (nit.hasNext()) {
				nit.next().accept(pv);
			}

			if (builder != null) {
				builder.setPage(p);
				// Bookmarks come only from the page's rows, after the builder is pointed at this
				// page.
				for (RowBox row : document.getLines()) {
					nit = new NestedIterator(row);
					while (nit.hasNext()) {
						nit.next().accept(builder);
					}
				}
			}
		}

		// Runs before the drawing pass, so pages are painted after FontSubstituter has visited
		// them.
		if (wco.getEmbedFonts()) {
			embedFonts(documentPages, frame.getFrame(), wco, buffer);
		}

		// Write out text and images with fonts.
		BlockVisitor visitor = new BlockVisitor(buffer);

		// The counter ended past the last page in the first pass, so it is reset and recomputed
		// with the same section rules.
		previousSection = null;
		currentPageNumber = 1;
		for (Page document : documentPages) {
			PdfPage p = document.getRenderer();
			buffer.setPage(p);

			Element2 nextSection = document.getOuterSection();
			if (nextSection != previousSection) {
				previousSection = nextSection;

				if (previousSection.hasPageNumberStart()) {
					currentPageNumber = previousSection.getPageNumberStart();
					if (previousSection.getSectionBreak() == Element2.SectionBreak.EVEN_PAGE
							&& ((currentPageNumber & 1) == 1)) {
						currentPageNumber += 1;
					} else if (previousSection.getSectionBreak() == Element2.SectionBreak.ODD_PAGE
							&& ((currentPageNumber & 1) == 0)) {
						currentPageNumber += 1;
					}
				}
			}

			buffer.setPageNumber(currentPageNumber);

			NestedIterator nit = new NestedIterator(document);
			while (nit.hasNext()) {
				nit.next().accept(visitor);
			}

			Graphics2D g2 = document.getRenderer().createGraphics();
			try {
				document.paint(g2);
				// The number advances only after the page paints, so the error message names the
				// page that failed.
				currentPageNumber++;
			} catch (OfficeException oe) {
				throw new LayoutException("Error drawing page " + currentPageNumber, oe);
			}
		}

		// Queued items are drawn only after every page has been processed, so entries registered
		// on any page, including later ones, are available to each drawable.
		buffer.flushDrawItems();
		
		// Annotations are created in a final pass over the pages.
		ContextVisitor cv = new ContextVisitor(new AnnotationFactory(pages));

		for (Page document : documentPages) {
			// targetPage is set before each visit, so annotations go to the page being visited.
			cv.targetPage = document.getRenderer();
			try {
				document.accept(cv);
			} catch (OfficeException e) {
				// The failure is wrapped and handed to LicenseValidator.rethrowIfDev instead of
				// being propagated as a checked exception. When that call returns, the next page
				// is processed.
				LicenseValidator.rethrowIfDev(new RuntimeException(e));
			}
		}
	}

	/** Create the font mapping for the document. */
	private static void embedFonts(List<Page> docPages, FontResolver frame, WordConvertOptions wco, PageBuffer buffer) throws PDFException {
		// Repeats the page walk of the drawing pass, including buffer setup and numbering, and
		// then collects glyphs. Fonts are embedded once for the whole document, and then the pages
		// are rewritten.
		try {
		
			FontEmbedder embedder = null;
	
			HashMap<String, CharMapping> glyphMaps = new HashMap<String, CharMapping>();
	
			BlockVisitor visitor;
			
			Element2 previousSection = null;
			int currentPageNumber = 1;
			visitor = new BlockVisitor(buffer);
	
			for (Page document : docPages) {
				PdfPage p = document.getRenderer();
				
				// One embedder, created from the first page's renderer, serves all fonts.
				if (embedder == null) {
					embedder = ImagePlacer.createFontEmbedder(p);
				}
	
				buffer.setPage(p);
				
				Element2 nextSection = document.getOuterSection();
				if (nextSection != previousSection) {
					previousSection = nextSection;
	
					if (previousSection.hasPageNumberStart()) {
						currentPageNumber = previousSection.getPageNumberStart();
						if (previousSection.getSectionBreak() == Element2.SectionBreak.EVEN_PAGE
								&& ((currentPageNumber & 1) == 1)) {
							currentPageNumber += 1;
						} else if (previousSection.getSectionBreak() == Element2.SectionBreak.ODD_PAGE
								&& ((currentPageNumber & 1) == 0)) {
							currentPageNumber += 1;
						}
					}
				}
	
				buffer.setPageNumber(currentPageNumber);
				
				NestedIterator nit = new NestedIterator(document);
	
				while (nit.hasNext()) {
					nit.next().accept(visitor);
				}
	
				// This collects the different glyphs
				GlyphCollector gc = new GlyphCollector(glyphMaps);
				// glyphMaps is shared across pages, so glyphs from every page collect into one
				// mapping per key.
				document.accept(gc);
	
				currentPageNumber++;
	
			}

			// Embed the fonts, using the fallback font where the original one can't be used
			resolveFonts(glyphMaps, embedder, frame, wco);
	
			// Now we can substitute the glyphs on the document pages with the 
			// newly embedded fonts
			for (Page document : docPages) {
				// Substitution runs only after resolveFonts has set the encodings on the mappings.
				document.accept(new FontSubstituter(glyphMaps));
			}
		} catch (OfficeException e) {
			// OfficeExceptions raised while visiting become PDFException, the only checked
			// exception this method declares.
			throw new PDFException(e.getMessage(), e);
		}
	}

	public static void resolveFonts(Map<String, CharMapping> glyphMaps, FontEmbedder embedder, 
			FontResolver frame, OfficeConvertOptions oob) throws PDFException {
				
		// Builds a table from font name to the font file names in the font cache. For example, two
		// entries named A with files a1 and a2 give A mapped to {a1, a2}. The table is used only
		// to name fonts in messages, looked up by glyph key.
		Map<String, FontContext> fontCache = frame.getFontCache();
		
		// Dictionary will contain a list of font files for each font name used in the document
		Map<String, Set<String>> useFonts = new HashMap<String, Set<String>>();

		for (FontContext fc : fontCache.values()) {
			
			Set<String> fileSet = useFonts.get(fc.getFontName());
			if(fileSet == null){
				fileSet = new HashSet<String>();
				useFonts.put(fc.getFontName(), fileSet);
			}

			fileSet.add(fc.getFontFile().name);
		}

		// Each mapping is handled on its own, and null mappings are skipped.
		for (String glyphKey : glyphMaps.keySet()) {
			CharMapping mapping = glyphMaps.get(glyphKey);
			
			if (mapping == null) {
				continue;
			}

			AppearanceState as = new AppearanceState();

			as.setLevel(AppearanceState.LEVEL_MEDIUM);
			// The encoding is chosen from the text the mapping's glyphs stand for, with duplicates
			// removed by the HashSet.
			as.setLabel(FontEmbedder.chooseEncodingByName(new HashSet<String>(mapping.getPages().values())));
			as.setEnabled(false);
			
			String file = null;
			// -1 is the index passed when no outline font supplies one.
			int fontIndex = -1;

			OpenTypeFont fontFile = mapping.getFont();
			// Test if an outline font is part of the mapping
			if (fontFile != null) {
				file = fontFile.getFilePath();
				fontIndex = fontFile.getFontIndex();
			} else {
				// Test if a font resource like F1 is part of the mapping
				if (glyphKey.toLowerCase().charAt(0) == 'f') {
					// The key starts with f or F, and its characters from index 2 on are taken as
					// the file; for example, "F1abc" gives "abc". Any other key leaves file null.
					file = glyphKey.substring(2);
					fontIndex = -1;
				}
			}
			
			// Stays false after every failed route, so the fallback below is tried.
			boolean embedded = false;

			try {
				if (file != null) {
					try {

						Set<Integer> supportedChars = embedder.getSupportedChars(file, fontIndex, mapping.getPages());
						// A font that supports none of the needed characters is not embedded. A
						// message is printed and control falls through to the fallback.
						if (supportedChars.isEmpty()) {
							String message = "Error embedding font(s): ";
							Set<String> fontRef = useFonts.get(glyphKey);
							if (fontRef != null && !fontRef.isEmpty()) {
								if (fontRef.size() != 1) {
									String[] refArray = fontRef.toArray(new String[0]);

									message = message + " ";
									for (int i = 0; i < refArray.length; i++) {
										message = message + refArray[i];
										if (i < refArray.length - 1) {
											message = message + ", ";
										}
									}
								} else {
									message = message + " " + fontRef.toArray()[0] + " ";
								}
							} else {
								message = message + "unknown font ";
							}

							if(fontFile == null){
								// With no outline font in the mapping, the fallback font is read
								// only to name it in the message. Otherwise the mapping's own font
								// name is used.
								fontFile = new OpenTypeFont(oob.getFallbackFontPath(), -1);
								try {
									fontFile.readFontTables();
								} catch (Exception pe2) {
									LicenseValidator.rethrowIfDev(new RuntimeException(pe2));
								}
							}
							
							String usedFont = file;
							if(fontFile != null){
								usedFont = fontFile.getFullName();
							}
							message = message + " using " + usedFont;

							System.out.println(message + "\n" + "Font doesn't support any of the needed characters.");
							
						} else {
							PdfFontResource enc = embedder.embedFont(file, fontIndex, as, mapping.getPages());
							mapping.setEncoding(enc);

							embedded = true;
						}
						
					} catch (Exception e) {
						// A failure while embedding the mapping's own font is reported the same
						// way and also falls through to the fallback.
						String message = "Error embedding font(s): ";
						Set<String> fontRef = useFonts.get(glyphKey);
						if (fontRef != null && !fontRef.isEmpty()) {
							if (fontRef.size() != 1) {
								String[] refArray = fontRef.toArray(new String[0]);

								message = message + " ";
								for (int i = 0; i < refArray.length; i++) {
									message = message + refArray[i];
									if (i < refArray.length - 1) {
										message = message + ", ";
									}
								}
							} else {
								message = message + " " + fontRef.toArray()[0] + " ";
							}
						} else {
							message = message + "unknown font ";
						}

						if(fontFile == null){
							fontFile = new OpenTypeFont(oob.getFallbackFontPath(), -1);
							try {
								fontFile.readFontTables();
							} catch (Exception pe2) {
								LicenseValidator.rethrowIfDev(new RuntimeException(pe2));
							}
						}
						
						String usedFont = file;
						if(fontFile != null){
							usedFont = fontFile.getFullName();
						}
						message = message + " using " + usedFont;

						System.out.println(message + "\n" + e.getMessage());
					}
				} else {
					// With no file, the key itself names the font in the errors below.
					file = glyphKey;
				}

				// When neither route set an encoding, the fallback font is used. A null or empty
				// fallback path makes this mapping fail with an exception.
				if (!embedded) {
					// Get the fallback font
					if (oob.getFallbackFontPath() != null && oob.getFallbackFontPath().length() > 0) {
						LicenseValidator.debugPrint("trying fallback font");

						// A negative limit skips the missing-character check.
						if (oob.getMaxUndefinedGlyphCountAllowed() >= 0) {
							Set<Integer> supportedChars = null;
							try {
								// A failure to read the fallback font here is thrown at once, with
								// the affected font names.
								supportedChars = embedder.getSupportedChars(oob.getFallbackFontPath(), -1, mapping.getPages());
							} catch (PDFException pe) {

								String message = "Error: Fallback font " + oob.getFallbackFontPath() + " could not be used to replace ";
								Set<String> fontRef = useFonts.get(glyphKey);
								if (fontRef != null && !fontRef.isEmpty()) {
									if (fontRef.size() != 1) {
										String[] refArray = fontRef.toArray(new String[0]);

										message = message + "fonts ";
										for (int i = 0; i < refArray.length; i++) {
											message = message + refArray[i];
											if (i < refArray.length - 1) {
												message = message + ", ";
											}
										}
									} else {
										message = message + "font " + fontRef.toArray()[0] + " ";
									}
								} else {
									message = message + "unknown font ";
								}

								throw new PDFException(message, pe);
							}
							
							// Mapping size minus supported count. With 120 entries and 110
							// supported, 10 are missing, and a limit of 5 stops the conversion
							// with an exception.
							int missingCount = mapping.getPages().size() - supportedChars.size();
								
							if (missingCount > oob.getMaxUndefinedGlyphCountAllowed()) {
								
								OpenTypeFont fallbackFile = new OpenTypeFont(oob.getFallbackFontPath(), -1);
								try {
									fallbackFile.readFontTables();
								} catch (Exception pe2) {
									LicenseValidator.rethrowIfDev(new RuntimeException(pe2));
								}
								
								String message = "Fallback font " + fallbackFile.getFullName() + " could not be used to replace ";
								Set<String> fontRef = useFonts.get(glyphKey);
								if (fontRef != null && !fontRef.isEmpty()) {
									if (fontRef.size() != 1) {
										String[] refArray = fontRef.toArray(new String[0]);

										message = message + "fonts ";
										for (int i = 0; i < refArray.length; i++) {
											message = message + refArray[i];
											if (i < refArray.length - 1) {
												message = message + ", ";
											}
										}
									} else {
										message = message + "font " + fontRef.toArray()[0] + " ";
									}
								} else {
									message = message + "unknown font ";
								}

								message += "as it misses too many characters (allowed: " + oob.getMaxUndefinedGlyphCountAllowed() + " missing: " + missingCount + ")";
								throw new PDFException(message);
							}
						}

						try {
							// The fallback is embedded with the same appearance state. Its full
							// name is read only for the debug message.
							PdfFontResource enc = embedder.embedFont(oob.getFallbackFontPath(), -1, as, mapping.getPages());

							String fontName = oob.getFallbackFontPath();
							OpenTypeFont fallbackFile = new OpenTypeFont(oob.getFallbackFontPath(), -1);
							try {
								fallbackFile.readFontTables();
								fontName = fallbackFile.getFullName();
							} catch (Exception pe2) {
								LicenseValidator.rethrowIfDev(new RuntimeException(pe2));
							}

							String message = "Fallback font " + fontName + " used to replace ";
							Set<String> fontRef = useFonts.get(glyphKey);
							if (fontRef != null && !fontRef.isEmpty()) {
								if (fontRef.size() != 1) {
									String[] refArray = fontRef.toArray(new String[0]);

									message = message + "fonts ";
									for (int i = 0; i < refArray.length; i++) {
										message = message + refArray[i];
										if (i < refArray.length - 1) {
											message = message + ", ";
										}
									}
								} else {
									message = message + "font " + fontRef.toArray()[0] + " ";
								}
							} else {
								message = message + "unknown font ";
							}

							LicenseValidator.debugPrint(message);

							mapping.setEncoding(enc);

							embedded = true;
						
						} catch (Exception e) {

							// A failure to embed the fallback ends this mapping with an exception.
							String fontName = oob.getFallbackFontPath();
							OpenTypeFont fallbackFile = new OpenTypeFont(oob.getFallbackFontPath(), -1);
							try {
								fallbackFile.readFontTables();
								fontName = fallbackFile.getFullName();
							} catch (Exception pe2) {
								LicenseValidator.rethrowIfDev(new RuntimeException(pe2));
							}
							
							String message = "Error: Fallback font " + fontName + " could not be used to replace ";
							Set<String> fontRef = useFonts.get(glyphKey);
							if (fontRef != null && !fontRef.isEmpty()) {
								if (fontRef.size() != 1) {
									String[] refArray = fontRef.toArray(new String[0]);

									message = message + "fonts ";
									for (int i = 0; i < refArray.length; i++) {
										message = message + refArray[i];
										if (i < refArray.length - 1) {
											message = message + ", ";
										}
									}
								} else {
									message = message + "font " + fontRef.toArray()[0] + " ";
								}
							} else {
								message = message + "unknown font ";
							}

							throw new PDFException(message, e);
						}

					} else {
						throw new PDFException("Fallback font not specified - no font for: " + file);
					}
				}

				// Final guard: a mapping still without an encoding here fails the conversion.
				if (!embedded) {
					throw new PDFException("Can't find font to embed");
				}

			} catch (Exception e) {	
				// Every exception from the steps above, including those thrown on purpose, is
				// wrapped again with the file name and the inner message, so messages nest.
				throw new PDFException("ERROR Embedding font for " + file + "\n" + e.getMessage(), e);
			}
		}

	}

}
