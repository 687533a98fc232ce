/*
 * Maps character codes to glyph indices through the subtables of an OpenType cmap table. Reading
 * is deferred: loadTables runs on first use, parses each encoding record whose subtable has format
 * 0, 2, 4 or 6, and picks one active subtable by a fixed preference, falling back to an identity
 * mapping. Forward lookups delegate to the active subtable, while reverse lookups scan all parsed
 * subtables. Glyph names come from the post table, either through a name map built on demand or,
 * for instances from fromPostTable, through a subtable built wholly from post data.
 */
package com.solvalio.font.desc;

import com.solvalio.font.embed.ByteDecoder;

import com.solvalio.font.embed.GlyphMapper;
import com.solvalio.font.embed.GlyphNames;
import com.solvalio.util.LicenseValidator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Provides access to the Code to Glyph mapping of an opentype font
 */
public class CmapTable {
	/**
	 * Offset of the cmap table in the font data; 0 means there is none and loading yields an
	 * identity mapping.
	 */
	private int tableOffset;
	/**
	 * Stays 1 until loadTables reads the header.
	 */
	private short numTables = 1;
	/**
	 * Subtable used by getGlyph; set by loadTables or by the private constructor, and
	 * selectSymbolTable may replace it.
	 */
	private CmapSubtable activeCmap;
	/**
	 * Stays null for the factory instances and when tableOffset is 0, so reverse lookups then
	 * return 0.
	 */
	private List<CmapSubtable> subCmaps = null;
	/**
	 * Built on demand by buildNameMap and left null when no usable post data exists.
	 */
	private Hashtable<String, Character> nameToUnicode;
	private FontDataSource reader;
	/**
	 * Set before any read, so a failed load is not retried.
	 */
	private boolean loaded = false;
	
	private static final int PLATFORM_UNICODE = 0;
	private static final int PLATFORM_WINDOWS = 3;
	private static final int PLATFORM_MACINTOSH = 1;
	
	private static final int ENCODING_UNICODE_DEFAULT = 0;
	private static final int ENCODING_WINDOWS_UNICODE = 3;
	private static final int ENCODING_UNICODE_BMP = 0;
	private static final int ENCODING_MAC_ROMAN = 1;
	
	/**
	 * Reads nothing; the table is parsed on first use.
	 */
	public CmapTable(int tableOffset, FontDataSource reader) {
		this.tableOffset = tableOffset;
		this.reader = reader;
	}
	
	/**
	 * Marks the table loaded so loadTables never reads; these instances have no reader and no
	 * parsed subtable list.
	 */
	private CmapTable(CmapSubtable activeCmap) {
		this.activeCmap = activeCmap;
		loaded = true;
	}
	
	/**
	 * Creates a cmap table which maps glyph names to characters based
	 * on the information in a postscript table.
	 */
	public static CmapTable fromPostTable(FontDataSource reader, int postOffset, int postLength) throws IOException {		
		return new CmapTable(new PostNameCmap(reader, postOffset, postLength));
	}
	
	/**
	 * Creates an empty CmapTable.
	 */
	public static CmapTable createEmpty() {
		return new CmapTable(new NullCmap());
	}
	
	/**
	 * Each encoding record is 8 bytes: platform, encoding, then a 32-bit offset from the table
	 * start. The first matching record with a positive offset is parsed and returned, even when
	 * its format is unsupported and the result is null.
	 */
	private CmapSubtable findSubtable(int platform, int encoding, int numTables, byte[] data) {
		for (int n = 0; n < numTables; n++) {
			if (platform == FontProgram.readUInt16(data, n*8) && encoding == FontProgram.readUInt16(data, 2+n*8)) {
				int offset = readInt32(data, 4+n*8);
				if (offset > 0) {
					return readSubtable(platform, encoding, offset);
				}
			}
		}
		
		return null;
	}
	

	/**
	 * Checks the raw records instead of the parsed subtables, so a matching record counts even if
	 * its format cannot be parsed; a load failure is printed and gives false.
	 */
	private boolean hasEncoding(int platform, int encoding) {
		try {
			loadTables();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		byte[] data = new byte[8*numTables];
		reader.readAt(tableOffset+4, data);
		
		for (int n = 0; n < numTables; n++) {
			if (platform == FontProgram.readUInt16(data, n*8) && encoding == FontProgram.readUInt16(data, 2+n*8)) {
				int offset = readInt32(data, 4+n*8);
				if (offset > 0) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Reads the subtables now instead of on the first lookup; a read error is logged and leaves
	 * the table without subtables.
	 */
	public void ensureLoaded() {
		try {
			loadTables();
		} catch (IOException e) {
			LicenseValidator.logThrowable(e);
		}
	}

	private void loadTables() throws IOException {
		if (loaded) {
			return;
		}
		
		loaded = true;
		
		if (tableOffset == 0) {
			activeCmap = new NullCmap();
			return;
		}
			
		byte[] data = new byte[10];
		reader.readAt(tableOffset, data);
		
		// numTables follows the 16-bit version in the header, and the 8-byte encoding records
		// start at tableOffset + 4.
		numTables = FontProgram.readInt16(data, 2);
		
		data = new byte[8*numTables];
		reader.readAt(tableOffset+4, data);
		
		subCmaps = readSubtables(numTables, data);
				
		// Preference is platform 0 encoding 3, then Windows encoding 1, Macintosh encoding 0,
		// Windows encoding 0, then the first record, then identity; a font with only Macintosh 0
		// and Windows 1 records therefore uses the Windows one.
		activeCmap = findSubtable(PLATFORM_UNICODE, ENCODING_WINDOWS_UNICODE, numTables, data);
		
		if (activeCmap == null) {
			activeCmap = findSubtable(PLATFORM_WINDOWS, 1, numTables, data);
			if (activeCmap == null) {
				activeCmap = findSubtable(PLATFORM_MACINTOSH, 0, numTables, data);
				if (activeCmap == null) {
					activeCmap = findSubtable(PLATFORM_WINDOWS, 0, numTables, data);
				}
			}
		}
		
		// fall back to the first sub-table
		if (activeCmap == null) {
			int platform = FontProgram.readUInt16(data, 0);
			int encoding = FontProgram.readUInt16(data, 2);
			int offset = readInt32(data, 4);
			if (offset > 0) {
				activeCmap = readSubtable(platform, encoding, offset);
			}
		}
				
		if (activeCmap == null) {
			activeCmap = new NullCmap();
		}
	}
	
	/**
	 * Parses every record with a positive offset and drops those whose format is unsupported,
	 * keeping record order.
	 */
	private List<CmapSubtable> readSubtables(short numTables, byte[] data) {
		List<CmapSubtable> tables = new ArrayList<CmapSubtable>();
		
		for (int n = 0; n < numTables; n++) {
			int platform = FontProgram.readUInt16(data, n*8);
			int encoding = FontProgram.readUInt16(data, 2+n*8);
			int offset = readInt32(data, 4+n*8);
			if (offset > 0) {
				CmapSubtable cmap = readSubtable(platform, encoding, offset);
				if (cmap != null) {
					tables.add(cmap);
				}
			}
		}

		return tables;
	}
	
	/**
	 * Reads the format and the 16-bit length from the start of the subtable and picks a parser;
	 * other formats give null, with a message when developer output is enabled.
	 */
	private CmapSubtable readSubtable(int platform, int encoding, int offset) {		
		byte[] sdata = new byte[14];
		reader.readAt(tableOffset + offset, sdata);
		int format = FontProgram.readUInt16(sdata, 0);
		int length = FontProgram.readUInt16(sdata, 2);
		
		switch (format) {
		case 0:
			return new ByteEncodingCmap(platform, encoding, reader, tableOffset, offset);
		case 2:
			return new HighByteCmap(platform, encoding, reader, tableOffset, offset, length);
		case 4:
			return new SegmentCmap(platform, encoding, reader, tableOffset, offset, length);
		case 6:
			return new TrimmedCmap(platform, encoding, reader, tableOffset, offset, length);
		default:
			if (LicenseValidator.isDevEnabled()) {System.out.printf("Unsupported OpenType 'cmap' sub-table format: %d\n", format);}
		}
		
		return null;
	}
	
	/**
	 * Looks up the character code for a glyph name, using the glyph names
	 * of the 'post' table.
	 * 
	 * @return the character code, or -1 if the name is not known
	 */
	public int getGlyphForName(String name, int postOffset, int postLength) throws IOException {
		// A map that stays null is rebuilt on every call, so a font without usable post data
		// rereads it each time.
		if (nameToUnicode == null) {
			buildNameMap(postOffset, postLength);
		}
		
		if (nameToUnicode == null) {
			return -1;
		}
		
		Character uc = nameToUnicode.get(name);
		if (uc != null) {
			return uc.charValue();
		}
		
		return -1;
	}
	
	/**
	 * Builds the map from glyph names to character codes.
	 */
	private void buildNameMap(int postOffset, int postLength) throws IOException {
		// A post-based active subtable already holds the names, so its map is copied and the post
		// table is not read again.
		if (activeCmap instanceof PostNameCmap) {
			nameToUnicode = new Hashtable<String, Character>();
			activeCmap.fillNameMap(nameToUnicode, null);
			return;
		}
		
		if (postOffset == 0) {
			return;
		}
		
		loadTables();
		
		byte[] data = new byte[4];
		reader.readAt(postOffset, data);
		// skip to the end of the 32-byte 'post' header
		reader.seek(reader.getPosition()+28);
			
		// The version is a 16.16 fixed number, so bytes 1 and 2 hold the low byte of the integer
		// part and the high byte of the fraction: 2.0 reads as 2, 0 and 2.5 as 2, 80.
		if (data[1] == 1 && data[2] == 0) {
			if (LicenseValidator.isDevEnabled()) {System.out.println("TTFcmapTable.buildNamesToUnicode() - version 1 'post' table");}
		} else if (data[1] == 2 && data[2] == 0) {
			nameToUnicode = new Hashtable<String, Character>();
						
			List<String> extraNames = new LinkedList<String>();
			boolean namesRead = false;
			
			int numGlyphs = reader.readUInt16();
			byte[] glyphNameIndex = new byte[numGlyphs * 2];
			reader.readFully(glyphNameIndex);

			int namesStart = reader.getPosition();
			
			Vector<String> names = new Vector<String>(numGlyphs);
			for (int n = 0; n < numGlyphs; n++) {
				int k = FontProgram.readUInt16(glyphNameIndex, n*2);
				// Indices up to 257 name one of the 258 standard Macintosh glyphs; higher ones
				// count into the Pascal strings stored after the index array, which are read once
				// on first need, up to the end of the table.
				if (k <= 257) {
					names.add(Character.toString(MacGlyphNames.NAMES[k]));
				} else {
					if (namesRead == false) {
						reader.seek(namesStart);
						while (reader.getPosition() < postOffset + postLength) {
							extraNames.add(readName(reader));
						}
						namesRead = true;
					}
					k -= 258;
					
					if (k < extraNames.size()) {
						names.add(extraNames.get(k));
					}
				}
			}
			
			// Only format 2.0 reaches this point; names is in glyph order for the active subtable
			// to pair with character codes.
			activeCmap.fillNameMap(nameToUnicode, names);

		} else if (data[1] == 2 && data[2] == 80) {
			if (LicenseValidator.isDevEnabled()) {System.out.println("TTFcmapTable.buildNamesToUnicode() - version 2.5 'post' table");}
		} else if (data[1] != 3 || data[2] != 0) {
			if (LicenseValidator.isDevEnabled()) {System.out.printf("TTFcmapTable.buildNamesToUnicode() - unrecognized 'post' version:  %d.%d\n", data[1], data[2]);}
		}		
		
	}
	
	/**
	 * Returns a glyph index for the supplied character code.
	 * 
	 * If the active cmap table has platform 1 and encoding 0 the character
	 * code is first passed through the glyph mapper, unless skipUnicode is set.
	 */
	public int getGlyph(int charCode, boolean skipUnicode) throws IOException {
		loadTables();
		
		// For a Macintosh Roman subtable the code is first converted through ByteDecoder, keeping
		// the original code when it returns -1.
		if (activeCmap.getPlatform() == PLATFORM_MACINTOSH && activeCmap.getEncoding() == 0 && !skipUnicode) {
			int uc = ByteDecoder.getInstance().getCode((char)charCode);

			if (uc != -1) {
				charCode = uc;		
			}
		} 

		return activeCmap.getGlyph(charCode, skipUnicode);
	}

	// sign-extends a 32-bit value read from the table
	private static int readInt32(byte[] data, int pos) {
		// For example 0xFFFFFFFF reads as 4294967295, the XOR gives 2147483647 and subtracting
		// 2^31 gives -1, so such offsets fail the offset > 0 checks.
		long l = FontProgram.readUInt32(data, pos);

		return (int) ((l ^ 0x80000000) - 0x80000000);
	}
		
	/**
	 * Reads a Pascal string: one length byte, then that many bytes decoded with the platform
	 * default charset; a length of 0 gives an empty string.
	 */
	private static String readName(FontDataSource reader) throws IOException {
		int len = reader.readUInt8();
		if (len <= 0) {
			return "";
		}
		
		byte[] bytes = new byte[len];
		reader.readFully(bytes);
		
		return new String(bytes);
	}
    
    /**
     * Does not trigger loading, so it reports 1 until some other call has read the header.
     */
    public int getNumTables() {
    	return numTables;
    }
    
    /**
     * True when a Windows platform record with encoding 1 has a positive offset, even if its
     * format is unsupported.
     */
    public boolean hasUnicodeCmap() {
    	return hasEncoding(PLATFORM_WINDOWS, 1);
    }
    
    /**
     * Returns -1 when loading fails; identity mappings also report -1.
     */
    public int getPlatform() {
    	try {
			loadTables();
		} catch (IOException e) {
			return -1;
		}
		return activeCmap.getPlatform();
    }
    
    public int getEncoding() {
    	try {
			loadTables();
		} catch (IOException e) {
			return -1;
		}
		return activeCmap.getEncoding();
    }
    
    public boolean hasSymbolCmap() {
    	return hasEncoding(PLATFORM_WINDOWS,0);
    }

    /**
     * Scans subtables in record order and returns the first non-zero code, so 0 stands both for
     * not found and for code 0. Load errors are ignored, and instances without parsed subtables
     * return 0.
     */
    public int getCharForGlyph(int gid) {
    	try {
			loadTables();
		} catch (IOException e) {
		}
    	
    	if (subCmaps == null) {
    		return 0;
    	}
    	for (CmapSubtable subcmap : subCmaps) {
    		int c = subcmap.getCharForGlyph(gid);
    		if (c != 0) {
    			return c;
    		}
    	}
    	
    	return 0;
    }
    
    /**
     * Makes the last Windows platform, encoding 0 subtable active; without one the active subtable
     * stays unchanged.
     */
    public void selectSymbolTable() {
    	try { 
    		loadTables();
    	} catch (IOException e) {
    		
    	}

    	if (subCmaps == null) {
    		return;
    	}
    	
    	for (CmapSubtable s : subCmaps) {
    		if (s.getPlatform() == PLATFORM_WINDOWS && s.getEncoding() == 0) {
    			activeCmap = s;
    		}
    	}
    }

	/**
	 * Identity mapping in both directions, used when there is no cmap or no usable subtable; it
	 * contributes no names.
	 */
	private static class NullCmap extends CmapSubtable {
		public NullCmap() {
			super(-1,-1);
		}

		@Override
		public int getGlyph(int code, boolean skipUnicode) {
			return code;
		}

		@Override
		public void fillNameMap(Hashtable<String, Character> nameToUnicode, Vector<String> names) {				
		}

		@Override
		public int getCharForGlyph(int gid) {
			return gid;
		}			
	}

	/**
	 * Format 0: 256 one-byte glyph ids starting 6 bytes into the subtable, after the format,
	 * length and language fields; codes of 256 or more map to glyph 0.
	 */
	private static class ByteEncodingCmap extends CmapSubtable {
		private byte[] glyphIds = new byte[256];
		
		public ByteEncodingCmap(int platform, int encoding, FontDataSource reader, int tableOffset, int offset) {
			super(platform, encoding);
			reader.readAt(tableOffset + offset + 6, glyphIds);
		}
		
		@Override
		public int getGlyph(int charCode, boolean skipUnicode) throws IOException {
			int glyphIndex = 0;
			if (charCode < glyphIds.length) {
				glyphIndex = glyphIds[charCode] & 0xff;
			}
			return glyphIndex;
		}

		@Override
		public void fillNameMap(Hashtable<String, Character> nameToUnicode, Vector<String> names) {			
			// When several codes share a glyph, the highest code is kept because later puts
			// replace earlier ones.
			for (int n = 0; n < glyphIds.length; n++) {
				int gid = glyphIds[n] & 0xff;
				if (gid < names.size() && names.get(gid) != null) {
					nameToUnicode.put(names.get(gid), (char)n);
				}
			}
		}
		
		@Override
		public int getCharForGlyph(int gid) {
			for (int n = 0; n < glyphIds.length; n++) {
				if ((glyphIds[n] & 0xff) == gid) {
					return n;
				}
			}
			return 0;
		}
	}
	
	/**
	 * Format 2: the high byte of a code selects a subheader through subHeaderKeys, and the low
	 * byte indexes that subheader's range of the glyph index array.
	 */
	private static class HighByteCmap extends CmapSubtable {
		private static class SubHeader {
			int firstCode;
			int entryCount;
			int offset;
			int idDelta;
		}
		private SubHeader[] subHeaders;
		private int[] subHeaderKeys = new int[256];
		
		private byte[] glyphIndexArray;
		
		public HighByteCmap(int platform, int encoding, FontDataSource reader, int tableOffset, int offset, int length) {
			super(platform, encoding);
			
			reader.seek(tableOffset + offset + 6);
			
			int maxSubHeader = 0;
			
			for (int n = 0; n < 256; n++) {
				// Keys are stored as byte offsets into the subheader array, so dividing by 8, the
				// subheader size, gives an index; the largest index fixes how many subheaders
				// follow.
				int idx = reader.readUInt16()/8;
				subHeaderKeys[n] = idx;
				maxSubHeader = idx > maxSubHeader ? idx : maxSubHeader;
			}
			
			int glyphOffset = 0;
			int glyphCount = 0;
			
			int nsh = maxSubHeader+1;
			subHeaders = new SubHeader[nsh];
			
			for (int n = 0; n < nsh; n++) {
				subHeaders[n] = new SubHeader();
				subHeaders[n].firstCode = reader.readUInt16();
				subHeaders[n].entryCount = reader.readUInt16();
				subHeaders[n].idDelta = reader.readInt16();
				int idRangeOffset = reader.readUInt16();
				
				// idRangeOffset counts from its own field to the first glyph index entry
				subHeaders[n].offset = (n - nsh) * 8 + 6 + idRangeOffset;
				// With two subheaders the field of subheader 0 sits 10 bytes before the glyph
				// array, so an idRangeOffset of 14 gives (0 - 2) * 8 + 6 + 14 = 4. The largest end
				// over all subheaders sizes the glyph array read next.
				int end = subHeaders[n].offset + subHeaders[n].entryCount * 2;
				glyphOffset = end > glyphOffset ? end : glyphOffset;
			}
			
			glyphIndexArray = new byte[glyphOffset];
			reader.readFully(glyphIndexArray);
		}

		@Override
		public int getGlyph(int charCode, boolean skipUnicode) throws IOException {
			// Code 0x8140 uses the subheader keyed by 0x81 and looks up low byte 0x40 if it lies
			// in firstCode to firstCode + entryCount - 1; a found non-zero id gets idDelta added
			// modulo 65536, and anything else gives glyph 0.
			int index = subHeaderKeys[(charCode >> 8) & 0xff];
			int chr = charCode & 0xff;
			int glyphIndex;

			if (chr >= subHeaders[index].firstCode && chr< subHeaders[index].firstCode + subHeaders[index].entryCount) {
				int offset = subHeaders[index].offset + (chr - subHeaders[index].firstCode) * 2;
				glyphIndex = FontProgram.readUInt16(glyphIndexArray, offset);
				if (glyphIndex != 0) {
					glyphIndex = (glyphIndex + subHeaders[index].idDelta) & 0xffff;
				}
			} else {
				 glyphIndex = 0;
			}
			
			return glyphIndex;
		}

		@Override
		public void fillNameMap(Hashtable<String, Character> nameToUnicode, Vector<String> names) {
		}
		
		@Override
		public int getCharForGlyph(int gid) {
			return 0;
		}
	}
	
	/**
	 * Format 4: parallel arrays of segment end codes, start codes, deltas and range offsets, kept
	 * as raw bytes and read on each lookup.
	 */
	private static class SegmentCmap extends CmapSubtable {
		private byte[] data;
		private int segCount;
		
		private int endCodeBase;
		private int startCodeBase;
		private int idDeltaBase;
		private int idRangeBase;
		
		private boolean symbolRange = false;
		
		public SegmentCmap(int platform, int encoding, FontDataSource reader, int tableOffset, int offset, int length) {
			super(platform, encoding);
									
			data = new byte[length];
			reader.readAt(tableOffset+offset, data);
			
			int segCountX2 = FontProgram.readUInt16(data, 6);
			
			segCount = segCountX2 >> 1;
			
			// With segCount 3, segCountX2 is 6 and the arrays start at 14, 22, 28 and 34; the
			// start array begins 2 bytes past the end array because of the reserved pad.
			endCodeBase = 14;
			startCodeBase = 16+segCountX2;
			idDeltaBase = 16 + segCountX2 * 2;
			idRangeBase = 16 + segCountX2 * 3;
			
			// A symbol subtable whose first segment starts at 0xF000 or above gets 0xF000 ORed
			// into each code on lookup, so 0x41 is looked up as 0xF041.
			if (encoding == 0 && FontProgram.readUInt16(data, startCodeBase) >= 0xf000) {
				symbolRange = true;
			} 
		}

		@Override
		public int getGlyph(int charCode, boolean skipUnicode) throws IOException {
			if (symbolRange) {
				charCode = charCode | 0xf000;
			}
			
			// Linear scan that stops at the first segment containing the code; no match gives
			// glyph 0.
			for (int n = 0; n < segCount; n++) {
				int offset = n*2;
				int startCode = FontProgram.readUInt16(data, startCodeBase+offset);
				
				if (startCode > charCode) {
					continue;
				}
				
				int endCode = FontProgram.readUInt16(data, endCodeBase + offset);
				if (endCode < charCode) {
					continue;
				}
				
				int offsetDelta = FontProgram.readUInt16(data, idRangeBase + offset);
				
				// Code 0x41 with delta -29 gives glyph 36.
				if (offsetDelta == 0) {
					int delta = FontProgram.readInt16(data, idDeltaBase + offset);
					return (charCode + delta) & 0xffff;
				} else {
					// The range offset counts from its own entry, so the glyph id lies at that
					// entry's position plus the offset plus twice the code's distance from
					// startCode; a non-zero id is then shifted by the delta modulo 65536 through
					// the char cast.
					int index1 = ((charCode & 0xffff) - startCode & 0xffff) << 1;
					int glyphIndexLoc = (idRangeBase + offset + offsetDelta) & 0xffff;
				
					int idx = glyphIndexLoc + index1;
					int gi = FontProgram.readUInt16(data, idx);
					if (gi != 0) {
						int delta = FontProgram.readUInt16(data, idDeltaBase + offset);
						gi = (char)(gi + delta);
					}
					return gi;
				}				
			}
			
			return 0;
		}

		@Override
		public void fillNameMap(Hashtable<String, Character> nameToUnicode, Vector<String> names) {
			// The last segment, which in format 4 is the closing one ending at 0xFFFF, is left out
			// of the name map.
			for (int n = 0; n < segCount - 1; n++) {
				int soffset = n*2;
				int startCode = FontProgram.readUInt16(data, startCodeBase+soffset);
				int endCode = FontProgram.readUInt16(data, endCodeBase+soffset);
				
				for (int charCode = startCode; charCode <= endCode; charCode++) {
					int glyphIndex = 0;
					
					if (FontProgram.readUInt16(data, idRangeBase + soffset) == 0) {
						int delta = FontProgram.readUInt16(data, idDeltaBase+soffset);
						glyphIndex = (charCode + delta) & 0xFFFF;
					} else {
						int index1 = (charCode & 0xFFFF) - (FontProgram.readUInt16(data, (startCodeBase + soffset)) & 0xFFFF);
						index1 = index1 & 0xFFFF;
						int glyphIndexAddress = (FontProgram.readUInt16(data, (idRangeBase + soffset)) + (idRangeBase + soffset));
						glyphIndexAddress = glyphIndexAddress & 0xFFFF;
						int pos = glyphIndexAddress + (index1 << 1);
						glyphIndex = FontProgram.readUInt16(data, pos);
						if (glyphIndex != 0) {
							glyphIndex = glyphIndex + FontProgram.readUInt16(data, (idDeltaBase + soffset));
						}
					}
					
					// Glyphs outside the names vector or without a name are skipped; a name
					// reached by several codes keeps the last one.
					if (glyphIndex < names.size()) {
						if (names.get(glyphIndex) != null) {
							nameToUnicode.put(names.get(glyphIndex), (char)charCode);
						}
					}
				}
			}
			
		}
		
		@Override
		public int getCharForGlyph(int gid) {
			for (int n = 0; n < segCount; n++) {
				int offset = n*2;
				int startCode = FontProgram.readUInt16(data, startCodeBase+offset);
				int endCode = FontProgram.readUInt16(data, endCodeBase + offset);
				int offsetDelta = FontProgram.readUInt16(data, idRangeBase + offset);
				short delta = FontProgram.readInt16(data, idDeltaBase + offset);
				
				if (offsetDelta == 0) {
					int charCode = (gid - delta) & 0xffff;
					if (startCode <= charCode && charCode <= endCode) {
						return charCode;
					}
				} else { 
					int curPos = idRangeBase + offset + offsetDelta;

					for (int m = 0; m <= endCode - startCode; m++) {
						int gi = FontProgram.readUInt16(data, curPos + (m << 1));
						if (gid == ((gi + delta) & 0xffff)) {
							return startCode + m;
						}
					}
				}				
					
			}
			
			return 0;
		}
	}
	
	/**
	 * Format 6: one contiguous run of entryCount glyph ids for the codes from firstCode on, stored
	 * from byte 10.
	 */
	private static class TrimmedCmap extends CmapSubtable {
		private int firstCode;
		private int entryCount;
		private byte[] data;
		private int highByte = 0;
		private boolean symbolRange = false;
		
		public TrimmedCmap(int platform, int encoding, FontDataSource reader, int tableOffset, int offset, int length) {
			super(platform, encoding);
			
			data = new byte[length];
			reader.readAt(tableOffset+offset, data);
			
			firstCode = FontProgram.readUInt16(data, 6);
			entryCount = FontProgram.readUInt16(data, 8);

			// For a run starting at 0xF000 or above, highByte keeps the high byte of firstCode;
			// firstCode 0xF020 gives 0xF000, so code 0x41 is looked up as 0xF041.
			if (firstCode >= 0xf000) {
				symbolRange = true;
				highByte = firstCode & 0xff00;
			}
		}

		@Override
		public int getGlyph(int charCode, boolean skipUnicode) throws IOException {
			if (symbolRange) {
				charCode |= highByte;
			}
			
			// Codes outside firstCode to firstCode + entryCount - 1 map to 0.
			if (charCode >= firstCode && charCode < firstCode + entryCount) {
				int offset = (charCode-firstCode) << 1;
				return FontProgram.readUInt16(data, 10+offset);
			}
			
			return 0;
		}

		@Override
		public void fillNameMap(Hashtable<String, Character> nameToUnicode, Vector<String> names) {
			for (int n = 0; n < entryCount; n++) {
				int offset = n << 1;
				int gid = FontProgram.readUInt16(data, 10+offset);
				if (gid < names.size() && names.get(gid) != null) {
					nameToUnicode.put(names.get(gid), (char)(firstCode + n));
				}
			}
		}
		
		@Override
		public int getCharForGlyph(int gid) {
			for (int n = 0; n < entryCount; n++) {
				int offset = n << 1;
				int id = FontProgram.readUInt16(data, 10+offset);
				if (gid == id) {
					return firstCode+n;
				}
			}
			return 0;
		}
	}
	
	 /**
	  * Mapping built only from a post table: each glyph's name is turned into a character code,
	  * giving lookups in both directions and a name map.
	  */
	 private static class PostNameCmap extends CmapSubtable {
	    	private Hashtable<Character, Integer> charToCode;
	    	
	    	private Map<Integer, Character>codeToChar = new HashMap<Integer, Character>();
	        private Hashtable<String, Character> nameToChar;
	    	
	    	private List<String> names = new LinkedList<String>();
	    	boolean namesRead = false;

	    	
	    	public PostNameCmap(FontDataSource reader, int postOffset, int postLength) throws IOException {
	    		// Reports platform -1 and encoding 1.
	    		super(-1,1);
	    		
	    		charToCode = new Hashtable<Character, Integer>();
	    		nameToChar = new Hashtable<String, Character>();

	    		byte[] data = new byte[4];
	    		reader.readAt(postOffset, data);
	    		// skip to the end of the 32-byte 'post' header
	    		reader.seek(reader.getPosition()+28);
	    			
	    		if (data[1] == 1 && data[2] == 0) {
	    			if (LicenseValidator.isDevEnabled()) {System.out.println("UnicodeCmap - version 1.0 'post' table");}
	    		} else if (data[1] == 2 && data[2] == 0) {
	    			int numGlyphs = reader.readInt16() & 0xffff;
	    			byte[] glyphNameIndex = new byte[numGlyphs * 2];
	    			reader.readFully(glyphNameIndex);
	     	    	int namesStart = reader.getPosition();
	     	    	   				
	    			for (int n = 0; n < numGlyphs; n++) {
	    				int k = FontProgram.readUInt16(glyphNameIndex, n*2);
	    				// Standard names store the table entry itself as the character key; these
	    				// glyphs do not enter nameToChar.
	    				if (k <= 257) {
	    					charToCode.put(MacGlyphNames.NAMES[k], n);
	    					codeToChar.put(n, MacGlyphNames.NAMES[k]);
	    				} else {
	    					if (namesRead == false) {
	    						reader.seek(namesStart);
	    						while (reader.getPosition() < postOffset + postLength) {
	    							String name = CmapTable.readName(reader);
	    							names.add(name);
	    						}
	    						namesRead = true;
	    					}
	    					int nameIndex = k - 258;
	    					
	    					if (nameIndex < names.size()) {
	    						String  name = names.get(nameIndex);
	    						// Extra names are resolved through GlyphNames; unknown names of
	    						// the form uniXXXX are parsed as hex, so uni0041 gives 0x41, while
	    						// a name such as uni0041.sc fails to parse and is skipped.
	    						Integer gid = GlyphNames.getCode(name);
	    						if (gid != null) {
	    							// A later glyph with the same character replaces the earlier
	    							// one in charToCode.
	    							charToCode.put((char)gid.intValue(), n);
	    							codeToChar.put(n, (char)gid.intValue());
		    						nameToChar.put(name, (char)gid.intValue());
	    						} else {
	    							if (name.startsWith("uni")) {
	    								try {
	    									int c = Integer.parseInt(name.substring(3), 16);
	    									charToCode.put((char)c, n);
	    			    					codeToChar.put(n, (char)c);
		    								nameToChar.put(name, (char)c);
	    								} catch (NumberFormatException e) {
	    								}
				    				}
	    						}
	    					}
	    				}
	    			}
	    		} else if (data[1] == 2 && data[2] == 80) {
	    			if (LicenseValidator.isDevEnabled()) {System.out.println("UnicodeCmap - version 2.5 'post' table");}
	    		} else if (data[1] == 3 && data[2] == 0) {
	    			if (LicenseValidator.isDevEnabled()) {System.out.println("UnicodeCmap - version 3.0 'post' table");}
	    		}	    		
	    	}
	    	

			@Override
			public int getGlyph(int charCode, boolean skipUnicode) throws IOException {
	    		// Returns 0 for unmapped codes; skipUnicode plays no part here.
	    		Integer code = charToCode.get((char)charCode);
	    		if (code != null) {
	    			return code.intValue();
	    		}
	    		
	    		return 0;
			}

			@Override
			public void fillNameMap(Hashtable<String, Character> nameToUnicode, Vector<String> names) {
				// Ignores names and copies the map built in the constructor.
				nameToUnicode.putAll(nameToChar);
			}
		
			@Override
			public int getCharForGlyph(int gid) {
				Character c = codeToChar.get(gid);
				if (c != null) {
					return c;
				}
				
				return 0;
			}
	    }
}
