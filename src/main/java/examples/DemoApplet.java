package examples;

import app.printing.UiScale;

import javax.swing.JApplet;

public class DemoApplet extends JApplet {

	@Override
	public void init() {
		// The environment is set up before any sizes are scaled or the panel is built.
		DemoPanel.initEnvironment ();
		// The size follows the display scale; a scale of 2 gives 1500x1040.
		setSize((int) (750.0 * UiScale.getScale ()), (int) (520.0 * UiScale.getScale ()));
		DemoPanel demoPanel = new DemoPanel();
		// this component is not shown when running as an applet
		demoPanel.getStandaloneComponent ().setVisible (false);
		setContentPane (demoPanel);
	}
}
