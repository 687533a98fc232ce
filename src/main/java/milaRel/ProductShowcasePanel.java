/*
 * Builds a showcase panel with a product list on the left and a CardLayout of product demo panels
 * on the right, where the list's selection decides which card is shown. Static maps keyed by the
 * card-name constants give each product its large and small icon, tile color and HTML description.
 * Welcome-card tiles select the matching list entry, and the list's selection listener then shows
 * that card. Each product card holds an action panel of browser-opening buttons from
 * createActionPanel, and the viewer, notes and editor cards add a tile that launches a demo frame.
 * Every sub-panel is built once by a lazy getter, and the constructor builds them all up front.
 */
package milaRel;

import fields.FieldsPanel;

import app.printing.UiScale;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.editor.ContentEditor;
import com.solvalio.icons.CodeIcon;
import com.solvalio.icons.LayeredFrameIcon;
import com.solvalio.icons.LightbulbIcon;
import com.solvalio.icons.LockIcon;
import com.solvalio.icons.ShoppingCartIcon;
import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.icons.BaseIcon;
import com.solvalio.rb.icons.BookIcon;
import com.solvalio.rb.icons.ConvertIcon;
import com.solvalio.rb.icons.DocumentEditIcon;
import com.solvalio.rb.icons.DocumentIcon;
import com.solvalio.rb.icons.DocumentsIcon;
import com.solvalio.rb.icons.EyeIcon;
import com.solvalio.rb.icons.GlobeIcon;
import com.solvalio.rb.icons.PreflightIcon;

import examples.DemoPanel;
import assemble.AssemblePanel;
import app.preflight.PreflightPanel;
import selroria.SampleConverterPanel;
import pdf.optimize.OptimizerPanel;
import print.PrintPanel;
import process.ProcessPanel;
import secure.SecurePanel;
import solvono.ConvertPanel;
import writer.WriterPanel;
import sample.viewer.SampleViewerFrame;
import text.TextPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.InputStream;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.html.HTMLDocument;

public class ProductShowcasePanel extends JPanel {
	/**
	 * welcomeCard is both a list entry and a CardLayout key, but it has no entry in the icon,
	 * color or description maps, so the list shows it without an icon.
	 */
	private static final String welcomeCard = "Welcome";

	/**
	 * Each card constant has several roles: list text, CardLayout key and key into the static
	 * maps. Its text also feeds the button URLs in createActionPanel, so changing a constant
	 * changes those links too.
	 */
	private static final String assembleCard = "jPDFAssemble";
	private static final String fieldsCard = "jPDFFields";
	private static final String imagesCard = "jPDFImages";
	private static final String optimizerCard = "jPDFOptimizer";
	private static final String preflightCard = "jPDFPreflight";
	private static final String printCard = "jPDFPrint";
	private static final String processCard = "jPDFProcess";
	private static final String secureCard = "jPDFSecure";
	private static final String textCard = "jPDFText";
	private static final String webCard = "jPDFWeb";
	/**
	 * htmlCard is not in the list, the card layout or any map. It is only passed to
	 * createActionPanel for the web card, so that card's API, download and sample links use this
	 * text while Buy maps it back to webCard.
	 */
	private static final String htmlCard = "jpdfhtml";
	private static final String officeCard = "jOfficeConvert";
	private static final String writerCard = "jPDFWriter";

	private static final String viewerCard = "jPDFViewer";
	private static final String notesCard = "jPDFNotes";
	private static final String editorCard = "jPDFEditor";

	
	/**
	 * separatorItem is added to the list model twice. The renderer draws it as a JSeparator, and
	 * the selection listener moves any selection of it to a neighbour.
	 */
	private static final String separatorItem = "Separator";

	/**
	 * Large icons use a base size of 64, scaled by resolution. Welcome tiles use them as they are,
	 * and the Launch Demo tile in createActionPanel resizes them to 32. They are built once at
	 * class load, so ThemeSettings.isDarkTheme() is read only at that moment.
	 */
	public static HashMap<String, BaseIcon> largeIcons = new HashMap<String, BaseIcon>();
	static {
		largeIcons.put(assembleCard, new DocumentsIcon(IconSizes.scaleByResolution(64)));
		largeIcons.put(fieldsCard, new ConvertIcon(IconSizes.scaleByResolution(64), true, 16));
		largeIcons.put(imagesCard, new LayeredFrameIcon(IconSizes.scaleByResolution(64), true));
		largeIcons.put(optimizerCard, new ConvertIcon(IconSizes.scaleByResolution(64), true, ConvertIcon.ICON_RESIZE));
		largeIcons.put(preflightCard, new PreflightIcon(IconSizes.scaleByResolution(64), true, true));
		largeIcons.put(printCard, new PreflightIcon(IconSizes.scaleByResolution(64), Color.white));
		largeIcons.put(processCard, new ConvertIcon(IconSizes.scaleByResolution(64), true, 1));
		largeIcons.put(secureCard, new LockIcon(IconSizes.scaleByResolution(64), true));
		largeIcons.put(textCard, new ConvertIcon(IconSizes.scaleByResolution(64), true, 10));
		largeIcons.put(webCard, new GlobeIcon(IconSizes.scaleByResolution(64)));
		largeIcons.put(officeCard, new DocumentIcon(true, IconSizes.scaleByResolution(64)));
		largeIcons.put(writerCard, new ConvertIcon(IconSizes.scaleByResolution(64), true, 25));
		largeIcons.put(viewerCard, new EyeIcon(IconSizes.scaleByResolution(64), Color.white));
		largeIcons.put(notesCard, new ConvertIcon(IconSizes.scaleByResolution(64), true, 24));
		// The editor's large icon background follows the same ThemeSettings.isDarkTheme() choice as the tile
		// background.
		largeIcons.put(editorCard, new DocumentEditIcon(IconSizes.scaleByResolution(64), true, ThemeSettings.isDarkTheme() ? new Color(230, 230, 230) : Color.white));
	}
	
	/**
	 * Small icons use a base size of 16 and are read by the list renderer. Lookups for the welcome
	 * and separator entries return null, so those rows get no icon.
	 */
	public static HashMap<String, BaseIcon> smallIcons = new HashMap<String, BaseIcon>();
	static {
		smallIcons.put(assembleCard, new DocumentsIcon(IconSizes.scaleByResolution(16)));
		smallIcons.put(fieldsCard, new ConvertIcon(IconSizes.scaleByResolution(16), 16));
		smallIcons.put(imagesCard, new LayeredFrameIcon(IconSizes.scaleByResolution(16)));
		smallIcons.put(optimizerCard, new ConvertIcon(IconSizes.scaleByResolution(16), ConvertIcon.ICON_RESIZE));
		smallIcons.put(preflightCard, new PreflightIcon(IconSizes.scaleByResolution(16), true));
		smallIcons.put(printCard, new PreflightIcon(IconSizes.scaleByResolution(16)));
		smallIcons.put(processCard, new ConvertIcon(IconSizes.scaleByResolution(16), 1));
		smallIcons.put(secureCard, new LockIcon(IconSizes.scaleByResolution(16), true));
		smallIcons.put(textCard, new ConvertIcon(IconSizes.scaleByResolution(16), 10));
		smallIcons.put(webCard, new GlobeIcon(IconSizes.scaleByResolution(16)));
		smallIcons.put(officeCard, new DocumentIcon(IconSizes.scaleByResolution(16)));
		smallIcons.put(writerCard, new ConvertIcon(IconSizes.scaleByResolution(16), 25));
		smallIcons.put(viewerCard, new EyeIcon(IconSizes.scaleByResolution(16)));
		smallIcons.put(notesCard, new ConvertIcon(IconSizes.scaleByResolution(16), 24));
		smallIcons.put(editorCard, new DocumentEditIcon(IconSizes.scaleByResolution(16)));
	}

	/**
	 * Each color fills the opaque icon-label background of that product's tiles.
	 */
	public static HashMap<String, Color> colors = new HashMap<String, Color>();
	static {
		colors.put(assembleCard, new Color(221, 38, 100));
		colors.put(fieldsCard, new Color(148, 52, 173));
		colors.put(imagesCard, new Color(99, 67, 179));
		colors.put(optimizerCard, new Color(64, 154, 239));
		colors.put(preflightCard, new Color(53, 149, 136));
		colors.put(printCard, new Color(67, 184, 110));
		colors.put(processCard, new Color(68, 186, 57));
		colors.put(secureCard, new Color(147, 192, 85));
		colors.put(textCard, new Color(207, 217, 78));
		colors.put(webCard, new Color(249, 213, 77));
		colors.put(officeCard, new Color(249, 191, 54));
		colors.put(writerCard, new Color(255, 152, 0));
		colors.put(viewerCard, new Color(246, 150, 44));
		colors.put(notesCard, new Color(232, 68, 62));
		colors.put(editorCard, new Color(219, 89, 106));
	}
	
	/**
	 * Descriptions are HTML fragments. ProductTile prefixes "<html>", which is what makes the <br>
	 * tags break lines.
	 */
	public static HashMap<String, String> descriptions = new HashMap<String, String>();
	static {
		descriptions.put(assembleCard, "Assemble, Merge, Split PDFs");
		descriptions.put(fieldsCard, "Import, export, set, & get field<br>values from interactive forms");
		descriptions.put(imagesCard, "Convert PDFs to images<br>and create PDFs from images");
		descriptions.put(optimizerCard, "Optimize PDFs and reduce file size");
		descriptions.put(preflightCard, "Verify and convert PDFs against<br>PDF/A and PDF/X sub-formats");
		descriptions.put(printCard, "Print PDFs from your java<br>applications");
		descriptions.put(processCard, "Combines functionality found<br>in many of our other libraries");
		descriptions.put(secureCard, "Sign & encrypt PDFs and set<br>permissions & passwords");
		descriptions.put(textCard, "Extract text and words from PDFs");
		descriptions.put(webCard, "Convert PDFs to SVG and HTML5");
		descriptions.put(officeCard, "Convert Word, Excel & PowerPoint<br>files to PDF, images, or print them");
		descriptions.put(writerCard, "FREE library to generate<br>PDFs directly");
		descriptions.put(viewerCard, "View PDF Documents");
		descriptions.put(notesCard, "Additionally annotate, sign, and fill forms in PDF documents");
		descriptions.put(editorCard, "Additionally redact and edit<br>content in PDF Documents");
	}

	/**
	 * Each of these fields is created on the first call to its getter and reused after that.
	 */
	private JPanel welcomePanel;
	private JPanel productListPanel;
	private JList productList;
	private JPanel cardPanel;
	private JPanel viewerPanel, notesPanel, editorPanel;
	
	public ProductShowcasePanel() {
		// MigLayout "ins" takes top, left, bottom, right, so the panel has a 10-pixel inset on
		// every side except the bottom.
		super(new MigLayout("ins 10 10 0 10"));		
		initLayout();
	}
	
	/**
	 * The list panel is added before the card panel, so the list and its listener exist before the
	 * cards are built. The width constraint ends in "::", which sets only a minimum width and
	 * leaves preferred and maximum unset.
	 */
	public void initLayout() {
		// The list's minimum width is scaled by lb.d, with a smaller base of 135 instead of 152
		// when PlatformUtils.isMac() is true.
		add(getProductListPanel(), "grow, width " + ThemeSettings.scale(PlatformUtils.isMac() ? 135 : 152)+"::");
		// Building the card panel constructs every product panel eagerly, including loading the
		// text sample, so the constructor does all of this work.
		add(getCardPanel());
	}
	
	/**
	 * A "Products:" label sits above the list, and the scroll pane grows to fill the remaining
	 * space.
	 */
	public JPanel getProductListPanel() {
		if (productListPanel == null) {
			productListPanel = new JPanel(new MigLayout("fill"));
			productListPanel.add(new JLabel("Products:"), "growx, wrap");
			productListPanel.add(new JScrollPane(getProductList()), "grow");
		}
		return productListPanel;
	}
	
	/**
	 * The model order gives fixed indices: 0 is welcome, 1 is a separator, 2 to 13 are the twelve
	 * library cards, 14 is a separator, and 15 to 17 are the viewer, notes and editor cards.
	 * Single selection is required because the listener reads just one selected value.
	 */
	public JList getProductList() {
		if (productList == null) {
			productList = new JList();
			productList.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
			productList.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
			DefaultListModel model = new DefaultListModel();
			model.addElement(welcomeCard);
			model.addElement(separatorItem);
			model.addElement(assembleCard);
			model.addElement(fieldsCard);
			model.addElement(imagesCard);
			model.addElement(optimizerCard);
			model.addElement(preflightCard);
			model.addElement(printCard);
			model.addElement(processCard);
			model.addElement(secureCard);
			model.addElement(textCard);
			model.addElement(webCard);
			model.addElement(officeCard);
			model.addElement(writerCard);
			model.addElement(separatorItem);
			model.addElement(viewerCard);
			model.addElement(notesCard);
			model.addElement(editorCard);
			productList.setModel(model);
			// The welcome entry is selected before the listener is added; the welcome card shows
			// first because it is the first card added to the CardLayout.
			productList.setSelectedIndex(0);
			// Separator rows return a fresh JSeparator instead of the shared renderer, so they
			// never show selection highlighting. Every other row uses the default label rendering
			// plus its small icon.
			productList.setCellRenderer(new DefaultListCellRenderer() {
				@Override
				public Component getListCellRendererComponent(JList arg0, Object arg1, int arg2, boolean arg3, boolean arg4) {
					if (arg1.toString().equals(separatorItem)) {
						return new JSeparator();
					}
					
					super.getListCellRendererComponent(arg0, arg1, arg2, arg3, arg4);
					
					// The map is keyed by String and the list values are those same strings, so
					// looking up with the raw Object finds the entry.
					if (smallIcons.get(arg1) != null) {
						setIcon(smallIcons.get(arg1));
					}
					return this;
				}
			});
			productList.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Adjusting events, such as those during a mouse drag, are ignored, so a card
					// switch happens only once the selection settles.
					if (!e.getValueIsAdjusting()) {
						String selected = productList.getSelectedValue().toString();
						
						// The list's value text is the CardLayout key, so a selected name shows
						// its card directly. For a separator, e.getLastIndex() is the top of the
						// changed range. For example, moving down from 13 to 14 gives a last index
						// of 14, which equals the selection, so the selection moves to 15. Moving
						// up from 15 to 14 gives 15, which does not match, so it goes to 13.
						// Clicking index 1 while on 0 moves to 2.
						if (!selected.equals(separatorItem)) {
							((CardLayout) (getCardPanel().getLayout())).show(getCardPanel(), selected);							
						} else {
							// A separator can't be selected, so move on past it in the direction of the selection change.
							productList.setSelectedIndex(productList.getSelectedIndex() +  + (productList.getSelectedIndex() == e.getLastIndex() ? 1 : -1));
						}
					}
				}
			});
		}
		return productList;
	}

	/**
	 * Welcome is added first, so CardLayout shows it initially and it matches the list's
	 * preselected index 0. Every product panel receives an action panel built with no mouse
	 * listener, so each one includes a Code Samples button.
	 */
	private JPanel getCardPanel() {
		if (cardPanel == null) {
			cardPanel = new JPanel(new CardLayout());
			
			cardPanel.add(welcomeCard, getWelcomePanel());
			
			cardPanel.add(assembleCard, new AssemblePanel(createActionPanel(assembleCard, null)));
			
			cardPanel.add(fieldsCard, new FieldsPanel(createActionPanel(fieldsCard, null)));
			
			cardPanel.add(imagesCard, new DemoPanel(createActionPanel(imagesCard, null)));
			
			cardPanel.add(optimizerCard, new OptimizerPanel(createActionPanel(optimizerCard, null)));
			
			cardPanel.add(preflightCard, new PreflightPanel(createActionPanel(preflightCard, null)));
			
			cardPanel.add(printCard, new PrintPanel(createActionPanel(printCard, null)));

			cardPanel.add(processCard, new ProcessPanel(createActionPanel(processCard, null)));
			
			cardPanel.add(secureCard, new SecurePanel(createActionPanel(secureCard, null)));
			
			TextPanel textPanel = new TextPanel(createActionPanel(textCard, null));
			// The sample path is set before loadSample is called, so the text card already holds
			// its sample content when the showcase opens.
			textPanel.setSampleFile("/jpdftext.pdf");
			textPanel.loadSample();
			cardPanel.add(textCard, textPanel);
			
			// This card is registered under webCard, but its action panel is built from htmlCard,
			// so its links use htmlCard's text.
			cardPanel.add(webCard, new ConvertPanel(createActionPanel(htmlCard, null)));
			
			cardPanel.add(officeCard, new SampleConverterPanel(createActionPanel(officeCard, null)));
			
			cardPanel.add(writerCard, new WriterPanel(createActionPanel(writerCard, null)));

			cardPanel.add(viewerCard, getViewerPanel());
			
			cardPanel.add(notesCard, getNotesPanel());
			
			cardPanel.add(editorCard, getEditorPanel());
			
		}
		return cardPanel;
	}

	/**
	 * The title font is 1.75 times the label's default size, so 12 becomes 21. Tiles are placed in
	 * rows of three: "span, split" starts a row, "wrap" ends it, and the size group "button" gives
	 * every tile the same size. Rows are separated by a scaled gap of 10, with 35 before the
	 * visual components heading.
	 */
	private JPanel getWelcomePanel() {
		if (welcomePanel == null) {
			welcomePanel = new JPanel(new MigLayout());
			
			JLabel title = new JLabel("Java\u2122 PDF SDK API for Developers");
			title.setFont(title.getFont().deriveFont(title.getFont().getSize()*1.75f));
			title.setForeground(BaseIcon.defaultColor);
			
			welcomePanel.add(title, "span, wrap");
			
			welcomePanel.add(new JLabel("Acme Labs has developed an extensive suite of PDF libraries and components in Java that cover every aspect of PDF processes, allowing you to"), "span, wrap");
			welcomePanel.add(new JLabel("PDF-enable your Java applications and web servers."), "span, wrap " + ThemeSettings.scale(20));
			
			welcomePanel.add(createProductTile(assembleCard), "sg button, span, split, gap right " + ThemeSettings.scale(10));
			welcomePanel.add(createProductTile(fieldsCard), "sg button, gap right " + ThemeSettings.scale(10));
			welcomePanel.add(createProductTile(imagesCard), "sg button, wrap " + ThemeSettings.scale(10));

			welcomePanel.add(createProductTile(optimizerCard), "sg button, span, split, gap right " + ThemeSettings.scale(10));
			JPanel preflightPanel = createProductTile(preflightCard);
			welcomePanel.add(preflightPanel, "sg button, gap right " + ThemeSettings.scale(10));
			welcomePanel.add(createProductTile(printCard), "sg button, wrap " + ThemeSettings.scale(10));

			welcomePanel.add(createProductTile(processCard), "sg button, span, split, gap right " + ThemeSettings.scale(10));
			welcomePanel.add(createProductTile(secureCard), "sg button, gap right " + ThemeSettings.scale(10));
			welcomePanel.add(createProductTile(textCard), "sg button, wrap " + ThemeSettings.scale(10));

			welcomePanel.add(createProductTile(webCard), "sg button, span, split, gap right " + ThemeSettings.scale(10));
			welcomePanel.add(createProductTile(officeCard), "sg button, gap right " + ThemeSettings.scale(10));
			final JPanel tile = createProductTile(writerCard);
			welcomePanel.add(tile, "sg button, wrap " + ThemeSettings.scale(35));

			// Copying the title's font and color makes this second heading match the first.
			JLabel vcLabel = new JLabel("Java PDF Visual Components");
			vcLabel.setFont(title.getFont());
			vcLabel.setForeground(title.getForeground());
			welcomePanel.add(vcLabel, "span, wrap");
			
			welcomePanel.add(new JLabel("Acme offers three Java beans (Swing) to embed in your Java applications to let your users view PDF documents:"), "span, wrap " + ThemeSettings.scale(20));
			
			// The last row of three tiles has no wrap because nothing follows it.
			welcomePanel.add(createProductTile(viewerCard), "sg button, span, split, gap right " + ThemeSettings.scale(10));
			welcomePanel.add(createProductTile(notesCard), "sg button, gap right " + ThemeSettings.scale(10));
      welcomePanel.add(createProductTile(editorCard), "sg button");
		}
		return welcomePanel;
	}
	
	/**
	 * Each tile takes its icon, color and description from the static maps under the same key. A
	 * click selects that key in the list and scrolls to it, and the list's selection listener then
	 * shows the card, so the tile never touches the card panel itself.
	 */
	private JPanel createProductTile(final String product) {
		JPanel tile = new ProductTile(largeIcons.get(product), colors.get(product), product, descriptions.get(product));
		tile.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				getProductList().setSelectedValue(product, true);
			}
		});
		return tile;
	}

	/**
	 * The viewer, notes and editor panels share one pattern: a header with the app title, an HTML
	 * blurb that takes the spare space, and an action panel with a Launch Demo tile. Each click on
	 * that tile opens a new demo frame.
	 */
	private JPanel getViewerPanel() {
		if (viewerPanel == null) {
			viewerPanel = new JPanel(new MigLayout("fill"));
			
			JPanel pan = createHeader(PdfViewerPanel.getAppTitle());
			viewerPanel.add(pan, "growx, wrap");

			JScrollPane sPane = loadHtmlPane("/blurb.html");
			viewerPanel.add(sPane, "grow, wrap " + ThemeSettings.scale(15));
			
			MouseAdapter viewerDemoMouseListener = new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Open the viewer demo.
					SampleViewerFrame frame = new SampleViewerFrame(null, false);
					// DISPOSE_ON_CLOSE makes closing a demo window dispose of just that frame,
					// whatever close operation the frame class would otherwise use.
					frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
					frame.setVisible(true);
				}
			};
			pan = createActionPanel(viewerCard, viewerDemoMouseListener);
			viewerPanel.add(pan, "growx, wrap");
		}
		return viewerPanel;
	}

	private JPanel getNotesPanel() {
		if (notesPanel == null) {
			notesPanel = new JPanel(new MigLayout("fill"));

			JPanel pan = createHeader(NotesViewer.getAppTitle());
			notesPanel.add(pan, "growx, wrap");

			JScrollPane sPane = loadHtmlPane("/notesblurb.html");
			notesPanel.add(sPane, "grow, wrap " + ThemeSettings.scale(15));

			MouseAdapter notesDemoMouseListener = new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Open the notes demo.
					app.notes.SampleFrame frame = new app.notes.SampleFrame(null, false);
					frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
					frame.setVisible(true);
				}
			};
			pan = createActionPanel(notesCard, notesDemoMouseListener);
			notesPanel.add(pan, "growx, wrap");
		}
		return notesPanel;
	}

	private JPanel getEditorPanel() {
		if (editorPanel == null) {
			editorPanel = new JPanel(new MigLayout("fill"));

			JPanel pan = createHeader(ContentEditor.getAppTitle());
			editorPanel.add(pan, "growx, wrap");

			JScrollPane sPane = loadHtmlPane("/editorblurb.html");
			editorPanel.add(sPane, "grow, wrap " + ThemeSettings.scale(15));

			MouseAdapter editorDemoMouseListener = new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Open the editor demo.
					sample.SampleFrame frame = new sample.SampleFrame(null, false);
					frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
					frame.setVisible(true);
				}
			};
			pan = createActionPanel(editorCard, editorDemoMouseListener);
			editorPanel.add(pan, "growx, wrap");
		}
		return editorPanel;
	}

	/**
	 * The secure card gets a MigLayout with one centered column. Every other product keeps
	 * JPanel's default FlowLayout, so its buttons flow in a row.
	 */
	private JPanel createActionPanel(final String product, MouseListener mouseListener) {
		JPanel actionPanel = new JPanel();
		
		if (product == secureCard) {
			actionPanel.setLayout(new MigLayout("fillx", "[center]"));
		}
		
		// One listener serves every button: each button's action command holds its link, and that
		// string is opened in the browser. A PDFException is printed and the click then does
		// nothing more.
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					PlatformUtils.openInBrowser(ae.getActionCommand());
				} catch (PDFException e1) {
					e1.printStackTrace();
				}
			}
		};

        JButton jApiButton = new JButton("View API", new BookIcon(IconSizes.scaleByResolution(16)));
        // The path segment drops the key's first character and lowercases the rest, so a key like
        // "xAbc" gives "abc". The tracking parameter uses the whole key in lowercase. writerCard
        // leaves out the "current/" segment.
        jApiButton.setActionCommand("https://www.acme.example/files/" + product.substring(1).toLowerCase() + "/guide/javadoc/" + (product == writerCard ? "" : "current/") + "index.html?utm_source=" + product.toLowerCase() + "&utm_medium=button&utm_campaign=jpdfdemo");
        jApiButton.addActionListener(al);
        
        JButton jDownloadButton = new JButton("Download Jar", new LightbulbIcon(IconSizes.scaleByResolution(16)));
        jDownloadButton.setActionCommand("https://www.acme.example/" + product.substring(1).toLowerCase() + "/download/?utm_source=" + product.toLowerCase() + "&utm_medium=button&utm_campaign=jpdfdemo#jardownload");
        jDownloadButton.addActionListener(al);
        
        JButton jBuyButton = new JButton("Buy", new ShoppingCartIcon(IconSizes.scaleByResolution(16)));
        // Buy is the only link that swaps htmlCard back to webCard, so the web card's pricing link
        // carries the webCard key.
        jBuyButton.setActionCommand("https://www.acme.example/pricing-request/?prod=" + (product == htmlCard ? webCard : product) + "&utm_source=" + product.toLowerCase() + "&utm_medium=button&utm_campaign=jpdfdemo");
        jBuyButton.addActionListener(al);
        
        // Button order is API, spacer, Download, spacer, then Code Samples and a spacer for
        // ordinary cards, then Buy unless the product is writerCard. Each spacer is 50 scaled
        // pixels wide and 5 high.
        actionPanel.add(jApiButton);
        actionPanel.add(Box.createRigidArea(new Dimension(ThemeSettings.scale(50),5)));
        actionPanel.add(jDownloadButton);
        actionPanel.add(Box.createRigidArea(new Dimension(ThemeSettings.scale(50),5)));
        
        // A null listener marks an ordinary product card. It gains the Code Samples button and a
        // maximum height of 30 times the UI scale, so a scale of 1.5 gives 45.
        if (mouseListener == null) {
        	JButton jSamplesButton = new JButton("Code Samples", new CodeIcon(IconSizes.scaleByResolution(16)));
            jSamplesButton.setActionCommand("https://www.acme.example/" + product.substring(1).toLowerCase() + "/guide/sourcesamples/?utm_source=" + product.toLowerCase() + "&utm_medium=button&utm_campaign=jpdfdemo");
            jSamplesButton.addActionListener(al);
            
            actionPanel.add(jSamplesButton);
            actionPanel.add(Box.createRigidArea(new Dimension(ThemeSettings.scale(50),5)));
            actionPanel.setMaximumSize(new Dimension(actionPanel.getMaximumSize().width, (int) (30 * UiScale.getScale())));
        }
        
        // writerCard never gets a Buy button.
        if (product != writerCard) {
        	actionPanel.add(jBuyButton);
        }
        
        // With a listener, a Launch Demo tile uses the product's large icon resized to 32 scaled
        // pixels. The tile's click runs the given listener. The tile sits in the center with a
        // scaled 20-pixel spacer to its left, the buttons go below it with a 10-pixel scaled
        // vertical gap, and the etched border goes around the whole container.
        if (mouseListener != null) {
    		JPanel tile = new ProductTile(largeIcons.get(product).resized(IconSizes.scaleByResolution(32)), colors.get(product), product, "<b>Launch Demo&nbsp;&nbsp;&nbsp;</b>");
    		tile.addMouseListener(mouseListener);

    		JPanel container = new JPanel(new BorderLayout(0, ThemeSettings.scale(10)));
    		JPanel tilePanel = new JPanel();
    		tilePanel.add(Box.createRigidArea(new Dimension(ThemeSettings.scale(20), 5)));
    		tilePanel.add(tile);
    		
    		container.add(tilePanel, BorderLayout.CENTER);
    		container.add(actionPanel, BorderLayout.SOUTH);
    		container.setBorder(new EtchedBorder());
    		
    		return container;
    	}
    	// Only the plain action panel gets the etched border here, because the launch variant put
    	// its border on the container and returned early.
    	actionPanel.setBorder(new EtchedBorder());
		return actionPanel;
	}

	/**
	 * The pane starts white, non-editable and empty. If the resource is missing, that empty pane
	 * is what is returned. Any Throwable while reading is printed, and the scroll pane is still
	 * returned.
	 */
	private JScrollPane loadHtmlPane(String path) {
		JEditorPane htmlPane = new JEditorPane();
		htmlPane.setBackground(Color.white);
		htmlPane.setEditable(false);
		JScrollPane sPane = new JScrollPane(htmlPane);

		InputStream is = null;
		try {
			is = getClass().getResourceAsStream(path);
			if (is != null) {
				// The content type must be set before getEditorKit, so that the kit creates an
				// HTMLDocument. The style-sheet casts below rely on that.
				htmlPane.setContentType("text/html");
				EditorKit kit = htmlPane.getEditorKit();
				Document doc = kit.createDefaultDocument();
				kit.read(is, doc, 0);
				is.close();
				htmlPane.setDocument(doc);

				// Apply fonts customization		
				Font deriveFont = new Font("Dialog", Font.PLAIN, new JLabel().getFont().getSize());
				// The body rule uses the Dialog family at the default label size, so a 12-point
				// label gives "font-size: 12pt" and the HTML text matches the Swing labels.
				String bodyRule = "body { font-family: " + deriveFont.getFamily() + "; " + "font-size: " + deriveFont.getSize() + "pt;}";
				((HTMLDocument) htmlPane.getDocument()).getStyleSheet().addRule(bodyRule);
				
				// The h3 size is derived from the body size through UiScale.scaleSize with 20.
				bodyRule = "h3 { font-family: " + deriveFont.getFamily() + "; " + "font-size: " + (int)UiScale.scaleSize(deriveFont.getSize(), 20) + "pt;}";
				((HTMLDocument) htmlPane.getDocument()).getStyleSheet().addRule(bodyRule);
				
				bodyRule = "p { margin:0; padding:0;";
				((HTMLDocument) htmlPane.getDocument()).getStyleSheet().addRule(bodyRule);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} 
		return sPane;
	}
	
	/**
	 * The header is a bordered strip with a centered bold title. Its font size comes from
	 * UiScale.scaleSize applied to the label's default size with 14, and its maximum height is 30
	 * times the UI scale.
	 */
	private JPanel createHeader(String title) {
		// Extra scaled insets are added only when PlatformUtils.isLinux() is true.
		JPanel header = new JPanel(new MigLayout("fillx" + (PlatformUtils.isLinux() ? ", ins " + ThemeSettings.scale(5) : "")));
		header.setBorder(new EtchedBorder());
		JLabel lblTitle = new JLabel(title);
		// Scale header font.
		lblTitle.setFont(new Font("dialog", Font.BOLD, (int) UiScale.scaleSize(lblTitle.getFont().getSize(), 14)));
		header.add(lblTitle, "alignx center");
		header.setMaximumSize(new Dimension(header.getMaximumSize().width, (int) (30 * UiScale.getScale())));
		return header;
	}
	
	/**
	 * A tile has an opaque colored icon label on the left spanning its full height, and a text
	 * panel with a title and an HTML description on the right. Hovering swaps both the border and
	 * the background. It is an inner class, so it can only be created through a
	 * ProductShowcasePanel instance.
	 */
	public class ProductTile extends JPanel {

		private JPanel textPanel;
		private JLabel descriptionLabel;
		private JLabel iconLabel;
		private JLabel titleLabel;
		
		/**
		 * Both borders are ThemeSettings.scale(1) wide, so switching between them on hover keeps
		 * the same insets and the content does not shift.
		 */
		private Border normalBorder = new EmptyBorder(ThemeSettings.scale(1), ThemeSettings.scale(1), ThemeSettings.scale(1), ThemeSettings.scale(1));
		private Border hoverBorder = new LineBorder(BaseIcon.defaultColor, ThemeSettings.scale(1));
		
		public ProductTile(Icon icon, Color color, String title, String description) {
			super(new MigLayout("ins 0"));
			// The tile background is a light grey when ThemeSettings.isDarkTheme() is true and white otherwise. The
			// hover handlers restore this same pair.
			setBackground(ThemeSettings.isDarkTheme() ? new Color(230, 230, 230) : Color.white);
			// "spany, growy" stretches the icon label over the full tile height, while the text
			// panel stays aligned to the top.
			add(getIconLabel(), "spany, growy");
			add(getContentPanel(), "top");
			
			// The color shows only because getIconLabel made the label opaque.
			getIconLabel().setBackground(color);
			getIconLabel().setIcon(icon);
			getIconLabel().setHorizontalAlignment(JLabel.CENTER);
			// The minimum size is a square built from the icon width plus 8 scaled pixels, so a
			// 64-pixel icon at scale 1 gives 72 by 72.
			getIconLabel().setMinimumSize(new Dimension(icon.getIconWidth() + IconSizes.scaleByResolution(8), icon.getIconWidth() + IconSizes.scaleByResolution(8)));
			
			getTitleLabel().setText(title);
			// The "<html>" prefix makes JLabel parse the description as HTML, which is how its
			// <br> and <b> tags take effect.
			getDescriptionLabel().setText("<html>" + description);
			
			// Copying a fresh JButton's cursor gives the tile the same cursor a button would show.
			this.setCursor(new JButton().getCursor());
			this.setBorder(new EmptyBorder(1, 1, 1, 1));
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {
					setBorder(hoverBorder);
					// textPanel is opaque with its own background, so it must be recolored along
					// with the tile or it would keep the old shade. The constructor already
					// created it through getContentPanel, so it exists when these handlers run.
					setBackground(ThemeSettings.isDarkTheme() ? new Color(230, 230, 230).brighter() : new Color(247, 247, 247));
					textPanel.setBackground(ThemeSettings.isDarkTheme() ? new Color(230, 230, 230).brighter() : new Color(247, 247, 247));
				}
				@Override
				public void mouseExited(MouseEvent e) {
					setBorder(normalBorder);
					setBackground(ThemeSettings.isDarkTheme() ? new Color(230, 230, 230) : Color.white);
					textPanel.setBackground(ThemeSettings.isDarkTheme() ? new Color(230, 230, 230) : Color.white);
				}
			});
		}

		/**
		 * "hidemode 3" makes invisible components take no space in the layout.
		 */
		public JPanel getContentPanel() {
			if (textPanel == null) {
				textPanel = new JPanel(new MigLayout("ins 5, hidemode 3"));
				textPanel.setBackground(ThemeSettings.isDarkTheme() ? new Color(230, 230, 230) : Color.white);
				
				textPanel.add(getTitleLabel(), "wrap");
				textPanel.add(getDescriptionLabel(), "wrap, aligny top");
			}
			return textPanel;
		}
		
		private JLabel getTitleLabel() {
			if (titleLabel == null) {
				titleLabel = new JLabel();
				// The title is made bold and then 1.1 times larger, so 12 becomes 13.2.
				titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
				titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getSize()*1.1f));
				// Under a dark theme the tile stays light grey, so the title is forced to black to
				// remain readable. getDescriptionLabel does the same for the description.
				if (ThemeSettings.isDarkTheme()) {
					titleLabel.setForeground(Color.black);
				}
			}
			return titleLabel;
		}
		
		private JLabel getIconLabel() {
			if (iconLabel == null) {
				iconLabel = new JLabel();
				iconLabel.setOpaque(true);
			}
			return iconLabel;
		}

		public JLabel getDescriptionLabel() {
			if (descriptionLabel == null) {
				descriptionLabel = new JLabel();
				
				if (ThemeSettings.isDarkTheme()) {
					descriptionLabel.setForeground(Color.black);
				}
			}
			return descriptionLabel;
		}
	}
}
