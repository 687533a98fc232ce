/*
 * Prints Two when both flags are set, else when only the first is set, and nothing otherwise.
 */
package com.solvalio.kb.format.util;

public class BranchPrinter {
	
	public BranchPrinter( boolean cond1, boolean cond2 ){
		if( cond1 ){
			if( cond2 ){
				System.out.println( "Two" );
			}else{
				System.out.println( "else" );
			}
		}
	}

}
