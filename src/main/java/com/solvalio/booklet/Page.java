/*
 * Mutable holder for a page number and a rotation, which the layouts set to 180; equality and
 * hashing use both fields.
 */
package com.solvalio.booklet;

public class Page {

	private int pageNumber = 0;
	private int rotation = 0;
	
	public Page(int pageNumber) {
		this.pageNumber = pageNumber;
	}
	
	public int getPageNumber() {
		return pageNumber;
	}
	
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
	
	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
	
	@Override
	public boolean equals(Object obj){
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass instance never equals a Page.
		if (getClass() != obj.getClass())
			return false;
		Page other = (Page) obj;
		if (this.pageNumber != other.pageNumber)
			return false;
		if (this.rotation != other.rotation)
			return false;
		return true;
	}
	
	@Override
	public int hashCode(){
		int prime = 31;
		int result = 1;
		// Page 3 with rotation 0 hashes to 31 * 34 = 1054; with rotation 180 it gives 1234.
		result = prime * result + this.pageNumber;
		result = prime * result + this.rotation;
		return result;
	}
}
