/*
 * Wraps check box field properties in a CheckBoxHolder, built once in the constructor, and exposes
 * it as this image node's frame. Visitors are sent to visitImage.
 */
package com.solvalio.bb.d.f.shape.border;

import com.solvalio.bb.b.formfield.CheckBoxFactory;
import com.solvalio.bb.d.checkbox.CheckBoxHolder;
import com.solvalio.bb.text.node.ImageNode;
import com.solvalio.bb.text.node.NodeVisitor;
import com.solvalio.bb.d.checkbox.CheckBoxFieldProperties;

public class CheckBoxFieldAdapter implements ImageNode {
	
	private CheckBoxFactory delegate;

	
	public CheckBoxFieldAdapter(CheckBoxFieldProperties properties, float sf){
		delegate = new CheckBoxHolder(properties, sf);
	}

	@Override
	public CheckBoxFactory getImageFrame() {
		return delegate;
	}

	@Override
	public void accept(NodeVisitor nv) {
		nv.visitImage(this);
	}

}
