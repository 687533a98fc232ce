package com.solvalio.pdf.ui;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.Timer;

public class TooltipManager {
	/**
	 * By default the tip hides three seconds after it is shown. The timer fires only once because
	 * the constructor turns off repeats.
	 */
	private Timer hideTimer = new Timer(3 * 1000, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			hideTip();
		}
	});
	private Popup popup;
	private static final TooltipManager instance;

	//Static initializer
	static {
		//Make sure we capture the current instance of this class
		instance = new TooltipManager();

		//Add a key listener dispatcher to hide the popup with any key
		KeyboardFocusManager keyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// Any key press anywhere in the application hides the current tip. Returning false lets
		// the key event still reach its normal target.
		keyboardFocusManager.addKeyEventDispatcher(new KeyEventDispatcher() {
			public boolean dispatchKeyEvent(KeyEvent e) {
				if (e.getID() == KeyEvent.KEY_PRESSED) {
					instance.hideTip();
				}
				return false;
			}
		});
	}

	/**
	 * Hidden constructor. Use getInstance() to get the instance of this class
	 */
	private TooltipManager() {
		hideTimer.setRepeats(false);
	}
	
	/**
	 * Hides the tooltip.
	 */
	private void hideTip() {
		if (popup != null){
			popup.hide();
			popup = null;
			
			// The timer is stopped only when a tip was actually showing.
			hideTimer.stop();
		}
	}
	
	/**
	 * Shows the specified tooltip near the specified comp.
	 * 
	 * @param comp The component to show the tooltip upon
	 * @param tip The tip to show
	 * @param location The location to show at or {@code null} to show in default location.
	 */
	public void showTip(JComponent comp, String tip, Point location) {
		//Hide any tooltip already showing
		hideTip();
		
		//Create the tooltip object to show
		JToolTip shareTipText = new JToolTip();
		shareTipText.setComponent(comp);
		shareTipText.setTipText(tip);

		//Figure out where to show the tip
		//If we have a location use it
		Point compLocOnScreen = comp.getLocationOnScreen();
		// comp must be showing on screen, or getLocationOnScreen throws. location is an offset
		// from comp's top-left corner. Without one, the tip goes 30 pixels right and 5 pixels
		// below the component's bottom edge.
		if (location != null){
			compLocOnScreen.x += location.x;
			compLocOnScreen.y += location.y;
		} 
		//Otherwise, use some smart defaulting
		else {
			compLocOnScreen.x += 30;
			compLocOnScreen.y += (comp.getHeight() + 5);
		}
		
		PopupFactory factory = PopupFactory.getSharedInstance();
		popup = factory.getPopup(comp, shareTipText, compLocOnScreen.x,
				compLocOnScreen.y);
		popup.show();
		
		//Start the timer to hide it
		hideTimer.restart();
	}
	
	/**
	 * Gets the delay before hiding the tooltip
	 * @return The delay in miliseconds
	 */
	public int getDelay(){
		return hideTimer.getInitialDelay();
	}
	
	/**
	 * Sets the delay before hiding the tooltip
	 * @param delay The delay in miliseconds
	 */
	public void setDelay(int delay){
		// Only the initial delay matters because the timer never repeats. A new delay takes effect
		// from the next showTip.
		hideTimer.setInitialDelay(delay);
	}
	
	public static TooltipManager getInstance() {
		return instance;
	}
}
