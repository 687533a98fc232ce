package com.solvalio.presentation.render.model;

import com.solvalio.ooxml.ColorSpec;

/**
 * Identifies resources by identifier.
 * 
 *
 */
public interface PartResolver {
	/**
	 * @param id
	 * @return
	 */
	public String resolveFont(String id);

	/**
	 * @param namespacedId
	 * @return
	 */
	public ColorSpec getSchemeColor(String namespacedId);
}
