package pdf.optimize;

import app.printing.UiScale;

import com.solvalio.optimizer.PDFOptimizer;
import com.solvalio.pdf.FontSettings;

import java.awt.HeadlessException;
import java.awt.image.BufferedImage;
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
import javax.swing.WindowConstants;

public class SampleFrame extends JFrame{
	private static boolean s_jPDF_API = true;

	public SampleFrame() throws HeadlessException {
		initFrame();
	}

	public static void main(String[] args) {
		try {
			// Output and error go to a log file in the user's home directory. Because
			// UiScale.init is in the same try, a failure to open the log also skips it, and
			// the failure is silently ignored.
			File logFile = new File(System.getProperty("user.home") + File.separator + "jpdfoptimizer.log");
			PrintStream ps = new PrintStream(new FileOutputStream(logFile));
			System.setOut(ps);
			System.setErr(ps);
			UiScale.init(PDFOptimizer.class);
		} catch (Throwable t) {
		}
		// The look and feel is set before any component exists, since the frame is only built
		// later on the event thread.
		applyLookAndFeel();
		FontSettings.setUseSubstituteFont(true);
		loadFontDirectories();

		//hide the API if you start the demo with the -hideapi argument
		if (args != null && args.length > 0 && "-hideapi".equalsIgnoreCase(args[0]))
			s_jPDF_API = false;

		// Start the demo
		SwingUtilities.invokeLater(new Runnable(){

			@Override
			public void run() {
				SampleFrame sampleFrame = new SampleFrame();
				sampleFrame.setVisible(true);
			}
		});

	}

	private static void loadFontDirectories() {
		//Load the fonts directory if there is one
		File fontDir = new File("fonts");
		if (fontDir.exists()) {
			List<String> dirs = new ArrayList<String>();
			dirs.add(fontDir.getAbsolutePath());
			FontSettings.setUserFontDirectories(dirs);
		}
	}

	public void initFrame() {
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		OptimizerPanel content = new OptimizerPanel();
		// s_jPDF_API is read here, after main has already set it, because construction runs later
		// through invokeLater.
		content.getApiPanel().setVisible(s_jPDF_API);
		setContentPane(content);

		// The base size is multiplied by the screen scale, so a scale of 1.5 gives 1095 x 900.
		setSize((int) (730.0 * UiScale.getScale()), (int) (600.0 * UiScale.getScale()));
		setLocationRelativeTo(null);
		
		setTitle("jPDFOptimizer Sample - " + PDFOptimizer.getTitle());
		try {
			// setIconImages is looked up by reflection; fall back to a single icon if that fails
			Method m = getClass().getMethod("setIconImages", List.class);

			List<BufferedImage> v = new Vector<BufferedImage>();
			v.add(ImageIO.read(getClass().getResourceAsStream("jPDFOptimizer16.png")));
			v.add(ImageIO.read(getClass().getResourceAsStream("jPDFOptimizer32.png")));
			m.invoke(this, v);
		} catch (Throwable e) {
			try {
				BufferedImage img = ImageIO.read(getClass().getResourceAsStream("jPDFOptimizer16.png"));
				setIconImage(img);
			} catch (Throwable t) {
			}
		}
	}

	private static void applyLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Throwable t) {
		}
	}
}
