/*
 * Field node that also acts as a text marker: its text and visibility are fixed when it is built
 * and cannot change afterwards.
 */
package com.solvalio.bb.b.formfield;

import com.solvalio.bb.marker.TextMarker;
import com.solvalio.bb.text.TextFrame;

public class NamedFlagField implements FieldNode, TextMarker {

    private boolean flag;
    private String text;

    public NamedFlagField(String text, boolean flag) {
	this.text = text;
	this.flag = flag;
    }

    /* (non-Javadoc)
     * @see com.solvalio.bb.b.formfield.FieldNode#accept(com.solvalio.bb.text.TextFrame)
     */
    @Override
    public void accept(TextFrame tf) {
	// The frame receives this object as its marker, so later getText and isVisible calls read this
	// node's stored values.
	tf.setMarker(this);
    }

    /* (non-Javadoc)
     * @see com.solvalio.bb.marker.TextMarker#getText()
     */
    @Override
    public String getText() {
	return text;
    }

    /* (non-Javadoc)
     * @see com.solvalio.bb.marker.TextMarker#isVisible()
     */
    @Override
    public boolean isVisible() {
	// The flag alone decides whether the marker is visible; when it is false the text is still
	// returned.
	return flag;
    }

    /* (non-Javadoc)
     * @see com.solvalio.bb.b.formfield.FieldNode#accept(com.solvalio.bb.b.formfield.FieldVisitor)
     */
    @Override
    public void accept(FieldVisitor visitor) {
	visitor.visit(this);
    }

}
