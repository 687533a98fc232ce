package com.solvalio.pdf.ui;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;

import com.solvalio.pdf.io.PlatformUtils;

@SuppressWarnings("serial")
public class HoverButton extends JButton implements MouseListener {
	/**
	 * Each side is the UI scale times the base size, truncated to int. At a scale of 1.5,
	 * LARGE_SIZE is 48x48 and NARROW_SIZE is 33x48.
	 */
	public static final Dimension LARGE_SIZE = new Dimension((int)(PlatformUtils.getUiScale()*32.0), (int)(PlatformUtils.getUiScale()*32.0));
	public static final Dimension NARROW_SIZE = new Dimension((int)(PlatformUtils.getUiScale()*22.0), (int)(PlatformUtils.getUiScale()*32.0));

	public HoverButton(Dimension size){
		if (size != null)
			setFixedSize(size);
		
		setRolloverEnabled(true);
		
		setFocusPainted(false);
		setRequestFocusEnabled(false);
		// The button never takes focus, so clicking it leaves keyboard focus where it was.
		setFocusable(false);
		setBorderPainted(false);
		
		addMouseListener(this);
		
		setOpaque(false);
	}
	
	public HoverButton(){
		this(LARGE_SIZE);
	}
	
	public void setFixedSize(Dimension size){
		setMinimumSize(size);
		setPreferredSize(size);
		setMaximumSize(size);
	}
	
	/**
	 * Invoked when the mouse enters a component.
	 */
	public void mouseEntered(MouseEvent e) {
		// The border is painted only while the pointer is over the button, and mouseExited hides
		// it again.
		setBorderPainted(true);
		repaint();
	}

	/**
	 * Invoked when the mouse exits a component.
	 */
	public void mouseExited(MouseEvent e) {
		setBorderPainted(false);
		repaint();
	}

	/**
	 * Invoked when the mouse has been clicked on a component.
	 */
	public void mouseClicked(MouseEvent e) { }

	/**
	 * Invoked when a mouse button has been pressed on a component.
	 */
	public void mousePressed(MouseEvent e) { }

	/**
	 * Invoked when a mouse button has been released on a component.
	 */
	public void mouseReleased(MouseEvent e) { }

}
