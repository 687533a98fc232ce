/*
 * Fills a grouped font combo box with standard, document and system fonts chosen by a bit mask,
 * and maps fonts back to combo entries for selection. refresh clears the combo and the per-name
 * counters, then loads each flagged group in a fixed order, keeping each loaded group in a field
 * whether or not it was added. The select and find methods search those fields, trying standard
 * fonts first, then document fonts, then system fonts, so a font present in several groups
 * resolves to the earliest.
 */
package com.solvalio.n.fonts;

import com.solvalio.font3.FontBase2;
import com.solvalio.font3.FontMappings;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.notes.tools.FontDescriptions;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.FontSettings;
import com.solvalio.pdf.LocalFont;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PdfFontFactory;
import com.solvalio.pdf.font3.PdfFontResource;
import com.solvalio.pdf.ui.GroupCellRenderer.GroupHeader;
import com.solvalio.pdf.ui.GroupedComboBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class FontListModel {
	/**
	 * The combo which uses this model
	 */
	private GroupedComboBox combo;

	/**
	 * The group containing all standard fonts
	 */
	private GroupHeader standardFonts;
	/**
	 * The group containing all document fonts
	 */
	private GroupHeader documentFonts;
	
	/**
	 * The group containing all system fonts
	 */
	private GroupHeader systemFonts;
	
	/**
	 * The group containing all embedded fonts
	 */
	private GroupHeader embeddedFonts;

	private ProcessDocument document;

	/**
	 * Set only in the constructor, and only when FLAG_DOCUMENT is set and a document is given;
	 * reload leaves it as it was.
	 */
	private PdfFontFactory fontResources;

	/**
	 * Bit mask of FLAG_STANDARD, FLAG_DOCUMENT, FLAG_SYSTEM and FLAG_EMBEDDED; for example
	 * FLAG_STANDARD | FLAG_SYSTEM is 5 and loads only those two groups.
	 */
	private int flags;

	/**
	 * Map of names to frequency of names in the document fonts group.
	 */
	private Map<String, Integer> nameCounts = new HashMap<String, Integer>();
	
	public static final int FLAG_STANDARD = 1;
	public static final int FLAG_DOCUMENT = 1<<1;
	public static final int FLAG_SYSTEM = 1<<2;
	public static final int FLAG_EMBEDDED = 1<<3;

	public FontListModel(int flags, ProcessDocument document, GroupedComboBox combo) throws PDFException {
		this.combo = combo;
		this.flags = flags;
		this.document = document;
		
		if ((flags & FLAG_DOCUMENT) > 0 && document != null){
			fontResources = document.getLayerContext().getTextRenderer();
		}
		
		refresh();
	}

	public void reload(int flags, ProcessDocument document) throws PDFException {
		this.flags = flags;
		this.document = document;

		refresh();
	}
	
	/**
	 * Builds the font combo from the available groups.
	 * For FontListModel created without any specified FLAG, refresh() will not load any of the other groups.
	 */
	public void refresh() throws PDFException {
		// Counters reset first so the same font names get the same suffixes on every rebuild
		// rather than counting on from the last one.
		nameCounts.clear();
		combo.clearGroups();
		
		// A group whose flag is clear is not reloaded, so its field keeps whatever an earlier
		// refresh stored and the find methods still search it.
		if ((flags & FLAG_STANDARD) > 0){
			standardFonts = loadStandardFonts();
			// Empty groups are left out of the combo, but the field still holds them for the find
			// methods.
			if (!standardFonts.getItems().isEmpty())
				combo.addGroup(standardFonts);
		}

		if ((flags & FLAG_DOCUMENT) > 0){
			documentFonts = loadDocumentFonts(document, fontResources);
			if (!documentFonts.getItems().isEmpty())
				combo.addGroup(documentFonts);
		}
		
		if ((flags & FLAG_SYSTEM) > 0){
			systemFonts = loadSystemFonts();
			if (systemFonts != null && !systemFonts.getItems().isEmpty())
				combo.addGroup(systemFonts);
		}
		
		if ((flags & FLAG_EMBEDDED) > 0){
			// loadEmbeddedFonts returns null, so this group is never added.
			embeddedFonts = loadEmbeddedFonts(document, fontResources);
			if (embeddedFonts != null && !embeddedFonts.getItems().isEmpty())
				combo.addGroup(embeddedFonts);
		}
	}
	
	private GroupHeader loadEmbeddedFonts(ProcessDocument document, PdfFontFactory fontResources) {
		// embedded fonts are not listed
		return null;
	}

	/**
	 * Returns null when the list is null or empty, or when reading the local fonts throws
	 * PDFException, which is printed; refresh checks for that null.
	 */
	private GroupHeader loadSystemFonts() {
		try {
			List<LocalFont> localFonts = FontSettings.getLocalFonts();
			if (localFonts != null && !localFonts.isEmpty()){
				List<SystemFont> fontList = new Vector<SystemFont>(localFonts.size());
				
				for (LocalFont font: localFonts){
					fontList.add(new SystemFont(font.getFullName()));
				}
				// Sorted by SystemFont.compareTo, that is by full name, case-sensitive.
				Collections.sort(fontList);
				
				return new GroupHeader(NoteLabels.translator.translate("SystemFonts"), fontList);
			}
		} catch (PDFException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Creates the set of standard fonts
	 */
	private GroupHeader loadStandardFonts() {
		List<FontItem> standards = new ArrayList<FontItem>();
		
		// iterate through the standard fonts
		Map<String, String> standardFontNames = com.solvalio.font3.StandardFont.getStandardFontNames();
		Set<String> keySet = standardFontNames.keySet();
		for (String key: keySet){
			// Each entry is resolved through its map value, and the resulting items are sorted by
			// their toString, which reads the same map by base font name.
			com.solvalio.font3.StandardFont standardFont = FontMappings.getStandardFont(standardFontNames.get(key));
			
			StandardFont sf = new StandardFont(standardFont);
			
			standards.add(sf);
		}
		Collections.sort(standards, new NameComparator());
		
		return new GroupHeader(NoteLabels.translator.translate("StandardFonts"), standards);
	}
	
	/**
	 * Returns unique name for a font, based on the number of occurrences of the name.
	 */
	private String uniqueName(String fontName){
		// The first occurrence stores 1 and returns the name unchanged; later ones bump the count
		// and append it, so three fonts named Arial become Arial, Arial 2 and Arial 3.
		Integer uniqueCount = nameCounts.get(fontName);
		if (uniqueCount != null){
			uniqueCount++;
			nameCounts.put(fontName, uniqueCount);
			
			return fontName + " " + uniqueCount;
		}else {
			nameCounts.put(fontName, 1);
		}
		
		return fontName;
	}
	
	/**
	 * Builds the document fonts group from the fonts of the document.
	 */
	private GroupHeader loadDocumentFonts(ProcessDocument document,
			PdfFontFactory fontFactory) throws PDFException {
		List<FontItem> fontSet = new ArrayList<FontItem>();
	
		// Requires a non-null document whenever FLAG_DOCUMENT is set, since this call dereferences
		// it.
		PageResourceManager documentResources = document.getLayerContext();
		
		List<PdfFontResource> docFonts = documentResources.getPageSet().getFonts();
		for (PdfFontResource fontResource : docFonts) {
			PdfDictionary fontDict = fontResource.getFontDictionary();

			if (fontDict == null || isType1WithoutDescriptor(fontDict))
				continue;

			FontBase2 fontDescriptor = fontResource.getDescriptor();
			
			// include subset fonts seperately only if flagged to include embedded fonts.
			if ((flags & FLAG_EMBEDDED) == 0 && fontDescriptor.isSubsetFont()){
				continue;
			}
			
			// The unique name is what DocumentFont reports as raw name, so findDocumentFont must
			// be given the suffixed form, such as Arial 2, to hit the second Arial.
			String displayName = FontDescriptions.getDisplayName(fontDescriptor);
			displayName = uniqueName(displayName);
			
			fontSet.add(new DocumentFont(displayName, fontDict, fontDescriptor));
		}
		
		Collections.sort(fontSet, new NameComparator());
		return new GroupHeader(NoteLabels.translator.translate("DocumentFonts"), fontSet);
	}

	/**
	 * Selects a font object in the combo that matches the specified font
	 */
	public FontItem selectForFont(FontBase2 font){
		// Uses the same priority as the lookups below; with no match the selection is cleared with
		// index -1 and null is returned.
		StandardFont standard = findStandardFontFor(font);
		if (standard != null){
			combo.setSelectedItem(standard);
			return standard;
		}
		
		DocumentFont docFont = findDocumentFontFor(font);
		if (docFont != null) {
			combo.setSelectedItem(docFont);
			return docFont;
		}
		
		SystemFont systemFont = findSystemFontFor(font);
		if (systemFont != null){
			combo.setSelectedItem(systemFont);
			return systemFont;
		}
		
		combo.setSelectedIndex(-1);
		return null;
	}
	
	public void selectFontByName(String fontName){
		// Matches case-insensitively on the standard base font name, then the document display
		// name, then the system full name.
		StandardFont standard = findStandardFont(fontName);
		if (standard != null){
			combo.setSelectedItem(standard);
			return;
		}
		
		DocumentFont docFont = findDocumentFont(fontName);
		if (docFont != null) {
			combo.setSelectedItem(docFont);
			return;
		}
		
		SystemFont systemFont = findSystemFont(fontName);
		if (systemFont != null){
			combo.setSelectedItem(systemFont);
			return;
		}
		
		combo.setSelectedIndex(-1);
	}
	
	private boolean isType1WithoutDescriptor(PdfDictionary font) {
		// True only when the dictionary has no fontdescriptor entry and its subtype equals type1
		// ignoring case; a PDFException yields false, so the font is kept.
		try {
			if (font.getResolved("fontdescriptor") == null
					&& "type1".compareToIgnoreCase(font.getResolved("subtype")
							.getString()) == 0)
				return true;
		} catch (PDFException e) {
		}
		return false;
	}

	public void setSelectedIndex(int i) {
		combo.setSelectedIndex(i);
	}

	/**
	 * Finds a standard font object that matches the base font name of the
	 * specified font IF the font is not embedded.
	 */
	private StandardFont findStandardFontFor(FontBase2 font) {
		// Only fonts without an embedded program are matched to standard fonts; the others return null.
		if (!font.isEmbedded())
			return findStandardFont(font.getFontName());
		
		return null;
	}

	private StandardFont findStandardFont(String fontName) {
		if (standardFonts != null){
			List<FontItem> standards = standardFonts.getItems();
			for (Object object : standards) {
				if (object instanceof StandardFont) {
					StandardFont standard = (StandardFont) object;
					// Compares against getKey, the base font name, not the display text from
					// toString.
					if (fontName.equalsIgnoreCase(standard.getKey()))
						return standard;
				}
			}
		}
		return null;
	}
	
	private DocumentFont findDocumentFont(String fontName){
		if (documentFonts != null){
			List<FontItem> docFonts = documentFonts.getItems();
			for (Object object : docFonts) {
				if (object instanceof DocumentFont) {
					DocumentFont docFont = (DocumentFont) object;
					if (fontName.equalsIgnoreCase(docFont.getRawName()))
						return docFont;
				}
			}
		}
		return null;
	}
	
	private SystemFont findSystemFont(String fontName){
		if (systemFonts != null){
			List<FontItem> docFonts = systemFonts.getItems();
			for (Object object : docFonts) {
				if (object instanceof SystemFont) {
					SystemFont sysFont = (SystemFont) object;
					if (fontName.equalsIgnoreCase(sysFont.getRawName()))
						return sysFont;
				}
			}
		}
		return null;
	}
	
	/**
	 * Finds a system font object that matches the family name of the
	 * specified font.
	 */
	private SystemFont findSystemFontFor(FontBase2 font) {
		// Matches the font's family name against each system font's full name, ignoring case.
		if (systemFonts != null){
			List<FontItem> docFonts = systemFonts.getItems();
			for (Object object : docFonts) {
				if (object instanceof SystemFont) {
					SystemFont sysFont = (SystemFont) object;
					if (font.getFamilyName().equalsIgnoreCase(sysFont.getRawName()))
						return sysFont;
				}
			}
		}
		return null;
	}
	
	public FontItem findFontFor(FontBase2 font) {
		// Unlike selectForFont, system fonts are not searched and the combo selection is left
		// untouched.
		StandardFont stdFont = findStandardFontFor(font);
		if (stdFont != null)
			return stdFont;
		
		return findDocumentFontFor(font);
	}
	
	private DocumentFont findDocumentFontFor(FontBase2 font) {
		// A font without its own dictionary cannot be matched to a document entry.
		if (font.getFontDict() == null)
			return null;
		
		if (documentFonts != null){
			List<FontItem> docFonts = documentFonts.getItems();
			for (Object object : docFonts) {
				if (object instanceof DocumentFont) {
					DocumentFont docFont = (DocumentFont) object;
					
					try {
						// Compares dictionaries with FontEmbedder.fontsMatch; a PDFException on
						// one entry skips it and moves on to the next.
						if (com.solvalio.pdf.font3.FontEmbedder.fontsMatch(docFont.getFont(), font.getFontDict().getDictionary()))
							return docFont;
					} catch (PDFException e) {
					}
				}
			}
		}
		
		return null;
	}

	private static class NameComparator implements Comparator<Object> {
		public int compare(Object o1, Object o2) {
			// Orders by toString, which is the display name for DocumentFont and the mapped name
			// for StandardFont; the comparison is case-sensitive, so uppercase initials sort
			// before lowercase ones.
			return o1.toString().compareTo(o2.toString());
		}
	}
}
