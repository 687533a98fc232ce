/*
 * Applet that applies the system look and feel, shows an OptimizerPanel with its API panel hidden,
 * and sizes itself by UiScale. main hosts it in a JFrame that exits the program when closed.
 */
package pdf.optimize;

import app.printing.UiScale;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.UIManager;

public class SampleApplet extends JApplet {

	public SampleApplet() {
		init();
	}

	@Override
	public void init() {
		applyLookAndFeel();
		
		OptimizerPanel content = new OptimizerPanel();
		content.getApiPanel().setVisible(false);
		setContentPane(content);
		setSize((int) (710.0 * UiScale.getScale()), (int) (700.0 * UiScale.getScale()));
	}

	private void applyLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Throwable t) {
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (Throwable th) {
			}

		}
	}

	//Main method serves only for the ability to run applet from the command-line
	public static void main(String[] args) {
		SampleApplet applet = new SampleApplet();
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(applet);
		// Because the constructor already ran init, getSize returns the scaled size, which is 710
		// by 700 pixels at scale 1.0.
		frame.setSize(applet.getSize());
		applet.setVisible(true);
		frame.setVisible(true);
	}
}
