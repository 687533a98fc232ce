package com.solvalio.jpeg2000;

public class BitBuffer {
	int width, height;
}
