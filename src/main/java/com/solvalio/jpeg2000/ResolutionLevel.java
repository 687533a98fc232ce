package com.solvalio.jpeg2000;

/**
 * Holds a level index plus a pair of CodeBlock references and a count.
 */
public class ResolutionLevel
{
	int index;
	int level;
	CodeBlock left;
	CodeBlock	right;
	

	int count;

	/** 1 when the decorrelation is reversible. */
	int active;

}
