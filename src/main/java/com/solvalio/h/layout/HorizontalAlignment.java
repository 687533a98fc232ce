/*
 * Ways to place an item horizontally: an absolute offset or a named position.
 */
package com.solvalio.h.layout;

public enum HorizontalAlignment {

	ABS_OFFSET, LEFT, RIGHT, CENTER, INSIDE, OUTSIDE

}
