/*
 * Carries a checkbox model for a text frame and builds layout input from it: each
 * createLayoutSource call creates a new ShapeSource around that same model.
 */
package com.solvalio.bb.shape.text;

import com.solvalio.bb.b.formfield.CheckBoxModel;
import com.solvalio.bb.shape.text.run.SymbolRun;
import com.solvalio.bb.text.node.Marker;
import com.solvalio.bb.elements.ElementVisitable;
import com.solvalio.ib.text.layout.ShapeSource;

import java.util.List;

public class FrameContent implements ElementVisitable, Marker {

	private CheckBoxModel checkbox;

	public FrameContent(List<SymbolRun> children, CheckBoxModel control) {
		this.checkbox = control;
	}

	@Override
	public ShapeSource createLayoutSource() {
		return new ShapeSource(checkbox);
	}

}
