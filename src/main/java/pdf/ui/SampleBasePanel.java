/*
 * Abstract Swing panel that stacks a title header, an HTML description, an API-info panel and a
 * Sample Processing panel, and drives a choose-then-process flow that subclasses complete through
 * abstract hooks. The Open button, or Enter in the path field, calls openFile, which records the
 * selection and its parent directory and then calls onFileOpened. The radio buttons switch between
 * single-file and directory mode and clear that selection. The save button calls save, which hands
 * either a chosen output file or the selected directory to processFile, and BatchResultListener
 * formats batch outcomes into a modal BatchResultDialog.
 */
package pdf.ui;

import com.solvalio.pdf.IPassword;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.InputStream;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.html.HTMLDocument;

import app.printing.UiScale;

/**
 * This is the base panel for sample panels that open a PDF file or a directory and process it.
 *
 */
public abstract class SampleBasePanel extends JPanel implements KeyListener, IPassword {

	private static final long serialVersionUID = 1L;

	private JScrollPane scrollPane = null;
	private JEditorPane editorPane = null;
	private JPanel samplePanel = null;
	
	/**
	 * Parent of the last opened file; it seeds the chooser's start directory and gates the
	 * save-name prefill in chooseFile.
	 */
	private File lastDirectory;
	/**
	 * The file or directory last passed to openFile; resetSelection clears it when the mode
	 * changes, and save refuses to run while it is null.
	 */
	private File selectedFile;

	private JButton  openButton = null;
	private JButton saveButton = null;

    private JTextField pathField = null;
    private JButton optionsButton = null;

    private JLabel documentPathLabel = null;
    private JLabel samplePathLabel = null;
    
    private JButton viewApiButton = null;
	
    private JPanel apiPanel = null;
    private JPanel headerPanel = null;
    private JLabel titleLabel = null;
    
    /**
     * The two mode buttons share a ButtonGroup, so exactly one mode is active once the options
     * panel has been built.
     */
    private JRadioButton singleFileButton = null;
    private JRadioButton directoryButton = null;

	private static final String WINDOWS_OS_NAME = "windows";
	private static final String MAC_OS_NAME = "mac";
	
	/**
	 * Relative path, so it resolves against the process working directory when openApiDocs builds
	 * its absolute path.
	 */
	private static final String JAVADOC_PATH = "javadoc/index.html";
    
    public abstract String getDocumentPath();    
    public abstract String getSamplePath();
    
    /**
     * buildUi runs inside this constructor, so every abstract getter it reaches is called before a
     * subclass's own field initializers run. That includes the resource, document and sample
     * paths, the title, the watermark geometry and the save button text, so implementations must
     * not depend on subclass instance fields. A non-null apiPanel is used as given instead of the
     * built-in one.
     */
    public SampleBasePanel(JPanel apiPanel) {		
        super();
        this.apiPanel = apiPanel;
        buildUi();
	}

    private void buildUi() {
        // The vertical BoxLayout stacks the header, description, API panel and options panel,
        // separated by 3x3 rigid gaps.
        this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
        this.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        this.setSize(new Dimension((int) (703 * UiScale.getScale()), (int) (560 * UiScale.getScale())));
        this.add(getHeaderPanel(), null);
        this.add(Box.createRigidArea(new Dimension(3,3)));
        this.add(getScrollPane(), null);
        this.add(Box.createRigidArea(new Dimension(3,3)));
        this.add(getApiPanel(), null);
        this.add(Box.createRigidArea(new Dimension(3,3)));
        this.add(getOptionsPanel(), null);
        
        // Lets keyTyped open the typed path when Enter is pressed in the field.
        getPathField().addKeyListener(this);

        // getClass() is the runtime subclass, so a relative resource path resolves against that
        // subclass's package; with no resource the description pane stays empty.
        final InputStream resourceAsStream = this.getClass().getResourceAsStream(getResourcePath());
        if (resourceAsStream != null) {
            try {
                // Setting the content type first gives the pane an HTML editor kit, so the
                // document it creates is an HTMLDocument and the casts below hold.
                getEditorPane().setContentType("text/html");
                EditorKit kitNotUsed = getEditorPane().getEditorKit();
                Document doc = kitNotUsed.createDefaultDocument();

                kitNotUsed.read(resourceAsStream, doc, 0);
                resourceAsStream.close();
                getEditorPane().setDocument(doc);

                // The base size comes from the default JLabel font, so the description text
                // matches label text; h3 headers get UiScale.scaleSize of that size with 20.
                Font f = new Font("Dialog", Font.PLAIN, 
                		new JLabel().getFont().getSize());
                // Example: a 12 pt default label font gives the rule body { font-family: Dialog;
                // font-size: 12pt;}.
                String bodyRule = "body { font-family: " + f.getFamily() + "; " +
                                   "font-size: " + (f.getSize()) + "pt;}";
                ((HTMLDocument) getEditorPane().getDocument()).getStyleSheet().addRule(bodyRule);

                String headerRule = "h3 { font-family: " + f.getFamily() + "; " +
                                   "font-size: " + ((int) UiScale.scaleSize(f.getSize(),20)) + "pt;}";
                ((HTMLDocument) getEditorPane().getDocument()).getStyleSheet().addRule(headerRule);
                ((HTMLDocument) getEditorPane().getDocument()).getStyleSheet().addRule("p { margin:0; padding:0;");
            } catch (Throwable t) {
                // Any failure while reading or styling is only printed; construction continues,
                // and the pane may show partial text or none.
                t.printStackTrace();
            }
        }
        
        // Relative paths from the subclass are resolved against the working directory for display,
        // and the absolute form is also used as the tooltip.
        File file = new File(getDocumentPath());
        getDocumentPathLabelComponent().setText("" + getDocumentPath() + 
        		" is located at " + file.getAbsolutePath() + ".");
        getDocumentPathLabelComponent().setToolTipText(file.getAbsolutePath());

		file = new File(getSamplePath());
        getSamplePathLabelComponent().setText("Sample code is located at " + file.getAbsolutePath() + ".");
        getSamplePathLabelComponent().setToolTipText(file.getAbsolutePath());
        
        
    }
    
    public abstract String getResourcePath();

	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setPreferredSize(new Dimension((int) (681 * UiScale.getScale()), (int) (300 * UiScale.getScale())));
			scrollPane.setViewportView(getEditorPane());
		}
		return scrollPane;
	}
	
	/**
	 * Created once and reused; it is read-only with a white background and serves as the
	 * description viewer.
	 */
	private JEditorPane getEditorPane() {
		if (editorPane == null) {
			editorPane = new JEditorPane() {
				private static final long serialVersionUID = 1L;

				@Override
				public void paint(Graphics g) {
					// enable anti-aliasing for the displayed text
					Graphics2D g2d = (Graphics2D) g;
					// The hints are set on the passed graphics before super.paint, so the text
					// rendering pass uses them.
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
					super.paint(g);
				}
				
			};
			editorPane.setEditable(false);
			editorPane.setBackground(Color.white);
		}
		return editorPane;
	}
	
	private JPanel getOptionsPanel() {
		// Absolute layout: each child gets explicit bounds in design pixels multiplied by
		// UiScale.getScale(), so at scale 1.5 the Open button's x of 438 becomes 657.
		if (samplePanel == null) {
			samplePanel = new JPanel();
			samplePanel.setLayout(null);
			samplePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Sample Processing", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.PLAIN, (int) UiScale.scaleSize(new JLabel().getFont().getSize(), 12)), Color.black));
			samplePanel.setPreferredSize(new Dimension((int) (681 * UiScale.getScale()), (int) (200 * UiScale.getScale())));
	        JLabel label3 = new JLabel("File Name:");
	        label3.setBounds(new Rectangle((int) (20 * UiScale.getScale()), (int) (50 * UiScale.getScale()), (int) (80 * UiScale.getScale()), (int) (26 * UiScale.getScale())));
	        label3.setFont(new Font("Dialog", Font.PLAIN, (int) UiScale.scaleSize(label3.getFont().getSize(), 12)));
	        JLabel watermarkLabel = new JLabel("Watermark added in Demo Mode");
	        // The horizontal position and width come from subclass hooks, while the y position and
	        // height are fixed.
	        watermarkLabel.setBounds(getWatermarkX(), (int) (105 * UiScale.getScale()), getWatermarkWidth(), (int) (26 * UiScale.getScale()));
	        watermarkLabel.setFont(new Font("Dialog", Font.PLAIN, (int) UiScale.scaleSize(watermarkLabel.getFont().getSize(), 12)));
	        watermarkLabel.setForeground(new Color(200,0,0));
			samplePanel.add(getSingleFileButton(), null);
			samplePanel.add(getDirectoryButton(), null);
			samplePanel.add(getOpenButton(), null);
			samplePanel.add(watermarkLabel, null);
			samplePanel.add(getSaveButton(), null);
			samplePanel.add( getPathField(), null);
			samplePanel.add( label3, null);
			samplePanel.add( getOptionsButton(), null);
			
			
			// Grouping makes the two radio buttons mutually exclusive, and single-file mode is
			// selected by default.
			ButtonGroup bGroup = new ButtonGroup();
			bGroup.add(getSingleFileButton());
			bGroup.add(getDirectoryButton());
			this.getSingleFileButton().setSelected(true);
		}
		return samplePanel;
	}

    public abstract int getLabelGap();
	public abstract int getWatermarkWidth();	
	public abstract int getWatermarkX();
    public abstract int getLayoutHeight();

    /**
     * Right edge of the watermark label; for example, x 300 with width 200 gives 500.
     */
    public int getWatermarkEnd() {
		return this.getWatermarkX() + this.getWatermarkWidth();
    }
	
	public abstract String getDefaultOutputName();
	public abstract String getOutputExtension();
	
	/**
	 * Choosing this mode clears any previous selection through resetSelection.
	 */
	private JRadioButton getSingleFileButton() {
		if(singleFileButton == null) {
			singleFileButton = new JRadioButton("Single File");
			singleFileButton.setBounds(new Rectangle((int) (108 * UiScale.getScale()), (int) (22 * UiScale.getScale()), (int) (100 * UiScale.getScale()), (int) (26 * UiScale.getScale())));
			singleFileButton.setFont(new Font("Dialog", Font.PLAIN, (int) UiScale.scaleSize(singleFileButton.getFont().getSize(), 12)));
			singleFileButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					resetSelection();
				}
			});
		} 
		return singleFileButton;
	}
	
	/**
	 * In directory mode, save passes the opened directory itself to processFile instead of a
	 * chosen output file, so subclasses can test isSelected() here to tell the two apart.
	 */
	public JRadioButton getDirectoryButton() {
		if(directoryButton == null) {
			directoryButton = new JRadioButton("Directory");
			directoryButton.setBounds(new Rectangle((int) (208 * UiScale.getScale()), (int) (22 * UiScale.getScale()), (int) (100 * UiScale.getScale()), (int) (26 * UiScale.getScale())));
			directoryButton.setFont(new Font("Dialog", Font.PLAIN, (int) UiScale.scaleSize(directoryButton.getFont().getSize(), 12)));
			directoryButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					resetSelection();
				}
			});
		} 
		return directoryButton;
	}
	
	/**
	 * Keeps lastDirectory, so the next chooser still opens where the previous file was. Dropping
	 * the path text and the selected file forces a fresh Open in the new mode before save will
	 * proceed.
	 */
	private void resetSelection() {
		this.getPathField().setText("");
		this.selectedFile = null;
	}
	
	public abstract String deriveOutputName(String inputPath);
	public abstract FileFilter getSaveFileFilter();
	/**
	 * Builds a new chooser on each call: directories only in directory mode, otherwise files. Open
	 * dialogs filter to PDFs and save dialogs use the subclass filter; a cancel returns null so
	 * callers stop.
	 */
	protected File chooseFile(boolean openFile) {
		JFileChooser fileChooser = new JFileChooser();
		
		if (getDirectoryButton().isSelected()) {
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		
		if (lastDirectory != null) {
			fileChooser.setCurrentDirectory(lastDirectory);
			// The prefill happens only after a file was opened, since openFile sets lastDirectory
			// and selectedFile together.
			if (!openFile && selectedFile != null) {
				// pre-populate file name for save-file dialog
				fileChooser.setSelectedFile(new File(this.deriveOutputName(selectedFile.getAbsolutePath())));
			}
		}
		if (openFile) {
			fileChooser.setFileFilter(new PdfFileFilter());
			if (fileChooser.showOpenDialog(SampleBasePanel.this) == JFileChooser.CANCEL_OPTION) {
				return null;
			}
		} else {
			fileChooser.setFileFilter(getSaveFileFilter());
			if (fileChooser.showSaveDialog(SampleBasePanel.this) == JFileChooser.CANCEL_OPTION) {
				return null;
			}
		}

		return fileChooser.getSelectedFile();
	}	
	
	/**
	 * Prompts in a modal option dialog with no parent and returns a one-element array holding the
	 * typed text, or null if the dialog is cancelled or closed.
	 */
	public String[] getPasswords() {
        // Specify the list of passwords to be used to access Encrypted PDF files.
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS)); 

        JLabel label = new JLabel("Enter password:");
        label.setAlignmentX(Component.LEFT_ALIGNMENT);

        JPasswordField jpf = new JPasswordField(10);
        jpf.setAlignmentX(Component.LEFT_ALIGNMENT);

        panel.add(label);
        panel.add(jpf);
            int option = JOptionPane.showOptionDialog(null, panel, null, 
                     JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, null, null); 
            // 0 is JOptionPane.OK_OPTION; Cancel and closing the window return other values.
            if(option == 0) // pressing OK button 
            { 
                char[] password = jpf.getPassword(); 
                String password1 = new String(password); 
                String[] passwords = new String[1];
                passwords[0] = password1;
                return passwords; 
            } 			
            
            return null;
	}


	private JButton getOpenButton() {
		if (openButton == null) {
			openButton = new JButton();
			openButton.setText("Open");
			openButton.setBounds(new Rectangle((int) (438 * UiScale.getScale()), (int) (50 * UiScale.getScale()), (int) (132 * UiScale.getScale()), (int) (26 * UiScale.getScale())));
			openButton.setFont(new Font("Dialog", Font.PLAIN, (int) UiScale.scaleSize(openButton.getFont().getSize(), 12)));
			openButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// A cancelled chooser leaves the current selection untouched.
					File file = chooseFile(true);
					if (file == null) {
						return;
					}
					openFile(file);
				}
			});
		}
		return openButton;
	}

	private JButton getSaveButton() {
		if (saveButton == null) {
			saveButton = new JButton();
			saveButton.setText(getSaveButtonText());
			saveButton.setBounds(new Rectangle((int) (38 * UiScale.getScale()), (int) (110 * UiScale.getScale()), (int) (132 * UiScale.getScale()), (int) (26 * UiScale.getScale())));
			saveButton.setFont(new Font("Dialog", Font.PLAIN, (int) UiScale.scaleSize(saveButton.getFont().getSize(), 12)));
			saveButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					SampleBasePanel.this.save();
				}
			});
		}
		return saveButton;
	}
	
	public abstract String getSaveButtonText();
	public abstract void processFile(File file);

	/**
	 * Process the opened file or directory; in single file mode an output file is chosen first
	 */
	public void save() {
		
		// A selection exists only after openFile has run, and resetSelection clears it on each
		// mode change.
		if (selectedFile == null) {
			JOptionPane.showMessageDialog(null, "No document or directory open");
			return;
		}

		// In single-file mode processFile receives the chosen output file, not the input; the
		// input stays available through getSelectedFile.
		if(this.getSingleFileButton().isSelected()) {
			File file = chooseFile(false);
			if (file != null) {
				// Declining the overwrite prompt aborts without processing, and a cancelled
				// chooser also does nothing.
				if (file.exists()) {
					int ret = JOptionPane.showConfirmDialog(this, "Overwrite " + file.getName() + "?" , "Overwrite" ,JOptionPane.YES_NO_OPTION);
					if (ret != JOptionPane.YES_OPTION)
						return;
				}
				processFile(file);
			}
		} else {			
			// In directory mode a path typed into the field can name a regular file, so it is
			// checked here before being passed on as the input directory.
			if(!selectedFile.isDirectory()) {
				JOptionPane.showMessageDialog(this,"Choose a valid directory");
			} else {
				processFile(selectedFile);
			}
		}
	}

	/**
	 * Expects a non-null file, because the path field is updated from it unconditionally below.
	 */
	public void openFile(File file) {
		if (file != null) {
			// The parent is kept so the next chooser starts there. For a bare relative name typed
			// in the field it is null, and chooseFile then skips both the start directory and the
			// save-name prefill.
			lastDirectory = file.getParentFile();
			selectedFile = file;
		}
		
		getPathField().setText(file.getAbsolutePath());
		// The subclass hook runs after the field already shows the new path.
		onFileOpened();			

	}
	
	public abstract void onFileOpened();
	
	/**
	 * Display the settings for processing
	 */
	public abstract void configureOptions();
	
	/**
	 * Delegates to the subclass's configureOptions; the Change Options button calls this method.
	 */
	public void changeOptions() {
		this.configureOptions();
	}
	
	/**
	 * Get the text field where the path of the last-opened file is displayed.
	 * This method also initializes the text field.
	 */
	protected JTextField getPathField() {
		// Created lazily; buildUi, resetSelection, openFile and keyTyped all reach the field
		// through this getter.
		if (pathField == null) {
			pathField = new JTextField();
			pathField.setBounds(new Rectangle((int) (108 * UiScale.getScale()), (int) (50 * UiScale.getScale()), (int) (301 * UiScale.getScale()), (int) (22 * UiScale.getScale())));
		}
		return pathField;
	}

	/**
	 * Change options button
	 */
	private JButton getOptionsButton() {
		if (optionsButton == null) {
			optionsButton = new JButton();
			optionsButton.setText("Change Options");
			optionsButton.setBounds(new Rectangle((int) (38 * UiScale.getScale()), (int) (83 * UiScale.getScale()), (int) (132 * UiScale.getScale()), (int) (26 * UiScale.getScale())));
			optionsButton.setFont(new Font("Dialog", Font.PLAIN, (int) UiScale.scaleSize(optionsButton.getFont().getSize(), 12)));
			optionsButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					 SampleBasePanel.this.changeOptions();
				}
			});
		}
		return optionsButton;
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
		// Enter opens the typed path without checking that it exists; save later checks only that
		// directory mode gets a directory.
		if (e.getKeyChar() == '\n') {
			openFile(new File(getPathField().getText()));
		}
	}
	/**
	 * View API button
	 */
	private JButton getViewApiButton() {
		if (viewApiButton == null) {
			viewApiButton = new JButton();
			viewApiButton.setFont(new Font("Dialog", Font.PLAIN, (int) UiScale.scaleSize(viewApiButton.getFont().getSize(), 12)));
			viewApiButton.setBounds(new Rectangle((int) (10 * UiScale.getScale()), (int) (55 * UiScale.getScale()), (int) (85 * UiScale.getScale()), (int) (20 * UiScale.getScale())));
			viewApiButton.setMargin(new Insets(2, 2, 2, 2));
			viewApiButton.setText("View API");
			viewApiButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					SampleBasePanel.this.openApiDocs();
				}
			});
		}
		return viewApiButton;
	}

	/**
	 * Document path label
	 */
	private JLabel getDocumentPathLabelComponent() {
		if(documentPathLabel  == null){
			documentPathLabel = new JLabel("JLabel");
			documentPathLabel.setBounds(new Rectangle((int) (15 * UiScale.getScale()), (int) (9 * UiScale.getScale()), (int) (650 * UiScale.getScale()), (int) (16 * UiScale.getScale())));
			documentPathLabel.setFont(new Font("Dialog", Font.PLAIN, (int) UiScale.scaleSize(documentPathLabel.getFont().getSize(), 12)));
		}
		return documentPathLabel;
	}
	
	/**
	 * Sample path label
	 */
	private JLabel getSamplePathLabelComponent() {
		if(samplePathLabel  == null){
			samplePathLabel = new JLabel("JLabel");
			samplePathLabel.setBounds(new Rectangle((int) (15 * UiScale.getScale()), (int) (30 * UiScale.getScale()), (int) (650 * UiScale.getScale()), (int) (16 * UiScale.getScale())));
			samplePathLabel.setFont(new Font("Dialog", Font.PLAIN, (int) UiScale.scaleSize(samplePathLabel.getFont().getSize(), 12)));
		}
		return samplePathLabel;
	}

	/**
	 * Matches mac anywhere in the lowercased os.name.
	 */
	private boolean isMacOs() {
		if(System.getProperty("os.name").toLowerCase().indexOf(MAC_OS_NAME) == -1)
			return false;
		return true;
	}
	
	private boolean isWindows() {
		// Matches only os.name values that start with windows.
		return System.getProperty("os.name").toLowerCase().startsWith(WINDOWS_OS_NAME);
	}
	
	/**
	 * Opens the local javadoc index with the platform handler: rundll32 on Windows, open on macOS,
	 * and otherwise the first browser found on the PATH. Any failure, including no browser being
	 * found, is shown as a message dialog.
	 */
	protected void openApiDocs() {
		try {
			File file = new File(JAVADOC_PATH);
			if (isWindows()) {
				Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + file.getAbsolutePath());
			} 
			else if (isMacOs()) {
				Runtime.getRuntime().exec(new String[] { "open", file.getAbsolutePath()});
			}
			else {
				// prioritized guess list of browsers for other systems
				String[] browsers = { "firefox", "opera", "konqueror",
						"epiphany", "mozilla", "netscape", "google-chrome" };
				String browser = null;

				// Each candidate is probed with which and waitFor, so the loop blocks until each
				// probe finishes; the first candidate with exit status 0 is used.
				for (int i = 0; i < browsers.length && browser == null; i++) {
					if (Runtime.getRuntime().exec(new String[] { "which", browsers[i] }).waitFor() == 0) {
						browser = browsers[i];
						break;
					}
				}
				
				if (browser == null) {
					throw (new Exception("Could not find web browser"));
				} 
				
				Runtime.getRuntime().exec(new String[] {
						browser, file.getAbsolutePath()});
			}
			
		} catch (Throwable t) {
			JOptionPane.showMessageDialog(this, t.getMessage());
		}
	}
	
	public JPanel getApiPanel() {
		// Built only when the constructor got null. It then holds both path labels, the View API
		// button and its trailing label at absolute scaled positions.
		if (apiPanel == null) {
			apiPanel = new JPanel();
			apiPanel.setLayout(null);
			apiPanel.setPreferredSize(new Dimension((int) (681 * UiScale.getScale()), (int) (150 * UiScale.getScale())));
			apiPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
	        JLabel label2 = new JLabel("to view the API.");
	        label2.setBounds(new Rectangle((int) (100 * UiScale.getScale()), (int) (57 * UiScale.getScale()), (int) (126 * UiScale.getScale()), (int) (16 * UiScale.getScale())));
	        label2.setFont(new Font("Dialog", Font.PLAIN, (int) UiScale.scaleSize(label2.getFont().getSize(), 12)));
			apiPanel.add( getDocumentPathLabelComponent(), null);
			apiPanel.add( label2, null);
			apiPanel.add(getViewApiButton(), null);
			apiPanel.add(getSamplePathLabelComponent(), null);
		}
		return apiPanel;
	}

	public JPanel getHeaderPanel() {
		if(headerPanel == null) {
			headerPanel = new JPanel();
			headerPanel.add(this.getTitleLabel());
			headerPanel.setPreferredSize(new Dimension((int) (700 * UiScale.getScale()), (int) (30 * UiScale.getScale())));
			// Caps the height at 30 scaled pixels so the vertical BoxLayout does not stretch the
			// header, while keeping the header's maximum width.
			headerPanel.setMaximumSize(new Dimension(headerPanel.getMaximumSize().width, (int) (30 * UiScale.getScale())));
			headerPanel.setBorder(new EtchedBorder());
		}
		return headerPanel;
	}
	
	public JLabel getTitleLabel() {
		if(titleLabel == null) {
			// The title comes from the subclass hook on first access, which happens during
			// construction.
			titleLabel = new JLabel(getTitle());
			titleLabel.setFont(new Font("dialog", Font.BOLD, (int) UiScale.scaleSize(titleLabel.getFont().getSize(), 14)));		
		}
		return titleLabel;
	}
	
	public abstract String getTitle();

	public abstract String getSucceededText(int succeeded);
	public abstract String getFailedText(int failed);
	
    /**
     * Shows batch results in a modal dialog whose OK button disposes it through this listener.
     */
    public class BatchResultListener implements ActionListener {
    	private String okCommand = "OK";
    	private BatchResultDialog resultDialog;

    	public void actionPerformed(ActionEvent arg0) {
    		// Compared by reference; the button's command is set to this same okCommand object, so
    		// a click from it matches.
    		if (arg0.getActionCommand() == okCommand) {
    			resultDialog.dispose();
    		}
    	}

    	/**
    	 * Expects the last element to be the success count and the rest to be file/error pairs.
    	 * Example: [a.pdf, e1, b.pdf, e2, 3] gives the succeeded text for 3, the failed text for
    	 * 2, and the lines a.pdf- e1 and b.pdf- e2.
    	 */
    	public void showResults(Vector<Object> results) {
    		resultDialog = new BatchResultDialog(null);
    		resultDialog.getOkButton().addActionListener(this);
    		resultDialog.getOkButton().setActionCommand(okCommand);

    		// Removes the count from the caller's vector, so the remaining size is twice the
    		// failure count.
    		int succeeded = parseCount(results.remove(results.size() - 1));
    		String message = "";
    		// Zero successes leave out the succeeded text entirely.
    		if (succeeded > 0) {
    			message += getSucceededText(succeeded);
    		}

    		if (results.size() > 0) {
    			message += getFailedText(results.size() / 2);
    			message += "\nFailed Documents:";
    		}

    		for (int i=0; i < results.size(); i++) {
    			String file = results.get(i).toString();
    			// ++i advances past the error, so each pass of the loop consumes one pair;
    			// String.valueOf turns a null error into the text null.
    			String error = String.valueOf(results.get(++i)); // errors and file names are in separate positions of the vector
    			message += "\n" + file + "- " + error;
    		}

    		resultDialog.getMessageArea().setText(message);
    		resultDialog.pack();
    		// A null argument centers the dialog on the screen, and setVisible blocks here because
    		// the dialog is modal.
    		resultDialog.setLocationRelativeTo(null);
    		resultDialog.setVisible(true);
    	}
    	/**
    	 * Numbers are truncated with intValue, and other objects are parsed as doubles, so "3.0"
    	 * gives 3; null or unparsable text gives 0.
    	 */
    	private int parseCount(Object obj) {
    		if(obj != null) {
    			if(obj instanceof Number) {
    				return ((Number)obj).intValue();
    			} else {
    				try {
    					return Double.valueOf(obj.toString()).intValue();
    				} catch(Exception e) { return 0; }
    			}

    		} else return 0;
    	}
    }

	/**
	 * Modal dialog with a read-only text area in a scroll pane and an OK button; callers fill the
	 * area and attach listeners before showing it.
	 */
	public class BatchResultDialog extends JDialog {
		private static final long serialVersionUID = 1L;
		private JPanel contentPanel = null;
		private JScrollPane scrollPane = null;
		private JTextArea messageArea = null;
		private JButton okButton = null;

		public BatchResultDialog(JFrame frame) {
			super(frame);

			layoutDialog();
		}

		public JButton getOkButton() {
			if (okButton == null) {
				okButton = new JButton("Ok");
				okButton.setName("ButtonOK");
			}

			return okButton;
		}

		public JTextArea getMessageArea() {
			if (messageArea == null) {
				messageArea = new JTextArea();
				messageArea.setEditable(false);
			}

			return messageArea;
		}

		private JPanel getContentPanel() {
			if (contentPanel == null) {
				contentPanel = new JPanel();
				contentPanel.add(getScrollPane());
				contentPanel.add(getOkButton());
			}

			return contentPanel;
		}

		private JScrollPane getScrollPane() {
			if (scrollPane == null) {
				scrollPane = new JScrollPane();
				scrollPane.setViewportView(getMessageArea());
			}

			return scrollPane;
		}

		private void layoutDialog() {
			this.setModal(true);
			// Makes OK the default button, so Enter triggers it and the listener closes the
			// dialog.
			this.getRootPane().setDefaultButton(getOkButton());
			this.setContentPane(getContentPanel());
			this.pack();
		}
	}
	
	/**
	 * Null until a file is opened, and null again after each mode change.
	 */
	public File getSelectedFile() {
		return selectedFile;
	}
	
	public File getLastDirectory() {
		return lastDirectory;
	}

}
