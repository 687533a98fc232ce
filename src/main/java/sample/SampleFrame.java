/*
 * Builds a window that holds only the editor component and can open one document at start. The
 * panel and the editor are created lazily by their getters and cached. The window size is
 * multiplied by a factor that getUiScale computes once per run, using the same rules as
 * EditorFrame.
 */
package sample;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.solvalio.editor.ContentEditor;
import com.solvalio.pdf.PDFException;

public class SampleFrame extends JFrame {

	private static double uiScale = 0;

	private JPanel contentPanel = null;
	private ContentEditor viewer = null;

	public static void main(String args[]) {

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				SampleFrame sframe = new SampleFrame();
				sframe.setVisible(true);
			}
		});
	}

	public SampleFrame() {
		initFrame();
	}

	/**
	 * A frame that opens the given document (none when null). Without exitOnClose, closing the
	 * frame only disposes it, so a program that opened it as a demo keeps running.
	 */
	public SampleFrame(String documentPath, boolean exitOnClose) {
		initFrame();
		// This must follow initFrame, which sets EXIT_ON_CLOSE, or the override would be lost.
		if (!exitOnClose) {
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		}
		if (documentPath != null) {
			try {
				// An open failure is shown in the editor's error display instead of being thrown,
				// so the constructor still completes.
				getViewer().openFile(documentPath);
			} catch (PDFException e) {
				getViewer().showError(e.getMessage(), e);
			}
		}
	}

	private void initFrame() {
		setBounds(new Rectangle(0, 0, (int) (900 * getUiScale()), (int) (600 * getUiScale())));
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setContentPane(getContentPanel());
		setTitle("Solvalio Software - jPDFEditor Sample");
		setLocationRelativeTo(null);
	}

	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel();
			contentPanel.setLayout(new BorderLayout());
			contentPanel.add(getViewer(), BorderLayout.CENTER);
		}
		return contentPanel;
	}

	private ContentEditor getViewer() {
		if (viewer == null) {
			viewer = new ContentEditor();
		}
		return viewer;
	}

	public static double getUiScale() {
		if (uiScale == 0) {
			String jv = System.getProperty("java.version");
			StringTokenizer st = new StringTokenizer(jv, ".");
			// Only Java 8 and older, whose version starts with 1, measure a font; newer versions
			// use 1.
			if (Integer.valueOf(st.nextToken()) > 8) {
				uiScale = 1.0;
			} else {
				try {
					String os = System.getProperty("os.name").toLowerCase();
					LookAndFeel laf = UIManager.getLookAndFeel();
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					// Mac gives 1; otherwise the font size is divided by 11.0 on Windows or 15.0
					// elsewhere, and Math.max keeps the result at 1 or more.
					uiScale = Math.max(1, os.indexOf("mac") != -1 ? 1 : new JLabel().getFont().getSize() / (os.indexOf("windows") != -1 ? 11.0 : 15.0));
					UIManager.setLookAndFeel(laf);
				} catch (Exception e) {
					uiScale = 1;
				}
			}
		}
		return uiScale;
	}
}
