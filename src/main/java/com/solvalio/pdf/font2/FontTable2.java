/*
 * Collects FontSource entries under one name, keyed by integer; each put ORs its key into a
 * running flags value, while get looks up by exact key only.
 */
package com.solvalio.pdf.font2;

import com.solvalio.pdf.font3.FontSource;

import java.util.HashMap;
import java.util.Map;

public class FontTable2 {
	private String name;
	private Map<Integer, FontSource> glyphs;
	private int flags;
	
	
	public FontTable2(String key) {
		name = key;
		glyphs = new HashMap<Integer, FontSource>();
		flags = 0;
	}
	
	
	public void put(int appIndex, FontSource appName) {
		flags |= appIndex;
		glyphs.put(appIndex, appName);
	}
	
	
	public String getName() {
		return name;
	}
	
	public int getFlags() {
		return flags;
	}
	
	public FontSource get(int flags) {
		return glyphs.get(flags);
	}
}
