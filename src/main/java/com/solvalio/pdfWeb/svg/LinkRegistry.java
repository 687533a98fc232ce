package com.solvalio.pdfWeb.svg;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Keeps track of the various internal links on the page.
 * This records the page number and offsets and assigns
 * a name to each target.
 * 
 *
 */

public class LinkRegistry {
	
	/**
	 * Map of target arrays.  List key is the page number.
	 */
	Hashtable<Integer, List<LinkTarget>> targets = new Hashtable<Integer, List<LinkTarget>>();
	
	
	public LinkRegistry() {
		
	}
	
	/**
	 * Duplicates, meaning the same page, x and y, are ignored, so an id depends only on the order
	 * in which targets are first registered. For example, the third target on page 2 gets
	 * "solvalio_p2_t2".
	 */
	public void addTarget( int pg, int x, int y ) {
		
		// Check to see if target has already been registered
		LinkTarget existingLt = findTarget( pg, x, y );
		if( existingLt != null ) {
			return;
		}

		List<LinkTarget> lst = targets.get( Integer.valueOf( pg ) );
		if( lst == null ) {
			lst = new ArrayList<LinkTarget>();
			targets.put( Integer.valueOf( pg ), lst );
		}
		String id = "solvalio_p" + pg + "_t" + lst.size();
		lst.add( new LinkTarget( pg, x, y, id ) );
	}
	
	public List<LinkTarget> getTargets( int pg  ) {
		return targets.get( Integer.valueOf( pg ) );
	}
	
	/**
	 * Returns null for an unknown page or when no target has the same x and y.
	 */
	public LinkTarget findTarget( int pg, int x, int y ) {
		List<LinkTarget> lst = targets.get( Integer.valueOf( pg ) );
		if( lst == null || lst.size() == 0 ) {
			return null;
		}

		for( LinkTarget lt : lst ) {
			if( x == lt.getX() && y == lt.getY() ) {
				return lt;
			}
		}

		return null;
	}

}
