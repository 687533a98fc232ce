package app.notes;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.pdf.PDFException;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

public class SampleFrame extends JFrame {
	private static double scale = 0; 
	private JPanel contentPanel = null;
	private NotesViewer viewer = null;
	
	public static void main(String[] args) {
		(new SampleFrame()).setVisible(true);
	}
	
	public SampleFrame() {
		initialize();
	}
	
	/**
	 * A frame that opens the given document (none when null). Without exitOnClose, closing the
	 * frame only disposes it, so a program that opened it as a demo keeps running.
	 */
	public SampleFrame(String documentPath, boolean exitOnClose) {
		initialize();
		if (!exitOnClose) {
			this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		}
		if (documentPath != null) {
			try {
				getViewer().openFile(documentPath);
			} catch (PDFException e) {
				getViewer().showError(e.getMessage(), e);
			}
		}
	}
	
	private void initialize() {
		// Width and height are scaled by the same factor, so 1.5 gives a 1200 by 900 window.
		this.setBounds(new Rectangle(0, 0, (int)(800 * getScale()), (int)(600 * getScale())));
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setContentPane(getContentPanel());
		this.setTitle("Solvalio Software - jPDFNotes Sample");
		this.setLocationRelativeTo(null);
	}
	
	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel();
			contentPanel.setLayout(new BorderLayout());
			contentPanel.add(getViewer(), BorderLayout.CENTER);
		}
		
		return contentPanel;
	}
	
	private NotesViewer getViewer() {
		if (viewer == null) {
			viewer = new NotesViewer();
		}
		
		return viewer;
	}
	
	/**
	 * Returns the scale to use for Java Swing components. 
	 */
	public static double getScale() {
		// Zero means not computed yet; the first call fixes the value for every later call, and
		// each branch below assigns a non-zero value.
		if (scale == 0) {
			String vers = System.getProperty("java.version");
			StringTokenizer st = new StringTokenizer(vers, ".");
			// Only the first dot-separated token is read, so "1.8.0_201" gives 1 and "17.0.2"
			// gives 17.
			int versMajor = Integer.valueOf(st.nextToken()).intValue();
			if (versMajor > 8) {
				
				/*
				 * Java 9 and later: use a scale factor of 1.
				 */
				scale = 1.0;
						
			} else {
				
				/*
				 * For older Java versions, compute the scale from 
				 * the default font size
				 */
					
				try {
					String osName = System.getProperty("os.name").toLowerCase();
					LookAndFeel oldLF = UIManager.getLookAndFeel();
					// The system look and feel is installed only long enough to read its default
					// label font, then the previous one is put back.
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					if (osName.indexOf("mac") != -1) {
						scale = 1.0;
					} else {
						JLabel demo = new JLabel();
						Font labelFont = demo.getFont();
						double baseSize = osName.indexOf("windows") != -1 ? 11.0 : 15.0;
						// Never below 1.0; for example a 16-point label font on Windows gives 16 /
						// 11, about 1.45.
						scale = Math.max(1.0, labelFont.getSize() / baseSize);
					}
					UIManager.setLookAndFeel(oldLF);
				} catch (Exception e) {
					// Any failure while probing the look and feel falls back to no scaling.
					scale = 1.0;
				}
			}
		}
		
		return scale;
	}
}
