/*
 * Builds readable names, type labels and icons for PDF font dictionaries and font resources. Most
 * methods read the Subtype and BaseFont entries through the private getSubtype and getBaseFont
 * helpers, and Type0 fonts are resolved through their first DescendantFonts entry. Some methods
 * also ask the page resource manager to build a font object, whose name, embedding and symbolic
 * flags then choose the localized suffixes added to the name.
 */
package com.solvalio.notes.tools;

import com.solvalio.font3.FontMappings;
import com.solvalio.font3.EmbeddedFont;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.SimpleFont;
import com.solvalio.font3.SymbolicFontSettings;
import com.solvalio.font3.CidFont;
import com.solvalio.font3.Type3Font;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.notes.icons.DefaultFontIcon;
import com.solvalio.icons.GlyphIcon;
import com.solvalio.notes.icons.TrueTypeFontIcon;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.FontFamilyUtil;
import com.solvalio.pdf.io.IconLoader;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PdfFontResource;

import javax.swing.Icon;

public class FontDescriptions {
	private static final String TRUE_TYPE = "TrueType";
	private static final String TYPE0 = "Type0",
			TYPE1 = "Type1",
			TYPE3 = "Type3";
	
	private static final String TYPE1_CID = "Type1 (CID)",
			TRUE_TYPE_CID = "TrueType (CID)";
	
	private static final String CID_FONT_TYPE0 = "CIDFontType0",
			CID_FONT_TYPE2 = "CIDFontType2";

	/**
	 * Strips the subset prefix when present and tags the name with the localized embedded-subset
	 * label; every comma then gets a following space, so "Arial,Bold" becomes "Arial, Bold".
	 */
	public static String getDisplayName (FontBase2 fb2) {
		String fontName = fb2.getFontName ();
		
		if (FontFamilyUtil.isSubsetName (fontName)) {
			fontName = FontFamilyUtil.stripSubsetPrefix (fontName) + " (" + NoteLabels.translator.getString ("EmbeddedSubset") + ")";
		}
		
		return fontName.replaceAll (",", ", ");
	}
	
	public static String describeFont (PdfDictionary dict, ProcessDocument doc, PageResourceManager pgResources) throws PDFException {
		boolean symbolic = false;
		String name;
		
		// A null result means the manager could not build the font; the name then falls back to
		// the BaseFont entry, which is empty when that entry is absent.
		FontBase2 fb2 = pgResources.layoutText (dict, -1, null);
		
		// The symbolic flag is read only when the font has an engine; otherwise it stays false and
		// no error label is added.
		if (fb2 != null && fb2.getEngine () != null)
			symbolic = fb2.isSymbolic ();
		
		if (fb2 != null)
			name = fb2.getFontName ();
		else
			name = getBaseFont (dict);
		
		// Subset names lose their prefix and get the embedded-subset label; other names get a
		// suffix only when the dictionary embeds the font program. Symbolic fonts also get the
		// localized error label inside the same parentheses.
		if (FontFamilyUtil.isSubsetName (name)) {
			if (symbolic)
				name = FontFamilyUtil.stripSubsetPrefix (name) + " (" + NoteLabels.translator.getString ("EmbeddedSubset") + " - " + Messages.translator.getString ("Error") + ")";
			else 
				name = FontFamilyUtil.stripSubsetPrefix (name) + " (" + NoteLabels.translator.getString ("EmbeddedSubset") + ")";
		} else if (isEmbedded (dict)) {
			if (symbolic)
				name += " (" + NoteLabels.translator.getString ("Embedded") + " - " + Messages.translator.getString ("Error") + ")";
			else
				name += " (" + NoteLabels.translator.getString ("Embedded") + ")";
		}

		return name;
	}
	
	public static boolean isEmbedded (PdfDictionary dict) throws PDFException {
		// Type0 fonts carry their font program in the descendant font, so only the first
		// DescendantFonts entry is checked.
		if (TYPE0.equals (getSubtype (dict))) {
			return isEmbedded ((PdfDictionary) ((PdfArray) dict.getResolved ("DescendantFonts")).get (0));
		} else if (TYPE3.equals (getSubtype (dict))) {
			// Type3 glyphs are defined inside the font dictionary itself, so they count as
			// embedded.
			return true;
		} else {
			// Embedded fonts will have a FontDescriptor item 
			PdfObject fdo = dict.getResolved ("FontDescriptor");
			
			if (fdo == null)
				return false;
			
			PdfDictionary fd = (PdfDictionary) fdo;
			
			// Embedded fonts will also have a FontFile, FontFile2, or FontFile3 item as well
			if (fd.getResolved ("FontFile") != null || fd.getResolved ("FontFile2") != null || fd.getResolved ("FontFile3") != null)
				return true;
			else
				return false;
		}
	}
	
	public static String describeFontResource (PdfFontResource pfr, PageResourceManager pgResources) throws PDFException {
		
		FontBase2 fb2 = pgResources.layoutText (pfr.getDictionary (), -1, null);

		if (fb2 != null) {
			// The font name is preferred, with the family name used only when it is null.
			String name = fb2.getFontName ();
			
			if (name == null)
				name = fb2.getFamilyName();
			
			// Embedded fonts keep the bare name; others are labelled standard when FontMappings
			// knows a standard font by that name, and system otherwise.
			if (fb2.isEmbedded ()) {
				
				return name;
			} else {
				if (FontMappings.getStandardFont (name) != null)
					return name + " (" + NoteLabels.translator.getString ("StandardFont") + ")";
				else
					return name + " (" + NoteLabels.translator.getString ("SystemFont") + ")";
			}
			
		} else {
			return NoteLabels.translator.getString ("Unknown");
		}
	}
	
	/**
	 * Returns the font type for the PdfFontResource.
	 * 
	 * @param pfr PdfFontResource
	 * @return font type
	 */
	public static String getFontType (PdfFontResource pfr, PageResourceManager pgResources) throws PDFException {
		PdfDictionary dict = pfr.getDictionary ();

		// Checks run in order and the first match wins: Type3 subtype, then a standard font by
		// BaseFont name, then a font FontMappings can find, and only then a font object built by
		// the text renderer.
		if (TYPE3.equals (getSubtype (dict))) {
			return TYPE3;
		}

		// Check for specific font type
		String baseFont = getBaseFont (dict);
		if (FontMappings.getStandardFont (baseFont) != null) {
			return TYPE1;
		}

		if (FontMappings.findFont (baseFont) != null) {
			return TRUE_TYPE;
		}

		FontBase2 fb2 = pgResources.getTextRenderer ().createFont (dict, -1, null);

		if (fb2 != null) {
			// A font object matching several of these types gets the label of the earliest check.
			if (fb2 instanceof SymbolicFontSettings)
				return TRUE_TYPE;
			else if (fb2 instanceof EmbeddedFont)
				return TYPE1;
			else if (fb2 instanceof Type3Font)
				return TYPE3;
			else if (fb2 instanceof Type3Font)
				return TYPE3;
			else if (fb2 instanceof SimpleFont)
				return TYPE1_CID;
			else if (fb2 instanceof CidFont)
				return TRUE_TYPE_CID;
		}

		return NoteLabels.translator.getString ("Unknown");
	}
		
	/**
	 * Maps CID descendant subtypes, compared without case, to readable labels, so CIDFontType2
	 * under a Type0 font yields "TrueType (CID)"; any other subtype is returned as stored.
	 */
	public static String getNormalizedSubtype (PdfDictionary dict) throws PDFException {
		if (TYPE0.equals (getSubtype (dict))) {
			return getNormalizedSubtype ((PdfDictionary) ((PdfArray) dict.getResolved ("DescendantFonts")).get (0));
		}
		
		if (CID_FONT_TYPE0.equalsIgnoreCase (getSubtype (dict)))
			return TYPE1_CID;
		
		if (CID_FONT_TYPE2.equalsIgnoreCase (getSubtype (dict)))
			return TRUE_TYPE_CID;
			
		return getSubtype (dict);
	}
	
	public static Icon getFontIcon (PdfDictionary dict) throws PDFException {
		// A substring test, so both "TrueType" and "TrueType (CID)" get the TrueType icon; "Type1
		// (CID)" and Type3 get the glyph icon and all other subtypes the default icon.
		if (getNormalizedSubtype (dict).indexOf (TRUE_TYPE) != -1)
			return new TrueTypeFontIcon (IconLoader.getIconSize (16));
		else if (getNormalizedSubtype (dict).equals (TYPE1_CID) || getNormalizedSubtype (dict).equals (TYPE3))
			return new GlyphIcon (IconLoader.getIconSize (16));
		else
			return new DefaultFontIcon (IconLoader.getIconSize (16));
	}
	
	/**
	 * Returns null when the dictionary has no Subtype entry.
	 */
	private static String getSubtype (PdfDictionary dict) throws PDFException {
		PdfObject so = dict.getResolved ("Subtype");
		
		if (so != null)
			return so.getText ();
		else
			return null;
	}

	/**
	 * Returns an empty string rather than null when BaseFont is absent.
	 */
	private static String getBaseFont (PdfDictionary dict) throws PDFException {
		PdfObject bfo = dict.getResolved ("BaseFont");
		
		if (bfo != null)
			return bfo.getText ();
		else
			return "";
	}

}
