/*
 * Hosts the converter panel in an applet sized from a 650 by 500 base scaled by UiScale, with the
 * API panel hidden.
 */
package selroria;

import app.printing.UiScale;

import javax.swing.JApplet;

public class SampleApplet extends JApplet {

	@Override
	public void init() {
		SampleConverterPanel.installSystemLookAndFeel();

		this.setSize((int) (650 * UiScale.getScale()), (int) (500 * UiScale.getScale()));

		SampleConverterPanel scp = new SampleConverterPanel();
		scp.getApiPanel().setVisible(false);
		setContentPane(scp);
	}
}
