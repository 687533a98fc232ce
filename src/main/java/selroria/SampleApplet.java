package selroria;

import javax.swing.JApplet;

public class SampleApplet extends JApplet {

	@Override
	public void init() {
		SampleConverterPanel.installSystemLookAndFeel();

		// The 650x500 base size is scaled and then truncated; a scale of 1.25 gives 812x625.
		this.setSize((int) (650 * DisplayScale.getScale()), (int) (500 * DisplayScale.getScale()));

		SampleConverterPanel scp = new SampleConverterPanel();
		scp.getApiPanel().setVisible(false);
		setContentPane(scp);
	}
}
