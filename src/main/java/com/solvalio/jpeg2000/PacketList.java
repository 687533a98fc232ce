package com.solvalio.jpeg2000;

@SuppressWarnings("unused")
public class PacketList
{

	int startX, startY;
	int[] coeffs;
	int width, height;
	int stride;
	int level;
	int count;

}
