/*
 * Converts a cell address made of letters then digits into zero-based column and row indexes, or
 * takes both directly. The accessors keep their names as they stand: getStart returns the column
 * and getEnd the row.
 */
package com.solvalio.sheet;

import com.solvalio.util.LicenseValidator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CellRef {
	
	private int column, row;
	/**
	 * The whole string must be letters followed by digits; matches() rejects anything with extra
	 * characters.
	 */
	private static Pattern PATTERN = Pattern.compile("([a-zA-Z]+)([0-9]+)");

	public CellRef(int row, int column){
		this.column = column;
		this.row = row;
	}
	
	public CellRef(String data){
		Matcher m = PATTERN.matcher(data);
		if ( ! m.matches() ){
			// If this call returns instead of throwing, construction stops with row and column
			// both 0.
			LicenseValidator.rethrowIfDev(new IllegalArgumentException("not a valid cell ref string: " + data));
			return;
		}
		// Address rows start at 1, so B12 gives row 11; a digit string beyond int range makes
		// parseInt throw NumberFormatException.
		this.row = Integer.parseInt(m.group(2))-1;
		String colName = m.group(1);
		this.column = 0;
		// Letters count in base 26 with no zero digit: for AB, A gives 1, then 1*26+2 gives 28.
		for(int i=0;i<colName.length();i++){
			char c = colName.charAt(i);
			if( c >= 'a' && c <= 'z'){
				column *= 26;
				column += c - 'a' + 1;
			} else if(c >= 'A' && c <= 'Z'){
				column *= 26;
				column += c - 'A' + 1;
			} else {
				break;
			}
		}
		// Shifts the one-based letter value to a zero-based index, so AB ends as column 27.
		column--;
	}

	public int getStart() {
		return column;
	}

	public int getEnd() {
		return row;
	}
	
}
