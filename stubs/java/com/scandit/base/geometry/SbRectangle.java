package com.scandit.base.geometry;

/**
 * Stand-in for the outside scanner base library (not served by any registry): a rectangle whose
 * x and y are fractions of the available area and whose width and height are in dp.
 */
public class SbRectangle {

	public float x;
	public float y;
	public float width;
	public float height;

	public SbRectangle(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
