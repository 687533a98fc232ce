/*
 * Builds a Swing demo panel that converts Word, Excel and PowerPoint files to PDF and prints Word
 * and Excel files, one file or one folder at a time. Clicks on the buttons call chooseFile,
 * printFiles or convertFiles, which read the shared source and output fields and the two
 * radio-button groups. Conversions run on a new background thread and are routed by file extension
 * through convertDocument to the matching document class. Static setup runs once per class load:
 * it builds the font substitution map, registers a user fonts folder and lists candidate fallback
 * font paths. The createXxxOptions methods search those paths in order.
 */
package selroria;

import app.printing.UiScale;

import com.solvalio.office.ExcelConvertOptions;
import com.solvalio.office.ExcelDocument;
import com.solvalio.office.OfficeException;
import com.solvalio.office.PowerPointConvertOptions;
import com.solvalio.office.PowerPointDocument;
import com.solvalio.office.WordConvertOptions;
import com.solvalio.office.WordDocument;
import com.solvalio.pdf.PDFException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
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
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.html.HTMLDocument;

/**
 * Child components are created lazily by the getXxx methods and cached in the fields below, so
 * each getter returns the same instance on every call. The layout code and the action handlers
 * both rely on this when they read fields and buttons.
 */
public class SampleConverterPanel extends javax.swing.JPanel {

    private JScrollPane scrollPane = null;
    private JEditorPane htmlPane = null;
    private JPanel apiPanel = null;
    private JLabel jarLabel = null;
    private JButton apiButton = null;
    private JLabel sampleLabel = null;
    private JPanel samplePanel = null;
    private JLabel sourceLabel = null;
    private JLabel outputLabel = null;
    private JButton convertButton = null;
    private JTextField sourceField = null;
    private JTextField outputField = null;
    private JButton docBrowseButton = null;
    private JButton pdfBrowseButton = null;
    private JButton printButton = null;

    /**
     * Matched against the lower-cased os.name property: isWindowsOs requires the name to start
     * with this string, while isMacOs accepts it anywhere in the name.
     */
    private static final String windowsOsName = "windows";
    private static final String macOsName = "mac";

    /**
     * These three paths are relative to the process working directory, not to the classpath, so
     * the labels and the API link depend on where the application is launched from.
     */
    private static final String jarFileName = "jofficeconvert.jar";
    private static final String samplesDirName = "officeSamples";
    private static final String apiDocPath = "javadoc/index.html";

    /**
     * Remembers the parent folder of the last file chosen, so the next chooser opens there. It
     * stays null until the first selection.
     */
    private File lastDirectory;
    private JPanel headerPanel = null;
    private JLabel versionLabel = null;
    private JRadioButton singleFileButton;
    private JRadioButton directoryButton;
    private JRadioButton embedFontsButton;
    private JRadioButton noEmbedButton;
    
    /**
     * Maps a document font family name to the family used in its place. convertFiles copies every
     * entry into the Word options before each conversion.
     */
    private static final Map<String, String> FONT_SUBSTITUTES = new HashMap<String, String>();
    static {
        FONT_SUBSTITUTES.put("Arial", "Arimo");
        FONT_SUBSTITUTES.put("Cambria", "Caladea");
        FONT_SUBSTITUTES.put("Calibri", "Carlito");
        FONT_SUBSTITUTES.put("Courier New", "Cousine");
        FONT_SUBSTITUTES.put("Times New Roman", "Tinos");
        FONT_SUBSTITUTES.put("Georgia", "Gelasio");
        FONT_SUBSTITUTES.put("Symbol", "Symbol Neu");
        
        // Static initializers run in source order, so this call runs before fallbackFontPaths
        // further down is assigned. It uses only resourcePath, which has no static state of its
        // own.
        registerUserFonts();
    }
    
    /**
     * Looks up the /fonts classpath resource, turns it into a file-system path and registers it
     * with WordDocument only when that path is an existing directory. Each outcome is logged to
     * standard output and nothing is thrown, so a missing folder only changes the log text.
     */
    public static void registerUserFonts() {
        String fontsPath = resourcePath("/fonts");
        if (fontsPath != null) {
            if (new File(fontsPath).isDirectory()) {
                System.out.println("Setting user fonts folder: " + fontsPath);
                WordDocument.setUserFontDirectories(Collections.singletonList(fontsPath));
            } else {
                System.out.println("Couldn't set user fonts folder, path is not a directory: " + fontsPath);
            }
        } else {
            System.out.println("/fonts resource not found");
        }
    }

    /*
     * A non-null apiPanel is shown instead of the default API panel.
     */
    public SampleConverterPanel() {
        // Passing null makes getApiPanel build its default panel with the jar label, sample label
        // and API button.
        this(null);
    }
    
    /**
     * The panel must be stored before initLayout runs, because initLayout calls getApiPanel and
     * that only builds the default panel when this field is null.
     */
    public SampleConverterPanel(JPanel apiPanel) {
        this.apiPanel = apiPanel;
        initLayout();
    }

    /*
     * This displays the API panel and sets up the format for this panel.
     */
    private void initLayout() {
        // The vertical BoxLayout stacks header, help text, API panel and sample panel top to
        // bottom, with 5x5 rigid areas as spacers between them.
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        this.add(getHeaderPanel(), null);
        this.add(Box.createRigidArea(new Dimension(5, 5)));
        this.add(this.getScrollPane(), null);
        this.add(Box.createRigidArea(new Dimension(5, 5)));
        this.add(getApiPanel(), null);
        this.add(Box.createRigidArea(new Dimension(5, 5)));
        this.add(this.getSamplePanel(), null);

        // The jar is looked up under lib/ in the working directory. The label gets the canonical
        // path on success and a short notice otherwise, while the tooltip is set only when the
        // file exists.
        File jFile = new File("lib/" + jarFileName);
        if (jFile.exists()) {
            getJarLabel().setText(jarFileName + " is located at " + toCanonicalPath(jFile) + '.');
            getJarLabel().setToolTipText(toCanonicalPath(jFile));
        } else {
            getJarLabel().setText("Missing jar file.");
        }

        // When the samples folder is missing, the sample label keeps its initial placeholder text.
        File sampleDir = new File(samplesDirName);
        if (sampleDir.exists()) {
            getSampleLabel().setText("Sample code is located at " + toCanonicalPath(sampleDir) + '.');
            getSampleLabel().setToolTipText(toCanonicalPath(sampleDir));
        }

        // The help text is read from a classpath resource. A missing resource leaves the editor
        // pane empty, and any exception while reading is only printed, so layout never fails here.
        InputStream in = getClass().getResourceAsStream("/jOfficeConvert.html");
        if (in != null) {
            try {
                getHtmlPane().setContentType("text/html");
                EditorKit kit = getHtmlPane().getEditorKit();
                Document doc = kit.createDefaultDocument();
                // The document is filled through the editor kit before setDocument, so the pane
                // only ever shows the complete document. The stream is closed here only on
                // success.
                kit.read(in, doc, 0);
                in.close();

                getHtmlPane().setDocument(doc);

                // The point size is taken from a freshly created JLabel, so the HTML body text
                // follows the current look and feel's label size. The rules are added after
                // setDocument, because the style sheet belongs to the document now held by the
                // pane.
                Font setFont = new Font("Dialog", Font.PLAIN, new JLabel().getFont().getSize());
                String bodyRule = "body { font-family: " + setFont.getFamily() + "; " + "font-size: "
                        + setFont.getSize() + "pt;}";

                ((HTMLDocument) getHtmlPane().getDocument()).getStyleSheet().addRule(bodyRule);

                // Reuses bodyRule for the heading rule. Its point size comes from
                // UiScale.scaleSize applied to the base label size.
                bodyRule = "h3 { font-family: " + setFont.getFamily() + "; " + "font-size: "
                        + (int) UiScale.scaleSize(setFont.getSize(), 20) + "pt;}";

                ((HTMLDocument) getHtmlPane().getDocument()).getStyleSheet().addRule(bodyRule);

                ((HTMLDocument) getHtmlPane().getDocument()).getStyleSheet().addRule("p { margin:0; padding:0;");

            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * This method initializes headerPanel	
     * 	
     * @return javax.swing.JPanel	
     */
    public JPanel getHeaderPanel() {
        // The preferred width is 700 and the height 30, both multiplied by UiScale.getScale(); at
        // scale 1.5 that gives 1050 by 45. The maximum height is capped at the same value so the
        // BoxLayout does not stretch the header vertically.
        if (headerPanel == null) {
            headerPanel = new JPanel();
            headerPanel.add(getVersionLabel());
            headerPanel.setPreferredSize(new Dimension((int) (700 * UiScale.getScale()), (int) (30 * UiScale.getScale())));
            headerPanel.setMaximumSize(new Dimension(headerPanel.getMaximumSize().width, (int) (30 * UiScale.getScale())));
            headerPanel.setBorder(new EtchedBorder());
        }
        return headerPanel;
    }

    /**
     * This method initializes versionLabel	
     * 	
     * @return javax.swing.JLabel	
     */
    public JLabel getVersionLabel() {
        // Shows the version string reported by WordDocument in a bold dialog font sized through
        // UiScale.scaleSize.
        if (versionLabel == null) {
            versionLabel = new JLabel();
            versionLabel.setText(WordDocument.getVersion());
            versionLabel.setFont(new Font("dialog", Font.BOLD, 
                    (int) UiScale.scaleSize(versionLabel.getFont().getSize(), 14)));
        }
        return versionLabel;
    }

    private JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane();
            scrollPane.setViewportView(getHtmlPane());
            // setLocation has no lasting effect here, because the parent's BoxLayout positions the
            // scroll pane. Only the preferred size of 700 by 220, scaled, shapes it.
            scrollPane.setLocation(20, 20);
            scrollPane.setPreferredSize(new Dimension((int) (700 * UiScale.getScale()), (int) (220 * UiScale.getScale())));
        }
        return scrollPane;
    }

    private JEditorPane getHtmlPane() {
        if (htmlPane == null) {
            htmlPane = new JEditorPane();
            // Read-only, so the help text can be scrolled and selected but not edited.
            htmlPane.setEditable(false);
            htmlPane.setBackground(Color.white);
        }

        return htmlPane;
    }

    /*
     * This panel displays the jar location and a button to view the API.
     */
    public JPanel getApiPanel() {
        // Built only when the constructor received no panel. A caller-supplied panel is returned
        // as-is and never gets the jar label, sample label or API button, although initLayout
        // still sets the text of those labels.
        if (apiPanel == null) {
            apiPanel = new JPanel();
            JLabel jLabel1 = new JLabel();

            // A null layout means every child must have explicit bounds. The coordinates below are
            // design pixels multiplied by UiScale.getScale(), so the whole panel scales together.
            apiPanel.setLayout(null);
            apiPanel.setPreferredSize(new Dimension((int) (700 * UiScale.getScale()), (int) (90 * UiScale.getScale())));
            apiPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

            // Placed just to the right of the API button (x 10, width 85), so the button and this
            // label read as one sentence.
            jLabel1.setBounds((int) (100 * UiScale.getScale()), (int) (57 * UiScale.getScale()), (int) (126 * UiScale.getScale()), (int) (16 * UiScale.getScale()));
            jLabel1.setText("to view the API.");
            jLabel1.setFont(new Font("Dialog", Font.PLAIN, (int) UiScale.scaleSize(jLabel1.getFont().getSize(), 12)));

            apiPanel.add(getJarLabel(), null);
            apiPanel.add(jLabel1, null);
            apiPanel.add(getApiButton(), null);
            apiPanel.add(getSampleLabel(), null);
        }

        return apiPanel;
    }

    /**
     * Lays out the processing controls with absolute positions: mode radios on the top row, source
     * at y 60, output and font options at y 100, and the convert button at y 140, all scaled.
     */
    private JPanel getSamplePanel() {
        if (samplePanel == null) {
            samplePanel = new JPanel();
            // With a null layout, any new control added here needs its own setBounds or it will
            // not appear.
            samplePanel.setLayout(null);
            samplePanel.setBorder(BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Sample Processing", TitledBorder.DEFAULT_JUSTIFICATION,
                    TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.PLAIN,
                            (int) UiScale.scaleSize(new JLabel().getFont().getSize(), 12)), Color.black));

            samplePanel.setPreferredSize(new Dimension((int) (700 * UiScale.getScale()), (int) (200 * UiScale.getScale())));

            sourceLabel = new JLabel();
            sourceLabel.setBounds(new Rectangle((int) (20 * UiScale.getScale()), (int) (60 * UiScale.getScale()), (int) (75 * UiScale.getScale()), 21));
            sourceLabel.setFont(new Font("Dialog", Font.PLAIN, (int) UiScale.scaleSize(sourceLabel.getFont().getSize(), 12)));
            sourceLabel.setText("Source File:");

            outputLabel = new JLabel();
            outputLabel.setBounds(new Rectangle((int) (20 * UiScale.getScale()), (int) (100 * UiScale.getScale()), (int) (75 * UiScale.getScale()), 21));
            outputLabel.setFont(new Font("Dialog", Font.PLAIN, (int) UiScale.scaleSize(outputLabel.getFont().getSize(), 12)));
            outputLabel.setText("Output File:");

            // Each getter creates its component on first use, so these calls also build the
            // controls that the ButtonGroups and handlers below refer to.
            samplePanel.add(getSingleFileButton(), null);
            samplePanel.add(getDirectoryButton(), null);
            samplePanel.add(sourceLabel, null);
            samplePanel.add(getSourceField(), null);
            samplePanel.add(getDocBrowseButton(), null);
            samplePanel.add(this.getPrintButton());
            samplePanel.add(outputLabel, null);
            samplePanel.add(getOutputField(), null);
            samplePanel.add(getPdfBrowseButton(), null);
            samplePanel.add(getConvertButton(), null);
            samplePanel.add(getEmbedFontsButton(), null);
            samplePanel.add(getNoEmbedButton(), null);

            // The group makes Single File and Directory mutually exclusive. Every handler tests
            // getSingleFileButton().isSelected() to pick file or folder behaviour.
            ButtonGroup conversionButtons = new ButtonGroup();
            conversionButtons.add(getSingleFileButton());
            conversionButtons.add(getDirectoryButton());
            // Single-file mode is the initial state. setSelected does not fire the action
            // listeners, so the fields are not cleared here.
            getSingleFileButton().setSelected(true);
            
            ButtonGroup embedFontsButtons = new ButtonGroup();
            embedFontsButtons.add(getEmbedFontsButton());
            embedFontsButtons.add(getNoEmbedButton());
            // Embedding is on by default. convertFiles reads this button's state into
            // WordConvertOptions.setEmbedFonts for each conversion.
            getEmbedFontsButton().setSelected(true);
        }

        return samplePanel;

    }

    /**
     * "JLabel" is placeholder text that initLayout replaces with the jar location or a missing-jar
     * notice.
     */
    private JLabel getJarLabel() {
        if (jarLabel == null) {
            jarLabel = new JLabel();
            jarLabel.setText("JLabel");
            jarLabel.setBounds((int) (15 * UiScale.getScale()), (int) (9 * UiScale.getScale()), (int) (650 * UiScale.getScale()), (int) (16 * UiScale.getScale()));
            jarLabel.setFont(new Font("Dialog", Font.PLAIN, (int) UiScale.scaleSize(jarLabel.getFont().getSize(), 12)));
        }

        return jarLabel;
    }

    private JButton getApiButton() {

        if (apiButton == null) {
            apiButton = new JButton();
            apiButton.setBounds((int) (10 * UiScale.getScale()), (int) (55 * UiScale.getScale()), (int) (85 * UiScale.getScale()), (int) (20 * UiScale.getScale()));
            apiButton.setFont(new Font("Dialog", Font.PLAIN, (int) UiScale.scaleSize(apiButton.getFont().getSize(), 12)));
            apiButton.setText("Click Here");
            apiButton.setMargin(new Insets(2, 2, 2, 2));

            // Delegates to openApiDocs, which launches an external viewer for the local javadoc
            // index.
            apiButton.addActionListener(new ActionListener() {
                
                public void actionPerformed(ActionEvent e) {
                    openApiDocs();
                }
            });
        }

        return apiButton;
    }

    private JLabel getSampleLabel() {
        if (sampleLabel == null) {

            sampleLabel = new JLabel();
            sampleLabel.setBounds((int) (15 * UiScale.getScale()), (int) (30 * UiScale.getScale()), (int) (650 * UiScale.getScale()), (int) (16 * UiScale.getScale()));
            sampleLabel.setText("JLabel");
            sampleLabel.setFont(new Font("Dialog", Font.PLAIN, (int) UiScale.scaleSize(sampleLabel.getFont().getSize(), 12)));
        }

        return sampleLabel;
    }

    /**
     * Both mode buttons clear the source and output fields when clicked, because a path entered
     * for one mode (file or folder) does not fit the other.
     */
    private JRadioButton getSingleFileButton() {
        if (singleFileButton == null) {

            singleFileButton = new JRadioButton("Single File");
            singleFileButton
                    .setBounds(
                            new Rectangle((int) (100 * UiScale.getScale()), (int) (20 * UiScale.getScale()), (int) (100 * UiScale.getScale()), (int) (25 * UiScale.getScale())));
            singleFileButton.setFont(new Font("Dialog", Font.PLAIN, (int) UiScale.scaleSize(singleFileButton.getFont().getSize(), 12)));
            // The listener fires on each click, including a click on the button that is already
            // selected, so reselecting the current mode also clears both fields.
            singleFileButton.addActionListener(new ActionListener() {
                
                public void actionPerformed(ActionEvent e) {
                    clearFields();
                }
            });
        }

        return singleFileButton;
    }

    private JRadioButton getDirectoryButton() {
        if (directoryButton == null) {
            directoryButton = new JRadioButton("Directory");
            directoryButton
                    .setBounds(
                            new Rectangle((int) (200 * UiScale.getScale()), (int) (20 * UiScale.getScale()), (int) (100 * UiScale.getScale()), (int) (25 * UiScale.getScale())));
            directoryButton.setFont(new Font("Dialog", Font.PLAIN, (int) UiScale.scaleSize(directoryButton.getFont().getSize(), 12)));

            directoryButton.addActionListener(new ActionListener() {
                
                public void actionPerformed(ActionEvent e) {
                    clearFields();
                }
            });
        }

        return directoryButton;
    }

    /**
     * No listener is attached. The button state is only read when a conversion starts.
     */
    private JRadioButton getEmbedFontsButton() {
        if (embedFontsButton == null) {
            embedFontsButton = new JRadioButton("Embed fonts");
            embedFontsButton
                    .setBounds(
                            new Rectangle((int) (345 * UiScale.getScale()), (int) (100 * UiScale.getScale()), (int) (115 * UiScale.getScale()), (int) (25 * UiScale.getScale())));
            embedFontsButton.setFont(new Font("Dialog", Font.PLAIN, (int) UiScale.scaleSize(embedFontsButton.getFont().getSize(), 12)));

           
        }

        return embedFontsButton;
    }
    
    private JRadioButton getNoEmbedButton() {
        if (noEmbedButton == null) {
            noEmbedButton = new JRadioButton("Do not embed fonts");
            noEmbedButton
                    .setBounds(
                            new Rectangle((int) (460 * UiScale.getScale()), (int) (100 * UiScale.getScale()), (int) (150 * UiScale.getScale()), (int) (25 * UiScale.getScale())));
            noEmbedButton.setFont(new Font("Dialog", Font.PLAIN, (int) UiScale.scaleSize(noEmbedButton.getFont().getSize(), 12)));

           
        }

        return noEmbedButton;
    }

    /**
     * Holds a file path in single mode or a folder path in directory mode. convertFiles,
     * printFiles and chooseFile all read it as plain text.
     */
    private JTextField getSourceField() {
        if (sourceField == null) {
            sourceField = new JTextField("");
            sourceField.setBounds(new Rectangle((int) (100 * UiScale.getScale()), (int) (60 * UiScale.getScale()), (int) (180 * UiScale.getScale()), (int) (20 * UiScale.getScale())));
        }

        return sourceField;
    }

    private JTextField getOutputField() {
        if (outputField == null) {
            outputField = new JTextField("");
            outputField.setBounds(new Rectangle((int) (100 * UiScale.getScale()), (int) (100 * UiScale.getScale()), (int) (180 * UiScale.getScale()), (int) (20 * UiScale.getScale())));
        }

        return outputField;
    }

    /**
     * Passes ".doc" as a marker that the source field is the target. chooseFile uses it to choose
     * the source filter and to decide which field to fill.
     */
    private JButton getDocBrowseButton() {
        if (docBrowseButton == null) {
            docBrowseButton = new JButton();
            docBrowseButton.setBounds(new Rectangle((int) (290 * UiScale.getScale()), (int) (60 * UiScale.getScale()), (int) (25 * UiScale.getScale()), (int) (20 * UiScale.getScale())));
            docBrowseButton.setText("...");
            docBrowseButton.setFont(new Font("Dialog", Font.PLAIN, (int) UiScale.scaleSize(docBrowseButton.getFont().getSize(), 12)));
            docBrowseButton.addActionListener(new ActionListener() {
                
                public void actionPerformed(ActionEvent e) {
                    chooseFile(".doc");
                }
            });
        }

        return docBrowseButton;
    }

    /**
     * Printing uses only the source field. The output field and font options are ignored.
     */
    private JButton getPrintButton() {
        if (printButton == null) {
            printButton = new JButton();
            printButton.setBounds(new Rectangle((int) (325 * UiScale.getScale()), (int) (60 * UiScale.getScale()), (int) (70 * UiScale.getScale()), (int) (20 * UiScale.getScale())));
            printButton.setText("Print");
            printButton.setFont(new Font("Dialog", Font.PLAIN, (int) UiScale.scaleSize(printButton.getFont().getSize(), 12)));
            printButton.addActionListener(new ActionListener() {
                
                public void actionPerformed(ActionEvent e) {
                    printFiles();
                }
            });
        }

        return printButton;
    }

    /**
     * Passes ".pdf", so chooseFile writes the result to the output field and filters for PDF
     * names.
     */
    private JButton getPdfBrowseButton() {
        if (pdfBrowseButton == null) {
            pdfBrowseButton = new JButton();
            pdfBrowseButton.setBounds(new Rectangle((int) (290 * UiScale.getScale()), (int) (100 * UiScale.getScale()), (int) (25 * UiScale.getScale()), (int) (20 * UiScale.getScale())));
            pdfBrowseButton.setText("...");
            pdfBrowseButton.setFont(new Font("Dialog", Font.PLAIN, (int) UiScale.scaleSize(pdfBrowseButton.getFont().getSize(), 12)));
            pdfBrowseButton.addActionListener(new ActionListener() {
                
                public void actionPerformed(ActionEvent e) {
                    chooseFile(".pdf");
                }
            });
        }
        
        return pdfBrowseButton;
    }

    /**
     * Public so a host can reach the button, for example to add its own listener or make it the
     * default button.
     */
    public JButton getConvertButton() {
        if (convertButton == null) {
            convertButton = new JButton();
            convertButton.setBounds(new Rectangle((int) (100 * UiScale.getScale()), (int) (140 * UiScale.getScale()), (int) (130 * UiScale.getScale()), (int) (25 * UiScale.getScale())));
            convertButton.setText("Convert to PDF");
            convertButton.setFont(new Font("Dialog", Font.PLAIN, (int) UiScale.scaleSize(convertButton.getFont().getSize(), 12)));

            convertButton.addActionListener(new ActionListener() {
                
                public void actionPerformed(ActionEvent e) {
                    convertFiles();
                }
            });
        }

        return convertButton;
    }

    /**
     * Resets both paths to empty strings. Called by the two mode radio buttons.
     */
    private void clearFields() {
        getSourceField().setText("");
        getOutputField().setText("");
    }

    /**
     * Opens a chooser for either the source (extension ".doc") or the output (".pdf"). It
     * pre-selects a path derived from the source field and writes the chosen canonical path back
     * into one or both fields.
     */
    private void chooseFile(String extension) {
        JFileChooser chooser = new JFileChooser();
        // In directory mode only folders can be picked, and no extension filter is set below.
        if (getDirectoryButton().isSelected())
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (lastDirectory != null)
            chooser.setCurrentDirectory(lastDirectory);
        // The source text seeds the chooser in both cases. For the output chooser in single mode,
        // the source name with its extension stripped plus ".pdf" is proposed, so a source
        // stripped to report becomes report.pdf.
        String proposedFile = getSourceField().getText();
        if (!isBlank(proposedFile))
            if (extension.equals(".doc"))
                chooser.setSelectedFile(new File(proposedFile));
            else {
                if (getSingleFileButton().isSelected()) {
                    String proposedFileNoExtension = ExtensionFileFilter.stripExtension(proposedFile);
                    proposedFile = proposedFileNoExtension + ".pdf";
                }
                chooser.setSelectedFile(new File(proposedFile));
            }
        // In directory mode no filter is installed, which leaves folders selectable under any
        // name.
        if (!getDirectoryButton().isSelected()) {
            if (extension.equals(".doc"))

                chooser.setFileFilter(new ExtensionFileFilter(new String[] { ".doc", ".docx", ".dot", ".dotx", ".xlsx", ".xltx", ".pptx" }));
            else
                chooser.setFileFilter(new ExtensionFileFilter(new String[] { extension }));
        }

        // Only an explicit cancel returns early. Any other result goes on to read the selected
        // file.
        if (chooser.showOpenDialog(this) == JFileChooser.CANCEL_OPTION)
            return;

        File selFile = chooser.getSelectedFile();
        if (selFile != null) {
            // Stored before the fields are updated, so the next chooser starts in this folder.
            lastDirectory = selFile.getParentFile();
            String name = toCanonicalPath(selFile);

            // Callers pass only ".doc" or ".pdf", so in practice this branch is the source browse.
            // In single mode it also fills the output field with the stripped name plus ".pdf"; in
            // directory mode both fields receive the same folder path.
            if (extension.equals(".doc") || extension.equals(".dot") || extension.equals(".docx")
                    || extension.equals(".dotx") || extension.equals(".xlsx") || extension.equals(".xltx") || extension.equals(".pptx")) {
                getSourceField().setText(name);
                if (getSingleFileButton().isSelected()) {
                    String nameNoExtension = ExtensionFileFilter.stripExtension(name);
                    name = nameNoExtension + ".pdf";
                    getOutputField().setText(name);
                } else
                    getOutputField().setText(name);

            } else {
                // Output browse: in single mode ".pdf" is appended only when stripExtension
                // returns null for the name. Otherwise the chosen name is kept as typed.
                if (ExtensionFileFilter.stripExtension(name) == null && getSingleFileButton().isSelected())
                    name = name + ".pdf";
                getOutputField().setText(name);
            }
        }
    }

    /**
     * Checks the source path, then prints one file or every Word and Excel file in a folder. Each
     * document is printed by printDocument, and each problem is shown in a message dialog.
     */
    private void printFiles() {
        // If there is no source file specified
        if (getSourceField().getText().trim().length() == 0) {
            // Check to make sure that the option is selected by checking radio
            // button
            if (this.getSingleFileButton().isSelected())
                JOptionPane.showMessageDialog(this, "You must enter a file name for the source document");

            else
                JOptionPane.showMessageDialog(this, "You must enter a directory for the source");
            return;
        }

        // The text is used untrimmed here, although the emptiness check above trims it.
        File sourceFile = new File(getSourceField().getText());

        // if it is the directory option:
        if (!this.getSingleFileButton().isSelected()) {
            // checks if the folder exists and is a valid folder by
            // exist-associated methods
            if (!sourceFile.exists() || !sourceFile.isDirectory()) {
                JOptionPane.showMessageDialog(this, sourceFile.getName() + " is not a valid folder.");
                return;
            }

            // If it is a folder, get all files
            Vector<File> docFilesInFolder = new Vector<File>();
            // Only the direct entries of the folder are scanned, with no recursion, and the match
            // is on the lower-cased name, so ".DOCX" also qualifies.
            File[] fileList = sourceFile.listFiles();

            // Looping through all files for Word and Excel files
            for (int count = 0; count < fileList.length; count++)
                if (fileList[count].getName().toLowerCase().endsWith(".doc")
                        || fileList[count].getName().toLowerCase().endsWith(".dot")
                        || fileList[count].getName().toLowerCase().endsWith(".docx")
                        || fileList[count].getName().toLowerCase().endsWith(".dotx")
                        || fileList[count].getName().toLowerCase().endsWith(".xlsx")
                        || fileList[count].getName().toLowerCase().endsWith(".xltx"))
                    docFilesInFolder.add(fileList[count]);

            // if there are no files available
            if (docFilesInFolder.size() == 0) {
                JOptionPane.showMessageDialog(this, "No .doc, .docx, or .xlsx files found in "
                        + sourceFile.getName());
                return;
            }

            // Print the files by looping through each vector
            PrinterJob printJob = PrinterJob.getPrinterJob();
            // One print dialog covers the whole folder. If the user cancels it nothing is printed;
            // otherwise each file is printed through the same job and its settings.
            if (printJob.printDialog())
                for (int count = 0; count < docFilesInFolder.size(); count++)
                    printDocument(docFilesInFolder.get(count), printJob);

            return;
        }

        // Not a directory option, print the file specified
        if (!sourceFile.exists()
                || !(sourceFile.getName().endsWith(".doc") || sourceFile.getName().endsWith(".dot")
                        || sourceFile.getName().endsWith(".docx") || sourceFile.getName().endsWith(".dotx")
                        || sourceFile.getName().endsWith(".xlsx") || sourceFile.getName().endsWith(".xltx"))) {
            JOptionPane.showMessageDialog(this, sourceFile.getName() + " is not a valid Word or Excel file.");
            return;
        }

        // A null job makes printDocument let the document print itself instead of sharing a job.
        printDocument(sourceFile, null);
    }

    /**
     * Validates both fields, builds one set of Word options, then converts on a background thread:
     * one file, or every Word and Excel file directly inside the source folder.
     */
    private void convertFiles() {

        String invalidMsg = null;
        if (getSourceField().getText().trim().length() == 0)
            if (this.getSingleFileButton().isSelected())
                invalidMsg = "You must enter a file name for the source document";
            else
                invalidMsg = "You must enter a directory for the source";

        // This check runs after the source check and overwrites its message, so when both fields
        // are empty only the destination message is shown.
        if (getOutputField().getText().trim().length() == 0)
            if (this.getSingleFileButton().isSelected())
                invalidMsg = "You must enter a file name for the destination document";
            else
                invalidMsg = "You must enter a directory for the destination";

        if (invalidMsg != null) {
            JOptionPane.showMessageDialog(this, invalidMsg);
            return;
        }

        final File sourceFile = new File(getSourceField().getText());
        File f = null;

        // In single mode a missing ".pdf" suffix is appended, so "out" becomes "out.pdf". In
        // directory mode the output text is used unchanged as a folder.
        if (!getOutputField().getText().toLowerCase().endsWith(".pdf") && !getDirectoryButton().isSelected())
            f = new File(getOutputField().getText() + ".pdf");
        else
            f = new File(getOutputField().getText());

        final File destFile = f;

        // The options are built once and shared by every file in a directory run. The embed flag
        // and the substitutes are applied on top of the fallback font chosen in createWordOptions.
        final WordConvertOptions convertOptions = createWordOptions();
        convertOptions.setEmbedFonts(getEmbedFontsButton().isSelected());
        
        // Copies every substitution pair from the static map. convertDocument passes only the
        // embed flag and fallback path on to the Excel and PowerPoint options, so these
        // substitutes reach Word files only.
        for (String fontName : FONT_SUBSTITUTES.keySet()) {
            convertOptions.setFontSubstitute(fontName, FONT_SUBSTITUTES.get(fontName), false);
        }
        
        /**
         * This is the Single File Option, convert a single file to a single file
         */

        if (getSingleFileButton().isSelected()) {
            if (!sourceFile.exists()
                    || !(sourceFile.getName().toLowerCase().endsWith(".doc")
                            || sourceFile.getName().toLowerCase().endsWith(".dot")
                            || sourceFile.getName().toLowerCase().endsWith(".docx")
                            || sourceFile.getName().toLowerCase().endsWith(".dotx")
                            || sourceFile.getName().toLowerCase().endsWith(".xlsx") || sourceFile.getName().toLowerCase().endsWith(".xltx")
                            || sourceFile.getName().toLowerCase().endsWith(".pptx"))) {
                JOptionPane.showMessageDialog(this, sourceFile.getName() + " is not a valid Word or Excel file.");
                return;
            }

            if (destFile.exists()) {
                if (JOptionPane.showConfirmDialog(this, "Overwrite " + destFile.getName() + "?", "Overwrite?",
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                    return;
            }

            // The conversion runs off the event thread so the panel stays responsive. The progress
            // dialog and the result messages are shown from this worker thread.
            new Thread() {

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void run() {
                    ProgressDialog status = ProgressDialog.create((Frame) SwingUtilities.windowForComponent(SampleConverterPanel.this),
                            "Convert to PDF");
                    try {
                        // The stop button is hidden because a single conversion cannot be stopped
                        // partway. In directory mode it stays visible and ends the loop between
                        // files.
                        status.getStopButton().setVisible(false);
                        status.setVisible(true);
                        // Canonical paths are passed so the document classes and the log get
                        // absolute names. The result message appears only after convertDocument
                        // returns, and any Throwable is shown with its message.
                        convertDocument(toCanonicalPath(sourceFile), toCanonicalPath(destFile), convertOptions);
                        JOptionPane.showMessageDialog(SampleConverterPanel.this, "Conversion Succeeded");
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                        JOptionPane.showMessageDialog(SampleConverterPanel.this, "Conversion Failed - " + ex.getMessage());
                    } finally {
                        status.dispose();
                    }
                }

            }.start();

            // if it is the directory option
        } else {

            // check if folders are valid
            if (!sourceFile.isDirectory() || !destFile.isDirectory()) {
                // Both paths must be existing folders. Output names are built inside destFile, one
                // PDF per matching source file.
                JOptionPane.showMessageDialog(this, "Choose valid directories");
                return;
            }

            // Listed once, before the thread starts, so files added to the folder during the run
            // are not converted.
            final File[] files = sourceFile.listFiles();
            new Thread() {

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void run() {

                    ProgressDialog status = ProgressDialog.create((Frame) SwingUtilities.windowForComponent(SampleConverterPanel.this),
                            "Convert to PDF");
                    status.setVisible(true);

                    int conversionCnt = 0;
                    int failedCount = 0;
                    Vector<Object> failedToConvert = new Vector<Object>();
                    // The loop also tests status.isRunning() before each file, so stopping the
                    // progress dialog ends the run after the current file. Files already converted
                    // keep their output.
                    for (int count = 0; count < files.length && status.isRunning(); count++) {

                        // converts all the files
                        String outputFileName = files[count].getName();

                        if (outputFileName.toLowerCase().endsWith(".doc") || outputFileName.toLowerCase().endsWith(".dot")
                                || outputFileName.toLowerCase().endsWith(".docx")
                                || outputFileName.toLowerCase().endsWith(".dotx")
                                || outputFileName.toLowerCase().endsWith(".xlsx")
                                || outputFileName.toLowerCase().endsWith(".xltx")) {
                            try {

                                // build the output file name, asking before overwriting
                                outputFileName = files[count].getName();
                                // The output name is the source name with its extension stripped
                                // plus ".pdf", so "budget.xlsx" becomes budget.pdf in the
                                // destination folder.
                                outputFileName = ExtensionFileFilter.stripExtension(outputFileName);
                                outputFileName = outputFileName + ".pdf";
                                File sourceFileFromDirectory = new File(toCanonicalPath(destFile) + File.separator
                                        + outputFileName);
                                // Short-circuit order: the confirm dialog appears only when the
                                // target exists. A declined file counts neither as a success nor
                                // as a failure.
                                if (!sourceFileFromDirectory.exists()
                                        || JOptionPane.showConfirmDialog(SampleConverterPanel.this,
                                                "Overwrite " + sourceFileFromDirectory.getName() + "?", "Overwrite?",
                                                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                                    String lineSeparator = System.getProperty("line.separator").toString();

                                    System.out.printf("Converting: %s --> %s" + lineSeparator,
                                            toCanonicalPath(files[count]), toCanonicalPath(sourceFileFromDirectory));

                                    status.setMessage("Convert: " + files[count].getName());
                                    // Passing null resets the progress display before each file,
                                    // so progress from the previous file is not carried over.
                                    status.updateStatus(null); // reset progress

                                    convertDocument(toCanonicalPath(files[count]), toCanonicalPath(sourceFileFromDirectory), convertOptions);

                                    conversionCnt++;
                                }

                            } catch (Throwable ex) {
                                ex.printStackTrace();
                                // Failures are recorded as name/message pairs, which is the layout
                                // showReport expects. The name is whatever outputFileName held
                                // when the exception occurred, usually the ".pdf" output name.
                                failedToConvert.add(outputFileName);
                                failedToConvert.add(ex.getMessage());
                                failedCount++;
                            }
                        }
                    }
                    // Disposed before the report so the progress dialog does not stay on top of
                    // it.
                    status.dispose();

                    // show the conversion report; the success count goes last
                    failedToConvert.add(conversionCnt);
                    // When every matching file was declined at the overwrite prompt, both counts
                    // are zero and the "no files" message is shown instead of a report.
                    if (conversionCnt + failedCount > 0)
                        new ConversionReporter().showReport(failedToConvert);
                    else
                        JOptionPane.showMessageDialog(SampleConverterPanel.this,
                                "The directory chosen has no files available to convert");

                }
            }.start();

        }
    }

    /**
     * Picks the document class from the lower-cased source extension. Any name that is not a Word
     * or Excel extension falls through to PowerPoint.
     */
    private void convertDocument(String sourcePath, String destPath, WordConvertOptions convertOptions)
            throws IOException, PDFException, OfficeException {

        if (sourcePath.toLowerCase().endsWith(".doc") || sourcePath.toLowerCase().endsWith(".docx")
                || sourcePath.toLowerCase().endsWith(".dot") || sourcePath.toLowerCase().endsWith(".dotx")) {

            WordDocument wordDoc = new WordDocument(sourcePath, convertOptions);
            wordDoc.saveAsPDF(destPath);

        } else if (sourcePath.toLowerCase().endsWith(".xlsx") || sourcePath.toLowerCase().endsWith(".xltx")) {

            // The Excel options get only the embed flag and fallback font path from the Word
            // options, not their font substitutes.
            ExcelConvertOptions excelConvertOptions = new ExcelConvertOptions();
            excelConvertOptions.setEmbedFonts(convertOptions.getEmbedFonts());
            excelConvertOptions.setFallbackFontPath(convertOptions.getFallbackFontPath());
            ExcelDocument excelDoc = new ExcelDocument(sourcePath, excelConvertOptions);
            excelDoc.saveAsPDF(destPath);

        } else {

            // The same two settings are copied for PowerPoint. Callers in this class only reach
            // this branch with ".pptx" names.
            PowerPointConvertOptions pptConvertOptions = new PowerPointConvertOptions();
            pptConvertOptions.setEmbedFonts(convertOptions.getEmbedFonts());
            pptConvertOptions.setFallbackFontPath(convertOptions.getFallbackFontPath());
            
            PowerPointDocument pptDoc = new PowerPointDocument(sourcePath, pptConvertOptions);
            pptDoc.saveAsPDF(destPath);

        }
    }

    /**
    * Use the System Look and Feel.
    */
    public static void installSystemLookAndFeel() {
        // Any failure is ignored, which leaves the current look and feel in place. Call this
        // before building any component for it to affect the whole UI.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Throwable ex) {
        }
    }

    /**
     * Opens the local javadoc index with the platform's usual opener. On other systems it probes a
     * fixed list of browser commands, and any exception, including "Could not find web browser",
     * is shown as a message dialog.
     */
    private void openApiDocs() {
        try {

            File f = new File(apiDocPath);
            // On Windows the path is wrapped in double quotes inside a single command string, so
            // paths with spaces stay one argument.
            if (isWindowsOs()) {
                Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler \"" + toCanonicalPath(f) + "\"");
            } else if (isMacOs()) {
                Runtime.getRuntime().exec(new String[] { "open", toCanonicalPath(f) });
            } else {
                // Each candidate is tested with "which" and the first exit code of 0 wins. waitFor
                // blocks the event thread until each probe ends.
                String[] browsers = { "firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" };
                String browser = null;
                for (int count = 0; count < browsers.length && browser == null; count++)
                    if (Runtime.getRuntime().exec(new String[] { "which", browsers[count] }).waitFor() == 0)
                        browser = browsers[count];
                if (browser == null)
                    throw new Exception("Could not find web browser");
                else
                    Runtime.getRuntime().exec(new String[] { browser, toCanonicalPath(f) });
            }
        } catch (Throwable ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage());
        }
    }

    /**
     * True when the lower-cased os.name contains "mac" anywhere.
     */
    private boolean isMacOs() {
        String osName = System.getProperty("os.name");
        if ((osName.toLowerCase().indexOf(macOsName)) == -1)
            return false;
        return true;
    }

    private boolean isBlank(String text) {
        if (text == null || text.trim().length() == 0)
            return true;

        return false;
    }

    /**
     * Only names that start with "windows" after lower-casing match.
     */
    private boolean isWindowsOs() {
        return (System.getProperty("os.name").toLowerCase().startsWith(windowsOsName));
    }

    /**
     * Canonical resolution can fail with an IOException. The absolute path is then returned
     * instead, so callers always get a non-null path.
     */
    private String toCanonicalPath(File f) {

        try {
            return f.getCanonicalPath();
        } catch (IOException ioex) {
        }

        // The absolute path keeps any "." or ".." parts and symbolic links unresolved.
        return f.getAbsolutePath();
    }

    /**
     * Loads a Word or Excel file and prints it.
     * 
     * @param wordFile
     *            The file to print.
     * @param printJob
     *            A printJob to use for printing. If no printJob is provided,
     *            the document prints itself with print(null).
     * 
     * @return true if printed successfully, otherwise false.
     */
    private boolean printDocument(File wordFile, PrinterJob printJob) {
        // Only the four Word extensions select Word. Every other file, whatever its extension, is
        // opened as Excel below.
        boolean isWordFile = wordFile.getName().toLowerCase().endsWith(".doc")
                || wordFile.getName().toLowerCase().endsWith(".docx") || wordFile.getName().toLowerCase().endsWith(".dot")
                || wordFile.getName().toLowerCase().endsWith(".dotx");

        try {

            // load Word or Excel file
            if (isWordFile) {

                // Word files use createWordOptions, so printing gets a fallback font but not the
                // substitutes or embed choice used for conversion.
                WordDocument wordDoc = new WordDocument(wordFile.getAbsolutePath(), createWordOptions());

                // Without a shared job the document handles printing itself via print(null). With
                // one, it is set as the job's Printable and printed with that job's settings.
                if (printJob == null) {
                    wordDoc.print(null);
                    return true;
                } else {
                    // use existing print job
                    printJob.setPrintable(wordDoc);
                    printJob.print();
                    return true;
                }
            } else {
                
                // Excel file
                ExcelDocument excelDoc = new ExcelDocument(wordFile.getAbsolutePath(), createExcelOptions());

                // Same choice as for Word: print(null) when no job is shared, otherwise the shared
                // job prints the Excel document.
                if (printJob == null) {
                    excelDoc.print(null);
                    return true;
                } else {
                    // use existing print job
                    printJob.setPrintable(excelDoc);
                    printJob.print();
                    return true;
                }
            }

        } catch (OfficeException e) {
            JOptionPane.showMessageDialog(this, "Error loading " + (isWordFile ? "Word" : "Excel") + " file: " + e.getMessage());
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "Error loading " + (isWordFile ? "Word" : "Excel") + " file: " + e.getMessage());
        } catch (PrinterException e) {
            JOptionPane.showMessageDialog(this, "Error printing " + (isWordFile ? "Word" : "Excel") + " file: " + e.getMessage());
        }

        return false;
    }

    /**
     * Resolves a classpath resource to a file-system path through its URI, which decodes escapes
     * such as %20. A missing resource, a URI syntax error or a URI with no path (for example a
     * resource inside a jar) all yield an empty string.
     */
    static public String resourcePath(String _resourceName) {
        URL resourceURL = SampleConverterPanel.class.getResource(_resourceName);
        if (resourceURL != null) {
            try {
                URI resourceURI = new URI(resourceURL.toString());
                String path = resourceURI.getPath();
                return path != null ? path : "";
            } catch (URISyntaxException e) {
                e.printStackTrace();
                return "";
            }
        } else {
            
            return "";
        }
    }
    
    /**
     * Searched in order by the createXxxOptions methods; the first path that exists is used. The
     * bundled resource comes first, so a packaged font wins over the system font paths.
     */
    private static final String[] fallbackFontPaths = new String[] {
        resourcePath("/fonts/DroidSansFallbackFull.ttf"),           // local resource first
        "/usr/share/fonts/truetype/droid/DroidSansFallbackFull.ttf", // Debian/Ubuntu
        "C:/Windows/Fonts/ARIALUNI.ttf",                            // Windows
        "/Library/Fonts/Arial Unicode.ttf"                          // MacOS
    };
    
    /**
     * Returns new options with the fallback font set to the first existing entry of
     * fallbackFontPaths. If none exists, no fallback is set.
     */
    public static WordConvertOptions createWordOptions(){
        WordConvertOptions convertOptions = new WordConvertOptions();
        // break stops at the first match, so later candidates are not checked once one is found.
        for (int i = 0; i < fallbackFontPaths.length; i++) {
            if (new File(fallbackFontPaths[i]).exists()) {
                convertOptions.setFallbackFontPath(fallbackFontPaths[i]);
                break;
            }
        }
        
        return convertOptions;
    }
    
    /**
     * Same search as createWordOptions, for Excel. The result is used when printing Excel files.
     */
    public static ExcelConvertOptions createExcelOptions(){
        ExcelConvertOptions convertOptions = new ExcelConvertOptions();
        for (int i = 0; i < fallbackFontPaths.length; i++) {
            if (new File(fallbackFontPaths[i]).exists()) {
                convertOptions.setFallbackFontPath(fallbackFontPaths[i]);
                break;
            }
        }
        
        return convertOptions;
    }
    
    /**
     * Same search again for PowerPoint options.
     */
    public static PowerPointConvertOptions createPowerPointOptions(){
        PowerPointConvertOptions convertOptions = new PowerPointConvertOptions();
        for (int i = 0; i < fallbackFontPaths.length; i++) {
            if (new File(fallbackFontPaths[i]).exists()) {
                convertOptions.setFallbackFontPath(fallbackFontPaths[i]);
                break;
            }
        }
        
        return convertOptions;
    }

    /****************************************************************************
     *   * Displays a report dialog with a list of documents that failed to convert
     *   
     **************************************************************************** 
     */
    public class ConversionReporter implements ActionListener {

        /**
         * Compared with ==, which works here because showReport sets this same String object as
         * the button's action command.
         */
        private String okCommand = "OK";
        private ReportDialog reportDialog;

        /**
         * {@inheritDoc}
         */
        public void actionPerformed(ActionEvent objAE) {
            // Only the OK command closes the dialog; other action commands are ignored.
            if (objAE.getActionCommand() == okCommand)
                reportDialog.dispose();
        }

        /**
         * Show a list of documents that failed to convert.
         * 
         * @param failedToConvert
         *            Pairs of failed document name and error message,
         *            followed by the number of successfully converted files.
         */
        protected void showReport(Vector<Object> failedToConvert) {

            // The dialog has no owner frame, and it is centred on the screen below.
            reportDialog = new ReportDialog((JFrame) null);

            // Set up System for OK button
            reportDialog.getOkButton().addActionListener(this);
            // The command string set here is what actionPerformed compares against.
            reportDialog.getOkButton().setActionCommand(okCommand);

            // Get the number of successfully converted files
            int successCnt = toCount(failedToConvert.remove(failedToConvert.size() - 1));

            // Add the content of dialog
            String toDisplay = "";
            // The success count comes from the last element, which convertFiles always appends.
            // For [a.pdf, err1, b.pdf, err2, 3], the count is 3 and four entries remain.
            if (successCnt > 0)
                toDisplay += "There were " + successCnt + " file(s) converted Successfully.  ";

            if (failedToConvert.size() > 0) {
                // Each failure takes two entries, so four remaining entries report 2 failed files.
                toDisplay += failedToConvert.size() / 2 + " file(s) failed to convert";
                toDisplay += "\nFailed Documents:";
            }

            // The loop advances count twice per pass, once in the header and once in ++count, so
            // it reads a name and then its message. For the example it produces two lines of the
            // form "a.pdf- err1".
            for (int count = 0; count < failedToConvert.size(); count++) {
                toDisplay += "\n" + failedToConvert.get(count).toString() + "- ";
                toDisplay += failedToConvert.get(++count);
            }

            reportDialog.getMessageArea().setText(toDisplay);

            // Display the dialog
            reportDialog.pack();
            reportDialog.setLocationRelativeTo(null);
            reportDialog.setVisible(true);
        }

        /**
         * Turns the trailing count into an int: a Number through intValue, anything else by
         * parsing its text as a double, so "3.0" gives 3. Null or unparsable values give 0.
         */
        private int toCount(Object countObj) {
            if (countObj != null) {
                if (countObj instanceof Number)
                    return ((Number) countObj).intValue();

                try {
                    return Double.valueOf(countObj.toString()).intValue();
                } catch (Exception e) {
                }
            }

            return 0;
        }
    }

    /****************************************************************************
     *   * A simple report dialog
     *   
     **************************************************************************** 
     */
    public class ReportDialog extends JDialog {

        /**
         * Lazily built parts: a read-only text area inside a scroll pane, plus the OK button, on
         * the panel's default FlowLayout.
         */
        private JPanel contentPanel = null;
        private JScrollPane messageScroll = null;
        private JTextArea messageArea = null;
        private JButton okButton = null;

        /**
         * layoutDialog runs in the constructor, so the dialog is modal and fully assembled before
         * showReport fills in the text.
         */
        public ReportDialog(JFrame owner) {
            super(owner);
            this.layoutDialog();
        }

        public JButton getOkButton() {
            if (okButton == null) {
                okButton = new JButton();
                // The component name is only an identifier for lookups by name. The visible
                // caption is set separately.
                okButton.setName("ButtonOK");
                okButton.setText("Ok");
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
                contentPanel.add(this.getMessageScroll());
                contentPanel.add(getOkButton());
            }

            return contentPanel;
        }

        private JScrollPane getMessageScroll() {
            if (messageScroll == null) {
                messageScroll = new JScrollPane();
                messageScroll.setViewportView(this.getMessageArea());
            }

            return messageScroll;
        }

        private void layoutDialog() {
            // Because the dialog is modal, setVisible(true) in showReport blocks the worker thread
            // until OK disposes the dialog.
            this.setModal(true);
            // Making OK the default button lets Enter close the report.
            this.getRootPane().setDefaultButton(getOkButton());
            this.setContentPane(this.getContentPanel());
            this.pack();
        }
    }

}
