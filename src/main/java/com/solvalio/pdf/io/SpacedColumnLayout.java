package com.solvalio.pdf.io;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.SwingConstants;

import com.solvalio.viewer.layout.GapProvider;

/**
 * This LayoutManager arranges the visible components in a single column,
 * from the top of the container down.  Horizontally, components are
 * aligned to the left when the alignment is SwingConstants.LEADING and
 * centered otherwise.  Components are separated by the vertical gap and
 * kept at least the horizontal gap away from the left edge.  Components
 * are not stretched, they appear at their preferred size.
 */
public class SpacedColumnLayout implements LayoutManager, GapProvider {

    /**
     * The alignment of the components in the container
     */
    private int alignment;

    /**
     * The horizontal padding within the container
     */
    private int horizontalGap;

    
    /**
     * The vertical padding within the container
     */
    private int verticalGap;

    
    /**
     * Constructor.  Allows full custimization of padding and alignment
     * @param nAlignment The alignment to use: SwingConstants.LEADING aligns left, any other value centers
     * @param nHGap The horizontal padding between components and the edges of the container
     * @param nVGap The vertical padding between components, and the edges of the container
     */
    public SpacedColumnLayout(int nAlignment, int nHGap, int nVGap) {
        horizontalGap = nHGap;
        verticalGap = nVGap;
        setAlignment(nAlignment);
    }

    /**
     * Get the alignment to use for drawing components
     * @return The alignment in use
     */
    public int getAlignment() {
        return alignment;
    }

    /**
     * Sets the alignment to use when arranging components.
     * @param nAlignment The new alignment: SwingConstants.LEADING aligns left, any other value centers
     */
    public void setAlignment(int nAlignment) {
        alignment = nAlignment;
    }

    /**
     * Returns the horizontal padding between components and the container's
     * left and right edges
     * @return The horizontal padding in pixels
     */
    @Override
    public int getHgap() {
        return horizontalGap;
    }

    /**
     * Sets the horizontal gap (padding) between components and container edges.
     * @param nHGap The new horizontal padding in pixels
     */
    public void setHorizontalGap(int nHGap) {
        horizontalGap  = nHGap;
    }

    /**
     * Returns the vertical padding between the components and the container's
     * top and bottom edges.
     * @return The vertical padding in pixels
     */
    @Override
    public int getVgap() {
        return verticalGap;
    }

    /**
     * Sets the vertical gap (padding) between components and container edges.
     * @param nVGap The new vertical padding in pixels
     */
    public void setVerticalGap(int nVGap) {
        verticalGap = nVGap;
    }
    
    /**
     * Adding a component to the container has no effect on layout, so this
     * method does nothing
     * @param szName The name of the container
     * @param component The component to add
     */
    public void addLayoutComponent(String szName, Component component) {}

    /**
     * Removing a component from the container has no effect on layout, so this
     * method does nothing
     * @param component The component to remove
     */
    public void removeLayoutComponent(Component component) {}

    /**
     * Calculates the preferred size of the container.  This size is determined
     * by adding the width of the widest component in the container to the left
     * and right padding, and adding the total height of all the components plus
     * the vertical padding to the top and bottom padding of the container
     * @param parent The container to consider
     */
    public Dimension preferredLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            Dimension size = new Dimension(0,0);

            //Determine the size we need to fit all components
            int count = parent.getComponentCount();
            Component component;
            Dimension compSize;
            // The vertical gap goes only between visible components, never before the first one.
            boolean bIgnoreVGap = true;
            for (int i=0; i<count; i++) {
                component = parent.getComponent(i);
                
                if (!component.isVisible()) {
                    continue;
                }
                
                compSize = component.getPreferredSize();
                size.width = Math.max(size.width, compSize.width);
                
                if (bIgnoreVGap) {
                    bIgnoreVGap = false;
                } else {
                    size.height += verticalGap;
                }
                size.height += compSize.height;
            }

            // Add insets
            Insets insets = parent.getInsets();
            size.width += insets.left + insets.right + (horizontalGap * 2);
            // Outer padding is one gap on each side, e.g. two 20-pixel components with gap 5 and
            // no insets give a height of 20+5+20+10 = 55.
            size.height += insets.top + insets.bottom + (verticalGap * 2);
            
            return size;
        }
    }

    /**
     * Calculates the minimum size of the container.  This size is determined
     * by adding the width of the widest component in the container to the left
     * and right padding, and adding the total height of all the components plus
     * the vertical padding to the top and bottom padding of the container
     * @param parent The container to consider
     */
    public Dimension minimumLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            Dimension size = new Dimension(0,0);

            //Determine the size we need to fit all components
            int count = parent.getComponentCount();
            Component component;
            Dimension compSize;
            for (int i=0; i<count; i++) {
                component = parent.getComponent(i);
                
                if (!component.isVisible()) {
                    continue;
                }

                compSize = component.getMinimumSize();
                size.height += compSize.height;
                size.width = Math.max(size.width, compSize.width);
                
                // Counts the gap by index rather than by visible component, so a hidden first
                // component still adds a gap and this can exceed preferredLayoutSize.
                if (i > 0) {
                    size.height += verticalGap;
                }
            }

            // Add insets
            Insets insets = parent.getInsets();
            size.width += insets.left + insets.right + (horizontalGap * 2);
            size.height += insets.top + insets.bottom + (verticalGap * 2);
            
            return size;
        }
    }

    /**
     * Lays out the components in this container.  The components are stacked
     * from the top of the container, according to the gaps and alignment
     * configured for this layout.
     * @param parent The container with the components to lay out    
     */
    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
                        
            Insets insets = parent.getInsets();
            Dimension compSize;
            Component component;

            int y = insets.top + verticalGap;
            int x;
            int count = parent.getComponentCount();
            for (int i=0; i<count; i++) {
                component = parent.getComponent(i);
                
                if (!component.isVisible()) {
                    continue;
                }
                
                compSize = component.getPreferredSize();

                // Centering is clamped to the left padding so a component wider than the container
                // starts at the gap instead of a negative x.
                x = Math.max(horizontalGap + insets.left, parent.getWidth() / 2 - compSize.width / 2);
                if (alignment == SwingConstants.LEADING) {
                    x = horizontalGap + insets.left;
                }

                // Components keep their preferred size; nothing is clipped or stretched to the
                // container.
                component.setSize(compSize.width, compSize.height);
                component.setLocation(x, y);
                                
                y += compSize.height + verticalGap;                
            }
        }
    }
}
