/*
 * Builds a sorted table of inclusive [start, end] character ranges from a set of code points and
 * answers membership by binary search over it. The constructors sort the input, merge runs of
 * consecutive values into rows, and count the characters covered. Null or empty input leaves the
 * table unallocated and sets the empty flag, which the range count and membership queries check
 * first.
 */
package com.solvalio.pdf.font2;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CmapRanges {
	/**
	 * Each row holds {start, end}, both inclusive, in ascending order of start; it stays null when
	 * the input was empty.
	 */
	private char [][] ranges;
	private int charCount = 0;
	private boolean empty = false;

	

	public int getCharCount(){
		return charCount;
	}
	
	/**
	 * Returns 0 for empty input because the table is never allocated in that case.
	 */
	public int getRangeCount(){
		if (empty){
			return 0;
		}
		return ranges.length;
	}
	
	public char[] getRange(int loc){
		return ranges[loc];
	}
	
	/**
	 * Sorts the caller's array in place. Example: {'e','a','c','b'} sorts to a,b,c,e and yields
	 * rows [a,c] and [e,e] with charCount 4. A repeated character fails the end + 1 test, so it
	 * starts its own one-character row and is counted again.
	 */
	public CmapRanges(char[] characters){
		if (characters == null || characters.length == 0){
			empty = true;
		}else{
			Arrays.sort(characters);
			
			// merge consecutive characters into [start, end] ranges
			List<CharRange> ranges = new LinkedList<CharRange>();
			CharRange currentRange = null;
			for(int i = 0; i < characters.length; ++i){
				if(currentRange == null){
					currentRange = new CharRange(characters[i], characters[i]);
				}else if(characters[i] == currentRange.end + 1){
					currentRange.end = characters[i];
				}else{
					ranges.add(currentRange);
					currentRange = new CharRange(characters[i], characters[i]);
				}
			}
			ranges.add(currentRange);
			
			this.ranges = new char[ranges.size()][2];
			int index = 0;
			for(CharRange currRange : ranges){
				this.ranges[index][0] = currRange.start;
				this.ranges[index][1] = currRange.end;
				
				charCount += currRange.end - currRange.start + 1;
				++index;
			}
		}
	}
	
	
	/**
	 * Same merge as the char constructor; each int is narrowed to char when stored, while the
	 * adjacency test compares the full int with end + 1.
	 */
	public CmapRanges(int[] characters){
		if (characters == null || characters.length == 0){
			empty = true;
		}else{
			Arrays.sort(characters);
			
			List<CharRange> ranges = new LinkedList<CharRange>();
			CharRange currentRange = null;
			for(int i = 0; i < characters.length; ++i){
				if(currentRange == null){
					currentRange = new CharRange( (char) characters[i],  (char) characters[i]);
				}else if(characters[i] == currentRange.end + 1){
					currentRange.end =  (char) characters[i];
				}else{
					ranges.add(currentRange);
					currentRange = new CharRange( (char) characters[i],  (char)  characters[i]);
				}
			}
			ranges.add(currentRange);
			
			this.ranges = new char[ranges.size()][2];
			int index = 0;
			for(CharRange currRange : ranges){
				this.ranges[index][0] = currRange.start;
				this.ranges[index][1] = currRange.end;
				
				charCount += currRange.end - currRange.start + 1;
				++index;
			}
		}
	
	}
	
	/**
	 * Halves the search window each step: below the middle row's start goes left, above its end
	 * goes right, otherwise the character lies in that row.
	 */
	public boolean contains(char c){
		if (empty){
			return false;
		}
		
		// binary search over the sorted ranges
		int imin = 0;
		int imax = ranges.length - 1;
		
		while(imin <= imax){
			int imid = (imin + imax) / 2;
			if(c < ranges[imid][0]){
				imax = imid - 1;
			}else if (c > ranges[imid][1]){
				imin = imid + 1;
			}else{
				if (c >= ranges[imid][0] && c <= ranges[imid][1]){
					return true;
				}else{
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns true for an empty set; if this table is empty, any non-empty set gives false.
	 */
	public boolean containsAll(Set<Character> chars){
		for (Character c : chars){
			if (!contains(c.charValue())){
				return false;
			}
		}
		return true;
	}
	
	class CharRange{
		char start;
		char end;
		
		public CharRange(char start, char end){
			this.start = start;
			this.end = end;
		}
	}
	
}
