package com.solvalio.pdf.font3;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeSet;

public class FontEmbedder {
	private static Class<?> cmapClass = null;
	public static final int BACKSPACE = 8;
	private FontRegistry fontRegistry;
	private static Set<String> nameSet;
	private static Hashtable<String, Integer> nameTable;
	
	public static class ByteKey implements Comparable<ByteKey> {
		byte[] bytes;
		
		public ByteKey(byte[] bytes) {
			this.bytes = bytes;
		}
		
		@Override
		public int compareTo(ByteKey o) {
			
			
			// Shorter keys sort first and equal lengths sort by numeric value. equals relies on
			// this, so keys of different lengths are never equal.
			if (bytes.length == o.bytes.length) 
				return Integer.compare(asInt(), o.asInt());
			
			return Integer.compare(bytes.length,  o.bytes.length);
		}
		
		public int asInt() {
			// Packs the bytes big-endian, so {0x01, 0x2A} gives 0x012A = 298. An empty array
			// throws.
			int val = bytes[0] & 0xFF;
			
			for (int i=1; i<bytes.length; i++) {
				val = (val << 8) | (bytes[i] & 0xFF);
			}
			
			return val;
		}
		
		public int hashCode() {
			// Equal keys have the same length and value, so they share this hash.
			return asInt();
		}
		
		public boolean equals(Object obj) {
			if (obj instanceof ByteKey) {
				return compareTo((ByteKey)obj) == 0;
			}
			return false;
		}
	}
	
	// Builds a ToUnicode CMap stream mapping byte codes to single Unicode characters.
	public static PdfStream buildToUnicodeCMap(Map<ByteKey, String> unicodeVals) throws IOException, PDFException {
		int maxByteLen = 0;
		// Every key must have the same byte length. An empty map leaves maxByteLen at 0 and the
		// one-byte codespace.
		for (ByteKey bk : unicodeVals.keySet()) {
			if (maxByteLen == 0) {
				maxByteLen = bk.bytes.length;
			} else if (maxByteLen != bk.bytes.length) {
				throw new PDFException("We do not support creating ToUnicode CMaps with variable length byte code encodings yet.");
			}
		}
		
		String codespace = "<00><FF>";
		if (maxByteLen == 2) 
			codespace = "<0000><FFFF>";
		else if (maxByteLen == 3)
			codespace = "<000000><FFFFFF>";
		else if (maxByteLen == 4)
			codespace = "<00000000><FFFFFFFF>";
		
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		OutputStreamWriter out = new OutputStreamWriter(bout);
		
		// write header
		String registryName = "ToUnicode";
		out.append("/CIDInit /ProcSet findresource begin\r");
		out.append("12 dict begin\r");
		out.append("begincmap\r");
		out.append("/CIDSystemInfo <<\r/Registry (" + registryName + ")\r");
		out.append("/Ordering (UCS)\r");
		out.append("/Supplement 0\r");
		out.append(">> def\r");
		out.append("/CMapName /" + registryName + " def\r");
		out.append("/CMapType 2 def\r");
		
		out.append("1 begincodespacerange\r");
		out.append(codespace + "\r");
		out.append("endcodespacerange\r\r");
		
		
	    /*
	     * A bfrange entry maps a run of consecutive codes to consecutive Unicode values,
	     * starting at the given one. A run never crosses a change of the high byte,
	     * so such runs are split into separate entries.
	     */

		
		// range map
		List<ByteKey> ukList = new ArrayList<>(unicodeVals.keySet());
		// Sorting is needed for run detection, since runs are found only between neighbours in
		// this order.
		Collections.sort(ukList);
		
		ByteKey startRange = null;
		ByteKey prevKey = null;
		List<ByteKey> singles = new ArrayList<>();
		List<ByteKey> ranges = new ArrayList<>();
		for (ByteKey key : ukList) {
			if (prevKey == null) { 
				// do nothing
			} else if (isConsecutive(prevKey, key, unicodeVals)) {
				if (startRange == null) {
					startRange = prevKey;
				}
			} else {
				// The run has ended here. A lone key becomes a bfchar, and otherwise the start and
				// end keys are stored as a pair, so ranges always has an even size.
				if (startRange == null) 
					singles.add(prevKey);
				else {
					ranges.add(startRange);
					ranges.add(prevKey);
					startRange = null;
				}
			}


			prevKey = key;
		}
		
		// The last key has not yet been classified by the loop.
		if (prevKey != null)  {
			if (startRange == null)
				singles.add(prevKey);
			else {
				ranges.add(startRange);
				ranges.add(prevKey);
			}
		}
		
		int singlesToWrite = 0;
		int rem = 0;
		for (int i=0; i<singles.size(); i++) {
			if (singlesToWrite == 0) {
				rem = singles.size() - i;
				// Each block holds at most 100 entries, so 250 singles are written as blocks of
				// 100, 100 and 50.
				singlesToWrite = (rem > 100) ? 100 : rem;
				out.append(singlesToWrite + " beginbfchar\r");
			}
			
			ByteKey key = singles.get(i);
			
			String uniStr = unicodeVals.get(key);
			if (uniStr == null || uniStr.length() != 1) {
				throw new PDFException("Error converting to unicode");
			}
			
			// Two hex digits per byte, so a 3-byte key is printed as %06X.
			int len = key.bytes.length << 1;
					
			
			out.append(String.format("<%0" + len + "X> " + "<%0" + len + "X>\r", key.asInt(), (int)uniStr.charAt(0)));
			
			singlesToWrite--;
			
			if (singlesToWrite <= 0) {
				out.append("endbfchar\r\r");
			}
		}
		
		
		int rangesToWrite = 0;
		for (int i=0; i<ranges.size(); i+=2) {
			if (rangesToWrite == 0) {
				rangesToWrite = (ranges.size() - i) >> 1;
				if (rangesToWrite > 100) rangesToWrite = 100;
				out.append(rangesToWrite + " beginbfrange\r");
			}
			
			ByteKey k1 = ranges.get(i);
			ByteKey k2 = ranges.get(i+1);
			
			
			String uniStr = unicodeVals.get(k1);
			if (uniStr == null || uniStr.length() != 1) {
				throw new PDFException("error converting to unicode");
			}
			
			int len = k1.bytes.length << 1;
			
			out.append(String.format("<%0" + len + "X>" + "<%0" + len + "X> <%04X>\r", k1.asInt(), k2.asInt(), (int)uniStr.charAt(0)));
			
			rangesToWrite--;
			if (rangesToWrite <= 0) {
				out.append("endbfrange\r\r");
			}
			
		}
		
		out.append("endcmap\r");
		out.append("CMapName currentdict /CMap defineresource pop\r");
		out.append("end\r");
		out.append("end");
		
		out.flush();
		
		PdfStream cmapStream = new PdfStream();
		cmapStream.put("Filter", new PdfName("FlateDecode"));
		cmapStream.setData(bout.toByteArray());
		
		return cmapStream;
	}
	
	private static boolean isConsecutive(ByteKey k1, ByteKey k2, Map<ByteKey, String> unicodeVals) throws PDFException {
		if (k1.bytes.length != k2.bytes.length)
			return false;
		
		if (k2.asInt() != k1.asInt() + 1)
			return false;
		
		// A run may not continue onto a code whose low byte is zero, so 0x01FF followed by 0x0200
		// starts a new entry.
		if ((k2.asInt() & 0xFF) == 0)
			return false;
		
		// char is consecutive if:
		// 1) It maps to one utf16 value
		// 2) That value is +1 of the previous char's utf16 value
		//
		// Confirm #2 by looking up values in encoding map.
		String uniStr1 = unicodeVals.get(k1);
		String uniStr2 = unicodeVals.get(k2);
		// Each code must map to exactly one UTF-16 unit. Otherwise the whole build fails, rather
		// than that code being dropped.
		if (uniStr1 == null || uniStr2 == null ||
				uniStr1.length() != 1 || uniStr2.length() != 1)
			throw new PDFException("Error creating ToUnicode: encoding not supported");
		
		return uniStr1.charAt(0) + 1 == uniStr2.charAt(0);
	}

	// Builds a ToUnicode CMap stream that maps glyph ids of the font to Unicode values.
	private PdfStream buildGidToUnicodeCMap(Object font, Set<Character> cmapKeyCharSet, SortedMap<Integer, Integer> cmap12CharCodeToGidMap) 
	throws PDFException, IOException, Exception {
		// Inverts the map so that each value points back to its key. If two keys share a value,
		// the later key in ascending order wins.
		Map<Integer, Integer> cmap12Reverse = new HashMap<>();
		if (cmap12CharCodeToGidMap != null) {
			for (Integer gid : cmap12CharCodeToGidMap.keySet()) {
				Integer charCode = cmap12CharCodeToGidMap.get(gid);
				cmap12Reverse.put(charCode, gid);
			}
		}

		
		String registryName = "GIDToUnicode";
		
		// This is looked up reflectively through cmapClass, so cmapClass must be non-null here.
		Map<Character, Integer> unicodeToGidMap = (Map<Character, Integer>) FontEmbedder.cmapClass.getMethod("getUnicodeCMapTable", Object.class).invoke(FontEmbedder.cmapClass, font);
		// Only BMP characters are scanned, and gid 0 is skipped below.
		int maxUniChar = 65535;
		
		SortedSet<Span> sortedSpans = new TreeSet<>();
		for(int c = 0; c<=maxUniChar; c++) {
			if (cmapKeyCharSet == null || cmapKeyCharSet.contains((char)c)) {
				Integer gid = unicodeToGidMap.get((char)c);
				if (gid != null && gid != 0) {
					Integer cmapGid = cmap12Reverse.get(gid);
					if (cmapGid != null)
						gid = cmapGid;
					
					Span currentSpan = new Span();
					currentSpan.start = gid; // the GID!
					currentSpan.end = currentSpan.start;
					currentSpan.span = (char) c; // the Char Code
					sortedSpans.add(currentSpan);
				} // if (gid != null && gid != 0)
			} // if (cmapKeyCharSet == null || cmapKeyCharSet.contains((char)c)) 
		} // for
		
		//coalesce spans
		List<Span> coalesced = new LinkedList<Span>();
		
		int numComplete = 0;
		int numIncomplete = 0;
		Span prevSpan = null;
		for (Span span : sortedSpans) {
			if (prevSpan == null) {
				prevSpan = span;
			} else {
				int cgid = prevSpan.len();
				// Spans merge only when the next gid follows the previous end and its char code is
				// as far ahead as the merged span is long, so both sides stay consecutive.
				if (span.start == prevSpan.end+1 && span.span == prevSpan.span + cgid) {
					prevSpan.end = span.start;
				} else {
					coalesced.add(prevSpan);
					if (cgid == 1)
						numIncomplete++;
					else
						numComplete++;
					prevSpan = span;
				}
			}			
		}
		if (prevSpan != null) {
			coalesced.add(prevSpan);
			if (prevSpan.len() == 1)
				numIncomplete++;
			else
				numComplete++;
		}
		
		// ranges can't cross high-order boundaries, so split if necessary
		for (int i=0; i<coalesced.size(); i++) {
			Span span = coalesced.get(i);
			if (span.len() > 1) {
				// A span whose gids cross a high-byte boundary is cut at the end of its page, and
				// the rest becomes one span per further page. For example, gids 0x01F0..0x0310
				// become 0x01F0..0x01FF, 0x0200..0x02FF and 0x0310's page 0x0300..0x0310, so
				// numAdditionalRanges is (0x0300 - 0x0100) >> 8 = 2.
				int csh = span.start & 0xFF00;
				int ceh = span.end & 0xFF00;
				if (csh != ceh) {
					int originalEnd = span.end;
					span.end = csh | 0xFF;
					// Trimming can leave a single gid, as when a span starts at 0x01FF. The
					// counters must move with it, because the block headers below print these
					// counts.
					if (span.len() == 1) {
						numIncomplete++;
						numComplete--;
					}
					int newSpanStart = span.end+1;
					int newSpanEnd = originalEnd;
					int csh2 = newSpanStart & 0xFF00;
					int ceh2 = newSpanEnd & 0xFF00;
					if (csh2 != ceh2)
						newSpanEnd = csh2 | 0xFF;
					int newCharCodeStart = span.span + (span.end - span.start + 1);
					int numAdditionalRanges = (ceh - csh) >> 8;
					for (int j=0; j<numAdditionalRanges; j++) {
						Span newSpan = new Span();
						newSpan.start = newSpanStart;
						newSpan.end = newSpanEnd;
						newSpan.span = (char) newCharCodeStart;
						coalesced.add(i+1, newSpan);
						if (newSpan.len() > 1)
							numComplete++;
						else
							numIncomplete++;
						if (j != numAdditionalRanges-1) {
							newCharCodeStart += (newSpanEnd - newSpanStart) + 1;
							newSpanStart = newSpanEnd+1;
							newSpanEnd = originalEnd;
							csh2 = newSpanStart & 0xFF00;
							ceh2 = newSpanEnd & 0xFF00;
							if (csh2 != ceh2)
								newSpanEnd = csh2 | 0xFF;
						} // if
					} // for
				} // if (csh != ceh)
			} // if (span.len() > 1)
		} // for (int i=0; i<coalesced.size(); i++)
		
		String cmapString = "/CIDInit /ProcSet findresource begin\r" +
			"12 dict begin\r" +
			"begincmap\r" +
			"/CIDSystemInfo <<\r" +
			"/Registry (" + registryName + ")\r" +
			"/Ordering (UCS)\r" +
			"/Supplement 0\r" +
			">> def\r" +
			"/CMapName /" + registryName + " def\r" +
			"/CMapType 2 def\r" +
			"1 begincodespacerange\r" +
			"<0000><FFFF>\r" +
			"endcodespacerange\r";
		
		if (numIncomplete > 0) {
			int limit = 100;
			int count = 0;
			boolean hasCodes = true;
			int num = numIncomplete;
			if (num > limit)
				num = limit;
			cmapString += num + " beginbfchar\r";
			for (Span span : coalesced) {
				if (span.len() == 1) {
					// A new block is opened on every 100th entry once the previous one was closed.
					// Its header count is the remaining total capped at 100, so it matches the
					// entries that follow.
					if (count % limit == 0 && !hasCodes) {
						num = numIncomplete-count;
						if (num > limit)
							num = limit;
						cmapString += num + " beginbfchar\r";
						hasCodes = true;
					}
					// Pads to four hex digits, so 0x41 becomes 0041, which matches the two-byte
					// codespace.
					String cid = Integer.toHexString(span.start);
					while (cid.length() < 4)
						cid = "0" + cid;
					cmapString += "<" + cid + ">";
					
					String span1 = Integer.toHexString(span.span);
					while (span1.length() < 4)
						span1 = "0" + span1;
					cmapString += "<" + span1 + ">";
					cmapString += "\r";
					
					if (hasCodes && count % limit == limit-1) {
						cmapString += "endbfchar\r";
						hasCodes = false;
					}
					
					count++;
				}
			}
			if (hasCodes)
				cmapString += "endbfchar\r";
		}
		
		if (numComplete > 0) {
			int limit = 100;
			int count = 0;
			boolean hasRanges = true;
			int num = numComplete;
			if (num > limit)
				num = limit;
			cmapString += num + " beginbfrange\r";
			for (Span span : coalesced) {
				if (span.len() > 1) {
					if (count % limit == 0 && !hasRanges) {
						num = numComplete-count;
						if (num > limit)
							num = limit;
						cmapString += num + " beginbfrange\r";
						hasRanges = true;
					}
					String cid = Integer.toHexString(span.start);
					while (cid.length() < 4)
						cid = "0" + cid;
					cmapString += "<" + cid + ">" + "<";

					cid = Integer.toHexString(span.end);
					while (cid.length() < 4)
						cid = "0" + cid;
					cmapString += cid + ">" + "<";

					cid = Integer.toHexString(span.span);
					while (cid.length() < 4)
						cid = "0" + cid;
					cmapString += cid + ">";
					cmapString += "\r";
					
					if (hasRanges && count % limit == limit-1) {
						cmapString += "endbfrange\r";
						hasRanges = false;
					}
					
					count++;
				}
			}
			if (hasRanges)
				cmapString += "endbfrange\r";
		}
		
		
		cmapString += "endcmap\r" +
		"CMapName currentdict /CMap defineresource pop\r" +
		"end\r" +
		"end";
		
		PdfStream cmapstream = new PdfStream();
		cmapstream.put("Filter", new PdfName("FlateDecode"));
		// Only ASCII text is written, so the default charset does not affect the bytes.
		cmapstream.setData(cmapString.getBytes());
		return cmapstream;
	}
}
