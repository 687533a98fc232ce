/*
 * Fixed set of seven named profile constants with no fields or behavior.
 */
package com.solvalio.tb.i.cmyk;

public enum StandardIccProfile {
	FOGRA27, FOGRA28, FOGRA29, FOGRA39, JC200103, JC200104, JCN2002
}
