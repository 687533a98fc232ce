/*
 * Plain holder of offsets, counts, flags, a position and a Packet array; it has no methods.
 */
package com.solvalio.jpeg2000;

public class TileHeaderInfo {
	
    int length;
    int numLayers;
    int numBands;
    int numPackets;
    int startOffset;
    int endOffset;
    int flags;
    Packet[] packets;
    int posX;
    int posY;
    int count;
	
}
