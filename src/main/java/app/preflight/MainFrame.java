/*
 * Starts the preflight sample application. main sends standard output and error to a log file in
 * the user's home directory, initialises UI scaling, picks the system look and feel and registers
 * a local font folder. It then builds the window on the event dispatch thread. The frame shows a
 * PreflightPanel, is sized by pack, centred on screen, and given 16 and 32 pixel icons.
 */
package app.preflight;

import app.printing.UiScale;

import com.solvalio.pdf.FontSettings;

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

public class MainFrame extends JFrame {

	public MainFrame() {
		initWindow();
	}

	private void initWindow() {
		setContentPane(new PreflightPanel());

		// The title suffix comes from the preflight library's getProductName().
		setTitle("jPDFPreflight Sample - " + com.solvalio.db.Preflight.getProductName());

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.pack();
		/* center it */
		setLocationRelativeTo(null);
		/* set the icon list if the method is available */
		try {
			// The method is looked up by reflection. If it is absent, or an image fails to load,
			// the exception lands in the catch and only the 16 pixel icon is set.
			Method setIconImagesMethod = this.getClass().getMethod("setIconImages", List.class);

			Vector<Image> icons = new Vector<Image>();
			icons.add(ImageIO.read(this.getClass().getResourceAsStream("jPDFPreflight16.png")));
			icons.add(ImageIO.read(this.getClass().getResourceAsStream("jPDFPreflight32.png")));

			setIconImagesMethod.invoke(this, icons);
		} catch (Throwable th) {
			/* fall back to a single icon */
			try {
				this.setIconImage(ImageIO.read(this.getClass().getResourceAsStream("jPDFPreflight16.png")));
			} catch (Throwable t) {
			}
		}
	}

	public static void main(String[] args) {
		/* write the log to a file */
		try {
			// Any failure in this block is swallowed. Because UiScale.init sits in the same try, a
			// log file that cannot be opened also skips scale initialisation, and output stays on
			// the console.
			File logFile = new File(System.getProperty("user.home") + File.separator + "jpdfpreflight.log");
			FileOutputStream logFileStream = new FileOutputStream(logFile);
			PrintStream printStream = new PrintStream(logFileStream);
			System.setOut(printStream);
			System.setErr(printStream);

			UiScale.init(com.solvalio.db.Preflight.class);
		} catch (Throwable t) {
		}
		/* use the system laf */
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Throwable t) {
		}

		// use the substitute font setting
		FontSettings.setUseSubstituteFont(true);
		loadFontDirectories();

		/* start main frame */
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				/* draw the window */
				MainFrame mainFrame = new MainFrame();
				mainFrame.setVisible(true);
			}
		});
	}

	private static void loadFontDirectories() {
		// The relative path resolves against the working directory. With no "fonts" folder there,
		// no user font directories are set.
		File fontDir = new File("fonts");
		if (fontDir.exists()) {
			List<String> fontDirs = new ArrayList<String>();
			fontDirs.add(fontDir.getAbsolutePath());
			FontSettings.setUserFontDirectories(fontDirs);
		}
	}
}
