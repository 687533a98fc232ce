/*
 * Describes one standard font: its lowercase key, display name, bundled resource path and an AWT
 * fallback font. getProgram loads the bundled font program lazily and attempts the load only once.
 * createRun builds an EmbeddedFont whose engine is a FontInstance over that program when it
 * loaded, or a BaseFont over the AWT font otherwise. toPdfFontDictionary writes a Type1 font
 * dictionary that names the standard font.
 */
package com.solvalio.font3;

import com.solvalio.font.desc.FontProgram;
import com.solvalio.font.embed.CharEncoding;
import com.solvalio.font.embed.FontEncoding;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StreamUtils;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.util.LicenseValidator;

import java.awt.Font;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StandardFont 
{	
	/**
	 * Keyed by lowercase base font key; the values are family names, so "times-roman" maps to
	 * "Times New Roman" rather than to its standard name.
	 */
	private static Map<String,String> aliasMap = new HashMap<String,String>();
	static {
		aliasMap.put( "courier",	"Courier");
		aliasMap.put( "helvetica",	"Helvetica");
		aliasMap.put( "times-roman",	"Times New Roman");
		aliasMap.put( "zapfdingbats",	"Zapf Dingbats");
		aliasMap.put( "symbol",	"Symbol");
		
	}
	
	/**
	 * Lookups here use baseFontKey as given, so only a lowercase key such as "courier-bold" finds
	 * its standard name.
	 */
	private static Map<String, String> standardFontNames;
	static {
		standardFontNames = new HashMap<String,String>();
		standardFontNames.put("courier", "Courier");
		standardFontNames.put("courier-bold", "Courier-Bold");
		standardFontNames.put("courier-oblique", "Courier-Oblique");
		standardFontNames.put("courier-boldoblique", "Courier-BoldOblique");
		standardFontNames.put("helvetica-bold", "Helvetica-Bold");
		standardFontNames.put("helvetica-oblique", "Helvetica-Oblique");
		standardFontNames.put("helvetica-boldoblique", "Helvetica-BoldOblique");
		standardFontNames.put("helvetica", "Helvetica");
		standardFontNames.put("times-roman", "Times-Roman");
		standardFontNames.put("times-bold", "Times-Bold");
		standardFontNames.put("times-italic", "Times-Italic");
		standardFontNames.put("times-bolditalic", "Times-BoldItalic");
		standardFontNames.put("zapfdingbats", "ZapfDingbats");
		standardFontNames.put("symbol", "Symbol");
	}
	
	
	private String baseFontKey;
	private String displayName;
	private String resourcePath;

	private FontProgram program;
	/**
	 * Set before the load, so a failed load is never retried and program stays null.
	 */
	private boolean programLoadAttempted;
	/**
	 * True from construction until setFont replaces the default font.
	 */
	private boolean usingDefaultFont;
	private Font font;
	
	/**
	 * suggestedMapping is accepted but not stored.
	 */
	public StandardFont( String key, String displayName, String defaultPath, Font defaultFont, FontDescriptor suggestedMapping) {
		this.baseFontKey = key;
		this.displayName = displayName;
		this.resourcePath = defaultPath;
		this.font = defaultFont;
		usingDefaultFont = true;
		programLoadAttempted = false;
	}
	
	/**
	 * @param font the font to set
	 */
	public void setFont(Font font) {
		this.font = font;
		
		usingDefaultFont = false;
	}
	
	/**
	 * @return the font
	 */
	public Font getFont() {
		return font;
	}
	
	/**
	 * @return the baseFontKey
	 */
	public String getBaseFontName() {
		return baseFontKey;
	}
	
	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}
	
	public String getStandardName() {
		return standardFontNames.get(baseFontKey);
	}

	/**
	 * @return the usingDefaultFont
	 */
	public boolean isUsingDefaultFont() {
		return usingDefaultFont;
	}
	
	
	/**
	 * Create a font run
	 */
	public synchronized FontBase2 createRun(String text, float fontSize, CharEncoding encoding, FontDescriptor areaPref, PdfReference contentRef ) {
		// This call triggers the one-time lazy load, so the branch below depends on whether it
		// succeeded.
		FontProgram program = getProgram();
		FontResources withBounds = new FontResources();
		// A missing width of -1 means none was given, so the default is kept.
		if (areaPref != null && areaPref.getMissingWidth() != -1) {
			withBounds.missingWidth = areaPref.getMissingWidth();
		}
		
		if (program != null) {
			if (encoding == null) {
				// getDefaultMetrics returns null if reading the program's encoding fails, so
				// encoding can still be null here.
				encoding = getDefaultMetrics();
			}
		
			FontEncoding fe = new FontEncoding(encoding, null, false);
			EmbeddedFont sf = new EmbeddedFont(text, fe, contentRef, withBounds); 
			sf.setSubset(true);
			sf.setEngine( new FontInstance(program, sf, fe, fontSize, areaPref));	
			
			return sf;
			
		} else {
			// Fallback path when no program loaded: the encoding is passed on unchanged, possibly
			// null, and the subset flag is not set.
			FontEncoding fe = new FontEncoding(encoding, null, false);
			EmbeddedFont sf = new EmbeddedFont(text, fe, contentRef, withBounds); 
			
			sf.setEngine(new BaseFont(sf, font, fontSize, fe, areaPref));
			
			return sf;
		}
	}
	
	private CharEncoding getDefaultMetrics() {
		try {
			// Reads the field, which createRun only reaches after getProgram has set it to a
			// non-null program.
			return program.getEncoding();
		} catch (PDFException e) {
			return null;
		}
	}

	public synchronized FontProgram getProgram() {
		if (program == null && !programLoadAttempted) {
			programLoadAttempted = true;
			program = loadProgram(resourcePath);
		}
		
		return program;
	}
	
	private FontProgram loadProgram( String path) {
    	try {
			InputStream openStream = getClass().getResourceAsStream(path);
			if( openStream == null ) {
				return null;
			}
			
			return FontProgram.open( ByteBuffer.wrap( StreamUtils.readFully(openStream)), null);
    	} catch (Throwable t) {
    		if( LicenseValidator.isDebugEnabled() ) {
    			System.out.println("Error loading " + path);
    			System.out.println(getClass());
    			t.printStackTrace();
    		}
    		return null;
    	}
    	
    }
	

	public static Map<String, String> getAliasMap() {
		return Collections.unmodifiableMap(aliasMap);
	}
	
	public static Map<String, String> getStandardFontNames() {
		return Collections.unmodifiableMap(standardFontNames);
	}
	
	public PdfDictionary toPdfFontDictionary() {
		PdfDictionary toReturn = new PdfDictionary();
		
		toReturn.putEntry("Type", new PdfName("Font"));
		toReturn.putEntry("Subtype", new PdfName("Type1"));
		toReturn.putEntry("BaseFont", new PdfName(standardFontNames.get(baseFontKey)));
		
		// equalsIgnoreCase lets the lowercase keys "zapfdingbats" and "symbol" match, so those two
		// keep their built-in encoding and every other font gets WinAnsiEncoding.
		if (!"ZapfDingbats".equalsIgnoreCase(baseFontKey) && 
				!"Symbol".equalsIgnoreCase(baseFontKey)){ 
			toReturn.putEntry("Encoding", new PdfName("WinAnsiEncoding"));
		}
		
		return toReturn;
	}
	
}
