/*
 * Presents a form field as an image node. The constructor wraps the field data and context in a
 * CheckBoxFactoryImpl once, getImageFrame hands out that same factory, and visitors receive the
 * node through visitImage.
 */
package com.solvalio.bb.shape.text.run;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFFData;
import com.solvalio.bb.b.formfield.CheckBoxFactory;
import com.solvalio.bb.b.formfield.CheckBoxFactoryImpl;
import com.solvalio.bb.paragraph.OleContext;
import com.solvalio.bb.text.node.ImageNode;
import com.solvalio.bb.text.node.NodeVisitor;

public class FormFieldRun implements ImageNode {
	private CheckBoxFactory formField;

	public FormFieldRun(CTFFData check, OleContext context) {
		formField = new CheckBoxFactoryImpl(check, context);
	}

	@Override
	public CheckBoxFactory getImageFrame() {
		return formField;
	}

	@Override
	public void accept(NodeVisitor inspector) {
		inspector.visitImage(this);
	}


}
