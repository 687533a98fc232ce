/*
 * Builds a table from byte codes of one to four bytes to CID values, from CMap text read from a
 * stream or from a named resource, and uses it to decode byte strings to CIDs and to turn char
 * values back into codes. Parsing in load fills one hash map per code length. finishCodeMaps runs
 * at the end of both constructors: it compresses those maps into range tables, adding ranges in
 * ascending code order, and then derives reverse maps from value to first code. decode and
 * splitCodes walk the input bytes by trying code lengths from one to four, while getCode and
 * encode use the reverse maps.
 */
package com.solvalio.font3;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.PdfTokenReader;
import com.solvalio.pdf.io2.ObjectReader;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNull2;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This maps the character codes found in a Type-0 font to the CID
 * (character id) values. It does not map CIDs to glyph ids.
 */
public class FontResource extends AbstractCMap {

	/**
	 * Reverse lookup per code length, at index byte count minus one. The key is the mapped value
	 * cast to char and the value is the first code that addReverseEntries found for it.
	 */
	private Map<Character, Long>[] unicodeMaps;
	/**
	 * The code maps are used only temporarily when reading/parsing the cmap. When "finishing" it, 
	 * remove the map and create range lists from it which will then be used for the duration of the
	 * CMap's existence.
	 */
	private Map<Long, Integer>[] codeMaps;
	/**
	 * Final forward lookup, one table per code length at index byte count minus one; a null entry
	 * means no codes of that length were defined.
	 */
	private CodeRangeTable[] rangeLists;

	private boolean embedded = false;
	/**
	 * Set only by the name constructor, when the lowercased name starts with "identity".
	 */
	private boolean identity = false;
	
	private boolean mappingsStarted;
	/**
	 * Read only from a WMode entry of the top-level CMap, so base CMaps pulled in by usecmap
	 * cannot change it.
	 */
	private int wMode;
	/**
	 * Writing mode passed to the stream constructor; it stays 0 for the name constructor, so
	 * hasExpectedWMode then checks for wMode 0.
	 */
	private int expectedWMode;
	
	/**
	 * Records the caller's expected writing mode for hasExpectedWMode. finishCodeMaps must come
	 * last because it turns any code maps filled so far into the lookup tables.
	 */
	public FontResource(InputStream istream, int wMode) throws PDFException {
		super(istream);
		
		embedded = true;
		expectedWMode = wMode;

		finishCodeMaps();
	}

	public FontResource(String cmapName) throws PDFException {
		super(cmapName);
		
		embedded = false;
		
		String cmapNameLC = cmapName.toLowerCase();
		if (cmapNameLC.startsWith("identity")) { //$NON-NLS-1$
			identity = true;
		}
		
		finishCodeMaps();
	}
	
	public boolean isEmbedded() {
		return embedded;
	}
	
	public boolean isIdentity () {
		return identity;
	}
	
	public int getWMode() {
		return wMode;
	}
	
	public boolean hasExpectedWMode() {
		if (wMode == expectedWMode) {
			return true;
		}
		return false;
	}

	/**
	 * Reads tokens until readToken yields a PdfNull2 or endcmap is seen. prev holds the previous
	 * token because usecmap takes its operand from before the operator. top is false for base
	 * CMaps loaded recursively, which keeps them from setting wMode; their mappings go into the
	 * same code maps, and a later entry for the same code overwrites an earlier one.
	 */
	@Override
	protected void load(InputStream istream, boolean top) throws PDFException {
		PdfObject prev = null;
		
		mappingsStarted = false;
		
		PdfTokenReader reader = new PdfTokenReader(istream);
		PdfObject token = ObjectReader.readToken(reader);

		while (!(token instanceof PdfNull2)) {
			if (token.isStringEqual("usecmap")) { //$NON-NLS-1$
				if (null != prev) {
					// resolve base cmap within this cmap directory
					istream = getClass().getResourceAsStream("/cmaps/" + prev.getText()); //$NON-NLS-1$
					if (null != istream )
						load(istream, false);
				}
			}
			else if (token.isNameEqual("CMapName")) { //$NON-NLS-1$
				// The token after CMapName is consumed either way; only a PdfName updates name.
				token = ObjectReader.readToken(reader);
				if (token instanceof PdfName) {
					name = ((PdfName)token).getName();
				}
			} else if (top && token.isNameEqual("WMode") ){ //$NON-NLS-1$
				token = ObjectReader.readToken(reader);
				if (token instanceof PdfNumber2) {
					wMode = ((PdfNumber2) token).getValue();
				}
			} else if (token.isStringEqual("begincodespacerange")) {  //$NON-NLS-1$
				if (mappingsStarted) {
					throw new PDFException("CMap error:  begincodespacerange operator after mappings have started."); //$NON-NLS-1$
				}
				parseCodespaceRange(reader);
			}
			else if (token.isStringEqual("beginnotdefrange")) { //$NON-NLS-1$
				parseNotdefRange(reader);
			}
			else if (token.isStringEqual("beginnotdefchar")) { //$NON-NLS-1$
				parseNotdefChar(reader);
			}
			else if (token.isStringEqual("begincidchar")) { //$NON-NLS-1$
				parseCidChar(reader, "endcidchar"); //$NON-NLS-1$
			}
			else if (token.isStringEqual("begincidrange")) { //$NON-NLS-1$
				parseCidRange(reader, "endcidrange"); //$NON-NLS-1$
			}
			else if (token.isStringEqual("endcmap")) { //$NON-NLS-1$
				return;
			}

			// prev is updated for every token, including operators handled above.
			prev = token;
			token = ObjectReader.readToken(reader);
		}
		
	}

	/**
	 * The index is len - 1, so len must be 1 to 4; a 2-byte code such as <0041> goes into
	 * codeMaps[1]. The array is recreated if finishCodeMaps has already set it to null.
	 */
	private Map<Long, Integer> getCodeMap(int len) {
		if (codeMaps == null) {
			codeMaps = new Map[4];
		}

		if (codeMaps[len - 1] == null) {
			codeMaps[len - 1] = new HashMap<Long, Integer>();
		}

		return codeMaps[len - 1];
	}

	/**
	 * Consumes start/end string pairs up to endcodespacerange and throws when a start string is
	 * followed by a non-string; non-string tokens in start position are skipped.
	 */
	private void parseCodespaceRange(PdfTokenReader reader) throws PDFException {
		PdfObject mapFrom;
		PdfObject mapTo;
		
		PdfObject token = ObjectReader.readToken(reader);
		while (!(token instanceof PdfNull2)) {
			if (token.isStringEqual("endcodespacerange")) { //$NON-NLS-1$
				return;
			}

			mapFrom = token;
			if (mapFrom instanceof PdfString) {
				token = ObjectReader.readToken(reader);
				mapTo = token;

				if (!(mapTo instanceof PdfString)) {
					throw new PDFException("Invalid CMap mapping."); //$NON-NLS-1$
				}

				// codespace ranges are read and checked, but not stored
				PdfString start = (PdfString) mapFrom;
				PdfString end = (PdfString) mapTo;
				long startCode = bytesToCode(start);
				long endCode = bytesToCode(end);
				int len = start.getBytes().length;
			}
			
			token = ObjectReader.readToken(reader);
		}
	}

	/**
	 * Each entry is a start string, an end string and a number, and every code in the range maps
	 * to that same number via fillRange. The byte length comes from the start string.
	 */
	protected void parseNotdefRange (PdfTokenReader reader) throws PDFException {
		PdfObject mapFrom;

		PdfObject token = ObjectReader.readToken(reader);
		while (!(token instanceof PdfNull2)) {
			if (token.isStringEqual("endnotdefrange")) { //$NON-NLS-1$
				return;
			}

			mapFrom = token;
			if (!(mapFrom instanceof PdfString)) {
				token = ObjectReader.readToken(reader);
				continue;
			}
			
			CodeRange codeRange = parseMapping(reader, (PdfString) mapFrom);
			
			fillRange(((PdfString) mapFrom).getBytes().length, codeRange);
			token = ObjectReader.readToken(reader);
		}
	}

	/**
	 * Example: <00> <02> 1 stores 0→1, 1→1 and 2→1 in codeMaps[0]. compressRanges later keeps
	 * these as three one-code ranges, because the values do not step by one.
	 */
	private void fillRange(int len, CodeRange codeRange) {
		Map<Long, Integer> codeMap = getCodeMap(len);
		if (null != codeMap) {
			// fill the map with the range values.
			for (long i = codeRange.start; i <= codeRange.end; ++i) {
				codeMap.put(i, codeRange.offset);
			}
		}
	}

	/**
	 * Reuses parseCidChar with its own end token, so single notdef codes land in the same code
	 * maps as CID mappings.
	 */
	protected void parseNotdefChar (PdfTokenReader reader) throws PDFException {
		parseCidChar(reader, "endnotdefchar"); //$NON-NLS-1$
	}

	/**
	 * Each entry <start> <end> cid maps start to cid, start+1 to cid+1 and so on; non-string
	 * tokens in start position are skipped.
	 */
	protected void parseCidRange(PdfTokenReader reader, String endToken) throws PDFException {
		PdfObject mapFrom;

		PdfObject token = ObjectReader.readToken(reader);
		while (!(token instanceof PdfNull2)) {
			if (token.isStringEqual(endToken)) {
				return;
			}

			mapFrom = token;
			if (!(mapFrom instanceof PdfString)) {
				token = ObjectReader.readToken(reader);
				continue;
			}
			
			CodeRange codeRange = parseMapping(reader, (PdfString) mapFrom);
			
			fillIncrementingRange(((PdfString) mapFrom).getBytes().length, codeRange);
			token = ObjectReader.readToken(reader);
		}
	}

	private void fillIncrementingRange(int len, CodeRange codeRange) {
		Map<Long, Integer> codeMap = getCodeMap(len);
		if (null != codeMap) {
			// fill the map with the range values.
			for (long i = codeRange.start; i <= codeRange.end; ++i) {
				// Example: <0020> <0022> 100 stores 0x20→100, 0x21→101 and 0x22→102 in
				// codeMaps[1].
				int mapping = (int) (codeRange.offset + i - codeRange.start);
				codeMap.put(i, mapping);
			}
		}
	}

	/**
	 * Entries are a code string followed by a number, and a string followed by anything else
	 * throws. A repeated code keeps the last CID read.
	 */
	protected void parseCidChar(PdfTokenReader reader, String endTokenName) throws PDFException {
		PdfObject mapFrom;
		PdfObject mapTo;
		
		PdfObject token = ObjectReader.readToken(reader);
		while (!(token instanceof PdfNull2)) {
			if (token.isStringEqual(endTokenName)) {
				return;
			}
			
			mapFrom = token;
			if (!(mapFrom instanceof PdfString)) {
				token = ObjectReader.readToken(reader);
				continue;
			}

			PdfString start = (PdfString) mapFrom;
			long startCode = bytesToCode(start);

			token = ObjectReader.readToken(reader);
			mapTo = token;
			if (!(mapTo instanceof PdfNumber2)) {
				throw new PDFException("Invalid CMap mapping."); //$NON-NLS-1$
			}

			int cid = token.getIntValue();
			int len = start.getBytes().length;

			addMapping(len, startCode, cid);

			token = ObjectReader.readToken(reader);
		}
	}

	private void addMapping(int len, long start, int cid) {
		Map<Long, Integer> cmap = getCodeMap(len);
		if (null != cmap) {
			cmap.put(start, cid);
		}
	}
	
	/**
	 * Must run after all parsing: compressRanges turns each per-length map into rangeLists, and
	 * buildReverseMaps reads only rangeLists.
	 */
	private void finishCodeMaps() {
		// An empty array lets a CMap without mappings pass through the loop, leaving rangeLists
		// without any tables.
		if(codeMaps == null) {
			codeMaps = new Map[4];
		}
		for (int i = 0; i < codeMaps.length; ++i) {
			Map<Long, Integer> codeMap = codeMaps[i];
			if (null != codeMap) {
				compressRanges(codeMap, i);
			}
		}
		codeMaps = null;
		
		buildReverseMaps();
	}

	private void buildReverseMaps() {
		ensureRangeLists();
		
		for (int i = 0; i < rangeLists.length; ++i) {
			CodeRangeTable rangeList = rangeLists[i];
			if (null != rangeList) {
				// Passing i keeps the reverse map at the same byte-length index as its range list.
				addReverseEntries(rangeList, i)		;				
			}
		}
		
	}

	private void addReverseEntries(CodeRangeTable rangeList, int index) {
		if (null == unicodeMaps) {
			unicodeMaps = new Map[4];
		}
		
		if (null == unicodeMaps[index]) {
			unicodeMaps[index] = new HashMap<Character, Long>();
		}
		
		Map<Character, Long> unicodeMap = unicodeMaps[index];
		
		for (int i = 0; i < rangeList.ranges.size(); ++i) {
			CodeRange codeRange = rangeList.ranges.get(i);
			// Example: a range 0x20..0x22 with offset 100 yields chars 100, 101 and 102, mapped to
			// codes 0x20, 0x21 and 0x22. The cast to char keeps only the low 16 bits of the value.
			for (long code = codeRange.start; code <= codeRange.end; ++code) {
				Character charCode = (char) (code - codeRange.start + codeRange.offset);
				// Ranges are visited in list order, so the earliest code for a value wins.
				if (!unicodeMap.containsKey(charCode)) { // hash the first one only!
					unicodeMap.put(charCode, code);
				}
			}
		}
	}

	/**
	 * Joins consecutive codes with consecutive values into ranges and adds them
	 * to the range list at the given index.
	 */
	private void compressRanges(Map<Long, Integer> codeMap, int index) {
		// Sorting puts neighbouring codes next to each other, so runs are found in one pass.
		// Example: {0x20→100, 0x21→101, 0x23→103} gives ranges 0x20..0x21 with offset 100 and
		// 0x23..0x23 with offset 103.
		List<Long> keys = new ArrayList<Long>(codeMap.keySet());
		Collections.sort(keys);
		
		CodeRange range = null;
		
		for (Long key : keys) {
			Integer value = codeMap.get(key);
			if (null == range) {
				range = new CodeRange (key, key, value);
				addRange (range, index);
				continue;
			}
			// A key extends the current range only if it directly follows range.end and its value
			// keeps the one-per-code step from range.offset.
			if (key == (range.end + 1) && value == (key - range.start + range.offset)) {
				range.end = key;
			}
			else {
				range = new CodeRange (key, key, value);
				addRange (range, index);
			}
		}
	}

	private void ensureRangeLists () {
		if (null == rangeLists) {
			rangeLists = new CodeRangeTable[4];
		}
	}
	
	private void addRange(CodeRange range, int index) {
		ensureRangeLists();
		if (null == rangeLists[index]) {
			rangeLists[index] = new CodeRangeTable();
		}
		rangeLists[index].addRange(range);
	}

	/**
	 * Each decodeChar call appends one char and returns the bytes it consumed, which moves offset
	 * on. Example: with only 2-byte mappings, bytes 00 41 decode through one lookup of code
	 * 0x0041.
	 */
	public char[] decode (byte[] ib) {
		StringBuffer sbBuffer = new StringBuffer();
		int charLen = 0;
		
		for (int offset = 0; offset < ib.length; offset += charLen) {
			charLen = decodeChar (sbBuffer, ib, offset);
		}
		
		return sbBuffer.toString().toCharArray();
	}
	
	/**
	 * Tries prefixes of 1, 2, 3 and then 4 bytes, limited by the bytes left, and takes the
	 * shortest one found in the table of that length. Inside the loop charLen is zero-based and
	 * serves as the rangeLists index, hence the increment before returning. With no match, char 0
	 * is appended and 2 is returned even when fewer bytes remain; decode's loop then stops once
	 * offset passes the end.
	 */
	private int decodeChar (StringBuffer sbBuffer, byte[] ib, int offset) {
		int charLen = 0;
		
		for (charLen = 0; charLen < 4 && charLen < ib.length - offset; ++charLen) {
			long code = readCode(ib, charLen + 1, offset);
			Integer charVal = lookupCode(code, charLen);
			if (null == charVal) {
				continue;
			}
			
			sbBuffer.append((char) charVal.intValue());
			++charLen;
			return charLen;
		}
		
		sbBuffer.append((char) Integer.valueOf(0).intValue()); // unknown character.
		charLen = 2;
		return charLen;
	}

	/**
	 * charLen is the byte count minus one; the value comes from the matching range's toOffset.
	 */
	private Integer lookupCode(long code, int charLen) {
		ensureRangeLists();
		
		if (null == rangeLists[charLen]) {
			return null;
		}
		
		CodeRange codeRange = rangeLists[charLen].findRange(code);
		if (null == codeRange) {
			return null;
		}
		
		return (int) codeRange.toOffset(code);
	}

	/**
	 * Reads big-endian and unsigned, so bytes 01 02 give 0x0102. The caller keeps offset + nBytes
	 * within ib.
	 */
	private long readCode(byte[] ib, int nBytes, int offset) {
		long result = 0;
		
		for (int i = 0; i < nBytes; ++i) {
			result <<= 8;
			result += ib[offset + i] & 0x00FF;
		}
		
		return result;
	}

	/**
	 * Uses decodeChar only for its byte counts; the chars collected in sbBuffer are not used.
	 */
	public List<byte[]> splitCodes(byte[] ib) {
		List<byte[]> result = new ArrayList<byte[]>();
		
		StringBuffer sbBuffer = new StringBuffer();
		int charLen = 0;
		
		for (int offset = 0; offset < ib.length; offset += charLen) {
			charLen = decodeChar (sbBuffer, ib, offset);
			// Clamps the 2-byte fallback to the bytes left, so a lone trailing unmatched byte
			// yields a one-byte slice.
			if (offset + charLen > ib.length) {
				charLen = ib.length - offset;
			}
			
			byte[] charBytes = new byte[charLen];
			for (int i = 0; i < charBytes.length; ++i) {
				charBytes[i] = ib[i + offset];
			}
			result.add(charBytes);
		}

		return result;
	}

	/**
	 * Searches from the shortest code length up, so a value mapped by both a 1-byte and a 2-byte
	 * code returns the 1-byte code.
	 */
	public Long getCode(char unicode) {
		Character key = unicode;

		for (int i = 0; i < unicodeMaps.length; ++i) {
			if (null == unicodeMaps[i]) {
				continue;
			}
				
			Long code = unicodeMaps[i].get(key);
			if (null != code) {
				return code;
			}
		}

		return null;
	}
	
	/**
	 * When isFinal is false, an unmapped char falls back to code 0x20 rather than null.
	 */
	public Long getCodeOrSpace(char unicode, boolean isFinal) {
		Long code = getCode(unicode);
		if (null != code) {
			return code;
		}
		if (isFinal) {
			return null;
		}
		
		return 0x20L;
	}

	/**
	 * Each code is narrowed to a char and written as UTF-16BE, two big-endian bytes per char
	 * whatever the code's own length, so code 0x41 becomes 00 41. Returns null as soon as a char
	 * has no code and isFinal is true.
	 */
	public byte[] encode(char[] charArray, boolean isFinal) {
		char[] charCodes = new char[charArray.length];
		int i = 0;
		for (Character key : charArray) {
			Long code = getCodeOrSpace(key, isFinal);
			if (null == code) {
				return null;
			}
			charCodes[i] = (char) code.intValue();
			i++;
		}

		String str = new String(charCodes);
		byte[] bytes = null;
		try {
			// UTF-16BE is a charset every Java platform must support, so the catch branch is not
			// expected to run.
			bytes = str.getBytes("UTF-16BE"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			bytes = str.getBytes();
		}					
		return bytes;
	}

	/**
	 * Reads the end string and the trailing number of a range entry whose start string was already
	 * read, and throws when either token has the wrong type.
	 */
	private CodeRange parseMapping (PdfTokenReader reader, PdfString mapFrom) throws PDFException {
		PdfObject token = ObjectReader.readToken(reader);
		PdfObject mapTo = token;

		if (!(mapTo instanceof PdfString)) {
			throw new PDFException("Invalid CMap mapping."); //$NON-NLS-1$
		}

		PdfString start = mapFrom;
		PdfString end = (PdfString) mapTo;
		long startCode = bytesToCode(start);
		long endCode = bytesToCode(end);

		PdfObject funky;
		token = ObjectReader.readToken(reader);
		funky = token;
		if (funky instanceof PdfNumber2) {
			int offset = ((PdfNumber2) funky).getValue();
			
			return new CodeRange(startCode, endCode, offset);
		}
		else {
			throw new PDFException("Invalid CMap mapping."); //$NON-NLS-1$
		}
	}
	
}
