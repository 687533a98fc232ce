/*
 * Renders each node of a comment tree as an HTML label with an optional colored icon, working from
 * the node's user object. Note strings show in link color, or as a grey placeholder when empty.
 * PDF annotations get an icon picked by type, then color and flags, plus a header of creator,
 * modified date and subject. Review status, data item, page and group nodes get plain labels. Text
 * colors are hex strings taken from the look and feel once, at class load, and icon size switches
 * between the touch and standard comment-tree settings by comparing the font size to
 * BASE_FONT_SIZE.
 */
package com.solvalio.rb.g.attachments;

import com.solvalio.util.LicenseValidator;
import com.solvalio.pdf.annotation.CalloutAnnotation;
import com.solvalio.pdf.annotations.CaretAnnotation;
import com.solvalio.pdf.annotations.CircleAnnotation;
import com.solvalio.pdf.annotations.PolygonAnnotation;
import com.solvalio.pdf.annotations.Editable;
import com.solvalio.pdf.annotations.EditableComment;
import com.solvalio.pdf.annotations.FileAttachmentAnnotation;
import com.solvalio.pdf.annotations.FileComment;
import com.solvalio.pdf.annotations.FreeTextAnnotation;
import com.solvalio.pdf.annotations.Measurable;
import com.solvalio.pdf.annotations.PolyLineAnnotation;
import com.solvalio.pdf.annotations.SoundAnnotation;
import com.solvalio.pdf.annotations.SquareAnnotation;
import com.solvalio.pdf.annotations.StampAnnotation;
import com.solvalio.pdf.annotations.TextAnnotation;
import com.solvalio.pdf.annotations.TextMarkupAnnotation;
import com.solvalio.pdf.annotation.AnnotationEditor;
import com.solvalio.pdf.annotation.FormTextEditor;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.XfaFontDocument;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.viewer.IconSettings;
import com.solvalio.rb.icons.AddShapeContentIcon;
import com.solvalio.rb.icons.AddTextIcon;
import com.solvalio.rb.icons.BarIcon;
import com.solvalio.rb.icons.BaseIcon;
import com.solvalio.rb.icons.BoltIcon;
import com.solvalio.rb.icons.CheckBadgeIcon;
import com.solvalio.rb.icons.ChevronIcon2;
import com.solvalio.viewer.icons.CircleShapeIcon;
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
import com.solvalio.viewer.icons.NoteIcon;
import com.solvalio.rb.icons.PenPlusIcon;
import com.solvalio.rb.icons.ShareIcon;
import com.solvalio.rb.icons.SlashIcon;
import com.solvalio.rb.icons.SpeakerIcon;
import com.solvalio.rb.icons.SquareFrameIcon;
import com.solvalio.rb.icons.SquareFrameShape;
import com.solvalio.rb.icons.SquareIcon;
import com.solvalio.rb.icons.SwatchIcon;
import com.solvalio.rb.icons.WavyIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.font.FontRenderContext;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.text.StyleConstants;
import javax.swing.tree.DefaultMutableTreeNode;

public class AnnotationTreeCellRenderer extends FontScaledTreeCellRenderer {

	/**
	 * Resolved once per class load, so a later look-and-feel change is not reflected; a missing
	 * UIManager key yields null from toHexColor.
	 */
	private static final String treeForeground = toHexColor(UIManager.getColor("Tree.foreground")); //$NON-NLS-1$
	private static final String treeSelectionForeground = toHexColor(UIManager.getColor("Tree.selectionForeground")); //$NON-NLS-1$
	private static final String inactiveTextColor = toHexColor(UIManager.getColor("textInactiveText")); //$NON-NLS-1$
	private static final String linkColor = toHexColor(new Color(0, 100, 230));

	/**
	 * Top text position keeps the first line of a multi-line HTML label level with the top of the
	 * icon.
	 */
	public AnnotationTreeCellRenderer() {
		super();
		this.setVerticalTextPosition(SwingConstants.TOP);
		this.setAlignmentY(Component.TOP_ALIGNMENT);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// Every value must be a DefaultMutableTreeNode; any other node type throws
		// ClassCastException here.
		Object data = ((DefaultMutableTreeNode) value).getUserObject();

		String textColorCode = sel ? treeSelectionForeground : treeForeground;

		if (data instanceof String) {
			String str = (String) data;
			// An empty or missing note shows the localized placeholder in the inactive color, or
			// in the selection color when the row is selected.
			if (StringUtil.isEmpty(str)) {
				str = Messages.bundle.getString("NoNote"); //$NON-NLS-1$
				super.getTreeCellRendererComponent(tree, "<html><font Color=" + (sel ? treeSelectionForeground : inactiveTextColor) + ">" + str + "</font></html>", sel, //$NON-NLS-1$ //$NON-NLS-2$
						expanded, leaf, row, hasFocus);
			} else {
				super.getTreeCellRendererComponent(tree, "<html><font Color=" + (sel ? treeSelectionForeground : linkColor) + ">" + str + "</font></html>", sel, //$NON-NLS-1$ //$NON-NLS-2$
						expanded, leaf, row, hasFocus);
			}
			// Clears whatever icon the superclass call left, so note rows show text only.
			setIcon(null);

		} else if (data instanceof PdfAnnotation) {
			BaseIcon aIcon = null;
			PdfAnnotation annotation = (PdfAnnotation) data;

			int nIconSize = IconSizes.getIconSize(getFont().getSize2D() == BASE_FONT_SIZE ? IconSettings.getTouchCommentTreeSize() :
																					IconSettings.getStandardCommentTreeSize());

			Color annotationColor = annotation.getColor();
			// The order of the instanceof tests decides the icon: an annotation matching several
			// types gets the icon of the first matching branch.
			if (annotation instanceof Measurable) {
				if (annotation instanceof CircleAnnotation) {
					aIcon = new CircleShapeIcon(nIconSize, annotationColor);
				} else if (annotation instanceof EditableComment) {
					
					// A start arrow takes precedence over an end arrow; a line with neither gets
					// the plain slash icon.
					if (((EditableComment) annotation).hasStartArrow()) {
						aIcon = new BoltIcon(nIconSize, annotationColor);
						
					} else if (((EditableComment) annotation).hasEndArrow()) {
						aIcon = new DumbbellIcon(nIconSize, annotationColor);
					} else {
						aIcon = new SlashIcon(nIconSize, annotationColor);
					}

				} else if (annotation instanceof SquareAnnotation) {
					aIcon = new SquareFrameIcon(nIconSize, annotationColor);

					// This fully qualified type is a different class from the imported
					// SquareAnnotation; when it marks an area highlight, the grid icon in the
					// interior color replaces the frame icon.
					if (annotation instanceof com.solvalio.pdf.annotation.SquareAnnotation &&
							((com.solvalio.pdf.annotation.SquareAnnotation) annotation).isAreaHighlight()) {
						aIcon = new GridIcon(nIconSize, annotation.getInteriorColor());
					}

				} else if (annotation instanceof Editable) {
					aIcon = new PenPlusIcon(nIconSize, annotationColor, false);

				} else if (annotation instanceof FileComment) {

					// Measurement is tested before intent; a null intent or any intent other than
					// "PolygonCloud" falls through to the plain shape icon.
					if (((FileComment) annotation).isMeasurement()) {
						aIcon = new CornersIcon(nIconSize, annotationColor);
					} else if (((FileComment) annotation).getIntent() != null
							&& ((FileComment) annotation).getIntent().equals("PolygonCloud")) { //$NON-NLS-1$
						aIcon = new CloudIcon(nIconSize, annotationColor);
					} else {
						aIcon = new SquareFrameShape(nIconSize, annotationColor);
					}

					
				} else if (annotation instanceof PolyLineAnnotation) {
					if (((PolyLineAnnotation) annotation).isDimension()) {
						aIcon = new CornerDotsIcon(nIconSize, annotationColor);
					} else {
						aIcon = new HookIcon(nIconSize, annotationColor);
					}

				} else if (annotation instanceof FreeTextAnnotation) {

					// Default icon color is the annotation's text color; while an editor is
					// attached, the foreground of the character at the document's start position
					// is used, so the icon follows the text being edited.
					Color fontColor = annotation.getTextColor();
					if (annotation.getComponent() instanceof AnnotationEditor) {
						FormTextEditor array = ((AnnotationEditor) annotation.getComponent()).getTextEditor();
						XfaFontDocument doc = (XfaFontDocument) array.getDocument();
						fontColor = StyleConstants.getForeground(doc.getCharacterElement(array.getDocument().getStartPosition().getOffset()).getAttributes());
					}

					// Callouts are tested before the typewriter flag, so a callout gets the share
					// icon even if it is also a typewriter.
					if (annotation instanceof CalloutAnnotation) {
						aIcon = new ShareIcon(nIconSize, fontColor, annotation.getBorderColor());
					} else if (((FreeTextAnnotation) annotation).isTypewriter()) {
						aIcon = new AddTextIcon(nIconSize, fontColor);
					} else {
						aIcon = new FrameIcon(nIconSize, fontColor, annotation.getBorderColor());
					}

				} else if (annotation instanceof PolygonAnnotation) {
					aIcon = new ComponentIcon(nIconSize, ((PolygonAnnotation) annotation).getPolygonBorder());
				}
			} else if (annotation instanceof TextAnnotation) {
				aIcon = new NoteIcon(nIconSize, annotationColor);

			} else if (annotation instanceof CaretAnnotation) {

				// Only the exact attachment name "Replace" gets the check badge; an empty name or
				// any other name gets the chevron.
				if (StringUtil.isEmpty(((CaretAnnotation) annotation).getAttachmentName()) || !((CaretAnnotation) annotation).getAttachmentName().equals("Replace")) { //$NON-NLS-1$
					aIcon = new ChevronIcon2(nIconSize, annotationColor);
				} else {
					aIcon = new CheckBadgeIcon(nIconSize, annotationColor);
				}

			} else if (annotation instanceof SoundAnnotation) {

				aIcon = new SpeakerIcon(nIconSize, annotationColor);

			} else if (annotation instanceof StampAnnotation) {

				// without image and text, use the default icon
				if (((StampAnnotation) annotation).getStampName() == null && ((com.solvalio.pdf.annots.impl.StampAnnotation) annotation).getText() == null) {
					// A stamp with neither name nor text gets the uncolored lightbulb; any other
					// stamp gets one in its color.
					aIcon = new LightbulbIcon2(nIconSize);
				} else {
					aIcon = new LightbulbIcon2(nIconSize, annotationColor);
				}

			} else if (annotation instanceof TextMarkupAnnotation) {

				TextMarkupAnnotation tmAnn = (TextMarkupAnnotation) annotation;

				// Subtypes are matched as exact strings; an unmatched subtype leaves aIcon null,
				// which the debug check further down reports.
				if (StringUtil.areEqual(tmAnn.getPdfSubtype(), "Highlight")) { //$NON-NLS-1$
					aIcon = new SquareIcon(nIconSize, annotationColor);
				} else if (StringUtil.areEqual(tmAnn.getPdfSubtype(), "Underline")) { //$NON-NLS-1$
					aIcon = new SwatchIcon(nIconSize, annotationColor);
				} else if (StringUtil.areEqual(tmAnn.getPdfSubtype(), "StrikeOut")) { //$NON-NLS-1$
					aIcon = new BarIcon(nIconSize, annotationColor);
				} else if (StringUtil.areEqual(tmAnn.getPdfSubtype(), "Squiggly")) { //$NON-NLS-1$
					aIcon = new WavyIcon(nIconSize, annotationColor);
				}

			} else if (annotation instanceof FileAttachmentAnnotation) {

				aIcon = new MicrophoneIcon2(nIconSize, annotationColor);

			}

			// The header joins the optional parts as "creator - date - subject", for example "X -
			// <date> - Review" when all three are present.
			String s = ""; //$NON-NLS-1$
			if (!StringUtil.isEmpty(annotation.getCreator())) {
				s = annotation.getCreator() + " - "; //$NON-NLS-1$
			}

			if (annotation.getModifiedDate() != null) {
				s += PdfAnnotation.dateFormat.format(annotation.getModifiedDate());
			}

			String txt = annotation.getSubject();
			if (!StringUtil.isEmpty(txt)) {
				s += " - " + txt; //$NON-NLS-1$
			}

			// Only the line count of the wrapped header is used; the label keeps the unwrapped
			// text and appends that many <br> tags, so the row is tall enough. A header wrapping
			// to 2 lines adds two <br>.
			int nMax = 0;
			if (!StringUtil.isEmpty(s)) {
				// Null transform with antialiasing and fractional metrics off, matching what the
				// wrap width calculation expects.
				FontRenderContext aFontRenderContext = new FontRenderContext(null, false, false);
				String sHeaderText = CommentTextLayout.wrapText(s, aFontRenderContext, getFont(), CommentTextLayout.TOTAL_WIDTH - CommentTextLayout.INSET_WIDTH);

				nMax = sHeaderText.split("<br>").length; //$NON-NLS-1$
			}

			s = "<html>" + //$NON-NLS-1$
					"<font Color=" + (sel ? treeSelectionForeground : treeForeground) + ">" + //$NON-NLS-1$ //$NON-NLS-2$
					s;

			for (int i = 0; i < nMax; i++) {
				s += "<br>"; //$NON-NLS-1$
			}

			s += "</font></html>"; //$NON-NLS-1$

			super.getTreeCellRendererComponent(tree, s, sel, expanded, leaf, row, hasFocus);
			// Set after the superclass call, so it replaces the default tree icon; a null aIcon
			// leaves the row without an icon.
			setIcon(aIcon);

			if (aIcon == null && LicenseValidator.isDebugEnabled()) {
				System.out.println("Missing Icon for " + annotation.defaultSubject()); //$NON-NLS-1$
			}

		} else if (data instanceof ReviewStatusRenderer || data instanceof DataItem) {
			super.getTreeCellRendererComponent(tree, "<html><font Color=" + textColorCode + ">" + data.toString(), sel, expanded, leaf, row, hasFocus); //$NON-NLS-1$ //$NON-NLS-2$
			setIcon(null);
		} else if (data instanceof Integer) {
			// Page nodes append the node's own string form after the localized "Page" word.
			super.getTreeCellRendererComponent(tree, "<html><font Color=" + textColorCode + ">" + Messages.bundle.getString("Page") + " " + value, sel, expanded, leaf, row, hasFocus); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

			// Keeps the superclass image icon but rescales it by the touch to standard size ratio
			// when the touch font is active; if those sizes were 24 and 16, an icon adjusted to 16
			// px becomes 24 px.
			if (this.getIcon() instanceof ImageIcon) {
				//rescale for touch if necessary
				double scale = (getFont().getSize2D() == BASE_FONT_SIZE)
						? IconSizes.getIconSize(IconSettings.getTouchCommentTreeSize()) * 1.0 / IconSizes.getIconSize(IconSettings.getStandardCommentTreeSize()) : 1.0;
				setIcon(new ImageIcon(((ImageIcon) getIcon()).getImage().getScaledInstance((int) (IconSizes.adjustIconDimension(getIcon().getIconWidth()) * scale),
						(int) (IconSizes.adjustIconDimension(getIcon().getIconHeight()) * scale), Image.SCALE_SMOOTH)));

			}
		} else if (data instanceof PageGroup) {
			// Group nodes use the plain localized label, with an icon sized by the same
			// touch/standard rule as annotations.
			super.getTreeCellRendererComponent(tree, Messages.bundle.getString("Group"), sel, expanded, leaf, row, hasFocus); //$NON-NLS-1$

			int nIconSize = IconSizes.getIconSize(getFont().getSize2D() == BASE_FONT_SIZE ? IconSettings.getTouchCommentTreeSize() :
																					IconSettings.getStandardCommentTreeSize());
			setIcon(new AddShapeContentIcon(nIconSize));
		}

		return this;
	}

	/**
	 * Formats the RGB channels as two-digit lowercase hex and ignores alpha; Color(0, 100, 230)
	 * gives "00", "64", "e6", that is "#0064e6". A null color returns null.
	 */
	private static String toHexColor(Color c) {
		if (c != null) {
			String red, green, blue;

			red = Integer.toHexString(c.getRed());
			green = Integer.toHexString(c.getGreen());
			blue = Integer.toHexString(c.getBlue());

			return "#" + (red.length() == 1 ? "0" + red : red) + (green.length() == 1 ? "0" + green : green) + (blue.length() == 1 ? "0" + blue : blue); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		return null;
	}

}
