/*
 * Indexes a Word font table by main font name and answers font queries from it. resolveResource
 * builds a full FontDescriptor from an entry's info byte, PANOSE values and signature bytes.
 * resolveName, resolveType and resolvePath return the entry's alternate name, family name and
 * charset byte as text. listValues ranks every other known font by how well those family and
 * charset strings match the requested font, so it depends on the three resolve methods. The map is
 * filled once in the constructor and only read afterwards.
 */
package com.solvalio.bb.word;

import com.solvalio.bb.docx.ContentResolver;
import com.solvalio.font2.FontDescriptor;
import org.apache.poi.hwpf.model.Ffn;
import org.apache.poi.hwpf.model.FontTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides font information taken from the entries of a Word <code>FontTable</code>.
 */
public class FontTableMap implements ContentResolver {
	/**
	 * Keyed by main font name; when two entries share a name, the later one in the table replaces
	 * the earlier one.
	 */
	private Map<String, Ffn> fontsByName;
	
	public FontTableMap(FontTable table) {
		this.fontsByName = new HashMap<String, Ffn>();
		Ffn[] entries = table.getFontNames();
		for (Ffn entry : entries) {
			// Null slots in the table are skipped.
			if (entry != null) {
				String key = entry.getMainFontName();
				fontsByName.put(key, entry);
			}
		}
	}

	@Override
	public FontDescriptor resolveResource(String name) {
		// An unknown name still yields a descriptor that carries only the name and
		// FontDescriptor's defaults.
		FontDescriptor descriptor = new FontDescriptor (name);
		Ffn ffn = fontsByName.get(name);
		if (ffn != null) {
			descriptor.altName = ffn.getAltFontName();
			
			// Info byte layout as read here:
			// bits 6-4: font family (0-5)
			// bit 2: symbol flag
			// bits 1-0: charset value (0-2)
			
			byte bInfo = ffn.toByteArray()[1];
			
			// Charset value 3 matches no case and leaves descriptor.charset untouched. Example: an
			// info byte of 0x22 gives charset 2, family 2 and no symbol flag.
			switch (bInfo & 0x3) {
			case 0x00: descriptor.charset = 0; break;
			case 0x01: descriptor.charset = 1; break; 
			case 0x02: descriptor.charset = 2; break;
			default:
				
			}
			
			// The mask keeps three bits, so type ranges from 0 to 7. Values 6 and 7 leave format
			// unchanged and trigger the PANOSE fallback below.
			int type = (bInfo & 0x70) >> 4;
			switch (type) {
			case 0x00: descriptor.format = 0; break;
			case 0x01: descriptor.format = 1; break;
			case 0x02: descriptor.format = 2; break;
			case 0x03: descriptor.format = 3; break;
			case 0x04: descriptor.format = 4; break;
			case 0x05: descriptor.format = 5; break;
			}
			
			if ((bInfo & 0x04) > 0) {
				descriptor.symbolic = true;
			}
			
			descriptor.weight = ffn.getWeight();
			descriptor.panose = ffn.getPanose();
			
			// family not given by the info byte: derive it from the PANOSE values
			if (type > 0x05) {
				// Example: panose {2, 5, ...} gives format 1, and panose {2, 0, x, 12, ...} fails
				// the first range and gives format 2. A first value other than 2, 3 or 4 leaves
				// format unchanged.
				switch (descriptor.panose[0]) {
				case 0x02:
					if ( descriptor.panose[1] >= 2 && descriptor.panose[1] <= 10 ) {
						descriptor.format = 1;
					} else if ( descriptor.panose[3] >= 11 && descriptor.panose[3] <= 15 ) {
						descriptor.format = 2;
					}
					break;
				case 0x03:
					descriptor.format = 4;
					break;
				case 0x04:
					descriptor.format = 5;
					break;
				}	
			}
			
			
			
			// Bytes 0-15 of the signature go to widths and bytes 16-23 to unicodeRanges, so a
			// signature shorter than 24 bytes would throw ArrayIndexOutOfBoundsException.
			byte[] fontSig = ffn.getFontSig();
			for (int i = 0; i < 16; i++) {
				descriptor.widths[i] = fontSig[i];
			}
			for (int i = 0; i < 8; i++) {
				descriptor.unicodeRanges[i] = fontSig[i + 16]; 
			}
			
			descriptor.flags = ffn.getChs();
		}
		return descriptor;
	}
	
	
	@Override
	public String resolveName(String name) {
		Ffn ffn = fontsByName.get(name);
		if (ffn != null) {
			return ffn.getAltFontName();
		}
		return null;
	}

	@Override
	public String resolveType(String name) {
		Ffn ffn = fontsByName.get(name);
		if ( ffn != null ) {
			return getFamily (ffn);
		}
		return null;
	}

	@Override
	public String resolvePath(String name) {
		Ffn ffn = fontsByName.get(name);
		if (ffn != null) {
			// The charset byte as a decimal string, such as "0"; listValues compares these strings
			// to group fonts by charset.
			return Byte.toString(ffn.getChs());
		}
		return null;
	}

	/**
	 * Returns every known font name except the requested one, in four passes: same family and
	 * charset, then same family only, then same charset only, then the rest in HashSet order. Each
	 * name is followed by its alternate name, if it has one. For an unknown name both keys are
	 * null, so only the last pass runs.
	 */
	@Override
	public List<String> listValues(String name) {
		List<String> names = new ArrayList<String>();
		String type = resolveType(name);
		String path = resolvePath(name);
		
		// Candidate fonts: every known font name.
		Set<String> aliases = new HashSet<String>();
		aliases.addAll(fontsByName.keySet());
		
		// Remove the original font name.
		aliases.remove(name);
		// Tracks the names already emitted, so an alternate name that appears twice, or equals a
		// later font name, is listed only once.
		Set<String> added = new HashSet<String>();
		
		if (type != null && path != null) {
			// First check for both
			for (Iterator<String> it = aliases.iterator(); it.hasNext();) {
				String alias = it.next();
				String aliasType = resolveType(alias); 
				String aliasPath = resolvePath(alias);
				if ( type.equals(aliasType) && path.equals(aliasPath)) {
					if (!added.contains(alias)) {
						names.add( alias ); 
						added.add( alias );
					}
					// Removing a matched alias stops the later passes from listing it again at a
					// lower rank.
					it.remove();
					String altName = resolveName(alias);
					if (altName != null && ! added.contains(altName)) {
						names.add( altName );
						added.add(altName);
					}
				}
			}
		}
		
		if (type != null) {
			// Then match on the family only
			for (Iterator<String> it = aliases.iterator(); it.hasNext();) {
				String alias = it.next();
				String aliasType = resolveType(alias);
				if ( type.equals( aliasType ) ) {
					if (!added.contains(alias)) {
						names.add( alias );
						added.add( alias );
					}
					it.remove();
					String altName = resolveName(alias);
					if ( altName != null && ! added.contains(altName) ) {
						names.add(altName);
						added.add(altName);
					}
				}
			}
		}
		
		if (path != null) {
			// Then match on the charset only
			for (Iterator<String> it = aliases.iterator(); it.hasNext();) {
				String alias = it.next();
				String aliasPath = resolvePath(alias);
				if (path.equals(aliasPath)) {
					if (!added.contains(alias)) {
						names.add(alias);
						added.add(alias);
					}
					it.remove();
					String altName = resolveName(alias);
					if ( altName != null && !added.contains(altName)) {
						names.add(altName);
						added.add(altName);
					}
				}
			}
		}
		
		// Add remaining aliases.
		for (Iterator<String> it = aliases.iterator(); it.hasNext();) {
			String altName = it.next();
			if ( ! added.contains( altName ) ) {
				names.add( altName );
				added.add( altName );
			}
			String anotherAltName = resolveName(altName);
			if ( anotherAltName != null && !added.contains( anotherAltName ) ) {
				names.add(anotherAltName);
				added.add(anotherAltName);
			}
		}
		
		return names;
	}


	/** Font family of a font table entry (ff bits of the info byte), named as in WordprocessingML. */
	private static String getFamily(Ffn ffn) {
		// Shifting the signed byte sign-extends it, but the 0x7 mask keeps only the three family
		// bits, matching (b & 0x70) >> 4 in resolveResource. Families 0, 6 and 7 all give "auto".
		int ff = (ffn.toByteArray()[1] >> 4) & 0x7;
		switch (ff) {
		case 1: return "roman";
		case 2: return "swiss";
		case 3: return "modern";
		case 4: return "script";
		case 5: return "decorative";
		default: return "auto";
		}
	}
}
