/*
 * Holds start and end coordinates, an x step and a ContextTables reference, with no behaviour.
 */
package com.solvalio.jpeg2000;

@SuppressWarnings("unused")
public class BandParams2
{
	int startX, startY;
	int endX, endY;
	int stepX;

	ContextTables info;

}
