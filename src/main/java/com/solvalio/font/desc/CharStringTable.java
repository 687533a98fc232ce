/*
 * Loads a table of indexed byte strings (char strings) from one of three sources: a binary offset
 * index read at a seek position, an offset array whose entries are absolute positions in the font
 * data, or a PostScript token stream of dup entries. Each constructor fills parallel offsets and
 * lengths arrays over one shared data buffer. getGlyphStream then adds the subroutine bias to the
 * requested index and returns a ByteRangeInputStream over that entry.
 */
package com.solvalio.font.desc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds a set of glyph char strings and provides a stream over
 * each individual entry.
 */
public class CharStringTable {
	private int glyphCount;
	private int[] offsets;
	private int[] lengths;
	private byte[] data;
	/**
	 * Added to every index passed to getGlyphStream.
	 */
	private int subrBias;
	
	/**
	 * Reads a count, an offset size and count + 1 offsets that start at 1, so each is lowered by
	 * one; offsets 1, 5, 12 give entries at 0 and 4 with lengths 4 and 7. A count of zero returns
	 * with offsets left null.
	 */
	public CharStringTable(int cidIndex, FontDataSource reader, int fontType) throws IOException {
		reader.seek(cidIndex);
		
		int csCount = reader.readUInt16();
		if (csCount == 0) {
			return;
		}
		offsets = new int[csCount];
		lengths = new int[csCount];
		
	    int offSize = reader.readUInt8();
			
		for (int n = 0; n < csCount; n++) {
			offsets[n] = readOffset(offSize, reader) - 1;
			if (n > 0) {
				lengths[n - 1] = offsets[n] - offsets[n - 1];
			}
		}
		
		int d0 = readOffset(offSize, reader) - 1;
		lengths[csCount-1] = d0 - offsets[csCount-1];
		
	    // The lowered final offset is the total data size, and the data is read right after the
	    // offset array.
	    data = new byte[d0];
	     
	    reader.readFully(data);

	    // Type 1 char strings use no bias; otherwise the bias follows the Type 2 rule by count, so
	    // 500 entries give 107, 2000 give 1131 and 40000 give 32768.
	    if (fontType == 1) {
	    	subrBias = 0;
	    } else {
	    	if (csCount < 1240) {
	    		subrBias = 107;
	    	} else if (csCount < 33900) {
	    		subrBias = 1131;
	    	} else {
	    		subrBias = 32768;
	    	}
	    }
	    
	}
	
	/**
	 * Builds a table of glyphCount char strings from an offset array
	 * starting at the given position. The char strings are decrypted
	 * when encryptXor is positive.
	 */
	public CharStringTable(int offset, FontDataSource reader, int offSize, int glyphCount, int encryptXor) throws IOException {
		reader.seek(offset);
		
		this.glyphCount = glyphCount;
		
		offsets = new int[glyphCount];
		lengths = new int[glyphCount];
		
		for (int n = 0; n < glyphCount; n++) {
			offsets[n] = readOffset(offSize, reader);
			if (n > 0) {
				lengths[n - 1] = offsets[n] - offsets[n - 1];
			}
		}
		
		int d0 = readOffset(offSize, reader);
		lengths[glyphCount-1] = d0 - offsets[glyphCount-1];
		
	    // Offsets here are absolute positions, so only the span from the first offset to the end
	    // offset is copied.
	    data = new byte[(d0 - offsets[0])];
	    reader.readAt(offsets[0], data);

	    subrBias = 0;

	    // Rebases each offset onto the copied buffer; offsets[0] is cleared last because every
	    // other entry subtracts it first.
	    for (int n = 1; n < glyphCount; n++) {
			offsets[n] -= offsets[0];
		}
	    offsets[0] = 0;
	   
	    if(encryptXor > 0) {
	    	for (int n = 0; n < glyphCount; n++) {
	    		// The end index passed is inclusive, the last byte of the entry.
	    		EexecCipher.decrypt(data, offsets[n], offsets[n]+lengths[n]-1);
	    	}
	    }
	}
	
	/**
	 * Parses a PostScript array of the form count, then dup index length operator bytes for each
	 * entry. Entries are stored at their own index, so one that never appears keeps offset 0 and
	 * length 0. Parsing stops early when advanceToDup finds no further dup.
	 */
	public CharStringTable(PostScriptLexer p, boolean decrypt) throws IOException, FontException {		
		glyphCount = p.getIntValue();
		if (glyphCount < 0) {
			throw new FontException("Error:BadFont");
		}
		
		byte[] charString = new byte[4096];

	    offsets = new int[glyphCount];
	    lengths = new int[glyphCount];
	    
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    
	    for (int n = 0; n < glyphCount; n++) {
	    	if (!advanceToDup(p)) {
	    		break;
	    	}
    	    
    	    p.nextToken();
    	    int num = p.getIntValue();

    	    if (num < 0 || num >= glyphCount) {
    	    	throw new FontException("Error:BadFont");
    	    }

    	    p.nextToken();
    	    int length = p.getIntValue();
    	    if (length < 0) {
    	    	throw new FontException("Error:BadFont");
    	    }
    	    // The buffer is reused across entries and only grows when an entry is longer than it.
    	    if (length > charString.length) {
    	    	charString = new byte[length];
    	    }

    	    p.nextToken();
    		// Consumes one byte after the operator token so the binary data starts at the next
    		// read.
    		p.getInputStream().read();
    	    
    	    int total = 0;

    	    while (total < length) {
    	    	int len = p.getInputStream().read(charString, total, length - total);
    	    	if (len == -1) {
    	    		throw new FontException("Error:BadFont");
    	    	}
    	    	total += len;
    	    }
    	    
    	    if (decrypt) {
    			EexecCipher.decrypt(charString, 0, length-1); 
    	    }

    	    offsets[num] = out.size();
    	    lengths[num] = length;
    	    out.write(charString, 0, length);
	    }
	    data = out.toByteArray();
	    
	    subrBias = 0;
	}
	    
	/**
	 * Skips tokens until a dup and returns true; end of input, ND, |- or noaccess followed by def
	 * end the array and return false.
	 */
	private boolean advanceToDup(PostScriptLexer p) throws IOException, PostScriptException {
		while (true) {
	    	p.nextToken();
	    	if (p.getTokenType() == -1) {
	    		return false;
	    	}

	    	String id = p.getTokenText();
	    	
	    	if ("dup".equals(id)) {
	    		return true;
	    	}
	    	
	    	if ("ND".equals(id) || "|-".equals(id)) {
	    		return false;
	    	}
	    	
	    	if ("noaccess".equals(id)) {
	        	p.nextToken();
	        	if (p.getTokenType() == -1) {
	        		return false;
	        	}
	        	id = p.getTokenText();
	        	if ("def".equals(id)) {
	        		return false;
	        	}
	    	}
		}
	}

	/**
	 * Reads a big-endian value of offSize bytes; any size other than 1, 2 or 3 reads four bytes.
	 */
	private int readOffset(int offSize, FontDataSource reader) throws IOException {
		if (offSize == 1) {
			return reader.readUInt8();
		} else if (offSize == 2) {
			return reader.readUInt16();
		} else if (offSize == 3) {
			return (reader.readUInt8() << 16) + (reader.readUInt8() << 8) + reader.readUInt8();
		} else {
			return (reader.readUInt8() << 24) + (reader.readUInt8() << 16) + (reader.readUInt8() << 8) + reader.readUInt8();
		}
	}
  
	public int getGlyphCount() {
		return glyphCount;
	}
	
	public int getBias() {
		return subrBias;
	}

	/**
	 * Skips the first encryptXor bytes of the entry; with offset 10, length 50 and encryptXor 4
	 * the stream covers bytes 14 to 59.
	 */
	public InputStream getGlyphStream(int glyph, int encryptXor) {
		glyph += subrBias;
		return new ByteRangeInputStream(data, offsets[glyph]+encryptXor,  lengths[glyph] - encryptXor);
	}
	
}
