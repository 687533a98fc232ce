/*
 * Pairs a renamable name with a FontSource descriptor, and compares entries by descriptor alone,
 * ignoring the name.
 */
package com.solvalio.pdf.font3;

public class FontEntry {
	private String name;
	private FontSource descriptor;
	
	public FontEntry(String name, FontSource descriptor) {
		this.name = name;
		this.descriptor = descriptor;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public FontSource getDescriptor() {
		return descriptor;
	}
	
	/**
	 * Returns false when both descriptors are null or equal by FontSource.equals; a null other
	 * throws NullPointerException.
	 */
	public boolean differsFrom(FontEntry other) {
		if (descriptor == null) {
			if (other.getDescriptor() == null) {
				return false;
			}
		} else {
			if (descriptor.equals(other.getDescriptor())) {
				return false;
			}
		}
		return true;
	}
}
