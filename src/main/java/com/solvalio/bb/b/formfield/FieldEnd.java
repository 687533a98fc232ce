/*
 * Closing field node: applying it to a text frame triggers that frame's layout, and visitors
 * receive it through visit(FieldEnd).
 */
package com.solvalio.bb.b.formfield;

import com.solvalio.bb.text.TextFrame;
import com.solvalio.office.OfficeException;

public class FieldEnd implements FieldNode {

    /* (non-Javadoc)
     * @see com.solvalio.bb.b.formfield.FieldNode#accept(com.solvalio.bb.text.TextFrame)
     */
    @Override
    public void accept(TextFrame tf) throws OfficeException {
	// Layout is the only call this node makes on the frame, and any OfficeException from it
	// propagates to whoever applied the node.
	tf.layout();
    }

    /* (non-Javadoc)
     * @see com.solvalio.bb.b.formfield.FieldNode#accept(com.solvalio.bb.b.formfield.FieldVisitor)
     */
    @Override
    public void accept(FieldVisitor visitor) {
	visitor.visit(this);
    }

}
