/*
 * A Swing Icon whose painted size can be set through a Dimension.
 */
package com.solvalio.rb.icons;

import java.awt.Dimension;

import javax.swing.Icon;

public interface SizedIcon extends Icon {

	void setSize(Dimension size);

}
