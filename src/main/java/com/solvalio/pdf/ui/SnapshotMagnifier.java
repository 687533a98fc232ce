/*
 * Rectangle selection tool that paints the selected area of the document's content pane into an
 * image and passes it to a snapshot listener. While the pointer is over the host, a magnifier
 * panel follows it, showing a 40x40 screen area captured with Robot and enlarged to 120x120, which
 * is 3x. The magnifier, its image, robot and stroke are static, so every instance shares them.
 * They are set up once at class load, and every magnifier branch checks for null.
 */
package com.solvalio.pdf.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ImageConstants;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.viewer.SnapshotListener;

import java.awt.AWTException;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class SnapshotMagnifier extends RectangleSelectTool implements ImageConstants
{
	private SnapshotListener snapshotCallback = null;
	private static JPanel magnifier;
	private static java.awt.Robot robot;
	private static Image magnifiedImage;
	private static Stroke magnifierStroke;

	static {
		try {
			// the magnifier is only set up when this class is available
			Class.forName("com.solvalio.pdfStudio.pub.PDFStudioXX");
			initMagnifier();
		} catch (ClassNotFoundException e) {
		}
	}
	
	private static void initMagnifier() {
		try{
			// If robot stays null, the first updateMagnifier call fails into its catch block,
			// which removes the magnifier.
			robot = new java.awt.Robot();
		} catch (AWTException e) {
			robot = null;
		}
		
		magnifier = new JPanel() {
			@Override
			public void paint(Graphics g) {
				((Graphics2D) g).setStroke(magnifierStroke);
				super.paint(g);
				if (magnifiedImage != null){
					g.drawImage(magnifiedImage, 1, 1, null);
				}
				// XOR drawing keeps the crosshair visible over both light and dark captured
				// pixels.
				g.setXORMode(Color.white);
				g.setColor(Color.black);
				g.drawLine(1 + getWidth()/2, 1, 1+getWidth()/2, getHeight()-2);
				g.drawLine(1, 1 + getHeight()/2, getWidth()-2, 1 + getHeight()/2);
			}
		};
		// 122 leaves one pixel on each side of the 120-pixel image, which is drawn at (1,1).
		magnifier.setSize(new Dimension(122, 122));
		magnifier.setBorder(BorderFactory.createLineBorder(Color.red));
		magnifierStroke = new BasicStroke();
	}
	
	public SnapshotMagnifier(SnapshotListener snapshotCallback) {
		super();
		this.snapshotCallback = snapshotCallback;
	}
	
	@Override
	public void attach(PdfViewerPanel container, OverlayPanel overlayPanel) {
		super.attach(container, overlayPanel);
		if (magnifier != null){
			magnifier.setVisible(false);
			host.add(magnifier);
		}
	}

	@Override
	public void mouseEntered(MouseEvent e){
		if (magnifier != null){
			magnifier.setVisible(true);
		}
	}
	
	@Override
	public void mouseExited(MouseEvent e){
		if (magnifier != null){
			magnifier.setVisible(false);
		}
		
	}
	
	@Override
	public void mouseMoved(MouseEvent evt) {
		if (magnifier != null){
			updateMagnifier(evt);
		}
	}
	
	@Override
	public void mouseDragged(MouseEvent evt){
		if (magnifier != null){
			updateMagnifier(evt);
		}
		super.mouseDragged(evt);
	}
	
	@Override
	public void cancelSelection(){
		if (magnifier != null){
			host.remove(magnifier);
		}
		super.cancelSelection();
	}

	private void updateMagnifier(MouseEvent evt){
		try{
			Rectangle bounds = magnifier.getBounds();
			// Moves the panel 30 pixels right and down of the pointer. The old bounds are
			// repainted immediately so the spot the panel left is redrawn before the next capture.
			magnifier.setLocation(evt.getX()+30, evt.getY()+30);
			host.paintImmediately(bounds);
			Point p = host.getLocationOnScreen();
			// Captures a 40x40 screen area centred on the pointer, using host screen coordinates
			// plus the event offset.
			BufferedImage magnifiedScreenshot = robot.createScreenCapture(new Rectangle(p.x + evt.getX() - 20, p.y + evt.getY() - 20, 40, 40));
			if (magnifiedScreenshot != null){
				magnifiedImage = magnifiedScreenshot.getScaledInstance(120, 120, java.awt.Image.SCALE_FAST);	
			} else {
				magnifiedImage = null;
			}
			magnifier.repaint();
		} catch (Throwable ex){
			host.remove(magnifier);
			magnifier = null;
		}
	}
	
	@Override
	protected Rectangle selectContent (IPDFPage page, JComponent comp, Rectangle2D rect, boolean bSendNotification) throws PDFException {
		// Ignores a null selection and any selection 2 pixels or less in either dimension. The
		// negated comparison also rejects NaN sizes.
		if (rect == null || !(rect.getWidth() > 2) || !(rect.getHeight() > 2)){
			return null;
		}
		
		if (comp != null) {
			Rectangle2D.intersect(rect, comp.getBounds(), rect);
		}
		
		DocumentPanel panel = (DocumentPanel)viewer.getRootPane().getContentPane();
		
		// The image size is multiplied by the display scale, so a 100x50 selection at scale 2
		// gives 200x100. Scaling and translating move the selection's corner to the origin, and
		// the clip limits painting to the selection.
		BufferedImage snapshot = new BufferedImage((int) (rect.getWidth() * PlatformUtils.getDisplayScale()), (int) (rect.getHeight() * PlatformUtils.getDisplayScale()), BufferedImage.TYPE_INT_RGB);
		
		//Paint the BufferedImage with the needed part of the document
		Graphics2D g2 = snapshot.createGraphics();
		g2.scale(PlatformUtils.getDisplayScale(), PlatformUtils.getDisplayScale());
		g2.translate((int) -rect.getX(), (int) -rect.getY());
		g2.setClip((int) rect.getX(), (int) rect.getY(), (int)rect.getWidth(),(int) rect.getHeight());
		panel.paint(g2);
		// Cancels the selection before the callback runs. The method returns null in every case.
		cancelSelection();
		if (snapshotCallback != null && snapshot != null){
			snapshotCallback.snapshotTaken(viewer, snapshot);
		}
		
		return null;
	}

	@Override
	protected String getToolTitle() {
		return Messages.Localizer.getString("TakeSnapshot");
	}
}
