/*
 * A Swing panel that lets a user pick one PDF file or a directory, adjust optimization options and
 * write optimized copies through PDFOptimizer. The constructor builds a vertical stack of a title
 * header, an HTML help page loaded from the classpath, an information panel about the jar, API
 * docs and samples, and a sample-processing panel; it also installs default OptimizeOptions with a
 * three-entry image filter chain. The path text field is the shared state: Open and Enter write
 * it, the mode radio buttons clear it, and optimize reads it through getExistingFile. Optimization
 * runs on a new thread with a ProgressDialog. Directory runs end in a ResultsDialog that lists
 * successes and failures.
 */
package pdf.optimize;

import app.printing.UiScale;

import com.solvalio.optimizer.OptimizeOptions;
import com.solvalio.optimizer.PDFOptimizer;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PasswordDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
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
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.html.HTMLDocument;

/**
 * Implements KeyListener so the path field can react to Enter, and IPassword because optimizeFile
 * passes this panel to each PDFOptimizer it creates.
 */
public class OptimizerPanel extends JPanel implements KeyListener, IPassword {
	private JScrollPane helpScrollPane = null;
	private JEditorPane helpPane = null;
	private JPanel samplePanel = null;
	/**
	 * Set by showFile to the parent of the chosen path; chooseFile opens there and, only while it
	 * is set, may propose a save name.
	 */
	private File lastDirectory;
	private JButton openButton = null;
	private JButton optimizeButton = null;
	private JTextField pathField = null;
	private JButton changeOptionsButton = null;

	// Objects needed to do optimizations
	private PDFOptimizer optimizer;
	/**
	 * Created once in buildLayout; the same instance goes to the options dialog and to every
	 * optimizer.optimize call.
	 */
	private OptimizeOptions optimizerOptions;
	private JLabel jarLabel = null;
	private JLabel samplesLabel = null;
	private JButton apiButton = null;
	private JPanel apiPanel = null;
	private JPanel headerPanel = null;
	private JLabel titleLabel = null;
	
	/**
	 * The selected radio button chooses between single-file and directory mode in chooseFile and
	 * optimize.
	 */
	private JRadioButton singleFileButton = null;
	private JRadioButton directoryButton = null;
	
	/**
	 * Matched as a prefix of the lowercased os.name property in isWindows.
	 */
	private static final String OS_WINDOWS = "windows";
	/**
	 * Matched anywhere inside the lowercased os.name property in isMac.
	 */
	private static final String OS_MAC = "mac";
	private static final String JAR_NAME = "jPDFOptimizer.jar";
	/**
	 * Relative paths such as this one resolve against the process working directory.
	 */
	private static final String API_DOC_PATH = "javadoc/index.html";
	private static final String SAMPLES_DIR_NAME = "jPDFOptimizerSamples";

	/**
	 * This is the default constructor
	 */
	public OptimizerPanel() {
		// Passing null makes getApiPanel build its own default information panel.
		this(null);
	}

	/**
	 * Constructor using the given panel as the API panel
	 */
	public OptimizerPanel(JPanel apiPanel) {
		// Must be assigned before buildLayout, because getApiPanel only builds a default panel
		// while this field is null.
		this.apiPanel = apiPanel;
		buildLayout();
		
		// Default, nothing has been opened
		optimizer = null;
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void buildLayout() {

        // Children stack top to bottom, with a 3 by 3 rigid spacer between each pair.
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(getHeaderPanel(), null);
        add(Box.createRigidArea(new Dimension(3, 3)));
        add(getHelpScrollPane(), null);
        add(Box.createRigidArea(new Dimension(3, 3)));
        add(getApiPanel(), null);
        add(Box.createRigidArea(new Dimension(3, 3)));
        add(getSamplePanel(), null);
        
        // Load the typed path when Enter is pressed in the path field
        getPathField().addKeyListener(this);

        // Load the default html
		InputStream stream = getClass().getResourceAsStream("/jPDFOptimizer.html");
		// A missing help resource leaves the help pane empty and raises no error.
		if (stream != null) {
			try {
				// Load the html text
				getHelpPane().setContentType("text/html");
			    // The content type is set first so the editor kit is the HTML kit, which makes the
			    // document an HTMLDocument and keeps the casts below valid.
			    EditorKit kit = getHelpPane().getEditorKit();
			    Document doc = kit.createDefaultDocument();
                kit.read(stream, doc, 0);
                stream.close();
				getHelpPane().setDocument(doc);
                               					
				// Resize the fonts based on the scale
				Font defaultFont = new Font("Dialog", Font.PLAIN, new JLabel().getFont().getSize());
				// The body text takes its size from a fresh JLabel's default font, so the help
				// text matches normal label text.
				String fontrule = "body { font-family: " + defaultFont.getFamily() + "; " + "font-size: " + defaultFont.getSize() + "pt;}";
				((HTMLDocument)getHelpPane().getDocument()).getStyleSheet().addRule(fontrule);

				// The h3 size comes from UiScale.scaleSize applied to the label size and 20,
				// truncated to an int point size.
				defaultFont = new Font("Dialog", Font.PLAIN, (int)(UiScale.scaleSize(new JLabel().getFont().getSize(), 20)));
				fontrule = "h3 { font-family: " + defaultFont.getFamily() + "; " + "font-size: " + defaultFont.getSize() + "pt;}";
				((HTMLDocument)getHelpPane().getDocument()).getStyleSheet().addRule(fontrule);
				
				// remove the margin
				fontrule = "p { margin:0; padding:0;";
				((HTMLDocument)getHelpPane().getDocument()).getStyleSheet().addRule(fontrule);

			}
			catch (Throwable t) {
                // Any failure while reading or styling the HTML is only printed; the rest of the
                // panel is still built.
                t.printStackTrace();
			}
		}

        // Update the jar label
		File f = new File("lib/" + JAR_NAME);
		// The absolute path is resolved against the working directory whether or not the jar
		// exists there; the tooltip repeats it for labels too narrow to show it.
		getJarLabel().setText("jPDFOptimizer.jar is located at " + f.getAbsolutePath() + ".");
		getJarLabel().setToolTipText(f.getAbsolutePath());

        // Update the samples label
		f = new File(SAMPLES_DIR_NAME);
		getSamplesLabel().setText("Sample code is located at " + f.getAbsolutePath() + ".");
		getSamplesLabel().setToolTipText(f.getAbsolutePath());

		//Default options
        optimizerOptions = new OptimizeOptions();
        // These defaults apply to every run until the options dialog changes them.
        optimizerOptions.setDiscardAltImages(true);
        optimizerOptions.setRemoveThumbnails(true);
        optimizerOptions.setFlattenAnnots(true);
		optimizerOptions.setLinearize(true);
		
		//Default Image filters
		Vector v = new Vector<ImageSetting>();
		// The color and gray entries take identical arguments, while the black-and-white entry
		// differs and passes null as its last argument.
		ImageSetting colorFilter = new ImageSetting(ImageSetting.COLOR_MODE, new Integer(150), new Integer(0), new Integer(1), new Double(0.5));
		v.add(colorFilter);
		ImageSetting grayFilter = new ImageSetting(ImageSetting.GRAY_MODE, new Integer(150), new Integer(0), new Integer(1), new Double(0.5));
		v.add(grayFilter);
		ImageSetting bwFilter = new ImageSetting(ImageSetting.BW_MODE, new Integer(300), new Integer(0), new Integer(3), null);
		v.add(bwFilter);
		
		if (v.size() > 0){
			// All three settings are wrapped in one chain and set as the options' image filter.
			ImageFilterChain chain = new ImageFilterChain(v);
			optimizerOptions.setImageFilter(chain);
		}

    }

	/**
	 * This method initializes helpScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getHelpScrollPane() {
		if (helpScrollPane == null) {
			// Sizes are multiplied by the UI scale and truncated; for example, at scale 1.5 the
			// pane prefers 1021 by 450 pixels.
			helpScrollPane = new JScrollPane();
			// Sizes are given at a base scale and multiplied by UiScale.getScale().
			helpScrollPane.setPreferredSize(new Dimension((int)(681*UiScale.getScale()), (int)(300*UiScale.getScale())));
			helpScrollPane.setViewportView(getHelpPane());
		}
		return helpScrollPane;
	}

	/**
	 * This method initializes helpPane	
	 * 	
	 * @return javax.swing.JEditorPane	
	 */
	private JEditorPane getHelpPane() {
		if (helpPane == null) {
			// paint is overridden to turn on antialiasing and quality rendering before the HTML
			// text is drawn by super.paint.
			helpPane = new JEditorPane() {
				public void paint(Graphics g) {
					Graphics2D g2d = (Graphics2D)g;
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
					super.paint(g);
				}
			};
			// Read-only, so the help text cannot be edited by the user.
			helpPane.setEditable(false);
			helpPane.setBackground(Color.white);
		}
		return helpPane;
	}

	/**
	 * This method initializes samplePanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getSamplePanel() {
		if (samplePanel == null) {
			samplePanel = new JPanel();
			samplePanel.setLayout(new GridBagLayout());
			samplePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Sample Processing", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.PLAIN, (int)(UiScale.scaleSize(new JLabel().getFont().getSize(), 12))), Color.black));
			
			// Create the panel with buttons
			JPanel radioPanel = new JPanel();
			radioPanel.add(getSingleFileButton());
			radioPanel.add(getDirectoryButton());
			
			// Create descriptive labels
			JLabel l = new JLabel("File Name:");
			// The font size is computed once from the first label's default font and reused for
			// all four labels.
			int fontSize = (int)(UiScale.scaleSize(l.getFont().getSize(), 12));
			l.setFont(new Font("Dialog", Font.PLAIN, fontSize));
			JLabel l2 = new JLabel("Change options for optimization.");
			l2.setFont(new Font("Dialog", Font.PLAIN, fontSize));
			JLabel l3 = new JLabel("Watermark added in Demo Mode");
			l3.setFont(new Font("Dialog", Font.PLAIN, fontSize));
			l3.setForeground(new Color(200,0,0));
			JLabel l4 = new JLabel("Optimize and Save.");
			l4.setFont(new Font("Dialog", Font.PLAIN, fontSize));
			// The warning label sits at the left and the save hint at the right, with glue between
			// them, on the row beside the Optimize button.
			JPanel labelPanel = new JPanel();
			labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
			labelPanel.add(l3);
			labelPanel.add(Box.createHorizontalGlue());
			labelPanel.add(l4);
			
			// One constraints object is reused for every add, so each setting carries over until
			// changed. weightx is reset to 0 after the path field so only that column stretches,
			// and HORIZONTAL fill stays on for the buttons in column 2.
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = new Insets(1, 15, 1, 15);
			constraints.gridx = 1;
			constraints.gridy = 0;
			constraints.anchor = GridBagConstraints.LINE_START;
			samplePanel.add(radioPanel, constraints);
			constraints.gridx = 0;
			constraints.gridy = 1;
			samplePanel.add(l, constraints);
			constraints.gridx = 1;
			constraints.gridy = 1;
			constraints.weightx = 1;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			samplePanel.add(getPathField(), constraints);
			constraints.fill = GridBagConstraints.NONE;
			constraints.weightx = 0;
			constraints.gridx = 1;
			constraints.gridy = 2;
			constraints.anchor = GridBagConstraints.LINE_END;
			samplePanel.add(l2, constraints);
			constraints.gridx = 1;
			constraints.gridy = 3;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			samplePanel.add(labelPanel, constraints);
			constraints.gridx = 2;
			constraints.gridy = 1;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			samplePanel.add(getOpenButton(), constraints);
			constraints.gridy = 2;
			samplePanel.add(getChangeOptionsButton(), constraints);
			constraints.gridy = 3;
			// Only the last row gets a larger bottom inset, which spaces the Optimize button from
			// the border.
			constraints.insets = new Insets(1, 15, 15, 15);
			samplePanel.add(getOptimizeButton(), constraints);
			
			// Add the buttons to a button group
			ButtonGroup group = new ButtonGroup();
			group.add(getSingleFileButton());
			group.add(getDirectoryButton());
			// Default is single file
			getSingleFileButton().setSelected(true);
			
		}
		return samplePanel;
	}
	
	/**
	 * This method initializes singleFileButton	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getSingleFileButton() {
		if (singleFileButton == null) {
			singleFileButton = new JRadioButton("Single File");
			singleFileButton.setBounds(new Rectangle((int)(108*UiScale.getScale()), (int)(22*UiScale.getScale()), (int)(100*UiScale.getScale()), (int)(26*UiScale.getScale())));
			singleFileButton.setFont(new Font("Dialog", Font.PLAIN, (int)(UiScale.scaleSize(singleFileButton.getFont().getSize(), 12))));
			singleFileButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// Clicking a mode clears the path, so the user must choose a path that fits
					// the new mode.
					clearPath();
				}
			});
		}
		return singleFileButton;
	}
	
	/**
	 * This method initializes directoryButton	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getDirectoryButton() {
		if (directoryButton == null) {
			directoryButton = new JRadioButton("Directory");
			directoryButton.setBounds(new Rectangle((int)(208*UiScale.getScale()), (int)(22*UiScale.getScale()), (int)(100*UiScale.getScale()), (int)(26*UiScale.getScale())));
			directoryButton.setFont(new Font("Dialog", Font.PLAIN, (int)(UiScale.scaleSize(directoryButton.getFont().getSize(), 12))));
			directoryButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// Same as the single-file button: any path typed for the other mode is
					// discarded.
					clearPath();
				}
			});
		}
		return directoryButton;
	}
	
	/**
	 * Clears the path field
	 */
	private void clearPath(){
		this.getPathField().setText("");
	}
	
	/**
	 * Inserts "_opt" before the last dot in the whole path. For example, "/docs/a.pdf" becomes
	 * "/docs/a_opt.pdf", and a path with no dot just gets "_opt" appended. A dot in a folder name
	 * also counts, so "/my.dir/file" becomes "/my_opt.dir/file".
	 */
	private String toBackupName(String sourcePath){
		// Create the output name using the original file name
		int filetype = sourcePath.lastIndexOf(".");
		// If a file extension was not found, set filetype to the length of the entire file path 
		if (filetype == -1){
			filetype = sourcePath.length();
		}
		return sourcePath.substring(0, filetype) + "_opt" + sourcePath.substring(filetype, sourcePath.length());
	}
	
	/**
	 * Prompt user to choose a file
	 * 
	 * @param openingFile
	 * 
	 * @return file chosen, or null if cancelled.
	 */
	protected File chooseFile(boolean openingFile) {
		// A new chooser is built on each call, so its filter and mode always reflect the current
		// radio selection.
		JFileChooser fileChooser = new JFileChooser();
		// In directory mode only folders can be picked, for both opening and saving.
		if (getDirectoryButton().isSelected()){
			// If directory button is selected, choose directories only
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		if (lastDirectory != null) {
			fileChooser.setCurrentDirectory(lastDirectory);
			// Only when saving, and only if the current path exists, the chooser proposes the
			// current path's "_opt" name.
			if (openingFile == false && getExistingFile() != null) {
				fileChooser.setSelectedFile(new File(toBackupName(getPathText())));
			}
		}
		// The PDF filter is installed in both modes.
		fileChooser.setFileFilter(new PdfFileFilter());

		int retVal;

		if (openingFile) {
			retVal = fileChooser.showOpenDialog(this);
		} else {
			retVal = fileChooser.showSaveDialog(this);
		}

		// Only CANCEL_OPTION maps to null; any other return value yields the chooser's selected
		// file.
		if (retVal == JFileChooser.CANCEL_OPTION)
			return null;

		return fileChooser.getSelectedFile();
	}
	
	public String[] getPasswords() {
		// Shows PasswordDialog over the window holding this panel; the cast requires that window
		// to be a Frame.
		return PasswordDialog.showAndGetPassword (null, (Frame) SwingUtilities.windowForComponent(this));
	}

	/**
	 * This method initializes openButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getOpenButton() {
		if (openButton == null) {
			openButton = new JButton("Open");
			openButton.setBounds(new Rectangle((int)(538*UiScale.getScale()), (int)(50*UiScale.getScale()), (int)(132*UiScale.getScale()), (int)(26*UiScale.getScale())));
			openButton.setFont(new Font("Dialog", Font.PLAIN, (int)(UiScale.scaleSize(openButton.getFont().getSize(), 12))));
			openButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Cancelling the chooser leaves the path field unchanged.
					File f= chooseFile(true);
					if (f == null){
						return;
					}
					showFile(f);
				}
			});
		}
		return openButton;
	}
	
	/**
	 * This method initializes optimizeButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getOptimizeButton() {
		if (optimizeButton == null) {
			optimizeButton = new JButton("Optimize");
			optimizeButton.setBounds(new Rectangle((int)(538*UiScale.getScale()), (int)(105*UiScale.getScale()), (int)(132*UiScale.getScale()), (int)(26*UiScale.getScale())));
			optimizeButton.setFont(new Font("Dialog", Font.PLAIN, (int)(UiScale.scaleSize(optimizeButton.getFont().getSize(), 12))));
			optimizeButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					optimize();
				}
			});
		}
		return optimizeButton;
	}
	
	/**
	 * Optimize the document and save it.
	 * 
	 */
	public void optimize() {
		// Null means the typed path does not exist, so nothing is started.
		final File f = getExistingFile();
		if (f == null) {
			JOptionPane.showMessageDialog(null, "No document or directory open");
			return;
		}
		
		// Single-file mode asks for a destination here, on the event thread, before any work
		// begins.
		if (getSingleFileButton().isSelected()){
			final File saveAs = chooseFile(false);
			if (saveAs == null){
				return;
			}

			// Writing over the source is refused, since optimizeFile deletes its target on
			// failure.
			if (saveAs.equals(f)) {
				JOptionPane.showMessageDialog(null, "Cannot save to the original location.");
				return;
			}
	
			// Declining the overwrite prompt aborts before any thread is started.
			if (saveAs.exists()) {
				int res = JOptionPane.showConfirmDialog(this, "Overwrite " + saveAs.getName() + "?", "Overwrite", JOptionPane.YES_NO_OPTION);
				if (res != JOptionPane.YES_OPTION) {
					return;
				}
			}
			
			// Start a new thread for the optimization
			Thread t = new Thread() {
				// The work runs off the event thread so the progress dialog can repaint during
				// optimization.
				public void run() {
					ProgressDialog pd = ProgressDialog.create((Frame) SwingUtilities.windowForComponent(OptimizerPanel.this), "Optimize");
					
					try {
						// The stop label is hidden in single-file mode, since only the directory
						// loop checks isRunning.
						pd.getStopLabel().setVisible(false);
						pd.setVisible(true);
						// An explicit destination is passed, so optimizeFile skips its
						// default-name overwrite prompt.
						optimizeFile(f.getAbsolutePath(), saveAs, pd);
						pd.dispose();
						JOptionPane.showMessageDialog(null, "Document optimized and saved at:\n" + saveAs.getAbsolutePath());
					} catch (Throwable ex) {
						// By this point optimizeFile has already deleted the destination; the
						// dialog is closed before the error is shown.
						pd.dispose();
						JOptionPane.showMessageDialog(null, "Error saving file " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						ex.printStackTrace();
					}
				}
			};
			t.start();
			
		}else{
			// If user wants to optimize all docs in a directory		
			final File dir = f;
			// Make sure artifact is a valid directory
			if (!dir.isDirectory()){
				JOptionPane.showMessageDialog(this, "Choose a valid directory");
				return;
			}
			// Get the files in the directory
			final File[] files = dir.listFiles();
			
			// Spawn a new thread 
			Thread t = new Thread() {
				public void run() {
					ProgressDialog pd = ProgressDialog.create((Frame) SwingUtilities.windowForComponent(OptimizerPanel.this), "Optimize");
					// Each failure adds two entries to messages, the path and then its error text.
					// The success count is appended last, which is the layout showResults reads.
					int successfulSaves = 0;
					int failedSaves = 0;
					// Vector of strings; includes failedSave file name with error messages 
					Vector messages = new Vector();
				
					pd.setVisible(true);
					
					for (int i = 0; i < files.length; i++){
						// Stop if the user hits 'Cancel'
						if (pd.isRunning() == false){
							break;
						}
						// Get the current file's name and path
						String fileName = files[i].getAbsolutePath();
						// Perform optimizations only on PDF files
						if (fileName.toLowerCase().endsWith(".pdf")){
							try{
								pd.setMessage("Optimize: " + files[i].getName());
								pd.updateStatus("");
								// A null destination makes optimizeFile use the "_opt" name, which
								// may show an overwrite prompt.
								optimizeFile(fileName, null, pd);
								successfulSaves++;
								
							}catch (Throwable t){
								t.printStackTrace();
								messages.add(fileName);
								String errMssg = t.getMessage();
								// If the error message is empty, set it to "null"
								if (errMssg == null){
									errMssg = "null";
								}
								messages.add(errMssg);
								failedSaves++;
								
							}
						}
					}
					pd.dispose();
					// Results are shown only when at least one PDF was attempted, so cancelling
					// before the first one shows nothing.
					messages.add(new Integer(successfulSaves));
					if ((successfulSaves + failedSaves) > 0){
						ResultsNotifier notifier = new ResultsNotifier();
						notifier.showResults(messages);
					}
				}
			};
			t.start();
		}		
	}
	
	/**
	 * A new PDFOptimizer is built for every file, with this panel as its password source, and is
	 * kept in the optimizer field. Its status events are forwarded to the progress dialog. On any
	 * Throwable the destination file is deleted and the error is rethrown to the caller.
	 */
	private void optimizeFile(String fileName, File saveAs, final ProgressDialog pd) throws Throwable{
		try {
			optimizer = new PDFOptimizer(fileName, this);
			optimizer.addStatusListener(new java.beans.PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					pd.updateStatus((evt.getNewValue().toString()));
				}
			});
	
			if (saveAs == null) {
				// If there's no file to save, create the default one: original filename + _opt
				saveAs = new File(toBackupName(fileName));
				if (saveAs != null && saveAs.exists()) {
					int res = JOptionPane.showConfirmDialog(this, "Overwrite " + saveAs.getName() + "?", "Overwrite", JOptionPane.YES_NO_OPTION);
					if (res != JOptionPane.YES_OPTION) {
						// Declining returns normally without writing, so callers see no exception.
						return;
					}
				}
			}
			
	        // The shared options are applied and the result is written to the absolute destination
	        // path.
	        optimizer.optimize(optimizerOptions, saveAs.getAbsolutePath()); 
			
		} catch (Throwable t) {
			// Whatever exists at the destination is removed before rethrowing, so a failed run
			// leaves no file at that path.
			if (saveAs != null) {
				saveAs.delete();
			}
			throw t;
		}
	}
	
	/**
	 * Opens specified document.
	 * 
	 * @param file document to open.
	 */
	public void showFile(File file) {

		// The parent directory is remembered for the next chooser; the path is not checked for
		// existence until optimize runs.
		if (file != null)
			lastDirectory = file.getParentFile();
		
		getPathField().setText(file.getAbsolutePath());
	}
	
	public void openOptionsDialog() {
		// A new controller is built on each call but always wraps the same shared options object.
		OptimizeDialogController controller = new OptimizeDialogController(optimizerOptions);
		controller.showDialog ((Frame) SwingUtilities.windowForComponent(this));
	}

	/**
	 * This method initializes pathField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getPathField() {
		if (pathField == null) {
			pathField = new JTextField();
			pathField.setBounds(new Rectangle((int)(108*UiScale.getScale()), (int)(50*UiScale.getScale()), (int)(401*UiScale.getScale()), (int)(22*UiScale.getScale())));
		}
		return pathField;
	}

	/**
	 * This method initializes changeOptionsButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getChangeOptionsButton() {
		if (changeOptionsButton == null) {
			changeOptionsButton = new JButton("Change Options");
			changeOptionsButton.setBounds(new Rectangle((int)(538*UiScale.getScale()), (int)(78*UiScale.getScale()), (int)(132*UiScale.getScale()), (int)(26*UiScale.getScale())));
			changeOptionsButton.setFont(new Font("Dialog", Font.PLAIN, (int)(UiScale.scaleSize(changeOptionsButton.getFont().getSize(), 12))));
			changeOptionsButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					openOptionsDialog();
				}
			});
		}
		return changeOptionsButton;
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {			
	}

	public void keyTyped(KeyEvent e) {
		// Enter arrives here as '\n', and the typed text is taken as the path as is.
		if (e.getKeyChar() == '\n'){
			showFile(new File(getPathField().getText()));
		}
	}
		
	/**
	 * This method initializes apiButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getApiButton() {
		if (apiButton == null) {
			apiButton = new JButton();
			apiButton.setText("View API");
			apiButton.setFont(new Font("Dialog", Font.PLAIN, (int)(UiScale.scaleSize(apiButton.getFont().getSize(), 12))));
			// The information panel uses no layout manager, so these bounds position the button
			// directly.
			apiButton.setBounds(new Rectangle((int)(10*UiScale.getScale()), (int)(55*UiScale.getScale()), (int)(85*UiScale.getScale()), (int)(20*UiScale.getScale())));
			apiButton.setMargin(new Insets(2, 2, 2, 2));
			apiButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					openApiDocs();
				}
			});
		}
		return apiButton;
	}

	/**
	 * This method initializes jarLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getJarLabel() {
		if (jarLabel == null) {
			jarLabel = new JLabel("JLabel");
			jarLabel.setBounds(new Rectangle((int)(15*UiScale.getScale()), (int)(9*UiScale.getScale()), (int)(650*UiScale.getScale()), (int)(16*UiScale.getScale())));
			jarLabel.setFont(new Font("Dialog", Font.PLAIN, (int)(UiScale.scaleSize(jarLabel.getFont().getSize(), 12))));
		}
		return jarLabel;
	}
	
	/**
	 * This method initializes samplesLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getSamplesLabel() {
		if (samplesLabel == null) {
			samplesLabel = new JLabel("JLabel");
			samplesLabel.setBounds(new Rectangle((int)(15*UiScale.getScale()), (int)(30*UiScale.getScale()), (int)(650*UiScale.getScale()), (int)(16*UiScale.getScale())));
			samplesLabel.setFont(new Font("Dialog", Font.PLAIN, (int)(UiScale.scaleSize(samplesLabel.getFont().getSize(), 12))));
		}
		return samplesLabel;
	}

	private boolean isMac() {
		String operSys = System.getProperty("os.name").toLowerCase();
		// True when "mac" appears anywhere in the operating system name.
		if (operSys.indexOf(OS_MAC) == -1) 
			return false;
		else 
			return true;				
	}
	private boolean isWindows() {
		String operSys = System.getProperty("os.name").toLowerCase();
		// True only when the operating system name starts with "windows".
		return operSys.startsWith(OS_WINDOWS);				
	}
	
	/**
	 * Windows and Mac open the relative javadoc path through a system handler. Other systems probe
	 * the listed browsers with "which" and launch the first one that exits with 0. Any failure,
	 * including no browser found, is reported through a message dialog.
	 */
	protected void openApiDocs() {
		try {
			File docFile = new File(API_DOC_PATH);
			
			if(isWindows()) {
				Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + docFile.getAbsolutePath());				
			}
			else if(isMac()) {
				Runtime.getRuntime().exec(new String[] {"open", docFile.getAbsolutePath()});				
			}
			else {
				// Determine a browser to launch
				String[] browsers = {"firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape"};
				String browser = null;
				for (int i=0; i<browsers.length && browser == null; i++) {
					// waitFor blocks until each "which" check ends, and the loop stops at the
					// first match in list order.
					if (Runtime.getRuntime().exec(new String[] {"which", browsers[i]}).waitFor() == 0) {
						browser = browsers[i];
					}
				}
				
				if (browser == null) {
					throw new Exception("Could not find web browser");
				}
					  
				// Launch browser
				Runtime.getRuntime().exec(new String[] {browser, docFile.getAbsolutePath()});
			}
		}catch(Throwable t){
			// Print error message if the API cannot be opened 
			JOptionPane.showMessageDialog(this, t.getMessage());
		}
	}
	
	/**
	 * This method initializes apiPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	public JPanel getApiPanel() {
		if (apiPanel == null) {
			apiPanel = new JPanel();
			// A null layout means every child keeps the bounds set in its getter.
			apiPanel.setLayout(null);
			apiPanel.setPreferredSize(new Dimension((int)(681*UiScale.getScale()), (int)(150*UiScale.getScale())));
			apiPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			JLabel label = new JLabel();
			label.setBounds(new Rectangle((int)(100*UiScale.getScale()), (int)(57*UiScale.getScale()), (int)(126*UiScale.getScale()), (int)(16*UiScale.getScale())));
            label.setText("to view the API.");
			label.setFont(new Font("Dialog", Font.PLAIN, (int)(UiScale.scaleSize(label.getFont().getSize(), 12))));
			apiPanel.add(getJarLabel(), null);
			apiPanel.add(label, null);
			apiPanel.add(getApiButton(), null);
			apiPanel.add(getSamplesLabel(), null);
		}
		return apiPanel;
	}
	/**
	 * This method initializes headerPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	public JPanel getHeaderPanel() {
		if (headerPanel == null) {
			headerPanel = new JPanel();
			headerPanel.add(getTitleLabel());
			headerPanel.setPreferredSize(new Dimension((int)(700*UiScale.getScale()), (int)(30*UiScale.getScale())));
			// The maximum height is capped at 30 times the scale so the vertical BoxLayout does
			// not stretch the header; the maximum width is kept.
			headerPanel.setMaximumSize(new Dimension(headerPanel.getMaximumSize().width, (int)(30*UiScale.getScale())));
			headerPanel.setBorder(new EtchedBorder());
		}
		return headerPanel;
	}
	/**
	 * This method initializes titleLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	public JLabel getTitleLabel() {
		if (titleLabel == null) {
			titleLabel = new JLabel();
			// The title text comes from PDFOptimizer.getTitle.
			titleLabel.setText(PDFOptimizer.getTitle());
			titleLabel.setFont(new Font("dialog", Font.BOLD, (int)UiScale.scaleSize(titleLabel.getFont().getSize(), 14)));
		}
		return titleLabel;
	}
	
	/**
	 * Get the path in the path field text box.
	 */
	private String getPathText() {
		return getPathField().getText();
	}
	/**
	 * Get a file based off the path text field.
	 * 
	 * @return a valid file object; otherwise null
	 */
	private File getExistingFile() {
		// Returns null for any path that does not exist; callers treat null as "nothing open".
		File f = new File(getPathText());
		if (!f.exists()) {
			return null;
		}

		return f;
	}
	
	/**
	 * Listens to the results dialog's OK button. The == test on the command works because
	 * setActionCommand is given this same String instance.
	 */
	public class ResultsNotifier implements ActionListener{
		private String commandOk = "OK";
		private ResultsDialog rd;
		
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand() == commandOk){
				rd.dispose();
			}
		}
		
		/**
		 * Displays a Dialog showing the number of documents opitmized, failed, and a list of the docs that
		 * failed followed by its error message.
		 * @param results
		 */
		protected void showResults(Vector results){
			// A new dialog with no owner is built for each results display.
			rd = new ResultsDialog(null);
			rd.getOkButton().addActionListener(this);
			rd.getOkButton().setActionCommand(commandOk);
			
			// Last element of the vector results is the number of successful saves
			int successfulSaves = toCount(results.remove(results.size() - 1));
			
			String text = "";
			if (successfulSaves > 0)
				text += "There were " + successfulSaves + " file(s) optimized successfully and saved in " + getExistingFile().getName() + ".  ";
			if (results.size() > 0) {
				// Each failure added two entries, so for example 6 entries mean 3 failed files.
				text += (results.size() / 2) + " file(s) failed to optimize";
				text += "\nFailed Documents:";
			}
			
			// Display the names of the failed files and their error messages
			for (int i = 0; i < results.size(); i++) {
				String fileName = results.get(i).toString();
				// i advances twice per iteration: at i=0 the name is read and i becomes 1 for the
				// message, then the loop moves on to 2.
				i++;
				String errorMessage = results.get(i).toString();	
				text += "\n" + fileName + "- " + errorMessage;
			}
			
			rd.getTextArea().setText(text);
			rd.pack();
			rd.setLocationRelativeTo(null);
			rd.setVisible(true);
		}
		
		/**
		 * Convert object to count
		 * @param obj
		 * @return
		 */
		private int toCount(Object obj){
			// Numbers are truncated to int, other values are parsed as a double, so "4.0" gives 4,
			// and null or unparseable input gives 0.
			if(obj == null)
				return 0;
			if(obj instanceof Number)
				return ((Number)obj).intValue();
			try{
				return Double.valueOf(obj.toString()).intValue();
			}catch (Exception e){
				return 0;
			}
		}
	}
		
	/**
	 * Lays out a read-only text area in a scroll pane with an OK button, the button that
	 * ResultsNotifier listens to.
	 */
	public class ResultsDialog extends JDialog {
		private JPanel contentPanel = null;
		private JScrollPane textScroll = null;
		private JTextArea textArea = null;
		private JButton okButton = null;
		
		/**
		 * Constructor
		 * 
		 * @param owner
		 */
		public ResultsDialog(JFrame owner) {
			super(owner);
			initialize();
		}
		
		/**
		 * This method initializes okButton  
		 * 
		 * @return javax.swing.JButton 
		 */
		public JButton getOkButton() {
			if (okButton == null) {
				okButton = new JButton();
				okButton.setName("ButtonOK");
				okButton.setText("Ok");
			}
			return okButton;
		}
		/**
		 * This method initializes textArea  
		 * 
		 * @return javax.swing.JTextArea 
		 */
		public JTextArea getTextArea() {
			if (textArea == null) {
				textArea = new JTextArea();
				textArea.setEditable(false);
				
			}
			return textArea;
		}
		
		/**
		 * This method initializes contentPanel  
		 * 
		 * @return javax.swing.JPanel
		 */
		private JPanel getContentPanel() {
			if (contentPanel == null) {
				contentPanel = new JPanel();
				contentPanel.add(getTextScroll());
				contentPanel.add(getOkButton());
			}
			return contentPanel;
		}
		
		/**
		 * This method initializes textScroll  
		 * 
		 * @return javax.swing.JScrollPane 
		 */
		private JScrollPane getTextScroll() {
			if (textScroll == null) {
				textScroll = new JScrollPane();
				textScroll.setViewportView(getTextArea());
			}
			return textScroll;
		}
		
		/**
		 * Handles all the layout.
		 */
		private void initialize() {
			// Because the dialog is modal, setVisible(true) in showResults blocks its caller until
			// OK disposes it.
			this.setModal(true);
			
			// As the default button, OK also responds to Enter.
			this.getRootPane().setDefaultButton(getOkButton());
			
			this.setContentPane(getContentPanel());
			// This pack runs before any text is set; showResults packs again after filling the
			// text area so the dialog fits it.
			pack();
		}
		
	}
}
