/*
 * A mutable integer x, y pair with a zero-initialising constructor and a copy constructor.
 */
package com.solvalio.jpeg2000;

public class Point2
{
	int x;
	int y;

	public Point2()
	{
		y = 0;
		x = 0;
	}

	public Point2(Point2 other)
	{
		x = other.x;
		y = other.y;
	}
}
