package com.solvalio.ib.layout3;

import com.solvalio.ib.layout.DrawException;
import com.solvalio.layout2.LayoutContainer;
import com.solvalio.layout2.LayoutElement2;
import com.solvalio.layout2.Either;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.pdf.PDFException;

/**
 * A composer lays out a block of content into a container and can clone
 * itself to restart from a given state.
 */
public interface Composer<P extends LayoutContainer, L extends LayoutElement2, S extends Composer<P, L, S>> extends Node2 {
	/**
	 * @return A clone of this node
	 */
	@Override
	S clone();

	/**
	 * Try to layout inside a given container.
	 * 
	 * @param container
	 * @throws LayoutException
	 * @throws DrawException
	 */
	Either<? extends L, LayoutElement> compose(P container) throws LayoutException, DrawException, PDFException;
}
