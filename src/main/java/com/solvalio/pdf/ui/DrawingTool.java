/*
 * The contract for an interactive tool that is attached to a viewer panel and overlay panel,
 * receives mouse and key events, and paints its own feedback during an overlay paint pass.
 */
package com.solvalio.pdf.ui;

import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public interface DrawingTool {
	public final static String toolName = "DrawingTool"; //$NON-NLS-1$

    /**
     * attach and detach bracket the time the tool is bound to a panel; the event methods mirror
     * Swing's mouse, motion and key listener methods.
     */
    public void attach(PdfViewerPanel documentPanel, OverlayPanel docModifier);
    
    public void detach();
    
    public void mouseDragged(MouseEvent e);
    
    public void mousePressed(MouseEvent e);
    
    public void mouseReleased(MouseEvent e);
    
    public void mouseMoved(MouseEvent e);
    
    public void mouseClicked(MouseEvent e);
    
    public void mouseExited(MouseEvent e);
    
    public void mouseEntered(MouseEvent e);
    
    public void keyPressed(KeyEvent e);
    
    public void keyReleased(KeyEvent e);
    
    public void paintOverlay(Graphics2D g);
    
    public boolean isActive();
    
    public boolean hitTest(int x, int y);
    
    public boolean isEditing();

    public void reset();
}
