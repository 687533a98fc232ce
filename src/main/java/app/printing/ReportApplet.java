/*
 * Applet that sizes itself to 700 by 700 and shows a ReportPanel, with the panel's main view
 * hidden.
 */
package app.printing;

import javax.swing.JApplet;

public class ReportApplet extends JApplet
{
	@Override
	public void init()
	{

		ReportPanel.initialize();
		this.setSize(700,700);
		ReportPanel rp = new ReportPanel();
		rp.getMainView().setVisible(false);
        this.setContentPane(rp);

	}

}
