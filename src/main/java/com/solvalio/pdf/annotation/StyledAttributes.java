/*
 * Passes the given SimpleAttributeSet to the AbstractTextRenderer constructor and adds nothing
 * else.
 */
package com.solvalio.pdf.annotation;

import javax.swing.text.SimpleAttributeSet;

public class StyledAttributes extends AbstractTextRenderer {

	public StyledAttributes(SimpleAttributeSet sa) {
		super(sa);
	}

}
