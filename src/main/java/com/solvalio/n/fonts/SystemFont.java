/*
 * Wraps one installed font's full name, which serves as display text, lookup key and natural sort
 * order.
 */
package com.solvalio.n.fonts;

public class SystemFont implements FontItem, Comparable<SystemFont> {
	private String name;
	
	public SystemFont(String name) {
		this.name = name;
	}
	
	public String getRawName() {
		return name;
	}
	
	@Override
	public int compareTo(SystemFont font) {
		return name.compareTo(font.name);
	}
	
	public String toString(){
		return name;
	}

	public String getName() {
		return name;
	}
}
