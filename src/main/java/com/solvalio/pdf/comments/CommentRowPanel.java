package com.solvalio.pdf.comments;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.rb.icons.ConvertIcon;
import com.solvalio.rb.icons.DropArrowIcon;
import com.solvalio.rb.icons.PlayIcon;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Row of the comment tree showing one comment: an expand toggle, the comment's icon, its
 * content text, review status, lock state and check box on the first line, the author and the
 * date on the second. The same panel is reused for every comment node by
 * CommentTreeCellRenderer, which sets every value before each use.
 */
public class CommentRowPanel extends JPanel {
	private JLabel expandLabel;
	private JLabel iconLabel;
	private JLabel contentLabel;
	private JLabel statusLabel;
	private JLabel lockedLabel;
	private JCheckBox checkBox;
	private JPanel authorPanel;
	private JLabel authorLabel;
	private JLabel dateLabel;

	private int iconSize = 16;
	private int indent = 0;
	private boolean selected;
	private boolean locked;
	private Icon expandedIcon;
	private Icon collapsedIcon;
	private Icon lockedIcon;

	public CommentRowPanel() {
		// First line: toggle, icon, content (pushed), status, lock, check box; second line: author
		// and date under the content.
		setLayout(new MigLayout("ins 3 5 3 7, gap 0, hidemode 3", "[][]rel[grow,fill]rel[][][]", "[][]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Must run before the labels are created: getExpandLabel puts collapsedIcon on the new
		// label, and that icon would still be null.
		createIcons();
		add(getExpandLabel(), "cell 0 0"); //$NON-NLS-1$
		add(getIconLabel(), "cell 1 0"); //$NON-NLS-1$
		// wmin 0 lets long content text shrink below its preferred width instead of pushing the
		// status, lock and check box out of the row.
		add(getContentLabel(), "cell 2 0, wmin 0"); //$NON-NLS-1$
		add(getStatusLabel(), "cell 3 0"); //$NON-NLS-1$
		add(getLockedLabel(), "cell 4 0"); //$NON-NLS-1$
		add(getCheckBox(), "cell 5 0"); //$NON-NLS-1$
		add(getAuthorPanel(), "cell 2 1"); //$NON-NLS-1$
		// The date spans the status, lock and check box columns of the second line and sits at
		// their right edge.
		add(getDateLabel(), "cell 3 1 3 1, right"); //$NON-NLS-1$
		// Sets the border and colors so a new row starts unselected and unindented.
		setIndent(0);
		setSelected(false);
	}

	public JLabel getExpandLabel() {
		if (expandLabel == null) {
			expandLabel = new JLabel();
			expandLabel.setIcon(collapsedIcon);
		}
		return expandLabel;
	}

	public JLabel getIconLabel() {
		if (iconLabel == null) {
			iconLabel = new JLabel();
		}
		return iconLabel;
	}

	public JLabel getContentLabel() {
		if (contentLabel == null) {
			contentLabel = new JLabel();
		}
		return contentLabel;
	}

	public JLabel getStatusLabel() {
		if (statusLabel == null) {
			statusLabel = new JLabel();
		}
		return statusLabel;
	}

	public JLabel getLockedLabel() {
		if (lockedLabel == null) {
			lockedLabel = new JLabel();
		}
		return lockedLabel;
	}

	public JCheckBox getCheckBox() {
		if (checkBox == null) {
			checkBox = new JCheckBox();
			checkBox.setOpaque(false);
		}
		return checkBox;
	}

	public JPanel getAuthorPanel() {
		if (authorPanel == null) {
			authorPanel = new JPanel(new MigLayout("ins 0, gap 0", "[]")); //$NON-NLS-1$ //$NON-NLS-2$
			authorPanel.setOpaque(false);
			authorPanel.add(getAuthorLabel());
		}
		return authorPanel;
	}

	public JLabel getAuthorLabel() {
		if (authorLabel == null) {
			authorLabel = new JLabel();
		}
		return authorLabel;
	}

	public JLabel getDateLabel() {
		if (dateLabel == null) {
			dateLabel = new JLabel();
		}
		return dateLabel;
	}

	/**
	 * Shows the row as selected (selection colors) or not (text colors of the tree).
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		Color bg = UIManager.getColor(selected ? "Tree.selectionBackground" : "Tree.textBackground"); //$NON-NLS-1$ //$NON-NLS-2$
		Color fg = UIManager.getColor(selected ? "Tree.selectionForeground" : "Tree.textForeground"); //$NON-NLS-1$ //$NON-NLS-2$
		// The row is painted opaque only when the look and feel defines a background; otherwise
		// the tree shows through.
		setOpaque(bg != null);
		if (bg != null) {
			setBackground(bg);
		}
		// Without a foreground key the labels keep whatever color they had last.
		if (fg != null) {
			getContentLabel().setForeground(fg);
			getAuthorLabel().setForeground(fg);
			getDateLabel().setForeground(fg);
		}
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Shows the lock icon in the locked label when locked, nothing otherwise.
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
		getLockedLabel().setIcon(locked ? lockedIcon : null);
	}

	public boolean isLocked() {
		return locked;
	}

	/**
	 * Sets the left indent of the row in pixels (see CommentTreeCellRenderer.getNodeIndent).
	 */
	public void setIndent(int indent) {
		this.indent = indent;
		// A negative indent gives no left gap, but getIndent still returns it: setIndent(-5)
		// leaves a 0 pixel border and getIndent() returns -5.
		setBorder(BorderFactory.createEmptyBorder(0, Math.max(0, indent), 0, 0));
	}

	public int getIndent() {
		return indent;
	}

	/**
	 * Shows the expand toggle open or closed.
	 */
	public void setExpanded(boolean expanded) {
		getExpandLabel().setIcon(expanded ? expandedIcon : collapsedIcon);
	}

	/**
	 * Lays the row out again after labels were shown or hidden. revalidate does nothing on this
	 * renderer panel, so the layout is redone directly.
	 */
	public void layoutRow() {
		super.invalidate();
		validate();
	}

	public void setLabelFont(Font font) {
		setFont(font);
		getContentLabel().setFont(font);
		getAuthorLabel().setFont(font);
		getDateLabel().setFont(font);
	}

	public void setIconSize(int iSize) {
		// Icons are rebuilt only on a real change. setLocked puts the new lock icon on the label;
		// the expand label gets the new icons on its next setExpanded call.
		if (iconSize != iSize) {
			iconSize = iSize;
			createIcons();
			setLocked(locked);
		}
	}

	private void createIcons() {
		// Each icon is scaled for the screen resolution when it is created.
		expandedIcon = new DropArrowIcon(IconSizes.scaleByResolution(iconSize));
		collapsedIcon = new PlayIcon(IconSizes.scaleByResolution(iconSize));
		lockedIcon = new ConvertIcon(IconSizes.scaleByResolution(iconSize), ConvertIcon.ICON_LOCK);
	}

	/**
	 * Like PageInfoPanel, the row only paints when the tree paints it as a cell.
	 */
	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
		// Intentionally does nothing
	}

	@Override
	public void repaint(Rectangle r) {
		// Intentionally does nothing
	}

	@Override
	public void repaint() {
		// Intentionally does nothing
	}

	/**
	 * Because this does nothing, layoutRow validates the row directly.
	 */
	@Override
	public void revalidate() {
		// Intentionally does nothing
	}
}
