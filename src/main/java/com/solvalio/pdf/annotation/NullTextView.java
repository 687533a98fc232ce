/*
 * A Swing text view that takes no space and draws nothing. Its preferred span is zero on both
 * axes, every point maps to offset 0, and every offset maps back to the whole allocation it is
 * given. It also reports no container.
 */
package com.solvalio.pdf.annotation;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class NullTextView extends View {

	ViewFactory viewFactory;

	public NullTextView(Element e, ViewFactory viewFactory) {
		super(e);
		this.viewFactory = viewFactory;
	}

	public ViewFactory getViewFactory() {
		return viewFactory;
	}

	public Container getContainer() {
		return null;
	}

	public void paint(Graphics g, Shape allocation) {
	}

	public float getPreferredSpan(int axis) {
		return 0;
	}

	public int viewToModel(float x, float y, Shape a, Position.Bias[] biasReturn) {
		return 0;
	}

	/**
	 * Returns the allocation unchanged, so the caret or highlight rectangle for any offset is the
	 * full area passed in.
	 */
	public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
		return a;
	}
}
