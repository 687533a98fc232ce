package com.solvalio.pdf.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

/**
 * A split pane whose left or right component can be collapsed. The divider
 * location and resize weight in use before collapsing are restored when the
 * component is shown again.
 * 
 *
 */
public class CollapsibleSplitPane extends JSplitPane {

	public static final int DIVIDER_SIZE = 6;
	
	private static final Dimension ZERO_SIZE = new Dimension(0, 0);

	private boolean leftVisible = true;
	private boolean rightVisible = true;
	private int savedDividerLocation;
	private double savedResizeWeight;
	
	public CollapsibleSplitPane() {
		super();	
		configure();
	}
	
	public CollapsibleSplitPane(int orientation, Component leftComponent, Component rightComponent) {
		super(orientation, leftComponent, rightComponent);
		configure();
	}
	
	public CollapsibleSplitPane(int oreintation) {
		super(oreintation);
		configure();
	}
	
	/**
	 * Set some defaults at component creation.
	 */
	private void configure() {	
		setContinuousLayout(true);
		setOneTouchExpandable(false);
		setDividerSize(DIVIDER_SIZE);
		//Sets a null border.
		setBorder( null );
	}
	
	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		/*
		 * These prevent forward and back tab navigation with the control key
		 */
		if (ks == KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_DOWN_MASK) ||
				ks == KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK)) { 
			return false; 
		} else {
			return super.processKeyBinding(ks, e, condition, pressed); 
		}
	}
		
	public void setDividerLocation(int location) {
		// A location of 0 or less counts as collapsing the left side.
		setLeftVisible(location > 0);
		super.setDividerLocation(location);
	}
	
	public void setDividerLocation(double location) {
		setLeftVisible(location > 0);
		super.setDividerLocation(location);
	}
				
	/**
	 * Changes the visibility of the left component.
	 * 
	 * @param b Whether the left component should be visible or not.
	 */
	public void setLeftVisible(boolean b) {
		// At least one side must stay visible; hiding both throws.
		if (!b && !rightVisible) {
			throw new IllegalStateException("left and right components cannot be hidden at the same time");
		}
		
		// Nothing happens if the visibility is unchanged, so the saved location is not
		// overwritten.
		if (b == leftVisible) {
			return;
		}
		
		leftVisible = b;
		
		if (b) {	
			Component c = getLeftComponent();
			
			if (c != null && c instanceof JComponent) {
				((JComponent)c).setMaximumSize(null);
				((JComponent)c).setMinimumSize(null);
				((JComponent)c).setPreferredSize(null);
			}
			
			// Clearing the zero sizes first lets the restored divider location take effect.
			super.setDividerLocation(savedDividerLocation);
			setResizeWeight(savedResizeWeight);
			setDividerSize(DIVIDER_SIZE);
			
			//keep the restored divider within its maximum location
			if (getDividerLocation() >= getMaximumDividerLocation()) {
				super.setDividerLocation(getMaximumDividerLocation());
			}
						
		} else {
			// Location and weight are saved before collapsing so showing the side again can
			// restore them.
			savedDividerLocation = getDividerLocation();
			savedResizeWeight = getResizeWeight();
			
			Component c = getLeftComponent();
			
			if (c != null && c instanceof JComponent) {				
				((JComponent)c).setMaximumSize(ZERO_SIZE);
				((JComponent)c).setMinimumSize(ZERO_SIZE);
				((JComponent)c).setPreferredSize(ZERO_SIZE);
			}
			
			// MIN_VALUE and weight 0 push the divider fully left; the right side gets all extra
			// space.
			super.setDividerLocation(Integer.MIN_VALUE);
			setResizeWeight(0);
			setDividerSize(0);
		}
	}
	
	/**
	 * Changes the visibility of the right component.
	 * 
	 * @param b Whether the right component should be visible or not.
	 */
	public void setRightVisible(boolean b) {
		if (!b && !leftVisible) {
			throw new IllegalStateException("left and right components cannot be hidden at the same time");
		}
		
		if (b == rightVisible) {
			return;
		}
		
		rightVisible = b;
		
		if (b) {
			Component c = getRightComponent();
			
			if (c != null && c instanceof JComponent) {
				((JComponent)c).setMaximumSize(null);
				((JComponent)c).setMinimumSize(null);
				((JComponent)c).setPreferredSize(null);
			}
			
			super.setDividerLocation(savedDividerLocation);
			setResizeWeight(savedResizeWeight);
			setDividerSize(DIVIDER_SIZE);
			
			//keep the restored divider within its maximum location
			if (getDividerLocation() >= getMaximumDividerLocation()) {
				super.setDividerLocation(getMaximumDividerLocation());
			}
		} else {
			savedDividerLocation = getDividerLocation();
			savedResizeWeight = getResizeWeight();
			
			Component c = getRightComponent();
			
			if (c != null && c instanceof JComponent) {
				((JComponent)c).setMaximumSize(ZERO_SIZE);
				((JComponent)c).setMinimumSize(ZERO_SIZE);
				((JComponent)c).setPreferredSize(ZERO_SIZE);
			}
			
			// MAX_VALUE and weight 1 push the divider fully right; the left side gets all extra
			// space.
			super.setDividerLocation(Integer.MAX_VALUE);
			
			setDividerSize(0);
			setResizeWeight(1);
		}
	}
	
	public boolean isLeftVisible() {
		return leftVisible;
	}
	
	public boolean isRightVisible() {
		return rightVisible;
	}
	
	public int getSavedDividerLocation() {
		return savedDividerLocation;
	}
	
	/**
	 * Sets the location used when a hidden side is shown again.
	 */
	public void setSavedDividerLocation(int l) {
		savedDividerLocation = l;
	}
	
}
