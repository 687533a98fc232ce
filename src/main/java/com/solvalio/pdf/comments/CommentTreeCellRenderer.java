/*
 * Renders each row of a comment tree: nodes whose user object is an Integer are drawn with a
 * shared page panel, nodes holding a PdfAnnotation, PageGroup or DataItem with a shared comment
 * panel, and any other node with this label itself. getTreeCellRendererComponent records the tree
 * and picks the path by user object type. For comment rows, configureCommentRow fills the panel
 * from the annotation and the CommentTree display switches, choosing a content icon by annotation
 * class and a review icon from a cache keyed by state. The two panels and this label are single
 * instances reused for every row, so each call must set again whatever it shows. The label's no-op
 * layout and repaint overrides and its filtered property events keep stamping rows cheap.
 */
package com.solvalio.pdf.comments;

import com.solvalio.pdf.annotation.AnnotationEditor;
import com.solvalio.pdf.annotation.FormTextEditor;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.IconAnnotation;
import com.solvalio.pdf.annotation.XfaFontDocument;
import com.solvalio.pdf.annotations.CircleAnnotation;
import com.solvalio.pdf.annotations.EditableComment;
import com.solvalio.pdf.annotations.FileAttachmentAnnotation;
import com.solvalio.pdf.annotations.FileComment;
import com.solvalio.pdf.annotations.FreeTextAnnotation;
import com.solvalio.pdf.annotations.Measurable;
import com.solvalio.pdf.annotations.PolyLineAnnotation;
import com.solvalio.pdf.annotations.PolygonAnnotation;
import com.solvalio.pdf.annotations.RectAnnotation;
import com.solvalio.pdf.annotations.SoundAnnotation;
import com.solvalio.pdf.annotations.SquareAnnotation;
import com.solvalio.pdf.annotations.StampAnnotation;
import com.solvalio.pdf.annotations.TextAnnotation;
import com.solvalio.pdf.annotations.TextMarkupAnnotation;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.viewer.IconSettings;
import com.solvalio.rb.g.attachments.DataItem;
import com.solvalio.rb.g.attachments.PageGroup;
import com.solvalio.rb.icons.AddShapeContentIcon;
import com.solvalio.rb.icons.AddTextIcon;
import com.solvalio.rb.icons.BarIcon;
import com.solvalio.rb.icons.BaseIcon;
import com.solvalio.rb.icons.BoltIcon;
import com.solvalio.rb.icons.CancelledIcon;
import com.solvalio.rb.icons.CheckBadgeIcon;
import com.solvalio.rb.icons.ChevronIcon2;
import com.solvalio.rb.icons.ClipboardCheckIcon;
import com.solvalio.rb.icons.CloudIcon;
import com.solvalio.rb.icons.ComponentIcon;
import com.solvalio.rb.icons.CornerDotsIcon;
import com.solvalio.rb.icons.CornersIcon;
import com.solvalio.rb.icons.DumbbellIcon;
import com.solvalio.rb.icons.FrameIcon;
import com.solvalio.rb.icons.GridIcon;
import com.solvalio.rb.icons.HookIcon;
import com.solvalio.rb.icons.LightbulbIcon2;
import com.solvalio.rb.icons.MicrophoneIcon2;
import com.solvalio.rb.icons.PaletteIcon;
import com.solvalio.rb.icons.PenPlusIcon;
import com.solvalio.rb.icons.RefreshIcon;
import com.solvalio.rb.icons.RejectedIcon;
import com.solvalio.rb.icons.RingIcon2;
import com.solvalio.rb.icons.ShareIcon;
import com.solvalio.rb.icons.SignIcon;
import com.solvalio.rb.icons.SlashIcon;
import com.solvalio.rb.icons.SpeakerIcon;
import com.solvalio.rb.icons.SquareFrameIcon;
import com.solvalio.rb.icons.SquareFrameShape;
import com.solvalio.rb.icons.SquareIcon;
import com.solvalio.rb.icons.SwatchIcon;
import com.solvalio.rb.icons.WavyIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.text.StyleConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class CommentTreeCellRenderer extends JLabel implements TreeCellRenderer {
	/**
	 * Set on every getTreeCellRendererComponent call; getFont falls back to it, and
	 * configureCommentRow casts it to CommentTree, so comment rows need that call to have run with
	 * a CommentTree.
	 */
	private JTree tree;
	/**
	 * Read by paint and paintFocusBorder; only the plain-label path updates it, while focused is
	 * set for every row.
	 */
	protected boolean selected;
	protected boolean focused;

	/**
	 * When true the focus border starts at x=0 and encloses the icon; otherwise it starts after
	 * the icon area.
	 */
	private boolean focusBorderAroundIcon;
	private boolean dashedFocus;
	/**
	 * Cache for the dashed focus color; dashedFocusColor is rebuilt only when a different
	 * background Color object arrives.
	 */
	private Color cachedFocusColor;
	private Color dashedFocusColor; 

	/** Icon used to show non-leaf nodes that aren't expanded. */
	protected transient Icon closedIcon;

	/** Icon used to show leaf nodes. */
	protected transient Icon leafIcon;

	/** Icon used to show non-leaf nodes that are expanded. */
	protected transient Icon openIcon;

	/** Color to use for the foreground for selected nodes. */
	protected Color textSelectionColor;

	/** Color to use for the foreground for non-selected nodes. */
	protected Color textColor;

	/** Color to use for the background when a node is selected. */
	protected Color backgroundSelectionColor;

	/** Color to use for the background when the node isn't selected. */
	protected Color backgroundColor;

	/** Color to use for the focus indicator when the node has focus. */
	protected Color borderSelectionColor;

	/**
	 * True while this row is the target of a drop onto the node itself; paint then uses the drop
	 * background.
	 */
	private boolean dropCellHighlighted;

	/**
	 * The constructor overwrites this from UIManager, and getBoolean yields false for a missing
	 * key, which turns background filling off.
	 */
	private boolean fillBackground = true;

	/**
	 * Built once and returned for every page row and comment row; the package accessors below
	 * expose them.
	 */
	private PageInfoPanel pageRow;
	private CommentRowPanel commentRow;

	/**
	 * Base size of the status icons, scaled by resolution in refreshStatusIcons and changed only
	 * through setIconSize.
	 */
	private int iconSize = 16;

	/**
	 * Maps a review state name to its icon; refreshStatusIcons rebuilds it as a whole.
	 */
	private Hashtable<String, Icon> statusIcons = new Hashtable<String, Icon>();

	public CommentTreeCellRenderer() {
		super();

		// Icons and colors come from look-and-feel defaults; a missing key leaves the field null,
		// and paint checks for null before filling or drawing.
		setLeafIcon(UIManager.getIcon("Tree.leafIcon"));
		setClosedIcon(UIManager.getIcon("Tree.closedIcon"));
		setOpenIcon(UIManager.getIcon("Tree.openIcon"));

		setTextSelectionColor(UIManager.getColor("Tree.selectionForeground"));
		setTextColor(UIManager.getColor("Tree.textForeground"));
		setBackgroundSelectionColor(UIManager.getColor("Tree.selectionBackground"));
		setBackgroundColor(UIManager.getColor("Tree.textBackground"));
		setBorderSelectionColor(UIManager.getColor("Tree.selectionBorderColor"));
		focusBorderAroundIcon = UIManager.getBoolean("Tree.drawsFocusBorderAroundIcon");
		dashedFocus = UIManager.getBoolean("Tree.drawDashedFocusIndicator");
		fillBackground = UIManager.getBoolean("Tree.rendererFillBackground");
		// Margins become an empty border only when the look and feel defines them.
		Insets margins = UIManager.getInsets("Tree.rendererMargins");
		if (margins != null) {
			setBorder(new EmptyBorder(margins.top, margins.left, margins.bottom, margins.right));
		}

		setName("Tree.cellRenderer");
		
		pageRow = new PageInfoPanel(); 
		commentRow = new CommentRowPanel();
		
		// Runs last, so the status icons are first built at the default size of 16.
		refreshStatusIcons();
	}

	CommentRowPanel getCommentRow() {
		return commentRow;
	}
	
	PageInfoPanel getPageRow() {
		return pageRow;
	}

	//
	// defaults accessors
	//

	/**
	 * Returns the default appearance of expanded nodes.
	 */
	public Icon getDefaultOpenIcon() {
		// Asks UIManager on each call, so it reflects a look-and-feel change that the stored
		// openIcon does not.
		return UIManager.getIcon("Tree.openIcon");
	}

	/**
	 * Returns The default appearance of collapsed nodes.
	 */
	public Icon getDefaultClosedIcon() {
		return UIManager.getIcon("Tree.closedIcon");
	}

	/**
	 * Returns The default appearance of leaf nodes.
	 */
	public Icon getDefaultLeafIcon() {
		return UIManager.getIcon("Tree.leafIcon");
	}

	//
	// openIcon accessors
	//

	public void setOpenIcon(Icon newIcon) {
		openIcon = newIcon;
	}

	public Icon getOpenIcon() {
		return openIcon;
	}

	//
	// closedIcon accessors
	//

	public void setClosedIcon(Icon newIcon) {
		closedIcon = newIcon;
	}

	public Icon getClosedIcon() {
		return closedIcon;
	}

	//
	// leafIcon accessors
	//

	public void setLeafIcon(Icon newIcon) {
		leafIcon = newIcon;
	}

	public Icon getLeafIcon() {
		return leafIcon;
	}

	//
	// color accessors
	//

	public void setTextSelectionColor(Color newColor) {
		textSelectionColor = newColor;
	}

	public Color getTextSelectionColor() {
		return textSelectionColor;
	}

	public void setTextColor(Color newColor) {
		textColor = newColor;
	}

	public Color getTextColor() {
		return textColor;
	}

	public void setBackgroundSelectionColor(Color newColor) {
		backgroundSelectionColor = newColor;
	}

	public Color getBackgroundSelectionColor() {
		return backgroundSelectionColor;
	}

	public void setBackgroundColor(Color newColor) {
		backgroundColor = newColor;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBorderSelectionColor(Color newColor) {
		borderSelectionColor = newColor;
	}

	public Color getBorderSelectionColor() {
		return borderSelectionColor;
	}

	public void setFont(Font font) {
		// A FontUIResource is stored as null so getFont falls through to the tree's current font;
		// any other font sticks.
		if (font instanceof FontUIResource)
			font = null;
		super.setFont(font);
	}

	public Font getFont() {
		Font font = super.getFont();

		if (font == null && tree != null) {
			// Fall back to the tree's font.
			font = tree.getFont();
		}
		return font;
	}

	public void setBackground(Color color) {
		// A ColorUIResource is stored as null; paint then falls back to getBackgroundColor and
		// finally to getBackground.
		if (color instanceof ColorUIResource)
			color = null;
		super.setBackground(color);
	}

	/**
	 * Configures the renderer for the passed in node: page nodes and comment
	 * nodes get their own row panels, any other node is shown by this label
	 * with colors based on the selection and drop location.
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
			int row, boolean hasFocus) {

		// Computed before the node branch, though only the plain-label path uses the text.
		String stringValue = tree.convertValueToText(value, sel, expanded, leaf, row, hasFocus);

		// Stored before any branch, because configureCommentRow and getFont read it.
		this.tree = tree;
		this.focused = hasFocus;

		// Every value must be a DefaultMutableTreeNode; any other type fails this cast with a
		// ClassCastException.
		DefaultMutableTreeNode node = ((DefaultMutableTreeNode) value);
		
		if (node.getUserObject() instanceof Integer) {
			// The page number comes from the Integer user object and the count from the node's
			// direct children: page 3 with five comment children reads the localized page word
			// plus " 3", and "(5)".
			pageRow.getPageLabel().setText(Messages.Localizer.getString("PageCommentTree") + " " + ((Integer)node.getUserObject()).toString());
			pageRow.getPageNumberLabel().setText("(" + Integer.toString(node.getChildCount()) + ")");
			pageRow.setIconChecked(expanded);
			return pageRow;
		} else if (node.getUserObject() instanceof PdfAnnotation || node.getUserObject() instanceof PageGroup || node.getUserObject() instanceof DataItem) {
			// Selection and focus are merged, so a focused but unselected comment row is drawn as
			// selected.
			configureCommentRow(commentRow, node, sel || hasFocus, expanded);
			return commentRow;
		} else {
			// Fallback for any other user object, styled like a plain tree label.
			setText(stringValue);
			setFont(tree.getFont());
			Color fColor = null;
			Icon icon = null;
			// Reset on every call because the label is shared across rows.
			dropCellHighlighted = false;

			JTree.DropLocation dropLocation = tree.getDropLocation();

			// A child index of -1 means the drop targets the node itself rather than a slot
			// between its children, and the drop path must resolve to the row being drawn.
			if (dropLocation != null && dropLocation.getChildIndex() == -1 && tree.getRowForPath(dropLocation.getPath()) == row) {
				Color col = UIManager.getColor("Tree.dropCellForeground");
				if (col != null) {
					fColor = col;
				} else {
					fColor = getTextSelectionColor();
				}
				dropCellHighlighted = true;
			} else if (sel) {
				fColor = getTextSelectionColor();
			} else {
				fColor = getTextColor();
			}

			setForeground(fColor);

			// Leaf first, then expansion state, decides which icon is chosen.
			if (leaf) {
				icon = getLeafIcon();
			} else if (expanded) {
				icon = getOpenIcon();
			} else {
				icon = getClosedIcon();
			}

			// The look and feel may supply a dimmed version of the icon; without one the original
			// is used as the disabled icon.
			if (!tree.isEnabled()) {
				setEnabled(false);
				LookAndFeel laf = UIManager.getLookAndFeel();
				Icon disabledIcon = laf.getDisabledIcon(tree, icon);
				if (disabledIcon != null)
					icon = disabledIcon;
				setDisabledIcon(icon);
			} else {
				// In the enabled case the label's icon is cleared, so getIconAreaWidth returns 0
				// and paint fills and frames from x=0.
				setEnabled(true);
				setIcon(null);
			}
			setComponentOrientation(tree.getComponentOrientation());

			// Stored for paint; comment and page rows never reach this line.
			selected = sel;

			return this;
		}
	}

	/**
	 * Because the panel is reused, any sub-label whose visibility is set only in some branches
	 * keeps its state from the previous row; for example the date label keeps its last visibility
	 * when isShowModified is false.
	 */
	private void configureCommentRow(CommentRowPanel commentRow, DefaultMutableTreeNode node, boolean sel, boolean expanded) {
		commentRow.setSelected(sel);
		
		// fill in the values
		PdfAnnotation ann = null;
		// Collects the subject prefix; stays empty while the tree's subject display is off.
		String s = "";
		if (node.getUserObject() instanceof PdfAnnotation) {
			ann = (PdfAnnotation)node.getUserObject();

			if (((CommentTree)tree).isShowSubject()) {
				s = ann.getNoteText();
				if (StringUtil.isEmpty(s)) {
					// Fall back to the default subject
					s = ann.defaultSubject();
				}
			}
		} else if (node.getUserObject() instanceof PageGroup) {
			// A group row shows its page annotation, with the localized group noun as subject.
			ann = ((PageGroup)node.getUserObject()).getPage();
			if (((CommentTree)tree).isShowSubject()) {
				s = Messages.Localizer.getString("GroupNoun");
			}
		} else if (node.getUserObject() instanceof DataItem) {
			// A DataItem row shows its bookmark annotation, with the same subject fallback as a
			// plain annotation.
			ann = ((DataItem)node.getUserObject()).getBookmark();
			if (((CommentTree)tree).isShowSubject()) {
				s = ann.getNoteText();
				if (StringUtil.isEmpty(s)) {
					// Fall back to the default subject
					s = ann.defaultSubject();
				}
			}
		}
		
		// ann is null only when getPage or getBookmark returns null; the panel then keeps its last
		// configuration.
		if (ann != null) {
			// Check if this is a lower level node with a PageGroup as parent.
			if (node.getParent() != null && ((DefaultMutableTreeNode)node.getParent()).getUserObject() instanceof PageGroup) {
				// Compared by reference: the locked label appears only on the child that is the
				// group's own page annotation, and layoutRow runs after that visibility change.
				if (ann == ((PageGroup)((DefaultMutableTreeNode)node.getParent()).getUserObject()).getPage()) {
					commentRow.getLockedLabel().setVisible(true);
					commentRow.layoutRow();
				} else {
					commentRow.getLockedLabel().setVisible(false);
				}
				// Every child of a group hides status, check box and author, whatever the
				// CommentTree switches say.
				commentRow.getStatusLabel().setVisible(false);
				commentRow.getCheckBox().setVisible(false);
				commentRow.getAuthorPanel().setVisible(false);
			} else {
				// Top-level comment rows follow the CommentTree display switches.
				commentRow.getLockedLabel().setVisible(((CommentTree)tree).isShowLocked());
				commentRow.getStatusLabel().setVisible(((CommentTree)tree).isShowReview());
				commentRow.getCheckBox().setVisible(((CommentTree)tree).isShowCheckBox());
				// Show author panel if present and asked for
				commentRow.getAuthorPanel().setVisible(((CommentTree)tree).isShowAuthor() && !StringUtil.isEmpty(ann.getCreator()));
				// A row counts as locked when the annotation is locked or no-rotate.
				commentRow.setLocked(ann.isLocked() || ann.isNoRotate());
			}
			
			commentRow.getIconLabel().setIcon(getContentIcon(node.getUserObject()));
			commentRow.getStatusLabel().setIcon(getReviewStatusIcon(ann));
			// The check box mirrors signature validity; an annotation without a signature shows it
			// cleared.
			commentRow.getCheckBox().setSelected(ann.getSignature() != null ? ann.getSignature().isValid() : false);
			// With subject "Note" and contents "Hi" the text becomes "Note - Hi"; with the subject
			// display off it is just the contents.
			if (!StringUtil.isEmpty(s)) {
				s += " - ";
			}
			s += StringUtil.asString(ann.getContents());
			commentRow.getContentLabel().setText(s);
			// The date label gets null when the annotation has no creation time.
			commentRow.getDateLabel().setText(ann.getCreationTime() != null ? PdfAnnotation.dateFormat.format(ann.getCreationTime()) : null);
			// An empty content text with the modified display on moves the date into the content
			// label and hides the date label, so the date is not shown twice.
			if (StringUtil.isEmpty(commentRow.getContentLabel().getText()) && ((CommentTree)tree).isShowModified()) {
				// Show the date in place of the empty content
				commentRow.getContentLabel().setText(commentRow.getDateLabel().getText());
				commentRow.getDateLabel().setVisible(false);
			} else if (((CommentTree)tree).isShowModified()) {
				commentRow.getDateLabel().setVisible(true);
			}
			commentRow.getAuthorLabel().setText(ann.getCreator());

			// set indent and if it has children, an expand toggle should be shown
			commentRow.setIndent(getNodeIndent(node));
			// The expand toggle appears only for nodes with children, and setExpanded is called
			// only then.
			if (node.children().hasMoreElements()) {
				commentRow.getExpandLabel().setVisible(true);
				commentRow.setExpanded(expanded);
			} else {
				commentRow.getExpandLabel().setVisible(false);
			}
		}
	}
	
	/**
	 * A level-2 item gets 3 and a level-3 reply 33, each further level adding 30; a level-1 node
	 * would give -27.
	 */
	public static int getNodeIndent(DefaultMutableTreeNode node) {
		// level 0 is the root, level 1 is the page, level 2 all the items
		return 3 + 30*(node.getLevel() - 2);
	}
	
	private Icon getContentIcon(Object obj) {
		Icon ico = null;
		
		// When the comment row font size equals the CommentTree default size the touch size
		// setting is used, otherwise the standard one; either is parsed to a width and snapped by
		// IconSizes.
		int switchSizeToNotTouch = getCommentRow().getFont().getSize2D() == CommentTree.defaultFontSize ? IconSizes.parseSizeWidth(IconSettings.getTouchCommentTreeSize()) : IconSizes.parseSizeWidth(IconSettings.getStandardCommentTreeSize());
		// This local shadows the field: content icons use the font-based size, status icons the
		// field.
		int iconSize = IconSizes.snapToIconSize(switchSizeToNotTouch);
		
		if (obj instanceof PageGroup) {
			ico = new AddShapeContentIcon(iconSize);
		} else if (obj instanceof PdfAnnotation) {
			ico = createAnnotationIcon((PdfAnnotation)obj, iconSize);
		} else if (obj instanceof DataItem) {
			ico = createAnnotationIcon(((DataItem)obj).getBookmark(), iconSize);
		}
		
		// Null for any other user object type.
		return ico;
	}
	
	/**
	 * Classes are tested in a fixed order with Measurable first, so a Measurable annotation never
	 * reaches the later branches; null is returned when no branch matches, such as a Measurable of
	 * none of the listed kinds or a text markup with an unlisted subtype.
	 */
	private Icon createAnnotationIcon(PdfAnnotation ann, int iconSize) {
		BaseIcon ico = null;
		Color color = ann.getColor();		
		
		if (ann instanceof Measurable) {
			if (ann instanceof CircleAnnotation) {
				ico = new RingIcon2(iconSize, color);
			} else if (ann instanceof EditableComment) {
				// The start arrow wins: an annotation with both arrows gets the bolt icon.
				if (((EditableComment)ann).hasStartArrow()) {
					ico = new BoltIcon(iconSize, color);
				} else if (((EditableComment)ann).hasEndArrow()) {
					ico = new DumbbellIcon(iconSize, color);
				} else {
					ico = new SlashIcon(iconSize, color);
				}
			} else if (ann instanceof SquareAnnotation) {
				ico = new SquareFrameIcon(iconSize, color);
				// An area-highlight square swaps the frame icon for a grid drawn in the border
				// color.
				if (ann instanceof com.solvalio.pdf.annotation.SquareAnnotation && ((com.solvalio.pdf.annotation.SquareAnnotation) ann).isAreaHighlight()) {
					ico = new GridIcon(iconSize, ann.getBorderColor());
				}
			} else if (ann instanceof com.solvalio.pdf.annotation.IconAnnotation) {
				ico = new PenPlusIcon(iconSize, color, false);
			} else if (ann instanceof FileComment) {
				// The dimension flag is tested before the intent, which must equal "PolygonCloud"
				// exactly; anything else gets the square frame shape.
				if (((FileComment)ann).isDimension()) {
					ico = new CornersIcon(iconSize, color);				
				} else if (((FileComment)ann).getIntentText() != null && ((FileComment)ann).getIntentText().equals("PolygonCloud")) {
					ico = new CloudIcon(iconSize, color);
				} else {
					ico = new SquareFrameShape(iconSize, color);
				}
			} else if (ann instanceof PolyLineAnnotation) {
				if (((PolyLineAnnotation)ann).isDimension()) {
					ico = new CornerDotsIcon(iconSize, color);
				} else {
					ico = new HookIcon(iconSize, color);
				}
			} else if (ann instanceof FreeTextAnnotation) {
				// Free text uses its text color, replaced, when its component is an
				// AnnotationEditor, by the foreground of the character at the document start; that
				// document must be an XfaFontDocument for the cast to hold.
				color = ann.getTextColor();
				if (ann.getComponent() instanceof AnnotationEditor) {
					FormTextEditor fe = ((AnnotationEditor)ann.getComponent()).getTextEditor();
					
					color = StyleConstants.getForeground(((XfaFontDocument)fe.getDocument()).getCharacterElement(fe.getDocument().getStartPosition().getOffset()).getAttributes());
				}
				
				// RectAnnotation is tested before the typewriter flag, so a typewriter
				// RectAnnotation still gets the share icon.
				if (ann instanceof RectAnnotation) {
					ico = new ShareIcon(iconSize, color, ann.getBorderColor());
				} else if (((FreeTextAnnotation)ann).isTypewriter()) {
					ico = new AddTextIcon(iconSize, color);
				} else {
					ico = new FrameIcon(iconSize, color, ann.getBorderColor());
				}
			} else if (ann instanceof PolygonAnnotation) {
				ico = new ComponentIcon(iconSize, ((PolygonAnnotation)ann).getPolygonBorder());
			}
		} else if (ann instanceof TextAnnotation) {
			// A note with a reply gets the uncolored refresh icon; otherwise the palette icon in
			// the note's color.
			ico = ann.hasReply() ? new RefreshIcon(iconSize) : new PaletteIcon(iconSize, color); 
		} else if (ann instanceof com.solvalio.pdf.annotations.CaretAnnotation) {
			// Only an attachment name exactly equal to "Replace" gives the check badge; an empty
			// or any other name gives the chevron.
			if (StringUtil.isEmpty(((com.solvalio.pdf.annotations.CaretAnnotation)ann).getAttachmentName()) || !((com.solvalio.pdf.annotations.CaretAnnotation)ann).getAttachmentName().equals("Replace")) {
				ico = new ChevronIcon2(iconSize, color);
			} else {
				ico = new CheckBadgeIcon(iconSize, color);
			}
		} else if (ann instanceof SoundAnnotation) {
			ico = new SpeakerIcon(iconSize, color);
		} else if (ann instanceof StampAnnotation) {
			// Each StampAnnotation reaching here must also be the impl StampAnnotation, or this
			// cast throws ClassCastException.
			if (((com.solvalio.pdf.annots.impl.StampAnnotation) ann).isFastSignature()) {
				ico = new SignIcon(iconSize, true);
			} else {
				// The uncolored bulb is used only when both the stamp name and the text are null.
				ico = ((StampAnnotation)ann).getStampName() == null && ((com.solvalio.pdf.annots.impl.StampAnnotation) ann).getText() == null ? new LightbulbIcon2(iconSize) : new LightbulbIcon2(iconSize, color);
			}
		} else if (ann instanceof TextMarkupAnnotation) {
			TextMarkupAnnotation tma = (TextMarkupAnnotation)ann;
			// The PDF subtype is matched against four markup names; any other subtype leaves ico
			// null.
			if (StringUtil.equals(tma.getPdfSubtype(), "Highlight"))
				ico = new SquareIcon(iconSize, color);
			else if (StringUtil.equals(tma.getPdfSubtype(), "Underline"))
				ico = new SwatchIcon(iconSize, color);
			else if (StringUtil.equals(tma.getPdfSubtype(), "StrikeOut"))
				ico = new BarIcon(iconSize, color);
			else if (StringUtil.equals(tma.getPdfSubtype(), "Squiggly"))
				ico = new WavyIcon(iconSize, color);
		} else if (ann instanceof FileAttachmentAnnotation) {
			ico = new MicrophoneIcon2(iconSize, color);
		}

		return ico;	
	}
	
	private Icon getReviewStatusIcon(PdfAnnotation ann) {
		// Only an IconAnnotation returned for "Review" with a non-empty state yields an icon; a
		// state other than the four cached keys gets null from the Hashtable.
		PdfAnnotation replyAnn = ann.getLatestOfType("Review");
		if (replyAnn != null && replyAnn instanceof IconAnnotation) {
			String state = ((IconAnnotation)replyAnn).getState();
			if (!StringUtil.isEmpty(state)) {
				return statusIcons.get(state);
			}
		}
		
		return null;
	}

	/**
	 * Rebuilds the cache at once so rows rendered afterwards use the new size; content icons are
	 * unaffected because they size themselves from the font.
	 */
	protected void setIconSize(int iconSize) {
		this.iconSize = iconSize;
		refreshStatusIcons();
	}
	
	private void refreshStatusIcons() {
		// Cleared first so the map holds only the four entries at the current size.
		statusIcons.clear();
		statusIcons.put("Accepted", new com.solvalio.rb.icons.AcceptedIcon(IconSizes.scaleByResolution(iconSize)));
		statusIcons.put("Rejected", new RejectedIcon(IconSizes.scaleByResolution(iconSize)));
		statusIcons.put("Cancelled", new CancelledIcon(IconSizes.scaleByResolution(iconSize), false));
		statusIcons.put("Completed", new ClipboardCheckIcon(IconSizes.scaleByResolution(iconSize)));
	}

	/**
	 * Paints the value. The background is filled based on selected.
	 */
	public void paint(Graphics g) {
		// Background priority: drop highlight, then selection, then the configured background
		// color, then the component background.
		Color bColor;

		if (dropCellHighlighted) {
			bColor = UIManager.getColor("Tree.dropCellBackground");
			if (bColor == null) {
				bColor = getBackgroundSelectionColor();
			}
		} else if (selected) {
			bColor = getBackgroundSelectionColor();
		} else {
			bColor = getBackgroundColor();
			if (bColor == null) {
				bColor = getBackground();
			}
		}
		// -1 marks the icon area as not yet measured, so the focus step measures it only if the
		// fill step did not.
		int imageOffset = -1;
		if (bColor != null && fillBackground) {
			imageOffset = getIconAreaWidth();
			g.setColor(bColor);
			// Left-to-right puts the icon on the left, so the fill starts after it; right-to-left
			// stops the fill before it. With width 100 and icon area 19 the fill covers x 19 to
			// 100, or 0 to 81.
			if (getComponentOrientation().isLeftToRight()) {
				g.fillRect(imageOffset, 0, getWidth() - imageOffset, getHeight());
			} else {
				g.fillRect(0, 0, getWidth() - imageOffset, getHeight());
			}
		}
		if (focused) {
			if (focusBorderAroundIcon) {
				imageOffset = 0;
			} else if (imageOffset == -1) {
				imageOffset = getIconAreaWidth();
			}
			if (getComponentOrientation().isLeftToRight()) {
				paintFocusBorder(g, imageOffset, 0, getWidth() - imageOffset, getHeight(), bColor);
			} else {
				paintFocusBorder(g, 0, 0, getWidth() - imageOffset, getHeight(), bColor);
			}
		}
		super.paint(g);
	}

	private void paintFocusBorder(Graphics g, int xOffset, int yOffset, int width, int height, Color bColor) {
		Color border = getBorderSelectionColor();
		// A solid border is drawn when a border color exists and the row is selected or dashed
		// focus is off.
		if (border != null && (selected || !dashedFocus)) {
			g.setColor(border);
			g.drawRect(xOffset, yOffset, width - 1, height - 1);
		}
		if (dashedFocus && bColor != null) {
			// Compared by reference, so a new Color object triggers a recompute even when its
			// value is equal.
			if (cachedFocusColor != bColor) {
				cachedFocusColor = bColor;
				// The bitwise inverse keeps only its low 24 bits in new Color(int), with full
				// alpha: a white background 0xFFFFFF gives black dashes 0x000000.
				int dColorRGB = ~(bColor.getRGB());
				dashedFocusColor = new Color(dColorRGB);
			}
			g.setColor(dashedFocusColor);
			BasicGraphicsUtils.drawDashedRect(g, xOffset, yOffset, width, height);
		}
	}

	private int getIconAreaWidth() {

		int retVal = 0;

		// the size of the icon (if present)
		Icon icon = getIcon();
		// plus the gap to the text
		if (icon != null && getText() != null) {
			// An icon 16 wide with an icon-text gap of 4 gives 19; a gap of 0 is clamped to 0
			// instead of -1.
			int iconSize = icon.getIconWidth();
			int textIconGap = Math.max(0, (getIconTextGap() - 1));
			retVal = iconSize + textIconGap;
		}

		return retVal;
	}

	/**
	 * Subclassed to map <code>FontUIResource</code>s to null. If
	 * <code>font</code> is null, or a <code>FontUIResource</code>, this has the
	 * effect of letting the font of the JTree show through. On the other hand,
	 * if <code>font</code> is non-null, and not a <code>FontUIResource</code>,
	 * the font becomes <code>font</code>.
	 */

	/**
	 * Returns the default size of the icon, plus gaps.
	 */
	public Dimension getPreferredSize() {
		Dimension retDimension = super.getPreferredSize();

		// Add a small margin to the width.
		if (retDimension != null) {
			// Adds three pixels of width; a null preferred size passes through unchanged.
			retDimension = new Dimension(retDimension.width + 3, retDimension.height);
		}
		return retDimension;
	}

	//
	// Implementations of JComponent methods.
	//

	/**
	 * This is overridden to do nothing.
	 */
	public void validate() {
	}

	/**
	 * This is overridden to do nothing.
	 */
	public void invalidate() {
	}

	/**
	 * This is overridden to do nothing.
	 */
	public void repaint() {
	}

	/**
	 * This is overridden to do nothing.
	 */
	public void revalidate() {
	}

	/**
	 * This is overridden to do nothing.
	 */
	public void repaint(long tm, int x, int y, int width, int height) {
	}

	/**
	 * This is overridden to do nothing.
	 */
	public void repaint(Rectangle r) {
	}

	/**
	 * Only forwards changes of the text, and of the font or foreground when
	 * the label shows HTML.
	 */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		// Strings get interned...
		if (propertyName == "text" || ((propertyName == "font" || propertyName == "foreground") && oldValue != newValue && getClientProperty(javax.swing.plaf.basic.BasicHTML.propertyKey) != null)) {

			// Forwarding text changes, and font or foreground changes while an HTML view is
			// present, lets the label UI rebuild that view; all other property events are dropped.
			super.firePropertyChange(propertyName, oldValue, newValue);
		}
	}

	/**
	 * This is overridden to do nothing.
	 */
	public void firePropertyChange(String propertyName, byte oldValue, byte newValue) {
	}

	/**
	 * This is overridden to do nothing.
	 */
	public void firePropertyChange(String propertyName, char oldValue, char newValue) {
	}

	/**
	 * This is overridden to do nothing.
	 */
	public void firePropertyChange(String propertyName, short oldValue, short newValue) {
	}

	/**
	 * This is overridden to do nothing.
	 */
	public void firePropertyChange(String propertyName, int oldValue, int newValue) {
	}

	/**
	 * This is overridden to do nothing.
	 */
	public void firePropertyChange(String propertyName, long oldValue, long newValue) {
	}

	/**
	 * This is overridden to do nothing.
	 */
	public void firePropertyChange(String propertyName, float oldValue, float newValue) {
	}

	/**
	 * This is overridden to do nothing.
	 */
	public void firePropertyChange(String propertyName, double oldValue, double newValue) {
	}

	/**
	 * This is overridden to do nothing.
	 */
	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
	}
}
