/*
 * Builds and runs a desktop PDF viewer window around a PdfViewerPanel, with menus for files,
 * search, zoom, page layout, toolbars, form data and help, and a footer that says where the JAR
 * and the sample code live. main prepares logging, look and feel and fonts, then builds the frame
 * on the event dispatch thread. Nearly every component is made lazily by a getter that creates it
 * on first call and caches it in a field, so the getters can be called in any order and always
 * hand back the same instance. Menu actions all go through getViewer(), and almost every failure
 * ends in a message dialog instead of an escaping exception. A document opens on the first
 * windowOpened event, and dropped files open through the DropTargetListener methods at the end.
 */
package sample.viewer;

import com.solvalio.pdf.FontSettings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.form.FormData;
import com.solvalio.rb.document.PdfDocumentLoader;
import com.solvalio.viewer.PdfViewerPanel;

import app.printing.UiScale;
import sample.FormFileFilter;
import sample.PdfFileFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Top-level viewer frame that also serves as its own drop listener, so the DropTarget installed in
 * windowOpened sends drag events back to this instance.
 */
public class SampleViewerFrame extends JFrame implements DropTargetListener {

	/**
	 * Root panel: the viewer sits in the centre and the footer in the south, both set up once in
	 * getContentPanel.
	 */
	private JPanel contentPanel = null;
	/**
	 * Shared by every menu action; always read through getViewer() so it is created on first use.
	 */
	private PdfViewerPanel pdfViewer = null;
	private JPanel footerPanel = null;
	private JLabel jarLabel = null;
	private JButton helpButton = null;
	private JLabel helpLabel = null;

	/**
	 * Compared with the lowercased os.name as a prefix in isWindowsOs, while MAC_OS is matched
	 * anywhere in the name by isMacOs.
	 */
	private static final String WINDOWS_OS = "windows";
	private static final String MAC_OS = "mac";

	// look for the jPDFViewer.jar relative to execution
	private static final String JAR_FILE_NAME = "jPDFViewer.jar";

	// look for the sample project given a path relative to execution
	private static final String SAMPLES_DIR_NAME = "jPDFViewerSamples";

	// look for the javadoc given a path relative to execution
	private static final String JAVADOC_PATH = "javadoc/index.html";

	// the user guide url
	private static final String USER_GUIDE_URL = "https://www.docs.example/files/pdfviewer/userguide/";

	private JMenuBar menuBar = null;
	
	private JMenu fileMenu = null;
	private JMenu editMenu = null;
	private JMenu viewMenu = null;
	private JMenu toolbarMenu = null;

	private JMenuItem openItem = null;
	private JMenuItem openUrlItem = null;
	private JMenuItem printItem = null;
	
	private JSeparator fileSeparator = null;
	
	private JMenuItem closeItem = null;
	private JMenuItem exitItem = null;

	private JCheckBoxMenuItem showToolbarItem = null;
	private JSeparator toolbarSeparator = null;
	private JCheckBoxMenuItem showOpenButtonItem = null;
	private JCheckBoxMenuItem showPrintButtonItem = null;
	private JLabel samplesLabel = null;
	
	private JCheckBoxMenuItem showSelectToolbarItem = null;
	
	private JMenuItem searchItem = null;
	private JMenuItem advancedSearchItem = null;
	
	private JMenu helpMenu = null;
	private JMenuItem userGuideItem = null;
	
	private JMenuItem actualSizeItem;
	private JMenuItem fitToWidthItem;
	private JMenuItem fitToPageItem;

	/**
	 * Check box for colour inversion; its handler toggles the invertColors flag below instead of
	 * reading the box's selected state.
	 */
	private JCheckBoxMenuItem invertColorsItem;
	/**
	 * Last value passed to setInvertColors; starts false to match the check box, which is also
	 * created unchecked.
	 */
	private boolean invertColors = false;
	private JCheckBoxMenuItem touchModeItem;
	
	private JMenuItem previousViewItem;
	private JMenuItem nextViewItem;
	
	private JMenu pageLayoutMenu;
	/**
	 * Groups the six page-layout check boxes so that selecting one clears the others.
	 */
	private ButtonGroup pageLayoutGroup;
	private JCheckBoxMenuItem singleContinuousItem;
	private JCheckBoxMenuItem singleItem;
	private JCheckBoxMenuItem facingItem;
	private JCheckBoxMenuItem facingContinuousItem;
	private JCheckBoxMenuItem coverItem;
	private JCheckBoxMenuItem coverContinuousItem;
	
	private JMenu formsMenu = null;
	private JMenu exportFormMenu = null;
	private JMenuItem exportFdfItem = null;
	private JMenuItem exportXfdfItem = null;
	private JMenuItem exportXdpItem = null;
	private JMenuItem exportXmlItem = null;
	private JMenu importFormMenu = null;
	private JMenuItem importFdfItem = null;
	private JMenuItem importXfdfItem = null;
	private JMenuItem importXdpItem = null;
	private JMenuItem resetFieldsItem = null;

	private boolean exitOnClose = true; //Whether we should call .exit when the frame is closed

	public SampleViewerFrame(String documentPath) {
		// Shows the footer by default, which also means closing the window exits the JVM.
		this(documentPath, true);
	}

	public SampleViewerFrame(String documentPath, boolean showFooter) {
		super();
		// initWindow sets EXIT_ON_CLOSE itself, so the close operation has to be set afterwards
		// for the showFooter choice to take effect.
		initWindow(documentPath);
		getFooterPanel().setVisible(showFooter);
		// One flag drives two things, footer visibility and whether closing or Exit ends the whole
		// JVM (true) or only disposes this frame (false).
		exitOnClose = showFooter;
		setDefaultCloseOperation(exitOnClose ? JFrame.EXIT_ON_CLOSE : JFrame.DISPOSE_ON_CLOSE);
	}
	
	/**
	 * This method initializes showSelectToolbarItem	
	 * 	
	 * @return javax.swing.JCheckBoxMenuItem
	 */
	private JCheckBoxMenuItem getShowSelectToolbarItem() {
		// Starts selected because the selection toolbar is taken to be visible at first; a
		// ChangeListener reacts to any change in the item's model, so visibility is set again on
		// rollover or arming as well as on a real toggle.
		if (showSelectToolbarItem == null) {
			showSelectToolbarItem = new JCheckBoxMenuItem();
			showSelectToolbarItem.setText("Show Select Toolbar");
			showSelectToolbarItem.setSelected(true);
			showSelectToolbarItem.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					getViewer().getSelectionToolbar().setVisible(showSelectToolbarItem.isSelected());
				}});
		}
		return showSelectToolbarItem;
	}
	
	/**
	 * Startup order: redirect output, set look and feel, set up fonts, then build the window later
	 * on the event dispatch thread.
	 */
	public static void main(final String[] args) {
		
		try {
			//replace stdout and stderr with a logging file.
			File logFile = new File(System.getProperty("user.home") + File.separator + "jpdfviewer.log");
			// FileOutputStream without the append flag, so each launch truncates the log left by
			// the previous one; all later printStackTrace output ends up in this file.
			PrintStream out = new PrintStream(new FileOutputStream(logFile));
			System.setOut(out);
			System.setErr(out);
			
			// Errors here and in the log setup are swallowed so a failure to open the log never
			// stops the viewer from starting.
			UiScale.init(PdfViewerPanel.class);
		} catch (Throwable t) {
		}
				
		setLookAndFeel();

		// Font settings are applied before any frame or document exists so they are in effect for
		// the first document rendered.
		FontSettings.setUseSubstituteFont(true);
		registerFontDirectory();
		
		
		// The frame is built on the event dispatch thread. A second argument is passed to setLicenseKey
		// before the frame exists. The first argument is the document path, and without it the
		// bundled sample opens.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				
				// Guards against a null array as well as one that is too short; with exactly one
				// argument no license key is set.
				if (args != null && args.length > 1){
					PdfViewerPanel.setLicenseKey(args[1]);
				}
				String documentName = null;
				if (args != null && args.length > 0)
					documentName = args[0];
				// A null documentName makes windowOpened load the bundled sample instead.
				new SampleViewerFrame(documentName).setVisible(true);
			}
		});
	}

	
	/**
	 * Register the 'fonts' directory if it exists in the current dir.
	 */
	private static void registerFontDirectory() {
		// Resolved against the working directory, so the directory is found only when the program
		// starts from the folder that holds it.
		File fontDir = new File("fonts"); 
		if (fontDir.exists()){
			List<String> fontDirectoryList = new ArrayList<String>();
			// The absolute path is registered, so later changes to the working directory do not
			// affect the lookup.
			fontDirectoryList.add(fontDir.getAbsolutePath());
			FontSettings.setUserFontDirectories(fontDirectoryList);					
		}
	}

	/**
	 * This method initializes this
	 *  
	 * @param documentPath
	 */
	private void initWindow(final String documentPath) {
		// The menu bar is built before the content pane, and building the Touch Mode item already
		// calls getViewer(), so the viewer exists before getContentPanel adds it.
		setJMenuBar(getViewerMenuBar());
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setContentPane(getContentPanel());
		
		
		// compute the width/height taking the desktop size into account. This 
		// way the window will still be visible if the desktop is set below the
		// default window size.
		DisplayMode desktopSize = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode();
		// getDisplayMode is checked for null before use; in that case the scaled default size is
		// applied without any cap.
		if (desktopSize == null){
			setSize((int)(1024.0 * UiScale.getScale()), (int)(768.0 * UiScale.getScale()));
		} else {
			// Each side is the smaller of the scaled default and 90% of the screen. Example: scale
			// 1.5 on a 1920x1080 screen gives min(1536, 1728) = 1536 wide and min(1152, 972) = 972
			// high. Math.min returns a double here, hence the outer int casts.
			setSize((int) Math.min((int)(1024.0 * UiScale.getScale()), desktopSize.getWidth() * .9), (int) Math.min((int)(768.0 * UiScale.getScale()), desktopSize.getHeight() * .9));
		}
		// Passing null centres the frame on the screen; this must follow setSize so the final size
		// is the one centred.
		setLocationRelativeTo(null);

		
		// use setIconImages through reflection when available, else fall back to a single icon
		try {
			// getMethod throws on runtimes without setIconImages, which jumps to the single-icon
			// fallback below.
			Method iconListMethod = this.getClass().getMethod("setIconImages", new Class[] { List.class });
			Vector<java.awt.Image> images = new Vector<java.awt.Image>();
			// A missing resource makes ImageIO.read throw, which also falls through to the
			// fallback; if the 16-pixel icon is missing there too the frame keeps the default
			// icon.
			images.add(javax.imageio.ImageIO.read(getClass().getResourceAsStream("jPDFViewer16.png")));
			images.add(javax.imageio.ImageIO.read(getClass().getResourceAsStream("jPDFViewer32.png")));
			iconListMethod.invoke(this, new Object[] {images});
		} catch (Throwable t) {
			try {
				setIconImage(javax.imageio.ImageIO.read(getClass().getResourceAsStream("jPDFViewer16.png")));
			} catch (Throwable t1) {
				// ignore
			}
		}
		
		
		addWindowListener(new WindowAdapter() {
			// windowOpened fires only on the first time the window becomes visible, so the title,
			// labels, first document, drop target and focus are all set up once.
			public void windowOpened(WindowEvent e) {
				setTitle("jPDFViewer Sample - " + PdfViewerPanel.getAppTitle());
				
				
				// Both paths are relative to the working directory, so the footer shows wherever
				// the program was started from, whether or not those files exist.
				File jarLocation = new File("lib/" + JAR_FILE_NAME);
				getJarLabel().setText(JAR_FILE_NAME + " is located at " + jarLocation.getAbsolutePath() + ".");
				getJarLabel().setToolTipText(jarLocation.getAbsolutePath());
				
				File samplesLocation = new File(SAMPLES_DIR_NAME);
				getSamplesLabel().setText("You can find sample code at " + samplesLocation.getAbsolutePath());
				getSamplesLabel().setToolTipText(samplesLocation.getAbsolutePath());
				
				// Loading waits until the frame is showing, so error dialogs from a bad path or a
				// missing sample appear over a visible window.
				if (documentPath == null) {
					openSampleDocument();
				} else {
					openDocument(documentPath);
				}
				
				// Dropping is enabled only after the first document load has been attempted.
				setDropTarget(new DropTarget(SampleViewerFrame.this, SampleViewerFrame.this));
				
				// Focus goes to the content pane of the viewer's root pane so keyboard input
				// reaches the viewer as soon as the window appears.
				getViewer().getRootPane().getContentPane().requestFocus();

			}
		});
	}
	
	/**
	 * Opens the blurb.pdf in the viewer.
	 */
	private void openSampleDocument() {
		// The leading slash resolves the name from the classpath root instead of this class's
		// package; a missing resource shows a dialog instead of throwing.
		InputStream is = getClass().getResourceAsStream("/blurb.pdf");
		if (is == null) {
			JOptionPane.showMessageDialog(this, "Unable to find sample pdf.");
		} else {
			try {
				// The viewer's current password is handed to the loader along with the stream.
				getViewer().setDocument(new PdfDocumentLoader(is, getViewer().getPassword()));
			} catch (PDFException ex) {
				JOptionPane.showMessageDialog(this, ex.getMessage());
			}
		}

	}
	
	/**
	 * @param path a local path or url to a document
	 */
	private void openDocument(String path) {
		try {
			// The scheme test is case-sensitive, so only lowercase http: and https: go through
			// openUrl; anything else, including other URL schemes, is treated as a file path.
			if (path.startsWith("http:") || path.startsWith("https:")) {
				getViewer().openUrl(new URL(path));
			} else { 
				getViewer().openFile(path);
			}
		} catch (PDFException ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		} catch (Throwable ex) {
			JOptionPane.showMessageDialog(this, "Error opening document: " + ex.getMessage());
		}
	}

	/**
	 * This method initializes contentPanel	
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel();
			contentPanel.setLayout(new BorderLayout());
			contentPanel.add(getViewer(), BorderLayout.CENTER);
			contentPanel.add(getFooterPanel(), BorderLayout.SOUTH);
		}
		return contentPanel;
	}


	/**
	 * This method initializes pdfViewer	
	 */
	private PdfViewerPanel getViewer() {
		// Built on first request and reused afterwards; every menu action and the content panel
		// share this single instance.
		if (pdfViewer == null) {

			pdfViewer = new PdfViewerPanel();
			
			// A 10-pixel empty margin outside a 1-pixel gray line separates the viewer from the
			// frame edge and the footer.
			CompoundBorder border = BorderFactory.createCompoundBorder(
					BorderFactory.createEmptyBorder(10, 10, 10, 10),
					BorderFactory.createLineBorder(Color.gray, 1));
			pdfViewer.setBorder(border);
			
			// set the location of each side panel
			pdfViewer.getPagesPane().setPanelLocation(1);
			// Each of the seven side panes gets the same location value of 1.
			pdfViewer.getBookmarksPane().setPanelLocation(1);
			pdfViewer.getAttachmentsPane().setPanelLocation(1);
			pdfViewer.getSignaturesPane().setPanelLocation(1);
			pdfViewer.getLayersPane().setPanelLocation(1);
			pdfViewer.getTagsPane().setPanelLocation(1);
			pdfViewer.getDestinationsPane().setPanelLocation(1);
		}
		return pdfViewer;
	}

	/**
	 * This method initializes footerPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getFooterPanel() {
		if (footerPanel == null) {
			footerPanel = new JPanel();
			// helpLabel is made here instead of in its own getter, so it exists only once the
			// footer has been built.
			helpLabel = new JLabel();
			// A vertical BoxLayout stacks the two labels and the button row, with fixed gaps of 4,
			// 5 and 2 pixels from the rigid areas.
			footerPanel.setLayout(new javax.swing.BoxLayout(footerPanel, javax.swing.BoxLayout.Y_AXIS));
			Border outerBorder = BorderFactory.createEmptyBorder(0, 10, 10, 10);
			Border innerBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
			// Outer empty border leaves 10 pixels on the left, right and bottom, with no top
			// margin so the footer sits right under the viewer's own margin.
			footerPanel.setBorder(BorderFactory.createCompoundBorder(outerBorder, innerBorder));
			helpLabel.setText("to view the API.");
			footerPanel.add(Box.createRigidArea(new Dimension(0, 4)));
			footerPanel.add(getJarLabel());
			footerPanel.add(Box.createRigidArea(new Dimension(0, 5)));
			footerPanel.add(getSamplesLabel());
			footerPanel.add(Box.createRigidArea(new Dimension(0, 2)));
			JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
			panel.add(getHelpButton());
			panel.add(helpLabel);
			// BoxLayout lines children up by alignmentX; the row must match the LEFT_ALIGNMENT of
			// the labels or it would be centred.
			panel.setAlignmentX(Component.LEFT_ALIGNMENT);
			footerPanel.add(panel);
		}
		return footerPanel;
	}

	/**
	 * This method initializes samplesLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getSamplesLabel() {
		if (samplesLabel == null) {
			samplesLabel = new JLabel();
			// Placeholder text, replaced in windowOpened with the absolute samples path.
			samplesLabel.setText("JLabel");
			samplesLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
			// A 5-pixel left inset lines the text up with the help button's row.
			samplesLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		}
		return samplesLabel;
	}

	/**
	 * This method initializes jarLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getJarLabel() {
		if (jarLabel == null) {
			jarLabel = new JLabel();
			// Placeholder text, replaced in windowOpened with the absolute JAR path.
			jarLabel.setText("JLabel");
			jarLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
			jarLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		}
		return jarLabel;
	}

	/**
	 * This method initializes helpButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getHelpButton() {
		if (helpButton == null) {
			helpButton = new JButton();
			helpButton.setText("Click Here");
			helpButton.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
					// Opens the local API docs through openInBrowser in local mode.
					openJavadoc();
				}});
		}
		return helpButton;
	}
	
	/**
	 * This method initializes menuBar
	 * 
	 * @return javax.swing.JMenuBar
	 * 
	 */
	private JMenuBar getViewerMenuBar() {
		if (menuBar == null) {
			// The order of these calls sets the left-to-right order of the menus.
			menuBar = new JMenuBar();
			menuBar.add(getFileMenu());
			menuBar.add(getEditMenu());
			menuBar.add(getViewMenu());
			menuBar.add(getToolbarMenu());
			menuBar.add(getFormsMenu());
			menuBar.add(getHelpMenu());
		}
		return menuBar;
	}
	
	/**
	 * This method initializes fileMenu	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	private JMenu getFileMenu() {
		if (fileMenu == null) {
			fileMenu = new JMenu();
			fileMenu.setText("File");
			fileMenu.add(getOpenItem());
			fileMenu.add(getOpenUrlItem());
			fileMenu.add(getPrintItem());
			fileMenu.add(getCloseItem());
			// The separator goes between Close and Exit, keeping Exit apart from the document
			// actions.
			fileMenu.add(getFileSeparator());
			fileMenu.add(getExitItem());
		}
		return fileMenu;
	}
	
	/**
	 * This method initializes editMenu	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	private JMenu getEditMenu() {
		if (editMenu == null) {
			editMenu = new JMenu();
			editMenu.setText("Edit");
			editMenu.add(getSearchItem());
			editMenu.add(getAdvancedSearchItem());
		}
		return editMenu;
	}
	
	/**
	 * This method initializes viewMenu	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	private JMenu getViewMenu() {
		if (viewMenu == null) {
			viewMenu = new JMenu();
			viewMenu.setText("View");
			// Separators break the View menu into touch mode, colour inversion, zoom, view history
			// and page layout.
			viewMenu.add(getTouchModeItem());
			viewMenu.addSeparator();
			viewMenu.add(getInvertColorsItem());
			viewMenu.addSeparator();
			viewMenu.add(getActualSizeItem());
			viewMenu.add(getFitToWidthItem());
			viewMenu.add(getFitToPageItem());
			viewMenu.addSeparator();
			viewMenu.add(getPreviousViewItem());
			viewMenu.add(getNextViewItem());
			viewMenu.addSeparator();
			viewMenu.add(getPageLayoutMenu());
		}
		return viewMenu;
	}
	
	
	private JMenu getToolbarMenu() {
		if (toolbarMenu == null) {
			toolbarMenu = new JMenu();
			toolbarMenu.setText("Toolbar");
			toolbarMenu.add(getShowToolbarItem());
			toolbarMenu.add(getShowSelectToolbarItem());
			toolbarMenu.add(getToolbarSeparator());
			toolbarMenu.add(getShowOpenButtonItem());
			toolbarMenu.add(getShowPrintButtonItem());
		}
		return toolbarMenu;
	}
	
	/**
	 * This method initializes formsMenu	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	private JMenu getFormsMenu() {
		if (formsMenu == null) {
			formsMenu = new JMenu();
			formsMenu.setText("Forms");
			formsMenu.add(getExportFormMenu());
			formsMenu.add(getImportFormMenu());
			formsMenu.addSeparator();
			formsMenu.add(getResetFieldsItem());
		}
		return formsMenu;
	}
	
	/**
	 * This method initializes helpMenu	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	private JMenu getHelpMenu() {
		if (helpMenu == null) {
			helpMenu = new JMenu("End-User Guide");
			helpMenu.setForeground(Color.blue);
			// On Windows and Mac the menu has no items and acts as a link; on other systems it
			// holds a single item that opens the same guide.
			if (!isWindowsOs() && !isMacOs()) {
				helpMenu.add(getUserGuideItem());
			} else {
				// the menu itself acts as a link to the user guide
				helpMenu.addMouseListener(new MouseListener() {
					public void mouseEntered(MouseEvent e) {
						// setCursor here resolves to the enclosing frame, so the whole window
						// shows a hand cursor while the pointer is over the menu.
						setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						e.consume();
					}

					public void mouseExited(MouseEvent e) {
						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						// Deselecting on exit keeps the itemless menu from staying highlighted
						// after the pointer leaves.
						getHelpMenu().setSelected(false);
					}

					public void mousePressed(MouseEvent e) {
						// Reacts on press, not click, so the guide opens as soon as the button
						// goes down.
						openInBrowser(USER_GUIDE_URL, false);
					}

					public void mouseClicked(MouseEvent e) {
					}

					public void mouseReleased(MouseEvent e) {
					}
				});
			}
		}
		return helpMenu;
	}
	
	/**
	 * This method initializes userGuideItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getUserGuideItem() {
		if (userGuideItem == null) {
			userGuideItem = new JMenuItem("End-User Guide");
			userGuideItem.setForeground(Color.blue);
			userGuideItem.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					// Opened as a remote address, not local, which picks the start command on
					// Windows in openInBrowser.
					openInBrowser(USER_GUIDE_URL, false);
				}
			});
		}
		return userGuideItem;
	}
	
	private boolean isMacOs() {
		// Matches "mac" anywhere in the lowercased os.name. Example: "Mac OS X" becomes "mac os
		// x", indexOf gives 0, so the result is true.
		int foundMacAt = System.getProperty("os.name").toLowerCase().indexOf(MAC_OS);

		if (foundMacAt == -1) {
			return false;
		} else {
			return true;
		}
	}

	private boolean isWindowsOs() {
		// Prefix test on the lowercased name, so "Windows 10" matches but a name with "windows"
		// only in the middle does not.
		return System.getProperty("os.name").toLowerCase().startsWith(WINDOWS_OS);
	}
	
	/**
	 * Shared by the form import and export items: open selects a load or save dialog, ext picks
	 * the FormFileFilter, and defaultFile, when given, is preselected. Returns null when the user
	 * cancels.
	 */
	private File chooseFile(boolean open, String ext, String defaultFile) {
		JFileChooser fileChooser = new JFileChooser();
		if (defaultFile != null) {
			// The default name is relative, so the chooser resolves it against its starting
			// directory.
			fileChooser.setSelectedFile(new File(defaultFile));
		}
		fileChooser.setFileFilter(new FormFileFilter(ext));
		if (open) {
			int result = fileChooser.showOpenDialog(this);

			if (result == JFileChooser.CANCEL_OPTION) {
				return null;
			}
			
		} else {
			int result = fileChooser.showSaveDialog(this);

			if (result == JFileChooser.CANCEL_OPTION) {
				return null;
			}
		}
		
		return fileChooser.getSelectedFile();
	}
	
	private void openJavadoc() {
		
		//open in the user's browser
		openInBrowser(new File(JAVADOC_PATH).getAbsolutePath(), true);
	}

	/**
	 * local picks between the two Windows launch commands; on Mac and other systems it changes
	 * nothing. Every failure, including no browser found, ends in a message dialog.
	 */
	private void openInBrowser(String url, boolean local) {
		try {
			if (isWindowsOs()) {
				if (local) {
					Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
				} else {
					Runtime.getRuntime().exec("cmd.exe /c start " + url);
				}
			} else if (isMacOs()) {
				// The array form of exec passes the url as one argument, so spaces in a path do
				// not split it.
				Runtime.getRuntime().exec(new String[] {"open", url});		
			} else {
				// Browsers are tried in this order and the first one that "which" finds, by exit
				// code 0, is used. Each probe waits for its process to end before the next check.
				String[] browsers = { "firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape", "google-chrome" };
				String browser = null;
			    for (int i = 0; i < browsers.length && browser == null; i++) {
			        if (Runtime.getRuntime().exec(new String[] {"which", browsers[i]}).waitFor() == 0)
			            browser = browsers[i];
			    }
			    
			    if (browser == null){
			    	// Throwing here sends control to the catch below, so the user sees "Could not
			    	// find web browser" in a dialog.
			    	throw new Exception("Could not find web browser");
			    } else
			    	Runtime.getRuntime().exec(new String[] {browser, url});
			}
		} catch (Throwable t) {
			JOptionPane.showMessageDialog(SampleViewerFrame.this, t.getMessage());
		}
	}

	/**
	 * This method initializes openItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getOpenItem() {
		if (openItem == null) {
			openItem = new JMenuItem();
			openItem.setText("Open");
			openItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) { 
					// chooseOpenFile returns null for anything but approval, so cancelling does
					// nothing.
					File file = chooseOpenFile();
					if (file != null){
						try {
							// Only PDFException is caught here; other errors from openFile escape
							// the handler.
							getViewer().openFile(file.getAbsolutePath());
						} catch (PDFException ex){
							JOptionPane.showMessageDialog(getContentPane(), ex.getMessage());
						}
					}
				}
			});
		}
		return openItem;
	}

	/**
	 * This method initializes openUrlItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getOpenUrlItem() {
		if (openUrlItem == null) {
			openUrlItem = new JMenuItem();
			openUrlItem.setText("Open URL");
			openUrlItem.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					String result = JOptionPane.showInputDialog(getContentPane(), "Enter URL", "http://");
					if (result != null){
						try {
							getViewer().openUrl(new URL(result));
						} catch (MalformedURLException ex){
							// The stack trace goes to stderr, which main redirected to the log
							// file.
							ex.printStackTrace();
							JOptionPane.showMessageDialog(getContentPane(), ex.getMessage());
						} catch (PDFException ex2){
							ex2.printStackTrace();
							JOptionPane.showMessageDialog(getContentPane(), ex2.getMessage());
						}
					}
				}
			});
		}
		return openUrlItem;
	}
	
	/**
	 * This method initializes printItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getPrintItem() {
		if (printItem == null) {
			printItem = new JMenuItem();
			printItem.setText("Print");
			printItem.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					try {
						// The cast to PrintSettings picks this print overload for the null
						// argument; any exception ends in a dialog.
						getViewer().print((PrintSettings) null);
					}catch (Exception ex){
						JOptionPane.showMessageDialog(getContentPane(), ex.getMessage());
					}
				}
			});
		}
		return printItem;
	}
	

	/**
	 * This method initializes fileSeparator	
	 * 	
	 * @return javax.swing.JSeparator	
	 */
	private JSeparator getFileSeparator() {
		if (fileSeparator == null) {
			// JPopupMenu.Separator is the separator type meant for menu contents.
			fileSeparator = new JPopupMenu.Separator();
		}
		return fileSeparator;
	}
	
	/**
	 * This method initializes closeItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getCloseItem() {
		if (closeItem == null) {
			closeItem = new JMenuItem();
			closeItem.setText("Close");
			closeItem.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					// Closes the current document but leaves the frame open.
					getViewer().closeDocument();
				}
			});
		}
		return closeItem;
	}

	/**
	 * This method initializes exitItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	public JMenuItem getExitItem() {
		if (exitItem == null) {
			exitItem = new JMenuItem();
			exitItem.setText("Exit");
			exitItem.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					// Mirrors the close operation chosen in the constructor: exit the JVM when
					// this frame owns the application, or dispose only this window when it is
					// embedded.
					if (exitOnClose){
						System.exit(0);
					} else 
						dispose();
				}
			});
		}
		return exitItem;
	}

	/**
	 * This method initializes searchItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getSearchItem() {
		if (searchItem == null) {
			searchItem = new JMenuItem();
			searchItem.setText("Search");
			// getMenuShortcutKeyMask gives the platform's menu modifier, Command on Mac and
			// Control elsewhere, so this is Ctrl+F or Cmd+F.
			searchItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			searchItem.addActionListener(new ActionListener() { 

				public void actionPerformed(ActionEvent e) {    
					getViewer().showSearch();
				}
			});
		}
		return searchItem;
	}
	/**
	 * This method initializes advancedSearchItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getAdvancedSearchItem() {
		if (advancedSearchItem == null) {
			advancedSearchItem = new JMenuItem();
			advancedSearchItem.setText("Advanced Search");
			// Same key as plain search with Shift added to the platform modifier.
			advancedSearchItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, java.awt.event.InputEvent.SHIFT_MASK | java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			advancedSearchItem.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					getViewer().showAdvancedSearch();
				}
			});
		}
		return advancedSearchItem;
	}
	/**
	 * This method initializes actualSizeItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	public JMenuItem getActualSizeItem() {
		if (actualSizeItem == null) {
			actualSizeItem = new JMenuItem();
			actualSizeItem.setText("Actual Size");
			actualSizeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			actualSizeItem.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					try {
						// The zoom mode is set to 0 first, and then the zoom is set to 100.
						getViewer().setZoomMode(0);
						getViewer().setZoom(100.0);
					}catch (Exception ex){
						JOptionPane.showMessageDialog(getContentPane(), ex.getMessage());
					}
				}
			});
		}
		return actualSizeItem;
	}
	/**
	 * This method initializes fitToPageItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	public JMenuItem getFitToPageItem() {
		if (fitToPageItem == null) {
			fitToPageItem = new JMenuItem();
			fitToPageItem.setText("Fit To Page");
			fitToPageItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_0, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			fitToPageItem.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					try {
						// After zoom mode 1 the current page is shown again through goToPage, so
						// the view stays on the page the user was reading.
						getViewer().setZoomMode(1);
						getViewer().goToPage(getViewer().getPageNumber());
					}catch (Exception ex){
						JOptionPane.showMessageDialog(getContentPane(), ex.getMessage());
					}
				}
			});
		}
		return fitToPageItem;
	}

	/**
	 * This method initializes fitToWidthItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	public JMenuItem getFitToWidthItem() {
		if (fitToWidthItem == null) {
			fitToWidthItem = new JMenuItem();
			fitToWidthItem.setText("Fit To Width");
			fitToWidthItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			fitToWidthItem.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					try {
						// Only the zoom mode changes here; no explicit zoom value is given.
						getViewer().setZoomMode(2);
					}catch (Exception ex){
						JOptionPane.showMessageDialog(getContentPane(), ex.getMessage());
					}
				}
			});
		}
		return fitToWidthItem;
	}


	/**
	 * This method initializes nextViewItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	public JMenuItem getNextViewItem() {
		if (nextViewItem == null) {
			nextViewItem = new JMenuItem();
			nextViewItem.setText("Next view");
			nextViewItem.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					try {
						// Moves forward in the viewer's view history; any error is shown instead
						// of thrown.
						getViewer().goToNextView();
					}catch (Exception ex){
						JOptionPane.showMessageDialog(getContentPane(), ex.getMessage());
					}
				}
			});
		}
		return nextViewItem;
	}

	/**
	 * This method initializes previousViewItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	public JMenuItem getPreviousViewItem() {
		if (previousViewItem == null) {
			previousViewItem = new JMenuItem();
			previousViewItem.setText("Previous view");
			previousViewItem.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					try {
						// Moves back in the viewer's view history.
						getViewer().goToPreviousView();
					}catch (Exception ex){
						JOptionPane.showMessageDialog(getContentPane(), ex.getMessage());
					}
				}
			});
		}
		return previousViewItem;
	}

	/**
	 * This method initializes invertColorsItem	
	 * 	
	 * @return javax.swing.JCheckBoxMenuItem	
	 */
	public JCheckBoxMenuItem getInvertColorsItem() {
		if (invertColorsItem == null) {
			invertColorsItem = new JCheckBoxMenuItem("Invert Colors");
			invertColorsItem.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					try {
						// The flag is flipped before the call, so if setInvertColors throws, the
						// flag and the viewer can disagree until the next toggle.
						invertColors = !invertColors;
						getViewer().setInvertColors(invertColors);
					}catch (Exception ex){
						JOptionPane.showMessageDialog(getContentPane(), ex.getMessage());
					}
				}
			});
		}
		return invertColorsItem;
	}
	
	/**
	 * This method initializes touchModeItem	
	 * 	
	 * @return javax.swing.JCheckBoxMenuItem	
	 */
	public JCheckBoxMenuItem getTouchModeItem() {
		if (touchModeItem == null) {
			touchModeItem = new JCheckBoxMenuItem("Touch Mode");
			// The initial check state is read from the viewer, which forces the viewer to be
			// created while the menus are built.
			touchModeItem.setSelected(getViewer().isTouchMode());
			touchModeItem.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					try {
						// The box's own state is passed on, so the menu and the viewer stay
						// matched after each action.
						getViewer().setTouchMode(touchModeItem.isSelected());
					}catch (Exception ex){
						JOptionPane.showMessageDialog(getContentPane(), ex.getMessage());
					}
				}
			});
		}
		return touchModeItem;
	}

	/**
	 * This method initializes pageLayoutMenu	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	public JMenu getPageLayoutMenu() {
		if (pageLayoutMenu == null) {
			pageLayoutMenu = new JMenu();
			pageLayoutMenu.setText("Page Layout");
			// Menu order (Single, Single Continuous, Facing, Facing Continuous, Cover, Cover
			// Continuous) differs from the mode numbers, where Single Continuous is 0 and Single
			// is 1.
			pageLayoutMenu.add(getSingleItem());
			pageLayoutMenu.add(getSingleContinuousItem());
			pageLayoutMenu.add(getFacingItem());
			pageLayoutMenu.add(getFacingContinuousItem());
			pageLayoutMenu.add(getCoverItem());
			pageLayoutMenu.add(getCoverContinuousItem());
		}
		return pageLayoutMenu;
	}

	/**
	 * This method initializes singleContinuousItem	
	 * 	
	 * @return javax.swing.JCheckBoxMenuItem	
	 */
	public JCheckBoxMenuItem getSingleContinuousItem() {
		if (singleContinuousItem == null) {
			singleContinuousItem = new JCheckBoxMenuItem("Single Continuous");
			getPageLayoutGroup().add(singleContinuousItem);
			// Single Continuous is marked as the starting choice; the viewer's page mode is not
			// changed when the menu is built.
			getPageLayoutGroup().setSelected(singleContinuousItem.getModel(), true);
			singleContinuousItem.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					try {
						// Page mode 0 is the one bound to the Single Continuous item.
						getViewer().setPageMode(0);
					}catch (Exception ex){
						JOptionPane.showMessageDialog(getContentPane(), ex.getMessage());
					}
				}
			});
		}
		return singleContinuousItem;
	}
	
	/**
	 * This method initializes facingItem	
	 * 	
	 * @return javax.swing.JCheckBoxMenuItem	
	 */
	public JCheckBoxMenuItem getFacingItem() {
		if (facingItem == null) {
			facingItem = new JCheckBoxMenuItem("Facing");
			getPageLayoutGroup().add(facingItem);
			facingItem.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					try {
						// Page mode 2 is bound to Facing.
						getViewer().setPageMode(2);
					}catch (Exception ex){
						JOptionPane.showMessageDialog(getContentPane(), ex.getMessage());
					}
				}
			});
		}
		return facingItem;
	}

	/**
	 * This method initializes facingContinuousItem	
	 * 	
	 * @return javax.swing.JCheckBoxMenuItem	
	 */
	public JCheckBoxMenuItem getFacingContinuousItem() {
		if (facingContinuousItem == null) {
			facingContinuousItem = new JCheckBoxMenuItem("Facing Continuous");
			getPageLayoutGroup().add(facingContinuousItem);
			facingContinuousItem.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					try {
						// Page mode 3 is bound to Facing Continuous.
						getViewer().setPageMode(3);
					}catch (Exception ex){
						JOptionPane.showMessageDialog(getContentPane(), ex.getMessage());
					}
				}
			});
		}
		return facingContinuousItem;
	}

	/**
	 * This method initializes singleItem	
	 * 	
	 * @return javax.swing.JCheckBoxMenuItem	
	 */
	public JCheckBoxMenuItem getSingleItem() {
		if (singleItem == null) {
			singleItem = new JCheckBoxMenuItem("Single");
			getPageLayoutGroup().add(singleItem);
			singleItem.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					try {
						// Page mode 1 is bound to Single.
						getViewer().setPageMode(1);
					}catch (Exception ex){
						JOptionPane.showMessageDialog(getContentPane(), ex.getMessage());
					}
				}
			});
		}
		return singleItem;
	}

	/**
	 * This method initializes coverItem	
	 * 	
	 * @return javax.swing.JCheckBoxMenuItem	
	 */
	public JCheckBoxMenuItem getCoverItem() {
		if (coverItem == null) {
			coverItem = new JCheckBoxMenuItem("Cover");
			getPageLayoutGroup().add(coverItem);
			coverItem.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					try {
						// Page mode 4 is bound to Cover.
						getViewer().setPageMode(4);
					}catch (Exception ex){
						JOptionPane.showMessageDialog(getContentPane(), ex.getMessage());
					}
				}
			});
		}
		return coverItem;
	}

	/**
	 * This method initializes coverContinuousItem	
	 * 	
	 * @return javax.swing.JCheckBoxMenuItem	
	 */
	public JCheckBoxMenuItem getCoverContinuousItem() {
		if (coverContinuousItem == null) {
			coverContinuousItem = new JCheckBoxMenuItem("Cover Continuous");
			getPageLayoutGroup().add(coverContinuousItem);
			coverContinuousItem.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					try {
						// Page mode 5 is bound to Cover Continuous.
						getViewer().setPageMode(5);
					}catch (Exception ex){
						JOptionPane.showMessageDialog(getContentPane(), ex.getMessage());
					}
				}
			});
		}
		return coverContinuousItem;
	}

	/**
	 * This method initializes pageLayoutGroup	
	 * 	
	 * @return javax.swing.ButtonGroup	
	 */
	public ButtonGroup getPageLayoutGroup() {
		if (pageLayoutGroup == null) {
			// Made lazily because each page-layout getter calls it, and whichever one runs first
			// must find the group already there.
			pageLayoutGroup = new ButtonGroup();
		}
		return pageLayoutGroup;
	}

	 
	/**
	 * This method initializes showToolbarItem	
	 * 	
	 * @return javax.swing.JCheckBoxMenuItem	
	 */
	private JCheckBoxMenuItem getShowToolbarItem() {
		if (showToolbarItem == null) {
			showToolbarItem = new JCheckBoxMenuItem();
			showToolbarItem.setText("Show Toolbar");
			showToolbarItem.setSelected(true);
			showToolbarItem.addChangeListener(new ChangeListener() {

				public void stateChanged(ChangeEvent e) {
					// Hides or shows the whole main toolbar; the Open and Print button items below
					// act on buttons inside it.
					getViewer().getToolbar().setVisible(showToolbarItem
							.isSelected());
				}
				
			});
		}
		return showToolbarItem;
	}

	/**
	 * This method initializes toolbarSeparator	
	 * 	
	 * @return javax.swing.JSeparator	
	 */
	private JSeparator getToolbarSeparator() {
		if (toolbarSeparator == null) {
			toolbarSeparator = new JPopupMenu.Separator();
		}
		return toolbarSeparator;
	}

	/**
	 * This method initializes showOpenButtonItem	
	 * 	
	 * @return javax.swing.JCheckBoxMenuItem	
	 */
	private JCheckBoxMenuItem getShowOpenButtonItem() {
		if (showOpenButtonItem == null) {
			showOpenButtonItem = new JCheckBoxMenuItem();
			showOpenButtonItem.setText("Show Open Button");
			showOpenButtonItem.setSelected(true);
			showOpenButtonItem.addChangeListener(new ChangeListener(){

				public void stateChanged(ChangeEvent e) {
					// Only the Open button is toggled, through the toolbar's accessor.
					getViewer().getToolbar().getOpenButton().setVisible(showOpenButtonItem.isSelected());
				}
				
			});
		}
		return showOpenButtonItem;
	}
	/**
	 * This method initializes showPrintButtonItem	
	 * 	
	 * @return javax.swing.JCheckBoxMenuItem	
	 */
	private JCheckBoxMenuItem getShowPrintButtonItem() {
		if (showPrintButtonItem == null) {
			showPrintButtonItem = new JCheckBoxMenuItem();
			showPrintButtonItem.setText("Show Print Button");
			showPrintButtonItem.setSelected(true);
			// Unlike the other toolbar items this uses an ItemListener, which fires only when the
			// selection actually changes, not on rollover or arming.
			showPrintButtonItem.addItemListener(new ItemListener(){

				public void itemStateChanged(ItemEvent e) {
					getViewer().getToolbar().getPrintButton().setVisible(showPrintButtonItem.isSelected());
				}
				
			});
		}
		return showPrintButtonItem;
	}
	/**
	 * Used only for opening documents; it filters with PdfFileFilter and returns null unless the
	 * user approves.
	 */
	private File chooseOpenFile() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileFilter(new PdfFileFilter());
        int result = fileChooser.showOpenDialog(this);

        if (result != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        
		return fileChooser.getSelectedFile();
	}
	/**
	 * This method initializes exportFormMenu	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	public JMenu getExportFormMenu() {
		if (exportFormMenu == null) {
			exportFormMenu = new JMenu();
			exportFormMenu.setText("Export Form");
			// Submenu order is FDF, XFDF, XDP, XML.
			exportFormMenu.add(getExportFdfItem());
			exportFormMenu.add(getExportXfdfItem());
			exportFormMenu.add(getExportXdpItem());
			exportFormMenu.add(getExportXmlItem());
		}
		return exportFormMenu;
	}
	
	/**
	 * This method initializes exportFdfItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	public JMenuItem getExportFdfItem() {
		if (exportFdfItem == null) {
			exportFdfItem = new JMenuItem();
			exportFdfItem.setText("FDF");
			exportFdfItem.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {  
					// Every form action first checks getForm(); without form data it shows a
					// warning and opens no chooser.
					if (getViewer().getForm() != null){
						// A save dialog with "out.fdf" preselected; cancelling returns null and
						// skips the export.
						File file = chooseFile(false, "FDF", "out.fdf");
						if (file != null){
							try {
								((FormData) getViewer().getForm()).exportFdfFile(file.getAbsolutePath(), true);
							} catch (PDFException ex){
								JOptionPane.showMessageDialog(getViewer(), "Error exporting as fdf " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
							} catch (IOException ex){
								JOptionPane.showMessageDialog(getViewer(), "Error exporting as fdf " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
							}catch (Throwable t){
								JOptionPane.showMessageDialog(getViewer(), "Error exporting as fdf " + t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
							}
						}
					} else{
						JOptionPane.showMessageDialog(getViewer(), 
								"No form data available", "Warning", JOptionPane.WARNING_MESSAGE);
					}
				}
			});
		}
		return exportFdfItem;
	}

	/**
	 * This method initializes exportXdpItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	public JMenuItem getExportXdpItem() {
		if (exportXdpItem == null) {
			exportXdpItem = new JMenuItem();
			exportXdpItem.setText("XDP");
			exportXdpItem.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) { 
					if (getViewer().getForm() != null){
						// A save dialog with "out.xdp" preselected.
						File file = chooseFile(false, "XDP", "out.xdp");
						if (file != null){
							try {
								((FormData) getViewer().getForm()).exportXdpFile(file.getAbsolutePath(), true);
							} catch (PDFException ex){
								JOptionPane.showMessageDialog(getViewer(), "Error exporting as xdp " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
							} catch (IOException ex){
								JOptionPane.showMessageDialog(getViewer(), "Error exporting as xdp " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
							}catch (Throwable t){
								JOptionPane.showMessageDialog(getViewer(), "Error exporting as fdf " + t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
							}
						}
					} else{
						JOptionPane.showMessageDialog(getViewer(), 
								"No form data available", "Warning", JOptionPane.WARNING_MESSAGE);
					}
				}
			});
		}
		return exportXdpItem;
	}

	/**
	 * This method initializes exportXfdfItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	public JMenuItem getExportXfdfItem() {
		if (exportXfdfItem == null) {
			exportXfdfItem = new JMenuItem();
			exportXfdfItem.setText("XFDF");
			exportXfdfItem.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) { 
					if (getViewer().getForm() != null){
						// A save dialog with "out.xfdf" preselected; the export goes through
						// exportToFile.
						File file = chooseFile(false, "XFDF", "out.xfdf");
						if (file != null){
							try {
								((FormData) getViewer().getForm()).exportToFile(file.getAbsolutePath(), true);
							} catch (PDFException ex){
								JOptionPane.showMessageDialog(getViewer(), "Error exporting as xfdf " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
							} catch (Throwable t){
								JOptionPane.showMessageDialog(getViewer(), "Error exporting as fdf " + t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
							}
						}
					} else{
						JOptionPane.showMessageDialog(getViewer(), 
								"No form data available", "Warning", JOptionPane.WARNING_MESSAGE);
					}
				}
			});
		}
		return exportXfdfItem;
	}

	/**
	 * This method initializes exportXmlItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	public JMenuItem getExportXmlItem() {
		if (exportXmlItem == null) {
			exportXmlItem = new JMenuItem();
			exportXmlItem.setText("XML");
			exportXmlItem.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {  
					if (getViewer().getForm() != null){
						// A save dialog with "out.xml" preselected; it calls the same exportToFile
						// method as the XFDF item, with the chosen path.
						File file = chooseFile(false, "XML", "out.xml");
						if (file != null){
							try {
								((FormData) getViewer().getForm()).exportToFile(file.getAbsolutePath(), true);
							} catch (PDFException ex){
								JOptionPane.showMessageDialog(getViewer(), "Error exporting as xml " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
							}catch (Throwable t){
								JOptionPane.showMessageDialog(getViewer(), "Error exporting as fdf " + t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
							}
						}
					} else{
						JOptionPane.showMessageDialog(getViewer(), 
								"No form data available", "Warning", JOptionPane.WARNING_MESSAGE);
					}
				}
			});
		}
		return exportXmlItem;
	}

	/**
	 * This method initializes importFdfItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	public JMenuItem getImportFdfItem() {
		if (importFdfItem == null) {
			importFdfItem = new JMenuItem();
			importFdfItem.setText("FDF");
			importFdfItem.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {   
					if (getViewer().getForm() != null){
						// Import uses an open dialog with no default file.
						File file = chooseFile(true, "FDF", null);
						if (file != null){
							try {
								((FormData) getViewer().getForm()).importFdfFile(file.getAbsolutePath());
								// The success message is shown only after importFdfFile returns
								// without throwing.
								JOptionPane.showMessageDialog(getViewer(), "FDF file imported", "Message", JOptionPane.INFORMATION_MESSAGE);
							} catch (PDFException ex){
								JOptionPane.showMessageDialog(getViewer(), "Error importing from FDF " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
							} catch (Throwable t){
								JOptionPane.showMessageDialog(getViewer(), "Error exporting as fdf " + t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
							}
						}
					} else{
						JOptionPane.showMessageDialog(getViewer(), 
								"No form data available", "Warning", JOptionPane.WARNING_MESSAGE);
					}
				}
			});
		}
		return importFdfItem;
	}

	/**
	 * This method initializes importXdpItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	public JMenuItem getImportXdpItem() {
		if (importXdpItem == null) {
			importXdpItem = new JMenuItem();
			importXdpItem.setText("XDP");
			importXdpItem.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) { 
					if (getViewer().getForm() != null){
						// An open dialog filtered for XDP files.
						File file = chooseFile(true, "XDP", null);
						if (file != null){
							try {
								((FormData) getViewer().getForm()).importXdpFile(file.getAbsolutePath());
								JOptionPane.showMessageDialog(getViewer(), "XDP file imported", "Message", JOptionPane.INFORMATION_MESSAGE);
							} catch (PDFException ex){
								JOptionPane.showMessageDialog(getViewer(), "Error importing from XDP " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
							} catch (IOException ex){
								JOptionPane.showMessageDialog(getViewer(), "Error importing from FDF " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
							}catch (Throwable t){
								JOptionPane.showMessageDialog(getViewer(), "Error exporting as fdf " + t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
							}
						}
					} else{
						JOptionPane.showMessageDialog(getViewer(), 
								"No form data available", "Warning", JOptionPane.WARNING_MESSAGE);
					}
				}
			});
		}
		return importXdpItem;
	}

	/**
	 * This method initializes importXfdfItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	public JMenuItem getImportXfdfItem() {
		if (importXfdfItem == null) {
			importXfdfItem = new JMenuItem();
			importXfdfItem.setText("XFDF");
			importXfdfItem.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {   
					if (getViewer().getForm() != null){
						// An open dialog filtered for XFDF files.
						File file = chooseFile(true, "XFDF", null);
						if (file != null){
							try {
								((FormData) getViewer().getForm()).importXfdfFile(file.getAbsolutePath());
								JOptionPane.showMessageDialog(getViewer(), "XFDF file imported", "Message", JOptionPane.INFORMATION_MESSAGE);
							} catch (PDFException ex){
								JOptionPane.showMessageDialog(getViewer(), "Error importing from XFDF " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
							}catch (Throwable t){
								JOptionPane.showMessageDialog(getViewer(), "Error exporting as fdf " + t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
							}
						}
					} else{
						JOptionPane.showMessageDialog(getViewer(), 
								"No form data available", "Warning", JOptionPane.WARNING_MESSAGE);
					}
				}
			});
		}
		return importXfdfItem;
	}

	/**
	 * This method initializes importFormMenu	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	public JMenu getImportFormMenu() {
		if (importFormMenu == null) {
			importFormMenu = new JMenu();
			importFormMenu.setText("Import Form");
			// Submenu order is FDF, XFDF, XDP.
			importFormMenu.add(getImportFdfItem());
			importFormMenu.add(getImportXfdfItem());
			importFormMenu.add(getImportXdpItem());
		}
		return importFormMenu;
	}

	/**
	 * This method initializes resetFieldsItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	public JMenuItem getResetFieldsItem() {
		if (resetFieldsItem == null) {
			resetFieldsItem = new JMenuItem();
			resetFieldsItem.setText("Reset Fields");
			resetFieldsItem.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {  
					// Needs no file choice; it resets every field of the current form and reports
					// success in a dialog.
					if (getViewer().getForm() != null){
						try {
							((FormData) getViewer().getForm()).resetAllFields();
							JOptionPane.showMessageDialog(getViewer(), "Fields reset", "Message", JOptionPane.INFORMATION_MESSAGE);
						} catch (PDFException ex){
							JOptionPane.showMessageDialog(getViewer(), "Error resetting fields " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					} else{
						JOptionPane.showMessageDialog(getViewer(), 
								"No form data available", "Warning", JOptionPane.WARNING_MESSAGE);
					}
				}
			});
		}
		return resetFieldsItem;
	}
	
	private static void setLookAndFeel(){
		
		try {
			// Uses the system look and feel; this must run before any Swing component is built to
			// affect the whole window.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			
			// Under a Windows look and feel, text areas are given the text field font so the two
			// kinds of input look alike.
			if (UIManager.getSystemLookAndFeelClassName() != null && UIManager.getSystemLookAndFeelClassName().toLowerCase().indexOf("windows") != -1)
				UIManager.put("TextArea.font", UIManager.get("TextField.font"));
			
		} catch (Throwable t){
			try {
				// A failure above is retried with the same call once; a second failure is ignored
				// and the default look and feel stays.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (Throwable u){
				// ignore
			}
		}
	}
	
	/********************************
     * Drag and drop support		
     *******************************/
	public void dragEnter(DropTargetDragEvent dtde) {
		
	}

	public void dragExit(DropTargetEvent dte) {
		
	}

	public void dragOver(DropTargetDragEvent dtde) {
		
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
		
	}

	public void drop(DropTargetDropEvent dtde) {
		// The drop is accepted with whatever action the source offers before the data is read.
		dtde.acceptDrop(dtde.getDropAction());
		Transferable tr = dtde.getTransferable();
		if (tr != null) {
			try {
				List files = null;
				// Some desktops deliver files only as a text/uri-list string instead of a Java
				// file list, so both forms are tried.
				DataFlavor uriListDataFlavor = new DataFlavor(
						"text/uri-list;class=java.lang.String");
				// The Java file list is preferred when both forms are on offer.
				if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					files = (List) tr
							.getTransferData(DataFlavor.javaFileListFlavor);
				} else if (tr.isDataFlavorSupported(uriListDataFlavor)) {
					String data = (String) tr.getTransferData(uriListDataFlavor);
					files = parseUriList(data);
				}
				
				// Only the first dropped file is used; an empty list or an unknown data format
				// does nothing.
				if (files != null && files.size() > 0) {
					File file = (File) files.get(0);

					// The ".pdf" test ignores case, so "A.PDF" opens while other files are dropped
					// without a message.
					if (file.getName() != null
							&& file.getName().toLowerCase().endsWith(".pdf")) {
						getViewer().openFile(file.getAbsolutePath());
					}
				}

			} catch (Throwable t) {
				// Any error, from reading the data to opening the file, ends in a dialog.
				JOptionPane.showMessageDialog(this, t.getMessage());
			}
		}
		
	}

	private List parseUriList(String uriList) {
		List result = new Vector();

		// Both CR and LF are delimiters, so CRLF line ends and blank lines yield no empty tokens.
		StringTokenizer st = new StringTokenizer(uriList, "\r\n");
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			// Lines starting with "#" are comments in the uri-list format and are skipped.
			if (s.startsWith("#")) {
				// the line is a comment
				continue;
			}
			try {
				java.net.URI uri = new java.net.URI(s);
				// The File(URI) constructor accepts only absolute, hierarchical file: URIs; any
				// other scheme throws IllegalArgumentException and that entry is dropped.
				java.io.File file = new java.io.File(uri);
				result.add(file);
			} catch (java.net.URISyntaxException e) {
				// malformed URI
			} catch (IllegalArgumentException e) {
				// the URI is not a valid 'file:' URI
			}
		}

		// Holds only the entries that became files, possibly none, so callers must check the size.
		return result;
	}
}
