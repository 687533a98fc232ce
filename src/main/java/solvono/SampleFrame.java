/*
 * Desktop entry point. main sets a default system property unless one was given, redirects stdout
 * and stderr to a log in the user's home, initializes UI scaling, look and feel and fonts, reads
 * the -hideapi flag, and then builds the window on the Swing event thread. initialize fills the
 * frame with a ConvertPanel, positions it and sets its icons.
 */
package solvono;

import app.printing.UiScale;

import com.solvalio.pdf.FontSettings;
import com.solvalio.pdfWeb.PDFWeb;

import java.awt.DisplayMode;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class SampleFrame extends JFrame {

	private static final long serialVersionUID = 1L;
	
	private static boolean showWindow = true;

	public SampleFrame() throws HeadlessException {
		super();
		initialize();
	}

	public static void main(String[] args) {

		// Set only when neither property is given, so values passed on the command line take
		// precedence.
		if (System.getProperty("solvalio.jpdfweb.unsupported") == null && System.getProperty("solvalio.jpdfweb.unsupported.fine") == null) {
			System.setProperty("solvalio.jpdfweb.unsupported.fine", "true");

		}

		File logFile = new File(System.getProperty("user.home") + File.separator + "jpdfweb.log");
		// If the log cannot be opened, output stays on the console and UiScale.init is skipped,
		// since both are in the same try.
		try {
			PrintStream ps = new PrintStream(new FileOutputStream(logFile));
			System.setOut(ps);
			System.setErr(ps);
			UiScale.init(PDFWeb.class);
		} catch (Throwable t) {
		}

		setLookAndFeel();

		FontSettings.setUseSubstituteFont(true);

		loadFonts();
		
		// Only the first argument is checked, ignoring case.
		if (args != null && args.length > 0 && "-hideapi".equalsIgnoreCase(args[0])) {
			showWindow = false;
		}

		// showWindow must already be set here, because initialize reads it when the frame is
		// built.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new SampleFrame().setVisible(true);
			}
		});
	}

	private static void loadFonts() {
		// Relative to the working directory, and registered only if it exists.
		File fonts = new File("fonts");
		if (fonts.exists()) {
			List<String> directories = new ArrayList<String>();
			directories.add(fonts.getAbsolutePath());
			FontSettings.setUserFontDirectories(directories);
		}
	}

	public void initialize() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		ConvertPanel panel = new ConvertPanel();
		panel.getApiPanel().setVisible(showWindow);
		setContentPane(panel);
		
		setSize((int)(630*UiScale.getScale()), (int)(600*UiScale.getScale()));
		
		DisplayMode dm = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode();
		// Horizontal centering uses width 630 but vertical uses 800 rather than the frame's 600;
		// on a 1080-pixel-high screen at scale 1 the top is (1080 - 800) / 2 = 140.
		setLocation((dm.getWidth() - (int)(630*UiScale.getScale())) / 2, (dm.getHeight() - (int)(800*UiScale.getScale())) / 2);
		setTitle("jPDFWeb Sample - " + PDFWeb.getVersion());

		try {
			// Looked up by reflection; if the lookup or loading fails, the single 16-pixel icon is
			// used, and any error there is ignored.
			Method m = getClass().getMethod("setIconImages", List.class);

			Vector<Image> l = new Vector<Image>();
			l.add(ImageIO.read(getClass().getResourceAsStream("jPDFWeb16.png")));
			l.add(ImageIO.read(getClass().getResourceAsStream("jPDFWeb32.png")));
			m.invoke(this, l);
		} catch (Throwable t) {
			try {
				setIconImage(ImageIO.read(getClass().getResourceAsStream("jPDFWeb16.png")));
			} catch (Throwable t2) {
			}
		}
	}

	private static void setLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Throwable t) {
		}
	}

}
