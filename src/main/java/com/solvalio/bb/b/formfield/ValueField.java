/*
 * Field node that holds a text frame as its value; applying it to another frame passes that value
 * to setColorModel, and getValue returns it as stored.
 */
package com.solvalio.bb.b.formfield;

import com.solvalio.bb.text.TextFrame;

public class ValueField implements FieldNode {

    TextFrame value;

    public ValueField(TextFrame value) {
	this.value = value;
    }

    /* (non-Javadoc)
     * @see com.solvalio.bb.b.formfield.FieldNode#accept(com.solvalio.bb.text.TextFrame)
     */
    @Override
    public void accept(TextFrame tf) {
	// The stored value frame, not this node, is handed to the receiving frame; a null value is
	// passed on as it is.
	tf.setColorModel(this.value);
    }

    public TextFrame getValue() {
	return value;
    }

    /* (non-Javadoc)
     * @see com.solvalio.bb.b.formfield.FieldNode#accept(com.solvalio.bb.b.formfield.FieldVisitor)
     */
    @Override
    public void accept(FieldVisitor visitor) {
	visitor.visit(this);
    }

}
