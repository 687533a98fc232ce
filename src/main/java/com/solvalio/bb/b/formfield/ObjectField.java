/*
 * Field node that wraps a text run; applying it to a text frame does nothing, so the run reaches
 * other code only through getObject or a visitor.
 */
package com.solvalio.bb.b.formfield;

import com.solvalio.bb.text.TextFrame;
import com.solvalio.layout.TextRun;

public class ObjectField implements FieldNode {

    private TextRun object;

    public ObjectField(TextRun object) {
	this.object = object;
    }

    /* (non-Javadoc)
     * @see com.solvalio.bb.b.formfield.FieldNode#accept(com.solvalio.bb.text.TextFrame)
     */
    @Override
    public void accept(TextFrame tf) {
    
    }

    /**
     * Returns the wrapped run as it was stored, which may be null.
     */
    public TextRun getObject() {
	return object;
    }

    /* (non-Javadoc)
     * @see com.solvalio.bb.b.formfield.FieldNode#accept(com.solvalio.bb.b.formfield.FieldVisitor)
     */
    @Override
    public void accept(FieldVisitor visitor) {
	visitor.visit(this);
    }

}
