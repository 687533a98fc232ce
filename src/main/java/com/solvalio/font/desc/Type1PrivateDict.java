/*
 * Public field container for char string tables, per-entry arrays and three 16-entry integer
 * stacks; only the stacks are allocated, by the constructor.
 */
package com.solvalio.font.desc;

public class Type1PrivateDict {
	public CharStringTable defaultTable;
	
	public CharStringTable[] subrTables;
	public int subrOffsets[];
	
	public int lengths[];
	public int widths[];
	public int heights[];
	public int offsets[];
	
	public int defaultWidth = 32;
	public int stacks[][] = new int[3][];
	
	public int count;
	public int flags[];
	int buffer[];
	int codes[];
	
	public Type1PrivateDict() {
		stacks[0] = new int[16];
		stacks[1] = new int[16];
		stacks[2] = new int[16];
	}
}
