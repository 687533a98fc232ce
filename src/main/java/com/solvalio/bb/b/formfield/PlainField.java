/*
 * Field node with no state; accepting a text frame has no effect, and visitors handle it through
 * visit(PlainField), which may throw OfficeException.
 */
package com.solvalio.bb.b.formfield;

import com.solvalio.bb.text.TextFrame;
import com.solvalio.office.OfficeException;

public class PlainField implements FieldNode {

    /* (non-Javadoc)
     * @see com.solvalio.bb.b.formfield.FieldNode#accept(com.solvalio.bb.text.TextFrame)
     */
    @Override
    public void accept(TextFrame tf) {
    
    }

    /* (non-Javadoc)
     * @see com.solvalio.bb.b.formfield.FieldNode#accept(com.solvalio.bb.b.formfield.FieldVisitor)
     */
    @Override
    public void accept(FieldVisitor visitor) throws OfficeException {
	visitor.visit(this);
    }

}
