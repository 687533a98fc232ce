/*
 * Wraps an element as a TransformedNode whose transform is a fixed translation by txStart and
 * tyStart, built once in the constructor.
 */
package com.solvalio.layout2;

import java.awt.geom.AffineTransform;

public class TranslatedBlock<T extends LayoutElement2> extends TransformedNode<T> {
	private AffineTransform transform;
    
	public TranslatedBlock(T element, float txStart, float tyStart) {
		super(element);
		transform = AffineTransform.getTranslateInstance(txStart, tyStart);
	} 
	
	@Override
	protected AffineTransform transform()  {
		return transform;
	}

}
