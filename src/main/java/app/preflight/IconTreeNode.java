package app.preflight;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node that carries its own icon, which IconTreeCellRenderer shows in place of the default
 * one.
 */
public class IconTreeNode extends DefaultMutableTreeNode {
	private Icon icon;

	public IconTreeNode(Object userObject, Icon icon) {
		super(userObject);
		this.icon = icon;
	}

	/**
	 * @return Returns the icon.
	 */
	public Icon getIcon() {
		return icon;
	}

	/**
	 * @param icon The icon to set.
	 */
	public void setIcon(Icon icon) {
		this.icon = icon;
	}
}
