/*
 * Holds the five paragraph edges, any of which may be null, and compares two sets edge by edge
 * through TextEdge.sameSide.
 */
package com.solvalio.bb.text;

public class EdgeSet {
	private TextEdge top;
	private TextEdge right;
	private TextEdge bottom;
	private TextEdge left;
	private TextEdge between;
	
	/**
	 * Arguments run right, between, bottom, left, top, which differs from the field order, so
	 * callers must follow the parameter list.
	 */
	public EdgeSet(TextEdge right, TextEdge between, TextEdge bottom, TextEdge left, TextEdge top) {
		this.right = right;
		this.between = between;
		this.bottom = bottom;
		this.left = left;
		this.top = top;
	}
	
	public TextEdge getTop() {
		return top;
	}

	public TextEdge getBottom() {
		return bottom;
	}

	public TextEdge getLeft() {
		return left;
	}

	public TextEdge getRight() {
		return right;
	}

	public TextEdge getBetween() {
		return between;
	}

	// true when exactly one edge is null or the two edges do not match
	private boolean differs(TextEdge edge1, TextEdge edge2) {
		// Two null edges count as matching, so edges unset on both sides never make the sets
		// differ.
		if(edge1 == null) {
			if(edge2 != null) {
				return true;
			}
		} else {
			if(!edge1.sameSide(edge2)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns false for null; otherwise checks right, between, bottom, left and top in turn and
	 * stops at the first mismatch. The parameter shadows the field right, hence this.right.
	 */
	public boolean sameAs(EdgeSet right) {
		if(right == null) {
			return false;
		}
		
		if(differs(this.right, right.right)) {
			return false;
		}
		if(differs(between, right.between)) {
			return false;
		}
		if(differs(bottom, right.bottom)) {
			return false;
		}
		if(differs(left, right.left)) {
			return false;
		}
		if(differs(top, right.top)) {
			return false;
		}
		
		return true;
	}

}
