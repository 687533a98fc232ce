/*
 * A node with paragraph children and a background colour lookup that may throw.
 */
package com.solvalio.layout;

import com.solvalio.office.OfficeException;

import java.awt.Color;
import java.util.List;

public interface StyledNode {
	public List<? extends ParagraphNode> getChildren();
	public Color getBackgroundColor() throws OfficeException;
}
