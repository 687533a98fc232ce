/*
 * Describes where a font comes from: a font resource already in the PDF, one of the standard 14
 * fonts, a local font file, or an application-loaded family name and index. Each constructor sets
 * one of these, and every query branches on which one is set. Name, style, alias and metrics
 * queries delegate to that source. getUnicodes works out which Unicode code points the font can
 * show and caches the answer for the life of the instance. The static resolve turns a non-document
 * source into one backed by a font resource that the page's FontEmbedder creates or loads.
 */
package com.solvalio.pdf.font3;

import com.solvalio.font3.FontDescriptor;
import com.solvalio.font3.FontResources2;
import com.solvalio.font3.StandardFont;
import com.solvalio.font3.ToUnicodeCMap;
import com.solvalio.font.embed.ByteDecoder;
import com.solvalio.font.embed.CharEncoding;
import com.solvalio.font.embed.GlyphNames;
import com.solvalio.font.embed.ZapfDingbatsEncoding;
import com.solvalio.font.desc.FontProgram;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font2.CmapRanges;
import com.solvalio.pdf.font2.EmbeddedFontMetrics;
import com.solvalio.pdf.font2.LocalFontMetrics;
import com.solvalio.pdf.font2.OpenTypeFont;
import com.solvalio.pdf.font2.OpenTypeFont2;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.io.FontFamilyUtil;
import com.solvalio.util.LicenseValidator;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.geom.AffineTransform;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class FontSource {
	/**
	 * Each constructor sets only one of these sources (appName together with appIndex); the rest
	 * keep their null or -1 defaults, and the queries below test them in turn.
	 */
	private PdfFontResource docFont = null;
	private StandardFont std14Font = null;
	private OpenTypeFont localFont = null;
	private String appName = null;
	private int appIndex = -1;
	
	/**
	 * Returned by getSourceType; SOURCE_STD14 and SOURCE_LOCAL are also the keys getUnicodes
	 * passes to FontRegistry.findGlobalProvider for fallback lookups.
	 */
	public static final String SOURCE_DOC = "DOC";
	public static final String SOURCE_STD14 = "Std14";
	public static final String SOURCE_LOCAL = "Local";
	public static final String SOURCE_JRES = "JRes";
	
	/**
	 * Need a font that will be found in the document
	 * @param resFont
	 */
	public FontSource(PdfFontResource resFont) {
		docFont = resFont;
	}
	
	/**
	 * Need a standard 14 font
	 * @param stdFont
	 */
	public FontSource(StandardFont stdFont) {
		std14Font = stdFont;
		
	}
	
	/**
	 * Need a font obtained from local (or embedded) font file
	 * @param local
	 */
	public FontSource(OpenTypeFont local) {
		localFont = local;
	}
	
	/**
	 * Need a Application-loaded font
	 */
	public FontSource(String familyName, int familyIndex) {
		appName = familyName;
		appIndex = familyIndex;
	}
	
	@Override
    public boolean equals(Object o) {
        // Only the sources set on this instance are compared with the other's; a field that is
        // null here is not checked at all.
        if (o == null) {
            return false;
        } else if ((o instanceof FontSource) == false) {
            return false;
        } else {
            FontSource fs = (FontSource)o;
            if (docFont != null && docFont.equals(fs.docFont) == false) {
                return false;
            } else if (localFont != null && localFont.equals(fs.localFont) == false) {
                return false;
            } else if (std14Font != null && std14Font.equals(fs.std14Font) == false) {
                return false;
            } else if (appName != null && appName.equals(fs.appName) == false) {
                return false;
            } else {
                return true;
            }
        }
    }
	
	@Override
    public int hashCode() {
	    // Each kind hashes its own way: a standard font by its standard index, and a document font
	    // by 14 + object number × 10 + generation (object 5, generation 0 gives 64). A local font
	    // uses the negated hash of its file path, and an application font uses index × name hash,
	    // so index 0 gives 0.
	    int hash = 0;
	    if (std14Font != null) {
	        hash = FontEmbedder.standardFontIndex(std14Font.getBaseFontName());
	    } else if (docFont != null) {
	        PdfReference ref = docFont.getReference();
	        hash = 14 + (ref.getObjectNumber() * 10) + ref.getGeneration();
	    } else if (localFont != null) {
	        hash = -1 * localFont.getFilePath().hashCode();
	    } else if (appName != null) {
	    	hash = appIndex * appName.hashCode();
	    }
	    return hash;
	}
		
	/**
	 * Prints one line to standard output tagged with the source kind; a document font whose base
	 * name throws PDFException prints nothing, since the exception comes before printf.
	 */
	public void printDebugInfo(String msg) {
		if (std14Font != null) {
			System.out.printf("%s - %30s, hash=0x%08X\n", msg, "(std) " + std14Font.getStandardName(), hashCode());
		} else if (docFont != null) {
			try {
				System.out.printf("%s - %30s, hash=0x%08X\n", msg, "(doc) " + docFont.getBaseFontName(), hashCode());
			} catch (PDFException e) {
			}
		} else if (localFont != null) {
			System.out.printf("%s - %30s, hash=0x%08X\n", msg, "(loc) " + localFont.getFilePath(), hashCode());
		} else if (appName != null) {
			System.out.printf("%s - %30s (%d), hash=0x%08X\n", msg, "(app) " + appName, appIndex, hashCode());
		}
	}
	
	public String getSourceType() {
		if (docFont != null) {
			return SOURCE_DOC;
		} else if (std14Font != null) {
			return SOURCE_STD14;
		} else if (localFont != null) {
			return SOURCE_LOCAL;
		} else if (appName != null) {
			return SOURCE_JRES;
		} else {
			// Reached only when the constructor was given null.
			return "*Unknown*";
		}
	}
	
	public boolean isLocal() {
		if (localFont != null) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isDocument() {
		if (docFont != null) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isStandard14() {
		if (std14Font != null) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isApplication() {
		if (appName != null) {
			return true;
		} else {
			return false;
		}
	}
	
	public OpenTypeFont getLocalFont() {
		return localFont;
	}

	public PdfFontResource getDocFont() {
		return docFont;
	}

	public StandardFont getStd14Font() {
		return std14Font;
	}
	
	public String getAppName() {
		return appName;
	}
	
	public int getAppIndex() {
		return appIndex;
	}
	
	/**
	 * A PDFException on a document font falls through to the final null.
	 */
	public String getFontName() {
		if (docFont != null) {
			try {
				return docFont.getBaseFontName();
			} catch (PDFException e) {
			}
		} else if (std14Font != null) {
			return std14Font.getStandardName();
		} else if (localFont != null) {
			return localFont.getFullName();
		}
		return null;
	}
	
	/**
	 * Where the font comes from: the file of a local font, else the font's name as describe gives
	 * it.
	 */
	public String getFontPath() {
		if (localFont != null)
			return localFont.getFilePath();
		return describe();
	}

	@Override
	public String toString() {
		return describe();
	}
	
	/**
	 * Unlike getFontName, uses the document font's getFontName and the standard font's base name;
	 * this text is also what toString and, for non-local fonts, getFontPath return.
	 */
	public String describe() {
		if (docFont != null) {
			try {
				return docFont.getFontName();
			} catch (PDFException e) {
			}
		} else if (std14Font != null) {
			return std14Font.getBaseFontName();
		} else if (localFont != null) {
			return localFont.getFullName();
		}
		return null;
	}
	
	/**
	 * Standard fonts report their display name as family; a document font that throws falls
	 * through to null, as no other source is set.
	 */
	public String getFamilyName() {
		if (docFont != null) {
			try {
				return docFont.getFamilyName();
			} catch (PDFException e) {
			}
		}
		
		if (std14Font != null) {
			return std14Font.getDisplayName();
		}
		
		if (localFont != null) {
			return localFont.getFamilyName();
		}
		
		return null;
	}
	
	/**
	 * Collects every known name for the source and removes null at the end. For a document font, a
	 * PDFException stops collecting, but names added before it are kept.
	 */
	public Set<String> getAliases() {
		Set<String> aliases = new HashSet<String>();
		
		if (docFont != null) {
			try {
				aliases.add(docFont.getBaseFontName());
				aliases.add(docFont.getFamilyName());
				aliases.add(FontFamilyUtil.normalize(docFont.getBaseFontName()));
				
				// A Type0 font keeps its FontDescriptor in the first DescendantFonts entry; a
				// simple font keeps it in its own dictionary.
				PdfDictionary fontDict = docFont.getDictionary();
				PdfObject subtypeObj = fontDict.getResolved("Subtype");
				PdfDictionary descDict = null;
				if (subtypeObj != null && subtypeObj.isNameEqual("Type0")) {
					PdfArray jpfDescFontCollectionArray = (PdfArray) fontDict.getResolved("DescendantFonts");
					descDict = (PdfDictionary) ((PdfDictionary) jpfDescFontCollectionArray.get(0)).getResolved("FontDescriptor");
				} else {
					descDict = (PdfDictionary) fontDict.getResolved("FontDescriptor");
				}
				
				if (descDict != null) {
					FontDescriptor desc = new FontDescriptor(descDict);
					aliases.add(desc.getFontName());
					aliases.add(desc.getFontFamily());
				}
			} catch (PDFException e) {
			}
		} 
		
		if (std14Font != null) {
			aliases.add(std14Font.getStandardName());
			aliases.add(std14Font.getBaseFontName());
			aliases.add(std14Font.getDisplayName());
		}
		
		// A local font's aliases are a fresh copy of its own font names, bypassing the set built
		// above and its null removal.
		if (localFont != null) {
			return new HashSet<String>(localFont.getFontNames());
		} else {
			aliases.remove(null);
			return aliases;
		}
	}

	/**
	 * A document font is judged by bit value 1 of its descriptor flags. A standard font is judged
	 * by a case-sensitive search for lowercase "bold" in its base name. A PDFException falls
	 * through to false.
	 */
	public boolean isBold() {
		if (docFont != null) {
			try {
				if ((docFont.getDescriptorFlags() & 1) == 1) {
					return true;
				} else {
					return false;
				}
			} catch (PDFException e) {}
		} 
		
		if (std14Font != null) {
			return std14Font.getBaseFontName().contains("bold");
		}
		
		if (localFont != null) {
			return localFont.isBold();
		}
		
		return false;
	}

	/**
	 * Same pattern with bit value 2, or lowercase "italic" or "oblique" in a standard font's base
	 * name.
	 */
	public boolean isItalic() {
		if (docFont != null) {
			try {
				if ((docFont.getDescriptorFlags() & 2) == 2) {
					return true;
				} else {
					return false;
				}
			} catch (PDFException e) {}
		} 
		
		if (std14Font != null) {
			return (std14Font.getBaseFontName().contains("italic") || std14Font.getBaseFontName().contains("oblique"));
		}
		
		if (localFont != null) {
			return localFont.isItalic();
		} 
		
		return false;
	}

	/**
	 * A local font counts as a substitute when it reports itself loaded, an application font
	 * always does, and a standard font never does.
	 */
	public boolean isSubstitute() {
		if (localFont != null) {
			return localFont.isLoaded();
		} else if (std14Font != null) {
			return false;
		} else if (docFont != null) {
			// Triggers, and caches, the full getUnicodes computation.
			CmapRanges glyphCodes = getUnicodes() ;
			// A document font whose only code is U+FFFD counts as a substitute
			if (glyphCodes.getCharCount() == 1 && glyphCodes.contains((char)0xFFFD)) {
				return true;
			}
			return false;
		} else if (appName != null) {
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * Apply PDF encoding rules and return a reduced set of valid PDF glyph codes
	 */
	private CmapRanges restrictToEncoding(CmapRanges rawSet, PdfDictionary fontDict) throws PDFException {
		// Expands every [low, high] range into single codes, so a range 'A'..'C' gives 65, 66, 67.
		Set<Integer> rawCodes = new HashSet<Integer>();
		for (int index=0; index<rawSet.getRangeCount(); index++) {
			char[] r = rawSet.getRange(index);
			for (int code=r[0]; code<=r[1]; code++) {
				rawCodes.add(code);
			}
		}
			
		CharEncoding encoding = null;
		
		// With no Encoding entry, PDFDocEncoding is used, and a name selects that named encoding.
		// A dictionary is handed to PdfFontFactory.loadEncoding with the BaseFont and the font
		// program's own encoding.
		PdfObject encObj = fontDict.getResolved("Encoding");
		if (encObj == null) {
			encoding = CharEncoding.forName("PDFDocEncoding");
		} else if (encObj instanceof PdfName) {
			encoding = CharEncoding.forName(encObj.getText());
		} else if (encObj instanceof PdfDictionary) {
			String baseFont = fontDict.getResolved("BaseFont").getText();
			
			FontProgram fontProgram = docFont.getEncoding();

			CharEncoding subEnc = null;
			if (fontProgram != null) {
				subEnc = fontProgram.getEncoding();
			}

			encoding = PdfFontFactory.loadEncoding(baseFont, fontDict, subEnc, fontProgram);
		}

		// Get the Widths
		PdfArray mwidthArray = (PdfArray)fontDict.getResolved("Widths");
		// FirstChar defaults to 0 and LastChar to 255, the full single-byte range.
		PdfNumber2 firstCharNum = (PdfNumber2) fontDict.getResolved("FirstChar");
		int firstCharIndex = (firstCharNum != null) ? firstCharNum.getIntValue() : 0; 
		PdfNumber2 lastCharNum = (PdfNumber2) fontDict.getResolved("LastChar");
		int lastCharIndex = (lastCharNum != null) ? lastCharNum.getIntValue() : 255; 
		
		// Eliminate input codes not found in the encoding
		Set<Integer> allowedCodes = new HashSet<Integer>();
		// Widths is indexed from FirstChar: with FirstChar 32, code 65 reads Widths[33]. A code
		// survives only if the encoding maps it, the raw set holds it and its width is non-zero.
		for (int j = firstCharIndex; j <= lastCharIndex; j++) {
			if (-1 != encoding.getCode((char)j) &&		// valid
				rawCodes.contains(j) &&					// in rawSet 
				mwidthArray.get(j-firstCharIndex).getIntValue() != 0) {	// non-zero width
				allowedCodes.add(j);
			}
		}
		
		// Create final ranges
		int[] finalCodes = new int[allowedCodes.size()];
		// The array is filled in HashSet iteration order and is not sorted here.
		int index = 0;
		for (int code : allowedCodes) {
			finalCodes[index] = code;
			index++;
		}
			
		return new CmapRanges(finalCodes);
	}

	
	/**
	 * Cached result of getUnicodes()
	 */
	private CmapRanges cachedUnicodes = null;
	/**
	 * An empty CmapRanges built on failure is cached too, so a failed lookup is not retried on
	 * later calls.
	 */
	public CmapRanges getUnicodes() {
		if (cachedUnicodes != null) {
			return cachedUnicodes;
		}
		
		if (docFont != null) {
			try {
				// Empty defaults let the registry and ordering comparison below run when
				// CIDSystemInfo is absent.
				String registry = "";
				String ordering = "";
				boolean cxOrdering = false;
				
				// Get the PDF font descriptor to get the Unicode for this font
				PdfDictionary fontDesc = null;
				FontDescriptor desc = null;
				PdfDictionary fontDict = docFont.getDictionary();
				if (docFont.isSimpleFont()) {
					fontDesc = (PdfDictionary) fontDict.getResolved("FontDescriptor");
					// A simple font without a descriptor borrows the code set of the matching
					// standard-14 font, found by this font's family, bold and italic; no match
					// gives an empty set.
					if (fontDesc == null) {
						FontSource src = FontRegistry.findGlobalProvider(SOURCE_STD14).findFont(getFamilyName(), isBold(), isItalic(), null, true);
						if (src == null) {
							cachedUnicodes = new CmapRanges((int[]) null);
							return cachedUnicodes;
						} else {
							cachedUnicodes = src.getUnicodes();
							return cachedUnicodes;
						}
					}
					desc = PdfFontFactory.getFontDescriptor(fontDesc); 
				} else {
					// Composite fonts take their descriptor and CIDSystemInfo from the first
					// descendant font.
					PdfArray descendantFontList = (PdfArray) fontDict.getResolved("DescendantFonts");
					PdfDictionary descendantFontDict = (PdfDictionary) descendantFontList.get(0);
					fontDesc = (PdfDictionary) descendantFontDict.getResolved("FontDescriptor");
					desc = PdfFontFactory.getFontDescriptor(fontDesc);
					
					if (desc == null) {
						System.out.println("ISSUE - Composite font without FontDescriptor");
						cachedUnicodes = new CmapRanges((int[]) null);
						return cachedUnicodes;
					} else {
						PdfDictionary sysInfo = (PdfDictionary) descendantFontDict.getResolved("CIDSystemInfo");
						if (sysInfo != null) {
							registry = sysInfo.getString("Registry");
							ordering = sysInfo.getString("Ordering");
						}
						
						// cxOrdering marks the four Adobe CJK collections, whose predefined CMap
						// is used below to turn CIDSet bits into Unicode.
						if (registry.equals("Adobe") &&
								(ordering.equals("Japan1")
								|| ordering.equals("GB1")
								|| ordering.equals("CNS1")
								|| ordering.equals("Korea1"))) {
							cxOrdering = true;
						}
					}
				}
				
				EmbeddingInfo embeddingInfo = EmbeddingInfo.forDescriptor(desc);
				if (embeddingInfo.isEmbedded() == false) {
					// Use the local font or global Unicodes as a fallback when there's no embedded font.
					FontSource src = FontRegistry.findGlobalProvider(SOURCE_LOCAL).findFont(getFamilyName(), isBold(), isItalic(), null, true);
					if (src == null) {
						cachedUnicodes = new CmapRanges((int[]) null);
						return cachedUnicodes;
					} else {
						CmapRanges matchBest = src.getUnicodes();
						
						// Reduce the set of characters to the codes allowed by the font's encoding and widths.
						// Only done for Simple fonts; Composite fonts are left as-is.
						if (docFont.isSimpleFont() && matchBest.getRangeCount() > 0) {
							cachedUnicodes = restrictToEncoding(matchBest, fontDict);
						} else {
							cachedUnicodes = matchBest;
						}
						return cachedUnicodes;
					}
				} 
				
				// An embedded font's codes are tried from, in order: the CIDSet bitmap (CJK
				// collections only), the CharSet glyph-name list, the embedded program's cmap when
				// getFontType() is 0, and then the ToUnicode stream. The first that returns wins.
				PdfStream cidSet = (PdfStream) fontDesc.getResolved("CIDSet");
				String charSet = fontDesc.getString("CharSet");
				
				PdfStream toUnicode = (PdfStream)fontDict.getResolved("ToUnicode");
				
				char[] inputChars = new char[1];
				if (cidSet != null && cxOrdering) {
					if (LicenseValidator.isDevEnabled()) System.out.println("TRACE - Unicodes from Adobe CIDSet");
						ToUnicodeCMap toUCS = FontResources2.getCMap(registry, ordering);
						int index = 0;
						byte[] cidInfo = cidSet.wb();
						Set<Integer> uidSet = new HashSet<Integer>();
						// Each set bit of the CIDSet marks a CID present in the font
						for (int j=0; j< cidInfo.length; j++) {
							// Bits are read high to low, so bit k of byte j is CID j*8 + (7-k):
							// byte 0 = 0x40 marks CID 1. Each CID is decoded with the collection's
							// CMap, and only the first char of the result is kept.
							int b = cidInfo[j] & 0x000000FF;
							for (int k = 7; k>=0; k--) {
								int bit = 1 << k;
								if ((bit & b) > 0) {
									inputChars[0] = (char)index;
									String tx = toUCS.decodeChars(inputChars, true);
									if (tx != null && tx.length() > 0) {
										uidSet.add((int)tx.charAt(0));
									}
								}
								index++;
							}
						}
						
						// An empty result drops through to the CharSet check, which is a separate
						// if rather than an else.
						if (uidSet.size() > 0) {
							int[] ranges = new int[uidSet.size()];
							int ii = 0;
							for (Iterator<Integer> iterator = uidSet.iterator(); iterator.hasNext();) {
								ranges[ii++] = iterator.next();
								
							}
							cachedUnicodes = new CmapRanges(ranges);
							return cachedUnicodes;
						}
				} if (charSet != null) {
					// CharSet is a list of glyph names, each preceded by '/'
					boolean inched = false;
					// A name ends at the next '/', text before the first '/' is skipped, and
					// unknown names are dropped: "/A/B" yields A at the second slash and B in the
					// trailing check below.
					String charName = "";
					Set<Integer> uids = new HashSet<Integer>();
					for (int j=0; j<charSet.length(); j++) {
						char c = charSet.charAt(j);
						if (inched) {
							if (c == '/') {
								Integer uid = GlyphNames.getCode(charName);
								if (uid != null) {
									uids.add(uid);
								}
								charName = "";
							} else {
								charName += c;
							}
						} else if (c == '/') {
							inched = true;
							charName = "";
						}
					}
					if (!charName.isEmpty()) {
						if (GlyphNames.getCode(charName) != null) {
							uids.add(GlyphNames.getCode(charName));
						}
					}
					
					if (uids.size() > 0) {
						int[] ranges = new int[uids.size()];
						int ii = 0;
						for (Iterator<Integer> iterator = uids.iterator(); iterator.hasNext();) {
							ranges[ii++] = iterator.next();
							
						}
						cachedUnicodes = new CmapRanges(ranges);
						return cachedUnicodes;
					}
				} 
					
					
				// For a simple font, the embedded program's cmap is restricted and returned here.
				// A composite font's cmap, or an empty one, stays in cachedUnicodes and carries on
				// to the ToUnicode step.
				if (embeddingInfo.getFontType() == 0) {
					OpenTypeFont2 ff = docFont.getFontProgram();
					if (ff != null) {
						cachedUnicodes = ff.getCmap();
	
						// Reduce the set of characters to the codes allowed by the font's encoding and widths.
						// Only done for Simple fonts; Composite fonts are left as-is.
						if (docFont.isSimpleFont() && cachedUnicodes.getRangeCount() > 0) {
							cachedUnicodes = restrictToEncoding(cachedUnicodes, fontDict);
							return cachedUnicodes;
						}
					}
				}
				
				// A ToUnicode stream replaces any cmap kept above; if getCMap returns null, that
				// cmap is lost as well and the empty set below is used.
				if (toUnicode != null) {
					ToUnicodeCMap cmap = new ToUnicodeCMap(toUnicode, false);
					cachedUnicodes = cmap.getCMap();
					if (cachedUnicodes != null) {
						return cachedUnicodes;
					}
				}
				
				if (LicenseValidator.isDevEnabled()) {
					System.out.printf("WARNING - Couldn't find Unicode info for font:  %s\n", fontDict.getString("BaseFont"));
				}
				
				if (cachedUnicodes == null) {
					cachedUnicodes = new CmapRanges((int[])null);
				}
				
			} catch(Exception e) {
				// Any failure, including a wrong cast on a malformed dictionary, logs the stack
				// trace and caches an empty set.
				System.out.printf("\t%s:  msg = %s\n", e.getClass().getSimpleName(), e.getMessage());
				e.printStackTrace();
				cachedUnicodes = new CmapRanges((int[]) null);
			}
		}  
		
		// Standard fonts list all 256 entries of a char table: Symbol's or ZapfDingbats' when the
		// base name says so, otherwise the union of the ZapfDingbatsEncoding and ByteDecoder
		// tables.
		if (std14Font != null) {
			Set<Integer> uids = new HashSet<Integer>();
			if (std14Font.getBaseFontName().contains("Symbol")) {
				char[] symbolChars = CharEncoding.forName("Symbol").getCharTable();
				for (int index=0; index<=255; index++) {
					uids.add((int)symbolChars[index]);
				}
			} else if (std14Font.getBaseFontName().contains("Zapf")) {
				char[] expertChars = CharEncoding.forName("ZapfDingbats").getCharTable();
				for (int index=0; index<=255; index++) {
					uids.add((int)expertChars[index]);
				}
			} else {
				char[] latin1Chars = ZapfDingbatsEncoding.getInstance().getCharTable();
				for (int index=0; index<=255; index++) {
					uids.add((int)latin1Chars[index]);
				}
			
				
				char[] zdbesChars = ByteDecoder.getInstance().getCharTable();
				for (int index=0; index<=255; index++) {
					uids.add((int)zdbesChars[index]);
				}
				
			}
			int[] ranges = new int[uids.size()];
			int i=0;
			for (Iterator<Integer> iterator = uids.iterator(); iterator.hasNext();) {
				ranges[i++] = iterator.next();
			}
			cachedUnicodes = new CmapRanges(ranges);
		}
		
		// Local fonts use their glyph map as it is; application fonts claim only U+FFFD.
		if (localFont != null) {
			cachedUnicodes = localFont.getGlyphMap();
		}
		if (appName != null) {
			int[] uni = new int[1];
			uni[0] = 0xFFFD;
			cachedUnicodes = new CmapRanges(uni);
		}
		return cachedUnicodes;
	}

	/**
	 * A document font gives its own sized font, or null on PDFException; every other source is
	 * wrapped in a FontInfoFont holding this source.
	 */
	public Font getFont(float size) {
		if (docFont != null) {
			try {
				return docFont.getSizedFont(size);
			} catch (PDFException e) {
				return null;
			}
		} else {
			return new FontInfoFont(this, size);
		}
	}

	/**
	 * jface and dt matter only for non-standard document fonts, which get PdfFontMetrics with
	 * jface defaulting to getFont(size). Standard fonts, inside the document or not, use
	 * FontEmbedder metrics looked up by describe(). With no source set, the result is null.
	 */
	public FontMetrics getMetrics(float size, AffineTransform dt, Font jface) {
		if (docFont != null) {
			if (docFont.isStandardFont()) {
				return FontEmbedder.getFontMetrics(describe(), size);
			} else {
				if (jface == null) {
					jface = getFont(size);
				}
				return new PdfFontMetrics(docFont, size, dt, jface);
			}
		} 

		if (std14Font != null) {
			return FontEmbedder.getFontMetrics(describe(), size);
		}
		
		if (localFont != null) {
			Font jfont = getFont(size);
			return new LocalFontMetrics(jfont);
		}
		
		if (appName != null) {
			return new EmbeddedFontMetrics(this, size);
		}
		
		return null;
	}
	
	/**
	 * Convert an abstract font description into a font source backed by a font resource in the document
	 * @param source
	 * @return
	 * @throws PDFException
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static FontSource resolve(PageResourceManager manager, AppearanceState as, Set<Character> selectionUnicodes, FontSource source) throws PDFException, FileNotFoundException, IOException {
		// Document sources are already backed by a resource and are only rewrapped in a new
		// instance.
		if (source.docFont != null) {
			return new FontSource(source.docFont);
		}
		
		FontEmbedder fontEmbedder = manager.getPageSet();
		// The encoding policy depends on the selected characters and is passed only to the
		// LEVEL_OFF lookups.
		String policy = FontEmbedder.chooseEncoding(selectionUnicodes);
		
		PdfFontResource docFont = null;
		if (source.std14Font != null) {
			int std14Code = FontEmbedder.standardFontIndex(source.std14Font.getBaseFontName());
			// At LEVEL_OFF, a standard or system font is fetched with the policy. At other levels,
			// the font is created or embedded with the appearance state, and local fonts also get
			// selectionUnicodes.
			if (as.getLevel() == AppearanceState.LEVEL_OFF) {
				docFont = fontEmbedder.getStandardFont(std14Code, policy);
			} else {
				docFont = fontEmbedder.createStd14Font(std14Code, as, null);
			}
			return new FontSource(docFont);
		}
		
		if (source.localFont != null) {
			if (as.getLevel() == AppearanceState.LEVEL_OFF) {
				docFont = fontEmbedder.loadSystemFont(source.localFont.getFullName(), policy);
			} else {
				docFont = fontEmbedder.embedFont(source.localFont.getFilePath(), source.localFont.getFontIndex(), as, selectionUnicodes);
			}
			return new FontSource(docFont);
		}
		
		if (source.appName != null) {
			// Application fonts are always embedded, whatever the level.
			docFont = fontEmbedder.embedFontFromResource(source.appName, source.appIndex, as, null);
			return new FontSource(docFont);
		}
		

		// With no source set, the result wraps a null document font.
		return new FontSource(docFont);
	}		
}
