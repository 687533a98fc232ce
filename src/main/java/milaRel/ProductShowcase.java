/*
 * Opens the showcase window holding ProductShowcasePanel, packed to its preferred size and centred
 * on screen.
 */
package milaRel;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The suite's start: shows the product showcase in a window.
 */
public class ProductShowcase {
	public static void main(String[] args) {
		// Swing components are built on the event dispatch thread, not the main thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame("PDF Suite Showcase");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.getContentPane().add(new ProductShowcasePanel());
				frame.pack();
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
			}
		});
	}
}
