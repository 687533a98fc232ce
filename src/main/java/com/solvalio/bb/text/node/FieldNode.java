/*
 * Container node that also exposes a TextFrame and its value as a string.
 */
package com.solvalio.bb.text.node;

import com.solvalio.bb.text.TextFrame;

public interface FieldNode extends ContainerNode {

	public TextFrame getFrame();

	public String getValueText();

}
