/*
 * Ways to place an item vertically: an absolute offset or a named position.
 */
package com.solvalio.h.layout;

public enum VerticalAlignment {

	ABS_OFFSET, TOP, BOTTOM, CENTER, INSIDE, OUTSIDE

}
