/*
 * Container node exposing a CheckBoxFactory; visitors reach it through visitImage.
 */
package com.solvalio.bb.text.node;

import com.solvalio.bb.b.formfield.CheckBoxFactory;

public interface ImageNode extends ContainerNode {

	public CheckBoxFactory getImageFrame();

}
