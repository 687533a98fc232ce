/*
 * Turns a sorted map from character codes to shared CharRange2 objects into ordered segments for
 * binary-search lookup of Unicode strings. The constructor walks codes in ascending order and
 * closes a segment whenever the range instance changes. A segment covering one code becomes a
 * SingleMapping holding that code's string, and a longer one becomes a subRange of the shared
 * range. getUnicodeString finds the segment holding a code and returns its string, or null when no
 * segment holds it or the range throws. buildCharSet gathers every char the segments produce into
 * a CmapRanges, or null when there are none.
 */
package com.solvalio.font3;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font2.CmapRanges;
import com.solvalio.util.LicenseValidator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A cmap table used to convert character codes to Unicode strings
 */
public class UnicodeMap {

	private List<CharRange2> ranges;
	
	public UnicodeMap( TreeMap<Long, CharRange2> charRangeMap )
			throws PDFException {
		
		ranges = new Vector<CharRange2>();
		
		if( charRangeMap.size() == 0 )
			return;

		Iterator<Long> it = charRangeMap.keySet().iterator();
 
		Long current = it.next();
		long firstChar = current.longValue();
		Long prev = current;
		
		CharRange2 lastRange  = charRangeMap.get( current );

		while( it.hasNext() ) {
			
			current = it.next();
			
			CharRange2 currentRange = charRangeMap.get( current );
			
			// Ranges are compared by identity, so equal but distinct instances split segments.
			if( currentRange == lastRange ) {
				prev = current;
				continue;
			}
			
			// Codes 5 to R1 and 6, 7 to R2 give SingleMapping(5, R1.charsAt(5)), then
			// R2.subRange(6, 7).
			if( firstChar == prev.longValue() ) {
				// A PDFException thrown by charsAt here leaves the constructor unfinished.
				ranges.add( new SingleMapping( firstChar, lastRange.charsAt( firstChar ) ) );
			} else {
				CharRange2 range = lastRange.subRange( firstChar, prev.longValue() );
				ranges.add( range );
			}
			
			// Prepare for next segment
			lastRange = currentRange;
			prev = current;
			firstChar = current.longValue();
		}
		
		// Final segment
		if( firstChar == prev.longValue() ) {
			ranges.add( new SingleMapping( firstChar, lastRange.charsAt( firstChar ) ) );
		} else {
			ranges.add( lastRange.subRange( firstChar, prev.longValue() ) );
		}

	}

	public String getUnicodeString( long c ) {

		CharRange2 range = findRange( c );
		if( range != null ) {
			try {
				return range.charsAt( c );
			} catch( PDFException ex ) {
				// The segment bounds are logged so a failing code can be matched to its range.
				LicenseValidator.debugPrint( "Error getting Unicode - char code: " + c + ", range: " + range.start() + " -> " + range.end() );
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Binary search for the range containing the given char code.
	 */
	private CharRange2 findRange(long c) {
		int low = 0;
		// Needs segments sorted by start without overlap, which the ascending walk gives; an empty
		// list returns null at once.
		int high = ranges.size() - 1;
		int mid = 0;

		while (low <= high) {
			mid = (low + high) / 2;
			CharRange2 range = ranges.get( mid );
			if (c > range.end() )
				low = mid + 1;
			else if (c >= range.start() )
				return range;
			else
				high = mid - 1;
		}

		return null;
	}

	public CmapRanges buildCharSet() {
		// The set drops chars produced by more than one range.
		Set<Character> chars = new HashSet<Character>();
		
		for( CharRange2 range : ranges) {
			range.collectChars( chars );
		}
		
		if( chars.size() > 0 ) {
			char[] cr = new char[ chars.size() ];
			
			int i = 0;
			
			// HashSet order is unspecified, so CmapRanges receives the chars in no particular
			// order.
			for( Character c : chars ) {
				cr[ i++ ] = c.charValue(); 
			}
			
			return new CmapRanges( cr );
			
		} else {
			// Null rather than an empty set, including for a map built from an empty tree.
			return null;
		}
	}
}
