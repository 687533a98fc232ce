/*
 * Builds a non-floating Swing toolbar of annotation tool buttons, plus two lazily built popup
 * menus. Each component is created on the first call to its getter and cached in a field, so
 * buildToolBar, which the constructor runs, fixes both creation order and on-screen order. Most
 * toggle buttons register the toolbar as their mouse listener. A popup trigger on one of them
 * reconfigures the shared properties popup with that button's action command and shows it beside
 * the button. Stamp menu items come from one static document context, created and registered on
 * first use and shared by every instance and by the static factory methods.
 */
package com.solvalio.annotation;

import com.solvalio.n.defaults.NoteDefaults2;
import com.solvalio.n.defaults.ShapeDefaults;
import com.solvalio.n.defaults.TextDefaults2;
import com.solvalio.icons.ImageContentIcon;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.annots.IStampAnnotation;
import com.solvalio.pdf.annots.impl.StampAnnotation;
import com.solvalio.pdf.ui.HandleSize;
import com.solvalio.pdf.ui.HoverButton;
import com.solvalio.pdf.ui.VerticalSeparator;
import com.solvalio.pdf.ui.AnnotationMenuItem;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.render.RenderSettings;
import com.solvalio.editing.DropDownButton;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.util.LicenseValidator;
import com.solvalio.viewer.WrapToolBarLayout;
import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.rb.icons.SquareFrameShape;
import com.solvalio.rb.icons.GlobeIcon;
import com.solvalio.rb.icons.FrameIcon;
import com.solvalio.rb.icons.HookIcon;
import com.solvalio.rb.icons.CornerDotsIcon;
import com.solvalio.rb.icons.SlashIcon;
import com.solvalio.rb.icons.AddTextIcon;
import com.solvalio.rb.icons.RingIcon2;
import com.solvalio.rb.icons.PaletteIcon;
import com.solvalio.rb.icons.SwatchIcon;
import com.solvalio.rb.icons.DumbbellIcon;
import com.solvalio.rb.icons.CheckBadgeIcon;
import com.solvalio.rb.icons.BarIcon;
import com.solvalio.rb.icons.SquareFrameIcon;
import com.solvalio.rb.icons.SquareIcon;
import com.solvalio.rb.icons.ShareIcon;
import com.solvalio.rb.icons.SignIcon;
import com.solvalio.rb.icons.WavyIcon;
import com.solvalio.rb.icons.CornersIcon;
import com.solvalio.rb.icons.SpeakerIcon;
import com.solvalio.rb.icons.ChevronIcon2;
import com.solvalio.rb.icons.GridIcon;
import com.solvalio.rb.icons.PenPlusIcon;
import com.solvalio.rb.icons.CloudIcon;
import com.solvalio.rb.icons.MicrophoneIcon2;
import com.solvalio.rb.icons.LightbulbIcon2;
import com.solvalio.rb.icons.BoltIcon;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Toolbar with the annotation tools.
 */
public class AnnotationToolBar extends JToolBar implements MouseListener {

	/**
	 * JToggleButton for placing a circle
	 */
	private JToggleButton circleButton= null;
        
	/**
	 * JToggleButton for placing a line
	 */
	private JToggleButton lineButton= null;
        
	/**
	 * JToggleButton for placing an arrow
	 */
	private JToggleButton arrowButton= null;
	
	/**
	 * JToggleButton for distance measurement
	 */
	private JToggleButton distanceButton= null;
	
	/**
	 * JToggleButton for perimeter measurement
	 */
	private JToggleButton perimeterButton= null;
	
	/**
	 * JToggleButton for area measurement
	 */
	private JToggleButton areaButton= null;
	
	/**
	 * JToggleButton for placing a square
	 */
	private JToggleButton squareButton= null;
        
	/**
	 * JToggleButton for placing a rubber stamp
	 */
	private JToggleButton rubberStampButton= null;
        
	/**
	 * JToggleButton for placing free hand drawing
	 */
	private JToggleButton pencilButton= null;
        
	/**
	 * JToggleButton for placing a text box
	 */
	private JToggleButton textBoxButton= null;
        
	/**
	 * JToggleButton for placing a call out
	 */
	private JToggleButton calloutButton= null;
        
	/**
	 * JToggleButton for placing typewriter text
	 */
	private JToggleButton typewriterButton= null;
	
	/**
	 * JToggleButton for placing Sticky note
	 */
	private JToggleButton stickyNoteButton= null;
	
	/**
	 * JToggleButton for adding a sound
	 */
	private JToggleButton soundButton= null;
	
	/**
	 * JButton for adding an image
	 */
	private HoverButton imageButton= null;
	
	/**
	 * JToggleButton for adding a link
	 */
	private JToggleButton linkButton= null;
	
	/**
	 * JToggleButton for creating polygons
	 */
	private JToggleButton polygonButton= null;
	
	/**
	 * JToggleButton for creating clouds
	 */
	private JToggleButton cloudButton= null;
	
	/**
	 * JToggleButton for creating polylines
	 */
	private JToggleButton polylineButton= null;
        
	/**
	 * Built lazily by getContextMenu from the eighteen stamp item fields below. The order of its
	 * adds, not the order of the fields, sets the order in which the items appear.
	 */
	private JPopupMenu contextMenu;
        
	/**
	 * Each item field is filled once by its getter through createMenuItem with one StampAnnotation
	 * text constant, so its content is the stamp named by that constant.
	 */
	private JMenuItem cutMenuItem= null;
        
	private JMenuItem copyMenuItem= null;
	
	private JMenuItem pasteMenuItem= null;
	
	private JMenuItem deleteMenuItem= null;
	
	private JMenuItem duplicateMenuItem= null;
	
        private JMenuItem bringToFrontMenuItem= null;
	
	private JMenuItem sendToBackMenuItem= null;
	
	private JMenuItem lockMenuItem= null;
	
	private JMenuItem unlockMenuItem= null;
	
	private JMenuItem flattenMenuItem= null;
	
	private JMenuItem alignLeftMenuItem= null;
	
	private JMenuItem alignRightMenuItem= null;
	
	private JMenuItem alignTopMenuItem= null;
	
	private JMenuItem alignBottomMenuItem= null;
	
	private JMenuItem distributeMenuItem= null;
	
	private JMenuItem exportMenuItem= null;
        
	private JMenuItem groupMenuItem= null;
	
	private JMenuItem ungroupMenuItem= null;
        
	private JToggleButton highlightTextButton = null;
        
	private JToggleButton underlineTextButton = null;
        
	private JToggleButton crossOutTextButton = null;
        
	private JToggleButton squigglyUnderlineTextButton = null;
        
	private JToggleButton replaceTextButton = null;
        
	private JToggleButton insertTextButton = null;
        
	private JToggleButton areaHighlighterButton = null;
	
	private JToggleButton addSignatureFieldButton = null;
	
	/**
	 * Typed as JButton rather than JToggleButton because getAttachFileButton fills it with a
	 * DropDownButton.
	 */
	private JButton attachFileButton = null;
	
	/**
	 * One popup shared by every listening tool button. showPopupMenu rewrites its items' action
	 * commands and check state before each showing, so the values left by the previous button are
	 * replaced every time.
	 */
	private JPopupMenu propertiesPopupMenu = null;
	
	private JMenuItem defaultPropertiesMenuItem = null;
	
	/**
	 * Check box whose selected state showPopupMenu copies from isStickyTool for the tool that was
	 * clicked.
	 */
	private JCheckBoxMenuItem stickyToolMenuItem = null;
	
	/**
	 * Separators are created lazily. buildToolBar places the first, then the third, then the
	 * second, so the field names do not follow screen order.
	 */
	private VerticalSeparator firstSeparator = null;
	
	private VerticalSeparator thirdSeparator = null;
	
	private VerticalSeparator secondSeparator = null;
	
	/**
	 * Shared document context, created on demand
	 */
	private static ProcessDocument pdfContext = null;
	
	/**
	 * Creates and lays out the annotation toolbar.
	 */
	public AnnotationToolBar() {
		super();
		// buildToolBar is protected and called from the constructor, so an override in a subclass
		// runs before that subclass's own field initializers.
		buildToolBar();		
	}

	/**
	 * Create the AnnotationToolbar and add all subcomponents
	 */
	protected void buildToolBar() {
		// gap-free left-aligned layout, wrapping onto more rows, on platforms other than these two
		if (!PlatformUtils.isWindows() && !PlatformUtils.isMac()) {
			// Only off Windows and Mac. WrapToolBarLayout is a FlowLayout, and setting both gaps
			// to zero after construction keeps buttons flush whatever the constructor arguments
			// set. On the two named platforms JToolBar keeps its default layout.
			FlowLayout lm = new WrapToolBarLayout(0, 0);
			lm.setHgap(0);
			lm.setVgap(0);
			setLayout(lm);
		}
		
		// Non-opaque so the parent's background shows through, non-floatable so it cannot be
		// dragged out, and rollover so button borders are drawn only under the mouse.
		setOpaque(false);
		setFloatable(false);
		setRollover(true);

		// Each getter builds its component on first call, so this add sequence is both creation
		// order and left-to-right order. The shape tools come first.
		add(getCircleButton());
		add(getArrowButton());
		add(getLineButton());
		add(getSquareButton());

		add(getPencilButton());
                
		add(getPolygonButton());                
		add(getCloudButton());
		add(getPolylineButton());
                
		// Divides the shape tools from the text box, callout, note, sound, image, stamp and
		// typewriter group.
		add(getFirstSeparator());

		add(getTextBoxButton());
		add(getCalloutButton());		
		add(getStickyNoteButton());
                
		add(getSoundButton());
		add(getImageButton());
		add(getRubberStampButton());
                
		add(getTypewriterButton());
		
		// A fixed 5-pixel gap, not a separator, divides the typewriter from the link, signature
		// field and attach group.
		add(Box.createHorizontalStrut(5));
		add(getLinkButton());
		add(getAddSignatureFieldButton());
		add(getAttachFileButton());
                
		// The third separator opens the text markup group that runs up to the area highlighter.
		add(getThirdSeparator());

		add(getHighlightTextButton());
		add(getCrossOutTextButton());
		add(getUnderlineTextButton());
		add(getSquigglyUnderlineTextButton());
		add(getReplaceTextButton());
		add(getInsertTextButton());
		add(getAreaHighlighterButton());
		// The second separator comes after the third on screen and sets the three measurement
		// tools apart.
		add(getSecondSeparator());
		add(getDistanceButton());
		add(getPerimeterButton());
		add(getAreaButton());
		
	}

	/**
	 * @return circleButton
	 */
	public JToggleButton getCircleButton() {
		// Lazy creation: the first call builds and configures the button, and later calls return
		// the same instance, so buildToolBar and any other caller share one component.
		if (circleButton== null) {
			circleButton= new HandleSize();
			// Name and tooltip read the same localized key. The component name is separate from
			// the action command that showPopupMenu reads.
			circleButton.setName(Messages.Localizer.getString("Circle"));
			circleButton.setToolTipText(Messages.Localizer.getString("Circle")); //$NON-NLS-1$
			circleButton.setIcon(new RingIcon2(24));
			// Without this registration a popup trigger on the button would not reach mousePressed
			// or mouseReleased, and no properties popup would open for it.
			circleButton.addMouseListener(this);
		}
		
		return circleButton;
	}
	/**
	 * @return squareButton
	 */
	public JToggleButton getSquareButton() {
		if (squareButton== null) {
			squareButton= new HandleSize();
			squareButton.setName(Messages.Localizer.getString("Square"));
			squareButton.setToolTipText(Messages.Localizer.getString("Square")); //$NON-NLS-1$
			squareButton.setIcon(new SquareFrameIcon(24));
			squareButton.addMouseListener(this);
		}
		
		return squareButton;
	}

	/**
	 * @return rubberStampButton
	 */
	public JToggleButton getRubberStampButton() {
		if (rubberStampButton== null) {
			rubberStampButton= new HandleSize();
			// If this button's action command is "RubberStamp", isStickyTool treats it the same as
			// "Stamp" and reads AnnotationDefaults2.isEnabled.
			rubberStampButton.setName(Messages.Localizer.getString("RubberStamp"));
			rubberStampButton.setToolTipText(Messages.Localizer.getString("RubberStamp")); //$NON-NLS-1$
	        rubberStampButton.setIcon(new LightbulbIcon2(24));
			rubberStampButton.addMouseListener(this);
		}
		
		return rubberStampButton;
	}
	
	public JToggleButton getPolygonButton() {
		if (polygonButton== null) {
			polygonButton= new HandleSize();
			// A "Polygon" command reads ShapeDefaults.isEnabled in isStickyTool, while "Cloud" and
			// "Polyline" below each map to a different defaults class.
			polygonButton.setName(Messages.Localizer.getString("Polygon"));
			polygonButton.setToolTipText(Messages.Localizer.getString("Polygon")); //$NON-NLS-1$
			polygonButton.setIcon(new SquareFrameShape(24));
			polygonButton.addMouseListener(this);
		}
		
		return polygonButton;
	}
	
	public JToggleButton getCloudButton() {
		if (cloudButton== null) {
			cloudButton= new HandleSize();
			cloudButton.setName(Messages.Localizer.getString("Cloud"));
			cloudButton.setToolTipText(Messages.Localizer.getString("Cloud")); //$NON-NLS-1$
			cloudButton.setIcon(new CloudIcon(24));
			cloudButton.addMouseListener(this);
		}
		
		return cloudButton;
	}
	
	public JToggleButton getPolylineButton() {
		if (polylineButton== null) {
			polylineButton= new HandleSize();
			polylineButton.setName(Messages.Localizer.getString("Polyline"));
			polylineButton.setToolTipText(Messages.Localizer.getString("Polyline")); //$NON-NLS-1$
			polylineButton.setIcon(new HookIcon(24));
			polylineButton.addMouseListener(this);
		}
		
		return polylineButton;
	}
	
	public JSeparator getFirstSeparator() {
    	// Built once with VerticalSeparator.largeSize. It is returned as JSeparator, while the
    	// field keeps the VerticalSeparator type.
    	if (firstSeparator == null)
    		firstSeparator = new VerticalSeparator(VerticalSeparator.largeSize);
    	return firstSeparator;
    }

	/**
	 * @return lineButton
	 */
	public JToggleButton getLineButton() {
		if (lineButton== null) {
			lineButton= new HandleSize();
			// A button carrying the command "Line" gets its sticky check state from
			// TextDefaults2.isEnabled.
			lineButton.setName(Messages.Localizer.getString("Line"));
			lineButton.setToolTipText(Messages.Localizer.getString("Line")); //$NON-NLS-1$
			lineButton.setIcon(new SlashIcon(24));
			lineButton.addMouseListener(this);
		}
		
		return lineButton;
	}

	/**
	 * @return Returns arrowButton.
	 */
	public JToggleButton getArrowButton() {
		if (arrowButton== null) {
			arrowButton= new HandleSize();
			arrowButton.setName(Messages.Localizer.getString("Arrow"));
			arrowButton.setToolTipText(Messages.Localizer.getString("Arrow")); //$NON-NLS-1$
			arrowButton.setIcon(new BoltIcon(24));
			arrowButton.addMouseListener(this);
		}
		
		return arrowButton;
	}
	
	/**
	 * @return distanceButton
	 */
	public JToggleButton getDistanceButton() {
		if (distanceButton == null) {
			distanceButton = new HandleSize();
			distanceButton.setName(Messages.Localizer.getString("Distance"));
			distanceButton.setToolTipText(Messages.Localizer.getString("Distance"));
			distanceButton.setIcon(new DumbbellIcon(24));
			distanceButton.addMouseListener(this);
		}
		return distanceButton;
	}
	
	/**
	 * @return perimeterButton
	 */
	public JToggleButton getPerimeterButton() {
		if (perimeterButton == null) {
			perimeterButton = new HandleSize();
			perimeterButton.setName(Messages.Localizer.getString("Perimeter"));
			perimeterButton.setToolTipText(Messages.Localizer.getString("Perimeter"));
			perimeterButton.setIcon(new CornerDotsIcon(24));
			perimeterButton.addMouseListener(this);
		}
		return perimeterButton;
	}
	
	public JToggleButton getAreaButton() {
    	// Measurement tool whose matching command in isStickyTool is "Area". The area highlighter
    	// further down matches "AreaHighlight" instead, so the two never share a flag.
    	if (areaButton == null) {
    		areaButton = new HandleSize();
    		areaButton.setName(Messages.Localizer.getString("Area"));
    		areaButton.setToolTipText(Messages.Localizer.getString("Area"));
    		areaButton.setIcon(new CornersIcon(24));
    		areaButton.addMouseListener(this);    		
    	}
    	return areaButton;
    }
	
	/**
	 * @return pencilButton
	 */
    public JToggleButton getPencilButton() {
	// A "Pencil" command is the only one in isStickyTool that reads InkDefaults.isSmoothed.
	if (pencilButton== null) {
		pencilButton= new HandleSize();
		pencilButton.setName(Messages.Localizer.getString("Pencil"));
		pencilButton.setToolTipText(Messages.Localizer.getString("Pencil")); //$NON-NLS-1$
		pencilButton.setIcon(new PenPlusIcon(24));
		pencilButton.addMouseListener(this);
	}
	
	return pencilButton;
}

	/**
	 * @return textBoxButton
	 */
	public JToggleButton getTextBoxButton() {
		if (textBoxButton== null) {
			textBoxButton= new HandleSize();
			textBoxButton.setName(Messages.Localizer.getString("TextBox"));
			textBoxButton.setToolTipText(Messages.Localizer.getString("TextBox")); //$NON-NLS-1$
			textBoxButton.setIcon(new FrameIcon(24));
			textBoxButton.addMouseListener(this);
		}
		
		return textBoxButton;
	}

	/**
	 * @return calloutButton
	 */
	public JToggleButton getCalloutButton() {
		if (calloutButton== null) {
			calloutButton= new HandleSize();
			calloutButton.setName(Messages.Localizer.getString("Callout"));
			calloutButton.setToolTipText(Messages.Localizer.getString("Callout")); //$NON-NLS-1$
			calloutButton.setIcon(new ShareIcon(24));
			calloutButton.addMouseListener(this);
		}
		
		return calloutButton;
	}

	/**
	 * @return typewriterButton
	 */
	public JToggleButton getTypewriterButton() {
		if (typewriterButton== null) {
			typewriterButton= new HandleSize();
			typewriterButton.setName(Messages.Localizer.getString("Typewriter"));
			typewriterButton.setToolTipText(Messages.Localizer.getString("Typewriter")); //$NON-NLS-1$
			typewriterButton.setIcon(new AddTextIcon(24));
			typewriterButton.addMouseListener(this);
		}
		
		return typewriterButton;
	}
    
	/**
	 * @return stickyNoteButton
	 */
    public JToggleButton getStickyNoteButton() {
    	// The matching command for this button in isStickyTool is "Note", which reads
    	// NoteDefaults2.isOpen, not a name built from StickyNote.
    	if (stickyNoteButton== null) {
    		stickyNoteButton= new HandleSize();
    		stickyNoteButton.setName(Messages.Localizer.getString("StickyNote"));
    		stickyNoteButton.setToolTipText(Messages.Localizer.getString("StickyNote")); //$NON-NLS-1$
	        stickyNoteButton.setIcon(new PaletteIcon(24));
    		stickyNoteButton.addMouseListener(this);
    	}
    	
    	return stickyNoteButton;
    }
    
	/**
	 * @return insertTextButton
	 */
    public JToggleButton getInsertTextButton() {
    	if (insertTextButton== null) {
    		insertTextButton= new HandleSize();
    		insertTextButton.setName(Messages.Localizer.getString("InsertText"));
    		insertTextButton.setToolTipText(Messages.Localizer.getString("InsertText")); //$NON-NLS-1$
	        insertTextButton.setIcon(new ChevronIcon2(24));
    		insertTextButton.addMouseListener(this);
    	}
    	return insertTextButton;
    }
    /**
     * Unlike most tool buttons, this one gets no mouse listener, so a popup trigger on it opens no
     * properties popup.
     */
    public JToggleButton getSoundButton() {
    	if (soundButton== null){
    		soundButton= new HandleSize();
    		soundButton.setName(Messages.Localizer.getString("Sound"));
    		soundButton.setToolTipText(Messages.Localizer.getString("Sound"));
            soundButton.setIcon(new SpeakerIcon(24));
    	}
    	return soundButton;
    }
    /**
     * HoverButton is a JButton subclass: a push button, not a toggle. It also gets no mouse
     * listener here.
     */
    public JButton getImageButton() {
    	if (imageButton== null){
    		imageButton= new HoverButton();
    		imageButton.setName(Messages.Localizer.getString("Image"));
    		imageButton.setToolTipText(Messages.Localizer.getString("Image"));
	        imageButton.setIcon(new ImageContentIcon(24));
    	}
    	return imageButton;
    }
    
    /**
     * No mouse listener is added, so the link tool has no properties popup from this toolbar.
     */
    public JToggleButton getLinkButton() {
    	if (linkButton == null) {
    		linkButton = new HandleSize();
    		linkButton.setName(Messages.Localizer.getString("Link")); //$NON-NLS-1$
    		linkButton.setToolTipText(Messages.Localizer.getString("Link"));
	        linkButton.setIcon(new GlobeIcon(24));
    	}
    	return linkButton;
    }
    
    public JMenuItem getCopyMenuItem() {
    	// Builds the APPROVED_TEXT stamp item once. If the shared context or stamp cannot be
    	// created, createMenuItem returns a plain text item with the same name instead.
    	if (copyMenuItem == null) {
    		copyMenuItem = createMenuItem(StampAnnotation.APPROVED_TEXT);
    	}
    	return copyMenuItem;
    }

    public JMenuItem getCutMenuItem() {
    	if (cutMenuItem == null) {
    		cutMenuItem = createMenuItem(StampAnnotation.ASIS_TEXT);
    	}
    	return cutMenuItem;
    }

    public JMenuItem getPasteMenuItem() {
    	if (pasteMenuItem == null) {
    		pasteMenuItem = createMenuItem(StampAnnotation.DEPARTMENTAL_TEXT);
    	}
    	return pasteMenuItem;
    }
    
    public JMenuItem getDeleteMenuItem() {
    	if (deleteMenuItem == null) {
    		deleteMenuItem = createMenuItem(StampAnnotation.DRAFT_TEXT);
    	}
    	return deleteMenuItem;
    }

    public JMenuItem getDuplicateMenuItem() {
    	if (duplicateMenuItem == null) {
    		duplicateMenuItem = createMenuItem(StampAnnotation.EXPERIMENTAL_TEXT);
    	}
    	return duplicateMenuItem;
    }

	public JMenuItem getBringToFrontMenuItem() {
    	if (bringToFrontMenuItem == null) {
    		bringToFrontMenuItem = createMenuItem(StampAnnotation.EXPIRED_TEXT);
    	}
    	return bringToFrontMenuItem;
    }
    
    public JMenuItem getSendToBackMenuItem() {
    	if (sendToBackMenuItem == null) {
    		sendToBackMenuItem = createMenuItem(StampAnnotation.FINAL_TEXT);
    	}
    	return sendToBackMenuItem;
    }
    
    public JMenuItem getLockMenuItem() {
    	if (lockMenuItem == null) {
    		lockMenuItem = createMenuItem(StampAnnotation.FOR_COMMENT_TEXT);
    	}
    	return lockMenuItem;
    }

    public JMenuItem getUnlockMenuItem() {
    	if (unlockMenuItem == null) {
    		unlockMenuItem = createMenuItem(StampAnnotation.FOR_PUBLIC_RELEASE_TEXT);
    	}
    	return unlockMenuItem;
    }

    public JMenuItem getFlattenMenuItem() {
    	if (flattenMenuItem == null) {
    		flattenMenuItem = createMenuItem(StampAnnotation.NOT_APPROVED_TEXT);
    	}
    	return flattenMenuItem;
    }

    public JMenuItem getAlignLeftMenuItem() {
    	if (alignLeftMenuItem == null) {
    		alignLeftMenuItem = createMenuItem(StampAnnotation.SOLD_TEXT);
    	}
    	return alignLeftMenuItem;
    }

    public JMenuItem getAlignRightMenuItem() {
    	if (alignRightMenuItem == null) {
    		alignRightMenuItem = createMenuItem(StampAnnotation.TOP_SECRET_TEXT);
    	}
    	return alignRightMenuItem;
    }

    public JMenuItem getAlignTopMenuItem() {
    	if (alignTopMenuItem == null) {
    		alignTopMenuItem = createMenuItem(StampAnnotation.PRELIMINARY_RESULTS_TEXT);
    	}
    	return alignTopMenuItem;
    }

    public JMenuItem getAlignBottomMenuItem() {
    	if (alignBottomMenuItem == null) {
    		alignBottomMenuItem = createMenuItem(StampAnnotation.VOID_TEXT);
    	}
    	return alignBottomMenuItem;
    }

    public JMenuItem getDistributeMenuItem() {
    	if (distributeMenuItem == null) {
    		distributeMenuItem = createMenuItem(StampAnnotation.NOT_FOR_PUBLIC_RELEASE_TEXT);
    	}
    	return distributeMenuItem;
    }

    public JMenuItem getExportMenuItem() {
    	if (exportMenuItem == null) {
    		exportMenuItem = createMenuItem(StampAnnotation.INFORMATION_ONLY_TEXT);
    	}
    	return exportMenuItem;
    }

    public JMenuItem getGroupMenuItem() {
    	if (groupMenuItem == null) {
    		groupMenuItem = createMenuItem(StampAnnotation.COMPLETED_TEXT);
    	}
    	return groupMenuItem;
    }

    public JMenuItem getUngroupMenuItem() {
    	if (ungroupMenuItem == null) {
    		ungroupMenuItem = createMenuItem(StampAnnotation.CONFIDENTIAL_TEXT);
    	}
    	return ungroupMenuItem;
    }
    
    /**
     * Every add forces the item's lazy creation. On the first build this may also create and
     * register the shared static document context.
     */
    public JPopupMenu getContextMenu(){
    	if (contextMenu== null){
    		contextMenu= new JPopupMenu();
    		contextMenu.add(getCutMenuItem());
    		contextMenu.add(getCopyMenuItem());
    		// The CONFIDENTIAL_TEXT item goes third, after those for ASIS_TEXT and APPROVED_TEXT,
    		// and the menu keeps exactly this add order.
    		contextMenu.add(getUngroupMenuItem());
    		contextMenu.add(getPasteMenuItem());
    		contextMenu.add(getDeleteMenuItem());
    		contextMenu.add(getDuplicateMenuItem());
    		contextMenu.add(getBringToFrontMenuItem());
    		contextMenu.add(getSendToBackMenuItem());
    		contextMenu.add(getLockMenuItem());
    		contextMenu.add(getUnlockMenuItem());
    		contextMenu.add(getFlattenMenuItem());
    		contextMenu.add(getDistributeMenuItem());
    		contextMenu.add(getAlignLeftMenuItem());
    		contextMenu.add(getAlignRightMenuItem());
    		contextMenu.add(getExportMenuItem());
    		contextMenu.add(getAlignTopMenuItem());
    		contextMenu.add(getAlignBottomMenuItem());
    		contextMenu.add(getGroupMenuItem());
    	}
    	return contextMenu;
    }
    
    public JToggleButton getHighlightTextButton() {
    	// The text markup buttons set the icon before the name, the reverse of the shape tools.
    	// The order has no effect on the result.
    	if (highlightTextButton == null) {
    		highlightTextButton = new HandleSize();
    		highlightTextButton.setIcon(new SquareIcon(24));
    		highlightTextButton.setName(Messages.Localizer.getString("HighlightText"));
    		highlightTextButton.setToolTipText(Messages.Localizer.getString("HighlightText"));
    		highlightTextButton.addMouseListener(this);
    	}
    	return highlightTextButton;
    }
    
    public JToggleButton getUnderlineTextButton() {
    	if (underlineTextButton == null) {
    		underlineTextButton = new HandleSize();
    		underlineTextButton.setIcon(new SwatchIcon(24));
    		underlineTextButton.setName(Messages.Localizer.getString("UnderlineText"));
    		underlineTextButton.setToolTipText(Messages.Localizer.getString("UnderlineText"));
    		underlineTextButton.addMouseListener(this);
    	}
    	return underlineTextButton;
    }

    public JToggleButton getCrossOutTextButton() {
    	if (crossOutTextButton == null) {
    		crossOutTextButton = new HandleSize();
    		crossOutTextButton.setIcon(new BarIcon(24));
    		crossOutTextButton.setName(Messages.Localizer.getString("CrossOutText"));
    		crossOutTextButton.setToolTipText(Messages.Localizer.getString("CrossOutText"));
    		crossOutTextButton.addMouseListener(this);
    	}
    	return crossOutTextButton;
    }
    
    public JToggleButton getSquigglyUnderlineTextButton() {
    	if (squigglyUnderlineTextButton == null) {
    		squigglyUnderlineTextButton = new HandleSize();
    		squigglyUnderlineTextButton.setIcon(new WavyIcon(24));
    		squigglyUnderlineTextButton.setName(Messages.Localizer.getString("SquigglyUnderlineText"));
    		squigglyUnderlineTextButton.setToolTipText(Messages.Localizer.getString("SquigglyUnderlineText"));
    		squigglyUnderlineTextButton.addMouseListener(this);
    	}
    	return squigglyUnderlineTextButton;
    }
    
    public JToggleButton getReplaceTextButton() {
    	if (replaceTextButton == null) {
    		replaceTextButton = new HandleSize();
    		replaceTextButton.setIcon(new CheckBadgeIcon(24));
    		// This button, the signature field button and both properties popup items take their
    		// labels from NoteLabels.translator rather than Messages.Localizer, so their keys must
    		// resolve there.
    		replaceTextButton.setName(NoteLabels.translator.getString("ReplaceText"));
    		replaceTextButton.setToolTipText(NoteLabels.translator.getString("ReplaceText"));
    		replaceTextButton.addMouseListener(this);
    	}
    	return replaceTextButton;
    }
    
    public JToggleButton getAreaHighlighterButton() {
    	if (areaHighlighterButton == null) {
    		areaHighlighterButton = new HandleSize();
    		areaHighlighterButton.setIcon(new GridIcon(24));
    		areaHighlighterButton.setName(Messages.Localizer.getString("AreaHighlighter"));
    		areaHighlighterButton.setToolTipText(Messages.Localizer.getString("AreaHighlighter"));
    		areaHighlighterButton.addMouseListener(this);
    	}
    	return areaHighlighterButton;
    }
    
    public JSeparator getSecondSeparator() {
    	if (secondSeparator == null)
    		secondSeparator = new VerticalSeparator(VerticalSeparator.largeSize);
    	
    	return secondSeparator;
    }
    
    public JToggleButton getAddSignatureFieldButton() {
    	// No mouse listener is registered, so the signature field tool has no properties popup.
    	if (addSignatureFieldButton == null) {
    		addSignatureFieldButton = new HandleSize();
    		addSignatureFieldButton.setIcon(new SignIcon(24));
    		addSignatureFieldButton.setName(NoteLabels.translator.getString("AddSignatureField"));
    		addSignatureFieldButton.setToolTipText(NoteLabels.translator.getString("AddSignatureField"));
    	}
    	return addSignatureFieldButton;
    }

    public JButton getAttachFileButton() {
    	if (attachFileButton == null) {
    		// DropDownButton is assigned to a JButton field, so it is a push button, and it also
    		// receives no mouse listener.
    		attachFileButton = new DropDownButton();
    		attachFileButton.setName(Messages.Localizer.getString("AttachFile"));
    		attachFileButton.setToolTipText(Messages.Localizer.getString("AttachFile"));
    		attachFileButton.setIcon(new MicrophoneIcon2(24));
    	}
    	return attachFileButton;
    }
    
    public JSeparator getThirdSeparator() {
    	if (thirdSeparator == null)
    		thirdSeparator = new VerticalSeparator(VerticalSeparator.largeSize);
    	return thirdSeparator;
    }
    
    public JPopupMenu getPropertiesPopupMenu() {
    	// Built once with two items. Which tool the items apply to is set by showPopupMenu just
    	// before each show, not here.
    	if (propertiesPopupMenu == null) {
    		propertiesPopupMenu = new JPopupMenu();
    		propertiesPopupMenu.add(getDefaultPropertiesMenuItem());
    		propertiesPopupMenu.add(getStickyToolMenuItem());
    	}
    	
    	return propertiesPopupMenu;
    }
    
    public JMenuItem getDefaultPropertiesMenuItem() {
    	if (defaultPropertiesMenuItem == null) {
    		// Label only. Its action command is assigned on each opening, for example
    		// ToolPropertiesCircle.
    		defaultPropertiesMenuItem = new JMenuItem(NoteLabels.translator.getString("DefaultToolProperties"));
    	}
    	return defaultPropertiesMenuItem;
    }
    
    public JMenuItem getStickyToolMenuItem() {
    	if (stickyToolMenuItem == null) {
    		// A JCheckBoxMenuItem so it can show the per-tool sticky state. Since it is returned
    		// as JMenuItem, setSelected and isSelected still work through the AbstractButton API.
    		stickyToolMenuItem = new JCheckBoxMenuItem(NoteLabels.translator.getString("ToolSelectionSticky"));
    	}
    	return stickyToolMenuItem;
    }
    
	/***
	 * @see MouseListener#mouseClicked(MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {		
	}

	/**
	 * @see MouseListener#mouseEntered(MouseEvent)
	 */
	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * @see MouseListener#mouseExited(MouseEvent)
	 */
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * @see MouseListener#mousePressed(MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {
		// Both press and release are checked because platforms differ on which of the two mouse
		// events reports isPopupTrigger.
		if (e.isPopupTrigger()){
			showPopupMenu(e);
		}
	}

	/**
	 * @see MouseListener#mouseReleased(MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {
		// Release-time counterpart of the mousePressed check, for platforms whose popup trigger
		// arrives on release.
		if (e.isPopupTrigger()){
			showPopupMenu(e);
		}
	}
	
	private void showPopupMenu(MouseEvent e) {
		// The toolbar registers itself only on HandleSize toggle buttons in this class, so the
		// cast to AbstractButton holds for those sources.
		AbstractButton btnSource = (AbstractButton) e.getSource();
    	String strCommand = btnSource.getActionCommand();
    	
    	// The prefix ties the item to the tool. For example, a button whose command is "Circle"
    	// yields ToolPropertiesCircle here and ToolStickyCircle on the sticky item.
    	getDefaultPropertiesMenuItem().setActionCommand("ToolProperties" + strCommand);

    	// Reset to visible on every opening, which undoes any earlier setVisible(false) on the
    	// shared item.
    	getStickyToolMenuItem().setVisible(true);
    	getStickyToolMenuItem().setActionCommand("ToolSticky" + strCommand);
    	// The check state is recomputed each time. For example, "Circle" reads
    	// CaretDefaults.isDashed(), and a command matching no branch leaves the box unchecked.
    	getStickyToolMenuItem().setSelected(isStickyTool(strCommand));

    	// e.getX() and e.getY() are relative to the button. Adding the button's position in its
    	// parent converts them to the parent's coordinates, and the parent is the invoker passed
    	// to show.
    	getPropertiesPopupMenu().show(btnSource.getParent(), btnSource.getX() + e.getX(), btnSource.getY() + e.getY());
	}
	
	/**
	 * Maps a tool's action command to one stored default flag, which becomes the check state of
	 * the sticky item. A name matching no branch returns false. The name must not be null: a null
	 * passes the early comparisons and then throws NullPointerException at the first
	 * strAnnotationName.equals call.
	 */
	boolean isStickyTool(String strAnnotationName) {
		// Branches are tested top to bottom and the first match returns. "Stamp" and "RubberStamp"
		// are the only two names that share a branch.
		if ("Circle".equals(strAnnotationName))
			return com.solvalio.n.defaults.CaretDefaults.isDashed();
		else if ("Square".equals(strAnnotationName))
			return com.solvalio.n.defaults.EllipseDefaults.isDashed();
		else if ("AreaHighlight".equals(strAnnotationName))
			return com.solvalio.n.defaults.HighlightDefaults.isDashed();
		else if ("Pencil".equals(strAnnotationName))
			return com.solvalio.n.defaults.InkDefaults.isSmoothed();
		else if ("Stamp".equals(strAnnotationName) || "RubberStamp".equals(strAnnotationName))
			return com.solvalio.n.defaults.AnnotationDefaults2.isEnabled();			
		else if ("FreeText".equals(strAnnotationName))
			return com.solvalio.n.defaults.TextBoxDefaults.isEnabled();
		else if ("Callout".equals(strAnnotationName))
			return com.solvalio.n.defaults.FreeTextDefaults2.isEnabled();
		else if ("TypeWriter".equals(strAnnotationName))
			return com.solvalio.n.defaults.FreeTextDefaults.isVisible();
		else if ("Note".equals(strAnnotationName))
			return NoteDefaults2.isOpen();
		else if ("Line".equals(strAnnotationName))
			return TextDefaults2.isEnabled();
		else if ("Arrow".equals(strAnnotationName))
			return com.solvalio.n.defaults.ArrowDefaults.isDashed();
		else if ("Distance".equals(strAnnotationName))
			return com.solvalio.n.defaults.LineArrowDefaults.isClosed();
		else if ("Polygon".equals(strAnnotationName))
			return ShapeDefaults.isEnabled();
		else if ("Cloud".equals(strAnnotationName))
			return com.solvalio.n.defaults.LineDefaults2.isEnabled();
		else if ("Area".equals(strAnnotationName))
			return com.solvalio.n.defaults.PolygonDefaults.isFilled();
		else if ("Polyline".equals(strAnnotationName))
			return com.solvalio.n.defaults.LineDefaults.isDashed();
		else if ("Perimeter".equals(strAnnotationName))
			return com.solvalio.n.defaults.PolylineDefaults.isDashed();
		else if (strAnnotationName.equals("Redaction"))
			return com.solvalio.n.defaults.TextDefaults.isFilled();
		else if (strAnnotationName.equals("Highlight"))
			return com.solvalio.n.defaults.MarkupDefaults.isSelectable();
		else if (strAnnotationName.equals("Underline"))
			return com.solvalio.n.defaults.MarkupDefaults.isMovable();
		else if (strAnnotationName.equals("StrikeOut"))
			return com.solvalio.n.defaults.MarkupDefaults.isDeletable();
		else if (strAnnotationName.equals("Squiggly"))
			return com.solvalio.n.defaults.MarkupDefaults.isFilled();
		else if (strAnnotationName.equals("StrikeOutTextEdit"))
			return com.solvalio.n.defaults.MarkupDefaults.isDashed();
		else if (strAnnotationName.equals("Caret"))
			return com.solvalio.n.defaults.NoteDefaults.isFlag();
		else
			return false;
	}
	
    /**
     * Helper method to create the shared context on demand
     * @throws PDFException
     */
    private static ProcessDocument getPdfContext() throws PDFException{
    	// Static and lazy: the first caller, whether an instance getter or a static factory,
    	// builds the context. All later calls from every toolbar reuse it.
    	if (pdfContext== null){
    		pdfContext= new ProcessDocument();
    		// Registration with LicenseValidator.sessionToken happens right after construction,
    		// before the context is returned to the first caller.
    		DocumentUtils.register(pdfContext, LicenseValidator.sessionToken);
    	}
    	
    	return pdfContext;
    }

    private JMenuItem createMenuItem(String name) {
    	// Both paths below assign it, and both end with an item whose name is the given stamp
    	// text.
    	JMenuItem jniMenuItem= null;
    	
    	try {
    		ProcessDocument pdfContext= getPdfContext();
    		// The text is the key looked up in StampAnnotation.getIconNames(), and the stamp is
    		// built against the shared context's layer context.
    		StampAnnotation stc= new StampAnnotation(StampAnnotation.getIconNames().get(name), pdfContext.getLayerContext());
    		jniMenuItem= new AnnotationMenuItem(stc, null);
    		((AnnotationMenuItem)jniMenuItem).setName(name);
    	} catch (PDFException e) {
    		// A PDFException from creating the context or the stamp is logged, then replaced by a
    		// plain text item, so it does not stop getContextMenu from building.
    		LicenseValidator.logThrowable(e);
    		jniMenuItem= new JMenuItem(name);
    		jniMenuItem.setName(name);
    	}
    	
    	return jniMenuItem;
    }
    
    /**
     * Helper method to create new menu item with dynamic icon (image)
     * 
     * @throws PDFException 
     */
    public static JMenuItem createMenuItemFromImage(Image img, RenderSettings rs) throws PDFException{
    	// Unlike createMenuItem, this method and createMenuItemFromText pass a PDFException on to
    	// the caller with no text fallback. Both build the stamp through the shared context's
    	// optional content.
    	IStampAnnotation anno = getPdfContext().getOptionalContent().createStamp(img, rs);
    	AnnotationMenuItem x= new AnnotationMenuItem(anno, null); 
    	return x;
    }

    /**
     * Helper method to create new menu item with dynamic icon (text)
     * 
     * @throws PDFException 
     */
    public static JMenuItem createMenuItemFromText(String text, Color col) throws PDFException{
    	IStampAnnotation anno = getPdfContext().getOptionalContent().createStamp(text, col);    	
    	AnnotationMenuItem x= new AnnotationMenuItem(anno, null); 
    	return x;
    }

    /**
     * Helper method to create new menu item for existing content
     */
    public static JMenuItem createMenuItemFromContent(IStampAnnotation stampAnnotation){    	
    	// Needs no document context, so it cannot fail on context creation. The given stamp is
    	// wrapped directly in a new item.
    	return new AnnotationMenuItem(stampAnnotation, null);
    }

}
