/*
 * Describes one page-related entry, such as a report line, with a name, description, page number,
 * optional bounds and marked and enabled flags. It also counts repeats, and toString shows that
 * count. The constructors differ only in which fields they set: bounds stays null and marked stays
 * false unless passed, and enabled stays true unless passed. equals, hashCode and compareTo each
 * compare the entry field by field, but they use different field sets, as noted at each method.
 */
package com.solvalio.db.document.model;

import com.solvalio.db.document.PageInfo;

import java.awt.geom.Rectangle2D;

public class PageEntry implements PageInfo, Comparable<PageEntry> {

	private String name;
	private String description;
	private int pageNumber;
	private Rectangle2D bounds;
	private boolean marked;
	private boolean enabled = true;
	/**
	 * Starts at 1 and is raised only by incrementRepeatCount; it takes no part in equals, hashCode
	 * or compareTo.
	 */
	private int repeatCount = 1;

	public PageEntry(String name, String description) {
		// -1 marks an entry with no page, and toString then leaves out the "Page n:" prefix.
		this(name, description, -1);
	}

	public PageEntry(String name, String description, int pageNumber) {
		this.name = name;
		this.description = description;
		this.pageNumber = pageNumber;
	}

	public PageEntry(String name, String description, int pageNumber, Rectangle2D bounds) {
		this.name = name;
		this.description = description;
		this.pageNumber = pageNumber;
		this.bounds = bounds;
	}

	public PageEntry(String name, String description, int pageNumber, boolean marked) {
		this(name, description, pageNumber, marked, true);
	}

	public PageEntry(String name, String description, int pageNumber, boolean marked, boolean enabled) {
		this.name = name;
		this.description = description;
		this.pageNumber = pageNumber;
		this.marked = marked;
		this.enabled = enabled;
	}

	public PageEntry(String name, String description, int pageNumber, Rectangle2D bounds, boolean marked) {
		this.name = name;
		this.description = description;
		this.pageNumber = pageNumber;
		this.bounds = bounds;
		this.marked = marked;
	}

	public PageEntry(String name, String description, int pageNumber, Rectangle2D bounds, boolean marked, boolean enabled) {
		this.name = name;
		this.description = description;
		this.pageNumber = pageNumber;
		this.bounds = bounds;
		this.marked = marked;
		this.enabled = enabled;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public int getPageNumber() {
		return pageNumber;
	}

	@Override
	public Rectangle2D getBounds() {
		return bounds;
	}

	@Override
	public String toString() {
		String name = "";
		
		// Example: page 3, description "Missing font", repeatCount 2 gives "Page 3: Missing font
		// (2 times)"; page -1 with count 1 gives just "Missing font".
		if (pageNumber != -1) {
			name = "Page " + pageNumber + ": " + description;
		} else {
			name = description;
		}
		
		if (repeatCount > 1) {
			name += " (" + repeatCount + " times)";
		}
		
		return name;
	}
	
	@Override
	public boolean isMarked() {
		return marked;
	}
	
	@Override
	public boolean isEnabled() {
		return enabled;
	}

	public void incrementRepeatCount() {
		++repeatCount;
	}
	
	@Override
	public int hashCode() {
		// Hashes the concatenated text of name, description, page number and bounds (a null bound
		// becomes "null"); marked and enabled are left out, which still gives equal entries equal
		// hashes.
		return (getName() + getDescription() + getPageNumber() + getBounds()).hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		// Accepts any PageInfo implementation, not only PageEntry, and compares the flags as well
		// as the text fields.
		if (!(o instanceof PageInfo))
			return false;
		
		PageInfo info = (PageInfo)o;
		
		return getPageNumber() == info.getPageNumber() && getDescription().equals (info.getDescription()) &&
				getName().equals(info.getName()) && isMarked() == info.isMarked() && isEnabled() == info.isEnabled() &&
				(getBounds() != null ? getBounds().equals(info.getBounds()) : info.getBounds() == null);
	}

	/**
	 * Orders by page number first, so page 2 sorts before page 5 whatever the names, then by name,
	 * then by description, then puts entries with bounds before those without; marked and enabled
	 * take no part.
	 */
	@Override
	public int compareTo(PageEntry o) {
		if (getPageNumber() < o.getPageNumber())
			return -1;
		
		if (getPageNumber() > o.getPageNumber())
			return 1;
		
		int comp = getName().compareTo(o.getName());
		
		if (comp != 0)
			return comp;
		
		comp = getDescription().compareTo(o.getDescription());
		
		if (comp != 0)
			return comp;
		
		Rectangle2D bounds1 = getBounds();
		Rectangle2D bounds2 = o.getBounds();
		
		if (bounds1 == null) {
			if (bounds2 == null)
				return 0;
			
			return 1;
		}
		
		if (bounds2 == null)
			return -1;
		
		// Bounds are compared by their toString text, so the order is lexical, not geometric.
		return bounds1.toString().compareTo(bounds2.toString());
	}
}
