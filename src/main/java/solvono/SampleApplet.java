/*
 * Applet that shows a ConvertPanel with its API panel hidden, sized through UiScale; main places
 * the same applet inside a JFrame for desktop use.
 */
package solvono;

import app.printing.UiScale;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.UIManager;

public class SampleApplet extends JApplet {

	private static final long serialVersionUID = 1L;

	public SampleApplet() {
		// Calls init itself so an instance made with new, as in main, is already filled and sized.
		init();
	}

	public void init() {
		setLookAndFeel();

		ConvertPanel panel = new ConvertPanel();
		panel.getApiPanel().setVisible(false);
			
		setContentPane(panel);
		setSize((int)(710*UiScale.getScale()), (int)(700*UiScale.getScale()));
	}

	private void setLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Throwable t) {
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (Throwable t2) {
			}
		}
	}
	
	public static void main(String[] args) {
		SampleApplet applet = new SampleApplet();
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(applet);
		// Uses the size set in init, e.g. 710 by 700 at a scale of 1.
		frame.setSize(applet.getWidth(), applet.getHeight());
		frame.setVisible(true);
	}
}
