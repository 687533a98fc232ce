/*
 * Holds four mutable layout values (a count, a size, a level and a scale) with plain getters and
 * setters and no checks on their ranges.
 */
package com.solvalio.jb.graphics;

public class LayoutParams {
	private int count;
	
	private int size;
	
	private int level;
	
	private float scale;
	
	public LayoutParams(int count, int size, int level, float scale){
		this.count = count;
		this.size = size;
		this.level = level;
		this.scale = scale;
	}
	
	/**
	 * The no-argument form leaves all four values at zero, including the scale.
	 */
	public LayoutParams() {
		count = 0;
		size = 0;
		level = 0;
		scale = 0;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
	
	public float getScale() {
		return scale;
	}
	
	public void setScale(float scale){
		this.scale = scale;
	}
}
