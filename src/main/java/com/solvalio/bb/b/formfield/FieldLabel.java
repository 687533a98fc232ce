/*
 * Field node that carries a label string; applying it gives the whole node, not just the string,
 * to the text frame, and visitors get it through visit(FieldLabel).
 */
package com.solvalio.bb.b.formfield;

import com.solvalio.bb.text.TextFrame;
import com.solvalio.office.OfficeException;

public class FieldLabel implements FieldNode {

    private String label;

    public FieldLabel(String label) {
	this.label = label;
    }

    /* (non-Javadoc)
     * @see com.solvalio.bb.b.formfield.FieldNode#accept(com.solvalio.bb.text.TextFrame)
     */
    @Override
    public void accept(TextFrame tf) {
	// The frame receives this node, so it can read the text later through getLabel; a null label
	// is passed on as it was stored.
	tf.setLabel(this);
    }

    public String getLabel() {
	return label;
    }

    /* (non-Javadoc)
     * @see com.solvalio.bb.b.formfield.FieldNode#accept(com.solvalio.bb.b.formfield.FieldVisitor)
     */
    @Override
    public void accept(FieldVisitor visitor) throws OfficeException {
	visitor.visit(this);
    }

}
