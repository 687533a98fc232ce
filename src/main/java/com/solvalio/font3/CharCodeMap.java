/*
 * Turns a sorted map from single characters to shared CharMapping objects into a list of ordered
 * segments, then answers per-character lookups with a binary search over that list. The
 * constructor walks the keys in ascending order and closes a segment each time the mapping
 * instance changes, so each run of keys that are adjacent in key order and share one instance
 * becomes a single subRange. getCharCode and getMappedChars both go through findRange. They return
 * -1 or null when no segment holds the char, or when the mapping throws.
 */
package com.solvalio.font3;

import com.solvalio.pdf.PDFException;
import com.solvalio.util.LicenseValidator;

import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A cmap table used to convert Unicode to character code
 */
public class CharCodeMap {

	private List<CharMapping> ranges;
	
	public CharCodeMap( TreeMap<Character, CharMapping> charRangeMap )
			throws PDFException {
		
		// Left empty for an empty map, so findRange on it finds nothing and every lookup gives -1
		// or null.
		ranges = new Vector<CharMapping>();
		
		if( charRangeMap.size() == 0 )
			return;

		Iterator<Character> it = charRangeMap.keySet().iterator();
 
		Character current = it.next();
		char firstChar = current.charValue();
		Character prev = current;
		
		CharMapping lastMapping  = charRangeMap.get( current );

		while( it.hasNext() ) {
			
			current = it.next();
			
			CharMapping currentMapping = charRangeMap.get( current );
			
			// Instances are compared by identity, so two equal but distinct mappings still start
			// separate segments.
			if( currentMapping == lastMapping ) {
				prev = current;
				continue;
			}
			
			// A one-key segment passes the same char as start and end: keys 'a','b' to M1 and 'c'
			// to M2 give M1.subRange('a','b'), then M2.subRange('c','c') after the loop.
			if( firstChar == prev.charValue() ) {
				CharMapping range = lastMapping.subRange( firstChar, firstChar );
				ranges.add( range );
			} else {
				ranges.add( lastMapping.subRange( firstChar, prev.charValue() ) );
			}
			
			// Prepare for next segment
			lastMapping = currentMapping;
			prev = current;
			firstChar = current.charValue();
		}
		
		// Final segment
		ranges.add( lastMapping.subRange( firstChar, prev.charValue() ) );

	}

	public long getCharCode( char c ) {

		CharMapping range = findRange( c );
		if( range != null ) {
			try {
				return range.lookupCode( c );
			} catch( PDFException ex ) {
				LicenseValidator.debugPrint( "Error getting char code: " + c );
				return -1;
			}
		}
		return -1;
	}
	
	public char[] getMappedChars( char c ) {

		CharMapping range = findRange(c);
		if( range != null ) {
			try {
				return range.expand( c );
			} catch( PDFException ex ) {
				LicenseValidator.debugPrint( "Error getting char code: " + c );
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Binary search for the range containing the given char.
	 */
	private CharMapping findRange(char c) {
		int low = 0;
		// Relies on the list being sorted by start and free of overlaps, which the ascending key
		// walk gives; an empty list sets high to -1 and skips the loop.
		int high = ranges.size() - 1;
		int mid = 0;

		while (low <= high) {
			mid = (low + high) / 2;
			CharMapping range = ranges.get( mid );
			if (c > range.end() )
				low = mid + 1;
			else if (c >= range.start() )
				return range;
			else
				high = mid - 1;
		}

		return null;
	}
}
