package com.solvalio.jb.graphics;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * A view with no size or painting; it only carries the ViewFactory given at construction.
 */
public class PageView extends View {
	
	ViewFactory viewFactory;

    public PageView(Element elem, ViewFactory factory) {
        super(elem);
        this.viewFactory = factory;
    }
    
    @Override
    public ViewFactory getViewFactory() {
    	return this.viewFactory;
    }

    /**
     * Has no host container, so callers must not rely on one.
     */
    @Override
    public Container getContainer() {
        return null;
    }

    /**
     * Paints nothing.
     *
     * @param g	Draws into.
     * @param allocation	Shape representing the size.
     */
    @Override
    public void paint(Graphics g, Shape allocation) {
    }

    /**
     * Determines the preferred span for this view along an axis.
     *
     * @param axis	May be any of View.X_AXIS or View.Y_AXIS.
     * @return always 0.
     */
    @Override
    public float getPreferredSpan(int axis) {
        return 0;
    }

    /**
     * Provides a mapping from the view coordinate space to the logical coordinate space of the model.
     *
     * @param x	The X coordinate.
     * @param y	The Y coordinate.
     * @param a	The allocated region to render into.
     * @return always 0.
     */
    @Override
    public int viewToModel(float x, float y, Shape a, Position.Bias[] biasReturn) {
        return 0;
    }

    /**
     * Provides a mapping from the document model coordinate space to the coordinate space of the view mapped to it.
     *
     * @param pos	The position to convert
     * @param a	The allocated region to render into.
     * @return the given allocation.
     */
    @Override
    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
        // Every position maps to the whole allocation given, and any point maps back to position
        // 0.
        return a;
    }
}
