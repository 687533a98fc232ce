package selroria;

import app.printing.UiScale;

import com.solvalio.office.WordDocument;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class SampleFrame extends JFrame {

	private static boolean panelVisible = true;
	
	public static void main(String[] args) {

		try {
			// From here on, stdout and stderr go to this file in the user's home, which is
			// overwritten on each start. If the file cannot be opened, output stays on the console
			// and the display scale below is not applied, since both steps share one try block.
			File logFile = new File(System.getProperty("user.home") + File.separator + "jofficeconvert.log");
			PrintStream out = new PrintStream(new FileOutputStream(logFile));
			System.setOut(out);
			System.setErr(out);
			
			/* Apply the display scale factor to the document classes */
			UiScale.init(WordDocument.class);
		} catch (Throwable e) {
			/* Unable to create debug log file, or unable to configure the display scale */
		}
		
		SampleConverterPanel.installSystemLookAndFeel();
		
		// Only the first argument is checked.
		if (args != null && args.length > 0) {
			/*
			 * If -hideapi was passed as an argument then do not show the API
			 * buttons.
			 */
			String aArg = args[0];
			if ("-hideapi".equalsIgnoreCase(aArg))
				panelVisible = false;
		}

		// The frame is built on the event dispatch thread, after panelVisible has been set.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				 new SampleFrame().setVisible(true);
			}
		});
	}

	public SampleFrame() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setTitle("jOfficeConvert Sample - " + WordDocument.getVersion()); //$NON-NLS-1$
		// 650x600 scaled by the display factor, e.g. a factor of 1.5 gives 975x900.
		setSize((int)(650 * UiScale.getScale()), (int)(600 * UiScale.getScale()));
		setLocationRelativeTo(null);

		SampleConverterPanel converterPanel = new SampleConverterPanel();
		converterPanel.getApiPanel().setVisible(panelVisible);
		setContentPane(converterPanel);

		/* Set the frame icons via reflection, falling back to a single icon */
		try {
			// setIconImages is looked up at run time. If the lookup or either icon read fails,
			// only the 16-pixel icon is set.
			Method setIcons = getClass().getMethod("setIconImages", new Class[] { List.class });

			Vector<BufferedImage> images = new Vector<BufferedImage>();
			images.add(ImageIO.read(getClass().getResourceAsStream("jofficeconvert16.png")));
			images.add(ImageIO.read(getClass().getResourceAsStream("jofficeconvert32.png")));

			setIcons.invoke(this, new Object[] { images });
		} catch (Throwable t) {
			try {
				// failed, so try setting a single icon
				this.setIconImage(ImageIO.read(this.getClass().getResourceAsStream("jofficeconvert16.png")));
			} catch (Throwable t2) {
				// failed to load icon, ignore.
			}
		}
	}
}
